/*
 * Shows the cart kept in CartData and lets the user change it. update pushes BusinessData and
 * CartData into the views, sets the filling flag while doing so, and ends in showStatus. The
 * listeners write the user's input back into cartData and then either call update or ask
 * MainActivity to refresh. Address, discount and order requests go to MainActivity's data manager.
 * receiveLocationInfo, printDiscount, emptyDiscount, emptyPreorder and onPreorderClose let outside
 * code push answers back in. Tapping a cart line opens it in DishLayout, and the bottom bar then
 * switches from ordering to saving the changed dish.
 */
package layout;

import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gus.sinans.R;
import com.zensatec.client.BusinessData;
import com.zensatec.client.CartData;
import com.zensatec.client.CartDish;
import com.zensatec.client.CartDishAdapter;
import com.zensatec.client.DishLayout;
import com.zensatec.client.Helper;
import com.zensatec.client.MainActivity;
import com.zensatec.client.PreorderLayout;

import java.net.URLEncoder;

/**
 * The cart and checkout screen: the cart lines, the totals, the order form and the order bar.
 * Use the {@link CartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CartFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores, and onCreate reads, the Serializable
     * BusinessData and CartData.
     */
    private static final String ARG_PARAM1 = "businessData";
    private static final String ARG_PARAM2 = "cartData";

    /**
     * Parallel to PAYMENT_CODES: the button at index i stands for the code at the same index, so
     * cart_payment_ec means code 9. The enabled array in update follows the same order, so all
     * three must keep the same length and order.
     */
    private static final int[] PAYMENT_BUTTONS = {R.id.cart_payment_cash, R.id.cart_payment_paypal, R.id.cart_payment_credit,
            R.id.cart_payment_sofort, R.id.cart_payment_stripe_credit, R.id.cart_payment_stripe_sofort, R.id.cart_payment_ec};
    private static final int[] PAYMENT_CODES = {0, 1, 2, 3, 7, 8, 9};

    private BusinessData businessData;
    private CartData cartData;
    // dishOpen is the copy shown in the dish panel, changedLine the cart line it replaces.
    private CartDish dishOpen;
    private CartDish changedLine;
    /**
     * Cleared when an order is sent, so further taps on the bar do nothing until enableOrderBar
     * sets it again.
     */
    private boolean orderBarEnabled = true;
    /**
     * True while update writes data into the views. Every listener checks it, so the setText and
     * setChecked calls made there are not taken as user input.
     */
    private boolean filling = false;

    private View view;
    private LinearLayout dishList;
    private TextView partialSumText, shippingText, discountText, differenceText, sumText;
    private RadioButton deliveryButton, pickupButton;
    private View addressWrapper;
    private EditText streetEdit, numberEdit, zipEdit, cityEdit;
    private TextView locationInfo, preorderText, discountInfo, statusText;
    private EditText firstNameEdit, lastNameEdit, emailEdit, phoneEdit, commentEdit, discountCodeEdit;
    private CheckBox agbCheck;
    private RelativeLayout barView;
    private TextView barText, barPrice;

    private CartDishAdapter dishAdapter;
    private DishLayout dishLayout;
    private PreorderLayout preorderLayout;

    public CartFragment() {
        // Required empty public constructor
    }

    public static CartFragment newInstance(BusinessData businessData, CartData cartData) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, businessData);
        args.putSerializable(ARG_PARAM2, cartData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both stay null, and update returns early until data is given.
        if (getArguments() != null) {
            businessData = (BusinessData) getArguments().getSerializable(ARG_PARAM1);
            cartData = (CartData) getArguments().getSerializable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cart, container, false);

        dishList = v.findViewById(R.id.cart_dish_list);
        partialSumText = v.findViewById(R.id.cart_partial_sum);
        shippingText = v.findViewById(R.id.cart_shipping);
        discountText = v.findViewById(R.id.cart_discount);
        differenceText = v.findViewById(R.id.cart_difference);
        sumText = v.findViewById(R.id.cart_sum);
        deliveryButton = v.findViewById(R.id.cart_delivery);
        pickupButton = v.findViewById(R.id.cart_pickup);
        addressWrapper = v.findViewById(R.id.cart_address_wrapper);
        streetEdit = v.findViewById(R.id.cart_street);
        numberEdit = v.findViewById(R.id.cart_number);
        zipEdit = v.findViewById(R.id.cart_zip);
        cityEdit = v.findViewById(R.id.cart_city);
        locationInfo = v.findViewById(R.id.cart_location_info);
        preorderText = v.findViewById(R.id.cart_preorder_text);
        firstNameEdit = v.findViewById(R.id.cart_first_name);
        lastNameEdit = v.findViewById(R.id.cart_last_name);
        emailEdit = v.findViewById(R.id.cart_email);
        phoneEdit = v.findViewById(R.id.cart_phone);
        commentEdit = v.findViewById(R.id.cart_comment);
        discountCodeEdit = v.findViewById(R.id.cart_discount_code);
        discountInfo = v.findViewById(R.id.cart_discount_text);
        agbCheck = v.findViewById(R.id.cart_agb);
        statusText = v.findViewById(R.id.cart_status);
        barView = v.findViewById(R.id.cart_bar_background);
        barText = v.findViewById(R.id.cart_bar_text);
        barPrice = v.findViewById(R.id.cart_bar_price_text);
        dishLayout = new DishLayout(getContext(), (MainActivity) getActivity(), v, null, this);
        preorderLayout = new PreorderLayout(v, this, null);

        ((RadioGroup) v.findViewById(R.id.cart_delivery_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group's check is cleared. That case and changes made by
                // update itself are ignored; otherwise the refresh goes through
                // MainActivity.updateCardCart.
                if (!filling && checkedId != -1) {
                    cartData.setDelivery(checkedId == R.id.cart_delivery);
                    ((MainActivity) getActivity()).updateCardCart();
                }
            }
        });
        ((RadioGroup) v.findViewById(R.id.cart_payment_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the code at the checked button's index. For example, checking
                // cart_payment_stripe_credit at index 4 stores 7, and then update redraws.
                for (int i = 0; i < PAYMENT_BUTTONS.length; i++) {
                    if (!filling && PAYMENT_BUTTONS[i] == checkedId) {
                        cartData.setPayment(PAYMENT_CODES[i]);
                        update(businessData, cartData);
                    }
                }
            }
        });
        agbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!filling) {
                    cartData.setReadAgb(isChecked);
                    update(businessData, cartData);
                }
            }
        });
        // The five contact fields share formWatcher, which copies all five into cartData on any
        // change.
        for (EditText field : new EditText[]{firstNameEdit, lastNameEdit, emailEdit, phoneEdit, commentEdit}) {
            field.addTextChangedListener(formWatcher);
        }
        v.findViewById(R.id.cart_address_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same form as the address of a logged-in user: street, zip, city, form-encoded.
                String address = streetEdit.getText() + ", " + zipEdit.getText() + ", " + cityEdit.getText();
                try {
                    // "Main Street, 10115, Berlin" becomes "Main+Street%2C+10115%2C+Berlin". The
                    // house number is sent separately, not encoded. If encoding throws, the
                    // unencoded text is sent.
                    address = URLEncoder.encode(address, "utf-8");
                } catch (Exception ignored) {

                }
                ((MainActivity) getActivity()).getDataManager().requestLocation(address, numberEdit.getText().toString());
            }
        });
        v.findViewById(R.id.cart_discount_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing udid is sent as an empty string. The code is trimmed and sent with the
                // cart's preorder state.
                String udid = cartData.getUdid() == null ? "" : cartData.getUdid();
                ((MainActivity) getActivity()).getDataManager().requestDiscountCheck(discountCodeEdit.getText().toString().trim(),
                        udid, cartData.isPreorderSelected(), cartData.getPreorderValue());
            }
        });
        v.findViewById(R.id.cart_agb_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).toAGB();
            }
        });
        preorderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preorderLayout.openPreoderPicker(true);
            }
        });

        // The device's ANDROID_ID becomes the cart's udid once, only when none is set yet. The
        // discount check sends it.
        if (cartData != null && cartData.getUdid() == null) {
            cartData.setUdid(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        view = v;
        // view is set just before this call, so this is the first update that draws. Earlier calls
        // only stored the data.
        update(businessData, cartData);
        return v;
    }

    private final TextWatcher formWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while update fills the fields. Otherwise filling firstNameEdit would copy
            // the still-old last name, email and others back over the values that update is about
            // to fill.
            if (filling || cartData == null) {
                return;
            }
            cartData.setFirstName(firstNameEdit.getText().toString());
            cartData.setLastName(lastNameEdit.getText().toString());
            cartData.setEmail(emailEdit.getText().toString());
            cartData.setPhone(phoneEdit.getText().toString());
            cartData.setComment(commentEdit.getText().toString());
            showStatus();
        }
    };

    /**
     * Only stores the value; nothing is redrawn until update runs.
     */
    public void setBusinessData(BusinessData businessData) {
        this.businessData = businessData;
    }

    public void setCartData(CartData cartData) {
        this.cartData = cartData;
    }

    public BusinessData getBusinessData() {
        return businessData;
    }

    public void update(BusinessData businessData, CartData cartData) {
        update(businessData, cartData, false);
    }

    /**
     * With voucherUpdate true, everything is redrawn except the preorder picker.
     */
    public void update(BusinessData businessData, CartData cartData, boolean voucherUpdate) {
        this.businessData = businessData;
        this.cartData = cartData;
        // Before onCreateView or while detached, only the new data is stored; the next full call
        // draws it.
        if (view == null || cartData == null || getContext() == null) {
            return;
        }
        filling = true;

        // The adapter is built once and then refreshed with the new cart. The rows below are
        // rebuilt every time, each with its own click listener.
        if (dishAdapter == null) {
            dishAdapter = new CartDishAdapter(getContext(), cartData, this);
        } else {
            dishAdapter.update(cartData);
        }
        dishList.removeAllViews();
        for (int i = 0; i < dishAdapter.getCount(); i++) {
            final int position = i;
            View row = dishAdapter.getView(i, null, dishList);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeLine(position);
                }
            });
            dishList.addView(row);
        }

        if (businessData != null) {
            // Moves the cart off a mode the business does not allow: delivery falls back to
            // pickup, and pickup to delivery.
            if (!businessData.isDeliveryAllowed() && cartData.isDelivery()) {
                cartData.setDelivery(false);
            } else if (!businessData.isPickupAllowed() && !cartData.isDelivery()) {
                cartData.setDelivery(true);
            }
            deliveryButton.setVisibility(businessData.isDeliveryAllowed() ? View.VISIBLE : View.GONE);
            pickupButton.setVisibility(businessData.isPickupAllowed() ? View.VISIBLE : View.GONE);
            // Same order as PAYMENT_BUTTONS and PAYMENT_CODES.
            boolean[] enabled = {businessData.isCashEnabled(), businessData.isPaypalEnabled(), businessData.isCreditEnabled(),
                    businessData.isSofortEnabled(), businessData.isStripeCreditEnabled(), businessData.isStripeSofortEnabled(),
                    businessData.isEcEnabled()};
            for (int i = 0; i < PAYMENT_BUTTONS.length; i++) {
                RadioButton button = view.findViewById(PAYMENT_BUTTONS[i]);
                button.setVisibility(enabled[i] ? View.VISIBLE : View.GONE);
                // Codes in PAYMENT_CODES are distinct, so at most one button is checked. A code
                // not in the list leaves all of them unchecked.
                button.setChecked(cartData.getPayment() == PAYMENT_CODES[i]);
            }
            // The dish and preorder parts are refreshed only once categories are loaded.
            if (businessData.getCategories() != null) {
                dishLayout.update(businessData);
                if (!voucherUpdate) {
                    preorderLayout.update(businessData, cartData, (MainActivity) getActivity(), preorderText);
                }
                preorderText.setVisibility(businessData.getPreorderDays() != null && businessData.getPreorderDays().size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
        deliveryButton.setChecked(cartData.isDelivery());
        pickupButton.setChecked(!cartData.isDelivery());
        addressWrapper.setVisibility(cartData.isDelivery() ? View.VISIBLE : View.GONE);
        // These setChecked calls fire the listeners, which do nothing while filling is true.
        agbCheck.setChecked(cartData.isReadAgb());

        // fill writes only non-null values that differ. A null in CartData leaves what the user
        // typed, and an unchanged field is not set again.
        fill(firstNameEdit, cartData.getFirstName());
        fill(lastNameEdit, cartData.getLastName());
        fill(emailEdit, cartData.getEmail());
        fill(phoneEdit, cartData.getPhone());
        fill(commentEdit, cartData.getComment());
        fill(streetEdit, cartData.getStreet());
        fill(numberEdit, cartData.getNumber());
        fill(zipEdit, cartData.getZip());
        fill(cityEdit, cartData.getCity());
        // filling ends before the totals, which have no listeners.
        filling = false;

        partialSumText.setText(getString(R.string.cart_partial_sum, Helper.printPrice(cartData.getPartialSum())));
        shippingText.setText(getString(R.string.cart_shipping, Helper.printPrice(cartData.getShipping())));
        shippingText.setVisibility(cartData.isDelivery() ? View.VISIBLE : View.GONE);
        // The shown discount adds the code discount and the business discount: 150 and 50 give
        // 200. It is hidden when the sum is 0.
        int discount = cartData.getCurrentDiscount() + cartData.getCurrentBusinessDiscount();
        discountText.setText(getString(R.string.cart_discount, Helper.printPrice(discount)));
        discountText.setVisibility(discount > 0 ? View.VISIBLE : View.GONE);
        differenceText.setText(getString(R.string.cart_difference, Helper.printPrice(cartData.getDifference())));
        // The difference is shown only for delivery and only when above 0.
        differenceText.setVisibility(cartData.isDelivery() && cartData.getDifference() > 0 ? View.VISIBLE : View.GONE);
        sumText.setText(getString(R.string.cart_sum, Helper.printPrice(cartData.getSum())));
        // printDiscount runs only for a valid code; otherwise discountInfo keeps whatever it last
        // showed.
        if (cartData.isDiscountValid()) {
            printDiscount();
        }
        // Rewritten only when an address is set. Otherwise locationInfo keeps its last text, such
        // as the error set in receiveLocationInfo.
        if (cartData.isAddressSet()) {
            locationInfo.setText(getString(R.string.cart_shipping, Helper.printPrice(cartData.getOriginalShipping())) + "\n"
                    + getString(R.string.cart_minimum, Helper.printPrice(cartData.getMinimumPrice()), Helper.printPrice(cartData.getFreePurchase())));
        }
        // showStatus runs after filling is false and re-checks the cart against the new data.
        showStatus();
    }

    private void fill(EditText field, String value) {
        // Comparing with the current text skips setText when nothing changed, so the field is not
        // rewritten and its watcher does not fire.
        if (value != null && !value.equals(field.getText().toString())) {
            field.setText(value);
        }
    }

    private void showStatus() {
        // checkCart runs first so getCartStatus matches the current data. A null status hides the
        // line and, in orderListener, allows ordering.
        cartData.checkCart();
        String status = cartData.getCartStatus();
        statusText.setText(status == null ? "" : status);
        statusText.setVisibility(status == null ? View.GONE : View.VISIBLE);
        // While a dish is open the bar belongs to the dish editor and is left as it is.
        if (dishOpen == null) {
            openCardBar(false, false);
        }
    }

    private void changeLine(int position) {
        // The open dish is a new CartDish filled from this line. The cart line is changed only
        // when changeDishListener passes both to cartData.editDish.
        changedLine = cartData.getDishes().get(position);
        CartDish copy = new CartDish(changedLine.getDish());
        copy.setCount(changedLine.getCount());
        copy.setComment(changedLine.getComment());
        copy.setVariantNum(changedLine.getVariantNum());
        copy.setExtras(changedLine.getExtras());
        copy.setSum(changedLine.getSum());
        dishOpen = copy;
        dishLayout.showDish(true, copy);
    }

    /**
     * null means the address is delivered to; otherwise the text says why not.
     */
    public void receiveLocationInfo(String error) {
        // On error the address is marked unset and the text shown. Because isAddressSet is then
        // false, the update below does not overwrite that text. A null error only triggers the
        // update.
        if (error != null) {
            cartData.setAddressSet(false);
            if (locationInfo != null) {
                locationInfo.setText(error);
            }
        }
        update(businessData, cartData);
    }

    public void printDiscount() {
        // discountInfo is null before onCreateView; nothing is shown then.
        if (discountInfo == null) {
            return;
        }
        if (cartData.isDiscountValid()) {
            discountInfo.setText(getString(R.string.cart_discount_valid, cartData.getDiscountCode(), Helper.printPrice(cartData.getCurrentDiscount())));
        } else {
            discountInfo.setText(R.string.cart_discount_invalid);
        }
    }

    public void emptyDiscount() {
        if (discountInfo != null) {
            discountInfo.setText("");
            discountCodeEdit.setText("");
        }
    }

    public void emptyPreorder() {
        if (preorderText != null) {
            preorderText.setText(R.string.cart_preorder);
        }
    }

    public void onPreorderClose() {
        // Redraws only when both day and time are chosen; -1 marks either as unset.
        if (cartData.getPreorderTime() != -1 && cartData.getPreorderDay() != -1) {
            update(businessData, cartData);
        }
    }

    public boolean isDishOpen() {
        return dishOpen != null;
    }

    public void closeDish(boolean animate) {
        dishOpen = null;
        if (dishLayout != null) {
            dishLayout.closeDish(animate);
        }
    }

    /**
     * Clears only the open-dish marker, without calling DishLayout.
     */
    public void closeDish() {
        dishOpen = null;
    }

    public void enableOrderBar() {
        orderBarEnabled = true;
        if (dishOpen == null) {
            openCardBar(false, false);
        }
    }

    View.OnClickListener orderListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A status message blocks the order with a toast. Otherwise orderBarEnabled lets one
            // request through, and the bar is redrawn in grey until enableOrderBar.
            cartData.checkCart();
            if (cartData.getCartStatus() != null) {
                Toast.makeText(getContext(), cartData.getCartStatus(), Toast.LENGTH_LONG).show();
            } else if (orderBarEnabled) {
                orderBarEnabled = false;
                openCardBar(false, false);
                ((MainActivity) getActivity()).getDataManager().requestOrderSend();
            }
        }
    };

    View.OnClickListener changeDishListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // checkDish(false) returns a message when the edited dish cannot be saved; the dish
            // stays open then.
            String error = dishLayout.checkDish(false);
            if (error != null) {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                return;
            }
            // Replaces the original line with the edited dish. closeDish(true) then clears
            // dishOpen, so later showStatus calls draw the order bar again.
            cartData.editDish(changedLine, dishLayout.getCurrentDish());
            closeDish(true);
            ((MainActivity) getActivity()).updateCardCart();
        }
    };

    public void openCardBar(boolean animate, boolean checkout) {
        if (barView == null || cartData == null) {
            return;
        }
        barText.setText(R.string.cart_bar_order);
        barPrice.setText(Helper.printPrice(cartData.getSum()));
        // The normal colour only when ordering is enabled and the last checked status is null;
        // grey otherwise.
        barView.setBackgroundResource(orderBarEnabled && cartData.getCartStatus() == null ? R.color.cart_bar_background : R.color.cart_bar_background_grey);
        barView.setOnClickListener(orderListener);
    }

    public void openDishBar(boolean animate, int price, boolean fit, boolean skipText) {
        if (barView == null) {
            return;
        }
        barText.setText(R.string.cart_bar_change_dish);
        barPrice.setText(Helper.printPrice(price));
        // fit picks the normal colour, otherwise grey. Tapping then saves the dish through
        // changeDishListener.
        barView.setBackgroundResource(fit ? R.color.cart_bar_background : R.color.cart_bar_background_grey);
        barView.setOnClickListener(changeDishListener);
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
