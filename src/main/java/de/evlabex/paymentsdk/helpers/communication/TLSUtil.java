/*
 * Reports whether TLS 1.2 is available for the app's connections.
 */
package de.evlabex.paymentsdk.helpers.communication;

import android.os.Build;

import de.evlabex.paymentsdk.tracker.TrackerProvider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class TLSUtil {

    public static boolean isTLS12Enabled() {
        boolean result = false;
        // Below KitKat, looks for TLSv1.2 among the enabled protocols of a socket from the default
        // SSL context. From KitKat on, it returns true without checking. Any exception is tracked
        // and leaves the result false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            try {
                SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
                for (String protocol : socket.getEnabledProtocols()) {
                    if (protocol.equals("TLSv1.2")) {
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                TrackerProvider.trackException(e);
            }
        } else {
            result = true;
        }
        return result;
    }

}
