package com.privavik.flycashmain;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.privavik.flycashmain.plugins.SessionManager;
import com.privavik.flycashmain.stub.Backend;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's part for the tests: the backend replacement, the device's networks, waiting for replies. */
public final class Host {
    private static Backend backend;
    private static int users;

    /** Starts the backend replacement once and points Params.website at it; call before the app's classes. */
    public static Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start();
            System.setProperty("flycashmain.website", backend.website());
        }
        return backend;
    }

    /** Online or not, and a TYPE_VPN network as Android always reports one, connected or not. */
    public static void network(boolean online, boolean vpn) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                vpn ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_VPN,
                0, true, vpn ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** An account at the backend, signed in on the device as a log-in leaves it, age and gender given. */
    public static Backend.Account signIn(String status, int points) throws Exception {
        String email = "user" + (++users) + "@mail.example";
        backend().answer("register.php", new JSONObject().put("name", "User " + users).put("email", email)
                .put("password", "secret1").put("status", status));
        Backend.Account account = backend.account(email);
        account.points = points;
        SessionManager user = new SessionManager(RuntimeEnvironment.getApplication());
        user.createSession(String.valueOf(account.id), account.name, email, status, String.valueOf(points));
        user.setAge(30);
        user.setGender("male");
        return account;
    }

    /** MainActivity launched, once its settings came from the backend. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.USER.getVersion() > 0);
        return main;
    }

    public static Fragment open(MainActivity main, int navItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the condition holds, as replies arrive; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for the app", System.nanoTime() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the device's clock run on, as count downs and animations need. */
    public static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Every text that a view and its children show, a line each. */
    public static String texts(View view) {
        if (view == null) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
