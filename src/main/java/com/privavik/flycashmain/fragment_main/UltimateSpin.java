/*
 * Runs a timed prize wheel: the user spins, a random one of twelve slots sets a points value, and
 * after a countdown the user can collect it. The state is split between this fragment's fields and
 * MainActivity's USER session, which holds the sleep value and the last result.
 * request_ultimate_bonus reads that session state to choose between arming the spin button through
 * bonus_handler and resuming the countdown. The button's text doubles as state: "Spin" starts the
 * animation, "Collect Now" credits points, and the "Collect Now (n)" text shown while counting
 * matches neither, so clicks do nothing then. When the timer finishes it resets the sleep and
 * calls request_ultimate_bonus again, closing the loop.
 */
package com.privavik.flycashmain.fragment_main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;

import java.util.Random;

public class UltimateSpin extends Fragment {

    /**
     * points holds one value per 30-degree slot, with index i covering angles [30i+15, 30i+45) as
     * tested in getCurrentNum. degree keeps the last end angle so the next spin can start from it.
     */
    int degree=0 ,degree_old = 0 ;int[] points = {4,8,2,-5,21,-1,19,5,16,2,7,25};
    TextView txt_score;
    Button btn_spin;
    CountDownTimer countDownTimer;
    /**
     * This default of 30 seconds is replaced in onCreateView by the session's sleep setting.
     */
    int count_down_time = 30;
    ImageView wheel_hourly;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ultimate_spin, container, false);

        wheel_hourly = view.findViewById(R.id.wheel_hour);txt_score=view.findViewById(R.id.txt_score);btn_spin=view.findViewById(R.id.btn_spin);
        //get count down time from settings
        count_down_time = ((MainActivity)requireActivity()).USER.getUltimateSpinSleep();
        //request bigtime bonus
        if (((MainActivity)requireActivity()).isOnline())request_ultimate_bonus();

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                 ((MainActivity)requireActivity()).start_fragment(new Home());
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        return view;
    }

    private void request_ultimate_bonus() {
        ((MainActivity)requireActivity()).isOnline();

        // Zero means no sleep is pending, so the spin button is armed. Otherwise the saved result
        // is shown again and the countdown restarts from the full count_down_time, not from any
        // time left over.
        if (((MainActivity)requireActivity()).USER.getUltimateSpin()==0){
            //if no sleep
            bonus_handler();
        }

        else {
            txt_score.setText(((MainActivity)requireActivity()).USER.getUltimateSpinResult());
            // In this branch no click listener is set until the timer finishes and
            // request_ultimate_bonus runs again.
            start_count_down();
        }

     }

    private void bonus_handler() {
        btn_spin.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                if(btn_spin.getText().equals("Spin")){
                    //set time to db and start animation
                    ((MainActivity) requireActivity()).USER.setUltimateSpin(count_down_time);



                    //point new
                    degree_old = degree % 360;
                    // The end angle is four full turns (1440) plus a random multiple of 30, so
                    // degree % 360 is one of 0, 30, ..., 330. For example, nextInt returning 3
                    // gives degree 1530 and degree % 360 of 90.
                    degree = new Random().nextInt(12) * 30 + 1440;

                    RotateAnimation rotateAnimation = new RotateAnimation(degree_old,degree,
                            Animation.RELATIVE_TO_SELF,0.5f,
                            Animation.RELATIVE_TO_SELF,0.5f);
                    // The wheel turns for 3.6 s at constant speed around its centre and stays at
                    // the end angle.
                    rotateAnimation.setDuration(3600);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setInterpolator(new LinearInterpolator());

                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            txt_score.setText("Spinning...");
                            ((MainActivity)requireActivity()).USER.setUltimateSpin(60);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {//get end score here
                             // 360 - degree % 360 yields a multiple of 30 from 30 to 360. The 1530
                             // example gives 270, which getCurrentNum maps to slot 8 and a score
                             // of "16".
                             txt_score.setText(getCurrentNum(360-degree % 360));

                             ((MainActivity)requireActivity()).USER.setUltimateSpinResult(getCurrentNum(360-degree % 360));
                             //start count down
                            start_count_down();
                         }
                        @Override
                         public void onAnimationRepeat(Animation animation) {
                         }
                    });
                    //start animation over here
                    wheel_hourly.startAnimation(rotateAnimation);


                }
                else if (btn_spin.getText().equals("Collect Now")){
                    //add to db
                    ((MainActivity)requireActivity()).USER.addPoints(txt_score.getText().toString());
                    //show Alert
                    AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());

                    alert.setIcon(R.drawable.imoji_party);

                    alert.setTitle("Congratulations!");

                    // Both the credit above and this message read txt_score, so a negative slot
                    // such as -5 reaches addPoints as the string "-5".
                    alert.setMessage("You have earned "+txt_score.getText().toString() + " points. Congratulations!");

                    alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

                    // Show the dialog box
                    AlertDialog dialog = alert.create();
                    // Setting the text back to "Spin" after the dialog is what lets the next click
                    // start a new spin.
                    dialog.show();

                    //reset button

                    btn_spin.setText("Spin");
                }
            }
        });

    }

    /**
     * Scans the 12 slots for the one whose range [15(2i+1), 15(2i+3)) contains deg. Every multiple
     * of 30 from 30 to 360 falls in exactly one slot: 30 gives slot 0 (4), and 360 gives slot 11
     * (25). Returns null when isOnline() is false or when deg is outside 15..374.
     */
    private String getCurrentNum(int deg) {
        String score = null;
        if (((MainActivity)requireActivity()).isOnline()) {
            for (int i = 0; i < points.length; i++) {
                if ((15 * ((2 * i) + 1) <= deg) && (deg < (15) * (2 * i + 3)))
                    score = String.valueOf(points[i]);
                if (score != null)
                    break;
            }
        }

        return score;
    }

    private void start_count_down() {
        // A one-element array lets the anonymous timer decrement a value captured from this
        // method.
        final int[] countdownNumber = {count_down_time};
        btn_spin.setText("Collect Now ("+countdownNumber[0]+")");
        // The timer runs count_down_time seconds with one tick per second, and each tick lowers
        // the shown counter by one.
        countDownTimer = new CountDownTimer(count_down_time*1000,1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                countdownNumber[0]--;
                btn_spin.setText("Collect Now ("+countdownNumber[0]+")");
                try {
                    // An ad is shown when the counter has dropped 5, 10, 15, 20, 25, 30, 35, 45,
                    // 55 or 65 below the start. Offsets larger than count_down_time are never
                    // reached, because the counter only drops while the timer runs.
                    if (countdownNumber[0]==count_down_time-5){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-10){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-15){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-20){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-25){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-30){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-35){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-45){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-55){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                    if (countdownNumber[0]==count_down_time-65){
                        //show ad
                        StartAppAd.showAd(requireContext());
                    }
                } catch (Exception e) {
                    // requireContext() throws IllegalStateException if the fragment is detached
                    // mid-countdown; catching it here keeps that tick from crashing.
                    Log.d("NAZAPP",e.toString());

                }


            }

            @Override
            public void onFinish() {
                // This exact text "Collect Now" is the value bonus_handler's second branch
                // compares against.
                btn_spin.setText("Collect Now");
                //reset spin sleep to 0
               ((MainActivity)requireActivity()). USER.setUltimateSpin(0);
               // Because it runs after the reset, the zero check in request_ultimate_bonus can
               // reach bonus_handler and re-arm the listener for collecting.
               request_ultimate_bonus();
            }
        }.start();
    }

    /**
     * Cancelling also stops onTick and onFinish from touching btn_spin and requireActivity() once
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the stored sleep restarts the count down when the screen is opened again
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
