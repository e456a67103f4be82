/*
 * JUnit rule that serves an app list and icon.png from a temporary folder through AppServer on a
 * free loopback port. It points AppConstants.serverUrl at that server for the test and restores
 * the old value afterwards. before builds the URL from the port the server actually gets, then
 * writes apps.json whose icon links point back at the same server. It also clears
 * AppServer.registrations so counts start at zero.
 */
package com.talnodex.appleapplock;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import stubs.server.AppServer;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** The AppServer stand-in on a free local port with two apps and icon.png; AppConstants.serverUrl points at it. */
public class ServerRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String savedUrl;
    String url;

    @Override
    protected void before() throws Throwable {
        folder.create();
        Path dir = folder.getRoot().toPath();
        // This relative path resolves against the working directory the tests run in.
        Files.copy(Paths.get("stubs/server/icon.png"), dir.resolve("icon.png"));
        // Port 0 lets the system pick a free port. apps.json is written only afterwards, because
        // its contents need that port.
        server = AppServer.start("127.0.0.1", 0, dir.resolve("apps.json"));
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Files.writeString(dir.resolve("apps.json"), "{\"data\":["
                + "{\"app_name\":\"Flashlight\",\"app_link\":\"market://details?id=com.example.flashlight\",\"app_icon\":\"" + url + "icon.png\"},"
                + "{\"app_name\":\"Photo Vault\",\"app_link\":\"https://example.com/vault\",\"app_icon\":\"" + url + "icon.png\"}]}");
        // Saved here so that after can restore it.
        savedUrl = AppConstants.serverUrl;
        AppConstants.serverUrl = url;
        AppServer.registrations.clear();
    }

    /**
     * The null check makes a second call do nothing, so after can call stop again without harm.
     */
    void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    @Override
    protected void after() {
        stop();
        AppConstants.serverUrl = savedUrl;
        folder.delete();
    }

    static void network(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Connected sets an active Wi-Fi network; not connected sets no active network at all.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
