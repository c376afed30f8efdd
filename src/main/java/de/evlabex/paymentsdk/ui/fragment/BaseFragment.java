/*
 * Shared base for payment fragments. It keeps the hosting activity, the presenter and the progress
 * dialog, all of which subclasses assign. onDestroy dismisses the dialog and asks the presenter to
 * cancel the payment, so a subclass must call setPresenter before the fragment is destroyed. It
 * also provides a text-color helper and a watcher that clears an EditText's error on each edit.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.presenter.BasePresenter;
import de.evlabex.paymentsdk.ui.view.BaseView;

abstract public class BaseFragment extends Fragment implements BaseView {
    protected PaymentActivity activity;
    protected BasePresenter presenter;
    protected ProgressDialog progressDialog;

    /**
     * NOT_SET keeps the view's current color for that attribute. A null view is ignored.
     */
    protected void applyTextColors(TextView textView, int fontColor, int hintColor) {
        if (textView != null) {
            if (fontColor != PaymentPageStyle.NOT_SET) {
                textView.setTextColor(fontColor);
            }
            if (hintColor != PaymentPageStyle.NOT_SET) {
                textView.setHintTextColor(hintColor);
            }
        }
    }

    protected void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelPayment() {
        if (activity != null) {
            activity.cancelPayment();
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // presenter must have been set through setPresenter; if it is still null, this call
        // throws.
        presenter.cancelPayment();
        super.onDestroy();
    }

    @Override
    public void showProgressDialog(int msg) {
        // progressDialog must already have been created by the subclass. msg is a string resource
        // id.
        progressDialog.setMessage(getResources().getString(msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The no-argument constructor leaves editText null, so setInput must be called before the
     * first edit, because afterTextChanged uses it.
     */
    public class ErrorCancelingTextWatcher implements TextWatcher {
        private EditText editText;

        public ErrorCancelingTextWatcher(){ }

        public ErrorCancelingTextWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // empty
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // empty
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing the error on every change removes the error message and icon as soon as the
            // user edits the field.
            editText.setError(null);
        }

        public void setInput(EditText editText){
            this.editText = editText;
        }
    }
}
