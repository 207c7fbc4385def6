/*
 * Checks the helpers and adapters behind searching and booking: date parsing and day differences,
 * day suffixes, header grouping in the place lists, query encoding, mobile number formats, lenient
 * JSON reads, the SMS filter that posts PINs on the event bus, and a reservation's round trip
 * through intent extras. Each test builds its own objects. Only the SMS test touches shared state:
 * it registers on the default EventBus and unregisters in a finally block.
 */
package com.quamemex.bustayo;

import android.app.Activity;
import android.content.Intent;

import com.quamemex.bustayo.adapter.LocationsAdapter;
import com.quamemex.bustayo.adapter.OriginsAdapter;
import com.quamemex.bustayo.event.SmsEvent;
import com.quamemex.bustayo.helper.DateHelper;
import com.quamemex.bustayo.helper.PhoneHelper;
import com.quamemex.bustayo.model.City;
import com.quamemex.bustayo.model.CityOrigin;
import com.quamemex.bustayo.model.Reservation;
import com.quamemex.bustayo.model.Schedule;
import com.quamemex.bustayo.model.SearchData;
import com.quamemex.bustayo.util.HelperFunctions;
import com.quamemex.bustayo.util.IntentUtil;
import com.quamemex.bustayo.util.JsonUtil;
import com.quamemex.bustayo.util.UrlUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules that finding and booking a trip rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void dates() {
        DateHelper dates = new DateHelper();
        // An unparsable string gives null instead of throwing, and an empty date string formats to
        // "" even with a null pattern.
        assertNull(dates.stringToDate("not a date", "MM/dd/yyyy"));
        assertEquals("", dates.formatDate("", null));
        // 36 hours apart counts as one day. The difference is cut toward zero, so reversing the
        // arguments gives -1, not -2.
        assertEquals(1, dates.dayDiff(new Date(36 * 3600000L), new Date(0)));
        assertEquals(-1, dates.dayDiff(new Date(0), new Date(36 * 3600000L)));
        HelperFunctions h = new HelperFunctions();
        // Indexed by day number, so slot 0 stays unused.
        String[] suffixes = new String[32];
        for (int day = 1; day <= 31; day++) {
            suffixes[day] = h.getDayNumberSuffix(day);
        }
        assertEquals(Arrays.asList("st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "th", "st"),
                Arrays.asList(suffixes[1], suffixes[2], suffixes[3], suffixes[4], suffixes[11], suffixes[12], suffixes[13], suffixes[21], suffixes[22], suffixes[23], suffixes[24], suffixes[31]));
    }

    @Test
    public void headerIdsFollowParentsAndEmptyParentHasItsOwn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The parents are none, X, X, Y, and a null parent for E.
        LocationsAdapter cities = new LocationsAdapter(activity, R.layout.location_row, Arrays.asList(
                new City("A", "1", ""), new City("B", "2", "X"), new City("C", "3", "X"), new City("D", "4", "Y"), new City("E", "5", null)), null);
        OriginsAdapter origins = new OriginsAdapter(activity, R.layout.location_row, Arrays.asList(
                new CityOrigin("A", "1", ""), new CityOrigin("B", "2", "X"), new CityOrigin("C", "3", "X"), new CityOrigin("D", "4", "Y")), null);
        for (se.emilsjolander.stickylistheaders.StickyListHeadersAdapter adapter : Arrays.asList(cities, origins)) {
            long none = adapter.getHeaderId(0), x = adapter.getHeaderId(1), y = adapter.getHeaderId(3);
            assertEquals(x, adapter.getHeaderId(2));
            // Rows under the same parent share one header id, and no parent, X and Y get three
            // different ids.
            assertEquals(3, new java.util.HashSet<>(Arrays.asList(none, x, y)).size());
        }
        // A null parent is grouped with an empty one.
        assertEquals(cities.getHeaderId(0), cities.getHeaderId(4));
    }

    @Test
    public void queryStringIsEncoded() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("origin", "Cubao, Manila");
        params.put("date", "2026-12-17");
        // The comma and space become %2C and +, and the pairs keep insertion order because the map
        // is linked.
        assertEquals("?origin=Cubao%2C+Manila&date=2026-12-17", new UrlUtil().urlSafe(params));
    }

    @Test
    public void phoneNumbers() {
        PhoneHelper phone = new PhoneHelper();
        // A leading 63 is dropped, a number without it is left as is, and the display form adds a
        // leading 0.
        assertEquals("9171234567", phone.formatMobtel("639171234567"));
        assertEquals("12345", phone.formatMobtel("12345"));
        assertEquals("09171234567", phone.displayMobTel("9171234567"));
    }

    @Test
    public void jsonMissingNullAndBooleanValues() throws Exception {
        JSONObject json = new JSONObject("{\"a\": null, \"b\": true, \"c\": \"x\"}");
        // A missing key gives "" and a JSON null gives null. getBoolean is false when the key is
        // missing or the value is not a boolean, and the object and array getters give null for a
        // value of the wrong type.
        assertEquals("", JsonUtil.getString("z", json));
        assertNull(JsonUtil.getString("a", json));
        assertEquals("x", JsonUtil.getString("c", json));
        assertTrue(JsonUtil.getBoolean("b", json));
        assertFalse(JsonUtil.getBoolean("z", json));
        assertFalse(JsonUtil.getBoolean("c", json));
        assertNull(JsonUtil.getJSONObject("c", json));
        assertNull(JsonUtil.getJSONArray("c", json));
    }

    /**
     * Collects the pin of each SmsEvent posted while it is registered.
     */
    public static class Pins {
        final List<String> got = new ArrayList<>();

        public void onEvent(SmsEvent event) {
            got.add(event.pin);
        }
    }

    @Test
    public void smsFilterKeepsOnlyBustayoPinMessages() {
        Pins pins = new Pins();
        EventBus.getDefault().register(pins);
        try {
            // Only the first message passes. The sender matches regardless of case, the wording
            // must match the PIN text, and a PIN as short as 123 is dropped.
            for (String[] sms : new String[][]{{"bustayo", "Your one-time PIN is 123456"}, {"BUSTAYO", "Your PIN is 654321"},
                    {"BUSTAYO", "Your one-time PIN is 123"}}) {
                new SmsReciever().onReceive(RuntimeEnvironment.getApplication(),
                        new Intent().putExtra("pdus", new Object[]{BookTripTest.pdu(sms[0], sms[1])}));
            }
        } finally {
            // Unregistered in finally, so a failing receive leaves no subscriber on the shared
            // bus.
            EventBus.getDefault().unregister(pins);
        }
        assertEquals(Arrays.asList("123456"), pins.got);
    }

    @Test
    public void reservationSurvivesIntentExtras() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Schedule schedule = new Schedule();
        schedule.id = "101";
        schedule.terminal.name = "Partas Cubao";
        CityOrigin origin = new CityOrigin("Cubao", "11", "Manila");
        // The record id 7 must not replace cityId 11 on the way back, because SugarRecord's fields
        // are left out of the JSON.
        origin.setId(7L);
        Date date = new DateHelper().stringToDate("2026-12-17", "yyyy-MM-dd");
        Reservation sent = new Reservation("9171234567", schedule, 2, new SearchData(origin, new City("Vigan", "211", "Ilocos Sur"), date, 2));
        sent.id = "1000";
        // Sends the reservation the way the screens do, then reads the JSON string back from the
        // started intent and checks nested fields and the date.
        new IntentUtil(activity).startIntent(ConfirmationActivity.class, "reservation", sent);
        String extra = shadowOf(activity).getNextStartedActivity().getStringExtra("reservation");
        Reservation got = (Reservation) new HelperFunctions().stringToObject(extra, Reservation.class);
        assertEquals("1000", got.id);
        assertEquals("9171234567", got.mobTel);
        assertEquals("Partas Cubao", got.schedule.terminal.name);
        assertEquals("11", got.searchData.origin.cityId);
        assertEquals("Ilocos Sur", got.searchData.destination.parent);
        assertEquals(date, got.searchData.date);
    }
}
