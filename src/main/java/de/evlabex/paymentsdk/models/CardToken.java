package de.evlabex.paymentsdk.models;

import java.io.Serializable;

/**
 * A token id paired with a masked account number. Both are null after the empty constructor.
 */
@SuppressWarnings("WeakerAccess")
public class CardToken implements Serializable {

    private String maskedAccountNumber;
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
