/*
 * Draws its text in the OCRA font from the app's assets. The typeface is loaded on first
 * construction and then shared by every later instance through a static field, so each view does
 * not read the font file again.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CardFontTextView extends AppCompatTextView {

    private static Typeface typeface;

    public CardFontTextView(Context context) {
        this(context, null);
    }

    public CardFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OCRA.ttf");
        }
        setTypeface(typeface);
    }
}
