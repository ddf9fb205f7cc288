/*
 * Robolectric tests of the earning screens: the daily bonus wheel, the ultimate spin wheel and the
 * math quiz. Each test starts a fresh backend and signs in an account holding 100 points. The
 * wheel tests read the fragment's points array and final degree to work out the expected prize.
 * They let time go by with Host.pass, then collect once the count down is over. awaitPoints checks
 * each award twice: on the app's user and on the backend's account record.
 */
package com.privavik.flycashmain.fragment_main;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
public class EarnTest {
    MainActivity main;
    Backend.Account account;
    Button spin;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        Host.network(true, true);
        account = Host.signIn("active", 100);
        main = Host.main();
    }

    /** The prize of the wheel's 30-degree segment that a spin ending at this many degrees stops on. */
    private static String prize(int[] points, int degree) {
        // A spin ending at 400 degrees gives 400 % 360 = 40, then 40 / 30 = 1, so index 10. A spin
        // ending at 359 degrees gives index 0. Segments are therefore counted from the end of the
        // array, and the array needs at least 12 entries.
        return String.valueOf(points[11 - degree % 360 / 30]);
    }

    /**
     * Waits for the shown points first, then asserts that the backend's account holds the same
     * number, so both sides agree.
     */
    private void awaitPoints(int points) {
        Host.await(() -> String.valueOf(points).equals(main.USER.getPoints()));
        assertEquals(points, account.points);
    }

    /** Daily bonus opened and spun: its prize, shown and waiting for the count down. */
    private String spinDailyBonus() {
        DailyBonus bonus = (DailyBonus) Host.open(main, R.id.nav_daily_bonus);
        spin = bonus.getView().findViewById(R.id.btn_spin);
        Host.await(() -> "Spin to Collect".contentEquals(spin.getText()));
        spin.performClick();
        // Lets the spin finish before the prize and the button label are read.
        Host.pass(4);
        String prize = prize(bonus.points, bonus.degree);
        assertEquals(prize, ((TextView) bonus.getView().findViewById(R.id.txt_score)).getText().toString());
        assertTrue(spin.getText().toString().startsWith("Collect Now ("));
        return prize;
    }

    @Test
    public void dailyBonusSpinsCountsDownAndIsCollectedOnceADay() {
        String prize = spinDailyBonus();
        // 30 matches the daily_bonus_sleep the backend sets; once it is over, the same button
        // collects.
        Host.pass(30);
        spin.performClick();
        awaitPoints(100 + Integer.parseInt(prize));
        assertTrue(Host.texts(Host.dialog()).contains("Congratulation! You earn " + prize + " points."));
        assertEquals("Collected", spin.getText().toString());

        // Reopening the screen finds the bonus collected. The backend's daily_bonus.php answers
        // "no" once lastDailyBonus is today.
        Button again = Host.open(main, R.id.nav_daily_bonus).getView().findViewById(R.id.btn_spin);
        Host.await(() -> "Collected".contentEquals(again.getText()));
        again.performClick();
        // A second press only shows a notice, and no points are added.
        assertTrue(Host.texts(Host.dialog()).contains("You have already collected today's bonus."));
    }

    @Test
    public void pendingDailyBonusIsCollectedAfterTheResumedCountDown() {
        String prize = spinDailyBonus();
        // Reopened during the count down, the screen still shows the prize won before.
        View reopened = Host.open(main, R.id.nav_daily_bonus).getView();
        assertEquals(prize, ((TextView) reopened.findViewById(R.id.txt_score)).getText().toString());
        Host.pass(31);
        Host.click(reopened, "Collect Now");
        awaitPoints(100 + Integer.parseInt(prize));
        // Once collected, the pending result stored on the user is cleared.
        assertNull(main.USER.getDailyBonusResult());
    }

    @Test
    public void ultimateSpinGivesTheSegmentsPrizeAfterTheCountDown() {
        UltimateSpin wheel = (UltimateSpin) Host.open(main, R.id.nav_ultimate_spin);
        Button spin = wheel.getView().findViewById(R.id.btn_spin);
        spin.performClick();
        Host.pass(4);
        String prize = prize(wheel.points, wheel.degree);
        assertEquals(prize, ((TextView) wheel.getView().findViewById(R.id.txt_score)).getText().toString());
        Host.pass(30);
        spin.performClick();
        awaitPoints(100 + Integer.parseInt(prize));
        assertTrue(Host.texts(Host.dialog()).contains("You have earned " + prize + " points."));
        // After collecting, the button goes back to Spin.
        assertEquals("Spin", spin.getText().toString());
    }

    @Test
    public void ultimateSpinLeftDuringTheCountDownResumesItOnReturn() {
        UltimateSpin wheel = (UltimateSpin) Host.open(main, R.id.nav_ultimate_spin);
        wheel.getView().findViewById(R.id.btn_spin).performClick();
        Host.pass(4);
        String prize = prize(wheel.points, wheel.degree);
        // Leaves the wheel for the home screen while the count down is running.
        Host.open(main, R.id.nav_home);
        Host.pass(31);
        View reopened = Host.open(main, R.id.nav_ultimate_spin).getView();
        // On return, the same prize is shown, so the spin's result survived leaving the screen.
        assertEquals(prize, ((TextView) reopened.findViewById(R.id.txt_score)).getText().toString());
        Host.pass(31);
        Host.click(reopened, "Collect Now");
        awaitPoints(100 + Integer.parseInt(prize));
    }

    /**
     * Drops everything up to the first line break and the last character, then splits "a op b" on
     * spaces. For example, "12 - 5=" on the second line gives 7. Only "+" is tested; any other
     * operator subtracts.
     */
    private static int solve(String question) {
        String[] parts = question.substring(question.indexOf('\n') + 1, question.length() - 1).split(" ");
        int a = Integer.parseInt(parts[0]), b = Integer.parseInt(parts[2]);
        return parts[1].equals("+") ? a + b : a - b;
    }

    @Test
    public void mathQuizGivesFivePerRightAnswerTakesTwentyPerWrongOneAndEndsAfterFifteen() {
        View quiz = Host.open(main, R.id.nav_math_quiz).getView();
        int points = 100;
        for (int question = 1; question <= 15; question++) {
            assertTrue(Host.texts(quiz).contains("Total question: " + question + "/15"));
            int answer = solve(((TextView) quiz.findViewById(R.id.txt_question)).getText().toString());
            ((EditText) quiz.findViewById(R.id.result)).setText(String.valueOf(question == 2 ? answer + 1 : answer));
            Host.click(quiz, "Submit");
            Host.click(Host.dialog(), "Ok");
            // Waits one step past the user's math quiz pause before the next question comes.
            Host.pass(main.USER.getMathquizSleep() + 1);
            points += question == 2 ? -20 : 5;
            awaitPoints(points);
        }
        assertTrue(Host.texts(Host.dialog()).contains("Quiz Finished!"));
        assertEquals("Quiz Finished!", ((Button) quiz.findViewById(R.id.btn_submit)).getText().toString());
    }

    @Test
    public void mathQuizRefusesAnswersOverFortyAndNonNumbers() {
        View quiz = Host.open(main, R.id.nav_math_quiz).getView();
        EditText input = quiz.findViewById(R.id.result);
        // 41 is just over the highest answer the quiz accepts.
        input.setText("41");
        Host.click(quiz, "Submit");
        assertEquals("Enter Result correctly! ", input.getError().toString());
        input.setText("seven");
        Host.click(quiz, "Submit");
        assertEquals("Please enter a valid number.", input.getError().toString());
        // Neither refusal opens a dialog.
        assertNull(Host.dialog());
    }
}
