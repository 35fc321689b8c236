package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's remote servers, on this machine's loopback address. The real servers
 * can't be had; each part of the app registers the routes it calls (see {@link AdSwitchService}).
 * Run alone with {@code main}; the app is pointed at it by the system property "mmm.server".
 */
public class StandInServer {
	/** One route: answers a request's query (and form) parameters with a response body. */
	public interface Route {
		String answer(Map<String, String> params, String body) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server with every part's routes; port 0 takes a free one. */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		AdSwitchService.register(s);
		UpdateService.register(s);
		QihooService.register(s);
		LoginService.register(s);
		QcoinService.register(s);
		PayService.register(s);
		AdService.register(s);
		SdkNetService.register(s);
		PushStatService.register(s);
		AdSdkLogService.register(s);
		return s;
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** A path answered by its own handler, for routes that read headers or set status and headers. */
	public void handler(String path, com.sun.net.httpserver.HttpHandler handler) {
		server.createContext(path, handler);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Route route = routes.get(ex.getRequestURI().getPath());
		int code = 200;
		String answer;
		try {
			String body = read(ex.getRequestBody());
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(parse(body));
			}
			if (route == null) {
				code = 404;
				answer = "";
			} else {
				answer = route.answer(params, body);
			}
		} catch (Exception e) {
			code = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Splits "a=1&b=2" into its decoded pairs. */
	public static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
		StandInServer s = start(port);
		System.out.println("stand-in server at " + s.url());
	}
}
