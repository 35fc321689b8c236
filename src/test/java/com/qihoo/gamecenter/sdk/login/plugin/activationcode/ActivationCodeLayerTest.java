package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.login.plugin.HostActivity;
import com.qihoo.gamecenter.sdk.login.plugin.LoginTestBase;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.Arrays;

import standin.LoginService;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeLayerTest extends LoginTestBase {
	/** A request's DES key is a random the server reads from its RSA-encrypted rkey; here it is fixed so the stand-in knows it. */
	public static class FixedRandom extends SecureRandomSpi {
		@Override
		protected void engineSetSeed(byte[] seed) {
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			Arrays.fill(bytes, (byte) 0x12);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return new byte[numBytes];
		}
	}

	private final Provider provider = new Provider("FixedRandom", "1", "fixed SHA1PRNG") {
		{
			put("SecureRandom.SHA1PRNG", FixedRandom.class.getName());
		}
	};

	@Before
	public void fixTheRandom() {
		Security.insertProviderAt(provider, 1);
		LoginService.requestKey = "12121212";
		login("qa1", "2001", "", "");
		LoginCookieUtils.saveQid(context, "2001");
	}

	@After
	public void restoreTheRandom() {
		Security.removeProvider(provider.getName());
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void anActivatedAccountIsCalledBackAtOnceAndOthersSubmitACode() throws Exception {
		LoginService.ACTIVATED.add("2001");
		final HostActivity activated = start(270);
		await(() -> !activated.results.isEmpty());
		assertEquals("{\"activated\" : true}", activated.results.get(0));
		assertTrue(activated.isFinishing());

		LoginService.ACTIVATED.clear();
		LoginService.ACTIVATION_CODES.add("GOOD-CODE");
		final HostActivity host = start(270);
		final View root = host.getWindow().getDecorView();
		await(() -> find(root, ActivationCodeInputView.class) != null);
		ActivationCodeInputView input = find(root, ActivationCodeInputView.class);
		find(input, EditText.class).setText("BAD-CODE");
		find(input, Button.class).performClick();
		Thread.sleep(500);
		await(() -> true);
		assertTrue(host.results.isEmpty());
		find(input, EditText.class).setText("GOOD-CODE");
		find(input, Button.class).performClick();
		await(() -> !host.results.isEmpty());
		assertEquals("{\"activated\" : true}", host.results.get(0));
	}
}
