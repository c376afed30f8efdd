package de.evlabex.paymentsdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A token id paired with a masked account number. Both are null after the empty constructor.
 */
@SuppressWarnings("WeakerAccess")
public class CardToken implements Serializable {

    // The JSON names are those of the card-token block in the gateway's reply.
    @SerializedName("masked-account-number")
    private String maskedAccountNumber;
    @SerializedName("token-id")
    private String tokenId;

    public CardToken() {

    }

    /**
     * tokenId comes first. Both are Strings, so the compiler does not catch a swap.
     */
    public CardToken(String tokenId, String maskedAccountNumber) {
        this.tokenId = tokenId;
        this.maskedAccountNumber = maskedAccountNumber;
    }

    /**
     * @return maskedAccountNumber
     */
    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    /**
     * @return tokenId
     */
    public String getTokenId() {
        return tokenId;
    }

    /**
     * @param maskedAccountNumber maskedAccountNumber
     */
    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    /**
     * @param tokenId tokenId
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
