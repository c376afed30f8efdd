/*
 * A single no-argument callback signalling that a full-screen form has opened.
 */
package de.evlabex.paymentsdk.api;

public interface OpenFullScreenFormListener {
    void onFullScreenFormOpened();
}
