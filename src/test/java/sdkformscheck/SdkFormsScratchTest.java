package sdkformscheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import de.evlabex.paymentsdk.EvlabexCardFormFragment;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.fragment.SepaFragment;

@RunWith(RobolectricTestRunner.class)
public class SdkFormsScratchTest {

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void cardForm() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { states.add(i.getIntExtra("TAG_RESULT", -1)); }
        }, new IntentFilter("E_FORM_INPUT_STATE_CHANGED"));
        EvlabexExtendedCardPayment p = new EvlabexExtendedCardPayment("20240101", "r1", "m1", EvlabexTransactionType.PURCHASE, new BigDecimal("1.00"), "sig", "EUR");
        EvlabexCardFormFragment f = new EvlabexCardFormFragment.Builder(p).build();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        EditText cc = act.findViewById(R.id.paymentsdk_cc_form_cc);
        cc.requestFocus();
        cc.setText("4111111111111111");
        idle();
        System.out.println("cc text=" + cc.getText() + " states=" + states);
        EditText mm = act.findViewById(R.id.paymentsdk_cc_form_mm);
        EditText yy = act.findViewById(R.id.paymentsdk_cc_form_yy);
        System.out.println("mm visible=" + mm.getVisibility() + " focus=" + mm.hasFocus());
        mm.setText("12");
        yy.setText("30");
        idle();
        EditText sc = act.findViewById(R.id.paymentsdk_cc_form_sec_code);
        System.out.println("sc visible=" + sc.getVisibility() + " states=" + states);
        sc.setText("123");
        idle();
        System.out.println("valid=" + f.isCardValid() + " states=" + states);
        assertTrue(f.isCardValid());
        EvlabexExtendedCardPayment out = f.getEvlabexExtendedCardPayment();
        System.out.println("bundle=" + out.getCardBundle());
        sc.setText("12");
        idle();
        System.out.println("valid after delete=" + f.isCardValid());
    }

    @Test
    public void cardFormInvalidNumber() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EvlabexExtendedCardPayment p = new EvlabexExtendedCardPayment("20240101", "r1", "m1", EvlabexTransactionType.PURCHASE, new BigDecimal("1.00"), "sig", "EUR");
        EvlabexCardFormFragment f = new EvlabexCardFormFragment.Builder(p).build();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        EditText cc = act.findViewById(R.id.paymentsdk_cc_form_cc);
        cc.requestFocus();
        cc.setText("4111111111111112");
        idle();
        System.out.println("invalid cc text=" + cc.getText() + " color=" + Integer.toHexString(cc.getCurrentTextColor()) + " valid=" + f.isCardValid());
    }

    @Test
    public void sepa() {
        EvlabexSepaPayment p = new EvlabexSepaPayment("20240101", "r1", "m1", EvlabexTransactionType.PENDING_DEBIT, new BigDecimal("1.00"), "sig", "EUR");
        p.setMerchantName("Testhändler");
        p.setMandateId("MANDATE-1");
        p.setCreditorId("DE98ZZZ09999999999");
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaymentActivity.class);
        in.putExtra("PAYMENT", p);
        in.putExtra("ENVIRONMENT", "test");
        in.putExtra("TIMEOUT", 30);
        ActivityController<PaymentActivity> c = Robolectric.buildActivity(PaymentActivity.class, in).setup();
        idle();
        PaymentActivity act = c.get();
        EditText iban = act.findViewById(R.id.paymentsdk_iban);
        assertNotNull(iban);
        TextView agreement = act.findViewById(R.id.paymentsdk_agreement);
        System.out.println("agreement=" + agreement.getText());
        ((EditText) act.findViewById(R.id.paymentsdk_first_name)).setText("MAX");
        ((EditText) act.findViewById(R.id.paymentsdk_last_name)).setText("MUSTERMANN");
        iban.setText("DE8937040044053201300");
        ((Switch) act.findViewById(R.id.paymentsdk_sepa_switch)).setChecked(true);
        act.findViewById(R.id.paymentsdk_pay).performClick();
        idle();
        ViewDump.dumpTexts(act.findViewById(R.id.paymentsdk_sepa_iban_error_layout));
        System.out.println("pay enabled after invalid=" + act.findViewById(R.id.paymentsdk_pay).isEnabled());
        iban.setText("DE89370400440532013000");
        idle();
        System.out.println("iban text=" + iban.getText());
        act.findViewById(R.id.paymentsdk_pay).performClick();
        idle();
        System.out.println("pay enabled after valid=" + act.findViewById(R.id.paymentsdk_pay).isEnabled());

        // scan result path
        SepaFragment sf = null;
        for (androidx.fragment.app.Fragment fr : act.getSupportFragmentManager().getFragments()) if (fr instanceof SepaFragment) sf = (SepaFragment) fr;
        Intent res = new Intent(); res.putExtra("TAG_IBAN", "DE12500105170648489890");
        sf.onActivityResult(456, android.app.Activity.RESULT_OK, res);
        System.out.println("iban after scan=" + iban.getText());
    }

    private PaymentActivity start(de.evlabex.paymentsdk.models.EvlabexPayment p) {
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PaymentActivity.class);
        in.putExtra("PAYMENT", p);
        in.putExtra("ENVIRONMENT", "test");
        in.putExtra("TIMEOUT", 30);
        PaymentActivity a = Robolectric.buildActivity(PaymentActivity.class, in).setup().get();
        idle();
        return a;
    }

    @Test
    public void paypalAlipay() throws Exception {
        de.evlabex.paymentsdk.models.EvlabexPayPalPayment pp = new de.evlabex.paymentsdk.models.EvlabexPayPalPayment("20240101", "r1", "m1", EvlabexTransactionType.DEBIT, new BigDecimal("1.00"), "sig", "EUR");
        PaymentActivity a = start(pp);
        for (androidx.fragment.app.Fragment fr : a.getSupportFragmentManager().getFragments()) System.out.println("paypal fragment " + fr);
        System.out.println("dialog=" + org.robolectric.shadows.ShadowProgressDialog.getLatestDialog());
        de.evlabex.paymentsdk.models.EvlabexAlipayPayment ap = new de.evlabex.paymentsdk.models.EvlabexAlipayPayment("20240101", "r1", "m1", EvlabexTransactionType.DEBIT, new BigDecimal("1.00"), "sig", "EUR");
        a = start(ap);
        for (androidx.fragment.app.Fragment fr : a.getSupportFragmentManager().getFragments()) System.out.println("alipay fragment " + fr);
    }

    static class ViewDump {
        static void dumpTexts(View v) {
            if (v instanceof TextView) System.out.println("  text: '" + ((TextView) v).getText() + "' vis=" + v.getVisibility());
            if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) dumpTexts(g.getChildAt(i)); }
        }
    }
}
