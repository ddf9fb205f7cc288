/*
 * Robolectric tests of the cash-out screen. Each test starts a fresh backend through Host, signs
 * in an account holding 200000 points, opens the nav_cash_out screen and keeps its points and
 * number fields. The first test checks the amount shown for two payment methods, confirms a
 * request and checks the deduction on both the screen and the backend. The second test checks the
 * field errors for bad input and that a refusal from the server leaves the shown points unchanged.
 */
package com.privavik.flycashmain.fragment_main;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.privavik.flycashmain.Host;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashOutTest {
    Backend backend;
    Backend.Account account;
    MainActivity main;
    View screen;
    EditText points, number;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.network(true, true);
        account = Host.signIn("active", 200000);
        main = Host.main();
        screen = Host.open(main, R.id.nav_cash_out).getView();
        points = screen.findViewById(R.id.points);
        number = screen.findViewById(R.id.number);
    }

    @Test
    public void cashOutShowsTheAmountSendsTheRequestAndDeductsThePoints() throws Exception {
        assertTrue(Host.texts(screen).contains("You must need 1000 points to cash out."));
        points.setText("2000");
        TextView amount = screen.findViewById(R.id.amount);
        // This agrees with the backend's payment_per_thousand_points of 30: 2000 × 30 / 1000 =
        // 60.00.
        assertEquals("You will get 60.00 BDT.", amount.getText().toString());
        ((Spinner) screen.findViewById(R.id.method)).setSelection(3);
        // This is awaited rather than asserted at once, because the spinner reports a new
        // selection later. It agrees with cents_per_thousand_points of 10: 2000 × 10 / 1000 = 20
        // cents, or 0.20.
        Host.await(() -> "You will get 0.20 Dollars($).".contentEquals(amount.getText()));
        number.setText("payee@mail.example");
        Host.click(screen, "Cash Out");
        Host.click(Host.dialog(), "Yes");
        // 200000 − 2000 = 198000 on screen, and the backend's own account record must hold the
        // same figure.
        Host.await(() -> "198000".equals(main.USER.getPoints()));
        assertEquals(198000, account.points);
        assertTrue(Host.texts(Host.dialog()).contains("Request Successful!"));
        // The newest request the backend recorded carries the method of spinner index 3.
        assertEquals("PayPal", backend.payments.get(backend.payments.size() - 1).getString("method"));
    }

    /**
     * Types a value, presses Cash Out and expects this error on the points field itself.
     */
    private void refused(String typed, String error) {
        points.setText(typed);
        Host.click(screen, "Cash Out");
        assertEquals(error, points.getError().toString());
    }

    @Test
    public void cashOutRefusesBadAmountsAndNumbersAndShowsTheServersRefusal() {
        refused("", "Please enter some points");
        // 999 is one below the minimum of 1000.
        refused("999", "Minimum amount to withdraw is 1000");
        // 200001 is one over the 200000 balance.
        refused("200001", "You don't have sufficient balance.");
        // 12345678901 is past the int range, yet it still gets the balance message rather than a
        // failure.
        refused("12345678901", "You don't have sufficient balance.");
        // 150000 is within the balance but is refused as too much for one request.
        refused("150000", "You can not cash Out lots of amount at a time.");
        points.setText("2000");
        number.setText("12345678");
        Host.click(screen, "Cash Out");
        assertEquals("This is not a valid number.", number.getError().toString());
        // A bad number stops the request before any confirmation dialog appears.
        assertNull(Host.dialog());

        // Only the backend's balance is lowered. The app still shows 200000 and lets 2000 through,
        // but add_payment_request refuses it because 2000 > 1500.
        account.points = 1500;
        number.setText("017123456789");
        Host.click(screen, "Cash Out");
        Host.click(Host.dialog(), "Yes");
        Host.await(() -> Host.texts(Host.dialog()).contains("Error!\nYou don't have sufficient balance."));
        // After the server's refusal, the shown points stay as they were.
        assertEquals("200000", main.USER.getPoints());
    }
}
