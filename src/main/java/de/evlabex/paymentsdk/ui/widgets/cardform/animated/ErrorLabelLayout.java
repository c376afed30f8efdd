package de.evlabex.paymentsdk.ui.widgets.cardform.animated;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one input view and adds an error label under it. The first child's background is tinted
 * while an error is shown.
 */
public class ErrorLabelLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener
{

    private Drawable background;
    private TextView label;
    private int errorColor;

    public ErrorLabelLayout(Context context)
    {
        super(context);
        init();
    }

    public ErrorLabelLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ErrorLabelLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dpToPx(float dp)
    {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private void init()
    {
        setOnHierarchyChangeListener(this);
        setOrientation(LinearLayout.VERTICAL);
        errorColor = Color.RED;
        createErrorLabel();
    }

    private void createErrorLabel()
    {
        label = new TextView(getContext());
        label.setFocusable(true);
        label.setFocusableInTouchMode(true);
        // The label reuses this layout's id and tag, so findViewById on that id can return either
        // view.
        label.setId(getId());
        label.setTag(getId());
        label.setTextSize(12);
        label.setTextColor(errorColor);

        label.setPadding(dpToPx(0), 0, dpToPx(0), 0);
    }

    public void applyCustomFont(Typeface typeface)
    {
        label.setTypeface(typeface);
    }

    public void clearError()
    {
        label.setVisibility(View.INVISIBLE);
        // Sets a single space rather than an empty string; the label is INVISIBLE instead of GONE,
        // so it keeps its space in the layout.
        label.setText(" ");
        background.clearColorFilter();
    }

    @Override
    public void onChildViewAdded(View parent, View child)
    {
        // Only the first child added triggers this; adding the label makes the count 2, so the
        // callback does not run again for it. clearError and setError throw if no child was added,
        // because background is still null then; the first child must have a background.
        if (getChildCount() == 1)
        {
            // Made private to this field, so the error tint does not reach other fields using the
            // same background resource.
            background = getChildAt(0).getBackground().mutate();
            addView(label);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child)
    {
    }

    public void setError(String error)
    {
        label.setVisibility(View.VISIBLE);
        label.setText(error);
        background.setColorFilter(errorColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void setErrorColor(int color)
    {
        this.errorColor = color;
        label.setTextColor(color);
    }

}
