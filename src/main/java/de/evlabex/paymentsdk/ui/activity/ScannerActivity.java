package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import de.evlabex.paymentsdk.helpers.iban.IbanReader;
import de.evlabex.paymentsdk.helpers.iban.IbanValidatorImpl;
import de.evlabex.paymentsdk.helpers.iban.VisionIbanReader;
import de.evlabex.paymentsdk.ui.fragment.SepaFragment;

/**
 * IBAN scanner that SepaFragment starts for result. The picture comes from the device's camera app;
 * VisionIbanReader looks for an IBAN in it, which goes back under
 * SepaFragment.TAG_IBAN.
 * Without a picture or an IBAN found, the result is RESULT_CANCELED.
 */
public class ScannerActivity extends Activity {

    private static final int REQUEST_CODE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first create. A re-created activity waits for the result already requested
        // instead of opening the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return;
        }

        String iban = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // The camera app hands back a small picture under "data".
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            IbanReader ibanReader = new VisionIbanReader(this, new IbanValidatorImpl());
            // Null when no IBAN is recognised, which ends as RESULT_CANCELED.
            iban = ibanReader.getRecognizedIban(picture);
        }

        if (iban != null) {
            Intent result = new Intent();
            result.putExtra(SepaFragment.TAG_IBAN, iban);
            setResult(RESULT_OK, result);
        } else {
            // No picture or no IBAN: SepaFragment gets no data.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
