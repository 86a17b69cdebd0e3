/*
 * Drives the GDT ad SDK for four ad kinds (splash, interstitial, native express and reward video)
 * and forwards their events to an ADListener. Splash events go to the listener given at
 * construction; video events go to the one passed to initVideoAD. Each kind keeps its SDK object
 * in a field, so a load call must come before the matching show call: initInsertAD before
 * showInsertAD, and initVideoAD before showVideoAd. Reward-video readiness is tracked in adLoaded,
 * which the SDK's load callback sets and every show clears. Splash and video failures are reported
 * through onError, passing along the AdDelegater handed to the constructor.
 */
package com.torderia.common.utils.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.chengyu.R;

import com.torderia.common.utils.MathUtil;
import com.torderia.common.utils.ToastUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AdDelegaterGDT {
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_BANNER_POS_ID = "YOUR_GDT_BANNER_POS_ID";
    public static final String GDT_INSERT_POS_ID = "YOUR_GDT_INSERT_POS_ID";
    public static final String GDT_SPLASH_POS_ID = "YOUR_GDT_SPLASH_POS_ID";
    public static final String GDT_STREAM_POS_ID = "YOUR_GDT_STREAM_POS_ID";
    public static final String GDT_VIDEO_POS_ID = "YOUR_GDT_VIDEO_POS_ID";
    /**
     * Minimum and maximum video durations, handed to both the interstitial loader and the native
     * express loader.
     */
    public static final int VIDEO_DURATION_SETTING_MAX = 60;
    public static final int VIDEO_DURATION_SETTING_MIN = 5;
    public static JSONArray nativeADList;
    /**
     * True once the reward video's onADLoad has fired, until the next showVideoAd. This flag, not
     * videoCached, gates showing, and it is what isVideoCached returns.
     */
    private boolean adLoaded;              // 广告加载成功
    private Activity activity;
    private AdDelegater adDelegater;
    private UnifiedInterstitialAD insertAD; // 插屏广告对象
    /**
     * Native views shown by the default listener in initNativeExpressAD, kept so
     * destroyNativeExpressAD can release them.
     */
    private List<NativeExpressADView> nativeExpressADViewList = new ArrayList<NativeExpressADView>();
    private ADListener adListener;
    private RewardVideoAD rewardVideoAD;   // 视频广告对象
    private SplashAD splashAD;
    private boolean videoCached;

    /**
     * Stores the host activity used by every SDK object, the listener for splash events, and the
     * delegate passed back on splash and video errors.
     */
    public AdDelegaterGDT(Activity activity, ADListener adListener, AdDelegater adDelegater) {
        this.activity = activity;
        this.adListener = adListener;
        this.adDelegater = adDelegater;

    }

    public static void init(Activity activity) {
    }

    public void showSplashAD(final ViewGroup skipContainer) {
        Log.i("moneyshake", skipContainer.toString());
        // The skip_view found inside skipContainer is given to the SDK as its custom skip button;
        // the ad is then fetched and shown in the same container.
        splashAD = new SplashAD(this.activity,
                skipContainer.findViewById(R.id.skip_view), GDT_APP_ID, GDT_SPLASH_POS_ID, new SplashADListener() {
            @Override
            public void onADDismissed() {
                adListener.onClose();
            }

            @Override
            public void onNoAD(AdError error) {
                adListener.onError(adDelegater);
            }

            @Override
            public void onADPresent() {
                // 广告展示成功
                adListener.onShow();
            }

            @Override
            public void onADExposure() {
                // 广告曝光
            }

            @Override
            public void onADClicked() {
                adListener.onClick();
            }

            @Override
            public void onADTick(long l) {
                Log.i("moneyshake", skipContainer.getChildCount() + "");
                Log.i("moneyshake", (skipContainer.findViewById(R.id.skip_view) == null) + "");
                // The label is looked up through the container's parent, not the container itself.
                // It shows the remaining milliseconds as rounded seconds: 4600 ms becomes 4.6 and
                // is shown as 5.
                TextView skipView = ((ViewGroup) skipContainer.getParent()).findViewById(R.id.skip_view);
                skipView.setText(String.format("点击跳过 %d", Math.round(l / 1000f)));
            }

            @Override
            public void onADLoaded(long l) {
                // 广告加载成功
            }
        }, 0);
        splashAD.fetchAndShowIn(skipContainer);
        // Made visible only after fetchAndShowIn has been called.
        View skipView = skipContainer.findViewById(R.id.skip_view);
        skipView.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化插屏广告
     */
    public UnifiedInterstitialAD initInsertAD(UnifiedInterstitialADListener _mInsertADListener) {
        // Releases any previous interstitial first, so this object holds at most one at a time.
        destroyInsertAD();
        //广告监听器
        if (null == _mInsertADListener) {
            // This default listener only logs and does not notify adListener, so callers who want
            // close or click events must pass their own.
            _mInsertADListener = new UnifiedInterstitialADListener() {

                @Override
                public void onADReceive() {
                    Log.i("moneyshake", "onADReceive");
                }

                @Override
                public void onVideoCached() {
                    Log.i("moneyshake", "onVideoCached");
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("moneyshake", "adError:" + adError.getErrorMsg() + "," + adError.getErrorCode());
                }

                @Override
                public void onADOpened() {
                    Log.i("moneyshake", "onADOpened");
                }

                @Override
                public void onADExposure() {
                    Log.i("moneyshake", "onADExposure");
                }

                @Override
                public void onRenderSuccess() {
                    // 广告渲染成功
                }

                @Override
                public void onRenderFail() {
                    // 广告渲染失败
                }

                @Override
                public void onADClicked() {
                    Log.i("moneyshake", "onADClicked");
                }

                @Override
                public void onADLeftApplication() {
                    Log.i("moneyshake", "onADLeftApplication");
                }

                @Override
                public void onADClosed() {
                    Log.i("moneyshake", "onADClosed");
                }
            };
        }
        // The ad starts loading right away; showInsertAD later displays it through the stored
        // field.
        insertAD = new UnifiedInterstitialAD(this.activity, GDT_APP_ID, GDT_INSERT_POS_ID, _mInsertADListener);

        //视频广告参数
        VideoOption option = new VideoOption.Builder().build();
        insertAD.setVideoOption(option);
        insertAD.setMinVideoDuration(VIDEO_DURATION_SETTING_MIN); //最少下载点播视频时长
        insertAD.setMaxVideoDuration(VIDEO_DURATION_SETTING_MAX); //最大下载点播视频时长
        insertAD.loadAD();
        return insertAD;
    }

    /**
     * 销毁插屏广告对象
     */
    public void destroyInsertAD() {
        if (insertAD != null) {
            // The ad is closed before it is destroyed, and then the field is cleared so that
            // showInsertAD does nothing until the next initInsertAD.
            insertAD.close();
            insertAD.destroy();
            insertAD = null;
        }
    }

    /**
     * 展示插屏广告
     */
    public void showInsertAD() {
        //展示
        if (insertAD != null) {
            // Does nothing if initInsertAD has not been called or the ad was destroyed.
            insertAD.show();
        }
    }

    /**
     * 初始化信息流广告
     */
    NativeExpressAD initNativeExpressAD(final ViewGroup parentLayout, NativeExpressAD.NativeExpressADListener _nativeExpressADListener) {
        //广告监听器
        if (null == _nativeExpressADListener) {
            // Only this default listener attaches an ad to parentLayout and records it for
            // destroyNativeExpressAD; a caller-supplied listener must do both itself.
            _nativeExpressADListener = new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    if (list.size() > 0) {
                        // Picks one of the returned views by an index from
                        // MathUtil.getNumberBetween over 0 to size minus 1, e.g. 0 to 9 when ten
                        // come back. The view is added to the layout before render is called.
                        NativeExpressADView ad = list.get(MathUtil.getNumberBetween(0, list.size() - 1));

                        parentLayout.addView(ad);
                        ad.render();

                        nativeExpressADViewList.add(ad);
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onRenderFail");
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onRenderSuccess");
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADExposure");
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    // 广告点击时调用
                    Log.i("moneyshake", "onADClicked");
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // 广告关闭时调用
                    if (parentLayout != null && parentLayout.getChildCount() > 0) {
                        parentLayout.removeAllViews();
                        parentLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    Log.i("moneyshake", "onADCloseOverlay");
                }

                @Override
                public void onNoAD(AdError adError) {
                    //没有广告
                    Log.i("moneyshake", "adError:" + adError.getErrorMsg() + "," + adError.getErrorCode());
                }
            };
        }
        NativeExpressAD adItem = new NativeExpressAD(this.activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), GDT_APP_ID, GDT_STREAM_POS_ID, _nativeExpressADListener);
        //视频广告参数
        VideoOption option = new VideoOption.Builder().build();
        if (option != null) {
            adItem.setVideoOption(option);
        }
        adItem.setMinVideoDuration(VIDEO_DURATION_SETTING_MIN); //最少下载点播视频时长
        adItem.setMaxVideoDuration(VIDEO_DURATION_SETTING_MAX); //最大下载点播视频时长
        // Requests 10 ads in one load; the default listener shows only one of them.
        adItem.loadAD(10);

        return adItem;
    }

    public void destroyNativeExpressAD() {
        if (nativeExpressADViewList != null) {
            // Destroys each view recorded by the default listener's onADLoaded.
            for (int i = 0; i < nativeExpressADViewList.size(); i++) {
                nativeExpressADViewList.get(i).destroy();
            }
        }
    }

    /**
     * Returns adLoaded, meaning whether onADLoad has fired since the last load started, rather
     * than the videoCached flag.
     */
    public boolean isVideoCached() {
        return adLoaded;
    }

    /**
     * 初始化视频广告
     */
    public void initVideoAD(final ADListener adListener) {
        Log.i("moneyshake", "cacahe GDT");
        // Both flags are reset before the new load, so a true left over from an earlier ad cannot
        // let showVideoAd proceed.
        adLoaded = false;
        videoCached = false;
        // 1. 初始化激励视频广告
        rewardVideoAD = new RewardVideoAD(this.activity, GDT_APP_ID, GDT_VIDEO_POS_ID, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.i("moneyshake", "onADLoad");
                adLoaded = true;
            }

            @Override
            public void onVideoCached() {
                Log.i("moneyshake", "onVideoCached");
                videoCached = true;
            }

            @Override
            public void onADShow() {
                Log.i("moneyshake", "onADShow");
                adListener.onShow();
            }

            @Override
            public void onADExpose() {
                Log.i("moneyshake", "onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // Reward, show, click, completion and close are each forwarded one to one; errors
                // pass along the constructor's adDelegater.
                adListener.onAdReward();

            }

            @Override
            public void onADClick() {
                adListener.onClick();
                Log.i("moneyshake", "onADClick");
            }

            @Override
            public void onVideoComplete() {
                Log.i("moneyshake", "onVideoComplete");
                adListener.onComplete();
            }

            @Override
            public void onADClose() {
                Log.i("moneyshake", "onADClose");
                adListener.onClose();
            }

            @Override
            public void onError(AdError adError) {
                adListener.onError(adDelegater);
            }
        }, true);

        // 2. 加载激励视频广告
        rewardVideoAD.loadAD();
    }

    /**
     * 展示视频广告
     */
    public void showVideoAd() {
        // 3. 展示激励视频广告，并预加载下一个
        if (rewardVideoAD == null || !adLoaded) {
            // Shown when initVideoAD was never called or the current load has not yet reached
            // onADLoad.
            ToastUtil.show("视频广告尚未加载完成");
            return;
        }

        // After showing, the same object immediately starts loading the next video. The flags are
        // then cleared, so the next show waits for that load's onADLoad.
        rewardVideoAD.showAD();
        rewardVideoAD.loadAD();
        adLoaded = false;
        videoCached = false;
    }
}
