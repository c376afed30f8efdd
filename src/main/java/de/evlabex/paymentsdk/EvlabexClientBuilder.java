package de.evlabex.paymentsdk;

import android.content.Context;

import de.evlabex.paymentsdk.tracker.Tracker;

/**
 * Context and environment are not checked here. They are passed unchanged to EvlabexClientImpl at
 * build time.
 */
public final class EvlabexClientBuilder {
    /**
     * Passed through as is when no timeout is set. Its meaning is decided by the client.
     */
    private int requestTimeout = 0;
    private Context context;
    private String environment;
    private Tracker tracker;

    /**
     * Creates a new builder of {@link EvlabexClient} with settings provided.
     *
     * @param context     The application {@link Context}.
     * @param environment The API environment all requests go to, by name or host, e.g. "test".
     * @return {@link EvlabexClientBuilder} for further SDK customization.
     */
    public static EvlabexClientBuilder newInstance(Context context, String environment) {
        return new EvlabexClientBuilder(context, environment);
    }

    private EvlabexClientBuilder(Context context, String environment) {
        this.context = context;
        this.environment = environment;
    }

    /**
     * Creates instance of {@link EvlabexClient} with provided settings.
     *
     * @return a reference to {@link EvlabexClient} instance with provided settings.
     * @throws EvlabexException if some major parameter is not set correctly.
     */
    public EvlabexClient build() throws EvlabexException {
        // Each call creates a new client. The tracker is null when setTracker was never called.
        return new EvlabexClientImpl(context, environment, requestTimeout, tracker);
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
