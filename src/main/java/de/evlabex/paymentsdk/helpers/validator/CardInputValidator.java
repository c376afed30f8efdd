/*
 * validateCardUserInput checks the card form fields in a fixed order and sends an error callback
 * to the listener for each failed check. It then calls requestFocusByPriority, so that at most one
 * wrong field is asked to take focus. With isSecurityCodeMandatory true, only the security code is
 * checked, as a 3 to 4 digit number. Otherwise it checks the holder (when validateCardHolder is
 * set), the number, the expiry date and a code whose length must match the detected card type. The
 * public validateCardNumber, validateCardSecurityCode, validateSecurityCodeLength and
 * validateExpDate run these checks without callbacks, and no state is kept between calls.
 */
package de.evlabex.paymentsdk.helpers.validator;

import de.evlabex.paymentsdk.helpers.card.CardType;
import de.evlabex.paymentsdk.helpers.card.CardTypeUtil;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Validates card form fields, reports each error to a listener and moves focus to a wrong field.
 */
public class CardInputValidator {

    /**
     * Field being edited when validation runs; it decides which wrong field gets focus first.
     */
    public enum CURRENT_FOCUS_HOLDER {
        CARD_NUMBER, CARD_HOLDER, EXP_DATE, SEC_CODE
    }

    /**
     * The current field is focused first if it is wrong. After it, with shouldCheckCurrentFocus
     * the order is number, date, code, holder; without it, the order is holder, number, date,
     * code. For example, with focus on EXP_DATE and the holder and code wrong, the code gets focus
     * when shouldCheckCurrentFocus is true and the holder when it is false. The cases have no
     * break, but each one tests all four flags, so control falls through only when no field is
     * wrong, and then nothing is requested. A null currentFocusHolder throws NullPointerException
     * at the switch.
     */
    private static void requestFocusByPriority(boolean isCardHolderWrong, boolean isCardNumberWrong, boolean isExpDateWrong, boolean isSecCodeWrong, boolean shouldCheckCurrentFocus, CardInputValidatorResponseListener responseListener, CURRENT_FOCUS_HOLDER currentFocusHolder) {
        if(shouldCheckCurrentFocus){
            switch (currentFocusHolder) {
                case CARD_NUMBER:
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                case CARD_HOLDER:
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                case  EXP_DATE:
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                case SEC_CODE:
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
            }
        } else {
            switch (currentFocusHolder) {
                case CARD_NUMBER:
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                case CARD_HOLDER:
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                case  EXP_DATE:
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                case SEC_CODE:
                    if(isSecCodeWrong) {
                        responseListener.requestFocusSecurityCode();
                        return;
                    }
                    if(isCardHolderWrong) {
                        responseListener.requestFocusCardHolder();
                        return;
                    }
                    if(isCardNumberWrong) {
                        responseListener.requestFocusCardNumber();
                        return;
                    }
                    if(isExpDateWrong) {
                        responseListener.requestFocusExpDate();
                        return;
                    }
            }
        }
    }

    /**
     * Returns true only when every checked field passed. cardHolder, cardNumber and expDate are
     * dereferenced only in the non-mandatory branch, so they may be null when
     * isSecurityCodeMandatory is true.
     */
    public static boolean validateCardUserInput(String cardHolder, PaymentPageStyle paymentPageStyle, String cardNumber, String expDate, String securityCode, boolean isSecurityCodeMandatory, CardInputValidatorResponseListener responseListener, boolean shouldCheckCurrentFocus, CURRENT_FOCUS_HOLDER currentFocusHolder, boolean validateCardHolder) {
        boolean isReadyToSend = true;

        boolean isCardHolderWrong = false;
        boolean isCardNumberWrong = false;
        boolean isExpDateWrong = false;
        boolean isSecCodeWrong = false;

        CardType cardType = null;

        // In the mandatory mode cardType stays null, so validateSecurityCodeInput skips the
        // card-type rules and applies only the 3 to 4 digit check.
        if (!isSecurityCodeMandatory) {
            String trimmedCardHolder = cardHolder.trim();

            // With validateCardHolder false, the holder is never flagged and so never receives
            // focus.
            if (validateCardHolder) {
                if (trimmedCardHolder.isEmpty()) {
                    responseListener.onErrorCardHolder(paymentPageStyle.errorInvalidLastName);
                    isCardHolderWrong = true;
                    isReadyToSend = false;
                } else {
                    // Length is measured after trim, so a 32-character name with surrounding
                    // spaces still passes, while 33 characters fail.
                    isCardHolderWrong = !InputValidator.isWithinMaxLength(trimmedCardHolder);

                    if (isCardHolderWrong) {
                        responseListener.onErrorCardHolder(paymentPageStyle.errorInvalidLastName);
                        isReadyToSend = false;
                    }
                }
            }

            // The three number checks report independently, so one bad number can trigger
            // onErrorCardNumber up to three times.
            if (cardNumber.isEmpty()) {
                responseListener.onErrorCardNumber(paymentPageStyle.errorInvalidCardNumber);
                isCardNumberWrong = true;
                isReadyToSend = false;
            }

            // The detected type is kept for the security code check, which compares the code
            // length with the type's expected length.
            cardType = CardTypeUtil.detectCard(cardNumber, null);

            boolean isCardType = cardType != CardType.UNKNOWN && cardType != CardType.INCOMPLETE;

            if (!isCardType) {
                responseListener.onErrorCardNumber(paymentPageStyle.errorInvalidCardNumber);
                isCardNumberWrong = true;
                isReadyToSend = false;
            }

            boolean isCardNumberValid = CardTypeUtil.isValid(cardNumber);

            if (!isCardNumberValid) {
                responseListener.onErrorCardNumber(paymentPageStyle.errorInvalidCardNumber);
                isCardNumberWrong = true;
                isReadyToSend = false;
            }

            boolean isExpDateValid = !expDate.isEmpty() && validateExpDate(expDate);

            if (!isExpDateValid) {
                responseListener.onErrorExpDate(paymentPageStyle.errorInvalidCardDate);
                isExpDateWrong = true;
                isReadyToSend = false;
            }
        }

        // Runs in both modes and reports its own error through the listener, so its callback comes
        // after the callbacks of any other field.
        boolean isSecCodeValid = validateSecurityCodeInput(cardType, securityCode, paymentPageStyle, isSecurityCodeMandatory, responseListener);

        if(!isSecCodeValid) {
            isSecCodeWrong = true;
        }

        requestFocusByPriority(isCardHolderWrong, isCardNumberWrong, isExpDateWrong, isSecCodeWrong, shouldCheckCurrentFocus, responseListener, currentFocusHolder);

        // isReadyToSend is never cleared for the code, so the code's result counts only here.
        return isReadyToSend && isSecCodeValid;
    }

    /**
     * A detected type with code length 0 accepts any code, even an empty one. Without a mandatory
     * code, the length must equal the type's, which fails for a null, UNKNOWN or INCOMPLETE type.
     * With a mandatory code, which validateCardUserInput passes with a null type, only the 3 to 4
     * digit rule applies.
     */
    private static boolean validateSecurityCodeInput(CardType cardType, String securityCode, PaymentPageStyle paymentPageStyle,
                                              boolean isSecurityCodeMandatory, CardInputValidatorResponseListener responseListener) {
        boolean isCardType = cardType != null;

        if (isCardType && cardType.getSecurityCodeLength() == 0) {
            return  true;
        }

        if (!isSecurityCodeMandatory) {
            boolean isSecCodeValid = validateCardSecurityCode(cardType, securityCode);

            if (!isSecCodeValid) {
                responseListener.onErrorSecurityCode(paymentPageStyle.errorInvalidCardSecurityCode);
                return false;
            }
        } else {
            if (!checkSecurityCodeLength(securityCode, paymentPageStyle, responseListener)) {
                return  false;
            }
        }

        return true;
    }

    /**
     * Sends the code error to the listener when the 3 to 4 digit rule fails.
     */
    private static boolean checkSecurityCodeLength(String securityCode, PaymentPageStyle paymentPageStyle, CardInputValidatorResponseListener responseListener) {
        boolean isSecCodeLengthValid = validateSecurityCodeLength(securityCode);

        if (!isSecCodeLengthValid) {
            responseListener.onErrorSecurityCode(paymentPageStyle.errorInvalidCardSecurityCode);
            return false;
        }

        return true;
    }

    /**
     * Runs the same three checks as the number branch of validateCardUserInput, without callbacks;
     * all three run even after one fails.
     */
    public static boolean validateCardNumber(String cardNumber) {
        CardType cardType;

        boolean valid = !cardNumber.isEmpty();

        cardType = CardTypeUtil.detectCard(cardNumber, null);

        boolean isNotCardType = cardType == CardType.UNKNOWN || cardType == CardType.INCOMPLETE;

        if(isNotCardType) {
            valid = false;
        }

        boolean isValid = CardTypeUtil.isValid(cardNumber);

        if(!isValid) {
            valid = false;
        }

        return valid;
    }

    /**
     * Only the length is compared, so for a type expecting 3 digits both "123" and "abc" pass.
     * securityCode must not be null once the type is known.
     */
    public static boolean validateCardSecurityCode(CardType cardType, String securityCode) {
        boolean isCardType = cardType != null && cardType != CardType.UNKNOWN && cardType != CardType.INCOMPLETE;

        return isCardType && (cardType.getSecurityCodeLength() == securityCode.length());
    }

    /**
     * parseInt rejects non-digit characters, but it accepts a leading sign, so the first character
     * must also be a digit. Values outside the int range are also rejected, which does not matter
     * for up to 4 characters.
     */
    public static boolean validateSecurityCodeLength(String securityCode) {
        boolean valid = false;

        try {
            Integer.parseInt(securityCode);
            valid = true;
        } catch (NumberFormatException e) {
        }

        // For example, "0123" passes, "+123" fails the first-digit test, "12a" fails parseInt and
        // "12" fails on length. A null code is caught as a NumberFormatException from parseInt,
        // then throws NullPointerException at length().
        return securityCode.length() >= 3 && securityCode.length() <= 4 && valid && Character.isDigit(securityCode.charAt(0));
    }

    /**
     * Accepts MM/YYYY with a one- or two-digit month, or MM/YY, either form only when it is not
     * over yet.
     */
    public static boolean validateExpDate(String inputData) {
        // "5/2027" and "05/27" have an accepted form, while "5/27" and "05/027" do not, since
        // matches requires the whole string to fit.
        return (inputData.matches("\\d{1,2}/\\d{4}") || inputData.matches("\\d{2}/\\d{2}")) && isExpDateInFuture(inputData);
    }

    /**
     * Expects "MM/YY", "M/YYYY" or "MM/YYYY", as checked by the caller's regex. A four-digit year
     * counts from 2000, so 2027 is 27. The card is valid through its whole expiry month. For
     * example, with today at 05/27, "05/27" passes and "04/27" fails. Today is read on each call.
     */
    private static boolean isExpDateInFuture(String inputData) {
        // The month is whatever precedes the slash, so "5" and "05" both give 5.
        int month = Integer.parseInt(inputData.substring(0, inputData.indexOf('/')));
        String yearText = inputData.substring(inputData.indexOf('/') + 1);
        // A year such as 1999 becomes -1, which is below any two-digit current year, so it always
        // fails.
        int year = Integer.parseInt(yearText) - (yearText.length() == 4 ? 2000 : 0);
        // The year has two digits, for example 27, to match the MM/YY input.
        int currentMonth = Integer.valueOf(new SimpleDateFormat("MM", Locale.GERMANY).format(new Date()));
        int currentYear = Integer.valueOf(new SimpleDateFormat("yy", Locale.GERMANY).format(new Date()));

        // Month 0, or any month of 13 or more, fails regardless of the year.
        if (month > 12 || month <= 0) {
            return false;
        }

        if (year > currentYear) {
            return true;
        }

        // When the years are equal, the expiry month must be this month or later.
        return year == currentYear && month >= currentMonth;
    }

}
