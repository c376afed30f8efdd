/*
 * Shows a front screen with an info panel of opening and delivery times, a card button and an
 * optional offer button, all tinted from one main color and one text color. Settings live in plain
 * fields: onCreate seeds them from the saved bundle or the arguments, onCreateView applies them to
 * freshly bound views, and onSaveInstanceState writes them back. The host activity, cast to
 * MainActivity, drives the public animation, text and color methods, and receives toCard and
 * toOffer calls from the buttons. Half a second after the view is built, a posted check reveals
 * the whole screen in the business colors once the activity's data manager reports ready.
 */
package layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gus.sinans.R;
import com.zensatec.client.AdjustedScrollView;
import com.zensatec.client.Helper;
import com.zensatec.client.MainActivity;

public class LoadingFragment extends Fragment {

    /**
     * Bundle keys shared by the newInstance arguments and the saved state; the opening and
     * delivery times are only ever written to saved state, never to the arguments.
     */
    private static final String START_WITH_LOADING = "param1";
    private static final String OPENING_TIMES = "param2";
    private static final String DELIVERY_TIMES = "param3";
    private static final String DISABLE_OFFER = "param4";
    private static final String MAIN_COLOR = "param5";
    private static final String TEXT_COLOR = "param6";

    private boolean startWithLoading = false;
    private String openingTimes = "";
    private String deliveryTimes = "";
    private boolean disableOffer = false;
    /**
     * -1 means no color has been chosen, and onCreateView skips changeColors while mainColor is
     * -1; opaque white has the same int value, 0xFFFFFFFF, so it is treated as unset too.
     */
    private int mainColor = -1;
    private int textColor = -1;

    private OnFragmentInteractionListener mListener;

    private AdjustedScrollView infoTextScroll;
    private LinearLayout infoLayout;
    private LinearLayout infoLayoutContent;
    private LinearLayout interfaceLayout;
    private LinearLayout cardButtonLayout;
    private LinearLayout offerButtonLayout;
    private TextView openingText;
    private TextView deliveryText;
    private ProgressBar cardButtonSpinner;
    private ImageView cardButtonIcon;
    private TextView offerButtonText;
    private TextView cardButtonText;

    private Animation textFadeInAnimation;
    private Animation lineDrawLowerAnimation;
    private Animation lineDrawUpperAnimation;
    private Animation cardButtonFadeInAnimation;
    private Animation interfaceSpinnerFadeOutAnimation;
    private Animation interfaceIconFadeInAnimation;
    private Animation offerButtonSlideInAnimation;
    private Animation infoScaleInAnimation;
    private Animation infoTextFadeInAnimation;
    /**
     * Created lazily by finishCardButtonLoadingAnimation and reused, so every delayed spinner hide
     * goes through the same handler.
     */
    private Handler delayedInterfaceSpinnerHideHandler;

    /**
     * Ends the spinner fade-out by hiding the spinner for good; the null check covers a run after
     * the view fields were never bound.
     */
    private Runnable delayedInterfaceSpinnerHide = new Runnable() {
        @Override
        public void run() {
            if(cardButtonSpinner != null) {
                cardButtonSpinner.setVisibility(View.INVISIBLE);
            }
        }
    };

    public LoadingFragment() {
        // Required empty public constructor
    }

    /**
     * The opening and delivery times are not part of the arguments; they start empty and arrive
     * later through setInfoText.
     */
    public static LoadingFragment newInstance(boolean startWithLoading, boolean disableOffer, int mainColor, int textColor) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putBoolean(START_WITH_LOADING, startWithLoading);
        args.putBoolean(DISABLE_OFFER, disableOffer);
        args.putInt(MAIN_COLOR, mainColor);
        args.putInt(TEXT_COLOR, textColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, so times and colors changed after
        // creation through setInfoText, changeColors or setDisableOffer survive a recreation.
        if (savedInstanceState != null) {
            startWithLoading = savedInstanceState.getBoolean(START_WITH_LOADING);
            openingTimes = savedInstanceState.getString(OPENING_TIMES);
            deliveryTimes = savedInstanceState.getString(DELIVERY_TIMES);
            disableOffer = savedInstanceState.getBoolean(DISABLE_OFFER);
            mainColor = savedInstanceState.getInt(MAIN_COLOR);
            textColor = savedInstanceState.getInt(TEXT_COLOR);
        } else if (getArguments() != null) {
            startWithLoading = getArguments().getBoolean(START_WITH_LOADING);
            disableOffer = getArguments().getBoolean(DISABLE_OFFER);
            mainColor = getArguments().getInt(MAIN_COLOR);
            textColor = getArguments().getInt(TEXT_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);

        infoLayoutContent = rootView.findViewById(R.id.front_info_layout_content);
        infoLayout = rootView.findViewById(R.id.front_info_layout);
        interfaceLayout = rootView.findViewById(R.id.front_interface_layout);
        cardButtonLayout = rootView.findViewById(R.id.front_card_button);
        offerButtonLayout = rootView.findViewById(R.id.front_offer_button);
        openingText = rootView.findViewById(R.id.front_info_opening_text);
        deliveryText = rootView.findViewById(R.id.front_info_delivery_text);
        cardButtonSpinner = rootView.findViewById(R.id.front_card_button_spinner);
        cardButtonIcon = rootView.findViewById(R.id.front_card_button_icon);
        offerButtonText = rootView.findViewById(R.id.front_offer_button_text);
        cardButtonText = rootView.findViewById(R.id.front_card_button_text);

        // without the loading animation, show the final state right away
        if(!startWithLoading) {
            showAll();
        }

        // Pushes the stored times into the new views; a fragment rebuilt from saved state gets its
        // text back here without another setInfoText call.
        setInfoText(openingTimes, deliveryTimes);

        if(mainColor != -1) {
            changeColors(mainColor, textColor);
        }

        // Runs once, 500 ms after the view is built, on the thread that created the view. Every
        // step is skipped unless the activity exists and its data manager is ready, and it only
        // acts while the info panel is not yet visible, so a screen already revealed by showAll or
        // startInfoLoadingAnimation is left as it is.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(getActivity() != null && ((MainActivity) getActivity()).getDataManager() != null && ((MainActivity) getActivity()).getDataManager().isReady()) {
                    if(infoLayout.getVisibility() != View.VISIBLE) {
                        // When the business data carries an offer, the offer button is enabled and
                        // made clickable through setDisableOffer, then slides in; without an offer
                        // the current disableOffer value decides inside showAll.
                        if(!Helper.isNothing(((MainActivity) getActivity()).getDataManager().getBusinessData().getOffer())) {
                            setDisableOffer(false);
                            startOfferButtonLoadingAnimation();
                        }
                        showAll();

                        // Business colors replace the ones from the arguments only when the
                        // business main color is set, that is, not -1.
                        if(((MainActivity) getActivity()).getDataManager().getBusinessData().getMainColor() != -1) {
                            changeColors(((MainActivity) getActivity()).getDataManager().getBusinessData().getMainColor(), ((MainActivity) getActivity()).getDataManager().getBusinessData().getTextColor());
                        }

                        ((MainActivity) getActivity()).enableAll();
                    }
                }
            }
        }, 500);

        return rootView;
    }

    /**
     * Stores the flag and applies it at once; before the views exist the null checks make this a
     * no-op on the views, and showAll applies the stored value later.
     */
    public void setDisableOffer(boolean disableOffer){
        this.disableOffer = disableOffer;
        setOfferButtonVisibility();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the name animations into their fields, then clears the flag; because
        // onSaveInstanceState now saves false, a recreated fragment goes straight to the final
        // state through showAll in onCreateView.
        if(startWithLoading) {
            startNameLoadingAnimation();
            startWithLoading = false;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context makes attaching
        // fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment has left its host.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the screen into its finished state with no animation: panels and card button visible,
     * spinner hidden, icon shown and the card button clickable, with the offer button following
     * disableOffer.
     */
    private void showAll() {
        if(infoLayout != null){
            infoLayout.setVisibility(View.VISIBLE);
        }
        if(interfaceLayout != null){
            interfaceLayout.setVisibility(View.VISIBLE);
        }
        if(cardButtonLayout != null){
            cardButtonLayout.setVisibility(View.VISIBLE);
        }
        if(cardButtonIcon != null){
            cardButtonIcon.setVisibility(View.VISIBLE);
        }
        if(cardButtonSpinner != null){
            cardButtonSpinner.setVisibility(View.INVISIBLE);
        }

        makeCardButtonClickable();

        setOfferButtonVisibility();
    }

    private void setOfferButtonVisibility(){
        // Enabled means visible with a touch listener; disabled means INVISIBLE, which keeps the
        // button's space in the layout, and the listener is removed so touches no longer reach
        // toOffer.
        if(disableOffer == false) {
            if(offerButtonLayout != null) {
                offerButtonLayout.setVisibility(View.VISIBLE);
            }
            makeOfferButtonClickable();
        } else {
            if(offerButtonLayout != null) {
                offerButtonLayout.setVisibility(View.INVISIBLE);
            }
            if(offerButtonLayout != null) {
                offerButtonLayout.setOnTouchListener(null);
            }
        }
    }

    private void startNameLoadingAnimation() {
        if(getActivity() != null) {
            if (textFadeInAnimation == null) {
                textFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_front_name);
            }
            if (lineDrawLowerAnimation == null) {
                lineDrawLowerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.draw_line_front_lower);
            }
            if (lineDrawUpperAnimation == null) {
                lineDrawUpperAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.draw_line_front);
            }
        }
    }

    /**
     * Shows the card button in its busy state, spinner visible and icon hidden, and fades it in;
     * finishCardButtonLoadingAnimation swaps the two back. Nothing happens while the fragment has
     * no activity.
     */
    public void startCardButtonLoadingAnimation() {
        if(getActivity() != null) {
            if(cardButtonFadeInAnimation == null) {
                cardButtonFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_front_card_button);
            }

            if(cardButtonLayout != null){
                cardButtonLayout.setVisibility(View.VISIBLE);
            }

            if(cardButtonSpinner != null){
                cardButtonSpinner.setVisibility(View.VISIBLE);
            }

            if(cardButtonIcon != null){
                cardButtonIcon.setVisibility(View.INVISIBLE);
            }

            if(cardButtonLayout != null) {
                cardButtonLayout.startAnimation(cardButtonFadeInAnimation);
            }
        }
    }

    /**
     * Only shows and animates the offer button; the touch listener comes from setDisableOffer or
     * showAll, not from here.
     */
    public void startOfferButtonLoadingAnimation() {
        if(getActivity() != null) {
            if(offerButtonSlideInAnimation == null) {
                offerButtonSlideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_offer_button);
            }

            if(offerButtonLayout != null){
                offerButtonLayout.setVisibility(View.VISIBLE);
            }

            if(offerButtonLayout != null) {
                offerButtonLayout.startAnimation(offerButtonSlideInAnimation);
            }
        }
    }

    /**
     * One infoTextFadeInAnimation instance is started on both text views, so the delivery and
     * opening texts fade in together.
     */
    public void startInfoLoadingAnimation() {
        if(getActivity() != null) {
            if(infoScaleInAnimation == null) {
                infoScaleInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_front_info);
            }

            if(infoTextFadeInAnimation == null) {
                infoTextFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_front_info_text);
            }

            if(infoLayout != null){
                infoLayout.setVisibility(View.VISIBLE);
            }

            if(infoLayoutContent != null) {
                infoLayoutContent.startAnimation(infoScaleInAnimation);
            }
            if(deliveryText != null) {
                deliveryText.startAnimation(infoTextFadeInAnimation);
            }
            if(openingText != null) {
                openingText.startAnimation(infoTextFadeInAnimation);
            }
        }
    }

    /**
     * The fields are updated even when the views are not ready, so onCreateView and
     * onSaveInstanceState always see the latest times. A non-empty value is appended to its label,
     * so a value of "9-17" shows as the opening label followed by 9-17; an empty value hides the
     * view with GONE, so it takes no space.
     */
    public void setInfoText(String openingTimes, String deliveryTimes) {
        this.openingTimes = openingTimes;
        this.deliveryTimes = deliveryTimes;

        if(openingText != null && getActivity() != null) {
            if(!Helper.isNothing(openingTimes)) {
                openingText.setText(getResources().getString(R.string.front_opening_text) + openingTimes);
                openingText.setVisibility(View.VISIBLE);
            } else {
                openingText.setVisibility(View.GONE);
            }
        }

        if(deliveryText != null && getActivity() != null) {
            if(!Helper.isNothing(deliveryTimes)) {
                deliveryText.setText(getResources().getString(R.string.front_delivery_text) + deliveryTimes);
                deliveryText.setVisibility(View.VISIBLE);
            } else {
                deliveryText.setVisibility(View.GONE);
            }
        }
    }

    public void makeOfferButtonClickable() {
        if(offerButtonLayout != null) {
            offerButtonLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getGlobalVisibleRect gives the button's visible area in screen coordinates,
                    // matching the raw event coordinates checked below. Returning false leaves the
                    // event to the view's own touch handling.
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    // only react when the finger is lifted inside the button
                    if ((event.getActionMasked() == MotionEvent.ACTION_UP)) {
                        // A finger pressed on the button and dragged off before lifting fails this
                        // test, so no navigation happens.
                        if(rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            ((MainActivity) getActivity()).toOffer();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Same lift-inside rule as the offer button, leading to toCard instead of toOffer.
     */
    public void makeCardButtonClickable() {
        if(cardButtonLayout != null) {
            cardButtonLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    // only react when the finger is lifted inside the button
                    if ((event.getActionMasked() == MotionEvent.ACTION_UP)) {
                        if(rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            ((MainActivity) getActivity()).toCard();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Reverses startCardButtonLoadingAnimation: the spinner fades out while the icon fades in, and
     * 600 ms later the posted runnable sets the spinner INVISIBLE so it stays gone after the fade.
     * The delayed hide is posted even when no activity is present; each call posts another run and
     * earlier ones are not removed.
     */
    public void finishCardButtonLoadingAnimation() {
        if(getActivity() != null) {
            if(interfaceSpinnerFadeOutAnimation == null) {
                interfaceSpinnerFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_front_interface_spinner);
            }
            if(interfaceIconFadeInAnimation == null) {
                interfaceIconFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_front_interface_icon);
            }

            if(cardButtonSpinner != null){
                cardButtonSpinner.startAnimation(interfaceSpinnerFadeOutAnimation);
            }
            if(cardButtonIcon != null) {
                cardButtonIcon.setVisibility(View.VISIBLE);
                cardButtonIcon.startAnimation(interfaceIconFadeInAnimation);
            }
        }

        if(delayedInterfaceSpinnerHideHandler == null){
            delayedInterfaceSpinnerHideHandler = new Handler();
        }
        delayedInterfaceSpinnerHideHandler.postDelayed(delayedInterfaceSpinnerHide, 600);
    }

    public void changeColors(int newColor, int textColor) {
        // bail out when the resources are not available (fragment not attached)
        try {
            // The returned size is thrown away; the call is only a probe that throws when the
            // fragment has no resources, so fields and views stay untouched in that case.
            getResources().getDimension(R.dimen.button_border_radius);
        } catch (Exception e){
            return;
        }
        // Stored only after the probe succeeds, so onSaveInstanceState keeps the colors that were
        // actually applied.
        this.mainColor = newColor;
        this.textColor = textColor;

        // Each view gets its own GradientDrawable instead of sharing one, since a drawable carries
        // one set of bounds for the view that draws it. The stroke width is 0, so the border color
        // does not show.
        GradientDrawable gradientDrawable1=new GradientDrawable();
        gradientDrawable1.setColor(newColor);
        gradientDrawable1.setCornerRadius(getResources().getDimension(R.dimen.button_border_radius));
        gradientDrawable1.setStroke(0, getResources().getColor(R.color.front_button_border_color));

        if(cardButtonLayout != null) {
            cardButtonLayout.setBackgroundDrawable(gradientDrawable1);
        }

        GradientDrawable gradientDrawable2=new GradientDrawable();
        gradientDrawable2.setColor(newColor);
        gradientDrawable2.setCornerRadius(getResources().getDimension(R.dimen.button_border_radius));
        gradientDrawable2.setStroke(0, getResources().getColor(R.color.front_button_border_color));

        if(offerButtonLayout != null) {
            offerButtonLayout.setBackgroundDrawable(gradientDrawable2);
        }

        // The info panel uses its own corner radius and border color resource, while keeping the
        // same fill color as the buttons.
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(newColor);
        gradientDrawable3.setCornerRadius(getResources().getDimension(R.dimen.front_info_background_border_radius));
        gradientDrawable3.setStroke(0, getResources().getColor(R.color.front_info_border_color));

        if(infoLayoutContent != null) {
            infoLayoutContent.setBackgroundDrawable(gradientDrawable3);
        }

        if(deliveryText != null) {
            deliveryText.setTextColor(textColor);
        }
        if(openingText != null) {
            openingText.setTextColor(textColor);
        }
        if(cardButtonText != null) {
            cardButtonText.setTextColor(textColor);
        }
        if(offerButtonText != null) {
            offerButtonText.setTextColor(textColor);
        }
        if(cardButtonSpinner != null) {
            // MULTIPLY scales each drawable color by textColor, so white parts of the spinner and
            // icon take textColor exactly and black parts stay black.
            cardButtonSpinner.getIndeterminateDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        }
        if(cardButtonIcon != null) {
            cardButtonIcon.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // startWithLoading is normally false here because onActivityCreated has already cleared
        // it, so a restored fragment does not replay the loading sequence.
        bundle.putBoolean(START_WITH_LOADING, startWithLoading);
        bundle.putString(OPENING_TIMES, openingTimes);
        bundle.putString(DELIVERY_TIMES, deliveryTimes);
        bundle.putBoolean(DISABLE_OFFER, disableOffer);
        bundle.putInt(MAIN_COLOR, mainColor);
        bundle.putInt(TEXT_COLOR, textColor);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Contract that onAttach demands from the host; onButtonPressed passes its Uri through it
     * while the fragment is attached.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
