// Stands in for Google's Maps web services that the app calls by URL (Places autocomplete, details
// and nearby search, Geocoding, Directions). It serves them on a loopback port for tests: places are
// searched in a small list kept here (more can be added), and routes are straight lines between
// their points with haversine distances and durations at a set speed. Answers use the JSON shapes
// that places/GooglePlacesImpl and navigation/RouteJsonParser read.
package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleWebServer {

    /** A place the server knows: its name, street address, position and Google place types. */
    public static class Place {
        public final String placeId;
        public final String name;
        public final String address;
        public final double lat;
        public final double lng;
        public final List<String> types;

        public Place(String placeId, String name, String address, double lat, double lng, String... types) {
            this.placeId = placeId;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.types = types.length == 0 ? List.of("establishment", "point_of_interest") : List.of(types);
        }

        String description() {
            return name + ", " + address;
        }
    }

    private static final double EARTH_RADIUS_M = 6371008.8;

    private final HttpServer server;
    private final List<Place> places = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private volatile double speedKmh = 30;

    private GoogleWebServer(HttpServer server) {
        this.server = server;
        places.add(new Place("yangon", "Yangon", "Yangon, Myanmar", 16.8409, 96.1735, "locality", "political"));
        places.add(new Place("shwedagon", "Shwedagon Pagoda", "Singuttara Hill, Dagon, Yangon", 16.7984, 96.1495));
        places.add(new Place("sule", "Sule Pagoda", "Sule Pagoda Rd, Kyauktada, Yangon", 16.7747, 96.1588));
        places.add(new Place("bogyoke", "Bogyoke Aung San Market", "Bogyoke Aung San Rd, Pabedan, Yangon", 16.7806, 96.1545));
        places.add(new Place("central_station", "Yangon Central Railway Station", "Kun Chan Rd, Mingalar Taung Nyunt, Yangon", 16.7801, 96.1625));
        places.add(new Place("airport", "Yangon International Airport", "Mingaladon, Yangon", 16.9073, 96.1332));
        places.add(new Place("junction_city", "Junction City", "Shwedagon Pagoda Rd, Pabedan, Yangon", 16.7787, 96.1560));
        places.add(new Place("myanmar_plaza", "Myanmar Plaza", "Kabar Aye Pagoda Rd, Bahan, Yangon", 16.8260, 96.1553));
        places.add(new Place("hledan", "Hledan Center", "Hledan Junction, Kamayut, Yangon", 16.8226, 96.1305));
        places.add(new Place("inya_lake", "Inya Lake", "Inya Rd, Mayangon, Yangon", 16.8345, 96.1490, "natural_feature"));
        places.add(new Place("kandawgyi", "Kandawgyi Lake", "Kan Yeik Thar Rd, Mingalar Taung Nyunt, Yangon", 16.7910, 96.1630, "natural_feature"));
        places.add(new Place("mandalay_palace", "Mandalay Palace", "26th St, Chanayethazan, Mandalay", 21.9920, 96.0990));
    }

    /** Starts a server on 127.0.0.1 at a free port. */
    public static GoogleWebServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GoogleWebServer google = new GoogleWebServer(http);
        http.createContext("/", google::handle);
        http.start();
        return google;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port": put it where the app has "https://maps.googleapis.com". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void addPlace(Place place) {
        places.add(place);
    }

    public List<Place> getPlaces() {
        return new ArrayList<>(places);
    }

    /** Speed that route durations are worked out with. */
    public void setSpeedKmh(double speedKmh) {
        this.speedKmh = speedKmh;
    }

    /** Path and query of every request received, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        // Any key parameter is ignored here, so requests without one still succeed, unlike
        // Google's web services, which answer REQUEST_DENIED when the key is missing or invalid.
        Map<String, String> params = parseQuery(query);
        JsonObject body;
        try {
            if (path.equals("/maps/api/place/autocomplete/json")) body = autocomplete(params);
            else if (path.equals("/maps/api/place/details/json")) body = details(params);
            else if (path.equals("/maps/api/place/nearbysearch/json")) body = nearby(params);
            else if (path.equals("/maps/api/geocode/json")) body = geocode(params);
            else if (path.equals("/maps/api/directions/json")) body = directions(params);
            else {
                send(exchange, 404, status("NOT_FOUND", "Unknown service " + path));
                return;
            }
        } catch (IllegalArgumentException e) {
            body = status("INVALID_REQUEST", e.getMessage());
        }
        send(exchange, 200, body);
    }

    // ---- services ----

    private JsonObject autocomplete(Map<String, String> params) {
        String input = params.get("input");
        if (input == null || input.trim().isEmpty()) throw new IllegalArgumentException("input is required");
        double[] near = params.containsKey("location") ? latLng(params.get("location")) : null;
        JsonArray predictions = new JsonArray();
        // Every matching place becomes a prediction here, while Google's Places Autocomplete
        // returns at most five predictions per request.
        for (Place place : search(input, near)) {
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", place.description());
            prediction.addProperty("place_id", place.placeId);
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", place.name);
            formatting.addProperty("secondary_text", place.address);
            prediction.add("structured_formatting", formatting);
            prediction.add("types", gson.toJsonTree(place.types));
            predictions.add(prediction);
        }
        JsonObject body = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK", null);
        body.add("predictions", predictions);
        return body;
    }

    private JsonObject details(Map<String, String> params) {
        String id = params.containsKey("placeid") ? params.get("placeid") : params.get("place_id");
        if (id == null) throw new IllegalArgumentException("placeid is required");
        Place place = byId(id);
        if (place == null) return status("NOT_FOUND", "No place " + id);
        JsonObject body = status("OK", null);
        body.add("result", placeJson(place));
        return body;
    }

    private JsonObject nearby(Map<String, String> params) {
        if (!params.containsKey("location")) throw new IllegalArgumentException("location is required");
        double[] center = latLng(params.get("location"));
        // A missing radius falls back to 50 km here, and rankby and type are never read, whereas
        // Google's Nearby Search rejects a request that has neither a radius nor rankby=distance.
        double radius = params.containsKey("radius") ? Double.parseDouble(params.get("radius")) : 50000;
        String keyword = params.containsKey("keyword") ? params.get("keyword") : params.get("input");
        JsonArray results = new JsonArray();
        List<Place> found = keyword == null || keyword.trim().isEmpty() ? byDistance(center) : search(keyword, center);
        // All matches inside the radius come back in one answer with no next_page_token, unlike
        // Google's Nearby Search, which pages its results twenty at a time.
        for (Place place : found) {
            if (distance(center[0], center[1], place.lat, place.lng) > radius) continue;
            JsonObject result = placeJson(place);
            result.addProperty("vicinity", place.address);
            results.add(result);
        }
        JsonObject body = status(results.size() == 0 ? "ZERO_RESULTS" : "OK", null);
        body.add("results", results);
        return body;
    }

    private JsonObject geocode(Map<String, String> params) {
        List<Place> found;
        if (params.containsKey("latlng")) {
            double[] point = latLng(params.get("latlng"));
            // Reverse geocoding here gives only the single nearest known place, however far it
            // lies from the point, where Google returns several results of different granularity
            // for the same point.
            found = byDistance(point).subList(0, Math.min(1, places.size()));
        } else if (params.containsKey("address")) {
            found = search(params.get("address"), null);
        } else if (params.containsKey("place_id")) {
            Place place = byId(params.get("place_id"));
            found = place == null ? List.of() : List.of(place);
        } else {
            throw new IllegalArgumentException("latlng, address or place_id is required");
        }
        JsonArray results = new JsonArray();
        for (Place place : found) results.add(placeJson(place));
        JsonObject body = status(results.size() == 0 ? "ZERO_RESULTS" : "OK", null);
        body.add("results", results);
        return body;
    }

    private JsonObject directions(Map<String, String> params) {
        if (!params.containsKey("origin") || !params.containsKey("destination")) {
            throw new IllegalArgumentException("origin and destination are required");
        }
        List<String> stops = new ArrayList<>();
        stops.add(params.get("origin"));
        if (params.containsKey("waypoints")) {
            for (String waypoint : params.get("waypoints").split("\\|")) {
                // Waypoints keep the order they were given even after an optimize: token, and via:
                // waypoints become full stops that split the route into legs, whereas Google
                // reorders optimized waypoints and never ends a leg at a via: point.
                if (!waypoint.isEmpty() && !waypoint.startsWith("optimize:")) stops.add(waypoint.replaceFirst("^via:", ""));
            }
        }
        stops.add(params.get("destination"));
        List<double[]> points = new ArrayList<>();
        List<String> addresses = new ArrayList<>();
        for (String stop : stops) {
            Object[] resolved = resolve(stop);
            if (resolved == null) return status("NOT_FOUND", "Cannot find " + stop);
            points.add((double[]) resolved[0]);
            addresses.add((String) resolved[1]);
        }
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] from = points.get(i);
            double[] to = points.get(i + 1);
            long meters = Math.round(distance(from[0], from[1], to[0], to[1]));
            long seconds = Math.round(meters / (speedKmh / 3.6));
            JsonObject leg = new JsonObject();
            leg.add("distance", valueText(meters, distanceText(meters)));
            leg.add("duration", valueText(seconds, durationText(seconds)));
            leg.addProperty("start_address", addresses.get(i));
            leg.addProperty("end_address", addresses.get(i + 1));
            leg.add("start_location", location(from));
            leg.add("end_location", location(to));
            JsonObject step = new JsonObject();
            step.add("distance", valueText(meters, distanceText(meters)));
            step.add("duration", valueText(seconds, durationText(seconds)));
            step.add("start_location", location(from));
            step.add("end_location", location(to));
            step.addProperty("html_instructions", "Head to " + addresses.get(i + 1));
            // The mode parameter is never read, so every step is driving at the set speed, unlike
            // Google's Directions, which routes by the requested mode such as walking or transit.
            step.addProperty("travel_mode", "DRIVING");
            JsonObject stepLine = new JsonObject();
            stepLine.addProperty("points", encodePolyline(List.of(from, to)));
            step.add("polyline", stepLine);
            JsonArray steps = new JsonArray();
            steps.add(step);
            leg.add("steps", steps);
            legs.add(leg);
        }
        double north = -90, south = 90, east = -180, west = 180;
        for (double[] p : points) {
            north = Math.max(north, p[0]);
            south = Math.min(south, p[0]);
            east = Math.max(east, p[1]);
            west = Math.min(west, p[1]);
        }
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(new double[]{north, east}));
        bounds.add("southwest", location(new double[]{south, west}));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encodePolyline(points));
        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.addProperty("summary", addresses.get(0) + " - " + addresses.get(addresses.size() - 1));
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject body = status("OK", null);
        body.add("routes", routes);
        return body;
    }

    // ---- place search ----

    /** Places whose name or address holds every word of the text, nearest first when near is given. */
    private List<Place> search(String text, double[] near) {
        String[] words = text.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            String haystack = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                if (!word.isEmpty() && !haystack.contains(word)) {
                    all = false;
                    break;
                }
            }
            if (all) found.add(place);
        }
        if (near != null) found.sort(Comparator.comparingDouble(p -> distance(near[0], near[1], p.lat, p.lng)));
        return found;
    }

    private List<Place> byDistance(double[] point) {
        List<Place> sorted = new ArrayList<>(places);
        sorted.sort(Comparator.comparingDouble(p -> distance(point[0], point[1], p.lat, p.lng)));
        return sorted;
    }

    private Place byId(String id) {
        for (Place place : places) if (place.placeId.equals(id)) return place;
        return null;
    }

    /** A directions stop: "lat,lng", "place_id:ID" or a text to search; gives {lat,lng} and an address. */
    private Object[] resolve(String stop) {
        if (stop.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
            double[] point = latLng(stop);
            List<Place> nearest = byDistance(point);
            String address = nearest.isEmpty() ? stop.trim() : nearest.get(0).address;
            return new Object[]{point, address};
        }
        Place place = stop.startsWith("place_id:") ? byId(stop.substring("place_id:".length())) : null;
        if (place == null && !stop.startsWith("place_id:")) {
            List<Place> found = search(stop, null);
            place = found.isEmpty() ? null : found.get(0);
        }
        return place == null ? null : new Object[]{new double[]{place.lat, place.lng}, place.description()};
    }

    // ---- JSON pieces ----

    private JsonObject placeJson(Place place) {
        JsonObject result = new JsonObject();
        result.addProperty("place_id", place.placeId);
        result.addProperty("name", place.name);
        result.addProperty("formatted_address", place.address);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(new double[]{place.lat, place.lng}));
        result.add("geometry", geometry);
        result.add("types", gson.toJsonTree(place.types));
        return result;
    }

    private static JsonObject location(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }

    private static String distanceText(long meters) {
        return meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", meters / 1000.0);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) return minutes + (minutes == 1 ? " min" : " mins");
        return (minutes / 60) + " hours " + (minutes % 60) + " mins";
    }

    private static JsonObject status(String status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        if (message != null) body.addProperty("error_message", message);
        return body;
    }

    // ---- geometry ----

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Google's encoded polyline: each coordinate as a delta in 1e-5 degrees, 5-bit groups offset by 63. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) throw new IllegalArgumentException("Bad lat,lng: " + text);
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad lat,lng: " + text);
        }
    }

    // ---- HTTP ----

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
        return params;
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
