package de.evlabex.paymentsdk;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/** As on a device, Retrofit hands its callbacks to the main thread (on the JVM it would use OkHttp's threads). */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class MainThreadRetrofitShadow {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        // Callbacks are posted to the main looper, so tests see them only after the looper runs
        // (idle or waitFor).
        return main::post;
    }
}
