/*
 * Contract for extracting one IBAN string from a bitmap image.
 */
package de.evlabex.paymentsdk.helpers.iban;

import android.graphics.Bitmap;

public interface IbanReader {

    String getRecognizedIban(Bitmap bmp);


}
