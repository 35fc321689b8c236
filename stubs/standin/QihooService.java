package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game-centre SDK's backend (config, account, sign-in, captcha and heartbeat
 * servers), which can't be had. It answers the plain JSON the servers send; the SDK's executors wrap
 * it. Users are known by their login cookie "Q"; the SDK is pointed here by the system property
 * "qihoo.server". Later parts of the SDK add their routes here.
 */
public class QihooService {
	/** Host table: domain to the one IP the config server gives for every carrier. */
	public static final Map<String, String> HOSTS = new ConcurrentHashMap<String, String>();
	/** Users by their Q cookie: qid, secure mobile, secure email. */
	public static final Map<String, String[]> ACCOUNTS = new ConcurrentHashMap<String, String[]>();
	/** Q cookies whose login has run out. */
	public static final Set<String> EXPIRED = ConcurrentHashMap.newKeySet();
	/** The floating icon's menu items (JSON objects) by game package. */
	public static final Map<String, List<String>> FLOAT_MENUS = new ConcurrentHashMap<String, List<String>>();
	/** The personal centre's modules and benefits (JSON objects), the same for every user. */
	public static final List<String> MODULES = new CopyOnWriteArrayList<String>();
	public static final List<String> BENEFITS = new CopyOnWriteArrayList<String>();
	/** The heartbeat bodies received, in order. */
	public static final List<String> HEARTBEATS = new CopyOnWriteArrayList<String>();

	static void register(StandInServer server) {
		server.handler("/mobile/misc_config.json", ex -> send(ex, 200, null, hostConfig(ex)));
		server.handler("/api.php", ex -> send(ex, 200, null, account(ex)));
		server.handler("/oauth2/authorize.json", QihooService::authorize);
		server.handler("/captcha", QihooService::captcha);
		server.handler("/float/icon.png", ex -> send(ex, 200, png(48, 48, 0x2e7d32), null));
		server.handler("/10/float/info", ex -> send(ex, 200, null, floatInfo(ex)));
		server.route("/10/float/menu", (params, body) -> !GameApp.APP_KEY.equals(params.get("appkey")) ? "{\"errno\":1,\"errmsg\":\"unknown appkey\"}"
				: "{\"errno\":0,\"data\":{\"menu\":[" + String.join(",", FLOAT_MENUS.getOrDefault(params.get("pname"), List.of())) + "]}}");
		server.handler("/10/popup/bbs", ex -> signed(ex, "/10/popup/bbs", (e, params) -> new JSONObject().put("errno", 0)
				.put("data", new JSONObject().put("bbs", "https://bbs.example/forum?appid=" + params.get("appid")))));
		server.handler("/10/user/profileex", ex -> send(ex, 200, null, profile(ex)));
		server.handler("/user/avatar.png", ex -> send(ex, 200, png(48, 48, 0x1565c0), null));
		server.route("/sdk/heartbeat", (params, body) -> {
			HEARTBEATS.add(body);
			return "{\"errno\":0}";
		});
		server.route("/feedback/faq.json", (params, body) -> FAQ);
		server.handler("/download", QihooService::download);
		server.handler("/9/popup/onexit", ex -> signed(ex, "/9/popup/onexit", QihooService::quitActivities));
		server.handler("/quit/picture.png", ex -> send(ex, 200, png(120, 60, 0x1565c0), null));
		server.handler("/10/system/updatecertificate", ex -> signed(ex, "/10/system/updatecertificate", QihooService::certificate));
		server.handler("/11/sinaweibo/gettoken", ex -> signed(ex, "/11/sinaweibo/gettoken", QihooService::weiboBind));
		server.handler("/11/sinaweibo/share", ex -> signed(ex, "/11/sinaweibo/share", QihooService::weiboShare));
		server.route("/mobile/user_config_v3", (params, body) -> {
			params.put("path", "/mobile/user_config_v3");
			SIGNED_REQUESTS.add(params);
			return PayService.encrypted(params, QihooService::userConfig);
		});
	}

	/**
	 * The signed requests received (quit activities, user config, certificate update, Weibo bind check
	 * and share), each with its "path" and its decrypted params.
	 */
	public static final List<Map<String, String>> SIGNED_REQUESTS = new CopyOnWriteArrayList<Map<String, String>>();
	/** The quit page's activities: id and title; each one's picture is /quit/picture.png. */
	public static final List<String[]> QUIT_ACTIVITIES = new CopyOnWriteArrayList<String[]>(List.<String[]>of(new String[] {"a1", "Double rewards this weekend"}));
	/** The user config's switches (message, memory clear, customer service, forum). */
	public static volatile String USER_CONFIG = "{\"message\":{\"is_on\":1,\"min_interval\":300,\"max_interval\":600},\"memory_clear\":{\"is_on\":1},"
			+ "\"customer_service\":{\"is_on\":1},\"forum\":{\"is_on\":1,\"url\":\"https://bbs.example/forum\"}}";
	/** The HTTPS certificates (base64 DER) by host, and their version. */
	public static volatile String certificateVersion = "2";
	public static final Map<String, String> CERTIFICATES = new ConcurrentHashMap<String, String>(Map.of("127.0.0.1",
			"MIIBejCCAR+gAwIBAgIJAKvjXGk4ZwGvMAoGCCqGSM49BAMCMCcxETAPBgNVBAoTCFN0YW5kLWluMRIwEAYDVQQDEwkxMjcuMC4wLjEwIBcNMjYxMjE4MTYwNjM2WhgPMjEyNjExMjQxNjA2MzZaMCcxETAPBgNVBAoTCFN0YW5kLWluMRIwEAYDVQQDEwkxMjcuMC4wLjEwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATyIm88rMLDln4cNBLk"
					+ "tpQ+5xtXDj5HbTDsSr/yaBiAOiOJOVLWN7u807suoy8nLL1MNNUG9WxMOTZlTS2EU7rlozIwMDAdBgNVHQ4EFgQUqw0CGYysZbjS0V7jhrCnru7fDCswDwYDVR0RBAgwBocEfwAAATAKBggqhkjOPQQDAgNJADBGAiEA8wxAd0FRrOMDr81kJZXarSh1lqQLGJtzkf5BID9eEbMCIQD/35wNDk/O7QSmLgOXWIhoc5iVY2AK5yMnMHPxoc+q8A=="));
	/** The qids bound to Weibo, and the Weibo shares posted: {qid, content}. */
	public static final Set<String> WEIBO_BOUND = ConcurrentHashMap.newKeySet();
	public static final List<String[]> WEIBO_SHARES = new CopyOnWriteArrayList<String[]>();

	interface Signed {
		JSONObject answer(HttpExchange ex, Map<String, String> params) throws Exception;
	}

	/**
	 * A signed request: appid, nonce and rkey (its DES key, RSA-encrypted with the public key that
	 * "qihoo.server.key" hands the SDK, PayService's) in the query, its other params in signid,
	 * DES-encrypted with that key. The answer is encrypted with it; a request whose rkey or signid
	 * can't be read is refused in plain text.
	 */
	static void signed(HttpExchange ex, String path, Signed answer) throws IOException {
		Map<String, String> params = StandInServer.parse(ex.getRequestURI().getRawQuery());
		String key;
		try {
			key = PayService.rsa(params.get("rkey"));
			params.putAll(StandInServer.parse(LoginService.decrypt(params.get("signid"), key)));
		} catch (Exception e) {
			send(ex, 200, null, "{\"errno\":1,\"errmsg\":\"rkey or signid unreadable\"}");
			return;
		}
		params.put("path", path);
		SIGNED_REQUESTS.add(params);
		String reply;
		try {
			reply = LoginService.encrypt(answer.answer(ex, params).toString(), key);
		} catch (Exception e) {
			send(ex, 500, null, String.valueOf(e));
			return;
		}
		send(ex, 200, null, reply);
	}

	/** The quit page's activities, each with its title (read as the item's url) and picture. */
	private static JSONObject quitActivities(HttpExchange ex, Map<String, String> params) throws Exception {
		JSONArray items = new JSONArray();
		String pic = "http://" + ex.getRequestHeaders().getFirst("Host") + "/quit/picture.png";
		for (String[] activity : QUIT_ACTIVITIES) {
			items.put(new JSONObject().put("type", "activity").put("id", activity[0]).put("url", activity[1]).put("pic", pic)
					.put("notice", new JSONArray()));
		}
		return new JSONObject().put("errno", 0).put("time", System.currentTimeMillis()).put("data", new JSONObject().put("onexitList", items));
	}

	/** The certificates, to a caller of another version, and the caller's address. */
	private static JSONObject certificate(HttpExchange ex, Map<String, String> params) throws Exception {
		JSONObject result = new JSONObject().put("version", certificateVersion);
		if (!certificateVersion.equals(params.get("version"))) {
			result.put("certificate", new JSONObject(CERTIFICATES));
		}
		return new JSONObject().put("errno", 0).put("ip", ex.getRemoteAddress().getAddress().getHostAddress())
				.put("data", new JSONObject().put("result", result));
	}

	/** The signed-in user's Weibo binding: status 1 bound, else 0 with the page that binds. */
	private static JSONObject weiboBind(HttpExchange ex, Map<String, String> params) throws Exception {
		String[] user = user(ex);
		if (user == null) {
			return new JSONObject().put("errno", 5010).put("errmsg", "not logged in");
		}
		JSONObject data = WEIBO_BOUND.contains(user[0]) ? new JSONObject().put("status", 1)
				: new JSONObject().put("status", 0).put("bindurl", "https://weibo.example/oauth2/authorize?appid=" + params.get("appid"));
		return new JSONObject().put("errno", 0).put("data", data);
	}

	/** A bound user's share is posted. */
	private static JSONObject weiboShare(HttpExchange ex, Map<String, String> params) throws Exception {
		String[] user = user(ex);
		if (user == null || !WEIBO_BOUND.contains(user[0])) {
			return new JSONObject().put("errno", 5010).put("errmsg", "not bound to Weibo");
		}
		WEIBO_SHARES.add(new String[] {user[0], params.get("content")});
		return new JSONObject().put("errno", 0).put("errmsg", "ok").put("time", System.currentTimeMillis())
				.put("data", new JSONObject().put("status", 1));
	}

	/** The user's config: USER_CONFIG, and the pay password state and limit of the user at PayService and QcoinService. */
	private static JSONObject userConfig(Map<String, String> params, String user) throws Exception {
		if (!GameApp.signed(params, "k", "d", "path")) {
			return new JSONObject().put("error_code", 403).put("error", "wrong app_key or sign");
		}
		String[] account = ACCOUNTS.get(String.valueOf(params.get("qcookie")).split(";")[0]);
		if (account == null || !account[0].equals(user)) {
			return new JSONObject().put("error_code", 4010201).put("error", "login expired");
		}
		long[] limit = PayService.LIMITS.getOrDefault(user, new long[] {20000, 0});
		QcoinService.Account qcoin = QcoinService.ACCOUNTS.get(user);
		JSONObject mobilePwd = new JSONObject().put("limit_switch", limit[1]).put("hasmobilepwd", PayService.MOBILE_PWD.containsKey(user) ? 1 : 0)
				.put("hasqcoinpwd", qcoin != null && qcoin.payPwd != null ? 1 : 0);
		return new JSONObject().put("error_code", 0).put("credit_verify_amount", limit[0])
				.put("module_config", new JSONObject().put("switch", new JSONObject(USER_CONFIG).put("mobilepwd", mobilePwd)));
	}

	/** The FAQ the customer-service page lists. */
	public static String FAQ = "{\"errno\":0,\"data\":[{\"q\":\"How do I change my password?\",\"a\":\"In the account page.\"}]}";

	/** A file host: "size" bytes (64 KB by default), sent in 8 KB parts 20 ms apart. */
	private static void download(HttpExchange ex) throws IOException {
		String size = params(ex).get("size");
		int length = size == null ? 65536 : Integer.parseInt(size);
		ex.sendResponseHeaders(200, length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int sent = 0; sent < length; sent += 8192) {
				out.write(new byte[Math.min(8192, length - sent)]);
				out.flush();
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String hostConfig(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		if (!GameApp.signed(params)) {
			return "{\"error_code\":1,\"error_msg\":\"wrong app_key or sign\"}";
		}
		String q = cookie(ex, "Q");
		if (q != null && EXPIRED.contains(q)) {
			return "{\"error_code\":4010201,\"error_msg\":\"login expired\"}";
		}
		StringBuilder dns = new StringBuilder();
		for (Map.Entry<String, String> e : HOSTS.entrySet()) {
			String ips = "[\"" + e.getValue() + "\"]";
			dns.append(dns.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":{\"1\":").append(ips)
					.append(",\"2\":").append(ips).append(",\"3\":").append(ips).append(",\"4\":").append(ips).append('}');
		}
		return "{\"error_code\":0,\"dns\":{" + dns + "},\"channel\":[],\"no_pwd_pay\":[]}";
	}

	private static String account(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String method = params.get("method");
		String login = LoginService.account(ex, method, params);
		if (login != null) {
			return login;
		}
		String[] user = user(ex);
		if (user == null) {
			return "{\"errno\":5010,\"errmsg\":\"not logged in\"}";
		}
		if ("CommonAccount.getSecurityInfo".equals(method)) {
			return "{\"errno\":0,\"secmobile\":\"" + user[1] + "\",\"secemail\":\"" + user[2] + "\"}";
		}
		if ("CommonAccount.getUserInfo".equals(method)) {
			return "{\"errno\":0,\"qid\":\"" + user[0] + "\"}";
		}
		return "{\"errno\":404,\"errmsg\":\"unknown method\"}";
	}

	/** The floating icon's settings: its image, on this server. */
	private static String floatInfo(HttpExchange ex) throws IOException {
		if (!GameApp.APP_KEY.equals(params(ex).get("appkey"))) {
			return "{\"errno\":1,\"errmsg\":\"unknown appkey\"}";
		}
		String icon = "http://" + ex.getRequestHeaders().getFirst("Host") + "/float/icon.png";
		return "{\"errno\":0,\"data\":{\"icon\":\"" + icon + "\",\"infos\":[]}}";
	}

	/** The signed-in user's profile with the personal centre's modules and benefits. */
	private static String profile(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String[] user = user(ex);
		if (isEmpty(params.get("signid")) || isEmpty(params.get("nonce"))) {
			return "{\"errno\":1,\"errmsg\":\"sign required\"}";
		}
		if (user == null) {
			return "{\"errno\":5010,\"errmsg\":\"not logged in\"}";
		}
		String avatar = "http://" + ex.getRequestHeaders().getFirst("Host") + "/user/avatar.png";
		return "{\"errno\":0,\"data\":{\"hasrank\":0,\"user\":{\"qid\":\"" + user[0] + "\",\"nick\":\"" + nick(user[0])
				+ "\",\"avatar\":\"" + avatar + "\",\"mobile\":\"" + user[1] + "\"},\"module\":[" + String.join(",", MODULES)
				+ "],\"benefit\":[" + String.join(",", BENEFITS) + "]}}";
	}

	/** A user's nick: the name the user logs in with, else the qid. */
	private static String nick(String qid) {
		return LoginService.USERS.entrySet().stream().filter(e -> e.getValue()[1].equals(qid)).map(Map.Entry::getKey).findFirst().orElse(qid);
	}

	/** A signed-in user is sent back with a code (or, for response_type=token, a token). */
	private static void authorize(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		String[] user = user(ex);
		if (user == null) {
			send(ex, 200, null, "{\"errno\":5010,\"errmsg\":\"not logged in\"}");
			return;
		}
		String state = params.containsKey("state") ? params.get("state") : "";
		String location = "token".equals(params.get("response_type"))
				? "https://openapi.example/oauth2/callback#access_token=at" + user[0] + "&expires_in=3600&state=" + state
				: "https://openapi.example/oauth2/callback?code=c" + user[0] + "&state=" + state;
		ex.getResponseHeaders().add("Location", location);
		send(ex, 302, null, "");
	}

	/** A captcha image (one grey shape) and its token in the "sc" header, URL-encoded twice. */
	private static void captcha(HttpExchange ex) throws IOException {
		String sc = "sc" + Long.toHexString(System.nanoTime());
		ex.getResponseHeaders().add("sc", URLEncoder.encode(URLEncoder.encode(sc, "UTF-8"), "UTF-8"));
		ex.getResponseHeaders().add("Content-Type", "image/png");
		send(ex, 200, png(60, 20, 0x808080), null);
	}

	/** A PNG of one solid colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static String[] user(HttpExchange ex) {
		String q = cookie(ex, "Q");
		return q == null || EXPIRED.contains(q) ? null : ACCOUNTS.get(q);
	}

	private static String cookie(HttpExchange ex, String name) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String p = part.trim();
			if (p.startsWith(name + "=")) {
				return p.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = StandInServer.parse(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			params.putAll(StandInServer.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		return params;
	}

	static void send(HttpExchange ex, int code, byte[] bytes, String text) throws IOException {
		try {
			if (bytes == null) {
				bytes = text.getBytes(StandardCharsets.UTF_8);
			}
			ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} finally {
			ex.close();
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
