package com.qihoo.qpush.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.qpush.report.Task;
import com.qihoo.qpush.report.event.ReportExecutor;
import com.qihoo.qpush.report.persist.ReportDispatcher;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.DateStore;
import com.qihoo.qpush.report.storage.DeviceInfo;
import com.qihoo.qpush.report.storage.EventBuilder;

/** Sends the survival report (the app is still installed and running) and stops. */
public class SurvivalService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Context context = getApplicationContext();
		ReportExecutor.executor.execute(new Task() {
			@Override
			public void runTask() {
				ReportDispatcher.save(context, DeviceInfo.get(context), EventBuilder.build("alive", context, "survival"), false);
				DateStore.markDate(context, DateStore.DateKey.SurvivalSendDate.name());
				DateStore.markTime(context, DateStore.DateKey.SurvivalSendTime.name());
				CommonUtil.startReport(context, true);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
