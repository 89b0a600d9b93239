// Stand-in for the Wunderground services the app uses (a server these machines cannot reach).
// It listens on 127.0.0.1 only and answers from its own stored readings and from the request:
//  - /weatherstation/WXDailyHistory.asp?ID=..&day=..&month=..&year=..&graphspan=day&format=1:
//    the station's readings of that day as the CSV the app parses (a first line, the header,
//    then one row a reading, "<br>" line ends); a day without readings is the header alone, and
//    a station without a solar sensor has only the columns up to dailyrainMM;
//  - .../pwssignup/view.json?lat=..&lon=..&neighborhood=..&email=..&password=..: a new station
//    made from the request, or a refusal for an e-mail already signed up.
// Run on its own: java stubs/hosts/wunderground/WundergroundStub.java [port] (default 8088);
// it stores a day of readings, up to now, for the station IWH2650A1.
package wunderground;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class WundergroundStub {

    static final String HEADER = "Time,TemperatureC,DewpointC,PressurehPa,WindDirection,WindDirectionDegrees,"
            + "WindSpeedKMH,WindSpeedGustKMH,Humidity,HourlyPrecipMM,Conditions,Clouds,dailyrainMM,"
            + "SolarRadiationWatts/m^2,SoftwareType,DateUTC";
    static final String[] COMPASS = {"North", "NNE", "NE", "ENE", "East", "ESE", "SE", "SSE",
            "South", "SSW", "SW", "WSW", "West", "WNW", "NW", "NNW"};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One stored reading of a station. */
    public static class Reading {
        public double tempC, dewC, pressureHpa, windKmh, gustKmh, rainRateMm, dailyRainMm, solar;
        public int windDeg, humidity;

        String row(LocalDateTime at) {
            return String.format(Locale.US, "%s,%.1f,%.1f,%.1f,%s,%d,%.1f,%.1f,%d,%.1f,,,%.1f,%.0f,stand-in,%s",
                    at.format(TIME), tempC, dewC, pressureHpa, COMPASS[(int) Math.round(windDeg / 22.5) % 16],
                    windDeg, windKmh, gustKmh, humidity, rainRateMm, dailyRainMm, solar,
                    at.atOffset(ZoneOffset.UTC).format(TIME));
        }
    }

    /** Readings by station, then by local time. */
    public final Map<String, TreeMap<LocalDateTime, Reading>> readings = new ConcurrentHashMap<>();
    /** Signed-up stations by e-mail: the station id. */
    public final Map<String, String> signups = new ConcurrentHashMap<>();
    /** Stations without a solar sensor: their CSV has no solar column and ends at dailyrainMM. */
    public final Set<String> withoutSolar = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        WundergroundStub stub = new WundergroundStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        LocalDateTime now = LocalDateTime.now();
        stub.storeDay("IWH2650A1", now.toLocalDate(), now.toLocalTime());
        System.out.println("Wunderground stand-in on " + stub.url());
    }

    public WundergroundStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/weatherstation/WXDailyHistory.asp", this::history);
        server.createContext("/", this::signup);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stores a reading every 10 minutes of the day up to the given time, computed from the
     *  time of day: warmest, sunniest and windiest in the afternoon, rain in the morning. */
    public void storeDay(String station, LocalDate day, LocalTime until) {
        TreeMap<LocalDateTime, Reading> store = readings.computeIfAbsent(station, s -> new TreeMap<>());
        double rain = 0;
        for (LocalTime t = LocalTime.MIDNIGHT; !t.isAfter(until); t = t.plusMinutes(10)) {
            double hour = t.getHour() + t.getMinute() / 60.0;
            double sun = Math.max(0, Math.sin((hour - 6) / 12 * Math.PI));
            Reading r = new Reading();
            r.tempC = 12 + 8 * sun;
            r.humidity = (int) (80 - 30 * sun);
            r.dewC = r.tempC - (100 - r.humidity) / 5.0;
            r.pressureHpa = 1013 + 3 * Math.cos(hour / 24 * 2 * Math.PI);
            r.windDeg = (int) (hour * 15) % 360;
            r.windKmh = 5 + 10 * sun;
            r.gustKmh = r.windKmh * 1.5;
            r.rainRateMm = hour >= 6 && hour < 8 ? 2.4 : 0;
            rain += r.rainRateMm / 6;
            r.dailyRainMm = rain;
            r.solar = 800 * sun;
            store.put(day.atTime(t), r);
            if (t.equals(LocalTime.of(23, 50))) break;
        }
    }

    private void history(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        LocalDate day = LocalDate.of(Integer.parseInt(q.get("year")), Integer.parseInt(q.get("month")),
                Integer.parseInt(q.get("day")));
        // without a solar sensor: the first 13 columns, Time to dailyrainMM
        int columns = withoutSolar.contains(q.get("ID")) ? 13 : HEADER.split(",").length;
        StringBuilder body = new StringBuilder("\n" + first(HEADER, columns) + ",<br>\n");
        int rows = 0;
        TreeMap<LocalDateTime, Reading> store = readings.get(q.get("ID"));
        if (store != null) {
            for (Map.Entry<LocalDateTime, Reading> e : store.subMap(day.atStartOfDay(), day.plusDays(1).atStartOfDay()).entrySet()) {
                body.append(first(e.getValue().row(e.getKey()), columns)).append("\n<br>\n");
                rows++;
            }
        }
        System.out.println("[wunderground] history of " + q.get("ID") + " for " + day + ": " + rows + " readings");
        answer(ex, "text/plain", body.toString());
    }

    private static String first(String csv, int columns) {
        return String.join(",", Arrays.copyOf(csv.split(",", -1), columns));
    }

    private void signup(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("/pwssignup/view.json")) {
            answer(ex, "text/plain", "not found", 404);
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String email = q.get("email");
        String id = "", password = "", code, status;
        if (signups.containsKey(email)) {
            code = "409";
            status = "This email is already signed up with station " + signups.get(email) + ".";
        } else {
            String name = q.getOrDefault("neighborhood", "").replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
            id = "I" + name.substring(0, Math.min(8, name.length())) + (signups.size() + 1);
            password = Integer.toHexString((email + q.get("lat") + q.get("lon")).hashCode());
            signups.put(email, id);
            readings.putIfAbsent(id, new TreeMap<>());
            code = "200";
            status = "Station signed up at " + q.get("lat") + ", " + q.get("lon") + ".";
        }
        System.out.println("[wunderground] sign-up of " + email + ": " + code + " " + status);
        answer(ex, "application/json", "{\"PWS_Signup\":{\"Station id\":\"" + id + "\",\"Station password\":\""
                + password + "\",\"ResponseCode\":\"" + code + "\",\"Station signup status\":\"" + status + "\"}}");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void answer(HttpExchange ex, String type, String body) throws IOException {
        answer(ex, type, body, 200);
    }

    private static void answer(HttpExchange ex, String type, String body, int status) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
