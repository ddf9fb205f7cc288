/*
 * Shows the user's own referral code with copy and share actions, and lets the user submit someone
 * else's code to the server for a points reward. onCreateView does all the work at once: it builds
 * the session and refer helpers, shows a StartApp ad, fills the heading and code views from the
 * session, and wires three click listeners plus a back handler. A submitted code is posted as JSON
 * through MainActivity's shared Volley queue. A "msg" of "added" credits the referred-for points
 * locally and shows a dialog, and any other reply text becomes the input field's error.
 */
package com.privavik.flycashmain.fragment_main;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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
import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.plugins.Params;
import com.privavik.flycashmain.plugins.ReferManager;
import com.privavik.flycashmain.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriend extends Fragment {
    /**
     * Session helper that supplies this user's id, both referral point values and the point
     * balance that a successful submission adds to.
     */
    SessionManager USER;
    ReferManager REFER;
    EditText refer_code;
    Button btn_refer;
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        // Both helpers are built from requireContext(), so this setup only works while the
        // fragment is attached.
        USER = new SessionManager(requireContext());
        REFER = new ReferManager(requireContext());
        REFER.checkRefers();
        //show ad for views
        StartAppAd.showAd(requireContext());


        ((MainActivity)requireActivity()).isOnline();



        //find
        TextView refer_heading = view.findViewById(R.id.refer_heading);
        //set
        refer_heading.setText("If you refer someone, you will get "+ USER.getReferedByPoints()+" points. If someone refer you, you will get "+ USER.getReferedForPoints()+" points.");
        //find refer code
        TextView refer_code_view = view.findViewById(R.id.refer_code); refer_code_view.setText(String.valueOf(USER.getId()));

        //refer code copy share handle
        ImageView code_copy = view.findViewById(R.id.refer_code_copy);
        ImageView code_share = view.findViewById(R.id.refer_code_share);

        code_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //copy code
                ClipboardManager clipboard = (ClipboardManager)requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

                // The copied text is USER.getId(), the same value shown in refer_code_view as this
                // user's code; the first argument is only the clip's label.
                ClipData clip = ClipData.newPlainText("Refer Code Copied", USER.getId());

                ((MainActivity)requireActivity()).toast("Refer Code Copied");

                clipboard.setPrimaryClip(clip);
            }
        });

        code_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //share
                ((MainActivity)requireActivity()).shareThisApp();
            }
        });



        btn_refer = view.findViewById(R.id.btn_refer);refer_code = view.findViewById(R.id.referCodeMain);
        // Submits the code typed into referCodeMain, which is a different view from the refer_code
        // TextView that shows the user's own id.
        btn_refer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                //get text
                String code = refer_code.getText().toString();
                // Only the length is checked, from 5 to 11 characters inclusive: "12345" is sent,
                // while "1234" or a 12-character entry gets "Invalid Code!" and no request is
                // made.
                if (code.length()>=5 && code.length()<=11){
                    //valid code, proceed
                    refer_code.setError(null);

                    // The map becomes the JSON body {"id": own id, "refered_id": entered code},
                    // and these key spellings are exactly what the endpoint receives.
                    Map<String, String> param = new HashMap<>();
                    param.put("id",USER.getId());
                    param.put("refered_id",code);
                    JSONObject jsonParams = new JSONObject(param);

                    // Volley delivers both callbacks on the main thread, which is why they can
                    // update refer_code and build dialogs directly.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Params.api + "/add_refer_friend.php", jsonParams,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Success is recognized only by the exact string "added".
                                        // getString throws JSONException when "msg" is missing,
                                        // and the catch below only logs it, so the user sees no
                                        // change.
                                        if (response.getString("msg").equals("added")){
                                            //popup code
                                            AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());

                                            alert.setIcon(R.drawable.imoji_party);

                                            alert.setTitle("Congratulations!");

                                            // The message uses the same getReferedForPoints value
                                            // that is credited below, so the dialog and the credit
                                            // agree.
                                            alert.setMessage("Refer Code added successfully. You earned "+USER.getReferedForPoints()+" Points.");

                                            alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            });

                                            // Show the dialog box
                                            AlertDialog dialog = alert.create();
                                            // Points are credited after the dialog is shown, on
                                            // the client through USER.addPoints, which takes the
                                            // amount as a string.
                                            dialog.show();

                                            //add score to user Db
                                            USER.addPoints(String.valueOf(USER.getReferedForPoints()));
                                        }
                                        else {
                                            // Any other reply text from the server is shown as the
                                            // input field's error.
                                            refer_code.setError(response.getString("msg"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace(); Log.d("NAZ",e.toString());
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures show the VolleyError text on the same
                            // field.
                            refer_code.setError(error.toString());
                        }
                    });

                    //Volley Code Here
                    ((MainActivity) requireActivity()).requestQueue.add(request);
                }
               else refer_code.setError("Invalid Code!");
            }
        });


        // Back opens Home through MainActivity instead of popping the back stack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity)requireActivity()).start_fragment(new Home());
            }
        };
        // Registering with the view's lifecycle owner removes the callback when the view is
        // destroyed, so repeated onCreateView calls don't stack handlers.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
        return view;
    }
}
