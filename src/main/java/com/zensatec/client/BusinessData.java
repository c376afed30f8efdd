/*
 * Holds one business's configuration and menu: payment and ordering flags, colours, times,
 * location, categories with their dishes, extras and extra links. Most of it is filled through
 * setters and setCustomConfig from JSON. The logo and background bitmaps are transient, so they
 * are lost on Java serialization and are instead kept in app-private PNG files named with the
 * business id from MainActivity. Each image has an expected version set from outside and a
 * last-stored version kept in the default SharedPreferences. The load methods read the file and
 * the stored version and mark an image not ready when the expected version is newer. requestImage
 * and requestBackgroundImage report that as a need for a new image.
 */
package com.zensatec.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessData implements Serializable {
    private ArrayList<String> extraSiteNames;
    private ArrayList<String> extraSiteUrls;

	private boolean imagesReady = false;

	/**
	 * -1 means no colour was set; CardListAdapter applies a colour only when it is not -1.
	 */
	private int mainColor = -1;
	private int textColor = -1;

    private ArrayList<String> holidays;
    private boolean showClosedWarning = false;
    private boolean preorderNotAllowed = false;
    private boolean deliveryAllowed = true;
    private boolean pickupAllowed = true;
    private ArrayList<Extra> allExtras;
	/**
	 * Transient like logo, so it is null after deserialization until loadBackgroundImage or
	 * setBackground fills it again.
	 */
	private transient Bitmap background;
	private double longitude;
	private double latitude;
	private boolean baseFinished;
	private	String deliverTimes;
	private String openTimes;
	private boolean creditEnabled;
	private boolean paypalEnabled;
	private boolean sofortEnabled;
    private boolean ecEnabled;
    private boolean stripeCreditEnabled;
    private boolean stripeSofortEnabled;
    private boolean ccWCisTest = false;
	private boolean stripeTest;

	private boolean cashEnabled;
	private int minVersion = 0;
	/**
	 * Set true as soon as setLogo or setBackground is called, even with a null image, and
	 * recomputed by the load methods from the stored version.
	 */
	private boolean logoReady = false;
	private boolean backgroundReady = false;
	/**
	 * Zero means no update was recorded; getAge reports that as -1.
	 */
	private long lastUpdate = 0;
    private boolean openNow = false;
    private ArrayList<Day> preorderDays;

	public boolean isStripeTest() {
		return stripeTest;
	}

	public void setImageVerBackground(int imageVerBackground) {
		this.imageVerBackground = imageVerBackground;
	}

	public boolean isEcEnabled() {
        return ecEnabled;
    }

    public boolean isStripeCreditEnabled() {
        return stripeCreditEnabled;
    }

    public boolean isStripeSofortEnabled() {
        return stripeSofortEnabled;
    }

    public void setEcEnabled(boolean ecEnabled) {
        this.ecEnabled = ecEnabled;
    }

    public void setStripeCreditEnabled(boolean stripeCreditEnabled) {
        this.stripeCreditEnabled = stripeCreditEnabled;
    }

    public void setStripeSofortEnabled(boolean stripeSofortEnabled) {
        this.stripeSofortEnabled = stripeSofortEnabled;
    }

    public void setStripeTest(boolean stripeTest) {
		this.stripeTest = stripeTest;
	}

	public void setShowClosedWarning(boolean closedWarning) {
        showClosedWarning = closedWarning;
    }

    public boolean isShowClosedWarning() {
        return showClosedWarning;
    }

    public void setOpenNow(boolean open) {
        openNow = open;
    }

    public boolean isOpenNow() {
        return openNow;
    }

    public void setHolidays(ArrayList<String> holidays) {
        this.holidays = holidays;
    }

    public ArrayList<String> getHolidays() {
        return holidays;
    }

    public void setLastUpdate(long time) {
		lastUpdate = time;
	}

	/**
	 * Age is currentTime minus the last update, in whatever unit both values share; e.g.
	 * lastUpdate 1000 and currentTime 4000 give 3000. Returns -1 while lastUpdate is still 0.
	 */
	public long getAge(long currentTime) {
		if(lastUpdate == 0)
			return -1;
		return currentTime - lastUpdate;
	}

	/**
	 * Marks the logo ready first, so a null image still ends the wait. Scales down to width dip
	 * only when the image is wider and dip is non-zero, keeping the aspect ratio. It then rounds
	 * the corners, writes a PNG to a private file, caches the bitmap and saves imageVerLogo as the
	 * stored version. Example: 800x600 with dip 200 gives ratio 4.0 and a 200x150 bitmap. An
	 * IOException is swallowed and the stored version is then not updated.
	 */
	public void setLogo(Bitmap image, int dip, int radius, Context context, MainActivity rest) {
		logoReady = true;

		if(image == null)
			return;
		try {
            Bitmap ib;
			/*
			 * Skaliert wird nur, wenn eine width gesetzt ist
			 * und das Bild breiter ist als dip
			 * => d.h. Bild wird nur bei Bedarf skaliert
			 */
			if(image.getWidth() > dip && dip != 0) {
				int width = dip;
				float ratio = (float)image.getWidth()/width;
				int height = (int)(image.getHeight()/ratio);
                ib = Bitmap.createScaledBitmap(image, width, height, true);
            } else {
                 ib = image;
            }
			ib = Helper.roundCornerImage(ib, radius);
			try (FileOutputStream fos = context.openFileOutput("logoimage"+rest.getBusinessId(), Context.MODE_PRIVATE)) {
				ib.compress(Bitmap.CompressFormat.PNG, 90, fos);
				// The cached logo is replaced only once the file stream is open, so a failed open
				// keeps the previous bitmap.
				logo = ib;
				fos.flush();
			}
			// Recorded only after the file was written, so a failed write never stores the new
			// version.
			saveImageVer(context, imageVerLogo);
		} catch (IOException io) {}
	}

	/**
	 * Same steps as setLogo without corner rounding; the scaled bitmap replaces the parameter, and
	 * the field is set only once the file stream is open.
	 */
	public void setBackground(Bitmap background, int dip, Context context, MainActivity rest) {
		backgroundReady = true;

		if(background == null)
			return;
		try {
			/*
			 * wie in setLogo
			 */
			if(background.getWidth() > dip && dip != 0) {
				int width = dip;
				float ratio = (float)background.getWidth()/width;
				int height = (int)(background.getHeight()/ratio);
				background = Bitmap.createScaledBitmap(background, width, height, true);
			}
			try (FileOutputStream fos = context.openFileOutput("backgroundimage"+rest.getBusinessId(), Context.MODE_PRIVATE)) {
				background.compress(Bitmap.CompressFormat.PNG, 90, fos);
				this.background = background;
				fos.flush();
			}
			// Kept under its own preference key, apart from the logo's version.
			saveImageVerBG(context, imageVerBackground);

		} catch (IOException io) {}
	}

	/**
	 * Decodes the stored logo file and reads the last saved logo version; a missing file throws,
	 * leaving bitmap null. The result always replaces the cached logo. When a bitmap was found, it
	 * counts as ready only if the saved version is at least imageVerLogo; e.g. saved 3 and
	 * expected 4 make it not ready. With no file, logoReady keeps its earlier value.
	 */
	private Bitmap loadImage(Context context, MainActivity rest) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			FileInputStream fis = context.openFileInput("logoimage"+rest.getBusinessId());
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			getImageVer(context);
		} catch (IOException io) {}
		logo = bitmap;
		if(logo != null) {
			if(imageVerLogo > lastImageVerLogo) {
				logoReady = false;
			} else {
				logoReady = true;
			}
		}
		return bitmap;
	}

	/**
	 * commit writes synchronously; lastImageVerLogo is updated as well, so loadImage compares
	 * against the new value without rereading.
	 */
	private void saveImageVer(Context context, int version) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("logover", version);
		lastImageVerLogo = version;
		editor.commit();
	}

	/**
	 * -1 when nothing was saved yet, so any non-negative expected version counts as newer.
	 */
	private int getImageVer(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		lastImageVerLogo = settings.getInt("logover", -1);
		return lastImageVerLogo;
	}

	private void saveImageVerBG(Context context, int version) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("bgver", version);
		lastImageVerBackground = imageVerBackground;
		editor.commit();
	}

	private int getImageVerBG(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        lastImageVerBackground = settings.getInt("bgver", -1);
		return lastImageVerBackground;
	}

	/**
	 * Same logic as loadImage, for the background file and the bgver preference.
	 */
	public Bitmap loadBackgroundImage(Context context, MainActivity rest) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			FileInputStream fis = context.openFileInput("backgroundimage"+rest.getBusinessId());
			bitmap = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			getImageVerBG(context);
        } catch (IOException io) {}
        background = bitmap;
		if(background != null) {
			if(imageVerBackground > lastImageVerBackground) {
				backgroundReady = false;
			} else {
				backgroundReady = true;
			}
		}
		return bitmap;
	}

	/**
	 * Reads the file only while no logo is cached; a cached logo is returned without checking its
	 * version.
	 */
	public Bitmap getImage(Context context, MainActivity rest) {
		if(logo == null) {
		loadImage(context, rest);
		}
		return logo;
	}

	public boolean isLogoReady() {
		return logoReady;
	}

	/**
	 * Always rereads the file and version, then returns true when a newer logo is needed. With no
	 * file the answer follows the earlier state: true before any setLogo call, false after one.
	 */
	public boolean requestImage(Context context, MainActivity rest) {
		loadImage(context, rest);
		return !logoReady;
	}

	public Bitmap getBackground() {
		return background;
	}

	public boolean isBackgroundReady() {
		return backgroundReady;
	}

	public boolean requestBackgroundImage(Context context, MainActivity rest) {
		loadBackgroundImage(context, rest);
		return !backgroundReady;
	}

	public Bitmap getLogo() {
		return logo;
	}

	/**
	 * Transient, so null after deserialization until loaded or set again.
	 */
	private transient Bitmap logo;
	private String offer;
	private ArrayList<Category> categories;
	private String disabledText;
	private boolean enabled;
	private int version;

    private String infoText;

	public void setImagesReady(boolean ready) {
		imagesReady = ready;
	}

	public boolean getImagesReady() {
		return imagesReady;
	}

	public boolean isImagesReady() {
		return imagesReady;
	}

	/**
	 * @return the offer
	 */
	public String getOffer() {
		return offer;
	}

	/**
	 * @param offer the offer to set
	 */
	public void setOffer(String offer) {
		this.offer = offer;
	}

	/**
	 * @return the categories
	 */
	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setOpenTimes(String openTimes) {
		this.openTimes = openTimes;
	}

	public String getOpenTimes() {
		return openTimes;
	}

	public void setDeliverTimes(String deliverTimes) {
		this.deliverTimes = deliverTimes;
	}

	public String getDeliverTimes() {
		return deliverTimes;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on an unknown colour string, and that
	 * exception reaches the caller.
	 */
	public void setMainColor(String color) {
		mainColor = Color.parseColor(color);
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	/**
	 * Linear search returning the first category with the id, or null when none matches or no
	 * categories are set.
	 */
	public Category getCategoryById(int id) {
		if(categories != null) {
			Iterator<Category> iterator = categories.iterator();
			while(iterator.hasNext()) {
				Category c = iterator.next();
				if(c.getId() == id) {
					return c;
				}
			}
		}
		return null;

	}

	/**
	 * Replaces both lists and keeps them in step, so index i in the names matches index i in the
	 * urls. A JSONException ends the loop but keeps entries added before it; e.g. an entry without
	 * "url" at index 2 leaves the first two sites.
	 */
	public void setExtraSites(JSONArray array) {
		extraSiteNames = new ArrayList<String>();
		extraSiteUrls = new ArrayList<String>();
		try {
			for(int i = 0; i < array.length(); i++) {
				String name = array.getJSONObject(i).getString("name");
				String url = array.getJSONObject(i).getString("url");
				if(name != null && url != null) {
					extraSiteNames.add(name);
					extraSiteUrls.add(url);
				}
		}
        } catch (JSONException e) {}

	}

	/**
	 * Sorts the categories, then each category's dishes, in place by ascending rank; the adapter
	 * shows them in this order.
	 */
	public void sort() {
		if(categories != null) {
			Collections.sort(categories, new Comparator<Category>() {

				@Override
				public int compare(Category lhs, Category rhs) {
					return lhs.getRank()-rhs.getRank();
				}
			});
			Iterator<Category> iterator = categories.iterator();
			while(iterator.hasNext()) {
				final Category c = iterator.next();
				if(c.getDishes() != null)
					Collections.sort(c.getDishes(), new Comparator<Dish>() {

						@Override
						public int compare(Dish lhs, Dish rhs) {
							return lhs.getRank()-rhs.getRank();
						}
					});
			}
		}
	}

	/**
	 * @return the textColor
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * @param color the textColor to set
	 */
	public void setTextColor(String color) {
		textColor = Color.parseColor(color);
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getDisabledText() {
		return disabledText;
	}

	public void setDisabledText(String disabledText) {
		this.disabledText = disabledText;
	}

	/**
	 * Each key is read in its own try block, so a missing or mistyped key skips only that setting.
	 * For example, JSON without "extraSites" still sets the info text and the minimum version.
	 */
	public void setCustomConfig(JSONObject obj) {
		try {
			JSONArray extraSites = obj.getJSONArray("extraSites");
			if(extraSites != null)
				setExtraSites(extraSites);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String infoText = obj.getString("infotext");
			if(infoText != null)
				setInfoText(infoText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			int minVersion = obj.getInt("minVersion");
			setMinVersion(minVersion);
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}

	public int getMinVersion() {
		return minVersion;
	}

	/**
	 * Walks every category's dishes in order and returns the first dish with the id, or null when
	 * none matches or no categories are set.
	 */
	public Dish getDishById(int id) {
		if(categories != null) {
			Iterator<Category> i = categories.iterator();
			while(i.hasNext()) {
				Category c = i.next();
				if(c.getDishes() != null) {
					Iterator<Dish> d = c.getDishes().iterator();
					while(d.hasNext()) {
						Dish testDish = d.next();
						if(testDish.getId() == id)
							return testDish;
					}
				}
			}
		}
		return null;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public int getMainColor() {
		return mainColor;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}
	public void setBaseFinished(boolean finished) {
		this.baseFinished = finished;
	}
	public boolean isBaseFinished() {
		return baseFinished;
	}

	/**
	 * Adds the extra unless one with the same choice id is already present. The list is created on
	 * first use, so getAllExtras returns null until then.
	 */
	public void addExtras(Extra e) {
		if(allExtras == null)
			allExtras = new ArrayList<Extra>();
		boolean found = false;
		Iterator<Extra> i = allExtras.iterator();
		while(i.hasNext()) {
			Extra check = i.next();
			if(check.getChoiceId() == e.getChoiceId())
				found = true;
		}
		if(!found)
			allExtras.add(e);
	}

	public boolean isCcWCisTest() {
		return ccWCisTest;
	}

	public void setCcWCisTest(boolean ccWCisTest) {
		this.ccWCisTest = ccWCisTest;
	}

	public void setDeliveryAllowed(boolean deliveryAllowed) {
		this.deliveryAllowed = deliveryAllowed;
	}

	public void setPickupAllowed(boolean pickupAllowed) {
		this.pickupAllowed = pickupAllowed;
	}

	public void setPreorderNotAllowed(boolean preorderNotAllowed) {
		this.preorderNotAllowed = preorderNotAllowed;
	}

	public boolean isDeliveryAllowed() {
		return deliveryAllowed;
	}

	public boolean isPickupAllowed() {
		return pickupAllowed;
	}

	public boolean isPreorderNotAllowed() {
		return preorderNotAllowed;
	}

	/**
	 * Expected image versions set from outside, compared with the last stored versions to decide
	 * whether an image is ready.
	 */
	private int imageVerLogo;
    private int imageVerBackground;
    /**
     * Last stored versions, read from or written to SharedPreferences by the getImageVer and
     * saveImageVer methods.
     */
    private int lastImageVerLogo;
    private int lastImageVerBackground;

	public void setImageVerLogo(int imageVerLogo) {
		this.imageVerLogo = imageVerLogo;
	}

	public int getImageVerLogo() {
		return imageVerLogo;
	}

	public void setCashEnabled(boolean enabled) {
		this.cashEnabled = enabled;
	}

	public void setCreditEnabled(boolean creditEnabled) {
		this.creditEnabled = creditEnabled;
	}

	public void setPaypalEnabled(boolean paypalEnabled) {
		this.paypalEnabled = paypalEnabled;
	}

	public void setSofortEnabled(boolean sofortEnabled) {
		this.sofortEnabled = sofortEnabled;
	}

	public boolean isCashEnabled() {
		return cashEnabled;
	}

	public boolean isPaypalEnabled() {
		return paypalEnabled;
	}

	public boolean isCreditEnabled() {
		return creditEnabled;
	}

	public boolean isSofortEnabled() {
		return sofortEnabled;
	}

	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public ArrayList<Extra> getAllExtras() {
		return allExtras;
	}

	public ArrayList<String> getExtraSiteNames() {
		return extraSiteNames;
	}

	public ArrayList<String> getExtraSiteUrls() {
		return extraSiteUrls;
	}

	public void setPreorderDays(ArrayList<Day> days) {
        this.preorderDays = days;
    }

    public ArrayList<Day> getPreorderDays() {
        return preorderDays;
    }
}
