package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the Q-coin server behind com.zentero.qcoinpay (accounts, balance, pay password,
 * mobile pay password set through the secure keyboard) and for the position server that
 * com.zentero.framework.location.LocationReporter reports to. Q-coin replies carry pc_error_code
 * "0" or: 1008 unknown account, 2537 no mobile password, 2545 wrong password, 2544 locked after
 * three wrong ones, 2001 balance too low, 2002 declined (a billing stand-in answers unpaid: only a
 * test sets {@link #paid}).
 */
public class QcoinService {
	/** A Q-coin account; sec is the secure keyboard's digest of the mobile password. */
	public static class Account {
		public String loginName;
		public double balance;
		public String payPwd;
		public String mobileSec;
		public String resetMobile = "";
		public int failures;
		public final List<String> trades = new ArrayList<String>();
	}

	/** Whether pays from balances are paid; only tests set it. */
	public static volatile boolean paid;
	public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();
	/** Order tokens handed out with an order, to the qid they pay for. */
	public static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	/** Position apps: appid to {DES key, sign key}. */
	public static final Map<String, String[]> POSITION_APPS = new ConcurrentHashMap<String, String[]>();
	/** Known places: a wifi entry, cell string or IP address to its position record (JSON). */
	public static final Map<String, String> POSITIONS = new ConcurrentHashMap<String, String>();

	static void register(StandInServer server) {
		server.route("/qcoin/pay_info", (p, body) -> withAccount(p, a -> ok()
				.put("login_name", a.loginName).put("balance", a.balance)
				.put("has_pay_pwd", a.payPwd != null).put("has_mobile_pwd", a.mobileSec != null)
				.put("locked", a.failures >= 3).put("reset_mobile", a.resetMobile)));
		server.route("/qcoin/pay", (p, body) -> withAccount(p, a -> pay(a, p)));
		server.route("/qcoin/verify_mobile_pwd", (p, body) -> withAccount(p, a -> {
			JSONObject answer = checkPassword(a, a.mobileSec, p.get("pwd"));
			return answer != null ? answer : ok().put("token", sha256(a.mobileSec + System.nanoTime()));
		}));
		server.route("/qcoin/set_mobile_pwd", (p, body) -> withAccount(p, a -> {
			a.mobileSec = p.get("sec");
			a.failures = 0;
			return ok();
		}));
		server.route("/index/position/platform/580F04523A3FD", QcoinService::position);
	}

	private interface Action {
		JSONObject run(Account account) throws Exception;
	}

	private static String withAccount(Map<String, String> p, Action action) throws Exception {
		String qid = p.get("qid");
		if (qid == null || qid.isEmpty()) {
			qid = TOKENS.get(String.valueOf(p.get("token")));
		}
		Account account = qid == null ? null : ACCOUNTS.get(qid);
		if (account == null) {
			return error("1008", "login expired").toString();
		}
		synchronized (account) {
			return action.run(account).toString();
		}
	}

	private static JSONObject pay(Account a, Map<String, String> p) throws Exception {
		boolean secure = "1".equals(p.get("secure"));
		JSONObject answer = checkPassword(a, secure ? a.mobileSec : a.payPwd, p.get("pwd"));
		if (answer != null) {
			return answer;
		}
		return debit(a, Long.parseLong(p.get("amount")));
	}

	/** Takes the amount (in fen) from the balance, when paid is set. */
	static JSONObject debit(Account a, long fen) throws Exception {
		double amount = fen / 100.0;
		if (amount > a.balance) {
			return error("2001", "balance too low");
		}
		if (!paid) {
			return error("2002", "declined");
		}
		a.balance -= amount;
		String trade = "Q" + System.currentTimeMillis() + a.trades.size();
		a.trades.add(trade);
		return ok().put("qcoin_trade_id", trade).put("balance", a.balance);
	}

	private static JSONObject checkPassword(Account a, String expected, String given) throws Exception {
		if (expected == null) {
			return error("2537", "no password set");
		}
		if (a.failures >= 3) {
			return error("2544", "password locked");
		}
		if (!expected.equals(given)) {
			a.failures++;
			return error(a.failures >= 3 ? "2544" : "2545", "wrong password");
		}
		a.failures = 0;
		return null;
	}

	private static JSONObject ok() throws Exception {
		return error("0", "");
	}

	private static JSONObject error(String pc, String msg) throws Exception {
		return new JSONObject().put("pc_error_code", pc).put("uc_error_code", "0").put("error_msg", msg);
	}

	/** Decrypts secure_paras, checks its md5 sign, and answers the position of the first known place. */
	private static String position(Map<String, String> p, String body) throws Exception {
		String[] keys = POSITION_APPS.get(String.valueOf(p.get("appid")));
		if (keys == null) {
			return "";
		}
		String plain = des(Cipher.DECRYPT_MODE, keys[0], Base64.getDecoder().decode(p.get("secure_paras")));
		int at = plain.lastIndexOf("&sign=");
		String signed = plain.substring(0, at);
		JSONObject answer = new JSONObject();
		if (!md5(signed + keys[1]).equals(plain.substring(at + 6))) {
			answer.put("result_code", "1002");
		} else {
			Map<String, String> q = StandInServer.parse(signed);
			List<String> places = new ArrayList<String>();
			places.add(q.get("wm"));
			Collections.addAll(places, String.valueOf(q.get("wf")).split("\\+"));
			places.add(q.get("bt"));
			places.add(String.valueOf(q.get("ip")));
			answer.put("result_code", "1004");
			for (String place : places) {
				if (place != null && POSITIONS.containsKey(place)) {
					answer.put("result_code", "0000").put("record", new JSONObject(POSITIONS.get(place)));
					break;
				}
			}
		}
		byte[] reply = answer.toString().getBytes(StandardCharsets.UTF_8);
		return Base64.getEncoder().encodeToString(desBytes(Cipher.ENCRYPT_MODE, keys[0], reply));
	}

	private static String des(int mode, String key, byte[] data) throws Exception {
		return new String(desBytes(mode, key, data), StandardCharsets.UTF_8);
	}

	private static byte[] desBytes(int mode, String key, byte[] data) throws Exception {
		byte[] k = new byte[8];
		byte[] given = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(given, 0, k, 0, Math.min(8, given.length));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return cipher.doFinal(data);
	}

	private static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	private static String sha256(String s) throws Exception {
		return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
