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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoginService;

@RunWith(RobolectricTestRunner.class)
public class ActivationCodeLayerTest extends LoginTestBase {
	@Before
	public void signIn() {
		login("qa1", "2001", "", "");
		LoginCookieUtils.saveQid(context, "2001");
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
