/*
 * Runs a prize wheel that is available once per cycle. It asks the server whether a bonus is
 * available, spins the wheel image to a random 30-degree slot, and then makes the user wait
 * through a count down before the prize can be added to their points. The button text doubles as
 * the state: "Spin to Collect", "Collect Now (n)", "Collect Now" and "Collected". The one click
 * listener installed by bonus_handler branches on that text. The spun result and the bonus flag
 * are kept in SessionManager, so a reopened screen resumes at the count down.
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.plugins.Params;
import com.privavik.flycashmain.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonus extends Fragment {
    View v;
    SessionManager USER;
    ImageView wheel_hourly;
    TextView txt_score;

    /**
     * Seconds to wait before collecting. onCreateView replaces it with the value from the
     * activity's session, and it is used both as the timer length and as the base for the ad
     * offsets.
     */
    int count_down_time=30;

    /**
     * Prize for each wheel slot, indexed by the slot number that getCurrentNum computes. Its 12
     * entries match the 12 possible stops, 30 degrees apart.
     */
    int[] points={17,9,4,30,5,2,10,12,7,5,11,13};
    Button btn_spin;
    /**
     * degree is the target angle of the last spin and starts at 0. degree_old is that angle
     * reduced below 360, so the next spin starts where the wheel was last drawn.
     */
    int degree_old, degree;
    /**
     * Kept so onDestroyView can cancel a count down that is still running.
     */
    CountDownTimer countDownTimer;

    public DailyBonus() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_daily_bonus, container, false);

        USER=new SessionManager(requireContext());

        wheel_hourly=v.findViewById(R.id.wheel_hour);
        txt_score=v.findViewById(R.id.txt_score);

        btn_spin=v.findViewById(R.id.btn_spin);

        // Count Down Time
        count_down_time=((MainActivity)requireActivity()).USER.getDailyBonusSleep();


        // A stored result means a spin finished but was not collected. The count down restarts
        // from its full length, not from where it stopped, and the click handler is attached
        // without asking the server. count_down_time must be loaded first, because
        // start_count_down reads it.
        if (USER.getDailyBonusResult()!=null){
            txt_score.setText(USER.getDailyBonusResult());
            // resume the pending count down
            start_count_down();
            bonus_handler();

        }else{
            // With no stored result and no connection, nothing is requested and no click listener
            // is attached, so the button keeps its layout text.
            if (((MainActivity)requireActivity()).isOnline()){
                // get daily bonus status
                request_daily_bonus();
            }
        }

        // Add the callback to the fragment
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* Enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity)requireActivity()).start_fragment(new Home());
            }
        };
        // Registered with the view lifecycle owner, so the callback is removed along with this
        // view; while it exists, back goes to Home.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return v;
    }

    /**
     * Posts the user id with update set to true to daily_bonus.php and sets the button state from
     * the reply. The request goes on the activity's shared Volley queue, whose listeners run on
     * the main thread.
     */
    private void request_daily_bonus() {
        ((MainActivity)requireActivity()).isOnline();
        // parameters
        Map params=new HashMap<>();
        params.put("id",USER.getId());
        params.put("update","true");
        JSONObject parameters_user=new JSONObject(params);

        // request
        JsonObjectRequest request =new JsonObjectRequest(Request.Method.POST,Params.api + "/daily_bonus.php", parameters_user,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A bonus already stored locally still allows a spin when the server
                            // answers otherwise. Storing true keeps that permission until
                            // collecting clears it.
                            if (response.getString("msg").equals("yes")||USER.hasDailyBonus()){
                                btn_spin.setText("Spin to Collect");
                                USER.setHasDailyBonus(true);
                            }else{
                                Toast.makeText(getContext(), "Bonus is already collected. ", Toast.LENGTH_LONG).show();
                                btn_spin.setText("Collected");
                            }
                            // The click listener is attached on both outcomes; in the Collected
                            // state it only offers the video dialog. A reply without a msg key
                            // throws JSONException, which is only printed, so no listener is
                            // attached in that case.
                            bonus_handler();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
                // This text matches no branch of bonus_handler, and this path attaches no
                // listener.
                btn_spin.setText("Error! Try Again");
            }
        });

        ((MainActivity)requireActivity()).requestQueue.add(request);
    }

    /**
     * Installs the single click listener, whose action depends on the current button text. Any
     * other text, such as the running "Collect Now (n)", makes clicks do nothing.
     */
    private void bonus_handler() {

        btn_spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_spin.getText().toString().equals("Spin to Collect")){
                    degree_old=degree % 360;
                    // Four full turns plus a random multiple of 30 degrees, so the target is one
                    // of 1440, 1470 … 1770 and the wheel stops on a slot boundary. The old target
                    // must be reduced into degree_old first, because this line overwrites degree.
                    degree=1440+(new Random().nextInt(12)*30);

                    RotateAnimation rotateAnimation=new RotateAnimation(degree_old,degree,
                            RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setDuration(3600);
                    // Keeps the wheel drawn at its final angle; without it the image jumps back to
                    // 0 while the result is shown.
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setInterpolator(new DecelerateInterpolator());
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            txt_score.setText("");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // result;
                            String result=getCurrentNum(360-(degree % 360));
                            txt_score.setText(result);
                            // Saved before the count down starts, so a reopened screen can show
                            // the prize and resume the wait. The value is null when getCurrentNum
                            // found the device offline.
                            USER.setDailyBonusResult(result);
                            start_count_down();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    wheel_hourly.startAnimation(rotateAnimation);

                }else if (btn_spin.getText().toString().equals("Collect Now")){
                    // The prize is read back from the displayed score rather than from storage;
                    // showAlert reads the same text for its message.
                    USER.addPoints(txt_score.getText().toString());
                    btn_spin.setText("Collected");
                    // Clears the stored prize and the local bonus flag that onCreateView and
                    // request_daily_bonus check.
                    USER.setDailyBonusResult(null);
                    USER.setHasDailyBonus(false);
                    showAlert("win");

                }else if (btn_spin.getText().toString().equals("Collected")){
                   showAlert("none");
                }
            }
        });
    }


    // Maps the wheel angle to the prize of the 30-degree segment it falls in
    private String getCurrentNum(int degree) {
        // Returns null when offline, which leaves the score text empty. Slot i covers angles from
        // 30i+15 up to, but not including, 30i+45. The inputs from onAnimationEnd are 30 to 360 in
        // steps of 30, and each falls in exactly one slot: 30 gives points[0] = 17 and 360 gives
        // points[11] = 13.
        String num=null;
        if (((MainActivity)requireActivity()).isOnline()){
            int i=0;
            do{
                if (degree>=15*((i*2)+1) && degree<15*((i*2)+3)){
                    num=String.valueOf(points[i]);
                }

                i++;
            }
            while (num==null && i<points.length);
        }

        return num;
    }

    /**
     * Shows the remaining wait in the button text each second and re-enables collecting when it
     * ends. The counter sits in a one-element array because the anonymous timer can capture only
     * effectively final locals, yet it must change the value.
     */
    private void start_count_down() {
        try {
            final int[] count_down=new int[]{count_down_time};
            btn_spin.setText("Collect Now ("+count_down[0]+")");
            // count_down_time seconds converted to milliseconds, with a tick every second.
            countDownTimer=new CountDownTimer(count_down_time*1000,1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    count_down[0]--;
                    btn_spin.setText("Collect Now ("+count_down[0] +")");

                    // *********** Ad Code ****************
                    try {
                        // Ads show when the counter reaches fixed offsets below its start value.
                        // With a 30-second wait they show at 25, 20, 15, 10 and 5; the 35 to 65
                        // offsets are reached only with longer waits. requireContext throws once
                        // the fragment is detached, and the catch below logs that.
                        if (count_down[0] ==(count_down_time-5)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-10)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-15)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-20)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-25)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-35)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-45)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-55)){
                            StartAppAd.showAd(requireContext());
                        }
                        if (count_down[0] ==(count_down_time-65)){
                            StartAppAd.showAd(requireContext());
                        }


                    }catch (Exception e){
                        Log.d("NAZAPP",e.toString());
                    }
                    //************ Ad Code Finish ****************



                }

                @Override
                public void onFinish() {
                    // This exact text is the one bonus_handler accepts as ready to collect.
                    btn_spin.setText("Collect Now");
                }
            }.start();
        }catch (Exception e){
            ((MainActivity)requireActivity()).toast(e.toString());
        }
    }


    @Override
    public void onDestroyView() {
        // Stops the timer so later ticks do not write to the button of a destroyed view.
        super.onDestroyView();
        // the stored result restarts the count down when the screen is opened again
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Tries a rewarded video first and falls back to a plain video if none loads. The video
     * listener is set right after loading starts, before either ad can be shown.
     */
    private void watchVideo() {
        try {
            StartAppAd rewardedVideo=new StartAppAd(requireContext());
            rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    rewardedVideo.showAd();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    rewardedVideo.loadAd(StartAppAd.AdMode.VIDEO, new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            rewardedVideo.showAd();
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {
                            // The error text is only checked for containing "204". That case gets
                            // an explanatory dialog; any other failure gets a short toast.
                            if (ad.getErrorMessage().indexOf("204")>=0){
                                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext());

                                alertDialog.setIcon(R.drawable.imoji_lost);
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Not Found!");
                                alertDialog.setMessage("There is no video with your current location. Use a VPN to " +
                                        "change your location & get videos. ");
                                alertDialog.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.create().show();
                            }else{
                                ((MainActivity)requireActivity()).toast("Can't load the video. Try Again! ");
                            }
                        }
                    });
                }
            });
            // Only the button text changes, which is enough for bonus_handler to allow one more
            // spin.
            rewardedVideo.setVideoListener(new VideoListener() {
                @Override
                public void onVideoCompleted() {
                    btn_spin.setText("Spin to Collect");
                }
            });
        }catch (Exception e){
            ((MainActivity)requireActivity()).toast(e.toString());
        }
    }
    @SuppressLint("SetTextI18n")
    public void showAlert(String alert_case){
        AlertDialog.Builder alert=new AlertDialog.Builder(requireContext());
        View alert_view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_double_button,v.findViewById(R.id.alert_box_main));
        alert.setView(alert_view);
        ((TextView)alert_view.findViewById(R.id.alert_title)).setText(R.string.app_name);
        if (alert_case.equals("win")) {
            ((TextView) alert_view.findViewById(R.id.alert_msg)).setText("Congratulation! You earn "
                    + txt_score.getText().toString() + " points. Do you want to watch a video" +
                    " & get another chance to spin?");
        }else{
            ((TextView) alert_view.findViewById(R.id.alert_msg)).setText("You have already " +
                    "collected today's bonus. Do you want to watch a video & get another chance to " +
                    "spin?");
        }
        ((ImageView) alert_view.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_party);

        // The dialog is created before the button listeners so that they can dismiss this exact
        // instance.
        final AlertDialog final_alert=alert.create();
        alert_view.findViewById(R.id.btn_yes).setBackgroundResource(R.drawable.custom_btn_2);
        alert_view.findViewById(R.id.btn_no).setBackgroundResource(R.drawable.custom_btn_danger);

        ((Button) alert_view.findViewById(R.id.btn_yes)).setText("Watch Video");
            alert_view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    final_alert.dismiss();
                    watchVideo();

            }
        });

        alert_view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final_alert.dismiss();
            }
        });


        final_alert.show();
    }
}
