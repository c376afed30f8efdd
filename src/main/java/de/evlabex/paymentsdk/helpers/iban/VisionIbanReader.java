/*
 * Finds an IBAN in a bitmap with the Google Mobile Vision text recognizer, accepting the first
 * candidate that the injected IbanValidator reports as a valid SEPA IBAN. getRecognizedIban wraps
 * the bitmap in a frame and passes the detected blocks to findIbanInBlocks. That method tests each
 * line's single words before passing the whole line to findIbanInText. Every candidate is stripped
 * of everything but ASCII letters and digits before validation.
 */
package de.evlabex.paymentsdk.helpers.iban;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

public class VisionIbanReader implements IbanReader {

    private Context context;
    private TextRecognizer textRecognizer;
    private IbanValidator ibanValidator;

    public VisionIbanReader(Context context, IbanValidator ibanValidator) {
        this.context = context;
        this.ibanValidator = ibanValidator;
        createTextRecognizer();
    }

    private String findIbanInBlocks(SparseArray<TextBlock> blocksValues) {

        for (int block = 0; block < blocksValues.size(); block++) {
            TextBlock blockValue = blocksValues.valueAt(block);
            for (Text textValue : blockValue.getComponents()) {
                for (Text componentText : textValue.getComponents()) {
                    // Each word is stripped on its own, so an IBAN printed without spaces can
                    // match here before its line is tried.
                    String text = componentText.getValue().replaceAll("[^A-Za-z0-9]", "");
                    if (ibanValidator.isValidSepaCountry(text)) {
                        return text;
                    }
                }
                String iban = findIbanInText(textValue);
                if (iban != null) {
                    return iban;
                }
            }
        }
        return null;
    }

    private String findIbanInText(Text textBlock) {
        String text = textBlock.getValue().replaceAll("[^A-Za-z0-9]", "");

        if (ibanValidator.isValidSepaCountry(text)) {
            return text;
        } else {
            // Tries every run of consecutive words, starting at each word and growing by one. An
            // IBAN split into groups such as "AB12", "3456", "7890" is rebuilt as "AB12", then
            // "AB123456", then "AB1234567890", and the first run that passes is returned.
            for (int i = 0; i < textBlock.getComponents().size(); i++) {
                text = "";
                for (int j = i; j < textBlock.getComponents().size(); j++) {
                    text = text + textBlock.getComponents().get(j).getValue().replaceAll("[^A-Za-z0-9]", "");

                    if (ibanValidator.isValidSepaCountry(text)) {
                        return text;
                    }
                }
            }
        }

        return null;
    }

    private void createTextRecognizer() {
        textRecognizer = new TextRecognizer.Builder(context).build();
    }

    @Override
    public String getRecognizedIban(Bitmap bmp) {
        // Returns null without running detection when the recognizer is not operational or no
        // bitmap is given.
        if (!textRecognizer.isOperational() || bmp == null) {
            return null;
        }

        Frame imageFrame = new Frame.Builder().setBitmap(bmp).build();
        SparseArray<TextBlock> textBlocks = textRecognizer.detect(imageFrame);

        return findIbanInBlocks(textBlocks);
    }

}
