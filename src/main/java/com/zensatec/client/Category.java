/*
 * Holds a menu category with its dishes and manages a cached image kept in the app-private file
 * "categoryimage"+id. Preferences record which image version ("catver"+id) and which server image
 * name ("catvdb"+id) the cached file came from. requestImage loads the file and compares those
 * records to decide whether the image is current (0) or must be fetched by version (1) or by name
 * (2). The caller then delivers the bitmap through receiveImage or receiveImageDB, which scale,
 * save and record it. The bitmap and ready flag are transient, so after deserialization the image
 * is reread from the file on demand.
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

public class Category implements Serializable {
    private boolean image;
    private int id;
    private int imagever;
    private String dbimage;
    private String name;
    private String description;
    private transient Bitmap imageFile;
    private int rank;
    /**
     * True once the image is known to be current, has been delivered, or is not needed; set false
     * when requestImage finds a refetch is due.
     */
    private transient  boolean imageReady = false;
    /**
     * lastImageVer and lastDbImage mirror the stored preference values; loadImage and the save
     * methods refresh them.
     */
    private int lastImageVer = 0;
    private String lastDbImage = "";
    private ArrayList<Dish> dishes = new ArrayList<>();

    public Category(int id, String name, String description, int image, int rank, int imagever, String dbimage){
        this.id = id;
        this.name = name;
        this.image = false;
        this.description = description;
        this.rank = rank;
        this.imagever = imagever;
        this.dbimage = dbimage;
        // Only the value 1 marks the category as having an image; any other value leaves it false.
        if(image == 1) {
            this.image = true;
        }
    }

    public int getRank() {
        return rank;
    }
    /**
     * A missing or unreadable file leaves imageFile null, and the stored version and name are then
     * not reread, so lastImageVer and lastDbImage keep their earlier values.
     */
    public void loadImage(Context mContext) {
        FileInputStream inputStream = null;
        Bitmap bm = null;
        try {
            BitmapFactory.Options bf = new BitmapFactory.Options();
            bf.inPreferredConfig = Bitmap.Config.ARGB_8888;
            inputStream = mContext.openFileInput("categoryimage" + id);
            bm =  BitmapFactory.decodeStream(inputStream, null, bf);
            inputStream.close();
            getImageVer(mContext);
            getImageDB(mContext);

        } catch (IOException fnfe) {
        }

        this.imageFile = bm;
    }

    public String getDbimage() {
        return dbimage;
    }

    private void saveImageVer( Context nContext, int ver){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(nContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("catver" +id,ver);
        lastImageVer = ver;
        edit.commit();
    }

    private int getImageVer( Context nContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(nContext);
        // With nothing stored this yields -1, so any nonnegative imagever counts as newer than the
        // cache.
        lastImageVer = prefs.getInt("catver" +id,-1);
        return lastImageVer;
    }

    private void saveImageDB( Context nContext, String name){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(nContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("catvdb" +id,name);
        lastDbImage = name;
        edit.commit();
    }

    private int getImageDB( Context nContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(nContext);
        lastDbImage = prefs.getString("catvdb" +id,"");
        return lastImageVer;
    }

    public boolean isImageReady() {
        return imageReady;
    }

    /**
     * The ready flag is set even for a null image, so a caller waiting on isImageReady stops
     * waiting; the file name uses the id parameter, not the field.
     */
    public void receiveImage(int id, Bitmap image, int maxSize, Context nContext){
        imageReady = true;
        if(image == null){
            return;
        }
        try {
            // A maxSize of 0 disables scaling; otherwise the aspect ratio is kept, e.g. 1000x600
            // with maxSize 500 gives a divisor of 2 and a 500x300 bitmap.
            if (image.getWidth() > maxSize && maxSize != 0) {
                int newHeight = (int) (image.getHeight() / ((float) image.getWidth() / maxSize));
                image = Bitmap.createScaledBitmap(image, maxSize, newHeight, true);
            }
            String fileName = "categoryimage" + id;
            try (FileOutputStream outputStream = nContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                imageFile = image;
                outputStream.flush();
            }
            // Recording the version and blanking the stored name means a later requestImage
            // without a dbimage compares by version.
            saveImageVer(nContext, imagever);
            saveImageDB(nContext, "");

        } catch (IOException fnfe) {
        }
    }

    /**
     * Same save path as receiveImage, but records the server image name and leaves the stored
     * version untouched.
     */
    public void  receiveImageDB(int id, Bitmap image, int maxSize, Context nContext){
        imageReady = true;
        if(image == null){
            return;
        }
        try {
            if (image.getWidth() > maxSize && maxSize != 0) {
                int newHeight = (int) (image.getHeight() / ((float) image.getWidth() / maxSize));
                image = Bitmap.createScaledBitmap(image, maxSize, newHeight, true);
            }
            String fileName = "categoryimage" + id;
            try (FileOutputStream outputStream = nContext.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                imageFile = image;
                outputStream.flush();
            }
            saveImageDB(nContext, dbimage);

        } catch (IOException fnfe) {
        }
    }

    /**
     * Returns 0 when no fetch is needed, 1 to fetch by version and 2 to fetch by name; a dbimage
     * that is null, empty or the text "null" counts as absent. For example, a cached file with
     * dbimage "a.jpg" and an empty lastDbImage returns 2.
     */
    public int requestImage(Context nContext){
        if(image){
            loadImage(nContext);
            if(imageFile==null){
                if(dbimage==null || dbimage.equals("") || dbimage.equals("null")){
                    return 1;
                } else {
                    return 2;
                }
            } else {
                if (dbimage != null && !dbimage.equals("") && !dbimage.equals("null")) {
                    if (dbimage.equals(lastDbImage)){
                        imageReady = true;
                        return 0;
                    } else {
                        imageReady = false;
                        return 2;
                    }
                }else {
                    // With imagever 3, a stored version of 3 returns 0, while a stored version of
                    // -1 returns 1.
                    if (imagever <= lastImageVer) {
                        imageReady = true;
                        return 0;
                    } else {
                        imageReady = false;
                        return 1;
                    }
                }
            }
        } else {
            imageReady = true;
            return 0;
        }
    }

    /**
     * Loads from the file only when no bitmap is held yet; a category without an image gives null.
     */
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

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void addDish(Dish d){
        dishes.add(d);
    }

    public ArrayList<Dish> getDishes() {
        return dishes;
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
}
