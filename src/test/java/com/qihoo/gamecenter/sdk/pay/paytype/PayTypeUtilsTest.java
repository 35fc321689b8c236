package com.qihoo.gamecenter.sdk.pay.paytype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayTypeUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void defaultsThenTheSavedListWithoutUnknownMethods() {
		assertNull(PayTypeUtils.getCachedPayTypes(context, null));
		List<PayType> defaults = PayTypeUtils.getPayTypes(context, null);
		assertEquals(6, defaults.size());
		assertTrue(PayTypeUtils.containsPayType("360BI", defaults));

		List<PayType> chosen = new ArrayList<PayType>();
		chosen.add(defaults.get(1));
		chosen.add(new PayType("XYZ", "other", 0, 1, 2, null, null, 1f, null, null, null, 0, 0, 0, 0));
		PayTypeUtils.savePayTypes(context, chosen);
		List<PayType> cached = PayTypeUtils.getCachedPayTypes(context, null);
		assertEquals(1, cached.size());
		assertEquals("zfb", cached.get(0).getBankCode());
		assertEquals(10000000, cached.get(0).getMaxMoney());
	}

	@Test
	public void serverListIsParsedOncePerStampAndWithholdingNeedsAlipay() {
		String reply = "{\"error_code\":0,\"last_modified\":7,\"recharge\":{\"options\":[\"10\",\"50\"]},"
				+ "\"records\":[{\"bank_code\":\" ZFB_DAIKOU \",\"name\":\"dk\",\"rate\":\"1\"}]}";
		assertEquals(0, PayTypeUtils.parsePayTypes(context, reply).size());
		String two = reply.replace("7,", "8,").replace("}]}", "},{\"bank_code\":\"zfb\",\"rate\":1.5}]}");
		List<PayType> parsed = PayTypeUtils.parsePayTypes(context, two);
		assertEquals(2, parsed.size());
		assertEquals(1.5f, parsed.get(1).getRate(), 0f);
		assertEquals(0, PayTypeUtils.parsePayTypes(context, two).size());
		List<PayType> noRate = PayTypeUtils.parsePayTypes(context, two.replace("8,", "9,").replace(",\"rate\":1.5", ""));
		assertEquals(2, noRate.size());
		assertEquals(0f, noRate.get(1).getRate(), 0f);
		assertEquals("10#50#", com.qihoo.gamecenter.sdk.common.util.PrefUtils.getString(context, "qihubinums"));
	}

	@Test
	public void functionCodesAndBankIcons() {
		assertEquals("zfb", PayTypeUtils.payTypeForCode(1035));
		assertEquals("MOBILE_WEIXIN", PayTypeUtils.payTypeForCode(1036));
		assertEquals("", PayTypeUtils.payTypeForCode(1037));
		assertEquals(1073741841, BankIconLoader.getBankIconId("icbc"));
		assertNotNull(BankIconLoader.getBankIcon(context, "icbc"));
		assertNull(BankIconLoader.getBankIcon(context, "bank 1"));
	}
}
