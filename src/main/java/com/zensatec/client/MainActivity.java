/*
 * Runs a shop's ordering screen: a three-page swipe pager (LoadingFragment, CardFragment,
 * CartFragment), a navigation drawer whose entries switch pages or open web pages in an overlay
 * WebFragment, and a login panel, notification banners and dialogs layered on top. DataManager
 * fetches business and cart data and calls back into onMakeUpReady, onBusinessDataReady,
 * onDataReady, onReloadReady and onPreorderDataReady; until those callbacks run enableAll, the
 * drawer and pager stay locked by disableAll. Placed orders return through onOrderSend, which by a
 * type code opens a result page, submits a web payment form or starts an in-app card payment
 * through the payment SDK. The navigation position fields are recomputed by finishFragments and
 * read by the drawer click listener, while webOpen, errorOpen and verInfoOpen gate dialogs, back
 * handling and repeated banners. onSaveInstanceState stores fragment tags and serialized data that
 * reloadFragments reads back after the activity is recreated.
 */
package com.zensatec.client;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import de.evlabex.paymentsdk.EvlabexClient;
import de.evlabex.paymentsdk.EvlabexClientBuilder;
import de.evlabex.paymentsdk.EvlabexEnvironment;
import de.evlabex.paymentsdk.EvlabexException;
import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.EvlabexResponseListener;
import de.evlabex.paymentsdk.EvlabexTransactionState;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.json.helpers.CardToken;
import de.evlabex.paymentsdk.api.models.json.helpers.Status;
import de.evlabex.paymentsdk.models.Notification;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexPayment;

import java.math.BigDecimal;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import layout.CardFragment;
import layout.CartFragment;
import layout.LoadingFragment;
import layout.WebFragment;

import org.json.JSONObject;

/**
 * Implements the interaction interfaces of all four fragments; only onFragmentInteraction(Uri) is
 * declared for them, and its body is empty.
 */
public class MainActivity extends AppCompatActivity implements LoadingFragment.OnFragmentInteractionListener, CardFragment.OnFragmentInteractionListener,
        CartFragment.OnFragmentInteractionListener, WebFragment.OnFragmentInteractionListener {
    // The shop's page host; tests point it at the stand-in in stubs/.
    static String ordersUrl() { return System.getProperty("shop.orders.url", "https://orders.foodshop.example"); }
    private Toolbar toolbar;
    private View mDrawerTab;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    private TextView logoTitle;
    private ImageView userButton;
    private ImageView zensatecLink;

    private RelativeLayout loginInterface;
    private LinearLayout loginWrapper;
    private EditText loginName;
    private EditText loginPassword;
    private Button loginButton;
    private TextView loginWrong;
    private TextView loginCorrect;

    private ImageView businessLogoImage;
    private ImageView backgroundImage;

    private FrameLayout mainFrame;

    /**
     * Image view that receives a blurred, darkened capture of mainFrame; it is shown behind the
     * no-internet banner, showDialog and the update dialog.
     */
    private ImageView notificationBlurLayout;
    private RelativeLayout notificationTopLayout;
    private TextView notificationText;
    private ImageView notificationCloseButton;

    private RelativeLayout notificationTopLayoutAlert;
    private TextView notificationTextAlert;

    private RelativeLayout notificationConnectLayout;
    private Button notificationConnectButton;
    private ImageView notificationDisconnectImage;
    private ProgressBar notificationDisconnectProgress;

    /**
     * Pager whose swiping is switched off by disableAll and back on by enableAll.
     */
    private CustomViewPager mPager;

    private WebFragment webFragment;
    private CardFragment cardFragment;
    private CartFragment cartFragment;
    private LoadingFragment loadingFragment;

    /**
     * Indexed by pager page: 0 loading, 1 card, 2 cart. ScreenSlidePagerAdapter reads it, so
     * preloadFragments and reloadFragments must add the fragments in this order.
     */
    private ArrayList<Fragment> mainFragments;

    private DataManager dataManager;

    private Menu toolbarMenu;

    /**
     * Built once in finishFragments; it stays null if the builder throws EvlabexException.
     */
    private EvlabexClient evlabexClient;

    /**
     * Set in onCreate when a saved state bundle is present; it selects reloadFragments over
     * preloadFragments and startReloadRequest over startFullRequest in onPostCreate.
     */
    private boolean IS_RECREATED = false;

    private Animation notificationSlideInAnimation;
    private Animation notificationSlideOutAnimation;

    /**
     * Taken from the "name" intent extra, else from R.string.app_name; shown as the toolbar title.
     */
    private String businessName = null;

    /**
     * Taken from the "id" intent extra, else from R.string.db_id, and passed to the DataManager
     * constructor.
     */
    private String businessId = null;

    public String getBusinessId() {
        return businessId;
    }

    private String lastOrderId = "0";

    /**
     * Last redirectUrl handed to onOrderSend; a type 1 call whose markup equals it is ignored.
     */
    private String lastInput = "";

    private ListView mNavigationListView;

    /**
     * Drawer positions are ListView positions, which count the non-selectable header as position
     * 0, so pager page p sits at position p + 1.
     */
    int LoadingPositionNavigation = 1;

    int CardPositionNavigation = 2;

    int CartPositionNavigation = 3;

    /**
     * finishFragments sets this to -1 when there is no offer, a value no clicked position can
     * equal.
     */
    int OfferPositionNavigation = 4;

    /**
     * Position of the first extra site; with an offer it is 5, without one 4, and toNext receives
     * the offset from here.
     */
    int NextItemPositionNavigation = 5;

    /**
     * Both this and NextItemPositionNavigation start at 5; because the click listener tests
     * Additional first, position 5 opens the additional page until finishFragments moves this
     * entry behind the extra sites.
     */
    int AdditionalPositionNavigation = 5;

    int AGBPositionNavigation = 6;

    int ImpressumPositionNavigation = 7;

    int DatenschutzPositionNavigation = 8;

    /**
     * True while the WebFragment overlay is meant to be open; back handling, page switches and the
     * error dialogs check it.
     */
    private boolean webOpen = false;

    /**
     * True while the no-internet banner is up; it stops showNotificationInternetError from
     * blurring and locking twice and lets hideNoInternetError return early when nothing is shown.
     */
    private boolean errorOpen = false;

    /**
     * True while the update dialog from toPlayStore is up, so onDataReady does not open a second
     * one.
     */
    private boolean verInfoOpen = false;

    /**
     * Bundle keys used by onSaveInstanceState when writing and by reloadFragments when reading;
     * both sides must use the same key.
     */
    private String CARD_FRAGMENT_KEY = "cardTag";

    private String CART_FRAGMENT_KEY = "cartTag";

    private String LOADING_FRAGMENT_KEY = "loadingTag";

    private String BUSINESS_DATA_KEY = "businessData";

    private String CART_DATA_KEY = "cartData";

    /**
     * Maps a tapped drawer position to a page switch or a web page and then closes the drawer.
     */
    AdapterView.OnItemClickListener mNavigationListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The fixed entries are tested before the range test at the end, so only positions
            // that match none of them are treated as extra sites.
            if (position == LoadingPositionNavigation) {
                toLoading();
            } else if (position == CardPositionNavigation) {
                toCard();
            } else if (position == CartPositionNavigation) {
                toCart();
            } else if (position == OfferPositionNavigation) {
                toOffer();
            } else if (position == AdditionalPositionNavigation) {
                toAdditional();
            } else if (position == AGBPositionNavigation) {
                toAGB();
            } else if (position == ImpressumPositionNavigation) {
                toImpressum();
            } else if (position == DatenschutzPositionNavigation) {
                toDatenschutz();
            } else if (position >= NextItemPositionNavigation) {
                toNext(position - NextItemPositionNavigation);
            }

            // DrawerLayout.closeDrawer throws IllegalArgumentException when no drawer has that
            // gravity; the exception is swallowed so a tap never crashes the activity.
            try {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT, true);
                }
            } catch (IllegalArgumentException ignored) {

            }
        }
    };

    /**
     * Builds new fragments for a fresh start from whatever business and cart data DataManager
     * already holds.
     */
    private void preloadFragments() {
        mainFragments = new ArrayList<>();

        BusinessData businessData = this.dataManager.getBusinessData();

        // -1 stands for no custom colour and is passed on unchanged to
        // LoadingFragment.newInstance.
        int mainColor = -1;
        int accentColor = -1;

        if (businessData != null) {
            if (businessData.getMainColor() != -1) {
                mainColor = businessData.getMainColor();
            }

            if (businessData.getMainColor() != -1) {
                accentColor = businessData.getTextColor();
            }
        }

        // Asks BusinessData to load its background and sets the bitmap only if one is available at
        // that point; onDataReady sets it again later.
        if (backgroundImage != null && this.dataManager != null && this.dataManager.getBusinessData() != null && this.getApplicationContext() != null) {
            this.dataManager.getBusinessData().loadBackgroundImage(this.getApplicationContext(), this);

            if (this.dataManager.getBusinessData().getBackground() != null) {
                backgroundImage.setImageBitmap(this.dataManager.getBusinessData().getBackground());
            }
        }

        // Add order below matches the pager pages 0, 1 and 2.
        loadingFragment = LoadingFragment.newInstance(true, true , mainColor, accentColor);
        cardFragment = CardFragment.newInstance(businessData, this.dataManager.getCartData());
        cartFragment = CartFragment.newInstance(businessData, this.dataManager.getCartData());

        mainFragments.add(loadingFragment);
        mainFragments.add(cardFragment);
        mainFragments.add(cartFragment);

    }

    /**
     * Stores or clears the cart discount and redraws the cart; nothing happens when cartFragment
     * is null.
     */
    public void receiveDiscount(boolean hasDiscount, int discountType, int discountMin, float discountRate, String discountCode) {
        if (cartFragment != null) {
            if (hasDiscount) {
                if (this.dataManager.getCartData() != null) {
                    this.dataManager.getCartData().addDiscount(discountType, discountMin, discountRate, discountCode);
                }
            } else {
                this.dataManager.getCartData().clearDiscount();
            }
            // Refreshes the cart with the changed discount before printDiscount writes the
            // discount text.
            cartFragment.update(this.dataManager.getBusinessData(), this.dataManager.getCartData(), false);
            cartFragment.printDiscount();
        }
    }

    /**
     * Same as receiveDiscount, but passes the pickup, delivery, free-delivery, login and dish
     * limits of the discount to addDiscountNew.
     */
    public void receiveDiscountNew(boolean hasDiscount, int discountType, int discountMin, float discountRate, String discountCode, boolean discountPickup, boolean discountDelivery, boolean discountFreeDelivery, boolean discountLoggedIn, boolean discountUseDishes, ArrayList<String> discountDishes) {
        if (cartFragment != null) {
            if (hasDiscount) {
                if (this.dataManager.getCartData() != null) {
                    this.dataManager.getCartData().addDiscountNew(discountType, discountMin, discountRate, discountCode, discountPickup, discountDelivery, discountFreeDelivery, discountLoggedIn, discountUseDishes, discountDishes);
                }
            } else {
                this.dataManager.getCartData().clearDiscount();
            }
            cartFragment.update(this.dataManager.getBusinessData(), this.dataManager.getCartData(), false);
            cartFragment.printDiscount();
        }
    }

    /**
     * Switches the login panel between the logged-in and failed-login views; the button label set
     * here decides what the next tap on it does.
     */
    public void receiveLogin(boolean correct) {
        if (correct) {
            if (loginWrapper != null) {
                loginWrapper.setVisibility(View.GONE);
            }
            if (loginButton != null) {
                loginButton.setText("Abmelden");
            }
            if (loginWrong != null) {
                loginWrong.setVisibility(View.GONE);
            }

            if (loginCorrect != null) {
                if (this.dataManager != null && this.dataManager.getCartData() != null) {
                    // Greets the user with the first and last name held in the cart's user data.
                    loginCorrect.setText("Sie sind eingeloggt als " + this.dataManager.getCartData().getUserData().firstName + " " + this.dataManager.getCartData().getUserData().lastName + "!");
                }
                loginCorrect.setVisibility(View.VISIBLE);
            }
        } else {
            if (loginWrapper != null) {
                loginWrapper.setVisibility(View.VISIBLE);
            }
            if (loginButton != null) {
                loginButton.setText("Anmelden");
            }
            if (loginWrong != null) {
                loginWrong.setVisibility(View.VISIBLE);
            }

            if (loginCorrect != null) {
                loginCorrect.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Restores the logged-out panel and clears the password field, while leaving the user name in
     * place.
     */
    public void receiveLogout() {
        if (loginWrapper != null) {
            loginWrapper.setVisibility(View.VISIBLE);
        }
        if (loginButton != null) {
            loginButton.setText("Anmelden");
        }
        if (loginWrong != null) {
            loginWrong.setVisibility(View.GONE);
        }

        if (loginCorrect != null) {
            loginCorrect.setVisibility(View.GONE);
        }

        if (loginPassword != null) {
            loginPassword.setText("");
        }
    }

    /**
     * Rebuilds the drawer entries and recomputes the position fields read by mNavigationListener,
     * then creates the payment client if it is still missing.
     */
    private void finishFragments(boolean hasOffer) {
        ArrayList<String> tmpNavigationItems = new ArrayList<>();

        // List index is one less than the ListView position because of the header, so the loading
        // entry at index 0 sits at position 1.
        tmpNavigationItems.add(getResources().getString(R.string.navigation_loading));
        tmpNavigationItems.add(getResources().getString(R.string.navigation_card));
        tmpNavigationItems.add(getResources().getString(R.string.navigation_cart));

        // Without an offer every later entry moves up by one and the offer entry is left out.
        if (!hasOffer) {
            this.OfferPositionNavigation = -1;
            this.NextItemPositionNavigation = 4;
        } else {
            // a later load with an offer puts the offer entry back in its place
            this.OfferPositionNavigation = 4;
            this.NextItemPositionNavigation = 5;
            tmpNavigationItems.add(getResources().getString(R.string.navigation_offer));
        }

        // Extra site names from the business data go directly after the offer (or cart) entry, in
        // list order.
        if (dataManager.getBusinessData().getExtraSiteNames() != null) {
            for (int i = 0; i < dataManager.getBusinessData().getExtraSiteNames().size(); i++) {
                tmpNavigationItems.add(dataManager.getBusinessData().getExtraSiteNames().get(i));
            }
        }

        // Position is read after each add, which equals the new item's index plus one for the
        // header. With an offer and two extra sites the list holds seven items after adding the
        // additional entry, so Additional is 7, AGB 8, Impressum 9 and Datenschutz 10.
        tmpNavigationItems.add(getResources().getString(R.string.navigation_additional));
        AdditionalPositionNavigation = tmpNavigationItems.size();
        tmpNavigationItems.add(getResources().getString(R.string.navigation_agb));
        AGBPositionNavigation = tmpNavigationItems.size();
        tmpNavigationItems.add(getResources().getString(R.string.navigation_impressum));
        ImpressumPositionNavigation = tmpNavigationItems.size();
        tmpNavigationItems.add(getResources().getString(R.string.navigation_datenschutz));
        DatenschutzPositionNavigation = tmpNavigationItems.size();

        // The adapter receives a fresh array on each call, so a later business data load replaces
        // the whole drawer.
        NavigationArrayAdapter adapter = new NavigationArrayAdapter(
                getApplicationContext(), tmpNavigationItems.toArray(new String[0]));

        mNavigationListView.setAdapter(adapter);

        // Environment is chosen by the business data's isCcWCisTest flag: TEST when it is set,
        // PROD otherwise.
        if (this.evlabexClient == null) {
            String wcEnv;

            if (!dataManager.getBusinessData().isCcWCisTest()) {
                wcEnv = EvlabexEnvironment.PROD.getValue();
            } else {
                wcEnv = EvlabexEnvironment.TEST.getValue();
            }

            try {
                this.evlabexClient = EvlabexClientBuilder.newInstance(this, wcEnv).build();
            } catch (EvlabexException e) {
                Log.d("de.evlabex.paymentsdk", "device is rooted");
            }
        }
    }

    /**
     * Undoes showNotificationInternetError: hides the alert, reconnect view, blur and reconnect
     * indicators, then unlocks the drawer and pager.
     */
    public void hideNoInternetError() {
        if (!errorOpen) {
            return;
        }

        if (notificationTopLayoutAlert != null) {
            notificationTopLayoutAlert.setVisibility(View.INVISIBLE);
        }
        if (notificationConnectLayout != null) {
            notificationConnectLayout.setVisibility(View.INVISIBLE);
        }
        if (notificationBlurLayout != null) {
            notificationBlurLayout.setVisibility(View.INVISIBLE);
        }
        if (notificationDisconnectImage != null) {
            notificationDisconnectImage.setVisibility(View.INVISIBLE);
        }
        if (notificationDisconnectProgress != null) {
            notificationDisconnectProgress.setVisibility(View.INVISIBLE);
        }
        enableAll();
        errorOpen = false;
    }

    //0: top layout, info
    //1: top layout, warning
    //2: alert layout
    //3: alert layout
    private void showNotification(int type, String text) {
        // Close button is shown again because showNotificationInternetError hides it for the
        // no-internet alert.
        if (notificationCloseButton != null) {
            notificationCloseButton.setVisibility(View.VISIBLE);
        }

        // Slide-in animation is loaded on first use and reused by all four banner types.
        if (notificationSlideInAnimation == null) {
            notificationSlideInAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down_notification);
        }

        // Type 0 is the only type that renders its text as HTML; LinkMovementMethod makes links in
        // that text tappable.
        if (type == 0 && notificationTopLayout != null && notificationText != null) {
            notificationTopLayout.setBackground(getResources().getDrawable(R.drawable.notification_background_rounded_info));

            notificationText.setTextColor(getResources().getColor(R.color.notification_text_color_info));

            notificationText.setText(Html.fromHtml(text));

            notificationText.setMovementMethod(LinkMovementMethod.getInstance());

            // Slides in only when the banner is not yet visible, so a repeated call just swaps
            // text and colours in place.
            if (notificationTopLayout.getVisibility() != View.VISIBLE) {
                notificationTopLayout.setVisibility(View.VISIBLE);

                notificationTopLayout.startAnimation(notificationSlideInAnimation);
            }
        } else if (type == 1 && notificationTopLayout != null && notificationText != null) {
            notificationTopLayout.setBackground(getResources().getDrawable(R.drawable.notification_background_rounded_warning));

            notificationText.setTextColor(getResources().getColor(R.color.notification_text_color_warning));

            notificationText.setText(text);

            if (notificationTopLayout.getVisibility() != View.VISIBLE) {
                notificationTopLayout.setVisibility(View.VISIBLE);

                notificationTopLayout.startAnimation(notificationSlideInAnimation);
            }
        } else if (type == 2 && notificationTopLayoutAlert != null && notificationTextAlert != null) {
            notificationTopLayoutAlert.setBackground(getResources().getDrawable(R.drawable.notification_background_rounded_alert));

            notificationTextAlert.setTextColor(getResources().getColor(R.color.notification_text_color_alert));

            notificationTextAlert.setText(text);

            if (notificationTopLayoutAlert.getVisibility() != View.VISIBLE) {
                notificationTopLayoutAlert.setVisibility(View.VISIBLE);

                notificationTopLayoutAlert.startAnimation(notificationSlideInAnimation);
            }
        } else if (type == 3 && notificationTopLayoutAlert != null && notificationTextAlert != null) {
            notificationTopLayoutAlert.setBackground(getResources().getDrawable(R.drawable.notification_background_rounded_alert));

            notificationTextAlert.setTextColor(getResources().getColor(R.color.notification_text_color_alert));

            notificationTextAlert.setText(text);

            if (notificationTopLayoutAlert.getVisibility() != View.VISIBLE) {
                notificationTopLayoutAlert.setVisibility(View.VISIBLE);

                notificationTopLayoutAlert.startAnimation(notificationSlideInAnimation);
            }
        }
    }

    /**
     * Slides out the alert banner if it is visible, otherwise the top banner; at most one is
     * closed per call.
     */
    public void closeNotification() {
        if (notificationSlideOutAnimation == null) {
            notificationSlideOutAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up_notification);
        }

        if (notificationTopLayoutAlert != null && notificationTopLayoutAlert.getVisibility() == View.VISIBLE) {
            notificationTopLayoutAlert.startAnimation(notificationSlideOutAnimation);

            // The one shared animation object gets a new listener each time, so only the banner
            // animated last is hidden when it ends.
            notificationSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation does not change the view's real visibility, so without GONE
                    // here the banner would reappear when the slide-out ends.
                    if (notificationTopLayoutAlert != null) {
                        notificationTopLayoutAlert.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else if (notificationTopLayout != null && notificationTopLayout.getVisibility() == View.VISIBLE) {
            notificationTopLayout.startAnimation(notificationSlideOutAnimation);

            notificationSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (notificationTopLayout != null) {
                        notificationTopLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Shows the blocking no-internet alert with its reconnect view and locks navigation; the close
     * button is hidden so the user cannot dismiss it.
     */
    public void showNotificationInternetError() {
        // Reset on every call: after a failed reconnect the spinner started by the connect button
        // gives way to the disconnect image again.
        if (notificationDisconnectImage != null) {
            notificationDisconnectImage.setVisibility(View.VISIBLE);
        }
        if (notificationDisconnectProgress != null) {
            notificationDisconnectProgress.setVisibility(View.INVISIBLE);
        }
        if (notificationCloseButton != null) {
            notificationCloseButton.setVisibility(View.GONE);
        }
        // The alert, blur and lock are applied only the first time; errorOpen stays true until
        // hideNoInternetError runs.
        if (!errorOpen) {
            showNotification(2, getResources().getString(R.string.notification_no_internet));

            if (notificationConnectLayout != null) {
                notificationConnectLayout.setVisibility(View.VISIBLE);
            }
            if (notificationBlurLayout != null) {
                notificationBlurLayout.setVisibility(View.VISIBLE);
            }
            if (notificationBlurLayout != null && mainFrame != null) {
                // Blurry captures mainFrame, blurs it with radius 5 at sampling 5, tints it with
                // black at alpha 120, fades it in over 600 ms and draws the result into the blur
                // view off the main thread.
                Blurry.with(this.getApplicationContext()).radius(5).sampling(5)
                        .color(Color.argb(120, 0, 0, 0)).animate(600).async().capture(mainFrame).into(notificationBlurLayout);
            }

            disableAll();
        }

        errorOpen = true;
    }

    /**
     * Shows the shop-closed warning as a type 1 banner, using the business's own text when
     * Helper.isNothing does not hold for it, else R.string.notification_disabled.
     */
    public void showNotificationDisabled(String customDisabledHTML) {
        int type = 1;

        String text;

        if (Helper.isNothing(customDisabledHTML)) {
            text = getResources().getString(R.string.notification_disabled);
        } else {
            text = customDisabledHTML;
        }

        showNotification(type, text);
    }

    /**
     * Restores data and fragments after recreation; it must run after dataManager is created,
     * since it writes the saved BusinessData and CartData into it.
     */
    private void reloadFragments(Bundle savedInstanceState) {
        mainFragments = new ArrayList<>();

        // The bundle holds the objects that onSaveInstanceState stored as Serializable under the
        // same keys.
        BusinessData businessData = (BusinessData) savedInstanceState.getSerializable(BUSINESS_DATA_KEY);

        this.dataManager.setBusinessData(businessData);

        CartData cartData = (CartData) savedInstanceState.getSerializable(CART_DATA_KEY);

        this.dataManager.setCartData(cartData);

        String cardTag;
        String cartTag;
        String loadingTag;

        int mainColor = -1;
        int accentColor = -1;

        boolean disableOffer = false;

        if (this.dataManager != null) {
            // Branding, info and disabled banners are applied only when the business data finished
            // its base load; otherwise a full request is started and the callbacks apply them
            // later.
            if (this.dataManager.getBusinessData() != null && this.dataManager.getBusinessData().isBaseFinished()) {
                businessData = this.dataManager.getBusinessData();
                // No offer text means the offer button and drawer entry are left out.
                disableOffer = Helper.isNothing(this.dataManager.getBusinessData().getOffer());
                if (toolbar != null) {
                    toolbar.setBackgroundDrawable(new ColorDrawable(this.dataManager.getBusinessData().getMainColor()));
                }
                mainColor = this.dataManager.getBusinessData().getMainColor();
                accentColor = this.dataManager.getBusinessData().getTextColor();

                if (this.dataManager.getBusinessData().getInfoText() != null && !this.dataManager.getBusinessData().getInfoText().equals("")) {
                    showNotification(0, this.dataManager.getBusinessData().getInfoText());
                }

                if (!this.dataManager.getBusinessData().isEnabled()) {
                    showNotificationDisabled(this.dataManager.getBusinessData().getDisabledText());
                }
            } else {
                dataManager.startFullRequest();
            }
        }

        // Tags were saved by onSaveInstanceState; the FragmentManager restores the pager's
        // fragments under those tags, so finding them avoids making duplicates.
        cardTag = savedInstanceState.getString(CARD_FRAGMENT_KEY);

        if (cardTag != null) {
            cardFragment = (CardFragment) getSupportFragmentManager().findFragmentByTag(cardTag);
        }

        cartTag = savedInstanceState.getString(CART_FRAGMENT_KEY);

        if (cartTag != null) {
            cartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag(cartTag);
        }

        loadingTag = savedInstanceState.getString(LOADING_FRAGMENT_KEY);

        if (loadingTag != null) {
            loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag(loadingTag);
        }

        // A fragment that could not be found is created anew with the restored data.
        if (loadingFragment == null) {
            loadingFragment = LoadingFragment.newInstance(false, disableOffer, mainColor, accentColor);
        }

        if (cardFragment == null) {
            cardFragment = CardFragment.newInstance(businessData, cartData);
        }

        // Restored data is handed to both fragments whether they were found or newly made.
        cardFragment.setBusinessData(businessData);
        cardFragment.setCartData(cartData);

        cardFragment.getId();

        if (cartFragment == null) {
            cartFragment = CartFragment.newInstance(businessData, cartData);
        }

        cartFragment.setBusinessData(businessData);
        cartFragment.setCartData(cartData);

        mainFragments.add(loadingFragment);
        mainFragments.add(cardFragment);
        mainFragments.add(cartFragment);

        // Rebuilds the drawer with the offer entry only when the restored data has an offer.
        finishFragments(!disableOffer);
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public CardFragment getCardFragment() {
        return cardFragment;
    }

    /**
     * Highlights the drawer entry, closes any web overlay so the pager shows, and scrolls to page
     * 1; toLoading and toCart below do the same for pages 0 and 2.
     */
    public void toCard() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(CardPositionNavigation, true);
        }

        if (webOpen) {
            closeWeb();
        }

        this.mPager.setCurrentItem(1, true);
    }

    public void toLoading() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(LoadingPositionNavigation, true);
        }

        if (webOpen) {
            closeWeb();
        }

        this.mPager.setCurrentItem(0, true);
    }

    public void toCart() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(CartPositionNavigation, true);
        }

        if (webOpen) {
            closeWeb();
        }

        this.mPager.setCurrentItem(2, true);
    }

    /**
     * Opens the shop's offer page for the current business id in the web overlay, or loads it into
     * the overlay if one is already open.
     */
    public void toOffer() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(OfferPositionNavigation, true);
        }

        String url = ordersUrl() + "/offers.php?id=" + dataManager.getBusinessId();

        openWeb(url, null, null);
    }

    /**
     * Same pattern as toOffer, for the imprint page.
     */
    public void toImpressum() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(ImpressumPositionNavigation, true);
        }

        String url = ordersUrl() + "/impressum.php?id=" + dataManager.getBusinessId();

        openWeb(url, null, null);
    }

    /**
     * Same pattern as toOffer, for the terms page.
     */
    public void toAGB() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(AGBPositionNavigation, true);
        }

        String url = ordersUrl() + "/agb.php?id=" + dataManager.getBusinessId();

        openWeb(url, null, null);
    }

    /**
     * Same pattern as toOffer, for the privacy page.
     */
    public void toDatenschutz() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(DatenschutzPositionNavigation, true);
        }

        String url = ordersUrl() + "/datenschutz.php?id=" + dataManager.getBusinessId();

        openWeb(url, null, null);
    }

    /**
     * Same pattern as toOffer, for the additional page.
     */
    public void toAdditional() {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(AdditionalPositionNavigation, true);
        }

        String url = ordersUrl() + "/additionals.php?id=" + dataManager.getBusinessId();

        openWeb(url, null, null);
    }

    /**
     * Opens the i-th extra site. The entry is highlighted first, but the page opens only when the
     * URL list has more than i entries.
     */
    public void toNext(int i) {
        if (mNavigationListView != null) {
            mNavigationListView.setItemChecked(NextItemPositionNavigation + i, true);
        }

        if (dataManager.getBusinessData().getExtraSiteUrls() != null && dataManager.getBusinessData().getExtraSiteUrls().size() > i) {
            String url = dataManager.getBusinessData().getExtraSiteUrls().get(i);

            openWeb(url, null, null);
        }
    }

    /**
     * Shows the web overlay with a URL or raw HTML, optionally copying cookies from a java.net
     * CookieStore into the WebView so the page continues the same session.
     */
    private void openWeb(String url, CookieStore cookieStore, String html) {
        webOpen = true;

        // Stays true only when a fragment tagged "webFragment" already exists; in that case its
        // content is replaced instead of adding a new one.
        boolean alreadyOpen = true;

        if (cookieStore != null) {
            try {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                List<HttpCookie> cookiesList = cookieStore.getCookies();

                // All WebView cookies are removed first, so after this only the copied cookies
                // remain.
                cookieManager.removeAllCookie();

                if (cookiesList != null) {
                    for (HttpCookie cookie : cookiesList) {
                        // Example: a cookie named sid with value abc for domain shop.example
                        // becomes "sid=abc; Domain=shop.example", set for that domain.
                        String cookieString = cookie.getName() + "=" + cookie.getValue() + "; Domain=" + cookie.getDomain();
                        cookieManager.setCookie(cookie.getDomain(), cookieString);
                    }
                }
            } catch (Exception e) {
                // ignored
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        webFragment = (WebFragment) fragmentManager.findFragmentByTag("webFragment");

        if (webFragment == null) {
            alreadyOpen = false;
            webFragment = WebFragment.newInstance(url, html, false);
        }

        // New overlay is added above the pager in content_frame with a slide-up animation;
        // commitAllowingStateLoss lets this run after the state was saved, for example from a
        // payment callback.
        if (!alreadyOpen) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_up_info_view, 0);
            fragmentTransaction.add(R.id.content_frame, webFragment, "webFragment");

            fragmentTransaction.commitAllowingStateLoss();
        } else if (url != null && !url.equals("")) {
            webFragment.setUrl(url);
            webFragment.loadUrl();
        } else if (html != null && !html.equals("")) {
            webFragment.setHtml(html);
            webFragment.loadHtml();
        }
    }

    /**
     * Clears webOpen first, then removes the overlay if a fragment with the "webFragment" tag
     * exists.
     */
    public void closeWeb() {
        webOpen = false;

        FragmentManager fragmentManager = getSupportFragmentManager();

        webFragment = (WebFragment) fragmentManager.findFragmentByTag("webFragment");

        if (webFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(webFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Locks the drawer closed and stops swiping; buttons inside the fragments are not affected.
     */
    private void disableAll() {
        if (mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mPager.setPagingEnabled(false);
    }

    public void enableAll() {
        if (mDrawerLayout != null) mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mPager.setPagingEnabled(true);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Called when a reload request finishes; it only unlocks navigation.
     */
    public void onReloadReady(){
        enableAll();
    }

    /**
     * Applies the business branding once layout data arrives: info text and animations on the
     * loading page, toolbar colour, icon tints and banner text.
     */
    public void onMakeUpReady(BusinessData businessData) {
        if (this.loadingFragment != null) {
            this.loadingFragment.setInfoText(businessData.getOpenTimes(), businessData.getDeliverTimes());
            this.loadingFragment.startInfoLoadingAnimation();
            this.loadingFragment.startCardButtonLoadingAnimation();
        }
        // -1 means no custom colour; in that case the toolbar keeps its default look.
        if (this.dataManager.getBusinessData() != null && this.dataManager.getBusinessData().getMainColor() != -1) {
            this.toolbar.setBackgroundDrawable(new ColorDrawable(this.dataManager.getBusinessData().getMainColor()));
            // Index 0 is the navigation (drawer) icon found by getToolbarIcon; it may be null if
            // the toolbar has no such icon yet.
            View v = getToolbarIcon(this.toolbar, 0);

            if (v != null) {
                ((ImageView) v).setColorFilter(this.dataManager.getBusinessData().getTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }

            this.userButton.setColorFilter(this.dataManager.getBusinessData().getTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            this.logoTitle.setTextColor(this.dataManager.getBusinessData().getTextColor());

        }

        if (this.loadingFragment != null) {
            // Colours come from the passed BusinessData, while the toolbar colours above come from
            // dataManager's copy.
            this.loadingFragment.changeColors(businessData.getMainColor(), businessData.getTextColor());
        }

        if (businessData.getInfoText() != null && !businessData.getInfoText().equals("")) {
            showNotification(0, businessData.getInfoText());
        }
    }

    /**
     * Rebuilds the drawer for the new data, warns if the shop is disabled, and tells the user when
     * checkDishes rejects the current cart against the new categories.
     */
    public void onBusinessDataReady(BusinessData businessData) {
        finishFragments((!Helper.isNothing(businessData.getOffer())));

        if (!businessData.isEnabled()) {
            showNotificationDisabled(businessData.getDisabledText());
        }

        if (this.dataManager.getCartData() != null && businessData.getCategories() != null &&
                !this.dataManager.getCartData().checkDishes(businessData.getCategories())) {
            showDialog("Die Speisekarte wurde aktualisiert, daher musste Ihr Warenkorb zurückgesetzt werden");
            if (cartFragment != null) {
                cartFragment.update(businessData, dataManager.getCartData());
            }
        }
    }

    /**
     * Refreshes the menu for the chosen preorder time and removes cart entries whose dish id
     * appears in no category of the current business data.
     */
    public void onPreorderDataReady(BusinessData businessData) {
        if (cardFragment != null) {
            cardFragment.update(dataManager.getBusinessData(), dataManager.getCartData(), true);
        }

        boolean removed = false;
        String removedDishes = "";

        // Removal shifts later entries down, so the index is stepped back to test the entry that
        // moved into this slot. Example: cart [A, B, C] with B unavailable removes B at i = 1, i
        // becomes 0, the loop raises it to 1 and C is tested next.
        if (this.dataManager.getCartData().getDishes() != null) {
            for (int i = 0; i < dataManager.getCartData().getDishes().size(); i++) {
                boolean thisDish = false;

                // Every category and dish is scanned without stopping early; a single id match is
                // enough to keep the cart entry.
                for (Category cat : this.dataManager.getBusinessData().getCategories()) {
                    for (Dish dish : cat.getDishes()) {
                        if (dataManager.getCartData().getDishes().get(i).getDish().getId() == dish.getId()) {
                            thisDish = true;
                        }
                    }
                }

                if (!thisDish) {
                    removed = true;
                    removedDishes += dataManager.getCartData().getDishes().get(i).getDish().getName() + "\n";
                    dataManager.getCartData().remove(i);
                    i--;
                }
            }
        }

        // Names of all removed dishes are listed one per line in a single dialog.
        if (removed) {
            showDialog("Folgende Gerichte sind zur ausgewählten Zeit nicht verfügbar und wurden aus dem Warenkorb gelöscht: \n\n" + removedDishes);

            if (cartFragment != null) {
                cartFragment.update(dataManager.getBusinessData(), dataManager.getCartData());
            }
        }
    }

    /**
     * Returns page 0 when the pager does not exist yet.
     */
    public int getPagerPosition() {
        if (mPager != null) {
            return mPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    /**
     * Returning false stops the panel menu from opening.
     */
    public boolean onMenuOpened(int featureId, android.view.Menu menu) {
        return false;
    }

    /**
     * Shows a modal message over a blurred background and locks navigation until it is dismissed
     * by the OK button or cancelled.
     */
    public void showDialog(String text) {
        if (notificationBlurLayout != null) {
            notificationBlurLayout.setVisibility(View.VISIBLE);
        }
        if (notificationBlurLayout != null && mainFrame != null) {
            Blurry.with(this.getApplicationContext()).radius(5).sampling(5)
                    .color(Color.argb(120, 0, 0, 0)).animate(600).async().capture(mainFrame).into(notificationBlurLayout);
        }
        disableAll();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Message and button are set on the created dialog rather than on the builder.
        final AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(text);

        alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (notificationBlurLayout != null) {
                    notificationBlurLayout.setVisibility(View.GONE);
                }
                enableAll();
                dialog.dismiss();
            }

        });

        // Buttons are only available once the dialog is shown, so the OK text is coloured in the
        // show listener.
        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
            }

        });

        // Cancelling with back or a touch outside undoes the blur and lock the same way the OK
        // button does.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (notificationBlurLayout != null) {
                    notificationBlurLayout.setVisibility(View.GONE);
                }
                enableAll();
            }
        });

        alertDialog.show();
    }

    /**
     * Handles the server answer after an order is sent; redirectUrl holds a page URL, order
     * number, form markup or JSON depending on type.
     */
    public void onOrderSend(String redirectUrl, CookieStore cookieStore, int type) {
        // Failure is an empty or null answer or one containing "error" anywhere, for example
        // "error_closed".
        if (redirectUrl == null || redirectUrl.equals("") || redirectUrl.contains("error")) {
            // The error dialog is skipped while the web overlay is open, but the data reload and
            // cart reset still run.
            if (!webOpen) {
                showDialog("Die Bestellung kann nicht angenommen werden. Daten werden aktualisiert. Bitte geben Sie die Bestellung erneut ein");
            }

            reloadDishes();
            // onOrderSuccess is reused here to empty the cart and discounts after a rejected
            // order.
            onOrderSuccess();
        } else {
            // Types 0 and 9 open the result page for the order number, 1 and 3 render payment
            // markup, 2 starts the in-app card payment, 7 and 8 open the given URL; other types
            // open nothing.
            if (type == 0) {
                String url = ordersUrl() + "/success.php" + "?item_number=" + redirectUrl;

                openWeb(url, cookieStore, null);
            } else if (type == 1) {
                // Ignores the same form markup sent twice in a row, so the form is not submitted
                // again.
                if (!redirectUrl.equals(lastInput)) {
                    // Wraps the answer in a body and adds a script that submits the form named in
                    // that script as soon as the page loads.
                    String url = "<body>"+redirectUrl+"</body><script>document.paypal.submit();</script>";

                    openWeb(null, cookieStore, url);
                }
            } else if (type == 2) {
                receiveCCWCTransactionInfo(redirectUrl, cookieStore);
            } else if (type == 3) {
                // Loads the hosted payment page loader script and appends the server's markup
                // after it.
                String url = "<body></body><script src=\"https://api.evlabex.com/engine/hpp/paymentPageLoader.js\" type=\"text/javascript\"></script>"+redirectUrl;

                openWeb(null, cookieStore, url);
            } else if (type == 7) {
                openWeb(redirectUrl, cookieStore, null);
            } else if (type == 8) {
                openWeb(redirectUrl, cookieStore, null);
            }

            // Separate if rather than another else-if branch; since type 9 matches none of the
            // branches above, the outcome is the same.
            if (type == 9) {
                String url = ordersUrl() + "/success.php" + "?item_number=" + redirectUrl;

                openWeb(url, cookieStore, null);
            }
        }

        // Stored for every answer, failures included, so a failed order resets the repeat check
        // for type 1.
        lastInput = redirectUrl;
    }

    /**
     * Starts a full data request, which ends in the DataManager callbacks.
     */
    public void reloadDishes() {
        getDataManager().startFullRequest();
    }

    /**
     * Parses the card payment parameters from JSON and starts the payment, offering a stored card
     * token first if one is saved.
     */
    public void receiveCCWCTransactionInfo(String info, final CookieStore cookieStore) {
        try {
            JSONObject wcccinfo = new JSONObject(info);
            String lastOrderNr = wcccinfo.getString("order_id");

            final CardToken finalCardToken;

            CardToken cardToken = null;

            // When nothing is stored the fallback string is decoded instead, and the split below
            // decides whether it counts as a token.
            String usrOrder = PreferenceManager.getDefaultSharedPreferences(this).getString("USERLOCATION", "defaultStringIfNothingFound");

            // The key and the "VALID" separator must match the ones ccsuccess uses to store the
            // token.
            String decrypted = Helper.StringXORer.decode(usrOrder, "s-u-c-c-e-s-s-thats-the-way-you-spell-success");
            String[] cardDataSpoofer = decrypted.split("VALID");

            // Only a value with exactly two parts is used: the part before the separator is the
            // token id and the part after it is the masked card number.
            if (cardDataSpoofer.length == 2) {
                cardToken = new CardToken();
                cardToken.setMaskedAccountNumber(cardDataSpoofer[1]);
                cardToken.setTokenId(cardDataSpoofer[0]);
            }

            finalCardToken = cardToken;

            // With a stored token the user chooses: "Ja" pays with the token and "Nein" pays
            // without it; both send the same JSON fields.
            if (finalCardToken != null) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                try {
                                    makeTransaction(cookieStore, EvlabexPaymentType.CARD, EvlabexTransactionType.PURCHASE, wcccinfo.getString("merchant_account_id"),
                                            wcccinfo.getString("request_signature"), wcccinfo.getString("request_time_stamp"),
                                            wcccinfo.getString("request_id"), new BigDecimal(wcccinfo.getString("requested_amount")),
                                            wcccinfo.getString("requested_amount_currency"), wcccinfo.getString("cancel_redirect_url"),
                                            lastOrderNr, finalCardToken, wcccinfo.getString("notification_url_1"), wcccinfo.getString("notification_url_2"));
                                    // Dialog is closed only after makeTransaction returns without
                                    // throwing.
                                    dialog.cancel();
                                } catch (Exception e) {
                                    // A missing JSON field or an amount BigDecimal cannot parse
                                    // lands here and shows the payment error dialog.
                                    ccfail();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked

                                try {
                                    makeTransaction(cookieStore, EvlabexPaymentType.CARD, EvlabexTransactionType.PURCHASE, wcccinfo.getString("merchant_account_id"),
                                            wcccinfo.getString("request_signature"), wcccinfo.getString("request_time_stamp"),
                                            wcccinfo.getString("request_id"), new BigDecimal(wcccinfo.getString("requested_amount")),
                                            wcccinfo.getString("requested_amount_currency"), wcccinfo.getString("cancel_redirect_url"),
                                            lastOrderNr, null, wcccinfo.getString("notification_url_1"), wcccinfo.getString("notification_url_2"));
                                    dialog.cancel();
                                } catch (Exception e) {
                                    ccfail();
                                }
                                break;
                        }
                    }
                };

                // Non-cancelable, so the dialog can only end through one of its two buttons.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage("Möchten Sie Ihre Kreditkartendaten laden?").setPositiveButton("Ja", dialogClickListener)
                        .setNegativeButton("Nein", dialogClickListener).setCancelable(false).show();
            } else {
                makeTransaction(cookieStore, EvlabexPaymentType.CARD, EvlabexTransactionType.PURCHASE, wcccinfo.getString("merchant_account_id"),
                        wcccinfo.getString("request_signature"), wcccinfo.getString("request_time_stamp"),
                        wcccinfo.getString("request_id"), new BigDecimal(wcccinfo.getString("requested_amount")),
                        wcccinfo.getString("requested_amount_currency"), wcccinfo.getString("cancel_redirect_url"),
                        lastOrderNr, null, wcccinfo.getString("notification_url_1"), wcccinfo.getString("notification_url_2"));
            }
        } catch (Exception e) {
            // Reached on bad JSON, a missing key or a bad amount in the no-token path; the stack
            // trace is printed and the payment error dialog shown.
            e.printStackTrace();
            ccfail();
        }
    }

    /**
     * Builds a card payment from the server-signed request values, attaches result notification
     * URLs and an optional token, and hands it to the payment client.
     */
    private void makeTransaction(final CookieStore cookieStore, final EvlabexPaymentType paymentType, EvlabexTransactionType transactionType, String merchantAccountId, String requestSignature, String requestTimeStamp, String requestId, BigDecimal amount, String currency, String cancelRedirectUrl, String orderNr, CardToken cardToken, String notificationurl1, String notificationurl2) {
        final EvlabexPayment payment;
        String orderNumber = orderNr;

        // Only CARD builds a payment; any other type leaves payment null.
        switch (paymentType) {
            case CARD:
                // Turns on the payment's attempt3d flag right after creating it.
                payment = new de.evlabex.paymentsdk.models.EvlabexCardPayment(requestTimeStamp, requestId, merchantAccountId, transactionType, amount, requestSignature, currency);

                ((de.evlabex.paymentsdk.models.EvlabexCardPayment) payment).setAttempt3d(true);

                List<Notification> notifications = new ArrayList<>();
                // Order number is trimmed and "\n " sequences are removed before it goes into the
                // notification URLs, for example " 1234\n " becomes "1234".
                orderNumber = orderNumber.trim().replaceAll("\n ", "");
                // The success URL carries the order number, the request id as sign and the
                // merchant account id; the failure URL carries only the order number.
                notifications.add(new Notification(EvlabexTransactionState.SUCCESS, ordersUrl() + "/newsendand.php?item_number=" + orderNumber + "&sign=" + requestId + "&merch=" + merchantAccountId));
                notifications.add(new Notification(EvlabexTransactionState.FAILED, ordersUrl() + "/failccand.php?id=" + orderNumber));

                payment.setNotifications(notifications);

                // Saved token is converted to the SDK's own CardToken type before it is attached.
                if (cardToken != null) {
                    de.evlabex.paymentsdk.models.CardToken sdkCardToken = new de.evlabex.paymentsdk.models.CardToken(cardToken.getTokenId(), cardToken.getMaskedAccountNumber());

                    ((de.evlabex.paymentsdk.models.EvlabexCardPayment) payment).setCardToken(sdkCardToken);
                }
                break;
            default:
                payment = null;
        }

        PaymentPageStyle pageStyle = new PaymentPageStyle();
        pageStyle.backgroundResourceId = R.color.white;

        // Copied into a final local so the response listener can read the cleaned order number.
        final String finalOrderId = orderNumber;

        evlabexClient.makePayment(payment, pageStyle, new EvlabexResponseListener() {
            @Override
            public void onResponse(EvlabexPaymentResponse evlabexPaymentResponse) {
                for (Status stat : evlabexPaymentResponse.getStatuses().getStatus()) {
                }

                // Only a transaction state with value "failed" counts as failure; every other
                // state is passed to ccsuccess.
                if (evlabexPaymentResponse.getTransactionState().getValue().equals("failed")) {
                    ccfail();
                } else {
                    ccsuccess(evlabexPaymentResponse, finalOrderId, cookieStore);
                }
            }

            @Override
            public void onError(EvlabexResponseError evlabexResponseError) {
                // Transport or SDK errors reported through onError are handled like a failed
                // payment.
                ccfail();
            }
        });
    }

    /**
     * Shows the payment error only when no web overlay is open, so it never covers a payment or
     * result page.
     */
    private void ccfail() {
        if (!webOpen) {
            showDialog("Fehler: Bezahlung konnte nicht abgeschlossen werden");
        }
    }

    /**
     * Opens the result page for the order and, if no card token is stored yet, offers to save the
     * one from this payment.
     */
    private void ccsuccess(final EvlabexPaymentResponse paymentResponse, String orderId, CookieStore cookieStore) {
        String url = ordersUrl() + "/success.php" + "?item_number=" + orderId;

        openWeb(url, cookieStore, null);

        boolean cardTokenExists = false;

        // Same read, decode and split as in receiveCCWCTransactionInfo; two parts means a token is
        // already stored.
        String usrOrder = PreferenceManager.getDefaultSharedPreferences(this).getString("USERLOCATION", "defaultStringIfNothingFound");

        String decrypted = Helper.StringXORer.decode(usrOrder, "s-u-c-c-e-s-s-thats-the-way-you-spell-success");
        String[] cardDataSpoofer = decrypted.split("VALID");

        if (cardDataSpoofer.length == 2) {
            cardTokenExists = true;
        }

        if (!cardTokenExists) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Stores tokenId + "VALID" + masked number encoded with the same key,
                        // which is the format receiveCCWCTransactionInfo splits; commit writes it
                        // at once.
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("USERLOCATION",
                                    Helper.StringXORer.encode(paymentResponse.getCardToken().getTokenId() + "VALID" + paymentResponse.getCardToken().getMaskedAccountNumber(), "s-u-c-c-e-s-s-thats-the-way-you-spell-success")).commit();
                            dialog.cancel();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            dialog.cancel();
                            break;
                    }
                }
            };

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Möchten Sie Ihre Kreditkartendaten hinterlegen?").setPositiveButton("Ja", dialogClickListener)
                    .setNegativeButton("Nein", dialogClickListener).show();
        }
    }

    /**
     * Empties the cart and its discounts, refreshes the cart page, then reloads business data and
     * requests the location.
     */
    public void onOrderSuccess() {
        this.dataManager.getCartData().empty();
        this.dataManager.getCartData().clearDiscountBusinessNew();

        if (this.cartFragment != null) {
            this.cartFragment.update(this.dataManager.getBusinessData(), this.dataManager.getCartData(), true);
            this.cartFragment.emptyDiscount();
            this.cartFragment.emptyPreorder();
        }
        this.dataManager.startFullRequest();

        if (this.dataManager != null) {
            this.dataManager.requestLocation();
        }
    }

    /**
     * Compares the installed versionCode with the business data's minimum version; without
     * business data it returns true.
     */
    public boolean versionOK() {
        if (this.dataManager != null && this.dataManager.getBusinessData() != null) {
            // If the package lookup fails, the fixed 40000 is compared instead.
            int version = 40000;

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Example: versionCode 120 with a minimum of 130 returns false, and onDataReady opens
            // the update dialog.
            if (version < this.dataManager.getBusinessData().getMinVersion()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blocks the app with an update dialog that sends the user to the store and then ends the
     * process.
     */
    public void toPlayStore() {
        // Set before the dialog so onDataReady does not start a second one while it is shown.
        verInfoOpen = true;

        if (notificationBlurLayout != null) {
            notificationBlurLayout.setVisibility(View.VISIBLE);
        }
        if (notificationBlurLayout != null && mainFrame != null) {
            Blurry.with(this.getApplicationContext()).radius(5).sampling(5)
                    .color(Color.argb(120, 0, 0, 0)).animate(600).async().capture(mainFrame).into(notificationBlurLayout);
        }
        disableAll();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(getResources().getString(R.string.notification_new_version));

        alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (notificationBlurLayout != null) {
                        notificationBlurLayout.setVisibility(View.GONE);
                }
                dialog.dismiss();
                String pkg = getPackageName();

                try {
                    // A market: URI is tried first; if no app handles it, the store's web page for
                    // the same package opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }

                verInfoOpen = false;

                // finish alone would leave the process alive, so System.exit ends it right after.
                MainActivity.this.finish();
                System.exit(0);
            }

        });

        alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
            }

        });

        // Cancel also ends the app; setCancelable(false) below means it only runs if the dialog is
        // cancelled in code.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (notificationBlurLayout != null) {
                    notificationBlurLayout.setVisibility(View.GONE);
                }
                verInfoOpen = false;

                MainActivity.this.finish();
                System.exit(0);
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Final step of a data load: version check, button states on the loading page, fresh card and
     * cart pages, logo, background and title, then navigation is unlocked.
     */
    public void onDataReady() {
        if (!versionOK() && !verInfoOpen) {
            toPlayStore();
        }

        if (loadingFragment != null) {
            loadingFragment.finishCardButtonLoadingAnimation();

            loadingFragment.makeCardButtonClickable();

            // The offer button is enabled and animated only when the business has offer text.
            if (!Helper.isNothing(dataManager.getBusinessData().getOffer())) {
                loadingFragment.setDisableOffer(false);
                loadingFragment.startOfferButtonLoadingAnimation();
            }
        }

        if (cardFragment != null && dataManager.getBusinessData() != null) {
            cardFragment.update(dataManager.getBusinessData(), dataManager.getCartData());
            cartFragment.update(dataManager.getBusinessData(), dataManager.getCartData());
        }

        // Reads the logo without a null check on the business data, so this callback expects data
        // to be loaded.
        businessLogoImage.setImageBitmap(dataManager.getBusinessData().getLogo());

        if (backgroundImage != null && dataManager.getBusinessData().getBackground() != null) {
            backgroundImage.setImageBitmap(dataManager.getBusinessData().getBackground());
        }

        logoTitle.setText(businessName);

        enableAll();
    }

    /**
     * Redraws both menu and cart pages from DataManager's current data; either fragment may be
     * null and is then skipped.
     */
    public void updateCardCart() {
        if (cartFragment != null) {
            cartFragment.update(dataManager.getBusinessData(), dataManager.getCartData());
        }

        if (cardFragment != null) {
            cardFragment.update(dataManager.getBusinessData(), dataManager.getCartData());
        }
    }

    /**
     * Redraws only the cart page.
     */
    public void updateCart() {
        if (cartFragment != null) {
            cartFragment.update(dataManager.getBusinessData(), dataManager.getCartData());
        }
    }

    /**
     * Back closes, in this order: the open drawer, the web overlay, an open dish on the card or
     * cart page, then steps one page back; on page 0 it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            try {
                mDrawerLayout.closeDrawer(Gravity.LEFT, true);
            } catch (IllegalArgumentException ignored) {

            }
        } else if (webOpen) {
            closeWeb();
        } else {
            // Page 1 is the card page and page 2 the cart page, matching mainFragments.
            if (this.mPager.getCurrentItem() == 1) {
                if (cardFragment != null && cardFragment.isDishOpen()) {
                    cardFragment.closeDish(true);
                    return;
                }
            }

            if (this.mPager.getCurrentItem() == 2) {
                if (cartFragment != null && cartFragment.isDishOpen()) {
                    cartFragment.closeDish(true);
                    return;
                }
            }

            if (this.mPager.getCurrentItem() > 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            } else {
                finish();
            }
        }
    }

    /**
     * Serves the three fragments in mainFragments to the pager.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for pages it has no fragment for, so after
            // recreation the restored fragments are used and the list entries are not.
            return mainFragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3, matching the three entries that preloadFragments and reloadFragments
            // add.
            return 3;
        }
    }

    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Wires up views and listeners, locks navigation, creates DataManager, builds or restores
     * fragments, then clears app notifications and subscribes to the push topic.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // ProviderInstaller updates the device's security provider through Google Play
            // services; a failure is only printed and startup goes on.
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedInstanceState != null) {
            IS_RECREATED = true;
        }

        Bundle b = getIntent().getExtras();

        if (b != null) {
            businessName = b.getString("name");
            businessId = b.getString("id");
        }

        // Missing extras fall back to string resources, so businessName and businessId are never
        // null after this.
        if (businessName == null) {
            businessName = getResources().getString(R.string.app_name);
        }

        if (businessId == null) {
            businessId = getResources().getString(R.string.db_id);
        }

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // A layout whose drawer_layout view is no DrawerLayout leaves mDrawerLayout null; every
        // later use of it checks for null.
        try {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        } catch (ClassCastException e) {

        }

        mDrawerTab = findViewById(R.id.drawer_layout);

        mainFrame = (FrameLayout) findViewById(R.id.main_wrapper);


        mNavigationListView = (ListView) findViewById(R.id.left_drawer);

        View mNavigationHeaderView = getLayoutInflater().inflate(R.layout.navigation_header_layout, mNavigationListView, false);

        // Header is added as not selectable, which moves every drawer entry one position down.
        mNavigationListView.addHeaderView(mNavigationHeaderView, null, false);

        View mNavigationFooterView = getLayoutInflater().inflate(R.layout.navigation_footer_layout, mNavigationListView, false);

        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

        zensatecLink = (ImageView) mNavigationFooterView.findViewById(R.id.zensatec_logo);
        // The footer logo opens the company website in a browser.
        zensatecLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.foodshop.example"));
                startActivity(intent);
            }
        });

        final View placeHolder = mNavigationFooterView.findViewById(R.id.place_holder);

        mNavigationListView.addFooterView(mNavigationFooterView, null, false);

        ViewTreeObserver vto = mNavigationListView.getViewTreeObserver();
        // On every layout pass the footer placeholder gets the height left between the list and
        // mainFrame, so the footer sits at the bottom of the drawer.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int navigationHeight = mNavigationListView.getHeight();
                int wrapperHeight = mainFrame.getHeight();

                // Example: mainFrame 1800 px and list 1500 px give a 300 px minimum height; a zero
                // or negative result leaves it unchanged.
                int freeSpace = wrapperHeight - navigationHeight;

                if (freeSpace > 0 && navigationHeight != 0) {
                    placeHolder.setMinimumHeight(freeSpace);
                }
            }
        });

        mNavigationListView.setOnItemClickListener(mNavigationListener);


        logoTitle = (TextView) findViewById(R.id.toolbar_title);

        userButton = (ImageView) findViewById(R.id.login_button);

        // Toggles the login panel: INVISIBLE becomes VISIBLE, any other state becomes INVISIBLE;
        // loginInterface is assigned below, before any tap can happen.
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginInterface != null) {
                    if (loginInterface.getVisibility() == View.INVISIBLE) {
                        loginInterface.setVisibility(View.VISIBLE);
                    } else {
                        loginInterface.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        loginInterface = (RelativeLayout) findViewById(R.id.login_interface);

        loginName = (EditText) findViewById(R.id.login_username_text);

        loginPassword = (EditText) findViewById(R.id.login_password_text);

        loginButton = (Button) findViewById(R.id.login_button_l);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataManager != null) {
                    // The label set by receiveLogin and receiveLogout is the login state:
                    // "Abmelden" logs out, anything else sends the entered name and password.
                    if (loginButton.getText().equals("Abmelden")) {
                        dataManager.requestLogout();
                        receiveLogout();
                    } else {
                        dataManager.requestLoginChallenge(loginName.getText().toString(), loginPassword.getText().toString());
                    }
                }
            }
        });

        loginWrapper = (LinearLayout) findViewById(R.id.login_wrapper);

        loginWrong = (TextView) findViewById(R.id.login_wrong);

        loginCorrect = (TextView) findViewById(R.id.login_right);

        // Keeps the default font and then masks the characters with dots.
        loginPassword.setTypeface(Typeface.DEFAULT);
        loginPassword.setTransformationMethod(new PasswordTransformationMethod());

        businessLogoImage = (ImageView) findViewById(R.id.business_logo);

        mDrawerContent = findViewById(R.id.content_frame);

        notificationTopLayout = findViewById(R.id.notification_top);

        notificationTopLayoutAlert = findViewById(R.id.notification_top_alert);

        notificationBlurLayout = findViewById(R.id.notification_blur_view);

        notificationText = findViewById(R.id.notification_text);

        notificationTextAlert = findViewById(R.id.notification_text_alert);

        notificationConnectButton = findViewById(R.id.notification_connect_button);

        notificationConnectLayout = findViewById(R.id.notification_connect_view);

        notificationDisconnectImage = findViewById(R.id.notification_disconnect_image);

        notificationDisconnectProgress = findViewById(R.id.notification_reconnect_spinner);

        // Replaces the disconnect image with a spinner while DataManager retries;
        // showNotificationInternetError swaps them back if the retry fails.
        notificationConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notificationDisconnectImage != null) {
                    notificationDisconnectImage.setVisibility(View.INVISIBLE);
                }
                if (notificationDisconnectProgress != null) {
                    notificationDisconnectProgress.setVisibility(View.VISIBLE);
                }
                if (dataManager != null) {
                    dataManager.tryReconnect();
                }
            }
        });

        notificationCloseButton = findViewById(R.id.notification_close_button);

        notificationCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNotification();
            }
        });

        mPager = (CustomViewPager) findViewById(R.id.pager);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(mPagerAdapter);

        // Keeps the drawer highlight in step with swiping and, on the card page, warns when the
        // shop is closed.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The +1 skips the drawer header, the same offset the position fields use.
                mNavigationListView.setItemChecked(position+1, true);
                if (position+1 == CardPositionNavigation && dataManager != null && dataManager.getBusinessData() != null) {
                    // Only an enabled shop with the closed-warning flag gets this banner; a
                    // disabled shop has its own banner from showNotificationDisabled.
                    if (dataManager.getBusinessData().isShowClosedWarning() && dataManager.getBusinessData().isEnabled()) {
                        // If preorders are not allowed the user is told to come back later;
                        // otherwise they are asked to pick a preorder time and the selector opens.
                        if (dataManager.getBusinessData().isPreorderNotAllowed()) {
                            showNotification(1, "Wir haben zurzeit geschlossen, bitte versuchen Sie es zu einem späteren Zeitpunkt");
                        } else {
                            showNotification(1, "Bitte wählen Sie eine Vorbestellzeit");
                            if (cardFragment != null) {
                                cardFragment.showPreorderSelect();
                            }
                        }
                    }

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Drawer toggle that redraws the options menu when the drawer opens or closes and shifts
        // the content alongside the sliding drawer.
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Example: a 600 px wide drawer at slideOffset 0.5 moves the content 300 px to the
                // right.
                float moveFactor = (drawerView.getWidth() * slideOffset);

                mDrawerContent.setTranslationX(moveFactor);
                // Brings the drawer to the front so it is drawn above the shifted content.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        };

        if (mDrawerLayout != null) {
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            mDrawerToggle.syncState();
        }

        // Navigation stays locked until a DataManager callback calls enableAll.
        disableAll();

        dataManager = new DataManager(this, businessId);

        // Applies colours right away when DataManager already has business data with a custom main
        // colour.
        if (dataManager.getBusinessData() != null && dataManager.getBusinessData().getMainColor() != -1) {
                toolbar.setBackgroundColor(dataManager.getBusinessData().getMainColor());
                logoTitle.setTextColor(dataManager.getBusinessData().getTextColor());
        }

        // Fragment setup needs dataManager, so it must follow its creation.
        if (!IS_RECREATED) {
            preloadFragments();
        } else {
            reloadFragments(savedInstanceState);
        }

        new MyAndroidFirebaseMsgService();
        FirebaseInstanceId.getInstance().getToken();

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Removes all status-bar notifications of this app once it is opened.
        notificationManager.cancelAll();

        FirebaseMessaging fm = FirebaseMessaging.getInstance();

        // Subscribes to the "main" push topic; the result of the task is not acted on.
        fm.subscribeToTopic("main").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
            }
        });
    }

    /**
     * Saves fragment tags and serializable business and cart data before calling super, under the
     * keys reloadFragments reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (cardFragment != null) {
            String tag = cardFragment.getTag();
            savedInstanceState.putString(CARD_FRAGMENT_KEY, tag);
        }
        if (cartFragment != null) {
            String tag = cartFragment.getTag();
            savedInstanceState.putString(CART_FRAGMENT_KEY, tag);
        }
        if (loadingFragment != null) {
            String tag = loadingFragment.getTag();
            savedInstanceState.putString(LOADING_FRAGMENT_KEY, tag);
        }
        if (dataManager != null && dataManager.getBusinessData() != null) {
            savedInstanceState.putSerializable(BUSINESS_DATA_KEY, dataManager.getBusinessData());
        }
        if (dataManager != null && dataManager.getCartData() != null) {
            savedInstanceState.putSerializable(CART_DATA_KEY, dataManager.getCartData());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Applies branding again whenever the options menu is created, then sets the title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (this.dataManager.getBusinessData() != null && this.dataManager.getBusinessData().getMainColor() != -1) {
            this.toolbar.setBackgroundDrawable(new ColorDrawable(this.dataManager.getBusinessData().getMainColor()));
            View v = getToolbarIcon(this.toolbar, 0);

            if (v != null) {
                ((ImageView) v).setColorFilter(this.dataManager.getBusinessData().getTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }

            this.userButton.setColorFilter(this.dataManager.getBusinessData().getTextColor(), android.graphics.PorterDuff.Mode.SRC_ATOP);
            this.logoTitle.setTextColor(this.dataManager.getBusinessData().getTextColor());
        }
        logoTitle.setText(businessName);

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Finds the toolbar's navigation icon view by giving it a content description, searching the
     * toolbar for views with that description and returning the one at index, or null if there are
     * fewer matches.
     */
    public static View getToolbarIcon(Toolbar toolbar, int index) {
        boolean navigationDescAlreadyExists = ! TextUtils.isEmpty (toolbar.getNavigationContentDescription());

        // An existing description is used as the key; otherwise the placeholder "navigationIcon"
        // is set for the search.
        String searchKey = (navigationDescAlreadyExists) ?
                toolbar.getNavigationContentDescription().toString() : "navigationIcon";

        toolbar.setNavigationContentDescription(searchKey);

        ArrayList<View> foundViews = new ArrayList<>();
        toolbar.findViewsWithText (foundViews, searchKey, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        View navIcon = (foundViews.size() > index) ? foundViews.get (index) : null;

        if (! navigationDescAlreadyExists) {
            // Restore the original (absent) content description
            // to avoid the effects of this hack
            toolbar.setNavigationContentDescription (null);
        }

        return navIcon;
    }

    /**
     * Passes the request to the cart page when it exists.
     */
    public void enableOrderBar() {
        if (this.cartFragment != null) {
            this.cartFragment.enableOrderBar();
        }
    }

    /**
     * No menu item is handled; false leaves the event to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return false;
    }

    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    /**
     * Starts loading after onCreate: a reload request for a recreated activity, a full request
     * otherwise, with navigation locked in both cases.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (IS_RECREATED) {
            dataManager.startReloadRequest();
            disableAll();
        } else {
            dataManager.startFullRequest();
            disableAll();
        }
    }

    public CartFragment getCartFragment () {
        return cartFragment;
    }

    /**
     * Starts a full reload when the business data is more than 60000 ms old; for example data
     * loaded 90 seconds ago is fetched again.
     */
    private void checkForUpdates() {
        if (this.getDataManager() != null && this.getDataManager().getBusinessData() != null) {
            long age = this.getDataManager().getBusinessData().getAge(System.currentTimeMillis());

            if (age > 60000) {
                this.getDataManager().startFullRequest();
            }
        }
    }

    /**
     * Stale data is checked each time the activity comes to the foreground.
     */
    public void onResume() {
        super.onResume();
        checkForUpdates();
    }
}
