/*
 * Hosts the bottom-navigation screens and acts as a shared hub that other parts of the app call
 * into. onCreate reads the ad network and download flag that SplashActivity stored, wires the
 * navigation graph and shows a banner. openPlayer and openSearch store the chosen song's fields or
 * the search text before navigating, and the getters and buildSearchQuery hand those values back.
 * playSong starts and binds PlayerService, and the bound and binding flags follow that connection
 * through onStart and onStop, so stopPlayer only calls a connected service. Menu items open share,
 * rate, privacy and disclaimer actions.
 */
package com.mp3.freemusic.downloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mp3.freemusic.downloader.c.AdManager;
import com.mp3.freemusic.downloader.c.FanAdManager;
import com.mp3.freemusic.downloader.e.Preferences;
import com.mp3.freemusic.downloader.services.PlayerService;

import java.net.CookieHandler;
import java.net.CookieManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Ad network key, read from the "ads-name" preference in onCreate; loadAds acts only on
     * "admob" or "fan".
     */
    public String adsName;
    /**
     * Raw "allow-download" preference string, read with default "" in onCreate and returned
     * unchanged by getAllowDownload.
     */
    public String allowDownload ;
    /**
     * These defaults are what the song getters return until openPlayer overwrites them.
     */
    private String songId = "";
    private String title = "Song Title";
    private String description = "Song Info";
    private String duration = "400000";
    private String songSize = "0";
    private String likeCount = "100";
    /**
     * imageUrl and sourceUrl stay null until the first openPlayer call.
     */
    private String imageUrl;
    private String sourceUrl;
    /**
     * Null until openSearch sets it; buildSearchQuery URI-encodes it.
     */
    private String searchText;
    FrameLayout adsContainer;
    Preferences prefs;
    private AppBarConfiguration appBarConfiguration;
    /**
     * Set on the first connection and kept after onStop unbinds, which is what onStart checks to
     * decide whether to bind again.
     */
    PlayerService playerService;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop.
     */
    boolean bound = false;
    /**
     * True from a bindService call, connected or not yet, until the unbind in onStop.
     */
    boolean binding = false;

    // service
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast holds only because PlayerService returns its own local binder to clients in
            // the same process.
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            playerService = binder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process is lost, not on unbindService.
            // playerService keeps the old reference, but clearing bound stops stopPlayer from
            // using it.
            bound = false;
        }
    };

    private BroadcastReceiver playingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "isPlaying" extra is read as not playing.
            boolean playing = intent.getBooleanExtra("isPlaying", false);
            logPlaying(playing);
        }
    };

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void showDisclaimer() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Disclaimer");


        // Parsed as HTML so the br tags turn into line breaks in the dialog.
        Spanned disclaimer = Html.fromHtml("<html>This is an unofficial apps free for Download." +
                "<br/><br/>This apps and its content are not officially endorsed or produced by, nor associated with or affiliated with the music artist(s)or any associated entities of the artist(s), such as management or record label." +
                "<br/><br/>All trademarks and copyrights are property of their respective owners. This application has ads that comply with Google Play Policy and Please support the artists and their companies.</html>");
        alertDialogBuilder.setMessage(disclaimer);
        // The empty listener is enough, because a dialog button dismisses the dialog on click.
        alertDialogBuilder.setNeutralButton("Ok", (dialog, id) -> {

        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only writes the state to the debug log; nothing on screen changes.
     */
    public static void logPlaying(boolean playing) {
        Log.d("playing", playing ? "true" : "false");
    }

    private void showPrivacyPolicy() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Privacy Policy");

        // Html.fromHtml ignores tags it does not know, so only the text inside the MainActivity
        // tags, the numbers, is shown.
        Spanned myPrivacy = Html.fromHtml("<html><MainActivity>1.</MainActivity> Our policy is not to collect or store any personal information about the users of our Android Applications."
                + "<br/><br/><MainActivity>2.</MainActivity> Our Applications do not collect and send any personal information to us."
                + "<br/><br/><MainActivity>3.</MainActivity> Our <u>free to use</u> Applications may display <u>admob, by Google</u> banner advertising. Our applications link to the admob advertising service, using their application interface. The collection and use of personal data by the admob service is covered by the <u>admob, by Google</u> privacy policy.  Please see their privacy policy (http://www.admob.com/home/privacy). Our Applications link with the admob service making use of TRG7690 minimal interface that permits the display of banner advertising. Our Applications do not provide any of your personal information to the admob service (MainAdapter.MainConnect. we do not tell admob anything about you, to enable them to target advertising based on your profile). Our applications include access permissions (MainAdapter.MainConnect. internet access) in order to display the admob advertising."
                + "<br/><br/><MainActivity>4.</MainActivity> We have access to limited and anonymous statistical information about the use of our Applications from Google Play and admob by Google."
                + "<br/><br/><MainActivity>5.</MainActivity> We may store and use for business purposes any information that is received by email, etc. We will manage this information in accordance with the ID Data Protection Act and ID law.</html>");


        alertDialogBuilder.setMessage(myPrivacy);
        alertDialogBuilder.setNeutralButton("Ok", (dialog, id) -> {
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void requestStoragePermission() {
        // After the user has denied the permission once, this branch shows a toast only and sends
        // no new request, so the grant has to be made in the app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store Music. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            // Request code 1 is the value that onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private void loadAds() {


        // Any value other than the two cases leaves adsContainer without a banner.
        switch (adsName) {
            case "admob":
                AdManager ams = new AdManager();
                ams.showBanner(this,adsContainer);
                break;
            case "fan":
                FanAdManager fan = new FanAdManager();
                fan.showBanner(this, adsContainer);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // NavigationUI handles Up against the top-level set in appBarConfiguration. Super runs
        // only when the nav controller cannot go up.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    public String getAdsName() {

        return adsName;
    }

    public String getAllowDownload() {

        return allowDownload;
    }

    public String getDescription() {

        return description;
    }

    public String getSongId() {

        return songId;
    }

    public String getImageUrl() {

        return imageUrl;
    }

    public String getSoundcloudKey() {

        // Returns the "soundcloud" value that SplashActivity stored from the config, or "" if none
        // was stored.
        return prefs.getPref("soundcloud","");
    }

    public String getLikeCount() {

        return likeCount;
    }

    public String getDuration() {

        return duration;
    }

    public int getPoint() {
        // getPoint reads through the application context and savePoints writes through this
        // activity. Both open the same private "MY_PREF" file, so they see the same value, which
        // is 5 until a value is saved.
        SharedPreferences settings = Aplication.getAppContext().getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        return settings.getInt("POINT", 5);
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSongSize() {
        return songSize;
    }

    public String getSongTitle() {
        return title;
    }

    /**
     * Parameters are appended with "&" to the encoded search text, which the search destination
     * puts after its "q=". For example, "hip hop" becomes "hip%20hop&facet=genre&user_id=…&limit=30…".
     */
    public String buildSearchQuery() {
        return Uri.encode(this.searchText) + "&facet=genre&user_id=" + prefs.getPref("user_id","") + "&limit=30&offset=0&linked_partitioning=1&client_id=" + prefs.getPref("soundcloud","") + "&app_version=" + prefs.getPref("app_version","");
    }

    public void ensureStoragePermission(AdCallback callback) {
        if (hasStoragePermission()) {
            // The callback runs only when the permission is already held. After a grant,
            // onRequestPermissionsResult shows a toast and nothing more, so the caller's action
            // has to be triggered again.
            if (callback != null) callback.onAdDone();
        } else {
            requestStoragePermission();
        }

    }


    /**
     * All song fields are assigned before navigating, so the playing destination already sees the
     * new song through the getters when it is created.
     */
    public void openPlayer(View view, String songId, String title, String duration, String songSize, String likeCount, String imageUrl, String description, String sourceUrl) {
        this.songId = songId;
        this.title = title;
        this.duration = duration;
        this.songSize = songSize;
        this.likeCount = likeCount;
        this.imageUrl = imageUrl;
        this.description = description;
        this.sourceUrl = sourceUrl;

        Navigation.findNavController(view).navigate(R.id.navigation_playing);
    }


    public void openSearch(View view, String value) {
        // The search destination reads this value through buildSearchQuery.
        this.searchText = value;
        Navigation.findNavController(view).navigate(R.id.navigation_search);
    }

    public void playSong(String songUrl, AdCallback callback) {
        Intent playerIntent = new Intent(this, PlayerService.class);
        playerIntent.putExtra("url", songUrl);
        // startService lets the service outlive the binding that onStop drops, and bindService
        // supplies the playerService reference.
        playerIntent.setAction("com.mp3.freemusic.downloader.action.startforeground");
        startService(playerIntent);
        // The connection arrives asynchronously, so playerService can still be null or out of date
        // right after this call.
        bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        binding = true;

        // The callback runs as soon as the service has been asked to start, not when the
        // connection is made or playback begins.
        if (callback != null) {
            callback.onAdDone();
        }
    }

    public void showRateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Rate This App!");
        alertDialogBuilder.setMessage("If you enjoy playing this app, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!")
                .setPositiveButton("Rate", (dialog, id) -> {
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    rate.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rate);

                }).setNegativeButton("Later", (dialog, which) -> {

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void savePoints(int p) {
        SharedPreferences settings = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("POINT", p);
        // apply writes to disk in the background, but getPoint sees the new value at once through
        // the shared in-memory preferences.
        editor.apply();
    }

    public void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share This App"));
    }

    public void stopPlayer() {

        // If no connection is live, for example between onStop and the next onServiceConnected,
        // the call is skipped.
        if (bound) {
            playerService.pausePlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        adsContainer = findViewById(R.id.ads_container);
        prefs = new Preferences(this);
        // Reads values that SplashActivity saved from the fetched config, once only. Later changes
        // are seen only after the activity is created again.
        adsName = prefs.getPref("ads-name", "");
        allowDownload = prefs.getPref("allow-download", "");
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_music, R.id.navigation_favorite, R.id.navigation_playing, R.id.navigation_search)
                .build();
        // The nav host has to exist in the layout that setContentView just inflated.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        // Sets a process-wide default cookie handler, so java.net HTTP connections made anywhere
        // in the app share cookies kept in memory.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        // Runs last because loadAds needs both adsContainer and adsName, which are set above.
        loadAds();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        // The action view of action_searchBtn has to be an androidx SearchView, or this cast
        // fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchBtn).getActionView();
        // Text changes are consumed with no action. Submitting navigates to search with the raw
        // text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning true marks each text change as handled, so typing alone does nothing.
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // The menu callback has no view of its own, so it looks up the nav host view in
                // the window for Navigation to find its controller.
                View view = getWindow().getDecorView().getRootView().findViewById(R.id.nav_host_fragment);
                openSearch(view, newText);
                // Returning true tells SearchView the query is handled, so it skips its default
                // action of launching a search intent.
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.shared) {
            shareApp();
        } else if (item.getItemId() == R.id.rated) {
            showRateDialog();
        } else if (item.getItemId() == R.id.privacy) {
            showPrivacyPolicy();
        } else if (item.getItemId() == R.id.disclaimer) {
            showDisclaimer();
        }
        // Every item, handled here or not, is still passed to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Paired with the register in onResume, so "changePlayButton" broadcasts are logged only
        // while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playingReceiver);
        super.onPause();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 1, the storage request, are handled; any other code is ignored.
        if (requestCode == 1) {
            // Received permission result for storage permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted
                Toast.makeText(this, "Press Button Download Again", Toast.LENGTH_SHORT).show();
            } else {
                // Storage permission has not been granted.
                Toast.makeText(this, "Allow Permission For Download", Toast.LENGTH_SHORT).show();

            }

        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for local broadcasts with action "changePlayButton", the same receiver that
        // onPause unregisters.
        LocalBroadcastManager.getInstance(this).registerReceiver(playingReceiver, new IntentFilter("changePlayButton"));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Binds again to the player that onStop let go of, so that stopPlayer reaches it.
        if (playerService != null) {
            // Flag 0 binds without creating the service, so the connection comes back only if
            // PlayerService is still running.
            bindService(new Intent(this, PlayerService.class), playerConnection, 0);
            binding = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard makes sure unbindService runs only after a bindService call, because Android
        // throws for a connection that is not registered.
        if (binding) {
            unbindService(playerConnection);
            binding = false;
            // bound is cleared here because a deliberate unbind does not trigger
            // onServiceDisconnected.
            bound = false;
        }
    }
}
