package de.evlabex.paymentsdk;

import android.content.Context;

import de.evlabex.paymentsdk.tracker.Tracker;

/**
 * Context and key are not checked here. They are passed unchanged to EvlabexClientImpl at build
 * time.
 */
public final class EvlabexClientBuilder {
    /**
     * Passed through as is when no timeout is set. Its meaning is decided by the client.
     */
    private int requestTimeout = 0;
    private Context context;
    private String key;
    private Tracker tracker;

    /**
     * Creates a new builder of {@link EvlabexClient} with settings provided.
     *
     * @param context The application {@link Context}.
     * @param key     Key to authorize all requests.
     * @return {@link EvlabexClientBuilder} for further SDK customization.
     */
    public static EvlabexClientBuilder newInstance(Context context, String key) {
        return new EvlabexClientBuilder(context, key);
    }

    private EvlabexClientBuilder(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Creates instance of {@link EvlabexClient} with provided settings.
     *
     * @return a reference to {@link EvlabexClient} instance with provided settings.
     * @throws EvlabexException if some major parameter is not set correctly.
     */
    public EvlabexClient build() throws EvlabexException {
        // Each call creates a new client. The tracker is null when setTracker was never called.
        return new EvlabexClientImpl(context, key, requestTimeout, tracker);
    }

    /**
     * Set timeout for all API requests in milliseconds.
     * Default value for timeout is set to 0.
     *
     * @param requestTimeout is timeout for all API connections and read operations.
     * @return a reference to {@link EvlabexClientBuilder} for further SDK customization.
     */
    public EvlabexClientBuilder setRequestTimeout(int requestTimeout) {
        // No range check. Negative values are passed on unchanged.
        this.requestTimeout = requestTimeout;
        return this;
    }

    /**
     * Set the interface to report exceptions and/or provide additional debugging data.
     *
     * @param tracker is interface to report exceptions.
     * @return a reference to {@link EvlabexClientBuilder} for further SDK customization.
     */
    public EvlabexClientBuilder setTracker(Tracker tracker) {
        this.tracker = tracker;
        return this;
    }
}
