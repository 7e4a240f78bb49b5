package com.mp3.freemusic.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The host's side of the tests: the stand-in server of stubs/server, started once per JVM on the
 * port that R.string.json_url names, with https requests routed to it; the config and catalogue
 * it serves are files that each test fills.
 */
public final class StandIn {
    /**
     * Must equal the port in R.string.json_url; the https handler below sends every request here
     * too.
     */
    static final int PORT = 8765;

    private StandIn() {
    }

    /**
     * Starts the server and installs the handler once per JVM; the system property marks that it
     * has happened.
     */
    private static synchronized Path dir() throws IOException {
        String dir = System.getProperty("standin.dir");
        if (dir == null) {
            Path temp = Files.createTempDirectory("standin");
            // An empty array, so a request before any serve still finds a file.
            Files.writeString(temp.resolve("config.json"), "[]");
            Files.writeString(temp.resolve("catalogue.tsv"), "");
            StandInServer.start(PORT, temp.resolve("config.json"), temp.resolve("catalogue.tsv"));
            // The factory can be set only once per JVM and a second call throws, hence the guard.
            // Null leaves other protocols to the built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Keeps path and query (getFile) but drops scheme and host.
                    return new URL("http", "localhost", PORT, url.getFile()).openConnection();
                }
            });
            dir = temp.toString();
            System.setProperty("standin.dir", dir);
        }
        return Path.of(dir);
    }

    /** Serves the given config and the test catalogue. */
    static void serve(String adsName, String allowDownload, String redirectPackage) throws IOException {
        // Values go in unescaped, so they must hold no quote or backslash.
        Files.writeString(dir().resolve("config.json"), "[{\"ads-name\": \"" + adsName
                + "\", \"soundcloud\": \"test-key\", \"allow-download\": \"" + allowDownload
                + "\", \"redirect-package\": \"" + redirectPackage + "\"}]");
        Files.copy(Path.of("src/test/resources/catalogue.tsv"), dir().resolve("catalogue.tsv"), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Serves the config and catalogue shipped in stubs/server. */
    static void serveShipped() throws IOException {
        Files.copy(Path.of("stubs/server/config.json"), dir().resolve("config.json"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Path.of("stubs/server/catalogue.tsv"), dir().resolve("catalogue.tsv"), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The main screen as the host creates it after the splash stored the given config. */
    static ActivityController<MainActivity> startMain(String adsName, String allowDownload) throws Exception {
        serve(adsName, allowDownload, "com.mp3.freemusic.downloader");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ads-name", adsName).putString("soundcloud", "test-key")
                .putString("allow-download", allowDownload).commit();
        // Drops receivers of earlier tests' activities before the new main screen registers its
        // own.
        newProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** A new app process: no local broadcast receivers left from an earlier test. */
    public static void newProcess() throws ReflectiveOperationException {
        // Clearing the private singleton makes the next getInstance build an empty manager.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, its time moved on a little (layout passes, delayed posts). */
    static void idle() {
        // Advances the clock 100 ms, so posts delayed up to that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets the stand-in answer (a stream URL) and the main looper run. */
    static void settle() throws InterruptedException {
        idle();
        // Network work runs off the main thread; the sleep lets it reply, the second idle runs
        // what it posted.
        Thread.sleep(300);
        idle();
    }

    /** Taps a row of the Search results once the stand-in has listed it. */
    static void tapResult(MainActivity main, int row) throws InterruptedException {
        RecyclerView results = main.findViewById(R.id.recyclerView);
        // Rows count from 0, so row needs row + 1 children laid out.
        waitFor(() -> results.getChildCount() > row);
        results.getChildAt(row).performClick();
        settle();
    }

    static int destination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, as the device would while network replies arrive. */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; the condition is checked after each idle, so one already true
        // returns without sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
