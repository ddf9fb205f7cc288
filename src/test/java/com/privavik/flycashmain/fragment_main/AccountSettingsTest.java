/*
 * Opens the account settings screen from MainActivity's drawer and checks how it treats an
 * inactive account, which can validate its email with a code the backend mails, and an active one,
 * which is offered a newer version. Mails are read from the backend replacement's outbox, and
 * dialogs are driven through Host.
 */
package com.privavik.flycashmain.fragment_main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.privavik.flycashmain.Host;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.stub.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.network(true, true);
    }

    @Test
    public void userNotActiveValidatesTheEmailWithTheMailedCode() throws Exception {
        Backend.Account account = Host.signIn("inactive", 40);
        MainActivity main = Host.main();
        View screen = Host.open(main, R.id.nav_account_settings).getView();
        assertTrue(Host.texts(screen).contains(account.name + "\n" + account.email + "\nTotal Points: 40\nRefer Id: "
                + account.id + "\nStatus: inactive\n"));
        Button validate = screen.findViewById(R.id.btn_active);
        // The validate button keeps its wrapped height only for an inactive account; the active
        // test sees it at height 0.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, validate.getLayoutParams().height);
        validate.performClick();
        View form = Host.dialog();
        assertTrue(Host.texts(form).contains("Email: " + account.email));
        Host.click(form, "Get Code");
        Host.await(() -> Host.texts(form).contains("Verify Code"));
        JSONObject mail = backend.outbox.get(backend.outbox.size() - 1);
        assertEquals(account.email, mail.getString("to"));
        // The six-digit code is taken from the h1 in the last mail's body.
        String code = mail.getString("body").replaceAll(".*<h1>(\\d{6})</h1>.*", "$1");

        EditText field = form.findViewById(R.id.code);
        // Five digits fail the format check; the next value has six digits but is surely not the
        // mailed code, which gives the mismatch error.
        field.setText("12345");
        Host.click(form, "Verify Code");
        assertEquals("Code is invalid.", field.getError().toString());
        field.setText(code.equals("100000") ? "100001" : "100000");
        Host.click(form, "Verify Code");
        assertEquals("Code does not matched.", field.getError().toString());
        field.setText(code);
        Host.click(form, "Verify Code");
        assertTrue(Host.texts(Host.dialog()).contains("Activating Your Account..."));
        // The activation dialog closes after two seconds of device time, and then both the app and
        // the backend hold the status active.
        Host.pass(2);
        assertNull(Host.dialog());
        Host.await(() -> "active".equals(main.USER.getStatus()));
        assertEquals("active", account.status);
    }

    @Test
    public void leavingBeforeTheMailIsSentIsNoCrash() throws Exception {
        Host.signIn("inactive", 0);
        MainActivity main = Host.main();
        Host.open(main, R.id.nav_account_settings).getView().findViewById(R.id.btn_active).performClick();
        int sent = backend.outbox.size();
        View form = Host.dialog();
        // Submit, then Skip and a switch to home leave the screen before the mail goes out.
        // Waiting for the mail and two more drains lets the late reply arrive, and the test passes
        // if nothing throws.
        form.findViewById(R.id.submit).performClick();
        form.findViewById(R.id.skip).performClick();
        Host.open(main, R.id.nav_home);
        Host.await(() -> backend.outbox.size() > sent);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(500);
            Host.await(() -> true);
        }
    }

    @Test
    public void activeUserIsOfferedTheNewerVersionsDownload() throws Exception {
        // The backend is shared across tests, so the newer version set here is restored in
        // finally.
        backend.settings.put("app_version", "1.0.3");
        try {
            Host.signIn("active", 0);
            MainActivity main = Host.main();
            View screen = Host.open(main, R.id.nav_account_settings).getView();
            assertEquals(0, screen.findViewById(R.id.btn_active).getLayoutParams().height);
            assertTrue(Host.texts(screen).contains("Update To Daily Earn\nCurrent Version: 1.0.2\nAvailable Version: 1.0.3\n"));
            screen.findViewById(R.id.layout_update).performClick();
            Host.click(Host.dialog(), "Download");
            assertEquals("https://app-host.example/app/", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            backend.settings.put("app_version", "1.0.2");
        }
    }
}
