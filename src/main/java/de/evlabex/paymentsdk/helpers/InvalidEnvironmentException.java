package de.evlabex.paymentsdk.helpers;

/**
 * Thrown when an environment string matches no known API environment by name or host.
 */
public class InvalidEnvironmentException extends Exception {

    /**
     * This is a checked exception, so callers that resolve an environment must catch or declare
     * it.
     */
    public InvalidEnvironmentException() {
        super("Invalid environment");
    }
}
