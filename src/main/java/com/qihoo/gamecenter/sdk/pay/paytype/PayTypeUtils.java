/*
 * Keeps the list of payment methods offered at checkout in preferences as a JSON string and
 * rebuilds it from there. savePayTypes filters a list against defaultPayTypes, serialises it
 * through payTypesToJson and payTypeToJson, and writes it under a key chosen by
 * CurrentUser.isAuthed(). getPayTypes and getCachedPayTypes read the same key back through
 * parsePayTypes. parsePayTypes also stores the "recharge" options under "qihubinums" and the
 * "last_modified" stamp in PayPrefs, so a later parse with an equal nonzero stamp yields no
 * entries. Both the default list and the parsed list leave out "360bi" and "MOBILE_CARD" when the
 * user is authed.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.common.util.ResponseBuilder;
import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.PayType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeUtils {

	public static void savePayTypes(Context context, List<PayType> types){
		String L105;
		// The key depends on the auth state, so authed and non-authed lists are stored separately.
		// The same choice is repeated in both readers, and changing one string without the others
		// would make reads miss saved data.
		if (CurrentUser.isAuthed()) {
			L105 = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
		} else {
			L105 = "com.qihoo.gamecenter.sdk.pay.types_v105";
		}
		String L107 = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
		// The old entry is removed before any check. A null or empty list therefore leaves nothing
		// stored, and getPayTypes then falls back to defaultPayTypes.
		PrefUtils.remove(context, L105);
		if (null == types) {
			return;
		}
		String types_str = payTypesToJson(types);
		if (!TextUtils.isEmpty(types_str)) {
			if (CurrentUser.isAuthed()) {
				L107 = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
			} else {
				L107 = "com.qihoo.gamecenter.sdk.pay.types_v105";
			}
			
			PrefUtils.putString(context, L107, types_str);
		}
	}
	
	/**
	 * Returns the stored list as parsed by parsePayTypes, or the built-in defaults when nothing is
	 * stored. The parsed result can itself be empty or null, as described at parsePayTypes.
	 */
	public static List<PayType> getPayTypes(Context context, Intent responseIntent){
		List<PayType> types = null;
		String L108;
		if (CurrentUser.isAuthed()) {
			L108 = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
		} else {
			L108 = "com.qihoo.gamecenter.sdk.pay.types_v105";
		}
		
		String types_str = PrefUtils.getString(context, L108);
		if (TextUtils.isEmpty(types_str)) {
			types = defaultPayTypes();
		} else {
			types = parsePayTypes(context, types_str);
		}
		
		return types;
	}
	
	/**
	 * Does the same lookup as getPayTypes but without the default fallback, so it returns null
	 * when nothing is stored.
	 */
	public static List<PayType> getCachedPayTypes(Context context, Intent responseIntent){
		List<PayType> types = null;
		String L109;
		if (CurrentUser.isAuthed()) {
			L109 = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
		} else {
			L109 = "com.qihoo.gamecenter.sdk.pay.types_v105";
		}
		
		String types_str = PrefUtils.getString(context, L109);
		if (TextUtils.isEmpty(types_str)) {
		} else {
			types = parsePayTypes(context, types_str);
		}
		
		return types;
	}
	
	/**
	 * Writes one PayType under the same field names parsePayTypes reads back. Returns null for a
	 * null type, or when JSONObject.put throws, which it does for NaN or infinite numbers such as
	 * the float rate.
	 */
	private static JSONObject payTypeToJson(PayType type){
		if (null == type) {
			return null;
		}

		JSONObject json_type = new JSONObject();
		try {
			json_type.put("bank_code", type.getBankCode());
			json_type.put("name", type.getName());
			json_type.put("money_type", type.getMoneyType());
			json_type.put("rate", type.getRate());
			json_type.put("tpl", type.getTpl());
			json_type.put("min_money", type.getMinMoney());
			json_type.put("max_money", type.getMaxMoney());
			json_type.put("tip", type.getTip());
			json_type.put("action_text", type.getActionText());
			json_type.put("more_tip", type.getMoreTip());

			json_type.put("coupon_switch", type.getCouponSwitch());
			json_type.put("qcoin_switch", type.getQcoinSwitch());
			json_type.put("default_money", type.getDefaultMoney());
			
			String[] options = type.getOptions();
			// Empty option strings are skipped, and "options" is written only for a non-empty
			// array. When the key is absent, parsePayTypes leaves options unset.
			if ((null) != options && options.length > 0) {
				JSONArray options_array = new JSONArray();
				String[] arr = options;
				int len = arr.length;
				for (int i = 0; i < len; ++i) {
					String option = arr[i];
					if (!TextUtils.isEmpty(option)) {
						options_array.put(option);
					}
				}

				json_type.put("options", options_array);
			}

			String[] banks = type.getBanks();
			if ((null) != banks && banks.length > 0) {
				JSONArray banks_array = new JSONArray();
				String[] bankArr = banks;
				int len = bankArr.length;
				for (int i = 0; i < len; ++i) {
					String cOuple = bankArr[i];
					if (!TextUtils.isEmpty(cOuple)) {
						// 每项格式为 "code~name"
						String[] cOupleArr = cOuple.split("~");
						// Entries that do not split into exactly two parts, such as "X" or
						// "X~Y~Z", are dropped silently. A code or name containing "~" is
						// therefore lost.
						if (cOupleArr.length == 2) {
							JSONObject bank = new JSONObject();
							bank.put("code", cOupleArr[0]);
							bank.put("name", cOupleArr[1]);
							banks_array.put(bank);
						}
					}
				}

				json_type.put("banks", banks_array);
			}

			return json_type;
		} catch (JSONException e) {
			PayLog.warn("PayTypeUtils", e.toString());
			return null;
		}
	}
	
	/**
	 * Returns null for a null or empty list. Only entries that defaultPayTypes contains (by
	 * PayType.equals) are written, so methods unknown to the defaults are not persisted.
	 */
	private static String payTypesToJson(List<PayType> types){
		if (null == types || types.isEmpty()) {
			return null;
		}

		List packageTypes = defaultPayTypes();
		JSONArray json_types = new JSONArray();
		Iterator cOupleArr = types.iterator();

		while (cOupleArr.hasNext()) {
			PayType cOuple = (PayType) cOupleArr.next();
			if (packageTypes.contains(cOuple)) {
				JSONObject json_type = payTypeToJson(cOuple);
				if (null != json_type) {
					json_types.put(json_type);
				}
			}
		}

		JSONObject json_content = new JSONObject();

		try {
			// With "error_code" "0", parsePayTypes accepts this data. With "last_modified" "0", it
			// neither skips parsing nor records a stamp for locally saved data.
			json_content.put("last_modified", "0");
			json_content.put("error_code", "0");
			json_content.put("records", json_types);
		} catch (JSONException e) {
			PayLog.error("PayTypeUtils", e.toString());
			return null;
		}

		return json_content.toString();
	}
	
	/**
	 * Accepts either this class's stored format or a server response. Returns an empty list when
	 * the text does not parse or when "error_code" is missing or nonzero (optInt falls back to
	 * -1). Returns null when "records" is present but empty.
	 */
	public static ArrayList<PayType> parsePayTypes(Context context, String jsonTypes){
		ArrayList payTypes = new ArrayList();
		JSONObject json_content = ResponseBuilder.toJson(jsonTypes);
		if (null == json_content) {
			return payTypes;
		}

		int error_code = json_content.optInt("error_code", -1);
		if (error_code != 0) {
			return payTypes;
		}
		
		long last_modified = json_content.optLong("last_modified");
		JSONObject recharge = json_content.optJSONObject("recharge");
		JSONArray records;
		
		if ((null) != recharge && null != (records = recharge.optJSONArray("options"))) {
			// Each recharge option is followed by "#", so ["10","50"] becomes "10#50#". This is
			// stored before the records are checked, so it happens even when the records are then
			// rejected.
			String nums = "";

			for (int i = 0; i < records.length(); ++i) {
				nums = nums + records.optString(i);
				nums = nums + "#";
			}

			PrefUtils.putString(context, "qihubinums", nums);
		}

		records = json_content.optJSONArray("records");
		// An empty "records" array returns null. A missing one falls through and yields an empty
		// list.
		if (null != records && records.length() == 0) {
			return null;
		}
		
		// 已经是最新的默认支付列表就不用更新了
		if (0L != last_modified && last_modified == PayPrefs.getLastModified(context)) {
			// When the stamp matches, nothing is parsed and payTypes is still empty, so the caller
			// gets an empty list.
			return PayTypeUtils.removePayType(payTypes, "ZFB_DAIKOU");
		}

		if ((null) != records && records.length() > 0) {
			int type_count = records.length();

			for (int i = 0; i < type_count; ++i) {
				JSONObject item = records.optJSONObject(i);
				PayType payType = new PayType();
				// The code is trimmed because removePayType, isPayTypeListValid and
				// containsPayType ignore case but not surrounding spaces.
				payType.setBankCode(item.optString("bank_code").trim());
				payType.setName(item.optString("name"));
				payType.setMoneyType(item.optInt("money_type"));
				payType.setMinMoney(item.optInt("min_money"));
				payType.setMaxMoney(item.optInt("max_money"));
				payType.setTip(item.optString("tip"));
				payType.setActionText(item.optString("action_text"));
				payType.setTpl(item.optString("tpl"));
				payType.setMoreTip(item.optInt("more_tip", 0));
				// The rate is read as a string and converted, so both numeric and quoted JSON
				// values are taken.
				if (!item.isNull("rate")) {
					payType.setRate(Float.valueOf(item.optString("rate")).floatValue());
				}
				payType.setDefaultMoney(item.optInt("default_money"));
				payType.setCouponSwitch(item.optInt("coupon_switch"));
				payType.setQcoinSwitch(item.optInt("qcoin_switch"));
				PayLog.debug("PayTypeUtils", "parse payType_name+couponswitch:" + item.optString("name") + item.optInt("coupon_switch"));
				JSONArray options = item.optJSONArray("options");
				if ((null) != options) {
					int options_count = options.length();
					if (options_count > 0) {
						ArrayList options_array = new ArrayList();

						for (int j = 0; j < options_count; ++j) {
							String option = options.optString(j);
							if (!TextUtils.isEmpty(option)) {
								options_array.add(option);
							}
						}

						payType.setOptions((String[]) options_array.toArray(new String[options_array.size()]));
					}
				}

				JSONArray banks = item.optJSONArray("banks");
				if ((null) != banks) {
					int banks_count = banks.length();
					if (banks_count > 0) {
						ArrayList banks_str = new ArrayList();

						for (int j = 0; j < banks_count; ++j) {
							JSONObject bank = banks.optJSONObject(j);
							if (null != bank) {
								String bankCode = bank.optString("code");
								String bankName = bank.optString("name");
								// A bank is kept only when both its code and name are non-empty.
								// It is stored in the same "code~name" form that payTypeToJson
								// splits.
								if (!TextUtils.isEmpty(bankCode) && !TextUtils.isEmpty(bankName)) {
									banks_str.add(bankCode + "~" + bankName);
								}
							}
						}

						payType.setBanks((String[]) banks_str.toArray(new String[banks_str.size()]));
					}
				}
				
				// 此模式下不显示360币支付和充值卡支付
				if (CurrentUser.isAuthed()) {
					// 360币支付,充值卡支付
					if ("360bi".equalsIgnoreCase(payType.getBankCode()) || "MOBILE_CARD".equalsIgnoreCase(payType.getBankCode())) {
						continue;
					}
				}
				payTypes.add(payType);
			}
			
			// The stamp is saved only after records were actually parsed. A zero stamp, as written
			// by payTypesToJson, never overwrites it.
			if (0L != last_modified) {
				PayPrefs.setLastModified(context, last_modified);
			}
		}
		
		// A list with "ZFB_DAIKOU" but no "zfb" is kept, minus its "ZFB_DAIKOU" entries.
		if (!PayTypeUtils.isPayTypeListValid(payTypes)) {
			return PayTypeUtils.removePayType(payTypes, "ZFB_DAIKOU");
		}

		return payTypes;
	}
	
	/**
	 * Removes, in place, every entry whose bank code equals payTypeId ignoring case, and returns
	 * the same list object.
	 */
	private static ArrayList removePayType(ArrayList<PayType> payTypes, String payTypeId) {
		Iterator iterator = payTypes.iterator();
		
		while(iterator.hasNext()) {
			PayType payType = (PayType)iterator.next();
			if (payType.getBankCode().equalsIgnoreCase(payTypeId)) {
				iterator.remove();
			}
		}
		return payTypes;
	}
	
	// 有支付宝代扣而没有支付宝时列表无效
	private static boolean isPayTypeListValid(ArrayList<PayType> payTypes) {
		boolean containsZfbDk = false;
		boolean containsZfb = false;
		Iterator iterator = payTypes.iterator();
		
		while(iterator.hasNext()) {
			PayType payType = (PayType)iterator.next();
			if (payType.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
				containsZfbDk = true;
			}
			
			if (payType.getBankCode().equalsIgnoreCase("zfb")) {
				containsZfb = true;
			}
		}
		
		// For example, ["zfb","ZFB_DAIKOU"] gives true and ["ZFB_DAIKOU"] alone gives false. Any
		// list without "ZFB_DAIKOU" is valid.
		return !containsZfbDk || containsZfb;
	}
	
	/**
	 * Builds a fresh fallback list in a fixed order on every call. "moneys" is reassigned before
	 * each constructor, so no two entries share one array, and the card entry gets its own amount
	 * set.
	 */
	private static List<PayType> defaultPayTypes(){
		ArrayList payTypes = new ArrayList();
		// 银行卡
		String[] moneys = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType bank_payType = new PayType("BANK_QUICKPAY", "银行卡", 0, 100, 500000, null, "立即支付", 1.0F,
				"360bi", moneys, null, 0, 5000, 1, 1);
		moneys = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};

		// 支付宝
		PayType zfb_payType = new PayType("zfb", "支付宝", 0, 100, 10000000,
				"确认无误后去支付宝付款", "去支付宝付款", 1.0F, "360bi", moneys, null, 0, 5000, 1, 1);
		
		// 支付宝代扣
		moneys = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		PayType zfb_dk_payType = new PayType("ZFB_DAIKOU", "支付宝代扣", 0, 100, 6000,
				"开通支付宝小额免密支付，享受免密便捷支付体验。", "确认开通并付款", 1.0F, "ZFBDK", moneys, null, 0, 5000, 0, 0);
		moneys = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};

		// 微信
		PayType wx_payType = new PayType("MOBILE_WEIXIN", "微信", 0, 100, 300000,
				"确认无误后去微信付款", "去微信付款", 1.0F, "360bi", moneys, null, 0, 5000, 1, 1);
		moneys = new String[]{"1000", "2000", "3000", "5000", "10000", "30000", "50000"};

		// 充值卡
		PayType card_payType = new PayType("MOBILE_CARD", "充值卡", 0, 100, 50000,
				"所选面值与卡实际面值不符时，卡内余额将充入360币", "立即付款", 1.0F, "CARD", moneys, null, 1, 5000, 0, 0);
		moneys = new String[]{"500", "1000", "2000", "5000", "10000", "20000", "50000", "100000"};
		
		// 360币
		PayType bi_payType = new PayType("360bi", "360币", 1, 100, 9999900,
				"若余额不足，请去电脑上充值：https://pay.example", "用360币支付", 1.0F, "360bi", moneys, null, 0, 5000, 1, 1);

		payTypes.add(bank_payType);
		payTypes.add(zfb_payType);
		payTypes.add(zfb_dk_payType);
		payTypes.add(wx_payType);
		// These two are appended after the four fixed entries, so they are the last two entries in
		// the list.
		if (!CurrentUser.isAuthed()) {
			// 此模式下才提供充值卡和360币支付
			payTypes.add(card_payType);
			payTypes.add(bi_payType);
		}

		return payTypes;
	}
	
	/**
	 * Matches bank codes ignoring case and returns false for a null list. A null target matches
	 * nothing, since equalsIgnoreCase(null) is false.
	 */
	public static boolean containsPayType(String target, List<PayType> payTypes){
		if (null == payTypes) {
			return false;
		}
		
		boolean contains = false;
		Iterator iterator = payTypes.iterator();
		
		while (iterator.hasNext()) {
			PayType type = (PayType) iterator.next();
			if (type.getBankCode().equalsIgnoreCase(target)) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}

	/**
	 * Only 1035 and 1036 are mapped; any other code yields the empty string.
	 */
	public static String payTypeForCode(int code) {
		String payType = "";
		switch (code) {
			case 1035:
			{
				payType = "zfb";
				break;
			}
			case 1036:
			{
				payType = "MOBILE_WEIXIN";
				break;
			}
		}
		return payType;
	}
	
}
