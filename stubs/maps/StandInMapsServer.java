// Stand-in for Google's Places and Geocoding web services, which can't be reached here: a small
// server on 127.0.0.1 that computes the replies of the three endpoints that PlaceAutoComplete and
// ReverseGeoCode call (place/queryautocomplete, place/details, geocode) from places.json beside
// this file, in the shape and with the status words of Google's replies. start() also sends every
// https URL of this JVM to it, so the wrappers keep their https://maps.googleapis.com URLs.
package maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInMapsServer {
	/** How close a place must be to a geocoded point to be given for it. */
	static final double NEAR_METRES = 1000;
	private static JSONArray places;
	private static int port;

	/** Starts the server once and sends https URLs to it (a JVM takes one URL handler factory). */
	public static synchronized void start() throws IOException, JSONException {
		if (places != null) return;
		places = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/maps/places.json")), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/maps/api/", StandInMapsServer::answer);
		server.start();
		port = server.getAddress().getPort();
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
				}
			});
		} catch (Error alreadySet) {
			// Set by an earlier class loader of this JVM; its server answers from the same data.
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		JSONObject reply = new JSONObject();
		try {
			if (query.getOrDefault("key", "").isEmpty()) reply.put("status", "REQUEST_DENIED");
			else if (path.equals("/maps/api/place/queryautocomplete/json")) predict(query.getOrDefault("input", ""), reply);
			else if (path.equals("/maps/api/place/details/json")) detail(query.get("placeid"), reply);
			else if (path.equals("/maps/api/geocode/json")) geocode(query.getOrDefault("latlng", ""), reply);
			else reply = null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The places whose address holds the input, ignoring case. */
	private static void predict(String input, JSONObject reply) throws JSONException {
		JSONArray predictions = new JSONArray();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			String address = place.getString("formatted_address");
			if (!input.isEmpty() && address.toLowerCase().contains(input.toLowerCase()))
				predictions.put(new JSONObject().put("description", address).put("place_id", place.getString("place_id")));
		}
		reply.put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
	}

	private static void detail(String placeId, JSONObject reply) throws JSONException {
		for (int i = 0; i < places.length(); i++)
			if (places.getJSONObject(i).getString("place_id").equals(placeId)) {
				reply.put("status", "OK").put("result", places.getJSONObject(i));
				return;
			}
		reply.put("status", placeId == null ? "INVALID_REQUEST" : "NOT_FOUND");
	}

	/** The places within NEAR_METRES of "lat,lng", nearest first. */
	private static void geocode(String latLng, JSONObject reply) throws JSONException {
		String[] parts = latLng.split(",");
		if (parts.length != 2) {
			reply.put("status", "INVALID_REQUEST");
			return;
		}
		double lat = Double.parseDouble(parts[0]), lng = Double.parseDouble(parts[1]);
		Map<JSONObject, Double> distances = new HashMap<>();
		for (int i = 0; i < places.length(); i++) {
			JSONObject location = places.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
			double metres = metres(lat, lng, location.getDouble("lat"), location.getDouble("lng"));
			if (metres <= NEAR_METRES) distances.put(places.getJSONObject(i), metres);
		}
		List<JSONObject> near = new ArrayList<>(distances.keySet());
		near.sort(Comparator.comparing(distances::get));
		reply.put("status", near.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", new JSONArray(near));
	}

	/** Great-circle distance in metres (haversine). */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
