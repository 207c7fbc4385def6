/*
 * Follows a trip search from the launcher: the splash screen storing places, choosing origin and
 * destination from grouped place lists, the date and seat controls, checks on search, then the
 * schedule list and the trip details. Screens are reached through ScreenTest helpers and Host.
 * Results are read from views, dialogs, toasts and the JSON extras the next screen receives. The
 * expected values assume three stored places of each kind and two trips from Cubao to Vigan.
 */
package com.quamemex.bustayo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.orm.SugarRecord;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.model.City;
import com.quamemex.bustayo.model.CityOrigin;
import com.quamemex.bustayo.model.Schedule;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;

import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.*;

/** Finding a trip from the launcher. */
public class FindTripTest extends ScreenTest {

    @Test
    public void startStoresPlacesOnceAndOpensMain() throws Exception {
        assertTrue(start() instanceof MainActivity);
        // Starting a second time must not store the places again, so each table still holds three
        // rows.
        start();
        assertEquals(3, SugarRecord.listAll(CityOrigin.class).size());
        assertEquals(3, SugarRecord.listAll(City.class).size());
        // A place's cityId is its JSON id, and display_name_all joins the name with its parent.
        CityOrigin cubao = SugarRecord.find(CityOrigin.class, "city_id=?", "11").get(0);
        assertEquals("Manila", cubao.parent);
        assertEquals("Cubao, Manila", cubao.display_name_all);
        // A destination with no parent stores it as an empty string.
        assertEquals("", SugarRecord.find(City.class, "city_id=?", "22").get(0).parent);
    }

    @Test
    public void failedSyncShowsErrorAndClosesSplash() throws Exception {
        SplashscreenActivity splash = (SplashscreenActivity) Host.launch();
        // Feeds the splash screen's places callback a null result with a 500 status, as a failed
        // request would. The status message appears as a toast and the splash closes.
        splash.getCitiesCb("url", null, new AjaxStatus(500, "Server down"));
        assertEquals("Server down", ShadowToast.getTextOfLatestToast());
        Host.waitFor(splash::isFinishing);
    }

    @Test
    public void originListsStoredPlacesUnderParents() throws Exception {
        MainActivity main = start();
        StickyListHeadersListView list = places(main, R.id.txt_view_from_data);
        // Origins are grouped under their parents: Cubao and Pasay sit under Manila.
        assertArrayEquals(new String[]{"Baguio", "Cubao", "Pasay"}, names(list.getWrappedList()));
        assertEquals("Manila", headerText(list, 1));
        pick(main, R.id.txt_view_from_data, "Pasay");
        // Picking a place shows it as "name, parent".
        assertEquals("Pasay, Manila", text(main, R.id.txt_view_from_data));
    }

    @Test
    public void destinationListsByParentAndSearchNarrows() throws Exception {
        MainActivity main = start();
        StickyListHeadersListView list = places(main, R.id.txt_view_to_data);
        // Destinations are ordered by group as well. Sagada's header text is hidden, while Vigan's
        // header reads Ilocos Sur.
        assertArrayEquals(new String[]{"Sagada", "Vigan", "Bantay"}, names(list.getWrappedList()));
        View header = list.getAdapter().getHeaderView(0, null, list);
        assertEquals(View.GONE, header.findViewById(R.id.txt_view_item).getVisibility());
        // The second call gets the first header view back to reuse, so this checks that a recycled
        // header is made visible again.
        assertEquals(View.VISIBLE, list.getAdapter().getHeaderView(1, header, list).findViewById(R.id.txt_view_item).getVisibility());
        assertEquals("Ilocos Sur", headerText(list, 1));
        ((EditText) main.getSupportFragmentManager().findFragmentByTag("locations").getView().findViewById(R.id.edt_search)).setText("vig");
        assertArrayEquals(new String[]{"Vigan"}, names(list.getWrappedList()));
        // Clicks the first remaining row, which is Vigan after the filter.
        list.getWrappedList().performItemClick(null, 0, 0);
        assertEquals("Vigan, Ilocos Sur", text(main, R.id.txt_view_to_data));
    }

    /**
     * Returns the header's text at position, or null when its text view is hidden.
     */
    private static String headerText(StickyListHeadersListView list, int position) {
        View header = list.getAdapter().getHeaderView(position, null, list).findViewById(R.id.txt_view_item);
        return header.getVisibility() == View.VISIBLE ? ((android.widget.TextView) header).getText().toString() : null;
    }

    @Test
    public void dateStartsTomorrowAndRefusesEarlierDates() throws Exception {
        MainActivity main = start();
        Calendar day = Calendar.getInstance();
        // The screen opens on tomorrow.
        day.add(Calendar.DATE, 1);
        assertShows(main, day);
        DatePickerDialog picker = openPicker(main);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.DATE, 30);
        choose(picker, later);
        assertShows(main, later);
        // Today is refused with a message, and the screen goes back to tomorrow rather than
        // keeping the date chosen before.
        choose(openPicker(main), Calendar.getInstance());
        assertEquals(main.getString(R.string.previous_date_not_allowed), dialogMessage());
        assertShows(main, day);
        // The picker is still open when the screen is rotated.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        openPicker(rotated.get());
        main = rotated.recreate().get();
        // After recreation the picker fragment is found again by its tag. Choosing in it updates
        // the new activity, which is the listener that DatePickerFragment casts getActivity() to.
        choose((DatePickerDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog(), later);
        assertShows(main, later);
        rotated.destroy();
    }

    /**
     * updateDate moves the picker, and the positive button then fires the date-set callback.
     */
    private static void choose(DatePickerDialog picker, Calendar day) {
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static DatePickerDialog openPicker(MainActivity main) {
        // The date views share one clickable parent, and clicking it opens the picker.
        click((View) main.findViewById(R.id.txt_view_date_day).getParent());
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each part is compared with the app's own date formatting, so the test holds for any day and
     * locale.
     */
    private static void assertShows(MainActivity main, Calendar day) {
        DateHelper dates = new DateHelper();
        assertEquals(dates.formatDate(day.getTime(), "dd"), text(main, R.id.txt_view_date_day));
        assertEquals(new HelperFunctions().getDayNumberSuffix(day.get(Calendar.DAY_OF_MONTH)), text(main, R.id.txt_view_date_ext));
        assertEquals(dates.formatDate(day.getTime(), "MMMM"), text(main, R.id.txt_view_date_month));
        assertEquals(dates.formatDate(day.getTime(), "EEEE"), text(main, R.id.txt_view_date_day_name));
    }

    @Test
    public void seatsStayBetweenOneAndTen() throws Exception {
        MainActivity main = start();
        // Seats start at 1 and cannot drop below it.
        tap(main, R.id.btn_negative);
        assertEquals("01", text(main, R.id.txt_view_seats));
        tap(main, R.id.btn_positive);
        assertEquals("02", text(main, R.id.txt_view_seats));
        assertEquals("Persons", text(main, R.id.txt_view_seats_ext));
        // Ten taps up from 2 would reach 12, but the count stops at 10.
        for (int i = 0; i < 10; i++) {
            tap(main, R.id.btn_positive);
        }
        assertEquals("10", text(main, R.id.txt_view_seats));
        // Ten taps down from 10 would reach 0 but stop at 1, and the label goes back to the
        // singular.
        for (int i = 0; i < 10; i++) {
            tap(main, R.id.btn_negative);
        }
        assertEquals("01", text(main, R.id.txt_view_seats));
        assertEquals("Person", text(main, R.id.txt_view_seats_ext));
    }

    @Test
    public void searchNeedsOriginAndDestination() throws Exception {
        MainActivity main = start();
        tap(main, R.id.btn_ok);
        assertEquals("Origin is required.", dialogMessage());
        pick(main, R.id.txt_view_from_data, "Cubao");
        tap(main, R.id.btn_ok);
        assertEquals("Destination is required.", dialogMessage());
        pick(main, R.id.txt_view_to_data, "Vigan");
        tap(main, R.id.btn_ok);
        SchedulesActivity schedules = Host.next();
        // The search data travels as a JSON extra. The destination keeps its cityId, 211, and the
        // seat count is the default of one.
        SearchData data = (SearchData) new HelperFunctions().stringToObject(schedules.getIntent().getStringExtra("searchData"), SearchData.class);
        assertEquals("Cubao, Manila", data.origin.display_name_all);
        assertEquals("211", data.destination.cityId);
        assertEquals(1, data.seats);
    }

    @Test
    public void schedulesListTheDaysTripsAndOpenDetails() throws Exception {
        // Searches for 2 seats from Cubao to Vigan.
        SchedulesActivity schedules = search(2);
        assertEquals("Cubao to Vigan", title(schedules));
        ListView list = schedules.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00 AM", text(row, R.id.txt_view_time));
        assertEquals("Partas", text(row, R.id.txt_view_operator_name));
        assertEquals("Aurora Blvd, Cubao", text(row, R.id.txt_view_operator_address));
        // Each row shows the fare for one seat and the seats left on that trip.
        assertEquals("PHP 750.00", text(row, R.id.txt_view_price));
        assertEquals("4 seats", text(row, R.id.txt_view_seats_available));
        assertEquals(View.GONE, schedules.findViewById(R.id.empty).getVisibility());

        TripDetailsActivity details = details(schedules, 0);
        assertEquals("Cubao to Vigan", title(details));
        assertEquals("08:00 AM", text(details, R.id.txt_view_time));
        assertEquals("Partas", text(details, R.id.txt_view_operator_name));
        assertEquals("Aurora Blvd, Cubao", text(details, R.id.txt_view_operator_address));
        // The details show the total for the requested seats, 2 × 750 = 1,500.00, and the 50.00
        // fee separately.
        assertEquals("2 reserved seats", text(details, R.id.txt_view_seats_reserved));
        assertEquals("1,500.00", text(details, R.id.txt_view_price));
        assertEquals("50.00", text(details, R.id.txt_view_reservation_fee));
        tap(details, R.id.btn_ok);
        ReservationActivity reservation = Host.next();
        // The schedule extra carries the trip id and its terminal to the reservation screen.
        Schedule schedule = (Schedule) new HelperFunctions().stringToObject(reservation.getIntent().getStringExtra("schedule"), Schedule.class);
        assertEquals("101", schedule.id);
        assertEquals("Partas Cubao", schedule.terminal.name);
        assertEquals("Cubao to Vigan", title(reservation));
    }

    @Test
    public void noSchedulesShowsEmptyView() throws Exception {
        MainActivity main = start();
        pick(main, R.id.txt_view_from_data, "Baguio");
        pick(main, R.id.txt_view_to_data, "Sagada");
        tap(main, R.id.btn_ok);
        SchedulesActivity schedules = Host.next();
        // Baguio to Sagada has no trips. The empty view appears only once the reply arrives, so
        // the test waits for it.
        Host.waitFor(() -> schedules.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) schedules.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void headerShowsTitleAndLogo() throws Exception {
        MainActivity main = start();
        assertEquals("BUSTAYO", title(main));
        assertTrue(main.getSupportActionBar().isShowing());
        // The logo is set on the support toolbar.
        assertNotNull(((android.support.v7.widget.Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getLogo());
    }

    @Test
    public void lowMemoryClearsBitmapCache() throws Exception {
        // The logo bitmap is expected in the memory cache before the call.
        assertNotNull(BitmapAjaxCallback.getMemoryCached(RuntimeEnvironment.getApplication(), R.drawable.img_logo));
        RuntimeEnvironment.getApplication().onLowMemory();
        // Reads the library's private small-cache field by reflection. After onLowMemory it must
        // be null.
        java.lang.reflect.Field cache = BitmapAjaxCallback.class.getDeclaredField("smallCache");
        cache.setAccessible(true);
        assertNull(cache.get(null));
    }
}
