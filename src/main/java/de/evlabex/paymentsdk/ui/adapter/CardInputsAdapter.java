/*
 * Serves four card-input pages to a pager without creating any views. instantiateItem looks up an
 * existing layout by id inside the container for each position, the destroyItem overrides leave
 * those views where they are, and getPageWidth makes the expiry and security-code pages half width
 * so the two share one screen between the full-width card number and card holder pages.
 */
package de.evlabex.paymentsdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.evlabex.paymentsdk.R;

public class CardInputsAdapter extends PagerAdapter {

    /**
     * These positions fix the page order: number, expiry, security code, holder. instantiateItem
     * and getPageWidth both switch on them.
     */
    public static final int POSITION_CARD_NUMBER = 0;
    public static final int POSITION_EXP_DATE = 1;
    public static final int POSITION_SEC_CODE = 2;
    public static final int POSITION_CARD_HOLDER = 3;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewId = 0;
        switch (position) {
            case POSITION_CARD_NUMBER:
                viewId = R.id.paymentsdk_card_number_layout;
                break;
            case POSITION_EXP_DATE:
                viewId = R.id.paymentsdk_exp_date_layout;
                break;
            case POSITION_SEC_CODE:
                viewId = R.id.paymentsdk_card_sc_layout;
                break;
            case POSITION_CARD_HOLDER:
                viewId = R.id.paymentsdk_card_holder_layout;
                break;
        }
        // A position outside 0-3 keeps viewId at 0 and looks up that id.
        return container.findViewById(viewId);
    }

    /**
     * The pages are views found in the container rather than added here, so nothing is removed
     * when the pager lets a page go.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        //Check if View is associated with the currently added pages
        return view == object;
    }

    /**
     * Must agree with the four POSITION_ constants; a larger count would reach the unmatched
     * branch in instantiateItem.
     */
    public int getCount() {
        //Return total no of Pagers
        return 4;
    }

    /**
     * Example: positions 1 and 2 each return 0.5, so together they fill one page width. Positions
     * 0 and 3, and any other value, return full width.
     */
    public float getPageWidth(int position) {
        switch (position) {
            case POSITION_EXP_DATE:
            case POSITION_SEC_CODE:
                return 0.5f;
            case POSITION_CARD_NUMBER:
            case POSITION_CARD_HOLDER:
                return 1f;
        }
        return 1;
    }



}
