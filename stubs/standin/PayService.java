package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game-centre SDK's pay servers (order, bank-card pay, cards, limits, mobile
 * password state, coupons, balance, history, Alipay withholding sign), which can't be had; no
 * money is real. Users are known by user_id and access_token ({@link #USERS}), or by their login
 * cookie Q (QihooService.ACCOUNTS) where a request sends no token. Encrypted requests
 * ("k": a DES key RSA-wrapped with {@link #PUBLIC_KEY}, "d": the DES-encrypted query) are read and
 * answered DES-encrypted with the same key. The SDK takes the key from the system property
 * "qihoo.server.key". Errors: 4010201 unknown user or token, 400 bad order, 403 an order not signed with
 * the game's key and secret ({@link GameApp}), 600116 wrong SMS code, 600120 declined. A billing stand-in
 * answers unpaid: bank-card and phone-card pays are declined unless a test sets {@link #paid}; a Q-coin
 * order pays from the user's account at {@link QcoinService}.
 */
public class PayService {
	/** An order: its user, bank code, amount, SMS code sent, the new card it pays with, coupon taken off and whether it is paid. */
	public static class Order {
		public String userId, bankCode, amount, smsCode, cardNo, couponId;
		public boolean paid;
	}

	public static final String PUBLIC_KEY;
	private static final KeyPair KEYS;
	/** access_token by user_id. */
	public static final Map<String, String> USERS = new ConcurrentHashMap<String, String>();
	public static final Map<String, Order> ORDERS = new ConcurrentHashMap<String, Order>();
	/** Bound cards by user_id (as the card list answers them, each with its bind_id). */
	public static final Map<String, List<JSONObject>> CARDS = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Users with a mobile pay password; users signed for Alipay withholding. */
	public static final Map<String, Boolean> MOBILE_PWD = new ConcurrentHashMap<String, Boolean>();
	public static final Map<String, Boolean> DAIKOU_SIGNED = new ConcurrentHashMap<String, Boolean>();
	/** No-password limit (pin_amount) and its switch by user. */
	public static final Map<String, long[]> LIMITS = new ConcurrentHashMap<String, long[]>();
	public static final Map<String, Long> BALANCES = new ConcurrentHashMap<String, Long>();
	/** Coupons ({coupon_id, amount, limit}) and paid records ({order_id, amount, type}) by user. */
	public static final Map<String, List<JSONObject>> COUPONS = new ConcurrentHashMap<String, List<JSONObject>>();
	public static final Map<String, List<JSONObject>> HISTORY = new ConcurrentHashMap<String, List<JSONObject>>();
	/** Bind (credit) statuses the next queries of a user answer, in order; the last one stays. */
	public static final Map<String, List<Integer>> CREDIT = new ConcurrentHashMap<String, List<Integer>>();
	/** Prepaid phone cards: number to {password, face value}. */
	public static final Map<String, String[]> PHONE_CARDS = new ConcurrentHashMap<String, String[]>();
	/** The WeChat pay channel the order server picks. */
	public static volatile String weixinChannel = "NOW_WEIXIN_SDK";
	/** Whether bank-card and phone-card pays are paid; only tests set it. */
	public static volatile boolean paid;
	public static final List<Long> VALID_AMOUNTS = new CopyOnWriteArrayList<Long>(java.util.Arrays.asList(0L, 20000L, 50000L));
	private static final AtomicInteger SEQ = new AtomicInteger(1000);

	static {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			KEYS = gen.generateKeyPair();
			PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	interface Answer {
		JSONObject answer(Map<String, String> p, String user) throws Exception;
	}

	static void register(StandInServer server) {
		route(server, "/internal/mobile_pay.json", PayService::order);
		route(server, "/recharge/create_order.json", PayService::order);
		route(server, "/internal/query_order.json", (p, u) -> {
			Order o = existing(p, u);
			return o == null ? error(400, "no such order") : ok().put("order_id", p.get("order_id")).put("pay_status", o.paid ? 1 : 0);
		});
		route(server, "/bankpay/getverify.json", (p, u) -> {
			Order o = existing(p, u);
			if (o == null) {
				return error(400, "no such order");
			}
			o.smsCode = String.valueOf(100000 + SEQ.incrementAndGet() % 900000);
			return ok().put("order_id", p.get("order_id")).put("interval", 60);
		});
		route(server, "/bankpay/confirmpay.json", (p, u) -> {
			Order o = existing(p, u);
			if (o == null) {
				return error(400, "no such order");
			}
			if (o.smsCode == null || !o.smsCode.equals(p.get("smscode"))) {
				return error(600116, "wrong SMS code");
			}
			if (!paid) {
				return error(600120, "declined");
			}
			o.paid = true;
			bind(o);
			return ok().put("order_id", p.get("order_id"));
		});
		route(server, "/bankpay/query_card_no.json", (p, u) -> {
			String no = new JSONObject(rsa(p.get("quick_info"))).optString("card_no");
			if (no.length() < 12) {
				return error(1, "not a card number");
			}
			return card(no, "").put("error_code", 0);
		});
		route(server, "/bankpay/get_bind_cards.json", (p, u) -> ok().put("cards", new JSONArray(cards(u))));
		route(server, "/bankpay/unbind_card.json", (p, u) -> {
			String bindId = new JSONObject(rsa(p.get("quick_info"))).optString("bind_id");
			boolean removed = cards(u).removeIf(c -> c.optString("bind_id").equals(bindId));
			return removed ? ok().put("bind_id", bindId) : error(1, "no such card");
		});
		route(server, "/bankpay/query_limit.json", (p, u) -> {
			long[] limit = LIMITS.getOrDefault(u, new long[] { 20000, 0 });
			return ok().put("pin_amount", limit[0]).put("limit_switch", limit[1])
					.put("has_mobilepwd", MOBILE_PWD.containsKey(u) ? "1" : "0").put("valid_amounts", new JSONArray(VALID_AMOUNTS));
		});
		route(server, "/bankpay/set_limit.json", (p, u) -> setLimit(u, p.get("pin_amount"), 1));
		route(server, "/bankpay/set_limit_v2.json", (p, u) -> {
			if (!MOBILE_PWD.containsKey(u) || p.get("token") == null) {
				return error(2537, "no mobile pay password");
			}
			return setLimit(u, p.get("pin_amount"), Long.parseLong(p.get("limit_switch")));
		});
		route(server, "/mobile/query_mobilepwd.json", (p, u) -> ok().put("has_mobilepwd", MOBILE_PWD.containsKey(u) ? "1" : "0")
				.put("has_qcoinpwd", "0"));
		route(server, "/coupon/query_total.json", (p, u) -> {
			int n = COUPONS.getOrDefault(u, new ArrayList<JSONObject>()).size();
			return ok().put("valid_coupons", String.valueOf(n)).put("total_coupon", new JSONObject().put("1", String.valueOf(n)).put("2", "0").put("3", "0"));
		});
		route(server, "/coupon/query_list.json", (p, u) -> ok().put("coupons", new JSONArray(COUPONS.getOrDefault(u, new ArrayList<JSONObject>()))));
		route(server, "/internal/pay_user_balance_v2.json", (p, u) -> ok().put("balance", BALANCES.getOrDefault(u, 0L)));
		route(server, "/page/history_list_v2", (p, u) -> {
			List<JSONObject> all = HISTORY.getOrDefault(u, new ArrayList<JSONObject>());
			int size = Integer.parseInt(p.get("page_size"));
			int from = Math.min(all.size(), (Integer.parseInt(p.get("page")) - 1) * size);
			return ok().put("total", all.size()).put("records", new JSONArray(all.subList(from, Math.min(all.size(), from + size))));
		});
		route(server, "/zfbpay/query_sign_status.json", (p, u) -> {
			boolean signed = DAIKOU_SIGNED.containsKey(u);
			return ok().put("sign_data", new JSONObject().put("sign_url", signed ? "" : "https://alipay.example/sign?user=" + u)
					.put("token", "zt" + u).put("account_id", "a" + u));
		});
		route(server, "/bankpay/query_credit.json", (p, u) -> {
			List<Integer> statuses = CREDIT.getOrDefault(u, new ArrayList<Integer>());
			int status = statuses.isEmpty() ? 0 : statuses.size() > 1 ? statuses.remove(0) : statuses.get(0);
			return ok().put("status", status).put("reload_bind_cards", status == 0 ? 1 : 0);
		});
	}

	/** Orders: Alipay, WeChat, Q-coin, withholding, bank card and phone card, by bank_code. */
	private static JSONObject order(Map<String, String> p, String user) throws Exception {
		if (!GameApp.signed(p, "m2")) {
			return error(403, "wrong app_key or sign");
		}
		String amount = p.get("amount");
		if (amount == null || !amount.matches("[1-9][0-9]*")) {
			return error(400, "bad amount");
		}
		Order o = new Order();
		o.userId = user;
		o.amount = amount;
		takeCoupon(o, p.get("coupon_code"));
		o.bankCode = p.get("card_number") != null ? "MOBILE_CARD" : String.valueOf(p.get("bank_code"));
		String id = "o" + SEQ.incrementAndGet();
		switch (o.bankCode) {
		case "zfb":
			ORDERS.put(id, o);
			return new JSONObject().put("code", "success").put("order_id", id)
					.put("paydata", "partner=\"p\"&out_trade_no=\"" + id + "\"&total_fee=\"" + amount + "\"");
		case "MOBILE_WEIXIN":
			ORDERS.put(id, o);
			return new JSONObject().put("code", "S").put("order_id", id).put("paydata", new JSONObject().put("channel_type", weixinChannel)
					.put("bank_trade_code", "bt" + id).put("inner_trade_code", "in" + id).put("angent_id", "ag1")
					.put("url", "https://wx.example/pay?order=" + id).put("now_params", "order=" + id).toString());
		case "360bi":
			return qcoinOrder(o, id);
		case "ZFB_DAIKOU":
			ORDERS.put(id, o);
			boolean signed = DAIKOU_SIGNED.containsKey(user);
			return ok().put("order_id", id).put("paydata", new JSONObject().put("sign_url", signed ? "" : "https://alipay.example/sign?order=" + id).toString());
		case "MOBILE_CARD":
			String[] card = PHONE_CARDS.get(rsa(p.get("card_number")));
			if (card == null || !card[0].equals(rsa(p.get("card_pwd")))) {
				return error(16, "card number or password wrong");
			}
			if (!card[1].equals(p.get("card_amount"))) {
				return error(17, "face value differs");
			}
			if (!paid) {
				return error(600120, "declined");
			}
			o.paid = true;
			ORDERS.put(id, o);
			return ok().put("order_id", id).put("card_type_name", "phone card").put("card_number", rsa(p.get("card_number")));
		default:
			JSONObject quickInfo = p.get("quick_info") == null ? new JSONObject() : new JSONObject(rsa(p.get("quick_info")));
			String bindId = quickInfo.optString("bind_id");
			if (!bindId.isEmpty() && cards(user).stream().noneMatch(c -> bindId.equals(c.optString("bind_id")))) {
				return error(1, "no such card");
			}
			o.cardNo = bindId.isEmpty() ? quickInfo.optString("card_no", null) : null;
			ORDERS.put(id, o);
			return ok().put("order_id", id).put("need_send_sms", 1).put("need_confirm_pay", 1).put("smscodelen", 6)
					.put("channel_type", "BANK").put("status", 0);
		}
	}

	/**
	 * A Q-coin order, from the user's account at QcoinService: a user with a Q-coin pay password gets
	 * the order's token to pay with it on the Q-coin screen; the others pay from the balance at once.
	 */
	private static JSONObject qcoinOrder(Order o, String id) throws Exception {
		QcoinService.Account account = QcoinService.ACCOUNTS.get(o.userId);
		if (account == null) {
			return error(1008, "no Q-coin account");
		}
		synchronized (account) {
			if (account.payPwd != null) {
				ORDERS.put(id, o);
				QcoinService.TOKENS.put("qt" + id, o.userId);
				return ok().put("order_id", id).put("code", "success").put("paydata", "qcoin")
						.put("record", new JSONObject().put("token", "qt" + id).put("seckey", "sk" + id));
			}
			JSONObject debit = QcoinService.debit(account, Long.parseLong(o.amount));
			if (!"0".equals(debit.getString("pc_error_code"))) {
				return error(Integer.parseInt(debit.getString("pc_error_code")), debit.getString("error_msg"));
			}
			o.paid = true;
			ORDERS.put(id, o);
			return ok().put("order_id", id).put("code", "success").put("paydata", "qcoin").put("qcoin_trade_id", debit.get("qcoin_trade_id"));
		}
	}

	/** A new card that paid is bound: the bound cards and the bind status read it. */
	private static void bind(Order o) throws Exception {
		if (o.cardNo != null && !o.cardNo.isEmpty()) {
			cards(o.userId).add(card(o.cardNo, "b" + SEQ.incrementAndGet()));
			CREDIT.put(o.userId, new CopyOnWriteArrayList<Integer>(List.of(0)));
		}
	}

	/** Takes the amount of the user's coupon off the order. */
	private static void takeCoupon(Order o, String couponId) {
		for (JSONObject c : COUPONS.getOrDefault(o.userId, new ArrayList<JSONObject>())) {
			if (c.optString("coupon_id").equals(couponId)) {
				o.couponId = couponId;
				o.amount = String.valueOf(Long.parseLong(o.amount) - c.optLong("amount"));
			}
		}
	}

	private static Order existing(Map<String, String> p, String user) {
		Order o = ORDERS.get(String.valueOf(p.get("order_id")));
		return o != null && o.userId.equals(user) ? o : null;
	}

	private static JSONObject setLimit(String user, String pin, long on) throws Exception {
		if (pin == null || !VALID_AMOUNTS.contains(Long.parseLong(pin))) {
			return error(1, "amount not allowed");
		}
		LIMITS.put(user, new long[] { Long.parseLong(pin), on });
		return ok();
	}

	/** The card a number stands for; numbers starting 62 are debit cards of bank ICBC. */
	public static JSONObject card(String no, String bindId) throws Exception {
		return new JSONObject().put("bank", no.startsWith("62") ? "ICBC" : "CMB").put("bank_type", "1").put("card_no", no)
				.put("cardtype", no.startsWith("62") ? "debit" : "credit").put("channel_type", "BANK").put("max_money", 50000)
				.put("sub_bank_code", no.startsWith("62") ? "ICBC" : "CMB").put("bind_id", bindId);
	}

	private static List<JSONObject> cards(String user) {
		return CARDS.computeIfAbsent(user, k -> new CopyOnWriteArrayList<JSONObject>());
	}

	private static void route(StandInServer server, String path, Answer answer) {
		server.route(path, (params, body) -> encrypted(params,
				(p, user) -> known(user, p) ? answer.answer(p, user) : error(4010201, "login expired")));
	}

	/** Answers a request for its user_id; an encrypted one (k, d) is read and answered DES-encrypted with its key. */
	static String encrypted(Map<String, String> params, Answer answer) throws Exception {
		String key = params.containsKey("k") ? rsa(params.get("k")) : null;
		if (key != null) {
			params.putAll(StandInServer.parse(des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(params.get("d")))));
		}
		String text = answer.answer(params, params.get("user_id")).toString();
		return key == null ? text : Base64.getEncoder().encodeToString(desBytes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
	}

	/** A user is known by its access token or, where the request sends none, by its login cookie Q. */
	private static boolean known(String user, Map<String, String> params) {
		String token = user == null ? null : USERS.get(user);
		if (params.containsKey("access_token")) {
			return token != null && token.equals(params.get("access_token"));
		}
		String[] account = QihooService.ACCOUNTS.get(String.valueOf(params.get("qcookie")).split(";")[0]);
		return token != null && account != null && user.equals(account[0]);
	}

	/** Text the SDK encrypted with {@link #PUBLIC_KEY} (base64, wrapped or not). */
	static String rsa(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static String des(int mode, String key, byte[] data) throws Exception {
		return new String(desBytes(mode, key, data), StandardCharsets.UTF_8);
	}

	private static byte[] desBytes(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return cipher.doFinal(data);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("error_code", 0);
	}

	private static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("error_code", code).put("error", msg).put("error_msg", msg);
	}
}
