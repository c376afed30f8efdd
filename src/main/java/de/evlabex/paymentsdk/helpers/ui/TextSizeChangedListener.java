/*
 * Callback contract notified with a new text size as a float.
 */
package de.evlabex.paymentsdk.helpers.ui;

public interface TextSizeChangedListener {
    void onTextSizeChanged(float newSize);
}
