package com.pelvavik.channel.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jallenex.mmm.game.R;

/**
 * 广告显示后的关闭把手
 */
public class MndjAdInterface {
	private static MndjAdInterface mndjAdInterface;

	public static synchronized MndjAdInterface getInstance() {
		if (mndjAdInterface == null) {
			mndjAdInterface = new MndjAdInterface();
		}
		return mndjAdInterface;
	}

	/**
	 * Lays the close view over the activity once an ad has shown; its close button takes it away.
	 */
	public void showClosehandle(final Activity activity, boolean success, int arg2, boolean arg3, boolean arg4) {
		if (activity == null) {
			return;
		}
		final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		final View closeView = activity.getLayoutInflater().inflate(R.layout.closeview_other, content, false);
		closeView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) closeView.getParent()).removeView(closeView);
			}
		});
		content.addView(closeView);
	}
}
