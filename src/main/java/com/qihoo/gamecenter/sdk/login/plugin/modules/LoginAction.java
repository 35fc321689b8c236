package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccountAgent;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.LoginUrls;

import org.json.JSONObject;

/**
 * The login screen (function codes 257, 258, 268): user name and password, logged in through
 * {@link AccountAgent}. A login hands its result to the caller and closes the screen; a failure
 * shows the server's message and stays; back hands back {@link LoginPlugin.Results#BACK_PRESSED}.
 */
public class LoginAction implements ModuleHandlers.ActionHandler {
	@Override
	public void run(ActivityHost host, Intent intent) {
		Activity activity = (Activity) host;
		CryptoUtils.setFullScreen(intent.getBooleanExtra("screen_orientation", true), activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) activity).setActivityControl(new LoginControl(host, activity, intent));
	}

	private static class LoginControl extends BaseActivityControl implements LoginResultCallback {
		private final Activity activity;
		private final AccountAgent agent;
		private EditText usernameInput;
		private EditText passwordInput;
		private ManualLoginProgress progress;

		LoginControl(ActivityHost host, Activity activity, Intent intent) {
			super(host);
			this.activity = activity;
			this.agent = new AccountAgent(activity, intent);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			LoginModule root = new LoginModule(activity);
			LinearLayout form = new LinearLayout(activity);
			form.setOrientation(LinearLayout.VERTICAL);
			form.setBackgroundColor(0xffffffff);
			usernameInput = new EditText(activity);
			usernameInput.setHint("用户名/手机号");
			passwordInput = new EditText(activity);
			passwordInput.setHint("密码");
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			Button loginButton = new Button(activity);
			loginButton.setText("登录");
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});
			form.addView(usernameInput);
			form.addView(passwordInput);
			form.addView(loginButton);
			root.addView(form);
			progress = new ManualLoginProgress(activity, null);
			progress.hide();
			root.addView(progress);
			activity.setContentView(root);
		}

		private void login() {
			String username = usernameInput.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastUtil.showToast(activity, ErrorStrings.getString(ErrorStrings.Key.pay_login_name_can_not_be_empty));
				return;
			}
			if (!CryptoUtils.checkNetworkAndToast(activity,
					ErrorStrings.getMessage(ErrorStrings.ErrorKey.network_not_connected), null)) {
				return;
			}
			LoginParams params = new LoginParams();
			params.setLoginType(2);
			params.setUsername(username);
			params.setPassword(passwordInput.getText().toString());
			progress.show("正在登录...");
			agent.login(this, params, false, false, false);
		}

		@Override
		public void onResult(JSONObject result) {
			progress.hide();
			int errno = result == null ? -1 : result.optInt("errno", -1);
			if (errno == 0) {
				((ActivityControlHost) activity).execCallback(result.toString());
				activity.finish();
			} else {
				ToastUtil.showToast(activity, LoginUrls.getLoginErrMsg(errno, result == null ? null : result.optString("errmsg", null)));
			}
		}

		@Override
		public boolean isCancelled() {
			return activity.isFinishing();
		}

		@Override
		public void onBackPressedControl() {
			((ActivityControlHost) activity).execCallback(LoginPlugin.Results.BACK_PRESSED);
			activity.finish();
		}
	}
}
