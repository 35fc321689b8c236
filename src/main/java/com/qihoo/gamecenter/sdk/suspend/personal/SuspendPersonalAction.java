package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.imageloader.ImageLoaderManager;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.suspend.personal2.BenefitItem;
import com.qihoo.gamecenter.sdk.suspend.personal2.ModuleItem;
import com.qihoo.gamecenter.sdk.suspend.personal2.PersonalResult;
import com.qihoo.gamecenter.sdk.suspend.personal2.UserInfo;

/**
 * The floating icon's personal page (function 2081, opened by SuspendLauncher.launchPersonal): it
 * requests the profile and shows the user's nick and avatar, the modules (each opens its page code
 * in the container) and the benefits; back closes it.
 */
public class SuspendPersonalAction implements ModuleHandlers.ActionHandler {

	@Override
	public void run(ActivityHost host, Intent intent) {
		((ActivityControlHost) host).setActivityControl(new PersonalControl(host, (Activity) host, intent));
	}

	private static class PersonalControl extends BaseActivityControl implements PersonalTaskCallback {
		private final Activity activity;
		private final Intent intent;
		private final CurrgameFloatPersonalTask task;
		private LinearLayout page;

		PersonalControl(ActivityHost host, Activity activity, Intent intent) {
			super(host);
			this.activity = activity;
			this.intent = intent;
			this.task = new CurrgameFloatPersonalTask(activity, this);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			page = new LinearLayout(activity);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setBackgroundColor(Color.WHITE);
			ScrollView scroll = new ScrollView(activity);
			scroll.addView(page);
			activity.setContentView(scroll);
			String game = intent.getStringExtra("pkg_name");
			task.requestProfile(TextUtils.isEmpty(game) ? activity.getPackageName() : game, LoginCookieUtils.getCookieString());
		}

		@Override
		public void onResult(PersonalResult result) {
			if (result.getErrorCode() != 0) {
				page.addView(text("个人中心加载失败"));
				return;
			}
			UserInfo user = result.getUser();
			if (user != null) {
				ImageView avatar = new ImageView(activity);
				avatar.setImageDrawable(new ColorDrawable(Color.LTGRAY));
				page.addView(avatar, new LinearLayout.LayoutParams(96, 96));
				ImageLoaderManager.displayImage(user.getAvatar(), avatar, ImageLoaderManager.buildDisplayOptions(null, null, null));
				page.addView(text(user.getNick()));
			}
			if (result.getModules() != null) {
				for (Object item : result.getModules()) {
					final ModuleItem module = (ModuleItem) item;
					Button button = new Button(activity);
					button.setText(TextUtils.isEmpty(module.getName()) ? PersonalResult.getDisplayName(module.getKey()) : module.getName());
					button.setOnClickListener(v -> CryptoUtils.invokeSdkActivity(activity,
							new Intent().putExtra("function_code", module.getFunctionCode()).putExtra("is_in_sdk_call", true), null));
					page.addView(button);
				}
			}
			if (result.getBenefits() != null) {
				for (Object item : result.getBenefits()) {
					BenefitItem benefit = (BenefitItem) item;
					page.addView(text(benefit.getTitle() + "  " + benefit.getContent()));
				}
			}
		}

		private TextView text(String value) {
			TextView view = new TextView(activity);
			view.setText(value);
			view.setTextColor(Color.BLACK);
			return view;
		}

		@Override
		public void onBackPressedControl() {
			task.setCancelled(true);
			((ActivityControlHost) activity).execCallback(null);
			activity.finish();
		}

		@Override
		public void onDestroyControl() {
			task.setCancelled(true);
		}
	}
}
