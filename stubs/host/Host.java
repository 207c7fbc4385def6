/*
 * Host part: what the phone does to start the app and move between its screens, done under
 * Robolectric for the start command and the tests.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ticketing.TicketingServer;

public class Host {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the stand-in server and the launcher activity that the manifest names. */
    public static Activity launch() throws Exception {
        TicketingServer.start();
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the screen the intent names, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Closes every screen opened so far, as the phone does when the app goes away. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).destroy();
        }
        opened.clear();
    }

    /** Waits for the next screen of the app that was asked for, and opens it; system screens such as the permission prompt are the phone's own. */
    public static <T extends Activity> T next() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            do {
                next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        return open(next[0]);
    }

    /** Runs the main thread's queue until the condition holds, while requests finish in the background. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
