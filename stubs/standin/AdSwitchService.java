package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's remote ad-switch server. For each game and channel (the gid and cid
 * inside the request's "p" parameter) it keeps the nine ad switches and the ad parameters, and
 * answers them comma-separated, in the order the app parses.
 */
public class AdSwitchService {
	/** IS_OPEN_AD ... IS_AUTO_VIDEO, by "gid/cid"; a game it doesn't know gets {@link #DEFAULT_SWITCHES}. */
	public static final Map<String, String> SWITCHES = new ConcurrentHashMap<String, String>();
	/** interval ms, banner ms, auto-video percent, by "gid/cid". */
	public static final Map<String, String> PARAMS = new ConcurrentHashMap<String, String>();
	public static final String DEFAULT_SWITCHES = "1,1,0,1,1,1,0,1,0";
	public static final String DEFAULT_PARAMS = "30000,20000,0";

	static void register(StandInServer server) {
		server.route("/ad/switch", (params, body) -> lookup(SWITCHES, params, DEFAULT_SWITCHES));
		server.route("/ad/param", (params, body) -> lookup(PARAMS, params, DEFAULT_PARAMS));
	}

	private static String lookup(Map<String, String> table, Map<String, String> params, String fallback)
			throws Exception {
		Map<String, String> p = StandInServer.parse(params.get("p"));
		String value = table.get(p.get("gid") + "/" + p.get("cid"));
		return value != null ? value : fallback;
	}
}
