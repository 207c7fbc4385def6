/*
 * The start command (see README): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric through the Application class, follows it to the screen it opens and
 * prints what that screen shows.
 */
package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = Host.launch();
        System.out.println("launched " + splash.getClass().getName() + " on " + ticketing.TicketingServer.start().baseUrl());
        Activity screen = Host.next();
        System.out.println("opened " + screen.getClass().getName() + " (splash finishing: " + splash.isFinishing() + "), showing:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
