/*
 * Runs a preorder picker panel with a day spinner and a time spinner. The spinners are filled from
 * the business's preorder days and kept in step with the day and time indices stored in the cart.
 * update, or quickUpdate, which replays the last stored arguments, fills both spinners and wires
 * their listeners. Picking a day refills the times; picking a time stores the choice in the cart,
 * asks the data manager for preorder dishes and closes the panel. While requestStarted has been
 * called and requestFinished has not, update only stores its arguments and both listeners ignore
 * input. Closing the panel notifies whichever parent fragments were given.
 */
package com.zensatec.client;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import layout.CardFragment;
import layout.CartFragment;

public class PreorderLayout {
    private LinearLayout preorderSelect;
    private RelativeLayout preorderSelectBackground;
    private View preorderDivider;
    private Spinner preorderDaySpinner;
    private Spinner preorderTimeSpinner;
    private ImageView preorderClose;

    private CartData cartData;
    private BusinessData businessData;
    private TextView responseView;
    /**
     * Set by requestStarted and cleared by requestFinished; while true, update returns early and
     * both spinner listeners do nothing.
     */
    private boolean requestingPreorder = false;
    private Context context;
    /**
     * Each spinner listener swallows the first event it sees while its flag is true.
     * daySpinnerBlocked is only ever set true here, so only the very first day event is skipped.
     */
    private boolean daySpinnerBlocked = true;
    private boolean timeSpinnerBlocked = true;

    /**
     * The parents are stored before the null check, so close notifications still reach them. With
     * a null view every widget stays null, and later methods skip their view work through their
     * own null checks.
     */
    public PreorderLayout(View view, CartFragment cartFragment, CardFragment cardFragment) {
        cartParent = cartFragment;
        cardParent = cardFragment;
        if(view == null)
            return;
        preorderClose = view.findViewById(R.id.preorder_close_button);
        preorderDivider = view.findViewById(R.id.preorder_divider);
        preorderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePreorderPicker(true);
            }
        });

        preorderDaySpinner = view.findViewById(R.id.day_spinner);
        preorderTimeSpinner = view.findViewById(R.id.time_spinner);
        preorderSelectBackground = view.findViewById(R.id.cart_preorder_select_bg);
        preorderSelect = view.findViewById(R.id.cart_preorder_select);
    }

    public void quickUpdate(){
        // Needs all four values from an earlier update. The Context field is only ever assigned
        // update's MainActivity argument, so the cast back holds.
        if(businessData != null && cartData != null && context != null && responseView != null)
            update(businessData, cartData, (MainActivity)context, responseView);
    }

    public void update(BusinessData businessData, CartData cartData, final MainActivity context, final TextView responseView){
        // These three are stored before the requestingPreorder check, so a quickUpdate after the
        // request uses the newest data. context is only refreshed once no request is running.
        this.businessData = businessData;
        this.cartData = cartData;
        this.responseView = responseView;
        if(requestingPreorder)
            return;
        this.context = context;
        // A main colour of -1 means none is set, and the divider keeps its layout colour.
        if(businessData.getMainColor() != -1)
            if(preorderDivider != null) {
                preorderDivider.setBackgroundColor(businessData.getMainColor());
            }
        if(preorderDaySpinner == null || preorderTimeSpinner == null || context == null)
            return;
        ArrayList<String> dayItems = new ArrayList<String>();
        // The header entry sits at position 0, so spinner position p stands for preorder day p-1.
        dayItems.add("Datum");
        for(Day day : businessData.getPreorderDays()){
            dayItems.add(Helper.printDay(day.getDay()+""));
        }
        // The day adapter is attached on every call, so the spinner shows the day list the
        // listeners index.
        ArrayAdapter<String> daySpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, dayItems);
        preorderDaySpinner.setAdapter(daySpinnerAdapter);
        // Position is the stored day plus one, clamped to the last entry. A stored day of -1
        // selects the header at 0; a stored day of 5 with three days (count 4) selects position 3,
        // the last day.
        if(cartData.getPreorderDay()+1 < preorderDaySpinner.getCount())
            preorderDaySpinner.setSelection(cartData.getPreorderDay()+1);
        else
            preorderDaySpinner.setSelection(preorderDaySpinner.getCount()-1);
        // Holds the raw stored index, which may be -1 or past the list; the time list below falls
        // back to day 0 in those cases.
        lastPreorderDaySelected = cartData.getPreorderDay();
        // The time list starts out with the times of the stored preorder day, else of the first
        // one. The day listener swaps it when another day is picked.
        if(businessData.getPreorderDays().size() > 0){
            ArrayList<String> timeItems = new ArrayList<String>();
            timeItems.add("Uhrzeit");
            int timeDay = lastPreorderDaySelected >= 0 && lastPreorderDaySelected < businessData.getPreorderDays().size() ? lastPreorderDaySelected : 0;
            for(Time time : businessData.getPreorderDays().get(timeDay).getTimes()){
                timeItems.add(Helper.printTime(time.getHour()+"")+":"+Helper.printTime(time.getMinute()+""));
            }
            if(context != null){
                ArrayAdapter<String> timeSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, timeItems);
                preorderTimeSpinner.setAdapter(timeSpinnerAdapter);
            }
        }
        // Same clamping as for the day. With no preorder days the time spinner keeps whatever
        // adapter it already had.
        if(cartData.getPreorderTime()+1 < preorderTimeSpinner.getCount())
            preorderTimeSpinner.setSelection(cartData.getPreorderTime()+1);
        else
            preorderTimeSpinner.setSelection(preorderTimeSpinner.getCount()-1);

        // The listeners below capture this list; each update call attaches new listeners with the
        // current list.
        final ArrayList<Day> preorderDays = businessData.getPreorderDays();
        // Only when both a day and a time are stored. For example, day 1 and time 2 show "<day 1>
        // - HH:MM". Parts whose index is out of range are left blank, down to " - :".
        if(cartData.getPreorderDay() != -1 && cartData.getPreorderTime() != -1)
            if(responseView != null)
                responseView.setText( (preorderDays.size() > cartData.getPreorderDay() ? Helper.printDay(preorderDays.get(cartData.getPreorderDay()).getDay())+"" : "") + " - " +
                        (preorderDays.size() > cartData.getPreorderDay() && preorderDays.get(cartData.getPreorderDay()).getTimes().size() > cartData.getPreorderTime() ? Helper.printTime(""+preorderDays.get(cartData.getPreorderDay()).getTimes().get(cartData.getPreorderTime()).getHour()) : "")
                         + ":" + (preorderDays.size() > cartData.getPreorderDay() && preorderDays.get(cartData.getPreorderDay()).getTimes().size() > cartData.getPreorderTime() ? Helper.printTime(""+preorderDays.get(cartData.getPreorderDay()).getTimes().get(cartData.getPreorderTime()).getMinute()) : ""));

        preorderDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(daySpinnerBlocked){
                    daySpinnerBlocked = false;
                    return;
                }
                // Selections only count while the panel is open.
                if(!preorderOpen)
                    return;
                if(requestingPreorder)
                    return;
                // Skips the header at position 0 and positions past the list; position 2 picks day
                // index 1.
                if(preorderDays.size() > position-1 && position > 0){
                    timeSpinnerBlocked = true;
                    ArrayList<String> timeItems = new ArrayList<String>();
                    timeItems.add("Uhrzeit");
                    for(Time time : preorderDays.get(position-1).getTimes()){
                        timeItems.add(Helper.printTime(time.getHour() + "")+":"+Helper.printTime(time.getMinute()+""));
                    }
                    // The time listener is detached while the adapter is swapped and reset to the
                    // header, so that reset is not handled as a time pick. It is reattached
                    // afterwards.
                    AdapterView.OnItemSelectedListener listener = preorderTimeSpinner.getOnItemSelectedListener();
                    preorderTimeSpinner.setOnItemSelectedListener(null);
                    ArrayAdapter<String> timeSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, timeItems);
                    preorderTimeSpinner.setAdapter(timeSpinnerAdapter);
                    preorderTimeSpinner.setSelection(0, false);
                    // Later time picks read their times from this day index.
                    lastPreorderDaySelected = position-1;
                    preorderTimeSpinner.setOnItemSelectedListener(listener);
                    timeSpinnerBlocked = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        preorderTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(timeSpinnerBlocked){
                    timeSpinnerBlocked = false;
                    return;
                }
                if(!preorderOpen)
                    return;
                if(requestingPreorder)
                    return;
                // Position 0 is the header and position p is time p-1 of the last chosen day.
                // Position 3 on a day with two times fails the check and is ignored.
                if(lastPreorderDaySelected >= 0  && preorderDays.size() > lastPreorderDaySelected && preorderDays.get(lastPreorderDaySelected).getTimes().size() > position-1 && position > 0){
                    if(responseView != null)
                        responseView.setText(Helper.printDay(preorderDays.get(lastPreorderDaySelected).getDay())+"" + " - " + Helper.printTime(preorderDays.get(lastPreorderDaySelected).getTimes().get(position-1).getHour()+"")+":"+Helper.printTime(preorderDays.get(lastPreorderDaySelected).getTimes().get(position-1).getMinute()+""));
                    // The time's value string is what gets stored in the cart and sent with the
                    // request, not the displayed hour and minute.
                    String sendString = preorderDays.get(lastPreorderDaySelected).getTimes().get(position-1).getValue();

                    cartData.setPreorderValue(sendString);
                    cartData.setPreorderSelected(true);
                    // Passes this layout to the data manager with the chosen value.
                    context.getDataManager().requestPreorderDishes(sendString, false, preorderLayout);
                    // Stored as zero-based list indices without the header offset, which update
                    // adds back when it restores the selections.
                    cartData.setPreorderDay(lastPreorderDaySelected);
                    cartData.setPreorderTime(position-1);
                    // The closed warning is dismissed once and then switched off in the business
                    // data.
                    if(businessData.isShowClosedWarning()){
                        context.closeNotification();
                        businessData.setShowClosedWarning(false);
                    }
                    closePreorderPicker(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * -1 means no day has been chosen or restored yet.
     */
    private int lastPreorderDaySelected = -1;

    public void requestStarted(){
        requestingPreorder = true;
    }

    public void requestFinished(){
        requestingPreorder = false;
    }

    private Animation extraAnimation;
    private Animation extraCloseAnimation;
    private boolean preorderOpen = false;
    private CartFragment cartParent;
    private CardFragment cardParent;
    /**
     * Lets the anonymous listeners pass the outer instance to the data manager.
     */
    private PreorderLayout preorderLayout = this;
    public void openPreoderPicker(boolean animate) {
        // Opening twice does nothing; the panel must be closed first.
        if(preorderOpen)
            return;
        if(preorderSelect != null){
            if(animate){
                // Loaded on first use and reused, with the context stored by update.
                if(extraAnimation == null){
                    extraAnimation = AnimationUtils.loadAnimation(context, R.anim.card_extra_slide_in);
                }
                preorderSelect.startAnimation(extraAnimation);
            }
            if(preorderSelectBackground != null){
                preorderSelectBackground.setVisibility(View.VISIBLE);
            }
            // Only marked open when the panel view exists, so with no panel the spinner listeners
            // stay inactive.
            preorderOpen = true;
        }
        // After a day has been known once, reopening resets both spinners to their headers, so the
        // user starts a new pick from the header entries.
        if(lastPreorderDaySelected != -1)
            if(preorderDaySpinner != null){
                preorderDaySpinner.setSelection(0);
                preorderTimeSpinner.setSelection(0);
            }
    }

    public void closePreorderPicker(boolean animate){
        // Closing an already closed picker does nothing, so parents are not notified twice.
        if(!preorderOpen)
            return;
        if(preorderSelect != null){
            if(animate){
                if(extraCloseAnimation == null){
                    extraCloseAnimation = AnimationUtils.loadAnimation(context, R.anim.card_extra_slide_out);
                }
                preorderSelect.startAnimation(extraCloseAnimation);
                // With animation, the background is hidden and the parents notified only when the
                // slide-out ends.
                extraCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if(preorderSelectBackground != null)
                            preorderSelectBackground.setVisibility(View.INVISIBLE);
                        if(cartParent != null){
                            cartParent.onPreorderClose();
                        }
                        if(cardParent != null){
                            cardParent.onPreorderClose();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }else {
                if(preorderSelectBackground != null)
                    preorderSelectBackground.setVisibility(View.INVISIBLE);
                if(cartParent != null){
                    cartParent.onPreorderClose();
                }
                if(cardParent != null){
                    cardParent.onPreorderClose();
                }
            }
            // Cleared right away rather than at animation end, so the spinner listeners stop and
            // the panel can be reopened during the slide-out.
            preorderOpen = false;
        }
    }

    public boolean isPreorderOpen() {
        return preorderOpen;
    }
}
