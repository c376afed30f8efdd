/*
 * Static helpers for Android views: dp, sp and pixel conversions through the display metrics,
 * block formatting of card numbers and IBANs inside Editables, short expiry date text and screen
 * size. formatIbanNumber remembers the text it last wrote in a static field shared by every caller
 * in the process, and skips any text equal to it. createBlocks rewrites an EditText and a separate
 * Editable together and returns the cursor index adjusted for the spaces it added.
 */
package de.evlabex.paymentsdk.helpers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIHelper {

    /**
     * Starts empty, so the first call on non-empty text always formats.
     */
    private static String lastFormattedIban = "";

    public static float convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // density is the scale relative to 160 dpi; for example, 2.0 turns 8 dp into 16 px.
        return dp * (metrics.density);
    }

    public static int convertSpToPixels(float sp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // applyDimension includes the user's font scale, and the cast truncates, so 10.7 px
        // becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    /**
     * Inserts a space after each cumulative block size, both in the EditText text and in
     * formattedDynamicIndexedCardNumber; each earlier space shifts the next position by one. It
     * returns the cursor index moved past the inserted spaces. Example with blockSizes {4, 8},
     * formattedCardNumber "1234 56", index 7 and formatted text "123456": the one space before
     * index 7 gives 6, the first insert makes "1234 56" and index 7, and position 9 is past its
     * end, so 7 is returned. The EditText text must reach every insertion position, or substring
     * throws.
     */
    public static int createBlocks(EditText editText, String formattedDynamicIndexedCardNumber, Editable formattedCardNumber, int[] blockSizes, int indexOfTheSpace) {
        final String dynamicIndexedCardNumberFinal = editText.getText().toString();
        String dynamicIndexedCardNumber = dynamicIndexedCardNumberFinal;

        Pattern p = Pattern.compile(" ");
        Matcher m = p.matcher(formattedCardNumber.toString().substring(0, indexOfTheSpace));

        int removeSpaceCount = 0;
        while (m.find())
            removeSpaceCount++;
        indexOfTheSpace = indexOfTheSpace - removeSpaceCount;

        for (int i = 0; i < blockSizes.length; i++) {
            int blocksPlusSpace = blockSizes[i] + i;
            dynamicIndexedCardNumber = dynamicIndexedCardNumber.substring(0, blocksPlusSpace) + " " + dynamicIndexedCardNumber.substring(blocksPlusSpace, dynamicIndexedCardNumber.length());

            if (formattedDynamicIndexedCardNumber.length() > blocksPlusSpace) {
                formattedDynamicIndexedCardNumber = formattedDynamicIndexedCardNumber.substring(0, blocksPlusSpace) + " " + formattedDynamicIndexedCardNumber.substring(blocksPlusSpace, formattedDynamicIndexedCardNumber.length());

                if (indexOfTheSpace > blocksPlusSpace)
                    indexOfTheSpace++;
            }
        }

        editText.setText(dynamicIndexedCardNumber);

        formattedCardNumber.clear();
        formattedCardNumber.append(formattedDynamicIndexedCardNumber);

        // If the new EditText text holds a digit, a space and an underscore, formattedCardNumber
        // gets a trailing space and the cursor skips over a space at its index.
        Pattern pattern = Pattern.compile("\\d _");
        Matcher matcher = pattern.matcher(editText.getText().toString());
        int count = 0;

        while (matcher.find())
            count++;

        if (count > 0) {
            formattedCardNumber.append(" ");
            if (formattedCardNumber.toString().charAt(indexOfTheSpace) == ' ')
                indexOfTheSpace++;
        }

        return indexOfTheSpace;
    }

    /**
     * blockSizes are break positions in the unspaced text, so {4, 8, 12} turns "1234567890123"
     * into "1234 5678 9012 3". Existing spaces are dropped first, so already formatted input gives
     * the same result.
     */
    public static void formatCardNumber(String rawString, Editable editable, int[] blockSizes) {
        String cardNumberStr = rawString.replace(" ", "");
        StringBuilder cardNumberBuilder = new StringBuilder();
        int positionOfBlockSize = 0;

        for (int i = 0; i < cardNumberStr.length(); i++) {
            if (i > 0 && positionOfBlockSize < blockSizes.length) {
                if (i == blockSizes[positionOfBlockSize]) {
                    cardNumberBuilder.append(" ");
                    positionOfBlockSize++;
                }
            }
            cardNumberBuilder.append(cardNumberStr.charAt(i));
        }
        editable.replace(0, editable.length(), cardNumberBuilder.toString());
    }

    /**
     * Uppercases the text, drops spaces and regroups it into fours, so "de89 370400" becomes "DE89
     * 3704 00". Text that equals the last result after uppercasing is left as it is.
     */
    public static void formatIbanNumber(Editable editable) {
        String rawString = editable.toString().toUpperCase(Locale.ROOT);

        if( !lastFormattedIban.equals(rawString)) {
            String ibanStr = rawString.replace(" ", "");

            StringBuilder ibanBuilder = new StringBuilder();
            for (int i = 0; i < ibanStr.length(); i++) {
                if (i > 0) {
                    if (i % 4 == 0) {
                        ibanBuilder.append(" ");
                    }
                }
                ibanBuilder.append(ibanStr.charAt(i));
            }
            lastFormattedIban = ibanBuilder.toString();
            // replace makes any TextWatcher on the Editable fire again; when such a watcher calls
            // back in, the stored result makes that nested call stop at the comparison above.
            editable.replace(0, editable.length(), lastFormattedIban);
        }
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 equals density, so 480 dpi gives 3 and 48 px is 16 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static float convertSpToDp(float sp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
        // The sp-to-px step includes font scale: at density 2 and font scale 1.5, 10 sp is 30 px
        // and so 15 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Month 3 with year 2027 gives "03/27". A year that is not four digits is kept as is, and 0
     * for month or year gives null.
     */
    public static String formatShortExpDate(int month, int year) {
        if (month != 0 && year != 0) {
            String monthStr = month + "";
            String yearStr = year + "";

            String formattedExpiryDate = (monthStr.length() == 1 ? "0" + monthStr : monthStr) + "/" + ((yearStr.length() == 4) ? yearStr.substring(2) : yearStr);

            if (formattedExpiryDate.trim().length() > 1) {
                return formattedExpiryDate.trim();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static void setStatusBarColor(int colour, Activity activity) {
    }

}
