/*
 * Holds a callback URL and an optional transaction state, written as attributes of a notification
 * XML element.
 */
package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "notification")
public class Notification {
    @Attribute(name = "transaction-state", required = false)
    private String transactionState;
    /**
     * url is required, so it must be non-null before serialization; transaction-state may be null
     * and is then omitted.
     */
    @Attribute(name = "url")
    private String url;

    public Notification(String transactionState, String url){
        this.transactionState = transactionState;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
