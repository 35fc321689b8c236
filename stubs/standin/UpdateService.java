package standin;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the self-update server, the app store's report server and the event-log server.
 * The update server keeps the latest release of each package and tells a caller whether it is newer
 * than the version code it sent; the other two keep what they were sent.
 */
public class UpdateService {
	/** Latest release by package: an update-info JSON object with at least "version_code". */
	public static final Map<String, JSONObject> RELEASES = new ConcurrentHashMap<String, JSONObject>();
	/** The parameters of each app-store report received. */
	public static final List<Map<String, String>> STORE_REPORTS = new CopyOnWriteArrayList<Map<String, String>>();
	/** The body of each session report uploaded. */
	public static final List<String> LOG_UPLOADS = new CopyOnWriteArrayList<String>();

	static void register(StandInServer server) {
		server.route("/update/query", (params, body) -> query(params));
		server.route("/appstore/info.htm", (params, body) -> {
			STORE_REPORTS.add(params);
			return "{\"errno\":0}";
		});
		server.route("/log/upload", (params, body) -> {
			new JSONObject(body);
			LOG_UPLOADS.add(body);
			return "{\"errno\":0}";
		});
	}

	private static String query(Map<String, String> params) throws Exception {
		JSONObject release = RELEASES.get(params.get("pkg"));
		if (release == null) {
			return "{\"new_version\":false}";
		}
		JSONObject answer = new JSONObject(release.toString());
		int asked = Integer.parseInt(params.get("version_code"));
		answer.put("new_version", release.optInt("version_code") > asked);
		return answer.toString();
	}
}
