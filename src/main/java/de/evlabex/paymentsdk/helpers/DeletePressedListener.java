package de.evlabex.paymentsdk.helpers;

/**
 * Told by CatchDeleteEditText when the delete key is pressed, apart for an empty field.
 */
public interface DeletePressedListener {

    void onDeletePressed();

    void onDeletePressedNonEmpty();
}
