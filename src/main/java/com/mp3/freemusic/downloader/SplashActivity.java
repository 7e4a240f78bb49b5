/*
 * Decides where the app goes at launch. It checks connectivity, fetches a JSON config array and
 * saves its ad network, "soundcloud" and download values into Preferences for MainActivity. It
 * then either asks the user to install another package or shows the chosen network's interstitial
 * before opening MainActivity. Control runs onCreate, checkNetwork, fetchConfig, the Volley
 * response, checkPackageRedirect, then routeByAdsName.
 */
package com.mp3.freemusic.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import com.mp3.freemusic.downloader.c.AdManager;
import com.mp3.freemusic.downloader.c.ConsentManager;
import com.mp3.freemusic.downloader.c.FanAdManager;
import com.mp3.freemusic.downloader.e.Preferences;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    ProgressBar progressBar;
    private Preferences prefs;
    private String adsName;
    /**
     * Package name taken from the config; checkPackageRedirect compares it with this app's own
     * package.
     */
    private String redirectPackage;
    AdManager adManager;


    private void checkPackageRedirect() {
        String mPackageName = getApplicationContext().getPackageName();
        // On a mismatch the dialog offers only GET NOW, so routeByAdsName is not reached from this
        // branch.
        if (!redirectPackage.equals(mPackageName)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Download New Version");
            alertDialogBuilder.setMessage("Get on Google Play Apps");
            alertDialogBuilder.setPositiveButton("GET NOW", (dialog, id) -> {
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("market://details?id=" + redirectPackage));
                startActivity(rate);
                // Closes the splash after the store listing has been launched.
                finish();
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            routeByAdsName();
        }
    }

    private void fetchConfig() {
        adManager = new AdManager();
        // The interstitial starts loading before the config request, so it can be ready by the
        // time routing runs. It is kept in a field because proceedWithAdMob shows it later.
        adManager.loadInterstitial(this);

        JsonArrayRequest configRequest = new JsonArrayRequest(Request.Method.GET, getString(R.string.json_url), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        try {
                            //store config values
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // getString throws JSONException when a key is missing. The loop
                                // then stops, keys stored before that point stay stored, and
                                // checkPackageRedirect is skipped.
                                adsName = jsonObject.getString("ads-name");
                                prefs.setPref("ads-name", adsName);

                                String soundcloud = jsonObject.getString("soundcloud");
                                prefs.setPref("soundcloud", soundcloud);

                                String allowDownload = jsonObject.getString("allow-download");
                                prefs.setPref("allow-download", allowDownload);

                                redirectPackage = jsonObject.getString("redirect-package");
                            }

                            // Called after the loop so that adsName and redirectPackage hold the
                            // final values.
                            checkPackageRedirect();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing retries the request, so the splash stays on screen.
                Toast.makeText(SplashActivity.this, "Server Error, Please Try Again Later", Toast.LENGTH_SHORT).show();
            }
        });

        // Volley delivers both listeners on the main thread, which the dialogs and activity starts
        // above require.
        Volley.newRequestQueue(this).add(configRequest);
    }

    private void proceedWithFanAds() {
        FanAdManager fanAds = new FanAdManager();
        // A new FanAdManager is created here, with no interstitial loaded in advance as there is
        // for admob.
        fanAds.showInterstitial(this, () -> {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        });
    }

    private void routeByAdsName() {
        // Any other value, including an empty one, leaves the splash on screen with no navigation.
        switch (adsName) {
            case "admob":
                proceedWithAdMob();
                break;
            case "fan":
                proceedWithFanAds();
                break;
        }
    }

    private void proceedWithAdMob() {
        ConsentManager mConsentManager = new ConsentManager();
        // Consent is requested first, then the preloaded interstitial is shown, and MainActivity
        // opens only in the last callback.
        mConsentManager.requestConsent(this, () -> {
            adManager.showInterstitial(this, () -> {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // finish removes the splash, so pressing Back in MainActivity does not return to
                // it.
                finish();
            });
        });
    }


    public void checkNetwork() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. Offline, only a
        // toast is shown and there is no retry.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            fetchConfig();
        } else {
            Toast.makeText(this, "Please Connect Internet", Toast.LENGTH_SHORT).show();

        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the theme provides no action bar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.hide();

        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar4);

        TextView version_code = findViewById(R.id.version_code);
        // The version text is the app_desc string followed by the fixed "1.0.1".
        version_code.setText(getString(R.string.app_desc)+ "1.0.1");

        // prefs must exist before checkNetwork, because the config response writes into it.
        prefs = new Preferences(this);

        checkNetwork();
    }
}
