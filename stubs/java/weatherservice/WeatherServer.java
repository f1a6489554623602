/*
 * Stand-in for the weather web service (https://watchfaces.example/wserv/), which can't be had
 * here; see README. It serves GET {url}forecast?lat=..&lon=..&unit=C|F on 127.0.0.1 from the
 * places in stubs/weatherservice/places.txt, answering for the nearest one.
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    private final HttpServer server;
    private final List<String[]> places = new ArrayList<>();

    public WeatherServer(String placesFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(placesFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) places.add(line.split("\\|"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wserv/forecast", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The service's base address, to set as the app's "weather_service_url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wserv/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String body;
        int status = 200;
        try {
            double latitude = Double.parseDouble(query.get("lat"));
            double longitude = Double.parseDouble(query.get("lon"));
            boolean fahrenheit = "F".equals(query.get("unit"));
            String[] nearest = places.get(0);
            for (String[] place : places) {
                if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = place;
            }
            double celsius = Double.parseDouble(nearest[7]);
            String temperature = String.format(Locale.ROOT, "%.1f", fahrenheit ? celsius * 9 / 5 + 32 : celsius);
            body = "1\n" + nearest[0] + "|" + nearest[1] + ":" + nearest[2] + "/" + nearest[3] + "\n"
                    + System.currentTimeMillis() / 1000 + "|" + nearest[2] + "|" + nearest[3] + "|" + nearest[4]
                    + "|" + nearest[5] + "|" + nearest[6] + "|" + temperature + "\n";
        } catch (RuntimeException e) {
            status = 400;
            body = "Give lat and lon as numbers.\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double distance(String[] place, double latitude, double longitude) {
        double dLat = Double.parseDouble(place[2]) - latitude;
        double dLon = Double.parseDouble(place[3]) - longitude;
        return dLat * dLat + dLon * dLon;
    }
}
