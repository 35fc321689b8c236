package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.stats.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.PrefUtils;
import com.qihoo.gamecenter.sdk.support.quit.PageUrlBuilder;

import java.io.File;
import java.util.HashMap;

/**
 * The quit page: the activity PageUrlBuilder.fetchQuitAds stored (title and picture), and a button
 * to quit the game and one to go on. The container closes with {"quit":true} or {"quit":false}.
 */
public class QuitView extends LinearLayout {
	private final Activity activity;

	public QuitView(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		if (PageUrlBuilder.isAdsSuccess()) {
			TextView title = new TextView(activity);
			title.setText(PageUrlBuilder.getTitle());
			title.setTextColor(Color.BLACK);
			addView(title);
			File picture = new File(PageUrlBuilder.getPicturePath());
			if (picture.exists()) {
				ImageView image = new ImageView(activity);
				image.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
				addView(image);
			}
		}
		addView(button("退出游戏", true));
		addView(button("继续游戏", false));
	}

	private Button button(String text, final boolean quit) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(v -> {
			reportClose(activity, quit ? 1 : 2, text);
			close(quit);
		});
		return button;
	}

	private void close(boolean quit) {
		if (quit) {
			PageUrlBuilder.saveQuitState(activity);
		}
		((ActivityControlHost) activity).execCallback("{\"quit\":" + quit + "}");
		activity.finish();
	}

	/** Back goes on with the game. */
	public void handleBackPressed() {
		close(false);
	}

	public void reportClose(Activity activity, int closeType, String closeWay) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityId", PrefUtils.getString(activity, "quit_show_activity_id"));
		params.put("closeType", String.valueOf(closeType));
		params.put("closeWay", TextUtils.isEmpty(closeWay) ? "" : closeWay);
		ErrorReporter.reportEvent(activity, "360sdk_quit_close", params);
	}
}
