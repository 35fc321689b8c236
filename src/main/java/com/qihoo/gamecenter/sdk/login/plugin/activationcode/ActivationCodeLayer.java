/*
 * Runs an activation-code screen inside a host activity: run installs a control, and creating that
 * control builds the layout and asks the server whether the account is already activated. If it
 * is, the host callback gets activated true and the activity finishes. A failed check offers
 * cancel or retry. Otherwise beta config is fetched to decide whether the input view shows a link,
 * and the user submits codes until one passes. The views are fields shared by the control, the
 * AsyncTask callbacks and the helpers, and each task changes the UI only in onPostExecute on the
 * main thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ModuleHandlers;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorStrings;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils.Param;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogButtonListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivationCodeLayer implements ModuleHandlers.ActionHandler {
	/**
	 * Created in onCreateControl; every later view (loading view, dialog, input scroll view) is
	 * added to this layout, so nothing may show before that.
	 */
	private ResizeRelativeLayout rootLayout;
	private ManualLoginProgress loadingView;
	private ActivationCodeInputView inputView;
	private Activity activity;
	private Intent intent;
	/**
	 * Created on the first showDialog and reused after that, so a retry dialog replaces the text
	 * and listener of the same view.
	 */
	private WhiteDialogViewWithShade dialogView = null;

	@Override
	public void run(ActivityHost act, Intent intent) {
		this.intent = intent;
		// The host must be an Activity, and it must also be an ActivityControlHost for the control
		// and the result callback to work.
		activity = (Activity) act;
		LoginLog.logInfo("ActivationCodeLayer", "保存数据");
		// The screen_orientation extra defaults to true when it is absent.
		CryptoUtils.setFullScreen(this.intent.getBooleanExtra("screen_orientation", true), activity);
		// requestWindowFeature must come before setContentView, which runs later in
		// onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LoginLog.logInfo("ActivationCodeLayer", "设置横竖屏");
		try {
			((ActivityControlHost) activity).setActivityControl(new ActivationCodeControl((ActivityHost) activity));
		} catch (Exception e) {
			// A host that is not an ActivityControlHost ends up here: the cast fails, the error is
			// logged and no control is installed.
			LoginLog.logErrorWithThrowable("ActivationCodeLayer", "set control in run error!", e);
		}
	}

	private class ActivationCodeControl extends BaseActivityControl {

		public ActivationCodeControl(ActivityHost actHost) {
			super(actHost);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			rootLayout = new ResizeRelativeLayout(activity);
			rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			loadingView = new ManualLoginProgress(activity, null);
			rootLayout.addView(loadingView);
			// The loading view starts hidden; showProgress brings it to the front over whatever
			// was added after it.
			loadingView.hide();
			activity.setContentView(rootLayout);

			// 开始检查激活状态
			checkActivationState();
		}

		@Override
		public void onDestroyControl() {
			// Every destroy reports false to the host, including after a success that was already
			// reported.
			notifyResult(false);
			super.onDestroyControl();
		}

		@Override
		public void onBackPressedControl() {
			// Back is ignored while loading, closes or forwards to the dialog when one is visible,
			// and only otherwise falls through to default handling.
			if (loadingView != null && loadingView.isShowing()) {
				return;
			}

			if (isDialogShowing()) {
				dialogView.handleBack();
				return;
			}
			super.onBackPressedControl();
		}

	}

	/**
	 * appid and a fresh UUID nonce go in as default params; the stored uid as access_token, sdkver
	 * and a non-empty invite code go in the other list, which is passed twice. Callers hand the
	 * same rand to requestUrlWithParam.
	 */
	private String buildInviteUrl(String rand, String inviteCode) {
		List<Param> defParams = new ArrayList<Param>();
		String appid = AppInfo.getAppId(activity);
		String nonce = CryptoUtils.generateUuid();
		defParams.add(new Param("appid", appid));
		defParams.add(new Param("nonce", nonce));

		List<Param> params = new ArrayList<Param>();
		String access_token = LoginCookieUtils.getStoredUid();
		params.add(new Param("access_token", access_token));
		String sdkver = CryptoUtils.getPluginVersion();
		params.add(new Param("sdkver", sdkver));

		if (!TextUtils.isEmpty(inviteCode)) {
			params.add(new Param("invitecode", inviteCode));
			LoginLog.logInfo("ActivationCodeLayer", "invitecode: ", inviteCode);
		}

		String s = CryptoUtils.buildRequestQuery("https://api.service.example/10/user/chkinvitecode?", defParams,
				params, params, rand);

		LoginLog.logInfo("ActivationCodeLayer", "appid: ", appid);
		LoginLog.logInfo("ActivationCodeLayer", "nonce: ", nonce);
		LoginLog.logInfo("ActivationCodeLayer", "sdkver: ", sdkver);
		// Only whether the token is empty is logged; its value is masked.
		LoginLog.logInfo("ActivationCodeLayer", "access_token: ", TextUtils.isEmpty(access_token) ? "empty" : "***");
		LoginLog.logInfo("ActivationCodeLayer", "url: ", s);
		return s;
	}

	private void checkActivationState() {
		showProgress("正在检查激活状态...");
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			// failed starts true and is cleared only by an errno 0 reply, while activated also
			// needs data.result 1. For example, errno 0 with result 0 leads to fetchConfig, and
			// errno 5 leads to the retry dialog.
			private boolean activated = false;
			private boolean failed = true;

			@Override
			protected String doInBackground(Void... params) {
				// With no network the check returns a message while failed stays true, so the
				// retry dialog shows it.
				if (!CryptoUtils.isNetworkAvailable(activity)) {
					return ErrorStrings.getMessage(ErrorStrings.ErrorKey.network_not_connected);
				}
				String msg;
				try {
					String nonce = CryptoUtils.randomShortId();
					String accessUrl = buildInviteUrl(nonce, null);
					String res = HttpServerAgentWrap.requestUrlWithParam(activity, accessUrl, nonce);
					LoginLog.logInfo("ActivationCodeLayer", "res: ", res);
					try {
						JSONObject json = new JSONObject(res);
						int errno = json.optInt("errno", -1);
						msg = json.optString("errmsg", "");
						if (errno == 0) {
							// getJSONObject throws when data is missing; the inner catch turns
							// that into a parse error message and failed stays true.
							JSONObject data = json.getJSONObject("data");
							int result = data.optInt("result", 0);
							if (1 == result) {
								activated = true;
								// The activated state is saved under the current account name
								// before the host is told.
								ActivationCodeChecker.saveActivationState(activity, LoginCookieUtils.getAccountName(),
										true);
							}
							failed = false;
						}
					} catch (Throwable e) {
						e.printStackTrace();
						LoginLog.logErrorWithThrowable("ActivationCodeLayer", "parse server ret error: ", e);
						msg = "解析服务器返回结果异常：" + e.getLocalizedMessage();
					}
				} catch (Throwable e) {
					e.printStackTrace();
					LoginLog.logErrorWithThrowable("ActivationCodeLayer", "checkUserActivationState error: ", e);
					msg = "请求发生异常： " + e.getLocalizedMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

			protected void onResult(String result) {
				hideProgress();
				// An empty message is replaced with a fixed unknown-error text in the dialog.
				if (failed) {
					String message = "请求失败：" + (TextUtils.isEmpty(result) ? "未知错误" : result);
					showDialog(message, "取消", "重试", new DialogButtonListener() {

						@Override
						public void onLeftClick() {
							notifyResult(false);
							activity.finish();
						}

						@Override
						public void onRightClick() {
							hideDialog();
							// Retry hides the dialog and starts a new check task from scratch,
							// reusing the same dialog view if it fails again.
							checkActivationState();
						}

						@Override
						public void onClose() {
							hideDialog();
							notifyResult(false);
							activity.finish();
						}
					});
				} else if (activated) {
					notifyResult(true);
					activity.finish();
				} else {
					fetchConfig();
				}
			}
		};

		task.execute();
	}

	/**
	 * Errors are only logged and doInBackground always returns null, so the input view is always
	 * built; without config it simply has no link.
	 */
	public void fetchConfig() {
		showProgress("正在拉取配置...");
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			private String dialogLink;
			private String dialogType;

			@Override
			protected String doInBackground(Void... args) {
				try {
					List<Param> defParams = new ArrayList<Param>();
					String appid = AppInfo.getAppId(activity);
					String nonce = CryptoUtils.generateUuid();
					defParams.add(new Param("appid", appid));
					defParams.add(new Param("nonce", nonce));

					List<Param> params = new ArrayList<Param>();
					String access_token = LoginCookieUtils.getStoredUid();
					params.add(new Param("access_token", access_token));
					String sdkver = CryptoUtils.getPluginVersion();
					params.add(new Param("sdkver", sdkver));

					String rand = CryptoUtils.randomShortId();

					String accessUrl = CryptoUtils.buildRequestQuery("https://api.service.example/10/user/betainfo?",
							defParams, params, params, rand);

					LoginLog.logInfo("ActivationCodeLayer", "appid: ", appid);
					LoginLog.logInfo("ActivationCodeLayer", "nonce: ", nonce);
					LoginLog.logInfo("ActivationCodeLayer", "sdkver: ", sdkver);
					LoginLog.logInfo("ActivationCodeLayer", "access_token: ",
							TextUtils.isEmpty(access_token) ? "empty" : "***");
					LoginLog.logInfo("ActivationCodeLayer", "url: ", accessUrl);

					String res = HttpServerAgentWrap.requestUrlWithParam(activity, accessUrl, rand);
					LoginLog.logInfo("ActivationCodeLayer", "res: ", res);
					JSONObject json = new JSONObject(res);
					int errno = json.optInt("errno", -1);
					// dialogLink and dialogType are set only on errno 0; getJSONObject on missing
					// data or info throws and leaves both null.
					if (errno == 0) {
						JSONObject data = json.getJSONObject("data");
						JSONObject info = data.getJSONObject("info");
						dialogLink = info.optString("dlglink", "");
						dialogType = info.optString("dlgtype", "");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					LoginLog.logInfo("ActivationCodeLayer", "fetchConfig error: ", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

			protected void onResult(String result) {
				hideProgress();
				String displayDialogType = null;
				// The link type reaches the view only when both the link and its type are
				// non-empty.
				if (!TextUtils.isEmpty(dialogLink) && !TextUtils.isEmpty(dialogType)) {
					displayDialogType = dialogType;
				}
				inputView = new ActivationCodeInputView(activity, displayDialogType);
				inputView.setCallback(new ActivationCodeInputView.Callback() {

					@Override
					public void onSubmit(String code) {
						submitActivationCode(code);
					}

					@Override
					public void onLinkClick() {
						if (!TextUtils.isEmpty(dialogLink)) {
							openWebUrl(activity, dialogLink);
						}
					}
				});

				ScrollView scrollView = new ScrollView(activity);
				LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				scrollView.setLayoutParams(params);
				scrollView.addView(inputView);
				// The input view is centred in a scroll view so it can still be reached when the
				// layout shrinks.
				rootLayout.addView(scrollView);
			}

		};

		task.execute();

	}

	private void showProgress(String msg) {
		if (loadingView != null) {
			loadingView.show(msg);
			loadingView.bringToFront();
		}
	}

	private void hideProgress() {
		if (loadingView != null) {
			loadingView.hide();
		}
	}

	/**
	 * The network and empty-input checks run before the progress view shows, so a rejected submit
	 * leaves the input usable.
	 */
	private void submitActivationCode(final String activationCode) {
		if (!CryptoUtils.checkNetworkAndToast(activity,
				ErrorStrings.getMessage(ErrorStrings.ErrorKey.network_not_connected), null)) {
			return;
		}

		if (TextUtils.isEmpty(activationCode)) {
			ToastUtil.showToast(activity, "请输入激活码");
			return;
		}

		showProgress("处理中...");

		new AsyncTask<Void, Void, String>() {
			boolean activated = false;

			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					String nonce = CryptoUtils.randomShortId();

					String accessUrl = buildInviteUrl(nonce, activationCode);

					String res = HttpServerAgentWrap.requestUrlWithParam(activity, accessUrl, nonce);
					LoginLog.logInfo("ActivationCodeLayer", "res: ", res);
					JSONObject json = new JSONObject(res);
					// Message selection: errno other than 0 gives errmsg with the code, so "bad"
					// and 12 become "bad(12)"; missing data gives a retry message; result other
					// than 1 gives data.errmsg or a default failure text.
					int errno = json.optInt("errno", -1);
					if (errno == 0) {
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							int result = data.optInt("result", 0);
							if (1 == result) {
								msg = null;
								activated = true;
								ActivationCodeChecker.saveActivationState(activity, LoginCookieUtils.getAccountName(),
										true);
							} else {
								msg = data.optString("errmsg", "");
								if (TextUtils.isEmpty(msg)) {
									msg = "激活码验证未通过！";
								}
							}
						} else {
							msg = "请求失败，请稍后再试...";
						}
					} else {
						msg = json.optString("errmsg", "") + "(" + errno + ")";
					}

				} catch (Throwable e) {
					e.printStackTrace();
					LoginLog.logErrorWithThrowable("ActivationCodeLayer", "submit error: ", e);
					msg = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试...";
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String result) {
				onResult(result);
			}

			protected void onResult(String msg) {
				hideProgress();
				// Only success finishes the activity; on failure a toast is shown and the input
				// view stays for another try.
				if (activated) {
					notifyResult(true);
					ToastUtil.showToast(activity, "激活成功");
					activity.finish();
					return;
				}

				String error = TextUtils.isEmpty(msg) ? "验证失败" : msg;
				ToastUtil.showToast(activity, error);
			}
		}.execute();
	}

	/**
	 * Opens the page through the SDK container activity with function code 2049 and a page_from
	 * tag; any failure to start it is only logged.
	 */
	private void openWebUrl(Context context, String url) {
		try {
			Intent intent = new Intent();
			intent.putExtra("function_code", 2049);
			intent.putExtra("is_in_sdk_call", true);
			intent.putExtra("page_url", url);
			intent.putExtra("page_from", "jihuoma");
			intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
			LoginLog.logInfo("ActivationCodeLayer", "openWebUrl error: ", e);
		}
	}

	/**
	 * The host receives a fixed JSON string with an activated boolean through execCallback, and
	 * this is the only path by which the result leaves this class.
	 */
	private void notifyResult(boolean activated) {
		LoginLog.logInfo("ActivationCodeLayer", "notifyResult: ", activated);
		((ActivityControlHost) activity).execCallback(activated ? "{\"activated\" : true}" : "{\"activated\" : false}");
	}

	private void showDialog(String msg, String leftBtn, String rightBtn, DialogButtonListener listener) {
		if (dialogView == null) {
			dialogView = new WhiteDialogViewWithShade(activity);
			// The dialog fills the root layout, so it covers the content behind it while visible.
			rootLayout.addView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		dialogView.getDialogView().setText(msg);
		dialogView.getDialogView().setLeftButtonText(leftBtn);
		dialogView.getDialogView().setRightButtonText(rightBtn);
		dialogView.getDialogView().setListener(listener);
		dialogView.setVisibility(View.VISIBLE);
	}

	private void hideDialog() {
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a VISIBLE dialog counts, since hideDialog uses GONE rather than removing the view.
	 */
	private boolean isDialogShowing() {
		return (dialogView != null && dialogView.getVisibility() == View.VISIBLE);
	}
}
