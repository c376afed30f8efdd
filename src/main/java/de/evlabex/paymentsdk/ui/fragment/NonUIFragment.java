package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

/**
 * A payment fragment without a form: it only shows the loading dialog while its payment is sent.
 */
public abstract class NonUIFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity and progressDialog must be set before showLoadingIndicator uses them. The cast
        // requires a PaymentActivity host.
        activity = (PaymentActivity) getActivity();
        progressDialog = new ProgressDialog(activity);
        showLoadingIndicator();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shows the page style's loading message.
     */
    protected void showLoadingIndicator() {
        // NOT_SET passes no message resource of its own.
        presenter.showProgressDialog(PaymentPageStyle.NOT_SET);
    }
}
