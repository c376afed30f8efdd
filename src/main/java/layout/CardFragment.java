/*
 * Shows a business's dishes in an expandable list grouped by category, with a bottom bar that has
 * two modes. In cart mode the bar shows the cart total and dish count and opens the cart. While a
 * dish is open, the bar shows that dish's price and adds it to the cart. Business and cart data
 * come in as serialized arguments from newInstance. update pushes them to the list adapter, a
 * DishLayout and a PreorderLayout, and onCreateView calls update once the views exist. The open
 * dish survives recreation through onSaveInstanceState and onCreate, and the hosting context must
 * implement OnFragmentInteractionListener or attaching throws.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gus.sinans.R;
import com.zensatec.client.BusinessData;
import com.zensatec.client.CardListAdapter;
import com.zensatec.client.CartData;
import com.zensatec.client.CartDish;
import com.zensatec.client.Dish;
import com.zensatec.client.DishLayout;
import com.zensatec.client.Helper;
import com.zensatec.client.MainActivity;
import com.zensatec.client.PreorderLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CardFragment extends Fragment {
    /**
     * Bundle keys: the first two carry the factory arguments, and the last two carry the open dish
     * and its id in saved instance state.
     */
    private static final String ARG_PARAM1 = "businessData";
    private static final String ARG_PARAM2 = "cartData";
    private static final String ARG_PARAM3 = "dishOpen";
    private static final String ARG_PARAM4 = "dishId";


    /**
     * Replaced on every update call, so they hold the latest data passed in rather than only the
     * creation arguments.
     */
    private BusinessData businessData;
    private CartData cartData;
    /**
     * Non-null while a dish is shown; update reopens it and isDishOpen reports on it.
     */
    private CartDish dishOpen;
    private int dishId;

    private OnFragmentInteractionListener mListener;

    private Context mContext;

    /**
     * Bar and list views stay null until onCreateView runs, which is why the bar and update
     * methods check them before use.
     */
    TextView barCountText;
    RelativeLayout barCountBackground;
    TextView barText;
    RelativeLayout barView;
    TextView barPrice;
    ExpandableListView expListView;
    /**
     * Created once, lazily, in update; later calls only feed it new business data.
     */
    CardListAdapter listAdapter;



    private PreorderLayout preorderLayout;
    private DishLayout dishLayout;

    /**
     * Each animation is loaded on first use and then reused, and its listener is reassigned every
     * time the bar switches mode.
     */
    private Animation barTextSlideIn;
    private Animation barTextSlideInCard;
    private Animation barTextZoom;
    private Animation barTextZoomBack;
    private Animation barTextZoomBackPrice;
    private Animation barTextZoomPrice;
    private Animation barTextSlideOut;
    private Animation barTextSlideOutCard;

    public CardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param businessData Parameter 1.
     * @param cartData Parameter 2.
     * @return A new instance of fragment CardFragment.
     */
    public static CardFragment newInstance(BusinessData businessData, CartData cartData) {
        // Both objects go in as Serializable, so their classes must be serializable for onCreate
        // to read them back.
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, businessData);
        args.putSerializable(ARG_PARAM2, cartData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state restores only the open dish; business and cart data are always re-read from
        // the arguments, so after recreation they are the creation-time values.
        if(savedInstanceState!= null){
            dishOpen = (CartDish) savedInstanceState.getSerializable(ARG_PARAM3);
            dishId = savedInstanceState.getInt(ARG_PARAM4);
        }
        if (getArguments() != null) {
            businessData = (BusinessData) getArguments().getSerializable(ARG_PARAM1);
            cartData = (CartData) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_card, container, false);

        // Views must be bound before update and openCardBar run, because both write to them
        // directly.
        expListView = (ExpandableListView) v.findViewById(R.id.card_listview);
        barCountBackground = (RelativeLayout) v.findViewById(R.id.card_bar_count_background);
        barCountText = (TextView) v.findViewById(R.id.card_bar_count);
        barPrice = (TextView) v.findViewById(R.id.card_bar_price_text);
        barText = (TextView) v.findViewById(R.id.card_bar_text);
        barView = (RelativeLayout) v.findViewById(R.id.card_bar_background);
        // Both helper layouts work on the same inflated view and get this fragment so they can
        // call back into it.
        dishLayout = new DishLayout(getContext(), (MainActivity) getActivity(), v, this, null);
        preorderLayout = new PreorderLayout(v, null, this);

        barView.setOnClickListener(toCartListener);
        // Fills the list and bar from the argument data, and reopens a dish restored from saved
        // state.
        update(businessData, cartData);


        return v;
    }

    public void setBusinessData(BusinessData businessData) {
        this.businessData = businessData;
    }

    public void setCartData(CartData cartData) {
        this.cartData = cartData;
    }

    public void update(BusinessData businessData, CartData cartData){
        update(businessData, cartData, false);

    }
    /**
     * The data is stored first; everything else runs only when business data has categories. When
     * voucherUpdate is true, the preorder layout is left untouched.
     */
    public void update(BusinessData businessData, CartData cartData, boolean voucherUpdate){
        this.cartData = cartData;
        this.businessData = businessData;
     if(businessData != null && businessData.getCategories() != null){
         if(listAdapter == null) {
             listAdapter = new CardListAdapter(businessData,  getContext());
         }
            // If update runs before onCreateView, the list is null, so only the adapter gets the
            // new data.
            if(expListView!= null) {
                expListView.setAdapter(listAdapter);

                // getResources needs the fragment to be attached, so the indicator is styled only
                // then.
                if(isAdded()) {
                    Drawable d = getResources().getDrawable(R.drawable.card_list_indicator);
                    // A text color of -1 means none is set, and the indicator falls back to white.
                    if (businessData.getTextColor()!=-1) {
                        d.setColorFilter(businessData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                    else{
                        d.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
                    }
                    // On API 22 and below the group indicator is removed entirely; newer versions
                    // get the tinted drawable at zero relative bounds.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        expListView.setGroupIndicator(null);
                    } else {

                        expListView.setGroupIndicator(d);
                        expListView.setIndicatorBoundsRelative(0, 0);
                    }
                }
                expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                        Dish dish = (Dish) listAdapter.getChild(groupPosition, childPosition);
                        openDish(dish);

                        // Returning false leaves the click unconsumed, so the list's default
                        // child-click handling still runs.
                        return false;
                    }
                });

                // A dish that is still open, or restored from saved state, is shown again;
                // otherwise the bar goes to cart mode without animation or text change.
                if(dishOpen != null){
                    requestDishInfo(dishOpen);
                }
                else{
                    openCardBar(false,false);
                }

            }
        if(dishLayout != null){
            dishLayout.update(businessData);
        }
       if(!voucherUpdate) {
           if (preorderLayout != null) {
               preorderLayout.update(businessData, cartData, (MainActivity) getActivity(), null);
           }
       }
        // Non-null here, because the adapter is created earlier in this same branch.
        listAdapter.update(businessData);

     if(expListView != null) {
         // Forces the visible rows to redraw with the data just passed in.
         expListView.invalidateViews();
     }


    }
    }

    public void showPreorderSelect(){

     if(preorderLayout != null){
        preorderLayout.openPreoderPicker(true);
     }
    }
    public void closePreorderSelect(){
        if(preorderLayout != null) {
            preorderLayout.closePreorderPicker(false);

        }
    }

    /**
     * The cart fragment is refreshed only when both a preorder day and time are set, meaning
     * neither is -1.
     */
    public void onPreorderClose(){
        if(cartData.getPreorderTime() != -1 && cartData.getPreorderDay() != -1) {
            ((MainActivity) getActivity()).getCartFragment().update(businessData, cartData);
        }
    }
    private void openDish(Dish dish) {
        // Each tap builds a new CartDish around the catalogue dish, so choices made in the open
        // dish stay off the shared Dish.
        requestDishInfo(new CartDish(dish));
    }

    /**
     * If the dish's extra info is already loaded it is shown at once. Otherwise the data manager
     * is asked for the extras, and nothing is shown until receiveDishInfo is called.
     */
    private void requestDishInfo(CartDish dish){
        if(dish.getDish().infoReady()){
            receiveDishInfo(dish);
        }
        else {
            ((MainActivity) getActivity()).getDataManager().requestExtras(dish);
            mContext = getContext();
        }

    }

    /**
     * With a dish already open, the new one is swapped in without animation or update(). A fresh
     * open calls update() first and then animates the dish in.
     */
    public void receiveDishInfo(CartDish dish) {
        if(dishOpen!= null){
            showDish(false, dish);
        }
        else{
            dish.update();
            showDish(true, dish);
        }
    }


    public void showDish(boolean animate, CartDish dishOpen) {
        // Recorded as open even when dishLayout is null, so a later update can show it.
        this.dishOpen = dishOpen;
        if(dishLayout != null) {
            dishLayout.showDish(animate, dishOpen);
        }
    }

    /**
     * checkDish returns an error message, or null when the dish can be added. An error is shown as
     * a long toast and makes the method return false, so the dish stays open.
     */
    private boolean tryToAdd() {
        if(dishLayout != null){
            String error = dishLayout.checkDish(false);
            if(error != null){
                Toast.makeText(getContext(), error ,Toast.LENGTH_LONG ).show();
                return false;
            }
            if(cartData != null && dishLayout != null) {
                cartData.add(dishLayout.getCurrentDish());
                ((MainActivity) getActivity()).updateCart();
            }
            return true;
        }
        return false;

    }
    public boolean isDishOpen(){
        return dishOpen != null;
    }

    /**
     * Cart-mode bar click; the activity is null once the fragment is detached, and then the click
     * does nothing.
     */
    View.OnClickListener toCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            if(activity != null){
                activity.toCart();
            }
        }
    };


    /**
     * Clears the open dish and lets DishLayout hide it, animated or not.
     */
    public void closeDish(boolean animate) {
        dishOpen = null;
        if(dishLayout != null){
            dishLayout.closeDish(animate);
        }
    }
    /**
     * Only forgets the open dish and leaves the dish view as it is.
     */
    public void closeDish() {
        dishOpen = null;
    }


    /**
     * Does nothing after onDetach, which clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    /**
     * Switches the bar to cart mode: the count badge is shown, price and count come from the cart,
     * and a click opens the cart. With no cart data it shows a price of 0 and a count of "0".
     */
    public void openCardBar(boolean animate, boolean skipText) {
        if(barCountBackground != null) {
            barCountBackground.setVisibility(View.VISIBLE);
        }
        if(cartData != null){
            barPrice.setText(Helper.printPrice(cartData.getPartialSum()  ));
            barCountText.setText("" + cartData.getDishNum());
        }
        else{
            barPrice.setText(Helper.printPrice(0));
            barCountText.setText("0" );

        }
        barView.setOnClickListener(toCartListener);
        barView.setBackgroundResource(R.color.card_cart_bar_background);
        // The animation held in barTextSlideOutCard runs first, and its end listener swaps in the
        // cart text and starts barTextSlideInCard. That second animation's listener is cleared so
        // its end triggers nothing.
        if(animate){
            if(barTextSlideInCard == null){
                barTextSlideInCard = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_slide_up_out);
            }

            if(barTextSlideOutCard == null){
                barTextSlideOutCard = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_slide_up);
            }
            barTextSlideInCard.setAnimationListener(null);
            barTextSlideOutCard.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(barText != null && barTextSlideInCard!= null) {
                        barText.setText(getResources().getText(R.string.card_bar_article));
                        barText.startAnimation(barTextSlideInCard);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if(barText != null && barTextSlideOutCard != null) {
                barText.startAnimation(barTextSlideOutCard);
            }
        }
        else if(!skipText){
            if(getContext() != null)
            barText.setText(getResources().getText(R.string.card_bar_article));
        }

    }

    /**
     * Dish-mode bar click: the dish is closed and the bar animates only when it was actually
     * added.
     */
    View.OnClickListener addDishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(tryToAdd()) {
                closeDish(true);
                addDishToBarAnimation();
            }
        }
    };


    /**
     * The badge and the price each get their own zoom and zoom-back objects, because each
     * animation's end listener starts the zoom-back on its own view. Both zooms start together.
     */
    private void addDishToBarAnimation(){

        if(barTextZoom == null){
            barTextZoom = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_zoom);
        }

        if(barTextZoomPrice == null){
            barTextZoomPrice = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_zoom);
        }
        if(barTextZoomBack == null){
            barTextZoomBack = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_zoom_back);
        }
        if(barTextZoomBackPrice == null){
            barTextZoomBackPrice = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_zoom_back);
        }
            barTextZoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(barCountBackground != null && barTextZoomBack != null) {
                    barCountBackground.startAnimation(barTextZoomBack);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if(barCountBackground != null && barTextZoom!= null) {
            barCountBackground.startAnimation(barTextZoom);
        }


        barTextZoomPrice.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(barPrice != null && barTextZoomBackPrice != null) {
                    barPrice.startAnimation(barTextZoomBackPrice);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if(barPrice != null && barTextZoomPrice != null) {
            barPrice.startAnimation(barTextZoomPrice);
        }


    }

    /**
     * Switches the bar to dish mode: the badge is hidden, the dish's price is shown, and a click
     * tries to add the dish. fit chooses the normal background, and otherwise the grey one is
     * used.
     */
    public void openDishBar(boolean animate, int price, boolean fit, boolean skipText) {
        if(barCountBackground != null){
            // Stops any zoom from a previous add that is still running before the badge is hidden.
            barCountBackground.clearAnimation();
            barCountBackground.setVisibility(View.INVISIBLE);
        }
        barPrice.setText(Helper.printPrice(price));
        if(fit) {
            barView.setBackgroundResource(R.color.card_cart_bar_background);
        }
        else{
            barView.setBackgroundResource(R.color.card_cart_bar_background_grey);

        }
        barView.setOnClickListener(addDishListener);

        // Mirrors openCardBar with the slide-down animations: barTextSlideIn runs first, then its
        // end listener sets the add-to-cart text and starts barTextSlideOut.
        if(animate){
            if(barTextSlideIn == null){
                barTextSlideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_slide_down_out);
            }

            if(barTextSlideOut == null){
                barTextSlideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.card_bar_text_slide_down);
            }
            barTextSlideOut.setAnimationListener(null);
            barTextSlideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(barText != null && barTextSlideOut!= null) {
                        barText.setText(getResources().getText(R.string.card_add_dish_to_cart));
                        barText.startAnimation(barTextSlideOut);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if(barText != null && barTextSlideIn != null) {
                barText.startAnimation(barTextSlideIn);
            }
        }
        else if(!skipText) {
            if(barText != null) {
                barText.setText(getResources().getText(R.string.card_add_dish_to_cart));
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // mContext is kept only when the context is an Activity.
        if(context instanceof Activity) {
            mContext = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The open dish is written before super, so a recreated fragment can reopen it in onCreate
        // and update.
        outState.putSerializable(ARG_PARAM3, dishOpen);
        outState.putInt(ARG_PARAM4, dishId);
        super.onSaveInstanceState(outState);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
