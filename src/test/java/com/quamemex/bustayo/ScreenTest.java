/*
 * Base for Robolectric screen tests: the ticketing server is started before each test, and the
 * screens opened through Host are closed after it. The helpers read text by view id, click views,
 * and then run the main looper's queue so that work posted by the click has finished. They also
 * read the message of the latest showing dialog. search and details build on start, pick and
 * Host.next, so each step opens the screen the previous one started, and they must be called in
 * screen order.
 */
package com.quamemex.bustayo;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import ticketing.TicketingServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the real screens, started from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * Runs before every test, so the server is up before any screen sends a request.
     */
    @Before
    public void server() throws Exception {
        TicketingServer.start();
    }

    /**
     * Runs after every test, so screens from one test do not stay open into the next.
     */
    @After
    public void closeScreens() {
        Host.closeAll();
    }

    /**
     * Searches the whole window from its decor view; an id that is absent or is not a TextView
     * throws instead of giving null.
     */
    static String text(AppCompatActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tap(AppCompatActivity screen, int id) {
        click(screen.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        // Runs the tasks the click queued on the main looper, so dialogs and fragment transactions
        // are in place before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has been shown or the latest one is no longer showing, so a
        // test can check that no message is up.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String title(AppCompatActivity screen) {
        // The title is read from the action bar's custom view, not from the activity's content.
        return text(screen.getSupportActionBar().getCustomView(), R.id.txt_view_title);
    }

    static MainActivity start() throws Exception {
        Host.launch();
        return Host.next();
    }

    static StickyListHeadersListView places(MainActivity main, int field) {
        tap(main, field);
        // The tap is expected to show a fragment tagged locations; if none shows, dialog is null
        // and the next line throws.
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("locations");
        return (StickyListHeadersListView) dialog.getView().findViewById(R.id.list_view);
    }

    /** Taps the place of that name in the dialog the field opens. */
    static void pick(MainActivity main, int field, String name) {
        ListView list = places(main, field).getWrappedList();
        String[] names = names(list);
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                // The position is passed as both position and id, with no row view; for example,
                // the third name is clicked as position 2, id 2.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            Object place = list.getAdapter().getItem(i);
            // Each adapter item must be a City or a CityOrigin; any other type fails the cast.
            names[i] = place instanceof com.quamemex.bustayo.model.City ? ((com.quamemex.bustayo.model.City) place).name
                    : ((com.quamemex.bustayo.model.CityOrigin) place).name;
        }
        return names;
    }

    /** Searches Cubao to Vigan for that many seats and waits for the schedules. */
    static SchedulesActivity search(int seats) throws Exception {
        MainActivity main = start();
        pick(main, R.id.txt_view_from_data, "Cubao");
        pick(main, R.id.txt_view_to_data, "Vigan");
        // Taps seats - 1 times, so it assumes one seat is chosen at first; search(3) taps twice,
        // and search(1) or less taps none.
        for (int i = 1; i < seats; i++) {
            tap(main, R.id.btn_positive);
        }
        tap(main, R.id.btn_ok);
        SchedulesActivity schedules = Host.next();
        ListView list = schedules.findViewById(R.id.list_view);
        // Schedules arrive from the server after the screen opens, so this waits until the list
        // has at least one row.
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        return schedules;
    }

    /** Goes on from the schedules to the trip details of that row. */
    static TripDetailsActivity details(SchedulesActivity schedules, int row) throws Exception {
        ListView list = schedules.findViewById(R.id.list_view);
        // The row view is built from the adapter and clicked directly, so it need not be laid out;
        // the click must start the details screen for Host.next to find.
        list.getAdapter().getView(row, null, list).performClick();
        return Host.next();
    }
}
