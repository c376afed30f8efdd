/*
 * Gson binds the JSON "status" array to this holder. The setter and getter store and return the
 * very same array, without copying.
 */
package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Statuses implements Serializable {

    @SerializedName("status")
    private Status[] status;

    public Status[] getStatus() {
        return status;
    }

    public void setStatus(Status[] status) {
        this.status = status;
    }
}
