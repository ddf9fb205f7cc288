/*
 * Builds the account screen from values kept by SessionManager. It shows the user's details, an
 * email-activation button only when the stored status is not exactly "active", and a version
 * section that opens an update dialog. Activation creates a six-digit code once per dialog and
 * mails it through a Volley request on the activity's queue. It then compares the typed code with
 * the stored one and, on a match, saves the status and reloads this fragment two seconds later.
 * Back navigation always swaps in Home, and onDestroyView drops the pending reload and any mail
 * request tagged with this fragment.
 */
package com.privavik.flycashmain.fragment_main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.plugins.Params;
import com.privavik.flycashmain.plugins.SessionManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings extends Fragment {

    /**
     * Session store that every shown value is read from; it is created in onCreateView, so the
     * dialog methods only work after the view exists.
     */
    SessionManager USER;
    TextView txt_heading,txt_current,txt_available;
    View alert_view;
    View v;
    /**
     * Outcome text written by the mail callbacks on both success and failure.
     */
    String email_result;
    Button btn_active;
    /**
     * Main-looper handler so the delayed reload runs on the UI thread; its queued callbacks are
     * cleared in onDestroyView.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public AccountSettings() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_account_settings, container, false);
        // A new SessionManager is created for each view, so the texts below reflect the session at
        // the time the screen is opened.
        USER = new SessionManager(requireContext());


        //Check for settings updates
        USER.checkSettingsUpdate();

        //========= Set User Details======================
        TextView name,id,email,status,points;
        name = v.findViewById(R.id.txt_user_name);
        email = v.findViewById(R.id.txt_user_email);
        points = v.findViewById(R.id.txt_user_points);
        id = v.findViewById(R.id.txt_user_id);
        status = v.findViewById(R.id.txt_user_status);

        name.setText(USER.getName());
        email.setText(USER.getEmail());
        points.setText("Total Points: "+USER.getPoints());
        id.setText("Refer Id: "+USER.getId());
        status.setText("Status: "+USER.getStatus());

        //================  Email Validation ============
        if(!USER.getStatus().equals("active")){
            btn_active = v.findViewById(R.id.btn_active);
            // Switching the height to WRAP_CONTENT is what reveals the button; accounts that are
            // already active keep the layout's own height.
            ViewGroup.LayoutParams params = btn_active.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            btn_active.setLayoutParams(params);

            btn_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    statusToUpdate();
                }
            });
        }

        //===============  Update Section =============
        txt_heading = v.findViewById(R.id.txt_update_heading);
        txt_current = v.findViewById(R.id.txt_update_curentV);
        txt_available = v.findViewById(R.id.txt_update_availaleV);

        txt_current.setText("Current Version: "+ USER.getAppVersion());
        txt_available.setText("Available Version: "+ USER.getAvailableAppVersion());

        // This is plain string equality: "1.0" and "1.0.0" count as different, so the update
        // heading is shown.
        if(USER.getAppVersion().equals(USER.getAvailableAppVersion())){
            txt_heading.setText("You Are Up to Date.");
        }else{
            txt_heading.setText("Update To "+USER.getAppName());
        }

        v.findViewById(R.id.layout_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateClicked();
            }
        });

        // Back always replaces the screen with Home instead of popping the stack; the callback is
        // tied to the view's lifecycle, so it goes away with the view.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainActivity main = (MainActivity) requireActivity();
                main.start_fragment(new Home());
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return v;
    }



    /**
     * Runs the two-step email check inside a single dialog, using the submit button's label as the
     * step marker.
     */
    private void statusToUpdate(){

        // nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999, so the
        // code always has six digits (0 becomes 100000). The listeners capture it, so resending
        // after an error mails the same code.
        int otp_code = new SecureRandom().nextInt(900000) + 100000;

            // alert_view is a field that is reassigned on each call; the submit handler reads the
            // code field from whichever dialog was built last.
            AlertDialog.Builder alert_box_builder = new AlertDialog.Builder(requireContext());
            alert_view  = LayoutInflater.from(requireContext())
                    .inflate(
                            R.layout.alert_single_input,
                            v.findViewById(R.id.alert_box_main)
                    );
            alert_box_builder.setView(alert_view);

            ((TextView)alert_view.findViewById(R.id.alert_title)).setText("Validate Email");
            ((TextView)alert_view.findViewById(R.id.email_to_send_code)).setText("Email: " + USER.getEmail());
            // The dialog is created before the listeners are set so that Cancel and the reload can
            // dismiss it.
            final AlertDialog final_alert = alert_box_builder.create();

            Button submit = alert_view.findViewById(R.id.submit);

            Button skipButton = alert_view.findViewById(R.id.skip);
            skipButton.setText("Cancel");
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final_alert.dismiss();
                }
            });

            //Set submit button effect
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap, or any tap after a failed send, mails the code. Only a
                    // confirmed send switches the label to "Verify Code".
                    if(submit.getText().equals("Get Code") || submit.getText().equals("Error sending email")){
                        //========  Send Email to USER ========
                        String to = USER.getEmail();
                        String subject = "Confirm your email Address - "+getString(R.string.app_name);
                        String message = "Your One Time Verification code is <h1>"+otp_code+"</h1>. <br> Use this code to verify yourself.";

                        Map<String, String> postData = new HashMap<>();
                        postData.put("to",to);
                        postData.put("subject",subject);
                        postData.put("body",message);

                        JSONObject mapped_data = new JSONObject(postData);

                        // Posts the to, subject and body fields as JSON to the mail endpoint.
                        // Success requires the reply's msg to equal "email sent." exactly.
                        JsonObjectRequest email_request = new JsonObjectRequest(Request.Method.POST,
                                Params.api + "/send_mail.php", mapped_data,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try{
                                            // If msg is missing, getString throws, and the catch
                                            // below treats it the same as a failed send.
                                            if(response.getString("msg").equals("email sent.")){
                                                email_result = "email sent.";
                                                ((MainActivity)requireActivity()).toast("Email sent. Check Spam folder also.");

                                                USER.alert(
                                                        "Email Confirmation!",
                                                        "Email have been sent successfully. If you don't find our email to your email inbox, Please check your spam box also. Sometimes" +
                                                                " email provider mark our email as spam. but we strictly hate spamming. ",
                                                        R.drawable.imoji_party
                                                );

                                                //Set To Verify code
                                                submit.setText("Verify Code");
                                            }else{
                                                email_result = "Email is not send.Try again.";
                                                ((MainActivity)requireActivity()).toast("Server error");
                                                submit.setText("Error sending email");
                                            }
                                        }catch(JSONException e){
                                            e.printStackTrace();
                                            email_result = "Email is not send.Try again.";
                                            submit.setText("Error sending email");
                                        }
                                    }
                                }
                                , new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ((MainActivity)requireActivity()).toast(error.toString());
                                email_result = "Email is not send.Try again.";
                                ((MainActivity)requireActivity()).toast("JSON Exception error");
                                submit.setText("Error sending email");
                            }
                        });
                        // The tag lets onDestroyView cancel this request with cancelAll(this) if
                        // the screen goes away before the reply arrives.
                        email_request.setTag(AccountSettings.this);
                        ((MainActivity)requireActivity()).requestQueue.add(email_request);



                    }else if(submit.getText().equals("Verify Code")){
                        EditText code = alert_view.findViewById(R.id.code);

                        // Only input of exactly six characters is parsed, so an entry like "12345"
                        // gets "Code is invalid." without a comparison. Six digits always fit in
                        // an int.
                        if(code.length() == 6){
                            int user_otp_code = Integer.parseInt(code.getText().toString());
                            // The check passes only if the typed number equals the code generated
                            // when this dialog opened; for example, 482913 matches only a
                            // generated 482913.
                            if(otp_code == user_otp_code){

                                //=========   Show Progress Dialog ==============
                                ProgressDialog progressDialog = new ProgressDialog(requireContext());
                                progressDialog.setIndeterminate(true);
                                progressDialog.setMessage("Activating Your Account...");
                                progressDialog.show();

                                // The status is saved before the delay, so the reloaded fragment
                                // reads "active" and no longer shows the button.
                                USER.updateStatus("active");

                                //Reload the page and close the dialogs two seconds later
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((MainActivity)requireActivity()).start_fragment(new AccountSettings());

                                        //Close the progress dialog
                                        progressDialog.dismiss();

                                        //Close the form
                                        final_alert.dismiss();
                                    }
                                }, 2000);

                            }else{
                                code.setError("Code does not matched.");
                            }
                        }else{
                            code.setError("Code is invalid.");
                        }


                    }
                }
            });

            final_alert.show();

    }

    /**
     * Shows an update dialog whose yes-button label decides what a tap does.
     */
    public void updateClicked(){

        AlertDialog.Builder alert_box_builder = new AlertDialog.Builder(requireContext());
        View alert_view  = LayoutInflater.from(requireContext())
                .inflate(
                        R.layout.alert_double_button,
                        v.findViewById(R.id.alert_box_main)
                );
        alert_box_builder.setView(alert_view);

        ((TextView)alert_view.findViewById(R.id.alert_title)).setText("App Update");

        Button yes = alert_view.findViewById(R.id.btn_yes);
        Button no = alert_view.findViewById(R.id.btn_no);

        // Uses the same exact comparison as the heading. When the versions match, yes reads
        // "Updated" and only closes the dialog.
        if(USER.getAppVersion().equals(USER.getAvailableAppVersion())){
            ((TextView)alert_view.findViewById(R.id.alert_msg)).setText("You are up to date. Thanks for using the most update app. ");
            ((ImageView)alert_view.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_win);
            yes.setText("Updated");
            no.setText("Cancel");
        }else{
            ((TextView)alert_view.findViewById(R.id.alert_msg)).setText("Your app is not Up to Date. Please Update the app by downloading the app & installing it! Do you want to download the apk file?");
            ((ImageView)alert_view.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
            yes.setText("Download");
        }
        final AlertDialog final_alert = alert_box_builder.create();

        yes.setBackgroundResource(R.drawable.custom_btn_secondary);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();

                // The label is lowercased before the comparison, so only the "Download" branch set
                // above opens the download page in a browser via ACTION_VIEW.
                if(yes.getText().toString().toLowerCase().equals("download")){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/app/")));
                }


            }
        });

        //For Cancel or background

        alert_view.findViewById(R.id.btn_no).setBackgroundResource(R.drawable.custom_btn_primary);
        alert_view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
            }
        });


        final_alert.show();


    }

    @Override
    public void onDestroyView() {
        // The parent is called first, then the handler callbacks and the tagged mail requests are
        // cleared, so no callback touches the views that were torn down.
        super.onDestroyView();
        // drop the pending reload and the mail reply, which need this screen
        handler.removeCallbacksAndMessages(null);
        ((MainActivity)requireActivity()).requestQueue.cancelAll(this);
    }
}
