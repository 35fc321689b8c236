package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the statistics server of the push SDK's report library (route /pstat/plog.php):
 * it takes a form with "appkey" and "data" (gzipped JSON, base64-encoded), keeps the JSON text
 * of each upload and answers {"errno":0}; a body it can't unpack gets HTTP 500.
 */
public class PushStatService {
	/** The uploads received, as JSON text, oldest first. */
	public static final List<String> uploads = new CopyOnWriteArrayList<String>();

	public static void register(StandInServer server) {
		server.route("/pstat/plog.php", (params, body) -> {
			uploads.add(gunzip(Base64.getDecoder().decode(params.get("data"))));
			return "{\"errno\":0}";
		});
	}

	private static String gunzip(byte[] bytes) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}
}
