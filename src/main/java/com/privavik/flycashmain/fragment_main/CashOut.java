/*
 * Turns a typed point amount into a payout request. It shows the rates from SessionManager,
 * converts the points live for the chosen method, and validates the points and the number. After a
 * confirmation dialog it passes the amount, points, number and method to
 * SessionManager.addPaymentRequest. setTextToAmount writes the converted amount into the shared
 * field tk, which the confirm handler reads, so the button path recalculates it just before
 * asking. Back always swaps in Home.
 */
package com.privavik.flycashmain.fragment_main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.plugins.SessionManager;

public class CashOut extends Fragment {

    SessionManager USER;
    View v;

    /**
     * FACTOR and DFACTOR are per-point rates. tk holds the last computed payout, in BDT, or in
     * dollars when PayPal is selected.
     */
    float FACTOR,DFACTOR,tk;
    TextView heading,amount;
    EditText points,number;
    Spinner method;
    Button cashOut;
    public CashOut() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_cash_out, container, false);
        USER = new SessionManager(requireContext());


        heading = v.findViewById(R.id.heading);
        amount = v.findViewById(R.id.amount);
        points = v.findViewById(R.id.points);
        number = v.findViewById(R.id.number);
        method = v.findViewById(R.id.method);
        cashOut = v.findViewById(R.id.cashOut);
        // The rates per 1000 points are divided by 1000 once per view. For example, 50 BDT per
        // 1000 gives FACTOR 0.05.
        FACTOR = USER.getPayPer1k()/1000.0f;
        DFACTOR = USER.getCentsPer1k()/1000.0f;

        //Show Start app Ad
        StartAppAd.showAd(requireContext());

        //Set Up Spinner
        ArrayAdapter arrayAdapter = new ArrayAdapter(
                requireContext(), android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Recharge","BKash","Rocket","PayPal"}
        );
        method.setAdapter(arrayAdapter);

        //Set Heading
        String text = "You must need "+USER.getMinimumWithdraw()+" points to cash out."+
                "\n Today's exchange rate: \n You will get " + USER.getPayPer1k() + " BDT per 1000 " +
                "points. \nAnd You will get " + USER.getCentsPer1k() + " Cents ($) per 1000 points.";
        heading.setText(text);

        //Add listener to points field
        points.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setTextToAmount();
            }
        });

        //Set up cash out button
        cashOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When isOnline is false, a tap does nothing and shows no message.
                if(((MainActivity)requireActivity()).isOnline()){
                    String gpoints = points.getText().toString();
                    String gnumber = number.getText().toString();
                    // The checks run in order: empty, below the minimum, above the balance, then
                    // more than five characters. As a result, "100000" is rejected even with
                    // enough points, and 99999 is the largest plain number accepted.
                    if(gpoints.equals("")){
                        points.setError("Please enter some points");
                    }else if(Double.parseDouble(gpoints) < USER.getMinimumWithdraw()){
                        points.setError("Minimum amount to withdraw is "+USER.getMinimumWithdraw());
                    }else if(Double.parseDouble(gpoints) > Integer.parseInt(USER.getPoints())){
                        points.setError("You don't have sufficient balance.");
                    }else if(gpoints.length() > 5 ){
                        points.setError("You can not cash Out lots of amount at a time.");
                    }else{

                        points.setError(null);
                        // Recomputing here makes tk match the current points and method at the
                        // moment the dialog is shown.
                        setTextToAmount();

                        //Check number
                        if(gnumber.length() > 8 && gnumber.length() < 50){
                            number.setError(null);

                            //Number is valid
                            AlertDialog.Builder alert_builder = new AlertDialog.Builder(requireContext());
                            alert_builder.setIcon(R.drawable.imoji_neutral);
                            alert_builder.setCancelable(false);
                            alert_builder.setTitle("Confirmation!");
                            alert_builder.setMessage("Are you sure this is your number:\n"+gnumber);
                            alert_builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the tk computed above, the points as the raw typed
                                    // string, and the method label.
                                    USER.addPaymentRequest(tk,gpoints,gnumber,method.getSelectedItem().toString());

                                }
                            });
                            alert_builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert_builder.create().show();

                        }else{
                            number.setError("This is not a valid number.");
                        }
                    }
                }
            }
        });


        //Select item from spinner to update the amount
        method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Changing the method recomputes the amount and tk, because each method uses a
                // different rate and unit.
                setTextToAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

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
     * Converts the field to money for the selected method, shows it, and stores it in tk.
     */
    public void setTextToAmount(){
        String gpoints = points.getText().toString();

        if(gpoints.equals("")){
            // An empty field becomes "00", which parses to 0, so the amount reads 0.00.
            gpoints = "00";
        }

        if(method.getSelectedItem().equals("PayPal")){
            // points × DFACTOR gives cents, and dividing by 100 gives dollars. For example, 2000
            // points at 80 cents per 1000 gives 2000 × 0.08 = 160 cents, or 1.60 dollars.
            tk = Float.parseFloat(gpoints)*DFACTOR;
            tk = tk/100;
            amount.setText("You will get "+String.format("%.2f",tk)+" Dollars($).");
        }else{
            // Every method other than PayPal is paid in BDT. For example, 2000 points at 50 BDT
            // per 1000 gives 2000 × 0.05 = 100.00 BDT.
            tk = Float.parseFloat(gpoints)*FACTOR;
            amount.setText("You will get "+ String.format("%.2f",tk) +" BDT.");
        }
    }

}
