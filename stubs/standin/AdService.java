package standin;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the in-house ad SDK's servers (com.ij): the FAD ad server, the KS ad server with
 * its tracking endpoints, the report endpoints and the download host. Ads are made from the
 * request: the slot asked for and, for KS, the number of ads. Their image, video and APK URLs point
 * back at this server, which serves a picture (a PNG of one solid colour per ad) for an image and a
 * file of the asked size for the rest; it serves the TT stand-in's pictures too.
 */
public class AdService {
	/** Slots with no ad to give. */
	public static final Set<String> EMPTY_SLOTS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** Every tracking, event and download report received, as "path key=value...". */
	public static final Queue<String> HITS = new ConcurrentLinkedQueue<String>();
	/** Bodies of the usage reports received. */
	public static final Queue<String> REPORTS = new ConcurrentLinkedQueue<String>();
	/** Bodies of the KS ad requests received. */
	public static final Queue<String> KS_REQUESTS = new ConcurrentLinkedQueue<String>();
	/** Seconds each KS video lasts. */
	public static int videoSeconds = 3;

	private static final Pattern SLOT = Pattern.compile("\\{[^{}]*\"posId\":(\\d+)[^{}]*\\}");
	private static final Pattern AD_NUM = Pattern.compile("\"adNum\":(\\d+)");

	static void register(StandInServer server) {
		server.route("/fad/ad", (params, body) -> fadAd(server.url(), params.get("posId")));
		server.route("/ks/ad", (params, body) -> {
			KS_REQUESTS.add(body);
			return ksAd(server.url(), body);
		});
		server.handler("/ks/file", ex -> {
			Map<String, String> params = StandInServer.parse(ex.getRequestURI().getRawQuery());
			String name = params.get("name");
			QihooService.send(ex, 200, name.endsWith(".png") ? picture(name)
					: file(Integer.parseInt(params.get("size"))).getBytes(StandardCharsets.UTF_8), null);
		});
		// the TT stand-in's pictures (TTNativeAd's image URLs)
		server.handler("/tt/", ex -> QihooService.send(ex, 200, picture(ex.getRequestURI().getPath()), null));
		for (String path : new String[] {"/ks/track", "/fad/event", "/fad/download"}) {
			server.route(path, (params, body) -> record(path, params));
		}
		server.route("/fad/report", (params, body) -> {
			REPORTS.add(body);
			return "{\"StatusCode\":200}";
		});
	}

	private static String record(String path, Map<String, String> params) {
		HITS.add(path + " " + params);
		return "";
	}

	private static String file(int size) {
		StringBuilder sb = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			sb.append((char) ('a' + i % 26));
		}
		return sb.toString();
	}

	/** An ad's picture: a small PNG of one solid colour, taken from its name, so each ad has its own. */
	private static byte[] picture(String name) throws IOException {
		return QihooService.png(64, 64, Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.6f, 0.8f) & 0xffffff);
	}

	private static String fadAd(String base, String posId) {
		if (posId == null || EMPTY_SLOTS.contains(posId)) {
			return "{\"StatusCode\":200,\"MsgInfo\":\"\",\"Data\":null}";
		}
		return "{\"StatusCode\":200,\"MsgInfo\":\"\",\"Data\":{\"ActionType\":1,\"ActionUrl\":\"" + base
				+ "/ks/track?ev=landing&pos=" + posId + "\",\"AdCode\":\"" + posId + "\",\"AdDesc\":\"FAD ad of slot "
				+ posId + "\",\"IconUrl\":\"" + fileUrl(base, "icon" + posId + ".png", 64) + "\",\"ImgUrl\":\""
				+ fileUrl(base, "fad" + posId + ".png", 256) + "\",\"Title\":\"FAD " + posId + "\",\"AdType\":1}}";
	}

	/** Answers each slot of impInfo with adNum ads; Result 0 when no slot gets any. */
	private static String ksAd(String base, String request) {
		StringBuilder templates = new StringBuilder();
		Matcher slot = SLOT.matcher(request.substring(Math.max(0, request.indexOf("\"impInfo\""))));
		while (slot.find()) {
			String posId = slot.group(1);
			Matcher num = AD_NUM.matcher(slot.group());
			int count = num.find() ? Integer.parseInt(num.group(1)) : 1;
			if (EMPTY_SLOTS.contains(posId) || count <= 0) {
				continue;
			}
			StringBuilder ads = new StringBuilder();
			for (int i = 0; i < count; i++) {
				ads.append(ads.length() > 0 ? "," : "").append(ksAdInfo(base, posId, i));
			}
			templates.append(templates.length() > 0 ? "," : "").append("{\"PosId\":").append(posId)
					.append(",\"Type\":1,\"AdInfo\":[").append(ads).append("]}");
		}
		return "{\"StatusCode\":200,\"MsgInfo\":\"\",\"Data\":{\"Result\":" + (templates.length() > 0 ? 1 : 0)
				+ ",\"ImpAdInfo\":[" + templates + "]}}";
	}

	private static String ksAdInfo(String base, String posId, int i) {
		String ad = "&pos=" + posId + "&ad=" + i;
		String track = base + "/ks/track?ev=";
		return "{\"AdBaseInfo\":{\"CreativeId\":" + (1000 + i) + ",\"AdDescription\":\"KS ad " + i + " of slot " + posId
				+ "\",\"AdOperationType\":1,\"AdShowDuration\":" + videoSeconds + ",\"AppName\":\"App " + i
				+ "\",\"AppIconUrl\":\"" + fileUrl(base, "icon" + posId + "_" + i + ".png", 64)
				+ "\",\"AppPackage\":\"com.example.ad" + i
				+ "\",\"ShowUrl\":\"" + track + "show" + ad + "\",\"ClickUrl\":\"" + track + "click" + ad
				+ "\",\"ConvUrl\":\"" + track + "conv" + ad + "\"},"
				+ "\"AdConversionInfo\":{\"H5Url\":\"" + track + "landing" + ad + "\",\"AppDownloadUrl\":\""
				+ fileUrl(base, "app" + posId + "_" + i + ".apk", 40000) + "\",\"DeeplinkUrl\":\"\"},"
				+ "\"AdMaterialInfo\":{\"MaterialType\":2,\"MaterialFeature\":[{\"FeatureType\":2,\"MaterialUrl\":\""
				+ fileUrl(base, "img" + posId + "_" + i + ".png", 256) + "\",\"CoverUrl\":\"\"},{\"FeatureType\":1,"
				+ "\"MaterialUrl\":\"" + fileUrl(base, "video" + posId + "_" + i + ".mp4", 20000) + "\",\"CoverUrl\":\""
				+ fileUrl(base, "cover" + posId + "_" + i + ".png", 256) + "\",\"VideoDuration\":" + videoSeconds + "}]},"
				+ "\"AdTrackInfo\":[{\"Type\":1,\"Url\":[\"" + track + "imp" + ad + "&ts=__TS__\"]},{\"Type\":2,\"Url\":[\""
				+ track + "trackclick" + ad + "&ts=__TS__\"]}]}";
	}

	private static String fileUrl(String base, String name, int size) {
		return base + "/ks/file?name=" + name + "&size=" + size;
	}
}
