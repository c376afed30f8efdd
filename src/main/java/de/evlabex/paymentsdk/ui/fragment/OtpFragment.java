/*
 * Shows the amount to confirm and a field for a one-time code, then returns the entered code to
 * whoever started the hosting activity. onCreateView reads a style and an OtpBundle from the
 * activity's intent extras, binds and styles the views, fills the amount and info texts from the
 * bundle, and wires the submit button. On submit, finishWithResult writes the code into that
 * OtpBundle and delivers it either as the activity result or as a local broadcast, then finishes
 * the activity. The view fields are set only in onCreateView, so getCode and the styling helpers
 * need the view to exist first.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.api.models.xml.OtpBundle;
import de.evlabex.paymentsdk.helpers.communication.ResponseHelper;
import de.evlabex.paymentsdk.helpers.ui.UIHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.util.Currency;

/**
 * Fragment displaying order summary and providing a field to enter the OTP code.
 */
public class OtpFragment extends Fragment {
    /**
     * Filled by setAmountText with the amount and the currency symbol, for example "10.00 €".
     */
    protected TextView amountLabel;
    /**
     * Style read from the "STYLE" intent extra; after onCreateView it is never null, because a
     * fresh PaymentPageStyle replaces a missing one.
     */
    private PaymentPageStyle paymentStyle;

    private EditText codeInput;
    private TextView infoLabel;
    private Button submitButton;
    private TextView orderTotalLabel;
    private TextView otpLabel;
    private ImageView toolbarBackIcon;

    private View orderTotalWrapper;
    /**
     * Shown at creation when the bundle's attempt count is above zero, and hidden again as soon as
     * the code text changes.
     */
    private TextView errorLabel;

    /**
     * Takes no arguments because all input comes from the hosting activity's intent extras, which
     * onCreateView reads.
     */
    public static Fragment newInstance() {
        return new OtpFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.paymentsdk_f_otp,
                container, false);

        // bind views
        codeInput = (EditText) view.findViewById(R.id.paymentsdk_a_otp_input);
        infoLabel = (TextView) view.findViewById(R.id.paymentsdk_a_otp_info);
        submitButton = (Button) view.findViewById(R.id.paymentsdk_a_otp_submit);
        otpLabel = (TextView) view.findViewById(R.id.paymentsdk_a_otp_label);
        errorLabel = (TextView) view.findViewById(R.id.paymentsdk_a_otp_error_label);
        // Binds the toolbar, order total and amount views and wires the toolbar back button. It
        // must run before applyStyle, which colours these views and sets their fonts.
        bindViews(view);

        // read parameters and apply style
        paymentStyle = (PaymentPageStyle) getActivity().getIntent().getExtras().getSerializable("STYLE");
        // getExtras() must be non-null here. When there is no "STYLE" extra, the defaults of a new
        // PaymentPageStyle are used.
        if (paymentStyle == null) {
            paymentStyle = new PaymentPageStyle();
        }
        applyStyle(paymentStyle, new PaymentPageStyle(), view);

        // May be null, and the uses below check for that; a null bundle is still sent back as the
        // result extra. It is final so the click listener can capture it.
        final OtpBundle otpBundle = (OtpBundle) getActivity().getIntent().getExtras().getSerializable("TAG_OTP_RESULT_DATA");

        // add listener for edit text and enable/disable submit button
        submitButton.setEnabled(false);
        // The button starts disabled so an empty code cannot be submitted. afterTextChanged
        // re-enables it only while the field holds at least one character, and every edit hides
        // the error label.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                errorLabel.setVisibility(View.INVISIBLE);
                submitButton.setEnabled(s.length() > 0);
            }
        });

        //register listener on submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks a normal submit, so no BACK_PRESSED finish reason is added.
                finishWithResult(otpBundle, false);
            }
        });

        // set amount and currency in labels
        String otpInfoText = getString(R.string.paymentsdk_otp_info);
        if (otpBundle != null) {
            setAmountText(otpBundle.getAmount(), otpBundle.getCurrency());

            // Fills the placeholders and strips simple markup so the string shows as plain text.
            // {0} becomes the raw amount and {1} the currency code (not the symbol used in
            // amountLabel). Each "<br />" becomes a line break, and only the first "<b>" and
            // "</b>" are removed. Example: "Pay {0} {1}<br /><b>now</b>" with "10.00" and "EUR"
            // gives "Pay 10.00 EUR\nnow".
            otpInfoText = otpInfoText
                    .replaceAll("\\{0\\}", otpBundle.getAmount())
                    .replaceAll("\\{1\\}", otpBundle.getCurrency())
                    .replaceAll("<br />", "\n")
                    .replaceFirst("<b>", "")
                    .replaceFirst("</b>", "");

            if (otpBundle.getOtpAttemptsCount() > 0) {
                errorLabel.setVisibility(View.VISIBLE);
            }
        }
        // Without a bundle the string resource is shown unchanged, placeholders included.
        infoLabel.setText(otpInfoText);
        return view;
    }

    private void bindViews(View view) {
        orderTotalLabel = (TextView) view.findViewById(R.id.paymentsdk_order_total_label);
        orderTotalWrapper = view.findViewById(R.id.paymentsdk_order_total_wrapper);
        amountLabel = (TextView) view.findViewById(R.id.paymentsdk_amount_label);
        toolbarBackIcon = (ImageView) view.findViewById(R.id.paymentsdk_toolbar_back);
        // The back arrow hands off to the activity's own back handling rather than finishing with
        // a result here.
        view.findViewById(R.id.paymentsdk_toolbar_back_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Reads the live input, so it only works after onCreateView has bound codeInput.
     */
    public String getCode() {
        return codeInput.getText().toString();
    }

    /**
     * Builds the result intent and closes the activity. backPressed adds ResponseHelper's
     * BACK_PRESSED finish reason. If the activity was not started with startActivityForResult,
     * getCallingActivity() returns null and the intent goes out as a local broadcast with action
     * "E_EVLABEX_OTP_RESPONSE"; otherwise it becomes a RESULT_OK result. In both cases finish()
     * runs last, after the result has been set.
     */
    private void finishWithResult(OtpBundle responseObject, boolean backPressed) {
        Intent intent = new Intent();
        if (responseObject != null) {
            // The typed code travels inside the returned bundle, under the same extra key the
            // bundle arrived with.
            responseObject.setCode(codeInput.getText().toString());
        }
        intent.putExtra("TAG_OTP_RESULT_DATA", responseObject);
        if (backPressed) {
            intent.putExtra(ResponseHelper.TAG_FINISH_REASON, ResponseHelper.FINISH_REASON.BACK_PRESSED);
        }

        // get result for merchant if he did not passed intent using startActivityForResult
        if (getActivity().getCallingActivity() == null) {
            intent.setAction("E_EVLABEX_OTP_RESPONSE");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        getActivity().finish();
    }


    /**
     * Currency.getInstance accepts ISO 4217 codes; an unknown code throws IllegalArgumentException
     * and the raw string is kept. Example: "10.00" with "EUR" can give "10.00 €", depending on the
     * device locale, while "EURO" gives "10.00 EURO".
     */
    private void setAmountText(String amount, String currency) {
        try {
            currency = Currency.getInstance(currency).getSymbol();
        } catch (IllegalArgumentException ignore) {
        }
        amountLabel.setText(amount + " " + currency);
    }


    /**
     * Styles in a fixed order: status bar colour first, then backgrounds, text colours and the
     * back-icon tint inside one try block, then the custom font outside it. A missing resource
     * skips the rest of the block without notice, but the font is still applied. In this file's
     * only call, the paymentStyle parameter and the field are the same object.
     */
    private void applyStyle(PaymentPageStyle paymentStyle, PaymentPageStyle defaultStyle, View view) {
        UIHelper.setStatusBarColor(paymentStyle.toolbarResourceId, getActivity());

        // try to set resources
        try {
            setBackgroundSafely(orderTotalWrapper, paymentStyle.toolbarResourceId);
            setBackgroundSafely(view.findViewById(R.id.paymentsdk_a_otp_submit_wrapper), paymentStyle.payButtonBackgroundResourceId);
            setBackgroundSafely(view.findViewById(R.id.paymentsdk_a_otp_parent), paymentStyle.backgroundResourceId);

            // set text colors
            setTextColors(codeInput, this.paymentStyle.inputTextColor, this.paymentStyle.inputHintTextColor);
            // NOT_SET marks an unset colour; setTextColors skips it and leaves the layout's colour.
            setTextColors(submitButton, this.paymentStyle.payButtonTextColor, PaymentPageStyle.NOT_SET);
            setTextColors(otpLabel, this.paymentStyle.inputTextColor, PaymentPageStyle.NOT_SET);
            setTextColors(infoLabel, this.paymentStyle.inputTextColor, PaymentPageStyle.NOT_SET);
            setTextColors(amountLabel, this.paymentStyle.toolbarTextColor, PaymentPageStyle.NOT_SET);
            setTextColors(orderTotalLabel, this.paymentStyle.toolbarTextColor, PaymentPageStyle.NOT_SET);

            // The toolbar text colour doubles as the back-arrow tint; with NOT_SET the arrow is
            // tinted white.
            int textColor = this.paymentStyle.toolbarTextColor == PaymentPageStyle.NOT_SET ? getResources().getColor(R.color.paymentsdk_color_white) : this.paymentStyle.toolbarTextColor;

            //back icon color
            Drawable backIcon = getResources().getDrawable(R.drawable.paymentsdk_arrow_back);
            toolbarBackIcon.setImageDrawable(backIcon);
            // SRC_ATOP keeps the arrow's shape from its alpha and paints it in the tint colour.
            toolbarBackIcon.getDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Resources.NotFoundException ignore) {
        }

        // change font typeface to custom font
        applyCustomFont(this.paymentStyle.fontPath);
    }

    private void setBackgroundSafely(View view, int resourceId) {
        // Null views and the NOT_SET sentinel are skipped, and any failure while setting the
        // background is ignored.
        if (view != null && resourceId != PaymentPageStyle.NOT_SET) {
            try {
                view.setBackgroundResource(resourceId);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Text and hint colours are handled separately, and each is skipped when it is NOT_SET; a null
     * view is ignored. Example: (submitButton, red, NOT_SET) changes only the text colour.
     */
    private void setTextColors(TextView textView, int textColor, int hintColor) {
        if (textView != null) {
            if (textColor != PaymentPageStyle.NOT_SET) {
                textView.setTextColor(textColor);
            }
            if (hintColor != PaymentPageStyle.NOT_SET) {
                textView.setHintTextColor(hintColor);
            }
        }
    }

    /**
     * A null path keeps the layout fonts. If loading the asset fails, the SDK's custom-font error
     * message is logged and the default fonts remain.
     */
    private void applyCustomFont(String fontPath) {
        if (fontPath != null) {
            try {
                Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(),
                        fontPath);
                applyTypeface(customFont);
            } catch (Exception e) {
                Log.e("de.evlabex.paymentsdk",
                        getString(R.string.paymentsdk_msg_custom_font_error));
            }
        }
    }

    /**
     * All seven views must already be bound; applyCustomFont reaches this only through applyStyle
     * in onCreateView, after binding.
     */
    private void applyTypeface(Typeface customFont) {
        codeInput.setTypeface(customFont);
        infoLabel.setTypeface(customFont);
        submitButton.setTypeface(customFont);
        orderTotalLabel.setTypeface(customFont);
        amountLabel.setTypeface(customFont);
        otpLabel.setTypeface(customFont);
        errorLabel.setTypeface(customFont);
    }


}
