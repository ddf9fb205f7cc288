/*
 * Robolectric tests of the refer-a-friend screen. Each test starts a fresh backend and signs in
 * two accounts: friend first, then user. The screen shows user's code, as the refer code assertion
 * checks. The first test covers showing, copying and sharing the code, then adding a bad code, a
 * good code and a repeated one. The second test has friend use user's code directly on the
 * backend, then checks that the referral is offered, collected once and not offered again.
 */
package com.privavik.flycashmain.fragment_main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
public class ReferTest {
    Backend backend;
    Backend.Account friend, user;

    @Before
    public void setUp() throws Exception {
        backend = Host.backend();
        Host.network(true, true);
        friend = Host.signIn("active", 0);
        user = Host.signIn("active", 0);
    }

    @Test
    public void referFriendShowsCopiesAndSharesTheCodeAndAddsAFriendsCode() {
        MainActivity main = Host.main();
        View screen = Host.open(main, R.id.nav_refer_friend).getView();
        // The refer code is the account id itself.
        assertEquals(String.valueOf(user.id), ((TextView) screen.findViewById(R.id.refer_code)).getText().toString());
        screen.findViewById(R.id.refer_code_copy).performClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(String.valueOf(user.id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.refer_code_share).performClick();
        // Share starts a chooser rather than a particular app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        EditText code = screen.findViewById(R.id.referCodeMain);
        code.setText("1234");
        Host.click(screen, "Add Code");
        // This is asserted right after the click, with a message unlike the backend's own refusal,
        // so the short code is turned away without a reply being waited for.
        assertEquals("Invalid Code!", code.getError().toString());
        code.setText(String.valueOf(friend.id));
        Host.click(screen, "Add Code");
        // 100 matches the backend's refered_for_points.
        Host.await(() -> "100".equals(main.USER.getPoints()));
        assertTrue(Host.texts(Host.dialog()).contains("Refer Code added successfully. You earned 100 Points."));
        Host.click(screen, "Add Code");
        // The repeat is refused by the backend, whose usedReferCode check makes this error come
        // later, so it is awaited.
        Host.await(() -> code.getError() != null);
        assertEquals("You have already used a refer code.", code.getError().toString());
    }

    @Test
    public void newReferralsAreOfferedAndCollectedOnce() throws Exception {
        // Calls the backend directly, so friend uses user's code without the app.
        // has_refer_friend.php then lists one new referral for user.
        backend.answer("add_refer_friend.php", new JSONObject().put("id", friend.id).put("refered_id", String.valueOf(user.id)));
        MainActivity main = Host.main();
        Host.open(main, R.id.nav_refer_friend);
        Host.await(() -> Host.texts(Host.dialog()).contains(friend.name + " referred you. You won 50 Points."));
        Host.click(Host.dialog(), "Collect");
        Host.await(() -> "50".equals(main.USER.getPoints()));
        // 50 matches refered_by_points, and the backend account agrees.
        assertEquals(50, user.points);

        int calls = backend.calls.size();
        Host.open(main, R.id.nav_refer_friend);
        // Only calls made after reopening are searched, so the check proves a fresh
        // has_refer_friend.php request.
        Host.await(() -> backend.calls.subList(calls, backend.calls.size()).contains("has_refer_friend.php"));
        // These pauses give any reply time to open a dialog before asserting that none appeared,
        // since the referral is now marked collected.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(500);
            Host.await(() -> true);
        }
        assertNull(Host.dialog());
    }
}
