/*
 * Checks the menu list and the scroll view helper, with every test run on a screen 1000dp high.
 * The first test reaches the menu through a real touch on the front page button, expands one
 * category and reads the rows' texts and images. The second places an AdjustedScrollView in a bare
 * activity and fires global layout passes by hand to see when it disables scrolling.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Job 2: browse the menu: categories with their dishes, prices and images. */
@Config(qualifiers = "h1000dp")
public class MenuTest extends AppTestBase {
    @Test
    public void showsCategoriesWithTheirDishesPricesAndImages() {
        MainActivity activity = launch().get();
        // The menu data must be ready before the button is touched.
        waitForWithClock(() -> activity.getDataManager().isReady());
        View menuButton = activity.findViewById(R.id.front_card_button);
        Rect area = new Rect();
        menuButton.getGlobalVisibleRect(area);
        // Sends a raw down and up at the button's center instead of performClick, so the button's
        // touch handling is what runs.
        menuButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, area.centerX(), area.centerY(), 0));
        menuButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, area.centerX(), area.centerY(), 0));
        waitFor(() -> activity.getPagerPosition() == 1);

        ExpandableListView menu = activity.getCardFragment().getView().findViewById(R.id.card_listview);
        // Three collapsed categories, each followed by its dish count.
        assertEquals("Pizza | 2 | Salate | 2 | Getränke | 2", texts(menu));
        menu.performItemClick(menu.getChildAt(1), 1, menu.getItemIdAtPosition(1));
        // Expanding the second category gives 3 group rows plus its 2 dishes, 5 rows in all.
        waitFor(() -> menu.getChildCount() == 5);
        assertEquals("Pizza | 2 | Salate | 2 | Frisch zubereitet | Gemischter Salat | Blattsalat, Tomaten, Gurken | 5,90€"
                + " | Caesar Salad | 3 | Römersalat, Parmesan, Croûtons | 7,20€ | Getränke | 2", texts(menu));
        assertNotNull(((ImageView) menu.getChildAt(0).findViewById(R.id.card_group_image)).getDrawable());
        // Row 2 is the first salad, which shows its image. Row 3, the second salad, keeps its
        // image view hidden.
        assertTrue(menu.getChildAt(2).findViewById(R.id.card_item_image).isShown());
        assertNotNull(((ImageView) menu.getChildAt(2).findViewById(R.id.card_item_image)).getDrawable());
        assertFalse(menu.getChildAt(3).findViewById(R.id.card_item_image).isShown());
    }

    // Rule (AdjustedScrollView): content that fits stops the scrolling; a detached view no longer follows the window's layouts.
    @Test
    public void scrollViewFollowsTheWindowsLayoutOnlyWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        AdjustedScrollView scroll = new AdjustedScrollView(activity);
        scroll.addView(new View(activity));
        root.addView(scroll);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // A single empty child fits inside the scroll view, so the layout pass disables scrolling.
        assertTrue(scroll.disabled);
        root.removeView(scroll);
        // Reset by hand after removal. If the view still listened, the next layout pass would set
        // the flag back to true.
        scroll.setDisabled(false);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(scroll.disabled);
    }
}
