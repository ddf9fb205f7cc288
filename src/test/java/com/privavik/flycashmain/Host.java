package com.privavik.flycashmain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.privavik.flycashmain.stub.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's part for the tests: the backend replacement, the device's networks, and waiting for replies. */
public final class Host {
    private static Backend backend;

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

    /** Runs the main looper until the condition holds, as replies arrive; fails after 20 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for the app", System.nanoTime() < deadline);
            Thread.sleep(10);
        }
    }
}
