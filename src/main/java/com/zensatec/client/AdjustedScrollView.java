/*
 * A ScrollView that turns its own touch handling off whenever its content fits. After each global
 * layout pass the listener compares the first child's height with the view's measured height and
 * sets the disabled flag. While the flag is set, both touch hooks return false, so this view
 * neither intercepts nor consumes the touches. The listener is created once in init and is hooked
 * into the view tree observer only between attach and detach.
 */
package com.zensatec.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class AdjustedScrollView extends ScrollView {

    /**
     * Changed only through setDisabled, which the layout listener calls after every layout.
     * Starting at false lets scrolling work until the first layout pass.
     */
    boolean disabled = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public AdjustedScrollView(Context context) {
        super(context);
        init();
    }
    public AdjustedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AdjustedScrollView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Assumes the single child a ScrollView holds. For example, a 400 px child in a
                // 600 px view gives diff 200 and turns scrolling off, while a 900 px child gives
                // -300 and keeps it on.
                final int childHeight = getChildAt(0).getHeight();
                final int parentHeight = getMeasuredHeight();
                final int diff = parentHeight - childHeight;
                if(diff >= 0) {
                    // wenig inhalt, kein scrolling noetig
                    setDisabled(true);
                } else {
                    // ausreichend inhalt, es muss gescrollt werden koennen
                    setDisabled(false);
                }
            }
        };
    }

    // The listener is registered only while attached, so a detached view is not kept alive and
    // called by the window's observer.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(disabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(disabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
