/*
 * Drives the log-in and sign-up activity under Robolectric against the backend replacement that
 * Host starts, with the device online and a VPN connected unless a test says otherwise. Each test
 * builds the activity through start, fills fields by id and clicks, then either checks field
 * errors and the backend's record of calls, or waits with Host.await for replies, toasts and
 * dialogs. Accounts are made ahead by having the backend answer a register.php request, and
 * dialogs are read and clicked through Host's text search.
 */
package com.privavik.flycashmain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.privavik.flycashmain.stub.Backend;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateTest {
    /**
     * Shared backend replacement; its calls list records each request by endpoint name, which the
     * tests compare before and after an action.
     */
    Backend backend;
    Authenticate auth;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.network(true, true);
    }

    /**
     * Builds the activity fresh through setup, so each test that calls it starts on the log-in
     * form.
     */
    private void start() {
        auth = Robolectric.buildActivity(Authenticate.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) auth.findViewById(id)).setText(text);
    }

    private String error(int id) {
        CharSequence error = ((EditText) auth.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void click(int id) {
        auth.findViewById(id).performClick();
    }

    private void register(String email, String password) throws Exception {
        // Creates an active account with this email and password at the backend before the
        // activity asks for it, the same way Host.signIn does.
        backend.answer("register.php", new JSONObject().put("name", "Rahim").put("email", email).put("password", password).put("status", "active"));
    }

    private void signUp(String name, String email, String password, String confirmation) {
        type(R.id.name, name);
        type(R.id.email, email);
        type(R.id.password, password);
        type(R.id.cpassword, confirmation);
        click(R.id.signup_submit);
    }

    @Test
    public void logInSavesTheSessionAndOpensMainActivity() throws Exception {
        register("rahim@mail.example", "secret1");
        start();
        type(R.id.email, "rahim@mail.example");
        type(R.id.password_main, "secret1");
        click(R.id.login_submit);
        Host.await(() -> auth.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals(String.valueOf(backend.account("rahim@mail.example").id), auth.getSharedPreferences("USER", 0).getString("ID", null));
    }

    @Test
    public void logInChecksTheFieldsBeforeAskingThenShowsTheRefusals() throws Exception {
        register("karim@mail.example", "secret1");
        start();
        // Field checks run before any request: a 2-character email fails the 3-character minimum
        // and a 3-character password fails the 4-character one, and the call count must be
        // unchanged afterwards.
        int calls = backend.calls.size();
        type(R.id.email, "ab");
        type(R.id.password_main, "123");
        click(R.id.login_submit);
        assertEquals("At least 3 characters", error(R.id.email));
        assertEquals("at least 4 characters", error(R.id.password_main));
        // Long enough now but not an address, so the format check gives the error instead.
        type(R.id.email, "karim.mail.example");
        click(R.id.login_submit);
        assertEquals("Enter a valid email address", error(R.id.email));
        assertEquals(calls, backend.calls.size());

        type(R.id.email, "karim@mail.example");
        type(R.id.password_main, "wrong-pass");
        click(R.id.login_submit);
        // A wrong password for a known email brings both a toast and a dialog with the same text;
        // an unknown email brings a different toast, and the activity stays open in both cases.
        Host.await(() -> "Your data is not matched".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.texts(Host.dialog()).contains("Your data is not matched"));
        type(R.id.email, "nobody@mail.example");
        click(R.id.login_submit);
        Host.await(() -> "We didn't find your account. ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void signUpRegistersAndFillsInTheLogIn() throws Exception {
        start();
        click(R.id.sign_up);
        signUp("Nadia", "nadia@mail.example", "pass1234", "pass1234");
        // The log-in form's password field exists again only after a successful sign-up switches
        // back, so its presence marks the reply as handled.
        Host.await(() -> auth.findViewById(R.id.password_main) != null);
        assertEquals("nadia@mail.example", ((EditText) auth.findViewById(R.id.email)).getText().toString());
        assertEquals("pass1234", ((EditText) auth.findViewById(R.id.password_main)).getText().toString());
        assertEquals("pass1234", backend.account("nadia@mail.example").password);
    }

    @Test
    public void signUpRegistersNothingWhenAFieldCheckFailsOrTheEmailIsTaken() throws Exception {
        start();
        click(R.id.sign_up);
        int calls = backend.calls.size();
        // Every field fails here: a 2-letter name, no address, a 3-character password and a
        // confirmation that differs. Yet settle still waits for one request, the email check named
        // in its comment.
        signUp("Al", "bad", "123", "1234");
        settle(calls);
        assertEquals("at least 3 characters", error(R.id.name));
        assertEquals("enter a valid email address", error(R.id.email));
        assertEquals("between 4 and 32 alphanumeric characters", error(R.id.password));
        assertEquals("password doesn't match!", error(R.id.cpassword));
        assertEquals("Fill al the fields carefully", ShadowToast.getTextOfLatestToast());

        int before = backend.calls.size();
        // Only the confirmation differs, so register.php must not appear among the calls made
        // since, and the account must not exist.
        signUp("Alina", "alina@mail.example", "pass1234", "pass9999");
        settle(before);
        assertFalse(backend.calls.subList(before, backend.calls.size()).contains("register.php"));
        assertNull(backend.account("alina@mail.example"));

        // The taken-email message has two spaces before "registered" and must match exactly, both
        // in the dialog and as the email field's error.
        register("taken@mail.example", "secret1");
        signUp("Tania", "taken@mail.example", "pass1234", "pass1234");
        Host.await(() -> Host.texts(Host.dialog()).contains("This Email address is already  registered."));
        assertEquals("This Email address is already  registered.", error(R.id.email));
    }

    @Test
    public void signUpClosesCreatingAccountWhenTheEmailCheckFails() throws Exception {
        start();
        click(R.id.sign_up);
        // Swaps in a Volley queue whose every connection throws, so the email check fails with a
        // NoConnectionError. The progress dialog is checked right after the click, before any
        // reply, and must be gone once the error toast, which begins with that class name,
        // appears.
        auth.requestQueue = Volley.newRequestQueue(auth, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                throw new ConnectException("the backend does not answer");
            }
        });
        signUp("Nadia", "nadia@mail.example", "pass1234", "pass1234");
        assertTrue(Host.texts(Host.dialog()).contains("Creating Account..."));
        Host.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(NoConnectionError.class.getName()));
        assertNull(Host.dialog());
    }

    /** Waits for has_email's reply, and for a request the app may send after it. */
    private void settle(int calls) throws InterruptedException {
        // At least one new call must reach the backend. Then two rounds of a half-second sleep and
        // a looper drain give a follow-up request time to be sent and answered before the test
        // asserts on calls.
        Host.await(() -> backend.calls.size() > calls);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(500);
            Host.await(() -> true);
        }
    }

    @Test
    public void eyeShowsAndHidesBothPasswords() {
        start();
        click(R.id.sign_up);
        ImageView eye = auth.findViewById(R.id.visibility);
        // Each click flips the eye's tag, its icon and both password fields' transformation
        // together; a second click returns them all to hidden.
        click(R.id.visibility);
        assertEquals("on", eye.getTag());
        assertEquals(R.drawable.ic_visibility_on, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertTrue(((EditText) auth.findViewById(R.id.password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertTrue(((EditText) auth.findViewById(R.id.cpassword)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.visibility);
        assertEquals("off", eye.getTag());
        assertEquals(R.drawable.ic_visibility_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertTrue(((EditText) auth.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(((EditText) auth.findViewById(R.id.cpassword)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void logInButtonOnSignUpGoesBack() {
        start();
        click(R.id.sign_up);
        click(R.id.log_in);
        assertNotNull(auth.findViewById(R.id.login_submit));
        assertNull(auth.findViewById(R.id.cpassword));
    }

    @Test
    public void offlineShowsTheNetworkErrorWithRetryAndExit() throws Exception {
        // No active network and a disconnected VPN: Retry while still offline must close the
        // dialog and show a new one, and only after going online does Retry leave no dialog.
        Host.network(false, false);
        start();
        View first = Host.dialog();
        assertTrue(Host.texts(first).contains("Network Error"));
        Host.click(first, "Retry");
        View second = Host.dialog();
        assertNotSame(first, second);
        Host.network(true, true);
        Host.click(second, "Retry");
        assertNull(Host.dialog());

        Host.network(false, false);
        // MainActivity runs the same check, so isOnline reports false and its Exit button finishes
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isOnline());
        Host.click(Host.dialog(), "Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksBeforeExiting() {
        start();
        // Back does not leave at once: No keeps the activity open, and Yes finishes it.
        auth.onBackPressed();
        View ask = Host.dialog();
        assertTrue(Host.texts(ask).contains("Do you really want to exit?"));
        Host.click(ask, "No");
        assertNull(Host.dialog());
        assertFalse(auth.isFinishing());
        auth.onBackPressed();
        Host.click(Host.dialog(), "Yes");
        assertTrue(auth.isFinishing());
    }
}
