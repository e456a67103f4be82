/*
 * Tests the exit screen, BackActivity, against a local server provided by ServerRule. exitScreen
 * reaches it the way a user does, through MainActivity's back key, then waits for the thread the
 * screen starts and idles the main looper so the grid or the prompt is in place.
 * ServerRule.network sets whether the screen finds a connection: with one, the server's apps fill
 * the grid; without one, a yes/no prompt shows instead. The last test also calls ApiClient
 * directly to pin down what counts as a failure.
 */
package com.talnodex.appleapplock;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talnodex.appleapplock.launcher.ApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BackActivityTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /** Opens the exit screen by MainActivity's back key and waits for its (unnamed) fetch thread. */
    private BackActivity exitScreen() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackActivity.class.getName(), intent.getComponent().getClassName());
        // Threads are noted before the activity is built so that only new ones are joined; Thread-
        // is the default name prefix of an unnamed thread, and each join gives up after ten
        // seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        BackActivity screen = Robolectric.buildActivity(BackActivity.class, intent).setup().get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10_000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String startedActivity(BackActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Online: the server's apps fill the grid and a tap opens the app's link. */
    @Test
    public void onlineGridShowsServerAppsAndOpensLink() throws Exception {
        ServerRule.network(true);
        BackActivity screen = exitScreen();
        GridView grid = screen.findViewById(R.id.gvAppList);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llConfirmExit).getVisibility());
        // The server returns two apps, and position 1 is the Photo Vault entry.
        assertEquals(2, grid.getChildCount());
        View vault = grid.getChildAt(1);
        assertEquals("Photo Vault", ((TextView) vault.findViewById(R.id.txtappname)).getText().toString());
        // The click passes the row's view, position and id; it must start an ACTION_VIEW intent
        // for that app's link.
        grid.performItemClick(vault, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/vault"), open.getData());
    }

    /** Offline: the yes/no prompt instead of the grid; No and back open MainActivity. */
    @Test
    public void offlinePromptNoAndBackOpenMain() throws Exception {
        ServerRule.network(false);
        BackActivity screen = exitScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llConfirmExit).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.gvAppList).getVisibility());
        // No leaves the prompt for MainActivity, and the back key does the same.
        screen.findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(screen));
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedActivity(screen));
    }

    /** Rules: ApiClient reports an error status and a server that is down as failures; the grid stays empty. */
    @Test
    public void serverErrorsAreFailuresAndLeaveGridEmpty() throws Exception {
        List<String> results = new ArrayList<>();
        ApiClient.ResponseCallback record = new ApiClient.ResponseCallback() {
            @Override public void onSuccess(int code, String response) { results.add("ok " + code); }
            @Override public void onFailure(int code, String response) { results.add("fail " + code); }
        };
        // An unknown path answers 404, which goes to onFailure; after server.stop the request
        // cannot connect, and ApiClient reports code -1.
        ApiClient.request("", "no/such/path", false, record);
        server.stop();
        ApiClient.request("", "applock_splash/235/2", false, record);
        assertEquals(List.of("fail 404", "fail -1"), results);

        ServerRule.network(true);
        // With the network on but the server stopped, the fetch fails and the grid gets no rows.
        GridView grid = exitScreen().findViewById(R.id.gvAppList);
        assertEquals(0, grid.getChildCount());
    }
}
