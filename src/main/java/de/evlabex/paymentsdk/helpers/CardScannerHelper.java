package de.evlabex.paymentsdk.helpers;

import android.content.Context;
import android.content.Intent;

import de.evlabex.paymentsdk.BuildConfig;
import de.evlabex.paymentsdk.ui.activity.CardScannerActivity;

import java.io.Serializable;

/**
 * Starts the card scanner and reads what it found. In the "cardIODisabled" flavour there is no
 * scanner, and the scan buttons stay hidden.
 */
public class CardScannerHelper {

    public static final String TAG_RESULT_DATA = "TAG_RESULT_DATA";

    public static boolean hideScanButton() {
        // Only this flavour hides the scan buttons; every other flavour name shows them.
        return "cardIODisabled".equals(BuildConfig.FLAVOR);
    }

    public static Intent createCardScannerIntent(Context context, String locale) {
        Intent intent = new Intent(context, CardScannerActivity.class);
        intent.putExtra("TAG_LOCALE", locale);
        return intent;
    }

    public static boolean isCardScannerResult(Intent data) {
        // instanceof is false for null, so a missing extra or one of another type gives false
        // instead of an exception.
        return data.getSerializableExtra(TAG_RESULT_DATA) instanceof CardScannerDataBundle;
    }

    public static CardScannerDataBundle getCardScannerData(Intent data) {
        // Null when the extra is missing. A value of another type throws ClassCastException, so
        // check with isCardScannerResult first.
        return (CardScannerDataBundle) data.getSerializableExtra(TAG_RESULT_DATA);
    }

    /**
     * What the scanner read from a card. A month or year of 0 means no date was found.
     */
    public static class CardScannerDataBundle implements Serializable {

        private final String cardNumber;
        private final int expMonth;
        private final int expYear;
        private final String cvc;

        public CardScannerDataBundle(String cardNumber, int expMonth, int expYear, String cvc) {
            this.cardNumber = cardNumber;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public int getExpMonth() {
            return expMonth;
        }

        public int getExpYear() {
            return expYear;
        }

        public String getCvc() {
            return cvc;
        }
    }
}
