/*
 * Builds a splash screen in code with a vertical column holding a weighted ad container and an
 * optional logo, a rounded skip button at top right, and a full-screen placeholder image over
 * everything. On API 23 and up it first checks phone-state, storage and location permissions, then
 * calls showSplash, which waits 500 ms before asking ADShow to place a splash ad into the
 * container. The ADSplashListener callbacks hide the placeholder, count down the skip text and
 * leave through the abstract gotoActivity. canJump ties leaving to the lifecycle: onPause clears
 * it, onResume sets it, and tryJump either leaves or arms it for the next resume.
 */
package com.calvoria.ij.h.splash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ADSplashListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashNotStretchActivity extends Activity implements ADSplashListener {
    private static final String skipTextFormat = "点击跳过 %d";
    private TextView skipView;
    private ImageView logoView;
    private ImageView splashView;
    private ViewGroup container;
    /**
     * canJump is true while the activity is in the foreground. gotoSetting records that the user
     * was sent to the system settings page, so that onResume checks the permissions again.
     */
    public boolean canJump = false, gotoSetting = false;
    /**
     * Handle returned by addSplash; it stays unset if that call throws.
     */
    ADShow.ADSplash splash;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 45 dp at density
     * 2.75 gives 123.75 + 0.5 = 124.25, which becomes 124 px.
     */
    private int dpToPx(float dpValue) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5F);
    }

    /**
     * Collects the permissions among the three whose checkSelfPermission result is not 0
     * (granted). If none are missing it shows the splash at once. Otherwise it requests them under
     * code 1024, and the answer comes back through onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void checkPermissionsAndShow() {
        List<String> permissions = new ArrayList<String>();
        if (this.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            permissions.add("android.permission.READ_PHONE_STATE");
        }

        if (this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        if (this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }

        if (permissions.size() == 0) {
            this.showSplash(this, this.container, this.skipView, this);
            return;
        }
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        this.requestPermissions(permissionArray, 1024);
    }

    /**
     * Stops at the first denied entry; an empty array yields true.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADShow is initialised before any view is built, so it is ready by the time showSplash
        // runs.
        ADShow.init(this);
        RelativeLayout rootLayout = new RelativeLayout(this);
        int backgroundColor = this.getBackgroundColor();
        // If setting the subclass colour throws, the root falls back to fully transparent.
        try {
            rootLayout.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
            rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout columnLayout = new LinearLayout(this);
        columnLayout.setOrientation(LinearLayout.VERTICAL);
        columnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(columnLayout, columnParams);
        this.container = new FrameLayout(this);
        // Weight 1.0 with MATCH_PARENT height lets the container take all the space the logo
        // leaves below it.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
        columnLayout.addView(this.container, containerParams);
        this.logoView = new ImageView(this);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.CENTER_HORIZONTAL;
        columnLayout.addView(this.logoView, logoParams);
        Drawable logoDrawable = this.getLogoDrawable();
        // The logo shows only when showLogo is true and a drawable exists. A null drawable forces
        // GONE even when showLogo asked for it.
        this.logoView.setVisibility(this.showLogo() ? View.VISIBLE : View.GONE);
        if (logoDrawable == null) {
            this.logoView.setVisibility(View.GONE);
        } else {
            this.logoView.setImageDrawable(logoDrawable);
        }

        this.skipView = new TextView(this);
        // Unit 2 is scaled pixels, so the text follows the user's font-size setting.
        this.skipView.setTextSize(2, 14.0F);
        this.skipView.setGravity(Gravity.CENTER);
        // setBackground exists only from API 16; older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.skipView.setBackground(this.createSkipBackground());
        } else {
            this.skipView.setBackgroundDrawable(this.createSkipBackground());
        }

        this.skipView.setPadding(this.dpToPx(8.0F), this.dpToPx(3.0F), this.dpToPx(8.0F), this.dpToPx(3.0F));
        this.skipView.setClickable(true);
        this.skipView.setText("点击跳过");
        // -1 is 0xFFFFFFFF, which is opaque white.
        this.skipView.setTextColor(-1);
        // Starts hidden; the view is passed to addSplash together with the container.
        this.skipView.setVisibility(View.INVISIBLE);
        // Fixed width of 96 dp, wide enough for the countdown text, pinned to the top right with
        // 16 dp margins.
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(this.dpToPx(96.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = this.dpToPx(16.0F);
        skipParams.setMargins(margin, margin, margin, margin);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(this.skipView, skipParams);
        // Added last, so it draws above the column and the skip button and covers them until
        // onSuccess hides it.
        this.splashView = new ImageView(this);
        this.splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(this.splashView, splashParams);
        Drawable splashDrawable = this.getSplashDrawable();
        if (splashDrawable == null) {
            this.splashView.setVisibility(View.GONE);
        } else {
            this.splashView.setImageDrawable(splashDrawable);
        }
        setContentView(rootLayout, contentParams);
        // Below API 23 permissions are granted at install, so the splash is shown straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<String>();
            if (this.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                permissions.add("android.permission.READ_PHONE_STATE");
            }

            if (this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }

            if (this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            if (permissions.size() == 0) {
                this.showSplash(this, this.container, this.skipView, this);
            } else {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                this.requestPermissions(permissionArray, 1024);
            }
        } else {
            this.showSplash(this, this.container, this.skipView, this);
        }

    }

    private GradientDrawable createSkipBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius((float) this.dpToPx(45.0F));
        return drawable;
    }

    protected abstract boolean showLogo();

    protected abstract int getBackgroundColor();

    protected abstract Drawable getLogoDrawable();

    protected abstract Drawable getSplashDrawable();

    @Override
    public void onSuccess() {
        // INVISIBLE rather than GONE: the placeholder keeps its space in the layout but no longer
        // hides the ad beneath it.
        this.splashView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds to whole seconds. For example, 2400 ms gives 2, 2600 ms gives 3, and 400 ms gives
        // 0, which leaves the previous text in place.
        int seconds = Math.round((float) millisUntilFinished / 1000.0F);
        if (seconds > 0) {
            this.skipView.setText(String.format("点击跳过 %d", seconds));
        }

    }

    @Override
    public void onError(ADError error) {
        // Any ad error goes straight on with failed = true.
        this.gotoActivity(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed by returning true, so the user cannot leave the splash this
        // way; every other key goes to the default handling.
        return keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing canJump here makes a dismissal that arrives while paused wait until the next
        // resume.
        this.canJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            boolean granted = true;
            int[] results = grantResults;
            int count = grantResults.length;

            for (int index = 0; index < count; ++index) {
                int result = results[index];
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                this.showSplash(this, this.container, this.skipView, this);
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("应用需要位置、读取IMEI、访问手机存储必要的权限！\n去打开所需要的权限。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the user can
                        // grant the permissions by hand.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + SplashNotStretchActivity.this.getPackageName());
                        intent.setData(uri);
                        SplashNotStretchActivity.this.startActivity(intent);
                        // Set after startActivity so that the resume on return re-checks the
                        // permissions instead of jumping.
                        SplashNotStretchActivity.this.gotoSetting = true;
                    }
                })
                .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining skips the ad and moves on with failed = false.
                        SplashNotStretchActivity.this.gotoActivity(false);
                    }
                });
        // Cancelling is blocked on both the builder and the dialog, and touches outside do
        // nothing, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDismissed() {
        // Leaves at once if the activity is in the foreground, or else waits for onResume.
        this.tryJump();
    }

    @Override
    protected void onResume() {
        // The first resume after onCreate finds both flags false and only arms canJump. When the
        // user returns from settings, onPause has already cleared canJump, so the permission
        // branch runs: with all three granted the splash is shown, and with any still missing the
        // app moves on without asking again.
        super.onResume();
        if (this.canJump) {
            this.tryJump();
        } else if (this.gotoSetting && Build.VERSION.SDK_INT >= 23) {
            this.gotoSetting = false;
            List<String> permissions = new ArrayList<String>();
            if (this.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
                permissions.add("android.permission.READ_PHONE_STATE");
            }

            if (this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }

            if (this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            if (permissions.size() == 0) {
                this.showSplash(this, this.container, this.skipView, this);
            } else {
                this.gotoActivity(false);
            }
        }

        // Set last so that the next dismissal or resume goes through tryJump's leaving branch.
        this.canJump = true;
    }

    /**
     * The 500 ms delay is posted on the container, so addSplash runs on the main thread after the
     * layout has been attached. The activity is passed both as host and as listener. If addSplash
     * throws, the activity leaves with failed = true.
     */
    private void showSplash(final Activity activity, final ViewGroup viewGroup, final View view, final ADSplashListener splashListener) {
        this.container.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    splash = ADShow.getInstance().addSplash(activity, viewGroup, view, 0, false, splashListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SplashNotStretchActivity.this.gotoActivity(true);
                }
            }
        }, 500L);

    }

    @Override
    public void onClicked() {
    }

    /**
     * failed is true when the ad could not load or be added, and false after a normal dismissal,
     * after declining the permission dialog, or when the permissions are still missing on return
     * from settings.
     */
    protected abstract void gotoActivity(boolean failed);

    /**
     * The first call while canJump is false only arms it; any call while it is true leaves.
     */
    private void tryJump() {
        if (this.canJump) {
            this.gotoActivity(false);
        } else {
            this.canJump = true;
        }

    }
}
