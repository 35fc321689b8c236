/*
 * Callbacks that a rewarded-video loader uses to report loading, caching, showing, exposure,
 * clicks, closing, playback completion, reward and errors back to the app.
 */
package com.ij.f.d.ad;

public interface KSRewardVideoListener {

    /**
     * 视频广告加载后，视频资源缓存成功的回调
     */
    public void onVideoCached();

    /**
     * 视频广告成功加载后的回调
     */
    public void onADLoad();

    /**
     * 广告展示回调
     */
    public void onADShow();

    /**
     * 广告展示异常回调
     *
     */
    public void onError(FADError error);

    /**
     * 广告点击回调
     */
    public void onADClick();
    
    public void onADClose();
    
    public void onADExpose();

    /**
     * 视频播放完毕
     */
    public void onVideoComplete();

    /**
     * 用户需要得到奖励的回调
     */
    public void onReward();
}
