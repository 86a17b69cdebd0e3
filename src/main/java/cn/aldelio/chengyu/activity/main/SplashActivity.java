/*
 * Gates app start behind privacy consent, a storage permission and a remote base config, then
 * either shows a splash ad or opens MainActivity. Each onResume posts init, which shows the
 * privacy popup until the agree_private local flag is "true", and afterwards sets up the SDKs and
 * checks permissions. Once nothing is lacking, loadConfig registers a user if needed and fetches
 * the config on a worker thread, then posts FINISH or SHOW_AD to msgHandler, which acts on the
 * main thread. The configLoading flag stops repeated resumes from starting a second load, while
 * lackedPermission and grantTimes carry the permission state from one resume to the next.
 */
package cn.aldelio.chengyu.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.app.AppController;

import com.torderia.common.utils.MyUtils;
import com.torderia.common.utils.ad.ADListener;
import com.torderia.common.utils.ad.AdDelegater;
import com.torderia.common.utils.dataloader.DataLoaderConfig;
import com.torderia.common.utils.dataloader.DataLoaderUser;
import com.torderia.common.utils.loading.CustomLoadingBarFactory;
import com.torderia.common.utils.loading.CustomLoadingDialogFactory;
import com.torderia.common.utils.media.SoundManager;
import com.torderia.common.widget.ProgressWebView;
import com.torderia.common.widget.popwindow.CommonPopupWindow;
import com.dyhdyh.widget.loading.LoadingConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen that ends by starting MainActivity and finishing itself, after the ad or straight
 * away depending on the config.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Message codes sent to msgHandler: FINISH opens the main screen, SHOW_AD shows the splash ad
     * first.
     */
    public static final int FINISH = 1;
    public static final int SHOW_AD = 2;
    public static final int FORCE_UPDATE = 3;

    /**
     * Public and static, so it outlives this activity and can be reached from anywhere; it is
     * assigned in initSDK, so it stays null until privacy consent has been given and init has run.
     */
    public static IWXAPI weixinAPI;

    /**
     * Ad host view, assigned in initSDK; initSDK runs before requirePermission can reach
     * loadConfig, so it is set by the time SHOW_AD is handled.
     */
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_splash);
    }

    /**
     * Privacy consent comes first: without it no SDK is set up and no permission is asked. After
     * agreement this runs on every resume, so initSDK and the permission check run again each
     * time.
     */
    private void init() {
        if (!"true".equals(MyUtils.getLocalParam("agree_private"))) {
            showPrivate();
        } else {
            initSDK();
            requirePermission();
        }
    }

    /**
     * Registers the WeChat app, starts Umeng analytics in normal scenario mode, and sets up sound,
     * the loading-view factories and the ad delegate.
     */
    private void initSDK() {
        weixinAPI = WXAPIFactory.createWXAPI(SplashActivity.this, "YOUR_WECHAT_APP_ID", false);
        weixinAPI.registerApp("YOUR_WECHAT_APP_ID");
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(SplashActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        SoundManager.init(SplashActivity.this);

        container = findViewById(R.id.splash_container);

        LoadingConfig.setFactory(new CustomLoadingBarFactory(), new CustomLoadingDialogFactory());
        AdDelegater.getAdDelegater(SplashActivity.this);

        // Defaults the sound setting to "on" only while it is unset; a value the user already
        // chose is left alone.
        if (MyUtils.getLocalParam("voice_switch") == null) {
            MyUtils.setLocalParam("voice_switch", "on");
        }
    }

    /**
     * Counts presses of 开始授权; it is never reset, so after five runtime requests the dialog
     * switches to sending the user to the system settings screen.
     */
    private int grantTimes = 0;

    private void requirePermission() {
        // Below Android 6.0 permissions are granted at install time, so there is nothing to ask
        // and the config is loaded at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadConfig();
        } else {
            // Prunes permissions that are now granted, for example after the user allowed storage
            // in settings, so the alert counts only what is still missing.
            checkPermission();
            if (lackedPermission.size() > 0) {
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppController.getInstance().exit();
                        MobclickAgent.onEvent(SplashActivity.this, "PermissionDeniedExit");
                    }
                };
                DialogInterface.OnClickListener grantListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The answer to the system prompt arrives in onRequestPermissionsResult.
                        checkAndRequestPermission();
                        dialogInterface.dismiss();
                        grantTimes++;
                        MobclickAgent.onEvent(SplashActivity.this, "PermissionGrant");
                    }
                };
                DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens this app's own details page in system settings, where the user can
                        // switch the permission on by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };
                // Presses 0 to 4 offer the runtime prompt; once grantTimes reaches 5 the positive
                // button opens the settings screen instead. The message cites
                // lackedPermission.size(), so with only storage missing it asks for one
                // authorization.
                if (grantTimes < 5) {
                    makeAlert("提示", "《" + getResources().getString(R.string.app_name) + "》运行需要您进行" + lackedPermission.size() + "项授权，请在开始授权后进行授权，否则将无法正常运行。",
                            grantListener, exitListener, "开始授权", "退出应用");
                } else {
                    makeAlert("提示", "《" + getResources().getString(R.string.app_name) + "》运行需要您进行" + lackedPermission.size() + "项授权，请在权限列表中将所需权限置为允许。",
                            settingsListener, exitListener, "去授权", "退出应用");
                }
            } else {
                loadConfig();
            }
        }
    }

    // Set while a config load runs or has ended well. init runs on every resume, and a second load
    // would show the ad or open the main screen again. A failed load clears it, so 重试 or a resume
    // loads again.
    private volatile boolean configLoading = false;

    private void loadConfig() {
        if (configLoading) {
            return;
        }
        // Set on the main thread before the worker starts, so a call from the next resume already
        // sees it.
        configLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userID = MyUtils.getLocalParam("userID");
                String token = MyUtils.getLocalParam("token");
                try {
                    // Auto-registers only when the stored user ID or token is missing or empty; an
                    // existing pair is reused.
                    if (userID == null || userID.length() <= 0 || token == null || token.length() <= 0) {
                        DataLoaderUser userLoader = new DataLoaderUser();
                        JSONObject jsonObject = userLoader.autoRegist(SplashActivity.this);
                        if (jsonObject != null && jsonObject.has("userID") && jsonObject.has("token")) {
                            userID = jsonObject.getString("userID");
                            token = jsonObject.getString("token");
                            // Both values must be non-empty to be stored, so an empty or partial
                            // answer leaves storage untouched and the next load tries registering
                            // again.
                            if (userID.length() > 0 && token.length() > 0) {
                                MyUtils.setLocalParam("userID", userID);
                                MyUtils.setLocalParam("token", token);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Registration errors are not fatal: the config fetch below runs whether or
                    // not registration worked.
                    e.printStackTrace();
                }
                // Fetches the "base" config; a null result or an answer without a "config" object
                // ends in the failure dialog.
                DataLoaderConfig configLoader = new DataLoaderConfig();
                JSONObject jsonObject = configLoader.getConfig(SplashActivity.this, "base");
                if (jsonObject == null) {
                    loadConfigFail("未获取到数据");
                } else {
                    try {
                        if (jsonObject.has("config")) {
                            JSONObject config = jsonObject.getJSONObject("config");
                            // The limit value is saved locally before deciding. With
                            // {"config":{"limit":"1"}} SHOW_AD is posted; with "limit":"0", or no
                            // limit key at all, FINISH goes straight to the main screen.
                            if (config.has("limit")) {
                                MyUtils.setLocalParam("limit", jsonObject.getJSONObject("config").getString("limit"));
                                if ("1".equals(jsonObject.getJSONObject("config").getString("limit"))) {
                                    msgHandler.sendEmptyMessage(SHOW_AD);
                                } else {
                                    msgHandler.sendEmptyMessage(FINISH);
                                }
                            } else {
                                msgHandler.sendEmptyMessage(FINISH);
                            }
                        } else {
                            loadConfigFail("未获取到数据");
                        }
                    } catch (Exception e) {
                        // A malformed answer, such as a config value that is not a JSON object,
                        // lands here and is reported as 异常.
                        e.printStackTrace();
                        loadConfigFail("异常");
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread in loadConfig with a short reason that is shown inside the
     * message.
     */
    private void loadConfigFail(String err) {
        configLoading = false;
        // makeAlert gets the exit listener and then the retry listener, labelled 退出 and 重试 in that
        // same order.
        makeAlert("提示", "加载必要的基础配置信息失败，请确认您的网络正常后重试！（错误信息：" + err + ")"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppController.getInstance().exit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadConfig();
                    }
                }, "退出", "重试");
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so it is bound to the main looper; messages posted by the worker thread in
     * loadConfig are handled on the main thread.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    // Finishing the splash removes it from the back stack, so back from
                    // MainActivity does not return here.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                    break;
                case SHOW_AD:
                    // Of the listener callbacks only onFail moves on, by posting FINISH, so a
                    // failed ad still reaches the main screen.
                    AdDelegater.getAdDelegater(SplashActivity.this).showSplashAD(container, new ADListener() {

                        @Override
                        public void onFail() {
                            msgHandler.sendEmptyMessage(FINISH);
                        }

                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onClick() {

                        }

                        @Override
                        public void onAdReward() {

                        }

                        @Override
                        public void onCached() {

                        }

                        @Override
                        public void onPlayFinish() {

                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        View rootView = findViewById(R.id.splash_container);

        // Posted to the root view so init runs once the view is attached, which lets the privacy
        // popup anchor to the decor view. Because it sits in onResume, init runs again after
        // returning from the permission dialog or the settings screen, and the permission check is
        // repeated each time; the config is loaded only once.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home key events so they do nothing on this screen; every other key
        // takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 进行授权
     */
    private void checkAndRequestPermission() {
        // Copies the set into an array because requestPermissions takes String[]; request code
        // 1024 is not checked when the results come back.
        String[] array = new String[lackedPermission.size()];
        lackedPermission.toArray(array);
        // requestPermissions exists from API 23, and this is reached only through the Android
        // 6.0-and-up branch of requirePermission.
        requestPermissions(array, 1024);
    }

    /**
     * Permissions still needed, starting with external storage write only; entries are removed
     * once granted and never added back.
     */
    Set<String> lackedPermission = new HashSet<>(Collections.singleton(Manifest.permission.WRITE_EXTERNAL_STORAGE));

    /**
     * Drops each permission the user granted; permissions and grantResults are parallel arrays, so
     * index i of one matches index i of the other. Denied entries stay, so the next resume shows
     * the alert again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (lackedPermission.contains(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                lackedPermission.remove(permissions[i]);
            }
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Collects granted entries first and removes them after the loop, since removing from a
        // HashSet while iterating it would throw ConcurrentModificationException.
        Iterator<String> iterator = lackedPermission.iterator();
        ArrayList<String> willRemove = new ArrayList<>();
        while (iterator.hasNext()) {
            String s = iterator.next();
            int result = checkSelfPermission(s);
            if (result == PackageManager.PERMISSION_GRANTED) {
                willRemove.add(s);
            }
        }
        for (String s : willRemove) {
            lackedPermission.remove(s);
        }

    }

    /**
     * Kept in a field so showPrivate can tell whether the popup is already up and the agree button
     * can dismiss it.
     */
    CommonPopupWindow privatePopWindow;

    private void showPrivate() {
        // Since init runs on each resume, this stops a second popup from stacking on one that is
        // still showing.
        if (privatePopWindow != null && privatePopWindow.isShowing()) {
            return;
        }
        CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(this)
                .setView(R.layout.main_popup_private)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        ProgressWebView content = view.findViewById(R.id.private_content);
                        content.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Loads each followed link inside the same view instead of handing
                                // it to another app.
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        content.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView webView, int newProgress) {
                                // Activity.setProgress takes 0 to 10000, so the WebView's 0 to 100
                                // is scaled, e.g. 45 becomes 4500; WebChromeClient has no
                                // setProgress, so the call resolves to the activity.
                                setProgress(newProgress * 100);
                            }
                        });
                        WebSettings webSettings = content.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setAppCacheEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        //加载需要显示的网页
                        content.loadUrl("http://www.app-vendor.example/privacyPolicy.html");
                        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                privatePopWindow.dismiss();
                                // Agreement is stored before init runs, so init now takes the SDK
                                // and permission path instead of reopening this popup.
                                MyUtils.setLocalParam("agree_private", "true");
                                init();
                            }
                        });
                        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppController.getInstance().exit();
                            }
                        });
                    }

                }).setOutsideTouchable(false);

        privatePopWindow = builder.create();
        // Full-screen popup centered on the decor view.
        privatePopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
