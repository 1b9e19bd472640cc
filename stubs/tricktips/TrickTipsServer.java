/*
 * Stand-in for the tricktips server (www.tricktips.example), which can't be had here.
 * It serves the trick list from the data file it is given (tricks.tsv beside it: a header of
 * field names, then a trick a line) and keeps what each rider posts for as long as it runs.
 * Every value is URL-encoded as ISO-8859-1, as the app decodes it.
 * Run: java stubs/tricktips/TrickTipsServer.java stubs/tricktips/tricks.tsv [port, 80 by default]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrickTipsServer {
	static final Map<String, String> riders = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		final List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
		final String[] fields = lines.get(0).split("\t");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/android/query_tricktip_list.php", ex -> {
			StringBuilder json = new StringBuilder("[");
			for (int i = 1; i < lines.size(); i++) {
				String[] values = lines.get(i).split("\t", -1);
				json.append(i == 1 ? "{" : ",{");
				for (int j = 0; j < fields.length; j++) {
					json.append(j == 0 ? "" : ",").append(pair(fields[j], values[j]));
				}
				json.append("}");
			}
			answer(ex, json.append("]").toString());
		});
		server.createContext("/android/insert_into_usertricktip_list.php", ex -> {
			Map<String, String> form = form(ex);
			riders.put(form.get("id"), form.get("tricks"));
			answer(ex, "saved");
		});
		server.createContext("/android/query_tricktip_rider_via_id.php", ex -> {
			String id = form(ex).get("id");
			String tricks = riders.get(id);
			answer(ex, tricks == null ? "[]" : "[{" + pair("name", id) + "," + pair("info", tricks) + "}]");
		});
		server.start();
		System.out.println("tricktips stand-in listening on port " + port);
	}

	static String pair(String name, String value) {
		return "\"" + name + "\":\"" + URLEncoder.encode(value, StandardCharsets.ISO_8859_1) + "\"";
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String field : body.split("&")) {
			String[] kv = field.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.ISO_8859_1), URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1));
			}
		}
		return form;
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
