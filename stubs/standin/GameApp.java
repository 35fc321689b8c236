package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game as the game-centre SDK's servers know it (stand-in): its app id, app key and secret, the
 * same as its manifest's meta-data QHOPENSDK_APPID, QHOPENSDK_APPKEY and QHOPENSDK_PRIVATEKEY, and the
 * check of the requests the SDK signs with them.
 */
public class GameApp {
	public static final String APP_ID = "208015";
	public static final String APP_KEY = "mmmqihu7d1c0a4e9b2f4e6aa3c5b8d0";
	public static final String APP_SECRET = "mmmqihu5e8a2c7f0d3b4a9c8e1f6b2d";
	/** The requests whose key and sign were checked and held, in order. */
	public static final List<Map<String, String>> SIGNED = new CopyOnWriteArrayList<Map<String, String>>();

	/**
	 * Whether the params carry the game's app key (app_key or appkey) and the sign that the SDK's
	 * AppInfo.buildSignedQuery makes: the MD5 (lower-case hex) of the trimmed non-empty values but "0",
	 * in the order of their names, each followed by '#', then the secret. The names unsigned were added
	 * after signing.
	 */
	public static boolean signed(Map<String, String> params, String... unsigned) {
		String key = params.containsKey("app_key") ? params.get("app_key") : params.get("appkey");
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		sorted.keySet().removeAll(List.of(unsigned));
		String sign = sorted.remove("sign");
		StringBuilder values = new StringBuilder();
		for (String value : sorted.values()) {
			if (!value.trim().isEmpty() && !value.trim().equals("0")) {
				values.append(value.trim()).append('#');
			}
		}
		boolean held;
		try {
			held = APP_KEY.equals(key) && SdkNetService.md5((values + APP_SECRET).getBytes(StandardCharsets.UTF_8)).equals(sign);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (held) {
			SIGNED.add(params);
		}
		return held;
	}
}
