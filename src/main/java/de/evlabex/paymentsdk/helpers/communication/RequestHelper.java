/*
 * Prefixes the token with the WAUTH scheme word and one space.
 */
package de.evlabex.paymentsdk.helpers.communication;

public class RequestHelper {


    public static String appendAuthScheme(String token) {
        return "WAUTH " + token;
    }
}
