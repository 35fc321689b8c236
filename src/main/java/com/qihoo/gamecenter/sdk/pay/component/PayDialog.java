package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ResourceLoader;

/** The pay screens' message dialog: a close button, a content view and up to two buttons. */
public class PayDialog extends Dialog {
    private final Activity activity;
    private final LinearLayout root;
    private final LinearLayout content;
    private final LinearLayout buttons;
    private final Button close;
    private int mode;
    private boolean showFailed;

    public PayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        close = new Button(activity);
        close.setText("×");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        content = new LinearLayout(activity);
        buttons = new LinearLayout(activity);
        root.addView(close);
        root.addView(content);
        root.addView(buttons);
        setContentView(root);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLeftButton(String text, View.OnClickListener listener, int[] backgroundIds) {
        addButton(text, listener, backgroundIds[0], backgroundIds[1]);
    }

    public void setRightButton(String text, View.OnClickListener listener, int normalId, int pressedId) {
        addButton(text, listener, normalId, pressedId);
    }

    private void addButton(String text, View.OnClickListener listener, int normalId, int pressedId) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        com.zentero.qcoinpay.image.ResourceLoader.getInstance(activity).setStateBackground(button, normalId, pressedId, normalId);
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public View createMessageView(String message, int gravity) {
        TextView text = new TextView(activity);
        text.setText(message);
        text.setGravity(gravity);
        return text;
    }

    public void setContent(View view, int width, int height) {
        content.removeAllViews();
        content.addView(view, new LinearLayout.LayoutParams(width, height));
    }

    public void setBackgroundId(int resId) {
        root.setBackgroundDrawable(ResourceLoader.getInstance(activity).getDrawable(resId));
    }

    public void setCloseVisible(boolean visible) {
        close.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        try {
            showFailed = activity.isFinishing();
            if (!showFailed) {
                super.show();
            }
        } catch (Exception e) {
            showFailed = true;
        }
    }

    public boolean isShowFailed() {
        return showFailed;
    }
}
