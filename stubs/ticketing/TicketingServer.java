/*
 * Stand-in for the ticketing server the app talks to: places, schedules, tokens, reservations
 * and PINs, served on a loopback port with the JDK's HTTP server from data.json beside this file.
 * The carrier's sign-in (CarrierSignIn), its billing (CarrierBilling) and the SMS gateway
 * (SmsGateway) are stand-ins of their own.
 */
package ticketing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TicketingServer {
    private static TicketingServer running;

    private final JsonObject data;
    private final HttpServer server;
    final Set<String> tokens = new HashSet<>();
    private final Map<String, Integer> seatsLeft = new HashMap<>();
    private final Map<String, String[]> reservations = new HashMap<>(); // id -> msisdn, pin, amount
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once for this JVM and points the app's base URL at it. */
    public static synchronized TicketingServer start() throws IOException {
        if (running == null) {
            running = new TicketingServer();
            System.setProperty("bustayo.url", running.baseUrl());
        }
        return running;
    }

    private TicketingServer() throws IOException {
        data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/ticketing/data.json")), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        try {
            if (path.equals("/locations/origins")) {
                send(ex, 200, data.get("origins"));
            } else if (path.equals("/locations/list")) {
                send(ex, 200, data.get("cities"));
            } else if (path.equals("/search/schedules")) {
                send(ex, 200, object("schedules", schedules(q.get("origin"), q.get("destination"), q.get("date"))));
            } else if (path.startsWith("/tokens/")) {
                send(ex, 200, object("status", tokens.contains(path.substring("/tokens/".length()))));
            } else if (path.equals("/reservations") && ex.getRequestMethod().equals("POST")) {
                reserve(ex, params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.equals("/reservations/charge")) {
                send(ex, 200, object("reservation", charge(q.get("id"), q.get("pin"))));
            } else if (path.equals("/reservations/request_new_pin")) {
                String[] r = reservations.get(q.get("id"));
                if (r != null) {
                    sendPin(r);
                }
                send(ex, r == null ? 404 : 200, object("status", r == null ? "not_found" : "ok"));
            } else if (path.equals("/gl_middleware.php") || path.equals("/globelabs_token/callback")) {
                CarrierSignIn.handle(this, ex, q);
            } else {
                send(ex, 404, object("error", "not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, object("error", String.valueOf(e.getMessage())));
        }
    }

    /** The schedules between the two places that run on that date, with the seats left that day. */
    private synchronized JsonArray schedules(String origin, String destination, String date) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("date must be yyyy-MM-dd");
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("origin").getAsString().equals(origin) && s.get("destination").getAsString().equals(destination)
                    && s.getAsJsonArray("days").contains(new JsonPrimitive(day.get(Calendar.DAY_OF_WEEK)))) {
                JsonObject copy = s.deepCopy();
                copy.remove("days");
                copy.addProperty("seat_available", seats(s, date));
                found.add(copy);
            }
        }
        return found;
    }

    private int seats(JsonObject schedule, String date) {
        return seatsLeft.getOrDefault(seatKey(schedule, date), schedule.get("seat_available").getAsInt());
    }

    /** The key of the seats left on that schedule that day. */
    private static String seatKey(JsonObject schedule, String date) {
        return schedule.get("id").getAsString() + "/" + date;
    }

    private synchronized void reserve(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject schedule = null;
        for (JsonElement e : data.getAsJsonArray("schedules")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(form.get("scheduleId"))) {
                schedule = e.getAsJsonObject();
            }
        }
        if (schedule == null) {
            send(ex, 404, object("error", "unknown schedule"));
            return;
        }
        int wanted = Integer.parseInt(form.get("totalSeat"));
        int left = seats(schedule, form.get("dateReserved"));
        if (wanted < 1 || wanted > left) {
            send(ex, 409, object("error", "only " + left + " seats left"));
            return;
        }
        seatsLeft.put(seatKey(schedule, form.get("dateReserved")), left - wanted);
        String id = String.valueOf(1000 + reservations.size());
        double amount = wanted * (schedule.get("fare").getAsDouble() + 25);
        String[] r = {form.get("msisdn"), null, String.valueOf(amount)};
        reservations.put(id, r);
        sendPin(r);
        send(ex, 201, object("reservation", id));
    }

    private synchronized String charge(String id, String pin) {
        String[] r = reservations.get(id);
        if (r == null) {
            return "Unknown reservation";
        }
        if (!r[1].equals(pin)) {
            return "Wrong PIN";
        }
        if (!CarrierBilling.charge(r[0], Double.parseDouble(r[2]))) {
            return "The charge was refused by the carrier";
        }
        return "completed";
    }

    private void sendPin(String[] reservation) {
        reservation[1] = String.format("%06d", random.nextInt(1000000));
        SmsGateway.send(reservation[0], "Your one-time PIN is " + reservation[1]);
    }

    static JsonObject object(String key, Object value) {
        return new Gson().toJsonTree(Map.of(key, value)).getAsJsonObject();
    }

    static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }
}
