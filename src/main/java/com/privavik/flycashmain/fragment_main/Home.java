/*
 * Shows the signed-in user's name, email, points and the money value of those points, all taken
 * from the session. It shows an interstitial ad each time the view is created and sends back
 * presses to the activity's exit prompt.
 */
package com.privavik.flycashmain.fragment_main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.flycashmain.MainActivity;
import com.privavik.flycashmain.R;
import com.privavik.flycashmain.plugins.SessionManager;

public class Home extends Fragment {
    View v;
    SessionManager USER;
    public Home() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_home, container, false);
        // getPoints must return a plain integer string, because parseInt below throws otherwise.
        // Money is points times the cents-per-1000 rate, divided by 1000 with the remainder
        // dropped; for example, 2500 points at 40 gives 100, padded to at least two characters.
        USER=new SessionManager(requireContext());
        ((TextView)v.findViewById(R.id.txt_name_of_user)).setText(USER.getName());
        ((TextView)v.findViewById(R.id.txt_email_of_user)).setText(USER.getEmail());
        ((TextView)v.findViewById(R.id.txt_points_of_user)).setText(""+USER.getPoints());
        ((TextView)v.findViewById(R.id.txt_money_of_user)).setText(String.format("%2d", (((Integer.parseInt(USER.getPoints()))*USER.getCentsPer1k())/1000)));

        // *********** Ad Code ****************
        StartAppAd.showAd(requireContext());
        //************ Ad Code Finish ****************


        // Add the callback to the fragment
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* Enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity)requireActivity()).exitAlert();
            }
        };
        // Replaces the default back action while this view exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return v;
    }
}
