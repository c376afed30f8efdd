package com.zensatec.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Patterns;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import de.evlabex.paymentsdk.helpers.ui.UIHelper;

/**
 * Static helpers shared by the app: prices (whole cents as int, shown as "4,50€"), server flags,
 * texts, images and the XOR encodings used for the login response and the stored card token.
 */
public class Helper {

    /**
     * Null, empty and the text "null" (what JSONObject.getString gives for a JSON null) count as
     * nothing.
     */
    public static boolean isNothing(String text) {
        return text == null || text.trim().length() == 0 || text.equals("null");
    }

    /**
     * Reads a price such as "4,50€", "4.50" or "12" into cents (450, 450, 1200). Anything that
     * is no number gives 0.
     */
    public static int parsePrice(String price) {
        if (isNothing(price)) {
            return 0;
        }
        // Keeps only digits, comma, dot and minus, then reads the comma as the decimal point:
        // "4,50€" becomes "4.50". A thousands separator such as "1.234,50" leaves two dots and
        // gives 0, as does text with no digits.
        String number = price.replaceAll("[^0-9,.\\-]", "").replace(',', '.');
        try {
            // movePointRight(2) turns euros into cents. A third decimal is rounded half up, so
            // "4.505" gives 451. intValue keeps only the low 32 bits of an amount beyond the int
            // range.
            return new BigDecimal(number).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Server flags arrive as text: "true" and "1" are true, everything else is false.
     */
    public static boolean getBoolean(String value) {
        if (value == null) {
            return false;
        }
        value = value.trim();
        // Other spellings such as "yes" or "on" count as false.
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /**
     * Cents as a price with a comma and the euro sign, e.g. 450 gives "4,50€".
     */
    public static String printPrice(int cents) {
        return printPriceBare(cents) + "\u20ac";
    }

    /**
     * Cents as a price without the euro sign, e.g. 450 gives "4,50".
     */
    public static String printPriceBare(int cents) {
        // The sign is printed on its own so -450 gives "-4,50"; with the raw remainder it would be
        // "-4,-50".
        String sign = cents < 0 ? "-" : "";
        int abs = Math.abs(cents);
        // The fixed locale keeps the digits ASCII whatever the device locale is.
        return sign + (abs / 100) + "," + String.format(Locale.GERMANY, "%02d", abs % 100);
    }

    /**
     * Price of a size or an extra: nothing when it costs nothing, otherwise as printPrice.
     */
    public static String printPriceFree(int cents) {
        if (cents == 0) {
            return "";
        }
        return printPrice(cents);
    }

    private static final String[] WEEKDAYS_EN = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final String[] WEEKDAYS_DE = {"Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag"};

    /**
     * Name of a preorder day as shown in the day picker: an English weekday name is given in
     * German, any other name as it is.
     */
    public static String printDay(String day) {
        if (day == null) {
            return "";
        }
        for (int i = 0; i < WEEKDAYS_EN.length; i++) {
            // The match ignores case and outer spaces, but a name that matches nothing is returned
            // untrimmed.
            if (WEEKDAYS_EN[i].equalsIgnoreCase(day.trim())) {
                return WEEKDAYS_DE[i];
            }
        }
        return day;
    }

    /**
     * Hour or minute with two digits, e.g. "5" gives "05".
     */
    public static String printTime(String time) {
        if (time == null) {
            return "00";
        }
        // Only a single character is padded; "" gives "0" and longer text stays as it is.
        return time.length() < 2 ? "0" + time : time;
    }

    /**
     * The respect value of a conditional extra names the choice id that reveals its group. Empty,
     * "0" or anything that is no positive number means the group has no condition (-1).
     */
    public static int choiceFromRespect(String respect) {
        if (isNothing(respect)) {
            return -1;
        }
        try {
            int choiceId = Integer.parseInt(respect.trim());
            // Negative ids count the same as 0.
            return choiceId > 0 ? choiceId : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getScreenWidth() {
        return UIHelper.getScreenWidth();
    }

    /**
     * A copy of the image with its corners rounded by radius pixels; the corners are transparent.
     */
    public static Bitmap roundCornerImage(Bitmap image, int radius) {
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps the image's pixels
        // only where the mask is opaque, so the corners stay transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, rect, rect, paint);
        return output;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Each byte of data XOR the byte of key at the same position (the key repeats).
     */
    private static byte[] xorWithKey(byte[] data, byte[] key) {
        // The output has exactly the data's length; the key never adds or drops bytes.
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key index wraps with modulo, so a key shorter than the data repeats from its
            // start. A key of length zero makes the modulo throw ArithmeticException.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Text XOR key on their UTF-8 bytes, carried as Base64 (no line breaks), so the result can be
     * kept in the preferences and read back with decode.
     */
    public static class StringXORer {
        public static String encode(String data, String key) {
            // NO_WRAP keeps the result on one line, so it can be stored and compared as a single
            // string.
            return Base64.encodeToString(xorWithKey(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }

        /**
         * Text that is no Base64 (e.g. a preference default) gives "".
         */
        public static String decode(String data, String key) {
            try {
                // DEFAULT also accepts line breaks on decoding. Bytes that are no valid UTF-8
                // after the XOR become replacement characters, not an error.
                return new String(xorWithKey(Base64.decode(data, Base64.DEFAULT), key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
    }

    /**
     * Login response: the password XOR the challenge the server issued, on their UTF-8 bytes, sent
     * as Base64 (no line breaks). The server does the same with its stored password to compare.
     */
    public static class StringXORerReal {
        public static String encode(String password, String challenge) {
            // The same bytes as StringXORer.encode with the challenge as key, so both sides must
            // agree on UTF-8 and Base64 without line breaks.
            return StringXORer.encode(password, challenge);
        }
    }
}
