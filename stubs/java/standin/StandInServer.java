package standin;

import com.dorromex.android.scanner.Digimarc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the outside services the app calls, in one local HTTP server. Each service is a
 * path prefix with a handler that reads its file of the data folder (stubs/data/):
 * - GET /resolve/<type~data>: the watermark resolver, answering {title, url} from resolver.json;
 *   a payload that is not listed answers the inactive-mark message and no url.
 * Start: main(PORT, DATA_FOLDER), as the README says; tests call start(0, folder) in-process.
 */
public class StandInServer {
	private final HttpServer server;
	private final File data;

	private StandInServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/resolve/", this::resolve);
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
