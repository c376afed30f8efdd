package de.evlabex.paymentsdk.api.models;

import de.evlabex.paymentsdk.api.models.json.helpers.ThreeD;

/**
 * What the 3-D Secure step needs from the server reply: the ACS data, the notification URL used
 * as TermUrl, the nonce3d custom field and the merchant data field.
 */
public class ThreeDBundle {

    /**
     * Null until setThreeD is called.
     */
    private ThreeD threeD;
    /**
     * Passed as TermUrl, so the ACS sends its result to this address.
     */
    private String notificationUrl;
    /**
     * Name and value of the nonce3d field are kept apart, as the reply gives them as a
     * field-name/field-value pair.
     */
    private String nonce3dName;
    private String nonce3dValue;
    private String merchantData;

    public ThreeD getThreeD() {
        return threeD;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public String getNonce3dName() {
        return nonce3dName;
    }

    public String getNonce3dValue() {
        return nonce3dValue;
    }

    public void setThreeD(ThreeD threeD) {
        this.threeD = threeD;
    }

    public void setNotificationUrl(String notificationUrl) {
        this.notificationUrl = notificationUrl;
    }

    public void setNonce3dName(String nonce3dName) {
        this.nonce3dName = nonce3dName;
    }

    public void setNonce3dValue(String nonce3dValue) {
        this.nonce3dValue = nonce3dValue;
    }

    public void setMerchantData(String merchantData) {
        this.merchantData = merchantData;
    }
}
