package standin;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the ad facade's SDK server (com.calvoria.ij.net): the remote error log
 * ({@code /api/Logs}) and the device report ({@code /api/Device}). It keeps what it receives and
 * answers each device report with the number of reports it holds.
 */
public class AdSdkLogService {
	/** The error log bodies received, in order. */
	public static final Queue<String> LOGS = new ConcurrentLinkedQueue<String>();
	/** The device report bodies received, in order. */
	public static final Queue<String> DEVICES = new ConcurrentLinkedQueue<String>();

	static void register(StandInServer server) {
		server.route("/api/Logs", (params, body) -> {
			LOGS.add(body);
			return "";
		});
		server.route("/api/Device", (params, body) -> {
			DEVICES.add(body);
			return "{\"Count\":" + DEVICES.size() + "}";
		});
	}
}
