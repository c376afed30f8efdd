/*
 * Checks how the app reacts to minVersion in the business data's makeup.customConf by writing it
 * into the server's data and reloading. A minVersion equal to the app's version lets the app run,
 * while one above it brings a dialog that cannot be cancelled.
 */
package com.zensatec.client;

import static com.zensatec.client.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: a business minVersion above the app's version asks for the update. */
public class UpdateTest extends AppTestBase {
    // Job 14: minVersion equal to the app's version lets it run; above it the refreshed data brings the update dialog.
    @Test
    public void minVersionAboveTheAppsVersionShowsTheUpdateDialog() throws Exception {
        MainActivity activity = launch().get();
        // Read from the package manager, so the test follows whatever versionCode the build
        // carries.
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        JsonObject customConf = shop.data().getAsJsonObject("makeup").getAsJsonObject("customConf");
        customConf.addProperty("minVersion", version);
        activity.reloadDishes();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Waits for the reloaded value and an unlocked drawer, so the missing dialog is checked
        // only after the reload has been applied.
        waitForWithClock(() -> activity.getDataManager().getBusinessData().getMinVersion() == version
                && drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        assertNull(ShadowDialog.getLatestDialog());

        customConf.addProperty("minVersion", version + 1);
        activity.reloadDishes();
        waitForWithClock(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.notification_new_version),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The update dialog must not be cancellable.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
