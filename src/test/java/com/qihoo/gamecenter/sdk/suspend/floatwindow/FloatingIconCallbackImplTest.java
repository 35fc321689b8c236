package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallbackHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.MenuData;
import com.qihoo.gamecenter.sdk.suspend.personal2.CurrgameConfigEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconCallbackImplTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void eachMenuItemOpensItsPage() throws Exception {
		List<CurrgameConfigEntity> items = new ArrayList<CurrgameConfigEntity>();
		String[] types = {"float_personal", "float_wallet", "float_board", "float_activity", "float_live", "float_gift", "float_setting"};
		for (String type : types) {
			items.add(CurrgameConfigEntity.parse(new JSONObject().put("id", "g1").put("type", type).put("name", type)
					.put("packagename", "com.example.plugin").put("activityname", "com.example.plugin.GiftActivity")));
		}
		MenuData more = new MenuData();
		more.text = "更多";
		FloatingIconCallbackHelper.getInstance(activity).show(items, more, new FloatingIconCallbackImpl(RuntimeEnvironment.getApplication()), null);
		View content = activity.findViewById(android.R.id.content);

		click(content, "float_personal");
		assertEquals(2081, next().getIntExtra("function_code", 0));
		assertNull("a personal page opens nothing more", next());
		click(content, "float_wallet");
		assertEquals(257, next().getIntExtra("function_code", 0)); // no login yet: the login first, in the container
		click(content, "float_board");
		assertNull("the bulletin is no page of its own", next());
		click(content, "float_activity");
		assertEquals(257, next().getIntExtra("function_code", 0));
		click(content, "更多"); // more than five items: four show, the rest after "more"
		click(content, "float_gift");
		Intent plugin = next();
		assertEquals("com.example.plugin.GiftActivity", plugin.getComponent().getClassName());
		assertEquals("g1", plugin.getStringExtra("pkg_name"));
	}

	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			click(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
