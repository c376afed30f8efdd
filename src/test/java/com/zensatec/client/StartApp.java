/*
 * Launches the app against the local shop and payment servers and waits until the menu and its
 * images have loaded. It then prints the front page and menu texts and saves a PNG of the window.
 * It runs on its own Robolectric runner with native graphics, so drawing gives real pixels. It
 * starts, points and stops the servers itself and asserts nothing.
 */
package com.zensatec.client;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.PaymentGateway;
import stubs.ShopServer;

/**
 * The start (README): the shop and payment stand-ins, then MainActivity under Robolectric until the
 * menu has loaded; prints what the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers start and are pointed at before the activity is built, so the app's first
        // requests reach them.
        ShopServer shop = ShopServer.start();
        shop.pointAppHere();
        PaymentGateway.start().pointSdkHere();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 30 s real-time limit. Each pass runs the main looper and sleeps 50 ms so network
        // threads can answer. After the limit the loop ends even if nothing has loaded.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (activity.getDataManager().getBusinessData().getCategories() == null
                || !activity.getDataManager().getBusinessData().isImagesReady())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Five seconds of looper time let delayed UI work run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));

        System.out.println("--- front page ---");
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof layout.LoadingFragment) {
                // The front page's texts are joined with " | ", and this puts one per line.
                System.out.println(texts(fragment.getView(), new StringBuilder()).toString().replace(" | ", "\n"));
            }
        }
        System.out.println("--- menu ---");
        ExpandableListView menu = activity.findViewById(R.id.card_listview);
        // Rows are built from the adapter with no view to reuse, so every group and dish is
        // printed, not only the rows on screen.
        android.widget.ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            System.out.println(texts(adapter.getGroupView(group, true, null, menu), new StringBuilder()));
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                System.out.println("    " + texts(adapter.getChildView(group, child, false, null, menu), new StringBuilder()));
            }
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap is the size of the decor view, which native graphics has laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Written to the build.dir system property's folder, or to target when it is unset.
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        activity.finish();
        shop.stop();
    }

    /**
     * Depth first, appends each visible TextView with non-blank text, separated by " | ". Only the
     * view's own visibility is checked, not its parents'.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().trim().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
