/*
 * Builds the card payment XML request by adding card data, token, 3-D flag, periodic and
 * sub-merchant info, cryptogram and tokenization flag to the shared fields. The full constructor
 * turns each optional input into its XML helper type only when it is non-null, so absent values
 * are left out of the output.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Card;
import de.evlabex.paymentsdk.api.models.xml.helpers.Cryptogram;
import de.evlabex.paymentsdk.api.models.xml.helpers.Periodic;
import de.evlabex.paymentsdk.api.models.xml.helpers.SubMerchantInfo;
import de.evlabex.paymentsdk.api.models.xml.helpers.ThreeD;
import de.evlabex.paymentsdk.api.models.xml.helpers.TokenId;
import de.evlabex.paymentsdk.models.CardToken;
import de.evlabex.paymentsdk.models.EvlabexAndroidPayPayment;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * XML model for card payments
 */

@Root(name = "payment")
@Namespace(reference = "http://schema.example/schema/payment")
public class CardPayment extends SimplePayment {

    /**
     * Creates a request carrying only the card method; the base class's required fields stay null
     * until they are set through setters.
     */
    public CardPayment() {
        super(EvlabexPaymentType.CARD.getValue());
    }

    public CardPayment(EvlabexCardPayment cardPayment, AccountHolder accountHolder, Card card) {
        super(cardPayment, EvlabexPaymentType.CARD.getValue(), accountHolder);
        this.card = card;
        CardToken token = cardPayment.getCardToken();
        this.cardToken = (token == null) ? null : new TokenId(cardPayment.getCardToken());
        // A null attempt-3d setting writes no three-d element; true or false becomes a ThreeD
        // holding that same value.
        this.threeD =   (cardPayment.isAttempt3d() == null) ? null : cardPayment.isAttempt3d() ? new ThreeD(true) : new ThreeD(false);
        this.periodic = (cardPayment.getPeriodic() == null) ? null : new Periodic(cardPayment.getPeriodic());
        this.subMerchantInfo = (cardPayment.getSubMerchantInfo() == null) ? null : new SubMerchantInfo(cardPayment.getSubMerchantInfo());
        // Only EvlabexAndroidPayPayment inputs can supply a cryptogram; for other card payments
        // the field stays null and the element is omitted.
        if (cardPayment instanceof EvlabexAndroidPayPayment) {
            // Fully qualified because the imported XML helper Cryptogram has the same simple name.
            de.evlabex.paymentsdk.models.Cryptogram paymentCryptogram = ((EvlabexAndroidPayPayment) cardPayment).getCryptogram();
            this.cryptogram = (paymentCryptogram == null) ? null : new Cryptogram(paymentCryptogram);
        }
        // Copied as a Boolean, so a null indicator writes no merchant-tokenization-flag element.
        this.merchantTokenizationFlag = cardPayment.isTokenUsageIndicator();
    }

    @Element(name = "card", required = false)
    private Card card;

    @Element(name = "card-token", required = false)
    private TokenId cardToken;

    @Element(name = "three-d", required = false)
    private ThreeD threeD;

    @Element(name = "periodic", required = false)
    private Periodic periodic;

    @Element(name = "sub-merchant-info", required = false)
    private SubMerchantInfo subMerchantInfo;

    @Element(name = "cryptogram", required = false)
    private Cryptogram cryptogram;

    @Element(name = "merchant-tokenization-flag", required = false)
    private Boolean merchantTokenizationFlag;
}
