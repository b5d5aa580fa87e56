/*
 * Tests the main screen, Home. It covers the application singleton's request queue and tracker,
 * the permission request at launch, the title and three tabs, and swiping and tapping tabs. It
 * also covers the floating button's support dialog and store links, the back-key dialog and the
 * about menu item. launch clears the activities started during startup, and dialog and click idle
 * the main looper so that dialogs and their button handlers have run before they are checked.
 */
package drarino.moment.text.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import drarino.moment.text.Host;
import drarino.moment.text.R;
import drarino.moment.text.app.AppController;
import drarino.moment.text.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static Home launch() throws Exception {
        Home home = (Home) Host.launch();
        // Startup starts the permission activity, so clearing it leaves getNextStartedActivity for
        // whatever the test's own clicks start.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static AlertDialog dialog() {
        // Idling first lets a dialog shown through a posted message appear before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        AppController app = AppController.getInstance();
        // AppController is the application class, so getInstance returns the application
        // Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), app);
        StringRequest req = new StringRequest("http://api.example/", null, null);
        app.addToRequestQueue(req);
        // The request is cancelled by TAG, so addToRequestQueue must tag requests with
        // AppController.TAG.
        app.getRequestQueue().cancelAll(AppController.TAG);
        assertTrue(req.isCanceled());
        // The private tracker field is already set, checked before getDefaultTracker is ever
        // called.
        assertTrue(ReflectionHelpers.getField(app, "tracker") != null);
        app.trackScreen("Home");
        assertEquals("Home", app.getDefaultTracker().get("&cd"));

        // the host never runs DexterActivity, so an earlier launch leaves Dexter's request pending
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        Home home = (Home) Host.launch();
        assertEquals(DexterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Moments", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) home.findViewById(R.id.container);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 4; i++) { // swipe left: down, move, move, up
            // The arguments are downTime, eventTime, action, x, y and metaState. Actions 0, 2, 2,
            // 1 are down, move, move, up, with x falling 200, 170, 140, 110 over 60 ms at y 99.
            // That leftward fling moves the pager from the first tab to the second.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? 0 : i == 3 ? 1 : 2, 200 - i * 30, 99, 0));
        }
        assertEquals(1, tabs.getSelectedTabPosition());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Clicking the tab strip's third tab view moves the pager to item 2, and the floating
        // button is still visible on that page.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void fabSupportDialogRatesOrWaits() throws Exception {
        Home home = launch();
        home.findViewById(R.id.fab).performClick();
        AlertDialog dialog = dialog();
        // The support dialog's message must end with five stars.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("★★★★★"));
        click(dialog, BUTTON_POSITIVE);
        // Robolectric does not check intents by default, so the first positive click starts the
        // market URI.
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=drarino.moment.text", market.getDataString());

        String page = "http://play.google.com/store/apps/details?id=drarino.moment.text";
        // With activity checking on and only the web page resolvable, the market intent fails to
        // start and the app falls back to the store web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        home.findViewById(R.id.fab).performClick();
        click(dialog(), BUTTON_POSITIVE);
        assertEquals(page, shadowOf(home).getNextStartedActivity().getDataString());

        // The neutral button must close the dialog and replace interstitialAd with a new object;
        // the old reference is kept to compare.
        Object ad = ReflectionHelpers.getField(home, "interstitialAd");
        home.findViewById(R.id.fab).performClick();
        dialog = dialog();
        click(dialog, BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertNotSame(ad, ReflectionHelpers.getField(home, "interstitialAd"));
    }

    @Test
    public void backKeyOffersSupportThenExits() throws Exception {
        Home home = launch();
        // The first back press only shows the dialog; the negative button then finishes the
        // activity.
        home.onBackPressed();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        click(dialog, BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aboutMenuOpensSettings() throws Exception {
        Home home = launch();
        shadowOf(home).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), about.getComponent().getClassName());
        // The started intent is built into SettingsActivity to read the single TextView it set as
        // content: the app name and version on two lines.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, about).setup().get();
        TextView text = (TextView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Moments\n1.0", text.getText().toString());
    }
}
