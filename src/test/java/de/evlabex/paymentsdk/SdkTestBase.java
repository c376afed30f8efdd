package de.evlabex.paymentsdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.PaymentGateway;

/** Base of the SDK's Robolectric tests: one sandbox for all, the gateway stand-in, Retrofit's callbacks on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2", shadows = MainThreadRetrofitShadow.class)
public abstract class SdkTestBase {

    protected PaymentGateway gw;

    @Before
    public void startGateway() throws Exception {
        // A new gateway for each test.
        gw = SdkTestSupport.startGateway();
    }

    @After
    public void stopGateway() {
        gw.stop();
        // Clears queued answers and recorded requests, so the next test's received() starts empty.
        PaymentGateway.reset();
    }
}
