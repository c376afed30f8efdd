/*
 * Holds a menu dish: its price text, its variants with their extras grouped by option, and a
 * cached image in the app-private file "dishimage"+id whose version is stored under "dishver"+id.
 * Variants arrive later through receiveExtras, which builds for each variant the OptionGroups that
 * extraByChoiceId and extraByOptionId search; infoReady tells whether that data is present.
 * requestImage decides whether the cached image is current, and receiveImage stores a scaled,
 * rounded PNG and records its version. Price getters separate dishes with extras, priced by their
 * preselected variant, from plain dishes that use the fixed price text.
 */
package com.zensatec.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Dish implements Serializable {
    private boolean image;
    private int id;
    private int categoryId;
    private int imagever;
    private String name;
    private String description;
    private transient Bitmap imageFile;
    private String ingredientsText;
    private String priceText;
    private int rank;
    /**
     * May be null until receiveExtras supplies the variants.
     */
    private ArrayList<Variant> variants;
    private transient boolean imageReady = false;
    private int lastImageVer;
    private boolean hasExtras;
    /**
     * Index into variants of the variant shown as the default choice; 0 unless receiveExtras finds
     * a preselected one.
     */
    private int preselect = 0;


    public Dish(int id, int categoryId, String name, String description, ArrayList<Variant> variants, String ingredientsText, int image, String price, boolean hasExtras, int rank, int imagever){
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.image = false;
        this.description = description;
        this.variants = variants;
        this.rank = rank;
        this.hasExtras = hasExtras;
        if(image==1){
            this.image = true;
        } else {
            this.image = false;
        }

        this.priceText = price + "\u20ac";
        this.ingredientsText = ingredientsText;
        this.imagever = imagever;
    }

    public boolean infoReady() {
        // True for a dish without extras, or once a non-null variant list has been received.
        return !hasExtras || variants != null;
    }

    private void saveImageVer( Context nContext, int ver){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(nContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("dishver" +id,ver);
        lastImageVer = ver;
        edit.commit();
    }

    private int getImageVer( Context nContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(nContext);
        // With nothing stored this yields -1, so any nonnegative imagever counts as newer.
        lastImageVer = prefs.getInt("dishver" +id,-1);
        return lastImageVer;
    }

    /**
     * Searches variants, then their option groups, then extras in list order and returns the first
     * match; an extra shared by several variants is found in the earliest one. Returns null when
     * variants or groups are absent or nothing matches.
     */
    public Extra extraByChoiceId(int choiceId) {
        if(variants!=null) {
            for (Variant v : variants) {
                if (v.getOptionGroups() != null) {
                    for (OptionGroup group : v.getOptionGroups()) {
                        if (group.getExtras() != null) {      //Gruppe enthält Extras
                            for (Extra extra : group.getExtras()) {
                                if (extra.getChoiceId() == choiceId) {
                                    return extra;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search by option id; since receiveExtras groups extras by option id, this returns the
     * first extra of the first group for that option.
     */
    public Extra extraByOptionId(int optionId) {
        if(variants!=null) {
            for (Variant v : variants) {
                if (v.getOptionGroups() != null) {
                    for (OptionGroup group : v.getOptionGroups()) {
                        if (group.getExtras() != null) {      //Gruppe enthält Extras
                            for (Extra extra : group.getExtras()) {
                                if (extra.getOption_id() == optionId) {
                                    return extra;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<Variant> getVariants() {
        return variants;
    }

    public int getRank() {
        return rank;
    }

    public boolean isHasExtras() {
        return hasExtras;
    }

    /**
     * Returns true when the image must be fetched: the dish has an image and either no file could
     * be read or imagever is newer than the stored version. For example, imagever 4 against a
     * stored 3 returns true.
     */
    public boolean requestImage(Context nContext){
        if(image){
            loadImage(nContext);
            if(imageFile==null){
                return true;
            } else {
                if (imagever <= lastImageVer) {
                    imageReady = true;
                    return false;
                } else {
                    imageReady = false;
                    return true;
                }
            }
        } else {
            imageReady = true;
            return false;
        }
    }

    public boolean isImage() {
        return image;
    }

    public boolean isImageReady() {
        return imageReady;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public String getIngredientsText() {
        return ingredientsText;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getDefaultPrice() {
        if(hasExtras) {
            if (variants != null && variants.size() > preselect) {
                return Helper.printPrice(variants.get(preselect).getPrice());
            } else {
                return "0,00\u20ac";
            }
        } else {
            return priceText;
        }
    }

    public int getBasePriceInt(){
        return Helper.parsePrice(getBasePrice());
    }

    /**
     * A dish with extras has a zero base price, since its price comes from the chosen variant.
     */
    public String getBasePrice() {
        if(hasExtras) {
            return "0,00\u20ac";
        } else {
            return priceText;
        }
    }

    /**
     * A missing or unreadable file yields null; the stored version is reread only after a
     * successful read.
     */
    private Bitmap loadImage(Context mContext) {
        FileInputStream inputStream = null;
        Bitmap bm = null;
        try {
            BitmapFactory.Options bf = new BitmapFactory.Options();
            bf.inPreferredConfig = Bitmap.Config.ARGB_8888;
            inputStream = mContext.openFileInput("dishimage" + id);
            bm =  BitmapFactory.decodeStream(inputStream, null, bf);
            inputStream.close();
            getImageVer(mContext);
        } catch (IOException fnfe) {
        }
        this.imageFile = bm;
        return bm;
    }

    public Bitmap getImage(Context nContext) {
        if(image == false) {
            return null;
        }else {
            if(imageFile==null) {
                loadImage(nContext);
            }
            return imageFile;
        }
    }

    /**
     * Variant objects are updated in place: each gets option groups built from the full extras
     * list. If several variants are marked preselect, the last one wins. For each extra whose id
     * appears in the variant's id list, the extra joins the group whose first extra has the same
     * option_id, or starts a new group; groups keep the order of first appearance in extras. For
     * example, extras 5 (option 1), 6 (option 2) and 7 (option 1) with a variant listing 5 and 7
     * give one group holding 5 and 7.
     */
    public void receiveExtras(ArrayList<Variant> variants, ArrayList<Extra> extras){
        this.variants = variants;
        if(variants != null) {
            // Reset so a preselection from an earlier variant list does not carry over.
            preselect = 0;
            int variantIndex = 0;
            for (Variant variant : variants) {
                if (variant.isPreselect()) {
                    preselect = variantIndex;
                }
                variantIndex++;
                // A variant with no id list, or a call without extras, keeps whatever option
                // groups it had before.
                if (variant.getExtras()!=null && extras != null) {
                    ArrayList<OptionGroup> groups = new ArrayList<>();
                    for (Extra e : extras) {
                        Extra ex = null;
                        for (int i : variant.getExtras()) {
                            if (i == e.getId()) {
                                ex = e;
                                break;
                            }
                        }
                        if (ex != null) {
                            int groupIndex = -1;
                            // A group is identified by the option id of its first extra, as every
                            // extra added to it shares that id.
                            for (int gi = 0; gi < groups.size(); gi++) {                            //Durchsuche alle Gruppen
                                OptionGroup g = groups.get(gi);
                                if (g.getExtras() != null) {
                                    if (g.getExtras().size()>0) {
                                        if (g.getExtras().get(0).getOption_id() == ex.getOption_id()) {
                                            groupIndex = gi;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (groupIndex == -1) {                                         //Gruppe neu
                                OptionGroup optionGroup = new OptionGroup();
                                optionGroup.setExtras(new ArrayList<Extra>());
                                optionGroup.getExtras().add(ex);
                                groups.add(optionGroup);
                            } else {
                                groups.get(groupIndex).getExtras().add(ex);
                            }
                        }
                    }
                    variant.setOptionGroups(groups);
                }
            }
            // Sorting runs only after all groups of every variant are built.
            for (Variant variant : variants) {
                variant.sortOpotionGroups();
            }
        }
    }

    /**
     * The ready flag is set even for a null image so waiting callers stop; the file name uses the
     * id parameter, not the field.
     */
    public void  receiveImage(int id, Bitmap image, int maxSize, int radius, Context nContext){
        imageReady = true;
        if(image == null){
            return;
        }
        try {
            // A maxSize of 0 disables scaling; e.g. 800x533 with maxSize 400 gives factor 2 and
            // height 266.5, truncated to 266.
            if(image.getWidth() > maxSize&& maxSize!=0) {
                float factor = (float)image.getWidth() / maxSize;
                float newHeight = image.getHeight() / factor;
                image = Bitmap.createScaledBitmap(image, maxSize, (int)newHeight, true);
            }
            // Corners are rounded after scaling, so the radius applies in the scaled pixel size.
            image = Helper.roundCornerImage(image, radius);

            String fileName = "dishimage"+ id;
            try (FileOutputStream outputStream = nContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                image.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                imageFile = image;
                outputStream.flush();
            }
            // Recording imagever makes the next requestImage treat this image as current.
            saveImageVer(nContext, imagever);
        } catch (IOException fnfe) {
        }
    }

    public int getCategoryId() {
        return categoryId;
    }
}
