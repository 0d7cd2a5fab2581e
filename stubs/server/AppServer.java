// Replacement for 易代送's server, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver. It keeps users, orders and the rest in memory (Store), seeded from
// stubs/server/data.txt, and answers each action of the app, computed from that state, in the JSON
// shape the app's code parses. Start: java -cp target/classes -Dyidaisong.port=8080 server.AppServer
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
	public static final String PATH = "/yidaisong/";
	public static final int PAGE_SIZE = 10;

	/** One action of the server: the request's fields in, the answer out. */
	public interface Action {
		Map<String, Object> run(Map<String, String> p) throws Exception;
	}

	public final Store store;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private HttpServer http;

	public AppServer(String dataFile) throws IOException {
		store = new Store(dataFile);
		UserActions.register(this);
		MoneyActions.register(this);
		OrderActions.register(this);
		CourierActions.register(this);
		PointActions.register(this);
	}

	public void on(String name, Action action) {
		actions.put(name, action);
	}

	/** Listens on 127.0.0.1 at the port (0: any free one) and answers the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PATH, this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(PATH.length());
		Action action = actions.get(name);
		byte[] out;
		int status = 200;
		if (action == null) {
			status = 404;
			out = new byte[0];
		} else {
			Map<String, String> p = new HashMap<String, String>();
			p.put("Host", ex.getRequestHeaders().getFirst("Host"));
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
			} else {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			Map<String, Object> answer;
			try {
				synchronized (store) {
					answer = action.run(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				answer = result(false, "服务器错误");
			}
			log(name + " " + p + " -> " + Store.json(answer));
			out = Store.json(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void parse(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A multipart body: text fields go into p; a file is saved and p holds its path. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p) throws IOException {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				Path file = Files.createTempFile("upload", ".img");
				Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
				p.put(name, file.toString());
			} else {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	public static void log(String line) {
		System.out.println("[server] " + line);
	}

	/** The answer every action gives: success "true" or "false", and msg. */
	public static Map<String, Object> result(boolean success, String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", String.valueOf(success));
		answer.put("msg", msg);
		return answer;
	}

	/** The answer with one more field, such as obj or data. */
	public static Map<String, Object> result(boolean success, String msg, String field, Object value) {
		Map<String, Object> answer = result(success, msg);
		answer.put(field, value);
		return answer;
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** The rows of the given page (1, 2, ...), ten a page. */
	public static <T> List<T> page(List<T> rows, String page) {
		int from = Math.min(rows.size(), (Integer.parseInt(page) - 1) * PAGE_SIZE);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
	}

	/** {field: the rows of the page, or null when there are none}, as the app's lists read it. */
	public static Map<String, Object> listData(String field, List<Map<String, Object>> rows, String page) {
		List<Map<String, Object>> onPage = page(rows, page);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(field, onPage.isEmpty() ? null : onPage);
		return data;
	}

	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(System.getProperty("yidaisong.data", "stubs/server/data.txt"));
		int port = server.start(Integer.getInteger("yidaisong.port", 8080));
		log("listening on http://127.0.0.1:" + port + PATH);
	}
}
