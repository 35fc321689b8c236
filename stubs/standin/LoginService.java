package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the game-centre login servers, which can't be had: the account API's login,
 * register, SMS code and uplink SMS methods (answered through {@link QihooService}'s /api.php), the
 * activation-code check and the login statistics. A login sets the cookies Q and T, which
 * QihooService knows the user by, and gives the access token at&lt;qid&gt;, which PayService knows.
 * Uplink SMS reach it through {@link #receiveSms}, as the carrier's gateway would hand them on. The
 * activation check and beta info are signed requests, read and answered as {@link QihooService}'s.
 */
public class LoginService {
	/** Users by name: password, qid. */
	public static final Map<String, String[]> USERS = new ConcurrentHashMap<String, String[]>();
	/** The SMS codes sent, by phone number. */
	public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<String, String>();
	/** Phone login tokens: token to phone number. */
	public static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	/** Uplink SMS received: the random code to {operation, sender}. */
	public static final Map<String, String[]> UPLINK = new ConcurrentHashMap<String, String[]>();
	/** Valid activation codes, and the qids that are activated. */
	public static final Set<String> ACTIVATION_CODES = ConcurrentHashMap.newKeySet();
	public static final Set<String> ACTIVATED = ConcurrentHashMap.newKeySet();
	/** The statistics received (path and query). */
	public static final List<String> STATS = new CopyOnWriteArrayList<String>();

	static void register(StandInServer server) {
		server.route("/system/login", (params, body) -> stat("/system/login", params, body));
		server.route("/gamecenter/failedreport", (params, body) -> stat("/gamecenter/failedreport", params, body));
		server.handler("/10/user/chkinvitecode", ex -> QihooService.signed(ex, "/10/user/chkinvitecode", LoginService::checkInviteCode));
		server.handler("/10/user/betainfo", ex -> QihooService.signed(ex, "/10/user/betainfo",
				(e, params) -> new JSONObject().put("errno", 0).put("data", new JSONObject().put("info", new JSONObject()))));
	}

	/** An SMS from a phone to the uplink number: "op##randCode##...". */
	public static void receiveSms(String from, String text) {
		String[] fields = text.split("##");
		if (fields.length >= 2) {
			UPLINK.put(fields[1], new String[] {fields[0], from});
		}
	}

	/** The answer to an account API method of the login, or null for the others. */
	static String account(HttpExchange ex, String method, Map<String, String> params) {
		if ("UserIntf.login".equals(method)) {
			String[] user = USERS.get(String.valueOf(params.get("username")));
			if (user == null) {
				return "{\"errno\":5007,\"errmsg\":\"no such user\"}";
			}
			return user[0].equals(params.get("password")) ? login(ex, params.get("username"))
					: "{\"errno\":5009,\"errmsg\":\"wrong password\"}";
		}
		if ("CommonAccount.sendSmsCode".equals(method)) {
			String code = String.valueOf(100000 + (int) (Math.random() * 900000));
			SMS_CODES.put(params.get("account"), code);
			return "{\"errno\":0,\"errmsg\":\"\",\"smscode\":\"" + code + "\"}";
		}
		if ("CommonAccount.register".equals(method)) {
			String phone = params.get("account");
			String code = SMS_CODES.get(String.valueOf(phone));
			return code != null && code.equals(params.get("smscode")) ? login(ex, phone)
					: "{\"errno\":1020206,\"errmsg\":\"wrong sms code\"}";
		}
		if ("CommonAccount.mobileLoginByToken".equals(method)) {
			String phone = TOKENS.get(String.valueOf(params.get("token")));
			return phone != null ? login(ex, phone) : "{\"errno\":4010207,\"errmsg\":\"token expired\"}";
		}
		if ("CommonAccount.checkSmsOpRes".equals(method)) {
			return checkSms(params.get("op"), params.get("randCode"));
		}
		return null;
	}

	/** The bind (BDSJ) answers at the top; the register (auto) answers in "data". 1020302: not received yet. */
	private static String checkSms(String op, String randCode) {
		String[] sms = UPLINK.get(String.valueOf(randCode));
		boolean received = sms != null && sms[0].equalsIgnoreCase(op);
		if ("BDSJ".equals(op)) {
			return received ? "{\"errno\":0,\"mobile\":\"" + sms[1] + "\"}" : "{\"errno\":1020302,\"errmsg\":\"waiting\"}";
		}
		if (!received) {
			return "{\"errno\":0,\"data\":{\"errno\":1020302}}";
		}
		String token = "dt" + Long.toHexString(System.nanoTime());
		TOKENS.put(token, sms[1]);
		return "{\"errno\":0,\"data\":{\"errno\":0,\"isregsucc\":\"yes\",\"mobile\":\"" + sms[1] + "\",\"devicetoken\":\"" + token + "\"}}";
	}

	/** Logs the user in (creating a phone's account on its first login): cookies and the user with its token. */
	private static String login(HttpExchange ex, String name) {
		USERS.putIfAbsent(name, new String[] {"", String.valueOf(1000 + USERS.size())});
		String qid = USERS.get(name)[1];
		String q = "q" + qid + Long.toHexString(System.nanoTime());
		QihooService.ACCOUNTS.put(q, new String[] {qid, "", ""});
		PayService.USERS.put(qid, "at" + qid);
		ex.getResponseHeaders().add("Set-Cookie", "Q=" + q + "; path=/");
		ex.getResponseHeaders().add("Set-Cookie", "T=t" + qid + "; path=/");
		String token = "{\\\"access_token\\\":\\\"at" + qid + "\\\",\\\"server_code\\\":\\\"sc" + qid + "\\\"}";
		return "{\"errno\":0,\"errmsg\":\"\",\"user\":{\"qid\":\"" + qid + "\",\"username\":\"" + name + "\",\"nickname\":\""
				+ name + "\",\"qoauth_token\":\"" + token + "\"}}";
	}

	/** The user (by cookie) is activated, or becomes so with a valid code. */
	private static JSONObject checkInviteCode(HttpExchange ex, Map<String, String> signed) throws Exception {
		String[] user = QihooService.user(ex);
		if (user == null) {
			return new JSONObject().put("errno", 5010).put("errmsg", "not logged in");
		}
		if (ACTIVATION_CODES.contains(String.valueOf(signed.get("invitecode")))) {
			ACTIVATED.add(user[0]);
		}
		return new JSONObject().put("errno", 0).put("data", new JSONObject().put("result", ACTIVATED.contains(user[0]) ? 1 : 0).put("errmsg", "invalid code"));
	}

	private static String stat(String path, Map<String, String> params, String body) {
		STATS.add(path + "?" + params);
		return "{\"status\":1}";
	}

	private static Cipher cipher(int mode, String requestKey) throws Exception {
		byte[] key = requestKey.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		return cipher;
	}

	static String encrypt(String text, String requestKey) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, requestKey).doFinal(text.getBytes("UTF-8")));
	}

	/** The signed params (signid): sign and the other params, "a=1&b=2", encrypted with the request's key. */
	static String decrypt(String signid, String requestKey) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, requestKey).doFinal(Base64.getMimeDecoder().decode(signid)), "UTF-8");
	}
}
