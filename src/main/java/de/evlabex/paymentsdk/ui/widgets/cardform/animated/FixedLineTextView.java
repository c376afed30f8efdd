/*
 * Keeps text within its lines by lowering the pixel text size during measurement, then restores
 * the starting size whenever new text is set. onMeasure shrinks the size and measures again, and
 * setText resets it to originalTextSize. setTextSize records every size it receives as the new
 * originalTextSize in pixels, which is why onMeasure saves and restores that value around its own
 * call. A TextSizeChangedListener is told each new pixel size.
 */
package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import de.evlabex.paymentsdk.helpers.ui.TextSizeChangedListener;

/**
 * Single-line text that shrinks itself 1px per measure pass until its last line is no longer
 * ellipsized or the size is down to 1px.
 */
public class FixedLineTextView extends CardFontTextView
{

    /**
     * Full size in pixels to return to on setText; null until a size is set or the first shrink
     * captures it.
     */
    protected Float originalTextSize;
    private TextSizeChangedListener textSizeListener;

    public FixedLineTextView(Context context)
    {
        this(context, null);
    }

    public FixedLineTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FixedLineTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = getLayout();

        if (layout != null)
        {
            int lines = layout.getLineCount();
            // Shrinks only while the last line is ellipsized and the size is above 1px. For
            // example, 24px becomes 23px, then 22px, and so on until the text fits.
            if (lines > 0 && layout.getEllipsisCount(lines - 1) > 0 && getTextSize() > 1)
            {
                float textSize = getTextSize();
                if (originalTextSize == null)
                {
                    originalTextSize = textSize;
                }
                float actual = originalTextSize;
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
                if (textSizeListener != null)
                {
                    textSizeListener.onTextSizeChanged(textSize - 1);
                }
                // setTextSize just overwrote originalTextSize with the shrunk size; restoring it
                // keeps the full size for the next setText.
                originalTextSize = actual;
                // Measures again at the smaller size; the recursion stops once no ellipsis
                // remains or the size is down to 1px.
                measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void setOriginalTextSize(float originalTextSize)
    {
        this.originalTextSize = originalTextSize;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type)
    {
        if (originalTextSize != null)
        {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            if (textSizeListener != null)
            {
                textSizeListener.onTextSizeChanged(originalTextSize);
            }
        }
        super.setText(text, type);
        // Forces a new measure pass, so the restored size can shrink again for the new text.
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
        Context c = getContext();
        Resources r;

        if (c == null)
        {
            r = Resources.getSystem();
        }
        else
        {
            r = c.getResources();
        }
        // Stores the size in pixels whatever unit was passed, for example 12sp at a scaled density
        // of 2 becomes 24px.
        originalTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public void setTextSizeChangedListener(TextSizeChangedListener listener)
    {
        this.textSizeListener = listener;
    }

}
