/*
 * Base for payment-page fragments that binds the shared header views (order total, amount, back
 * button) and applies page-style values such as colours, backgrounds, hints and fonts.
 * setPresenter casts the presenter to UIPresenter. setInputField, updateBackButtonColor and
 * bindAmountLabel each hand work to that presenter, so setPresenter must run before any of them.
 * The UIView setters here apply the values they are given to the bound views. Style lookups that
 * fail fall back to another value, log the failure, or end the activity with a general error.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexErrorCode;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.presenter.BasePresenter;
import de.evlabex.paymentsdk.ui.presenter.UIPresenter;
import de.evlabex.paymentsdk.ui.view.UIView;

public abstract class UIFragment extends BaseFragment implements UIView {

    /**
     * Assigned only through setInputField. setInputBackground dereferences it, so it needs
     * setInputField to have run first.
     */
    private EditText inputField;
    private ImageView backButton;
    protected TextView orderTotalLabel;
    protected TextView amountLabel;
    protected TextView firstNameLabel;
    protected TextView lastNameLabel;
    protected View orderTotalWrapper;
    protected View payButtonWrapper;
    protected Button payButton;

    /**
     * Subclasses apply the typeface that setCustomFont loads to their own text views.
     */
    protected abstract void applyTypeface(Typeface tf);

    /**
     * INVISIBLE keeps the labels' layout space. orderTotalLabel is assigned only in bindViews, so
     * that must have run first.
     */
    protected void hideAmountLabels() {
        amountLabel.setVisibility(View.INVISIBLE);
        orderTotalLabel.setVisibility(View.INVISIBLE);
    }

    /**
     * Finds the shared header views in parent. The back wrapper, not the arrow image, takes the
     * click and routes it to the activity's back handling. The wrapper must exist in the layout
     * because it is dereferenced without a null check.
     */
    protected void bindViews(View parent) {
        orderTotalLabel = (TextView) parent.findViewById(R.id.paymentsdk_order_total_label);
        orderTotalWrapper = parent.findViewById(R.id.paymentsdk_order_total_wrapper);
        amountLabel = (TextView) parent.findViewById(R.id.paymentsdk_amount_label);
        backButton = (ImageView) parent.findViewById(R.id.paymentsdk_toolbar_back);
        View backWrapper = parent.findViewById(R.id.paymentsdk_toolbar_back_wrapper);

        backWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * NOT_SET means no drawable is configured, and the view keeps its current background. A resource
     * id that can't be applied ends the activity with an error that names the id.
     */
    protected void setViewBackground(View view, int drawable) {
        // A null view also leaves the background untouched.
        if (view != null && drawable != PaymentPageStyle.NOT_SET) {
            try {
                view.setBackgroundResource(drawable);
            } catch (Exception e) {
                activity.finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL,
                        getString(R.string.paymentsdk_msg_resource_doesnt_exists) + " " + drawable + "."));
            }
        }
    }

    /**
     * The field is stored before the presenter is asked to set the input background, because
     * setInputBackground tints inputField and would otherwise find null.
     */
    protected void setInputField(EditText inputField) {
        this.inputField = inputField;
        uiPresenter.setInputBackground();
    }

    /**
     * The same object as presenter, held with its UIPresenter type. It stays null until
     * setPresenter runs.
     */
    private UIPresenter uiPresenter;

    @Override
    protected void setPresenter(BasePresenter presenter) {
        super.setPresenter(presenter);
        this.presenter = presenter;
        // Throws ClassCastException if the presenter does not implement UIPresenter.
        this.uiPresenter = (UIPresenter) presenter;
    }

    /**
     * A null name keeps the default typeface. A missing or unreadable asset only logs an error and
     * skips applyTypeface. The fragment must be attached, because getActivity supplies the assets.
     */
    protected void setCustomFont(String customFontName) {
        if (customFontName != null) {
            try {
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), customFontName);
                applyTypeface(tf);
            } catch (Exception e) {
                Log.e("de.evlabex.paymentsdk", getString(R.string.paymentsdk_msg_custom_font_error));
            }
        }
    }

    protected void updateBackButtonColor() {
        uiPresenter.setBackButtonColor();
    }

    /**
     * Reuses the label found by bindViews when there is one. Otherwise it looks the label up in
     * view before the presenter sets it up.
     */
    protected void bindAmountLabel(View view) {
        if (amountLabel == null) {
            amountLabel = (TextView) view.findViewById(R.id.paymentsdk_amount_label);
        }
        uiPresenter.setupAmountLabel();
    }

    /**
     * There is no NOT_SET check here, unlike setHintWithFallback. If the fallback id is also
     * missing, its NotFoundException leaves this method.
     */
    protected void setTextWithFallback(TextView targetView, int string, int fallbackString) {
        try {
            targetView.setText(getResources().getString(string));
        } catch (Resources.NotFoundException e) {
            targetView.setText(getResources().getString(fallbackString));
            Log.e("de.evlabex.paymentsdk", getString(R.string.paymentsdk_msg_custom_style_error));
        }
    }

    /**
     * Hints are upper-cased. If string is NOT_SET, no hint is set. If a lookup fails and
     * fallbackString is NOT_SET, the hint is left unchanged.
     */
    protected void setHintWithFallback(TextView targetView, int string, int fallbackString) {
        if (string != PaymentPageStyle.NOT_SET) {
            try {
                targetView.setHint(getResources().getString(string).toUpperCase());
            } catch (Resources.NotFoundException e) {
                if (fallbackString != PaymentPageStyle.NOT_SET) {
                    targetView.setHint(getResources().getString(fallbackString).toUpperCase());
                }
                Log.e("de.evlabex.paymentsdk", getString(R.string.paymentsdk_msg_custom_style_error));
            }
        }
    }

    /**
     * NOT_SET selects white. The tint is applied to the drawable the button holds after
     * setImageDrawable. Nothing changes until bindViews has found the button.
     */
    @Override
    public void setBackButtonColor(int color) {
        if (color == PaymentPageStyle.NOT_SET) {
            color = getResources().getColor(R.color.paymentsdk_color_white);
        }

        // The arrow drawable is loaded even when backButton is still null.
        Drawable d = getResources().getDrawable(R.drawable.paymentsdk_arrow_back);
        if (backButton != null) {
            backButton.setImageDrawable(d);
            // The tint goes on the drawable as the button returns it after setImageDrawable.
            // SRC_ATOP keeps the arrow's shape and replaces its colour.
            backButton.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * NOT_SET selects light grey. mutate() keeps the colour filter from reaching other views that
     * share the same background drawable state.
     */
    @Override
    public void setInputBackground(int color) {
        int colorToSet = color;
        if (colorToSet == PaymentPageStyle.NOT_SET) {
            colorToSet = getResources().getColor(R.color.paymentsdk_color_grey_light);
        }

        try {
            // Only NotFoundException is caught. With SRC_ATOP the background's shape is kept and
            // its pixels take colorToSet.
            inputField.getBackground().mutate().setColorFilter(colorToSet, PorterDuff.Mode.SRC_ATOP);
        } catch (Resources.NotFoundException e) {
            activity.finishActivity(null, new EvlabexResponseError(EvlabexErrorCode.ERROR_CODE_GENERAL,
                    getString(R.string.paymentsdk_msg_custom_style_error)));
        }
    }

    /**
     * Requires amountLabel to have been bound by bindViews or bindAmountLabel.
     */
    @Override
    public void setTextForAmountLabel(String text) {
        amountLabel.setText(text);
    }

}
