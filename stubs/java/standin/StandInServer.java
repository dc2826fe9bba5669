package standin;

import com.dorromex.android.scanner.Digimarc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside services the app calls, in one local HTTP server. Each service is a
 * path prefix with a handler that reads its file of the data folder (stubs/data/):
 * - GET /resolve/<type~data>: the watermark resolver, answering {title, url} from resolver.json;
 *   a payload that is not listed answers the inactive-mark message and no url.
 * - /api/: the AR SDK's API as com.pelvalia.loader.LayerLoader documents it, from layers/<name>.json
 *   ({"layer", "pois", "referenceImages"}; POIs carry their filter values under the filter's name):
 *   GET layers/<name> (unknown name: errorCode 22), GET layers/<name>/pois (filtered by distance
 *   from lat/lon within radius, searchText in title or description, and each non-empty filter
 *   value), GET layers/<name>/referenceimages (a layer without them: errorCode 20), POST search
 *   (multipart with an "image" part, else errorCode 21; answers every vision layer, recognition
 *   is not rebuilt). "${base}" in the data becomes this server's URL, from the request's Host.
 * - GET /files/<path>: the static files of files/ (features files are the reference images).
 * Start: main(PORT, DATA_FOLDER), as the README says; tests call start(0, folder) in-process.
 */
public class StandInServer {
	private final HttpServer server;
	private final File data;

	private StandInServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/resolve/", this::resolve);
		server.createContext("/api/", this::api);
		server.createContext("/files/", this::file);
		server.start();
	}

	public static StandInServer start(int port, File data) throws IOException {
		return new StandInServer(port, data);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject read(String file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8));
	}

	private void resolve(HttpExchange ex) throws IOException {
		String payload = ex.getRequestURI().getPath().substring("/resolve/".length());
		try {
			JSONObject mark = read("resolver.json").optJSONObject(payload);
			answer(ex, 200, (mark != null ? mark : new JSONObject().put("title", Digimarc.INACTIVE_MARK_MESSAGE)).toString());
		} catch (JSONException e) {
			answer(ex, 500, e.toString());
		}
	}

	private void api(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			JSONObject out = new JSONObject().put("errorCode", 0);
			if (path.length == 1 && path[0].equals("search")) {
				search(ex, out);
			} else if (path.length >= 2 && path[0].equals("layers") && new File(data, "layers/" + path[1] + ".json").isFile()) {
				JSONObject layer = read("layers/" + path[1] + ".json");
				if (path.length == 2) {
					out.put("layer", layer.getJSONObject("layer"));
				} else if (path[2].equals("pois")) {
					out.put("pois", pois(layer, query(ex.getRequestURI().getRawQuery())));
				} else if (layer.has("referenceImages")) {
					out.put("referenceImages", layer.get("referenceImages")).put("pois", layer.get("pois"));
				} else {
					out.put("errorCode", 20).put("errorString", "Layer " + path[1] + " has no reference images");
				}
			} else if (path.length >= 2 && path[0].equals("layers")) {
				out.put("errorCode", 22).put("errorString", "Layer " + path[1] + " not found");
			} else {
				answer(ex, 404, "{}");
				return;
			}
			answer(ex, 200, out.toString().replace("${base}", base));
		} catch (JSONException e) {
			answer(ex, 500, e.toString());
		}
	}

	/** The layer's POIs within radius metres of lat/lon that match the search text and filters. */
	private static JSONArray pois(JSONObject layer, Map<String, String> q) throws JSONException {
		JSONArray all = layer.getJSONArray("pois"), out = new JSONArray();
		JSONObject filters = layer.getJSONObject("layer").optJSONObject("filters");
		String text = q.getOrDefault("searchText", "").toLowerCase();
		for (int i = 0; i < all.length(); i++) {
			JSONObject poi = all.getJSONObject(i);
			JSONObject at = poi.getJSONObject("anchor").optJSONObject("geolocation");
			JSONObject words = poi.getJSONObject("text");
			boolean match = at == null || !q.containsKey("lat") || distance(Double.parseDouble(q.get("lat")),
					Double.parseDouble(q.get("lon")), at.getDouble("lat"), at.getDouble("lon")) <= Double.parseDouble(q.getOrDefault("radius", "0"));
			match &= (words.optString("title") + " " + words.optString("description")).toLowerCase().contains(text);
			for (java.util.Iterator<String> f = filters != null ? filters.keys() : null; f != null && f.hasNext(); ) {
				String name = f.next(), value = q.getOrDefault(name, "");
				match &= value.isEmpty() || value.equalsIgnoreCase(poi.optString(name));
			}
			if (match) {
				out.put(poi);
			}
		}
		return out;
	}

	/** Metres between two positions on a sphere of the earth's mean radius (haversine). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** An image search: every vision layer of the data, when the upload holds an image part. */
	private void search(HttpExchange ex, JSONObject out) throws IOException, JSONException {
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		if (!"POST".equals(ex.getRequestMethod()) || !body.contains("name=\"image\"")) {
			out.put("errorCode", 21).put("errorString", "No image to search");
			return;
		}
		JSONArray layers = new JSONArray();
		for (String file : new File(data, "layers").list()) {
			JSONObject layer = read("layers/" + file).getJSONObject("layer");
			if ("vision".equals(layer.optString("type"))) {
				layers.put(layer);
			}
		}
		out.put("layers", layers);
	}

	private void file(HttpExchange ex) throws IOException {
		File file = new File(data, ex.getRequestURI().getPath().substring(1));
		if (!file.isFile()) {
			answer(ex, 404, "{}");
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Stand-in server on http://localhost:" + s.getPort() + "/ serving " + args[1]);
	}
}
