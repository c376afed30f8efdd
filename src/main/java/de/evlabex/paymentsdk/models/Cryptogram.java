package de.evlabex.paymentsdk.models;

import java.io.Serializable;

/**
 * Type and value pair carried by EvlabexAndroidPayPayment. Both stay null after the empty
 * constructor.
 */
public class Cryptogram implements Serializable {

    private String cryptogramType;
    private String cryptogramValue;

    public Cryptogram() {

    }

    /**
     * Type comes before value. Both are Strings, so the compiler does not check their order.
     */
    public Cryptogram(String cryptogramType, String cryptogramValue) {
        this.cryptogramType = cryptogramType;
        this.cryptogramValue = cryptogramValue;
    }

    /**
     * @return cryptogramType
     */
    public String getCryptogramType() {
        return cryptogramType;
    }

    /**
     * @return cryptogramValue
     */
    public String getCryptogramValue() {
        return cryptogramValue;
    }

    /**
     * @param cryptogramType cryptogramType
     */
    public void setCryptogramType(String cryptogramType) {
        this.cryptogramType = cryptogramType;
    }

    /**
     * @param cryptogramValue cryptogramValue
     */
    public void setCryptogramValue(String cryptogramValue) {
        this.cryptogramValue = cryptogramValue;
    }
}
