/*
 * Runs a web-based payment (PayPal or Alipay) without its own UI by adapting the fragment
 * lifecycle to a WebViewablePresenter. newInstance stores the style and payment in the arguments
 * bundle. onCreate reads them back, picks a presenter by the payment's runtime type, registers it
 * with the base class and initialises it. showLoadingIndicator starts the transaction, with the
 * activity as executor, before the base class shows the indicator.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.android.lib.riskcomponent.SourceApp;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexAlipayPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.ui.presenter.AlipayPresenterImpl;
import de.evlabex.paymentsdk.ui.presenter.BasePresenter;
import de.evlabex.paymentsdk.ui.presenter.PayPalPresenterImpl;
import de.evlabex.paymentsdk.ui.presenter.WebViewablePresenter;

/**
 * This fragment serves as Adapter for specific payment methods, calling necessary presenter methods
 */
public class WebViewableFragment extends NonUIFragment {

    /**
     * PayPalPresenterImpl for PayPal payments, AlipayPresenterImpl for Alipay payments. It stays
     * null for any other payment type.
     */
    private WebViewablePresenter webViewablePresenter;

    private void initPresenter() {
        PaymentPageStyle style = (PaymentPageStyle) getArguments().getSerializable("TAG_STYLE");
        EvlabexPayment payment = (EvlabexPayment) getArguments().getSerializable("TAG_PAYMENT");

        // Only the PayPal path initialises the risk component, and it does so before creating its
        // presenter.
        if (payment instanceof EvlabexPayPalPayment) {
            initRiskComponent();
            webViewablePresenter = new PayPalPresenterImpl(this);
        } else if (payment instanceof EvlabexAlipayPayment) {
            webViewablePresenter = new AlipayPresenterImpl(this);
        }

        // The presenter is registered with the base class before init, so the base class holds it
        // even while init runs.
        setPresenter((BasePresenter) webViewablePresenter);
        webViewablePresenter.init(style, payment);
    }

    private void initRiskComponent() {
        // Passes the host app's version name, or "Unknown" when the package lookup fails.
        RiskComponent.getInstance().init(getActivity(), SourceApp.UNKNOWN, getAppVersionName(), null);
    }

    private String getAppVersionName() {
        String versionName;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "Unknown";
        }

        return versionName;
    }

    /**
     * The argument keys must match the ones initPresenter reads, "TAG_STYLE" and "TAG_PAYMENT".
     */
    public static WebViewableFragment newInstance(PaymentPageStyle style, EvlabexPayment evlabexPayment) {
        Bundle args = new Bundle();
        args.putSerializable("TAG_STYLE", style);
        args.putSerializable("TAG_PAYMENT", evlabexPayment);

        WebViewableFragment fragment = new WebViewableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void showLoadingIndicator() {
        // The host activity serves as the TransactionExecutor. The transaction is started before
        // the superclass shows the indicator.
        webViewablePresenter.makeTransaction(activity);
        super.showLoadingIndicator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments set by newInstance must be present, because initPresenter reads them here.
        initPresenter();
    }
}
