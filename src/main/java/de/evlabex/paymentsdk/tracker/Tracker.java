package de.evlabex.paymentsdk.tracker;

/**
 * Receives the exceptions the SDK catches, e.g. for crash reporting. Set with
 * EvlabexClientBuilder.setTracker.
 */
public interface Tracker {

    /**
     * Runs on the thread that called TrackerProvider.trackException.
     */
    void trackException(Throwable throwable);
}
