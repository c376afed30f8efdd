package de.evlabex.paymentsdk.helpers.card;

/**
 * Helper for card functions.
 */
public class CardUtil {

    /**
     * Create the javascript url that posts the 3D Secure form to the ACS inside a WebView.
     *
     * @param acsURL  The url of the ACS.
     * @param paReq   The PaReq value.
     * @param termURL The url to be called after 3DS finishes.
     * @param md      The MD value.
     * @return A string representing the url to be passed into WebView.
     */
    public static String create3DSecureUrl(final String acsURL,
                                           final String paReq,
                                           final String termURL,
                                           final String md) {
        // Each value is escaped for a single-quoted JavaScript string. The script posts PaReq,
        // TermUrl and MD as fields of a temporary form to the ACS, then removes the form. A null
        // value is sent as the text "null".
        return "javascript:"
                + "var to = '" + escapeJs(acsURL) + "';"
                + "var p = {"
                + "PaReq:'" + escapeJs(paReq) + "',"
                + "TermUrl:'" + escapeJs(termURL) + "',"
                + "MD:'" + escapeJs(md) + "'"
                + "};"
                + "var myForm = document.createElement('form');"
                + "myForm.method='post' ;"
                + "myForm.action = to;"
                + "for (var k in p) {"
                + "var myInput = document.createElement('input') ;"
                + "myInput.setAttribute('type', 'text');"
                + "myInput.setAttribute('name', k) ;"
                + "myInput.setAttribute('value', p[k]);"
                + "myForm.appendChild(myInput) ;"
                + "}"
                + "document.body.appendChild(myForm) ;"
                + "myForm.submit() ;"
                + "document.body.removeChild(myForm) ;";
    }

    /**
     * Escapes a value so it stays inside a single quoted javascript string.
     */
    private static String escapeJs(final String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped, or the backslash added before
        // each quote would be doubled too: a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Builds the merchant data query: the given parameter, the merchant account id and the transaction type.
     */
    public static String createMerchantData(final String parameterName,
                                            final String threedsMd,
                                            final String merchantAccountId,
                                            final String transactionType) {
        // Values are joined as given, without URL encoding: ("MD", "x", "m1", "purchase") gives
        // "MD=x&merchant_account_id=m1&transaction_type=purchase".
        return parameterName + "=" + threedsMd + "&merchant_account_id=" + merchantAccountId + "&transaction_type=" + transactionType;
    }


}
