/*
 * Reports a delete press by three routes: onKeyDown for hardware keys, sendKeyEvent for keyboards
 * that send key events, and deleteSurroundingText(1, 0) for keyboards that edit text directly. All
 * three go through notifyDeletePressed. Each route notifies before passing the press on, so the
 * listener sees the text as it was before the deletion. An already empty field gives
 * onDeletePressed, otherwise onDeletePressedNonEmpty.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import de.evlabex.paymentsdk.helpers.DeletePressedListener;

/**
 * An EditText that tells its DeletePressedListener about the delete key (hardware key and soft
 * keyboard alike) and remembers where the cursor was before the last move.
 */
public class CatchDeleteEditText extends EditText {

    private DeletePressedListener deletePressedListener;
    private int cursorPosition;
    /**
     * Value cursorPosition had before the latest selection change; 0 until the cursor has moved
     * twice.
     */
    private int previousCursorPosition;

    public CatchDeleteEditText(Context context) {
        super(context);
    }

    public CatchDeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCatchDeleteListener(DeletePressedListener listener) {
        this.deletePressedListener = listener;
    }

    public int getPreviousCursorPosition() {
        return previousCursorPosition;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Shifts the old position back before storing the new start. After moving from 5 to 3,
        // getPreviousCursorPosition returns 5.
        previousCursorPosition = cursorPosition;
        cursorPosition = selStart;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            notifyDeletePressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // With no input connection from the superclass, there is nothing to wrap.
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // ACTION_DOWN only, so one press is reported once and not again on ACTION_UP.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    notifyDeletePressed();
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a single character before the cursor counts as a delete press; longer or
                // forward deletions pass through without notifying.
                if (beforeLength == 1 && afterLength == 0) {
                    notifyDeletePressed();
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    private void notifyDeletePressed() {
        if (deletePressedListener != null) {
            // getText() still holds the text before the deletion, so "empty" means the field was
            // already empty when delete was pressed.
            if (getText().length() == 0) {
                deletePressedListener.onDeletePressed();
            } else {
                deletePressedListener.onDeletePressedNonEmpty();
            }
        }
    }
}
