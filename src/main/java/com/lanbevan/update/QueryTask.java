package com.lanbevan.update;

import android.content.Context;

import com.lanbevan.model.UpdateInfo;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DeviceInfo;
import com.lanbevan.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Asks the update server about this app, then hands the answer to the engine on its handler. */
class QueryTask implements Runnable {
    final UpdateEngine engine;
    final UpdateTask task;
    final Boolean[] results;

    QueryTask(UpdateEngine engine, UpdateTask task, Boolean[] results) {
        this.engine = engine;
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        Context context = AppContext.getContext();
        String pkg = context.getPackageName();
        try {
            String url = System.getProperty("mmm.server", "http://localhost:8360") + "/update/query?pkg="
                    + URLEncoder.encode(pkg, "UTF-8") + "&version_code=" + DeviceInfo.getVersionCode(context, pkg);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            UpdateInfo info = new UpdateInfo();
            info.parseFromJson(new JSONObject(out.toString("UTF-8")));
            List<UpdateInfo> infos = new ArrayList<UpdateInfo>();
            infos.add(info);
            task.infos = infos;
            results[0] = info.newVersion;
            engine.handler.post(new QueryRunnable(this));
        } catch (Exception e) {
            Logger.d("QueryTask", task.name + ": query failed " + e);
        }
    }
}
