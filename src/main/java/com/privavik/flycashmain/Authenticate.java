/*
 * Runs the login and sign-up screen in one activity by swapping the log_in and sign_up layouts
 * with setContentView. A login goes login_submit, then login_validate, then login_process, which
 * posts to auth.php and on success stores the session and opens MainActivity. A sign-up goes
 * signup_submit, then signup_validate, which posts to has_email.php; that response handler alone
 * calls signup_process, which posts to register.php and then returns to the login layout with the
 * fields filled in. Field references are looked up again after each layout swap, all requests
 * share one Volley queue, and isOnline gates each step and shows a Retry/Exit dialog when there is
 * no network.
 */
package com.privavik.flycashmain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privavik.flycashmain.plugins.Params;
import com.privavik.flycashmain.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Authenticate extends AppCompatActivity {

    /**
     * Session store created in onCreate; login_process writes the user's id, name, email, status
     * and points into it on success.
     */
    SessionManager USER;
    /**
     * Login inputs, bound in login_submit and bound again after a successful registration, because
     * views found before a setContentView belong to the detached layout.
     */
    EditText lg_email, lg_password;
    /**
     * Sign-up inputs, bound in signup_submit; signup_validate, signup_process and the register
     * response all read them, so they must be bound by signup_submit first.
     */
    EditText name_text, email_text, password_text, cpassword_text;
    /**
     * Holds the last sign-up failure text; only the duplicate-email branch sets it.
     */
    String signup_result = "";
    /*
     * Base URL for backend api calls
     * */
    private static final String URL = Params.api;

    /**
     * progressDialog belongs to login and signUpDialog to sign-up; the login_process and
     * signup_process listeners dismiss them without a null check, so they rely on the submit
     * methods having created them.
     */
    ProgressDialog progressDialog, signUpDialog;

    /**
     * One queue created in onCreate serves the has_email, auth and register requests.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in);

        requestQueue = Volley.newRequestQueue(this);
        USER = new SessionManager(this);
        // The result is ignored here; the call only brings up the network dialog when the device
        // starts offline.
        isOnline();
    }


    /**
     * After the swap, views found earlier point at the old layout. The "off" tag is the state that
     * signup_pass_showhide reads, so it must be set before the eye icon is first tapped.
     */
    public void sign_up(View view) {
        setContentView(R.layout.sign_up);
        ImageView password_eye_showhide = findViewById(R.id.visibility);
        password_eye_showhide.setTag("off");
    }


    public void log_in(View view) {
        setContentView(R.layout.log_in);
    }

    /**
     * Fields are found at submit time because the current layout may have been swapped since
     * onCreate.
     */
    public void login_submit(View view) {
        if (isOnline()) {
            lg_email = findViewById(R.id.email);
            lg_password = findViewById(R.id.password_main);
            // Returning here means no dialog is created when the inputs are rejected.
            if (!login_validate()) return;
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Logging in...");
            progressDialog.show();

            login_process();
        }
    }

    public void signup_submit(View view) {
        if (isOnline()) {
            name_text = findViewById(R.id.name);
            email_text = findViewById(R.id.email);
            password_text = findViewById(R.id.password);
            cpassword_text = findViewById(R.id.cpassword);
            // signup_validate queues the has_email request even when the local checks fail, so a
            // taken address can still raise its alert.
            if (!signup_validate()) {
                toast("Fill al the fields carefully");
            } else {
                // The dialog is shown only when local validation passes. The has_email response
                // handler or its error listener dismisses it, or signup_process does.
                signUpDialog = new ProgressDialog(Authenticate.this);
                // The response to has_email runs after this method returns on the main thread, so
                // the dialog already exists when signup_process later dismisses it.
                signUpDialog.setIndeterminate(true);
                signUpDialog.setMessage("Creating Account...");
                signUpDialog.show();
            }
        }
    }


    protected boolean signup_validate() {
        // A one-element array lets the anonymous listener below change the flag, since a captured
        // local must be effectively final.
        boolean valid[] = {true};

        String name = name_text.getText().toString();
        String email = email_text.getText().toString();
        String password = password_text.getText().toString();
        String confirm_password = cpassword_text.getText().toString();

        // Names need three or more characters: "Al" gets the error, "Ali" passes.
        if (name.isEmpty() || name.length() < 3) {
            name_text.setError("at least 3 characters");
            valid[0] = false;
        } else {
            name_text.setError(null);
        }


        // ask the backend whether the email is already registered; registration continues from the response
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        JSONObject jsonObject = new JSONObject(params);
        // The request is queued before the other checks run, and its listener fires later on the
        // main thread. So the value this method returns never reflects the server's answer. The
        // "msg" reply and the local checks below decide together whether signup_process runs.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL + "/has_email.php", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // By the time this runs, the local checks further down have finished, so
                    // valid[0] already holds their combined result.
                    if (response.getString("msg").equals("yes")) {
                        valid[0] = false;
                        if (signUpDialog != null)
                            signUpDialog.dismiss();
                        signup_result = "This Email address is already  registered.";
                        email_text.setError(signup_result);
                        alert(signup_result, false);
                    } else if (valid[0]) {
                        // This is the only place registration starts, and only when the name,
                        // email, password and confirmation checks below passed. Otherwise the
                        // email keeps the error those checks gave it.
                        email_text.setError(null);
                        signup_process();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (signUpDialog != null)
                        signUpDialog.dismiss();
                    toast("JSON Catch");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Authenticate.this, error.toString(), Toast.LENGTH_LONG).show();
                if (signUpDialog != null)
                    signUpDialog.dismiss();
            }
        });
        requestQueue.add(request);

        // This runs right after queuing and does not wait for the response. An email error set
        // here stays: the response handler clears it only when every check passed.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            email_text.setError("enter a valid email address");
            valid[0] = false;
        } else {
            email_text.setError(null);
        }

        // Only the length is checked: 3 characters fail, 4 to 32 pass, 33 fail.
        if (password.isEmpty() || password.length() < 4 || password.length() > 32) {
            password_text.setError("between 4 and 32 alphanumeric characters");
            valid[0] = false;
        } else {
            password_text.setError(null);
        }

        // Exact, case-sensitive comparison, so "Pass1" and "pass1" count as different.
        if (!confirm_password.equals(password)) {
            cpassword_text.setError("password doesn't match!");
            valid[0] = false;
        } else {
            cpassword_text.setError(null);
        }
        return valid[0];
    }

    /**
     * Checks only what the login form shows; setError marks each bad field, and the method returns
     * false if either field fails.
     */
    protected boolean login_validate() {
        boolean valid = true;

        String email = lg_email.getText().toString();
        String password = lg_password.getText().toString();

        // The checks run in order, so one email shows at most one error: "ab" gets the length
        // message before the pattern is tried.
        if (email.isEmpty() || email.length() < 3)
        {
            lg_email.setError("At least 3 characters");
            valid = false;
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            lg_email.setError("Enter a valid email address");
            valid = false;
        }
        else
        {
            lg_email.setError(null);
        }

        // Unlike sign-up, there is no upper length limit here.
        if (password.isEmpty() || password.length() < 4)
        {
            lg_password.setError("at least 4 characters");
            valid = false;
        }
        else
        {
            lg_password.setError(null);
        }

        return valid;
    }


    // show or hide the typed passwords
    public void signup_pass_showhide(View view) {
        ImageView password_eye_showhide = findViewById(R.id.visibility);
        // The tag is compared by reference with a string literal; literals are interned, so this
        // matches while the tag is only ever set from the "off" and "on" literals.
        if ((password_eye_showhide.getTag()) == "off") {
            password_eye_showhide.setTag("on");
            password_eye_showhide.setImageResource(R.drawable.ic_visibility_on);

            EditText password = findViewById(R.id.password);
            // Shows the text as typed; the confirmation field is switched too, so both fields
            // always stay in the same mode.
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            EditText cpassword = findViewById(R.id.cpassword);
            cpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            password_eye_showhide.setTag("off");
            password_eye_showhide.setImageResource(R.drawable.ic_visibility_off);

            EditText password = findViewById(R.id.password);
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());

            EditText cpassword = findViewById(R.id.cpassword);
            cpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    // backend login
    protected void login_process() {

        // Connectivity is checked again because the dialog was already shown in login_submit.
        if (isOnline()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("sender_email", lg_email.getText().toString());
            params.put("sender_password", lg_password.getText().toString());

            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL + "/auth.php", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissed before parsing, so the dialog closes on every reply, including one
                    // that throws JSONException.
                    progressDialog.dismiss();
                    try {

                        // Only "success", "wrong pass" and "nothing found" produce feedback; any
                        // other msg just closes the dialog.
                        if (response.getString("msg").equals("success")) {
                            JSONObject jsonObject1 = response.getJSONObject("data");
                            // If any of the five "data" keys is missing, getString throws before
                            // createSession runs, and the catch below shows the toast instead.
                            USER.createSession(jsonObject1.getString("id"), jsonObject1.getString("name"), jsonObject1.getString("email"), jsonObject1.getString("status"), jsonObject1.getString("points"));
                            Intent intent = new Intent(Authenticate.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so pressing back
                            // in MainActivity does not return to the login form.
                            finish();
                        } else if (response.getString("msg").equals("wrong pass")) {
                            Toast.makeText(Authenticate.this, "Your data is not matched", Toast.LENGTH_SHORT).show();
                            alert("Your data is not matched", false);
                        }
                        else if(response.getString("msg").equals("nothing found")){
                            Toast.makeText(Authenticate.this, "We didn't find your account. ", Toast.LENGTH_SHORT).show();
                            alert("We didn't find your account. ", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Authenticate.this, "JSON Catch", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(Authenticate.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            requestQueue.add(request);
        }
    }


    // signup
    protected void signup_process() {
        // The user's inputs go with a fixed "active" status.
        if (isOnline()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("name", name_text.getText().toString());
            params.put("email", email_text.getText().toString());
            params.put("password", password_text.getText().toString());
            params.put("status", "active");

            JSONObject jsonObject = new JSONObject(params);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL + "/register.php", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // signUpDialog is non-null here because signup_process is reached only through
                    // the has_email handler after local validation passed.
                    signUpDialog.dismiss();
                    try {
                        if (response.getString("msg").equals("success")) {
                            toast("You Are registered now. Go and Log In...");
                            // email_text and password_text still refer to the detached sign-up
                            // views, which keep their text, so copying from them after the swap
                            // fills the new login fields.
                            setContentView(R.layout.log_in);
                            lg_email = findViewById(R.id.email);
                            lg_password = findViewById(R.id.password_main);
                            lg_email.setText(email_text.getText().toString());
                            lg_password.setText(password_text.getText().toString());

                        } else {
                            // Any msg other than "success" is shown twice, as a toast and as an
                            // alert.
                            toast(response.getString("msg"));
                            alert(response.getString("msg"), false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("JSON Catch");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    signUpDialog.dismiss();
                    toast(error.toString());
                    alert(error.toString(), false);
                }
            });
            requestQueue.add(request);
        }
    }


    /**
     * imoji_happy picks the party or lost icon; every caller here passes false.
     */
    protected void alert(String msg, boolean imoji_happy) {
        // Builder Class for alert box
        AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this);
        if (imoji_happy) {
            builder.setIcon(R.drawable.imoji_party);
        } else {
            builder.setIcon(R.drawable.imoji_lost);
        }
        //set cancelable
        builder.setCancelable(false);

        // set title
        builder.setTitle("Attention!");

        //set the message
        builder.setMessage(msg);

        // ok button only closes the box
        builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // set up the alert dialog
        AlertDialog alertDialog = builder.create();
        // show the box
        alertDialog.show();
    }

    /**
     * Returns the connectivity state at the moment of the call, and shows the dialog as a side
     * effect when offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        boolean isOnline = netInfo != null && netInfo.isConnectedOrConnecting();
        if (!isOnline) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this);
            View view = LayoutInflater.from(Authenticate.this).inflate(R.layout.alert_double_button, findViewById(R.id.alert_box_main));
            builder.setView(view);
            ((TextView) view.findViewById(R.id.alert_title)).setText("Network Error");
            ((TextView) view.findViewById(R.id.alert_msg)).setText("You are not connected to Internet. Check your internet connection.");
            ((ImageView) view.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.ic_launcher_round);
            ((ImageView) view.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
            ((Button) view.findViewById(R.id.btn_no)).setText("Retry");
            ((Button) view.findViewById(R.id.btn_yes)).setText("Exit");
            final AlertDialog final_alert = builder.create();

            // Retry calls isOnline again, which opens a fresh dialog if the device is still
            // offline; the result is discarded, so the interrupted login or sign-up must be
            // submitted again.
            view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final_alert.dismiss();
                    isOnline();
                }
            });
            // Exit closes the whole activity.
            view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final_alert.dismiss();
                    finish();
                }
            });
            final_alert.show();
        }
        return isOnline;
    }

    public void toast(String msg) {
        Toast.makeText(Authenticate.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the default back action without calling super, so back only leaves the screen
     * through the Yes button of this dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Authenticate.this);
        View view = LayoutInflater.from(Authenticate.this).inflate(R.layout.alert_double_button, findViewById(R.id.alert_box_main));
        builder.setView(view);
        ((TextView) view.findViewById(R.id.alert_title)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.alert_msg)).setText("Do you really want to exit?");
        ((ImageView) view.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.ic_launcher_round);
        final AlertDialog final_alert = builder.create();

        // Unlike isOnline, this dialog keeps the button labels defined in the layout.
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final_alert.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final_alert.dismiss();
            }
        });
        final_alert.show();
    }
}
