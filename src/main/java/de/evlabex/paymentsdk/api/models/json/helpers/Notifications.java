package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import de.evlabex.paymentsdk.models.Notification;

import java.io.Serializable;

/**
 * {"notification": [{"url": ...}, ...]}. Each entry is read into the payment model's Notification;
 * only its url is filled from the reply.
 */
public class Notifications implements Serializable {

    /**
     * Null when the reply has no notification list; each entry's url is its only filled field.
     */
    @SerializedName("notification")
    private Notification[] notification;

    public Notification[] getNotification() {
        return notification;
    }
}
