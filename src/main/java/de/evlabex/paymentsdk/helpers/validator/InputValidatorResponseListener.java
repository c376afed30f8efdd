/*
 * Callbacks naming a parameter that is unset or over its length limit.
 */
package de.evlabex.paymentsdk.helpers.validator;

public interface InputValidatorResponseListener {

    void onErrorParamNotSet(String paramName);

    void onErrorMaxLengthExceeded(String paramName);

}
