/*
 * Serializable pairing of a transaction state with a URL string; both are null after the empty
 * constructor, and every accessor stores or returns the value unchanged.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionState;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class Notification implements Serializable {

    private EvlabexTransactionState transactionState;
    private String url;

    public Notification() {

    }

    /**
     * The url is kept as a raw String, so nothing here parses it or rejects a null or malformed
     * value.
     */
    public Notification(EvlabexTransactionState transactionState, String url) {
        this.transactionState = transactionState;
        this.url = url;
    }

    /**
     * @return transactionState
     */
    public EvlabexTransactionState getTransactionState() {
        return transactionState;
    }

    /**
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param transactionState transactionState
     */
    public void setTransactionState(EvlabexTransactionState transactionState) {
        this.transactionState = transactionState;
    }

    /**
     * @param url url
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
