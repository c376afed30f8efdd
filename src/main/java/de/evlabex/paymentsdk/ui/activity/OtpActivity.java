package de.evlabex.paymentsdk.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.ui.fragment.OtpFragment;

/**
 * Hosts OtpFragment, which reads TAG_OTP_RESULT_DATA and STYLE from this activity's intent and
 * returns the typed code (as result, or as the E_EVLABEX_OTP_RESPONSE broadcast).
 */
public class OtpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paymentsdk_a_otp);
        // Only on first creation. After recreation the fragment manager restores OtpFragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.paymentsdk_otp_fragment_wrapper, OtpFragment.newInstance())
                    .commit();
        }
    }
}
