package standin;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game-centre SDK's anti-addiction server (real-name state of users) and its plugin
 * server (plugin config and plugin files), which can't be had. The SDK reaches them through
 * "qihoo.server", like {@link QihooService}.
 */
public class SdkNetService {
	/** Real-name state of users by qid (0: unknown, 1: adult, 2: minor); unknown users answer 0. */
	public static final Map<String, Integer> REAL_NAMES = new ConcurrentHashMap<String, Integer>();
	/** The newest plugin files by plugin id; their version is stored with them. */
	public static final Map<Integer, byte[]> PLUGINS = new ConcurrentHashMap<Integer, byte[]>();
	public static final Map<Integer, Integer> PLUGIN_VERSIONS = new ConcurrentHashMap<Integer, Integer>();

	static void register(StandInServer server) {
		server.route("/user/check_authentication.json", (params, body) -> {
			if (!PayService.USERS.containsValue(String.valueOf(params.get("access_token"))) || isEmpty(params.get("qids"))) {
				return "{\"errno\":1,\"errmsg\":\"access_token of a login and qids required\"}";
			}
			StringBuilder ret = new StringBuilder();
			for (String qid : params.get("qids").split(",")) {
				ret.append(ret.length() == 0 ? "" : ",").append("{\"qid\":\"").append(qid).append("\",\"status\":")
						.append(REAL_NAMES.getOrDefault(qid, 0)).append('}');
			}
			return "{\"ret\":[" + ret + "]}";
		});
		server.route("/base/init", (params, body) -> {
			if (!GameApp.APP_KEY.equals(params.get("appkey"))) {
				return "{\"errno\":1,\"errmsg\":\"unknown appkey\"}";
			}
			StringBuilder items = new StringBuilder();
			for (String plugin : params.getOrDefault("plugin", "").split(",")) {
				String[] idVersion = plugin.split("\\|");
				if (idVersion.length < 2 || !PLUGINS.containsKey(Integer.valueOf(idVersion[0]))) {
					continue;
				}
				int id = Integer.parseInt(idVersion[0]);
				int version = PLUGIN_VERSIONS.get(id);
				items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"version\":")
						.append(version).append(",\"url\":\"").append(server.url()).append("/plugin/file?id=").append(id)
						.append("\",\"md5\":\"").append(md5(PLUGINS.get(id))).append("\",\"update\":")
						.append(version > Integer.parseInt(idVersion[1]) ? 1 : 0).append('}');
			}
			return "{\"errno\":0,\"data\":{\"plugins\":[" + items + "],\"unusual_models\":\"\"}}";
		});
		server.handler("/plugin/file", ex -> {
			String query = ex.getRequestURI().getQuery();
			byte[] apk = query == null ? null : PLUGINS.get(Integer.valueOf(StandInServer.parse(query).get("id")));
			ex.sendResponseHeaders(apk == null ? 404 : 200, apk == null ? -1 : apk.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (apk != null) {
					out.write(apk);
				}
			}
		});
	}

	public static String md5(byte[] bytes) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
