/*
 * Shows a startup screen and then hands control to the game's main activity. onCreate loads the
 * config, sets the layout looked up by name, reads the target class from manifest meta-data key
 * main_activity, and after the delay starts it.
 */
package com.pelvavik.channel.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.pelvavik.channel.util.Constants;
import com.pelvavik.channel.util.Utils;

public class JkyxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initConfig(getApplicationContext());
        setContentView(Utils.getlayout(getResources(), getPackageName(), Constants.LAYOUT_JKYX));
        final String forwardClass = Utils.getMetaDataStr(this, "main_activity");
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Intent mIntent = new Intent(JkyxActivity.this, Class.forName(forwardClass));
                    startActivity(mIntent);
                    // Finishing removes this screen from the back stack; if the class cannot be
                    // loaded the error is only logged and this screen stays.
                    finish();
                } catch (Exception e) {
                    Log.i("LoadSoActivity", "class forname error:" + forwardClass + e.toString());
                }
            }
        };
        handler.postDelayed(task, 2000);//2秒后跳转至配置的主Activity
    }
}
