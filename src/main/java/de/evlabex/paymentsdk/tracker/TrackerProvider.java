package de.evlabex.paymentsdk.tracker;

import android.content.Context;

/**
 * Holds the tracker of the last built client. Without one, exceptions are not reported anywhere.
 */
public class TrackerProvider {

    private static Tracker tracker;

    /**
     * The context may be null; it is not used.
     */
    public static void init(Context context, Tracker tracker) {
        // Replaces any earlier tracker; passing null turns reporting off.
        TrackerProvider.tracker = tracker;
    }

    public static void trackException(Throwable throwable) {
        // Read once into a local, so a concurrent init to null cannot slip in between the check
        // and the call.
        Tracker current = tracker;
        if (current != null) {
            current.trackException(throwable);
        }
    }
}
