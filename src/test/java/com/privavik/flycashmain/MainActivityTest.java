/*
 * Launches MainActivity under Robolectric against the backend replacement with a session made by
 * Host.signIn. It then checks what the launch syncs, which screen or dialog appears, and what each
 * drawer item, home button and dialog button leads to. Fragments are read after draining the main
 * looper, started activities through their intent's data or action, and dialogs through Host's
 * text search and clicks. Settings from the backend arrive asynchronously, so tests wait with
 * Host.await or Host.main before asserting on them.
 */
package com.privavik.flycashmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.privavik.flycashmain.fragment_main.AccountSettings;
import com.privavik.flycashmain.fragment_main.CashOut;
import com.privavik.flycashmain.fragment_main.DailyBonus;
import com.privavik.flycashmain.fragment_main.Home;
import com.privavik.flycashmain.fragment_main.MathQuiz;
import com.privavik.flycashmain.fragment_main.ReferFriend;
import com.privavik.flycashmain.fragment_main.UltimateSpin;
import com.privavik.flycashmain.plugins.SessionManager;
import com.privavik.flycashmain.stub.Backend;
import com.startapp.sdk.adsbase.StartAppAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.network(true, true);
    }

    /**
     * One test turns video availability on; resetting it after each test keeps later tests at no
     * fill.
     */
    @After
    public void noVideo() {
        StartAppAd.setVideoAvailable(false);
    }

    /**
     * Fragment changes are posted to the main looper, so it is drained before the container is
     * read.
     */
    private static Fragment shown(MainActivity main) {
        Host.await(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Takes the next started activity, which must exist: a view intent is reported by its data
     * URI, any other by its action, such as the chooser for sharing.
     */
    private static String started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getAction().equals(Intent.ACTION_VIEW) ? intent.getDataString() : intent.getAction();
    }

    @Test
    public void firstStartMakesTheChannelSyncsSettingsAndOpensLogIn() throws Exception {
        // With no session, the launch still creates the notification channel, sends the user to
        // the log-in activity and syncs the backend settings up to version 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("fcm_default_channel"));
        assertEquals(Authenticate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Host.await(() -> main.USER.getVersion() == 2);
        assertEquals(1000, main.USER.getMinimumWithdraw());
        assertEquals(10, main.USER.getMathquizSleep());
        assertEquals("0.00", main.USER.getTaka());
        assertEquals("Daily Earn", main.USER.getAppName());
    }

    @Test
    public void startLoggedInShowsHomeAndAsksForARatingOnTheThirdLaunch() throws Exception {
        Host.signIn("active", 2000);
        MainActivity main = Host.main();
        assertTrue(shown(main) instanceof Home);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("60.00", main.USER.getTaka());
        assertNull(Host.dialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.texts(Host.dialog()).contains("Rate Daily Earn"));
        Host.click(Host.dialog(), "Rate");
        assertEquals("market://details?id=com.privavik.flycashmain", started(third));
    }

    @Test
    public void settingsAreTakenOnlyWhenNewerWhileStatusAlwaysComes() throws Exception {
        Backend.Account account = Host.signIn("active", 0);
        // Local settings are already at version 2, which the first test shows the backend also
        // reports. The backend's values are therefore not newer and the local minimum of 77 stays,
        // while the status change to blocked still arrives.
        new SessionManager(RuntimeEnvironment.getApplication()).editor.putInt("version", 2).putInt("minimum_withdraw", 77).commit();
        account.status = "blocked";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.await(() -> "blocked".equals(main.USER.getStatus()));
        assertEquals(77, main.USER.getMinimumWithdraw());
    }

    @Test
    public void ageAndGenderPromptNeedsBoth() throws Exception {
        Host.signIn("active", 0);
        // Age 0 makes the launch ask for age and gender. Submit with nothing chosen gives a toast,
        // and after an age of 25 and Female both are saved and the dialog closes.
        new SessionManager(RuntimeEnvironment.getApplication()).setAge(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View prompt = Host.dialog();
        Host.click(prompt, "Submit");
        assertEquals("Select Your information properly", ShadowToast.getTextOfLatestToast());
        ((SeekBar) prompt.findViewById(R.id.seekBar_age)).setProgress(25);
        Host.click(prompt, "Female");
        Host.click(prompt, "Submit");
        assertNull(Host.dialog());
        assertEquals(25, main.USER.getAge());
        assertEquals("female", main.USER.getGender());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndActions() throws Exception {
        Host.signIn("active", 0);
        MainActivity main = Host.main();
        // Each drawer item opens its fragment or runs its action, and the toolbar title follows
        // the screen, as checked for the daily bonus.
        assertTrue(Host.open(main, R.id.nav_daily_bonus) instanceof DailyBonus);
        assertEquals("Daily Bonus", main.toolbar.getTitle());
        assertTrue(Host.open(main, R.id.nav_math_quiz) instanceof MathQuiz);
        assertTrue(Host.open(main, R.id.nav_ultimate_spin) instanceof UltimateSpin);
        assertTrue(Host.open(main, R.id.nav_account_settings) instanceof AccountSettings);
        assertTrue(Host.open(main, R.id.nav_cash_out) instanceof CashOut);
        assertTrue(Host.open(main, R.id.nav_refer_friend) instanceof ReferFriend);
        assertTrue(Host.open(main, R.id.nav_home) instanceof Home);
        Host.open(main, R.id.nav_about_dev);
        assertEquals("This app is developed by Alex Morgan. ", ShadowToast.getTextOfLatestToast());
        Host.open(main, R.id.nav_visit_web);
        assertEquals("https://www.earningapp.example/", started(main));
        Host.open(main, R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, started(main));
        Host.open(main, R.id.nav_fb_link);
        assertEquals("https://blog.example/", started(main));
        Host.open(main, R.id.nav_rate_us);
        assertEquals("market://details?id=com.privavik.flycashmain", started(main));
        // Exit asks first and finishes only on Yes.
        Host.open(main, R.id.nav_exit);
        Host.click(Host.dialog(), "Yes");
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsTheUserAndItsButtonsOpenEachJob() throws Exception {
        Backend.Account account = Host.signIn("active", 2500);
        MainActivity main = Host.main();
        View home = Host.open(main, R.id.nav_home).getView();
        // The home screen lists the name, the email, the 2500 points and then 25, in that order.
        assertTrue(Host.texts(home).startsWith(account.name + "\n" + account.email + "\n2500\n25\n"));
        // Job buttons replace the fragment, link buttons start a view intent instead, and Log Out
        // only asks.
        Host.click(home, "Daily Bonus");
        assertTrue(shown(main) instanceof DailyBonus);
        Host.click(home, "Ultimate Spin");
        assertTrue(shown(main) instanceof UltimateSpin);
        Host.click(home, "Math Quiz");
        assertTrue(shown(main) instanceof MathQuiz);
        Host.click(home, "Refer a Friend");
        assertTrue(shown(main) instanceof ReferFriend);
        Host.click(home, "Web Link");
        assertEquals("https://blog.example/", started(main));
        Host.click(home, "Rate Us");
        assertEquals("market://details?id=com.privavik.flycashmain", started(main));
        Host.click(home, "Log Out");
        assertTrue(Host.texts(Host.dialog()).contains("Do you really want to log out?"));
    }

    @Test
    public void backOnHomeAsksBeforeExiting() throws Exception {
        Host.signIn("active", 0);
        MainActivity main = Host.main();
        // Back goes through the dispatcher as a real press would; No keeps the activity open, and
        // the question is asked again on the next press.
        main.getOnBackPressedDispatcher().onBackPressed();
        Host.click(Host.dialog(), "No");
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(Host.texts(Host.dialog()).contains("Do you really want to exit?"));
        Host.click(Host.dialog(), "Yes");
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndTheRatePromptCount() throws Exception {
        Host.signIn("active", 0);
        MainActivity main = Host.main();
        // Confirming log-out must end the session, leave the apprater preferences empty so the
        // rate count starts over, open the log-in activity and finish.
        Host.click(main.findViewById(R.id.fragment_container), "Log Out");
        Host.click(Host.dialog(), "Yes");
        assertFalse(main.USER.isLoggedIn());
        assertTrue(main.getSharedPreferences("apprater", 0).getAll().isEmpty());
        assertEquals(Authenticate.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineWithoutVpnAsksForOne() throws Exception {
        Host.signIn("active", 0);
        MainActivity main = Host.main();
        // With the VPN entry removed, isOnline still reports true but shows the location dialog,
        // and Download VPN opens a store page.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_VPN, null);
        assertTrue(main.isOnline());
        assertTrue(Host.texts(Host.dialog()).contains("Location error!"));
        Host.click(Host.dialog(), "Download VPN");
        assertEquals("market://details?id=free.vpn.unblock.proxy.turbovpn.lite", started(main));
        // A disconnected VPN entry brings the same dialog again, and its Exit finishes the
        // activity.
        Host.network(true, false);
        main.isOnline();
        Host.click(Host.dialog(), "Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void videoWithNoFillIsNotFoundAndACompletedOneGivesDailyBonusAnotherSpin() throws Exception {
        Backend.Account account = Host.signIn("active", 0);
        MainActivity main = Host.main();
        // With no video available, the home's Watch Video leads to a Not Found dialog.
        Host.click(main.findViewById(R.id.fragment_container), "Watch Video");
        Host.await(() -> Host.texts(Host.dialog()).contains("Not Found!"));
        Host.click(Host.dialog(), "ok");

        // Has the backend record an update for this account's daily bonus, so the spin button
        // reads Collected; a completed video then turns it back to Spin to Collect.
        backend.answer("daily_bonus.php", new JSONObject().put("id", account.id).put("update", "true"));
        StartAppAd.setVideoAvailable(true);
        Button spin = Host.open(main, R.id.nav_daily_bonus).getView().findViewById(R.id.btn_spin);
        Host.await(() -> "Collected".contentEquals(spin.getText()));
        spin.performClick();
        Host.click(Host.dialog(), "Watch Video");
        Host.await(() -> "Spin to Collect".contentEquals(spin.getText()));
    }
}
