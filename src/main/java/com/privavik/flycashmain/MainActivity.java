package com.privavik.flycashmain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.privavik.flycashmain.fragment_main.AccountSettings;
import com.privavik.flycashmain.fragment_main.CashOut;
import com.privavik.flycashmain.fragment_main.DailyBonus;
import com.privavik.flycashmain.fragment_main.Home;
import com.privavik.flycashmain.fragment_main.MathQuiz;
import com.privavik.flycashmain.fragment_main.ReferFriend;
import com.privavik.flycashmain.fragment_main.UltimateSpin;
import com.privavik.flycashmain.plugins.AppRater;
import com.privavik.flycashmain.plugins.Params;
import com.privavik.flycashmain.plugins.SessionManager;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    ActionBarDrawerToggle actionBarDrawerToggle;
    FragmentTransaction fragmentTransaction;
    public SessionManager USER;
    public RequestQueue requestQueue;
    Toast wrong, invalid, null_feature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        USER = new SessionManager(MainActivity.this);
        USER.checkSettingsUpdate();
        /*
         * **************************** Init ads **********************
         *
         * *************************************************************
         * ************** 1. Getting Age & Gender first ****************
         * ************* 2. Applying them into StartApp init  **********
         * ******* 3. Without that info StartApp is inited plainly *****
         * */
        String gender = USER.getGender();
        if ("male".equals(gender)) {
            StartAppSDK.init(this, USER.getAppAdsId(), new SDKAdPreferences().setAge(USER.getAge()).setGender(SDKAdPreferences.Gender.MALE));
        } else if ("female".equals(gender)) {
            StartAppSDK.init(this, USER.getAppAdsId(), new SDKAdPreferences().setAge(USER.getAge()).setGender(SDKAdPreferences.Gender.FEMALE));
        } else {
            StartAppSDK.init(this, USER.getAppAdsId(), false);
        }

        setContentView(R.layout.activity_main);
        if (USER.isLoggedIn()) {
            if (USER.getAge() == 0 || USER.getGender() == null) {
                setSimpleInformation();
            }
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new Home());
            fragmentTransaction.commit();
            AppRater.app_launched(MainActivity.this, getResources().getString(R.string.app_name), getPackageName());
        } else {
            startActivity(new Intent(MainActivity.this, Authenticate.class));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        actionBarDrawerToggle.syncState();
        requestQueue = Volley.newRequestQueue(this);
        wrong = Toast.makeText(MainActivity.this, R.string.wrong, Toast.LENGTH_SHORT);
        invalid = Toast.makeText(MainActivity.this, R.string.invalid, Toast.LENGTH_SHORT);
        null_feature = Toast.makeText(this, R.string.null_feature, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(Gravity.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                start_fragment(new Home());
                toolbar.setTitle(R.string.app_name);
                break;
            case R.id.nav_daily_bonus:
                startDailyBonus();
                break;
            case R.id.nav_math_quiz:
                startMathQuiz();
                toolbar.setTitle(R.string.db_item_7);
                break;
            case R.id.nav_ultimate_spin:
                startUltimateSpin();
                break;
            case R.id.nav_account_settings:
                start_fragment(new AccountSettings());
                break;
            case R.id.nav_cash_out:
                start_fragment(new CashOut());
                toolbar.setTitle(R.string.cashOut);
                break;
            case R.id.nav_about_dev:
                toast("This app is developed by Alex Morgan. ");
                break;
            case R.id.nav_visit_web:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.earningapp.example/")));
                break;
            case R.id.nav_share_app:
                shareThisApp();
                break;
            case R.id.nav_fb_link:
                open_web_link(null);
                break;
            case R.id.nav_refer_friend:
                start_fragment(new ReferFriend());
                break;
            case R.id.nav_rate_us:
                rateUs(null);
                break;
            case R.id.nav_exit:
                exitAlert();
                break;
        }
        return true;
    }

    public void start_fragment(Fragment fragment) {
        if (isOnline()) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    public void showInterstitial(View view) {
        StartAppAd.showAd(this);
        final StartAppAd rewardedVideo = new StartAppAd(this);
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
                        if (ad.getErrorMessage().indexOf("204") >= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setIcon(R.drawable.imoji_lost);
                            builder.setCancelable(false);
                            builder.setTitle("Not Found!");
                            builder.setMessage("There is no video with your current location. Use a VPN to change your location & get videos. ");
                            builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            toast("Can't load the video. Try Again! ");
                        }
                    }
                });
            }
        });
        rewardedVideo.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {

            }
        });
    }

    public void open_web_link(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(USER.getVisit_us_link())));
    }

    public void logout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.imoji_lost);
        builder.setCancelable(true);
        builder.setTitle("Attention!");
        builder.setMessage("Do you really want to log out?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                USER.logOut();
            }
        });
        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public void onclick_Ultimate_spin(View view) {
        startUltimateSpin();
    }

    public void onclick_daily_bonus(View view) {
        startDailyBonus();
    }

    public void start_refer_friend(View view) {
        start_fragment(new ReferFriend());
    }

    public void startUltimateSpin() {
        toolbar.setTitle(R.string.db_item_2);
        start_fragment(new UltimateSpin());
    }

    public void startDailyBonus() {
        toolbar.setTitle(R.string.db_item_1);
        start_fragment(new DailyBonus());
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean iAmConnected = false;
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            iAmConnected = true;
        }
        NetworkInfo vpnInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        boolean vpnConnected = vpnInfo != null && vpnInfo.isConnectedOrConnecting();
        if (!iAmConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_button, findViewById(R.id.alert_box_main));
            builder.setView(alert);
            ((TextView) alert.findViewById(R.id.alert_title)).setText("Network Error");
            ((TextView) alert.findViewById(R.id.alert_msg)).setText("You are not connected to Internet. Check your internet connection.");
            ((ImageView) alert.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.ic_launcher_round);
            ((ImageView) alert.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
            ((Button) alert.findViewById(R.id.btn_no)).setText("Retry");
            ((Button) alert.findViewById(R.id.btn_yes)).setText("Exit");
            final AlertDialog final_alert = builder.create();
            alert.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final_alert.dismiss();
                    isOnline();
                }
            });
            alert.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final_alert.dismiss();
                    finish();
                }
            });
            final_alert.show();
        } else {
            // Online but not through a VPN: ask the user to switch location
            if (!vpnConnected) {
                showVpnAlert();
            }
        }
        return iAmConnected;
    }

    public void toast(String str) {
        Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    public void setSimpleInformation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_input, findViewById(R.id.alert_box_main));
        builder.setView(alert);
        builder.setCancelable(false);
        final SeekBar bar = alert.findViewById(R.id.seekBar_age);
        final RadioGroup group = alert.findViewById(R.id.gender_group);
        final int[] Progress = {0};
        final String[] Gender = {null};
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) alert.findViewById(R.id.txt_age)).setText(String.valueOf(progress));
                Progress[0] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.gender_male) {
                    Gender[0] = "male";
                }
                if (checkedId == R.id.gender_female) {
                    Gender[0] = "female";
                }
            }
        });
        final AlertDialog final_alert = builder.create();
        alert.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Progress[0] == 0 || Gender[0] == null) {
                    toast("Select Your information properly");
                } else {
                    final_alert.dismiss();
                    USER.setAge(Progress[0]);
                    USER.setGender(Gender[0]);
                }
            }
        });
        final_alert.show();
    }

    public void shareThisApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Welcome to our team." + "This app named '" + getResources().getString(R.string.app_name) + "' is made for new freelancers or students who want to make small income minimum of 500BDT per day.\n\n Click this link to Download the app.\n Link : market://details?id=com.privavik.flycash\n If that link doesn't worked correctly, use this link : https://play.google.com/store/apps/details?id=com.privavik.flycash \n If you are unable to download the app from Play Store, Go to our website & download it from there. Download it from website link: https://www.earningapp.example/app/\n\n\n Or visit our website. \nLink: https://www.earningapp.example/";
        String shareSub = "Download '" + getResources().getString(R.string.app_name) + "' app to start income. ";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    protected void startMathQuiz() {
        start_fragment(new MathQuiz());
    }

    public void onclickMathQuiz(View view) {
        startMathQuiz();
    }

    public void rateUs(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void exitAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_button, findViewById(R.id.alert_box_main));
        builder.setView(alert);
        ((TextView) alert.findViewById(R.id.alert_title)).setText(R.string.app_name);
        ((TextView) alert.findViewById(R.id.alert_msg)).setText("Do you really want to exit?");
        ((ImageView) alert.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.ic_launcher_round);
        final AlertDialog final_alert = builder.create();
        alert.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
                finish();
            }
        });
        alert.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
            }
        });
        final_alert.show();
    }

    public void showVpnAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View alert = LayoutInflater.from(this).inflate(R.layout.alert_double_button, findViewById(R.id.alert_box_main));
        builder.setView(alert);
        ((TextView) alert.findViewById(R.id.alert_title)).setText("Location error!");
        ((TextView) alert.findViewById(R.id.alert_msg)).setText("You are from BANGLADESH. We do not want our user from BANGLADESH. So use a VPN & chnage your location. ");
        ((ImageView) alert.findViewById(R.id.alert_logo)).setImageResource(R.mipmap.ic_launcher_round);
        ((ImageView) alert.findViewById(R.id.alert_icon)).setImageResource(R.drawable.imoji_lost);
        ((Button) alert.findViewById(R.id.btn_no)).setText("Download VPN");
        ((Button) alert.findViewById(R.id.btn_yes)).setText("Exit");
        final AlertDialog final_alert = builder.create();
        final_alert.setCancelable(false);
        alert.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Params.vpnStore)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Params.vpnWeb)));
                }
            }
        });
        alert.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final_alert.dismiss();
                finish();
            }
        });
        final_alert.show();
    }
}
