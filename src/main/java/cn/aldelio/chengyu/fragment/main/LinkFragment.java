/*
 * Runs the idiom-chain (chengyu relay) screen: it shows the player's relay statistics and the
 * current relay, lets the player claim a turn and submit a four-character idiom, and hands out
 * rewards through rewarded video ads. Each server call runs inside TaskUtil.loadingTask, and its
 * JSONObject result is posted to msgHandler tagged with one of the constants, and handleMessage
 * then updates views or opens popups. The main path is: the link button requests a turn, a
 * successful turn is stored in requestLinkData and opens the entry popup, the submitted idiom
 * opens a success popup, and that popup's video ad claims an award keyed by the stored turn. The
 * add-bean button follows a separate path, where a second video ad grants beans and the two panels
 * are then reloaded.
 */
package cn.aldelio.chengyu.fragment.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.fragment.BaseFragment;

import com.torderia.common.utils.DisplayTool;
import com.torderia.common.utils.MyUtils;
import com.torderia.common.utils.ad.ADListener;
import com.torderia.common.utils.ad.AdDelegater;
import com.torderia.common.utils.dataloader.DataLoaderGame;
import com.torderia.common.utils.task.TaskDelegator;
import com.torderia.common.utils.task.TaskUtil;
import com.torderia.common.widget.popwindow.CommonPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views and popups are all driven from msgHandler; the popup fields hold the window
 * currently on screen, or null once it has been dismissed through its own buttons.
 */
public class LinkFragment extends BaseFragment {

    /**
     * Message codes for msgHandler. Each one names the server call whose JSONObject result the
     * message carries, and handleMessage branches on it.
     */
    protected final static int LOAD_USER_LINK_INFO_DATA = 1;
    public final static int LOAD_LINK_CHENGYU_DATA = 2;
    public final static int LOAD_LINK_DATA_FIRST = 3;
    public final static int LOAD_LINK_DATA_NORMAL = 4;
    public final static int LOAD_REQUEST_LINK_DATA = 5;
    public final static int LOAD_LINK_INFO_DATA = 6;
    public final static int SHOW_GET_AWARD_SUCCESS = 7;
    public final static int LOAD_GET_VIDEO_BEAN_DATA = 8;

    /**
     * Root of the inflated layout, assigned in onCreateView. handleMessage looks up every panel
     * view through it, so results must not arrive before onCreateView has run.
     */
    View mainView = null;
    /**
     * Each popup field is rebuilt every time its show method runs. The close and next buttons null
     * it again, which lets msgHandler check whether that popup is still showing.
     */
    CommonPopupWindow linkPopup, linkSuccess, getAwardSuccess, getVideoBean;

    /**
     * requestLinkData is the last successful turn response, set in the LOAD_REQUEST_LINK_DATA
     * branch. showLinkPopup reads its linkChengyu object, and the award reward reads linkRecord.id
     * from it.
     */
    JSONObject linkData, requestLinkData;

    int totalGetAwardCount = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built before any listener or load is attached, because the later lookups and
        // the handler branches all read from mainView.
        mainView = inflater.inflate(R.layout.main_fragment_link, container, false);

        // Pressing the link button only asks the server for a turn. The entry popup opens later,
        // and only if the reply has status 1.
        mainView.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRequestLinkData();
            }
        });

        // The video ad shown from the link-success popup. Its reward callback is what claims the
        // link award from the server.
        adDelegaterLinkAward = new AdDelegater(getActivity(), new ADListener() {
            @Override
            public void onShow() {
                MobclickAgent.onEvent(getActivity(), "videoAdLinkShow");
            }

            @Override
            public void onError(AdDelegater delegater) {
            }

            @Override
            public void onClose() {
                // Closing or completing the ad preloads the next one, so the get-award button can
                // show a video again without waiting.
                adDelegaterLinkAward.cacheAd();
            }

            @Override
            public void onCache() {
            }

            @Override
            public void onClick() {
                MobclickAgent.onEvent(getActivity(), "videoAdLinkClick");
            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onAdReward() {
                MobclickAgent.onEvent(getActivity(), "videoAdLinkRewarded");
                // The award request is keyed by the turn stored in requestLinkData. It therefore
                // depends on a successful LOAD_REQUEST_LINK_DATA reply having come first. A
                // missing linkRecord or id raises JSONException, which is only printed, and no
                // popup follows.
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        try {
                            JSONObject resultData = new DataLoaderGame().getLinkAward((BaseActivity) getActivity(),
                                    requestLinkData.getJSONObject("linkRecord").getString("id"));
                            Message message = msgHandler.obtainMessage();
                            message.what = SHOW_GET_AWARD_SUCCESS;
                            message.obj = resultData;
                            msgHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                adDelegaterLinkAward.cacheAd();
            }
        });

        // Preloads the first ad as soon as the view is created, so it is ready before the success
        // popup can offer it.
        adDelegaterLinkAward.cacheAd();

        // The second video ad, offered from the get-bean popup. Its reward asks the server for
        // beans and reports the result as LOAD_GET_VIDEO_BEAN_DATA.
        adDelegaterGetLinkBean = new AdDelegater(getActivity(), new ADListener() {
            @Override
            public void onShow() {
                MobclickAgent.onEvent(getActivity(), "videoAdLinkBeanShow");
            }

            @Override
            public void onError(AdDelegater delegater) {
            }

            @Override
            public void onClose() {
                adDelegaterGetLinkBean.cacheAd();
            }

            @Override
            public void onCache() {
            }

            @Override
            public void onClick() {
                MobclickAgent.onEvent(getActivity(), "videoAdLinkBeanClick");
            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onAdReward() {
                MobclickAgent.onEvent(getActivity(), "videoAdLinkBeanRewarded");
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        // The result is posted even when it is null. In that case the handler
                        // branch does nothing, and the bean popup stays open.
                        JSONObject resultData = new DataLoaderGame().getVideoLinkBean((BaseActivity) getActivity());
                        Message message = msgHandler.obtainMessage();
                        message.what = LOAD_GET_VIDEO_BEAN_DATA;
                        message.obj = resultData;
                        msgHandler.sendMessage(message);
                    }
                });
            }

            @Override
            public void onComplete() {
                adDelegaterGetLinkBean.cacheAd();
            }
        });
        adDelegaterGetLinkBean.cacheAd();

        mainView.findViewById(R.id.add_bean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetVideoBean();
            }
        });

        // Both panels load independently. Their two messages may arrive in either order, and each
        // branch touches only its own views.
        loadUserLinkInfoData();
        loadLinkInfoData();

        return mainView;
    }

    /**
     * Assigned in onCreateView; they are only used by listeners and popups created after that
     * point.
     */
    AdDelegater adDelegaterGetLinkBean;
    AdDelegater adDelegaterLinkAward;

    /**
     * Reloads both panels, as after a link (the success popup's next).
     */
    @Override
    public void loadData() {
        loadUserLinkInfoData();
        loadLinkInfoData();
    }

    /**
     * Loads the player's relay statistics. A null reply shows a failure toast and sends no
     * message, so the statistics panel keeps its previous values.
     */
    public void loadUserLinkInfoData() {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                try {
                    JSONObject resultData = new DataLoaderGame().userLinkInfo((BaseActivity) getActivity());

                    if (resultData == null) {
                        makeToast("获取关卡数据失败");
                        return;
                    }

                    Message message = msgHandler.obtainMessage();
                    message.obj = resultData;
                    message.what = LOAD_USER_LINK_INFO_DATA;
                    msgHandler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads the current relay (nowLink) and the last accepted idiom (lastLink) for the main panel.
     * A null reply is handled the same way as in loadUserLinkInfoData.
     */
    public void loadLinkInfoData() {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                try {
                    JSONObject resultData = new DataLoaderGame().getLinkChengyuInfo((BaseActivity) getActivity());

                    if (resultData == null) {
                        makeToast("获取关卡数据失败");
                        return;
                    }

                    Message message = msgHandler.obtainMessage();
                    message.obj = resultData;
                    message.what = LOAD_LINK_INFO_DATA;
                    msgHandler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Asks the server for a turn in the relay. A null reply gives a toast and no popup. Otherwise
     * the handler decides from the reply's status.
     */
    public void loadRequestLinkData() {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                try {
                    JSONObject resultData = new DataLoaderGame().requestLink((BaseActivity) getActivity());

                    if (resultData == null) {
                        makeToast("获取抢接数据异常");
                        return;
                    }

                    Message message = msgHandler.obtainMessage();
                    message.obj = resultData;
                    message.what = LOAD_REQUEST_LINK_DATA;
                    msgHandler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 弹出抢接对话框
     */
    public void showLinkPopup() {

        // The field is replaced on every call. Any earlier popup object is dropped from this
        // field, although nothing here dismisses it.
        linkPopup = null;

        linkPopup = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.main_popup_link_chengyu)//显示的布局，还可以通过设置一个View
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final View view, int layoutResId) {
                        // Closing clears the field as well as dismissing, so the handler's later
                        // isShowing check skips this popup.
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                linkPopup.dismiss();
                                linkPopup = null;
                            }
                        });

                        try {
                            // The first character comes from the server and is shown in a plain
                            // TextView. The player fills in only the other three as EditTexts.
                            final TextView word1 = view.findViewById(R.id.word_1);
                            final EditText word2 = view.findViewById(R.id.word_2);
                            final EditText word3 = view.findViewById(R.id.word_3);
                            final EditText word4 = view.findViewById(R.id.word_4);

                            // A turn reply without linkChengyu, or without linkWord inside it,
                            // gives a toast and dismisses the popup instead of showing an empty
                            // puzzle.
                            if (requestLinkData == null || !requestLinkData.has("linkChengyu")) {
                                makeToast("接龙信息异常");
                                linkPopup.dismiss();
                            } else {
                                if (requestLinkData.getJSONObject("linkChengyu").has("linkWord")) {
                                    word1.setText(requestLinkData.getJSONObject("linkChengyu").getString("linkWord"));
                                } else {
                                    makeToast("接龙信息异常");
                                    linkPopup.dismiss();
                                }

                                TextView sequence = view.findViewById(R.id.sequence);

                                // The sequence is optional. When it is present, e.g. sequence 5,
                                // the label reads 第5个接龙成语.
                                if (requestLinkData.getJSONObject("linkChengyu").has("sequence")) {
                                    sequence.setText("第" + requestLinkData.getJSONObject("linkChengyu").getInt("sequence") + "个接龙成语");
                                }
                            }

                            // Each box is limited to its most recently typed character. When the
                            // text changes to a non-empty value that differs from before, the box
                            // is reset to the last character of the new text. For example, "a"
                            // becomes "ab", which is reduced to "b". The re-entrant call then sees
                            // equal before and after strings and stops.
                            word2.addTextChangedListener(new TextWatcher() {
                                String before = "";
                                String after = "";

                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    before = charSequence.toString();
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    after = charSequence.toString();
                                    if (!before.equals(after) && after.length() > 0) {
                                        word2.setText(after.substring(after.length() - 1, after.length()));
                                        word2.setSelection(after.length());
                                        // Once a character is entered, focus moves on to the next
                                        // box so the three characters can be typed in a row. word4
                                        // is the last box, so its watcher moves focus nowhere.
                                        word3.requestFocus();
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });

                            word3.addTextChangedListener(new TextWatcher() {
                                String before = "";
                                String after = "";

                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    before = charSequence.toString();
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    after = charSequence.toString();
                                    if (!before.equals(after) && after.length() > 0) {
                                        word3.setText(after.substring(after.length() - 1, after.length()));
                                        word3.setSelection(after.length());
                                        word4.requestFocus();
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });

                            word4.addTextChangedListener(new TextWatcher() {
                                String before = "";
                                String after = "";

                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    before = charSequence.toString();
                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    after = charSequence.toString();
                                    if (!before.equals(after) && after.length() > 0) {
                                        word4.setText(after.substring(after.length() - 1, after.length()));
                                        word4.setSelection(after.length());
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });

                            // Submission reads the four views again at click time and joins them,
                            // e.g. 一 + 心 + 一 + 意 → "一心一意".
                            view.findViewById(R.id.link_chengyu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String chengyu = ((TextView) view.findViewById(R.id.word_1)).getText().toString() +
                                            ((EditText) view.findViewById(R.id.word_2)).getText().toString() +
                                            ((EditText) view.findViewById(R.id.word_3)).getText().toString() +
                                            ((EditText) view.findViewById(R.id.word_4)).getText().toString();

                                    // Requires exactly four characters. Because each box keeps at
                                    // most one character, any empty box makes the string shorter
                                    // than four (with a one-character linkWord), and nothing is
                                    // sent.
                                    if (chengyu.length() != 4) {
                                        makeToast("请填写完整的成语");
                                        return;
                                    }

                                    loadLinkChengyuData(chengyu);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOutsideTouchable(true)
                .create();

        // Unlike the other popups, this one is outside-touchable. All of them are centred on the
        // activity's decor view.
        linkPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shows how many coins the award gave. It is opened only from the SHOW_GET_AWARD_SUCCESS
     * branch, after the link video ad has rewarded the player.
     */
    private void showGetAwardSuccess(final int awardQuantity) {

        getAwardSuccess = null;

        getAwardSuccess = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.link_popup_get_link_award_success)//显示的布局，还可以通过设置一个View
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final View view, int layoutResId) {

                        // The link-success popup that started the ad is closed here, so the award
                        // popup replaces it instead of stacking on top.
                        if (linkSuccess != null && linkSuccess.isShowing()) {
                            linkSuccess.dismiss();
                            linkSuccess = null;
                        }

                        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Next reloads both panels before closing, so the main screen
                                // shows the new relay state and statistics.
                                loadLinkInfoData();
                                loadUserLinkInfoData();
                                getAwardSuccess.dismiss();
                                getAwardSuccess = null;
                            }
                        });

                        // A banner is added to the popup only when MyUtils.isAdLimit returns
                        // false. Otherwise the container is left empty.
                        if (!MyUtils.isAdLimit(getActivity())) {
                            LinearLayout adContainer = view.findViewById(R.id.ad_container);
                            new AdDelegater(getActivity(), null).showBanner(adContainer);
                        }


                        TextView coinQuantity = view.findViewById(R.id.coin_quantity);
                        // The quantity is printed after a plus sign and two spaces, e.g.
                        // awardQuantity 20 shows "+  20".
                        coinQuantity.setText("+  " + awardQuantity);

                    }
                })
                .setOutsideTouchable(false)
                .create();

        getAwardSuccess.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Opened when a submitted idiom is accepted (status 1). It offers a close button, a next
     * button, and a video ad for an extra award.
     */
    private void showLinkSuccess() {

        linkSuccess = null;
        linkSuccess = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.link_popup_link_succ)//显示的布局，还可以通过设置一个View
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final View view, int layoutResId) {
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                linkSuccess.dismiss();
                                linkSuccess = null;
                            }
                        });

                        // Next reloads both panels through loadData. Close only dismisses, so the
                        // panels keep their old values until the next load.
                        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                                linkSuccess.dismiss();
                                linkSuccess = null;
                            }
                        });

                        view.findViewById(R.id.get_award).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only starts the video. The award is requested later in
                                // adDelegaterLinkAward's onAdReward, and the award popup then
                                // closes this popup.
                                adDelegaterLinkAward.showVideoAd();
                            }
                        });
                    }
                })
                .setOutsideTouchable(false)
                .create();

        linkSuccess.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Opened from the add-bean button. The popup stays open while the video plays, and the
     * LOAD_GET_VIDEO_BEAN_DATA branch closes it when the bean reply arrives.
     */
    private void showGetVideoBean() {
        getVideoBean = null;
        getVideoBean = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.link_popup_get_bean)//显示的布局，还可以通过设置一个View
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final View view, int layoutResId) {
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getVideoBean.dismiss();
                                getVideoBean = null;
                            }
                        });
                        view.findViewById(R.id.get_video_bean).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adDelegaterGetLinkBean.showVideoAd();
                            }
                        });

                        // When MyUtils.isAdLimit returns true, the video button is hidden, leaving
                        // only close.
                        if(MyUtils.isAdLimit(getActivity())){
                            view.findViewById(R.id.get_video_bean).setVisibility(View.GONE);
                        }
                    }
                })
                .setOutsideTouchable(false)
                .create();

        getVideoBean.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Submits the idiom URL-encoded as UTF-8, e.g. a four-character Chinese idiom becomes twelve
     * %XX escapes (three bytes per character). A null reply sends nothing, so the entry popup
     * stays open for another try.
     */
    public void loadLinkChengyuData(final String linkChengyu) {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                try {
                    JSONObject resultData = new DataLoaderGame().linkChengyu((BaseActivity) getActivity(),
                            URLEncoder.encode(linkChengyu, "utf-8"));

                    // UnsupportedEncodingException is declared by URLEncoder but cannot occur for
                    // UTF-8, since every Java platform must support it.
                    if (resultData != null) {

                        Message message = msgHandler.obtainMessage();
                        message.what = LOAD_LINK_CHENGYU_DATA;
                        message.obj = resultData;
                        msgHandler.sendMessage(message);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Created without an explicit Looper, so it dispatches on the looper of the thread that
     * constructs the fragment. Every view change in the branches below relies on that being the UI
     * thread.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code sent in this file carries a JSONObject or null, so each branch checks for
            // null before reading it.
            JSONObject resultData = (JSONObject) msg.obj;

            switch (msg.what) {
                // Each statistic is optional and updated on its own. For example, linkCount 12 and
                // succLinkCount 3 show 接龙:12次 and 成功接龙:3次, while succRate is shown as the server's
                // string.
                case LOAD_USER_LINK_INFO_DATA:
                    if (resultData != null) {
                        try {
                            if (resultData.has("linkCount")) {
                                TextView linkCount = mainView.findViewById(R.id.user_link_count);
                                linkCount.setText("接龙:" + resultData.getInt("linkCount") + "次");
                            }

                            if (resultData.has("succLinkCount")) {
                                TextView succLinkCount = mainView.findViewById(R.id.user_succ_link_count);
                                succLinkCount.setText("成功接龙:" + resultData.getInt("succLinkCount") + "次");
                            }

                            if (resultData.has("succRate")) {
                                TextView succRate = mainView.findViewById(R.id.user_rate);
                                succRate.setText("成功率：" + resultData.getString("succRate"));
                            }

                            if (resultData.has("rank")) {
                                TextView rank = mainView.findViewById(R.id.user_rank);
                                rank.setText("全国排名：" + resultData.getInt("rank"));
                            }

                            // The bean balance is shown as "x N", e.g. 8 shows "x 8". The bean ad
                            // path reloads this panel after a reward.
                            if (resultData.has("linkBean")) {
                                TextView linkBean = mainView.findViewById(R.id.link_bean);
                                linkBean.setText("x " + resultData.getInt("linkBean"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The server's message is toasted whatever the outcome, and the entry popup is
                // always closed, so a rejected idiom means claiming a new turn.
                case LOAD_LINK_CHENGYU_DATA:
                    if (resultData != null) {
                        try {
                            if (resultData.has("message")) {
                                makeToast(resultData.getString("message"));
                            }

                            if (linkPopup != null && linkPopup.isShowing()) {
                                linkPopup.dismiss();
                                linkPopup = null;
                            }

                            // Only status 1 counts as accepted and opens the success popup. Any
                            // other or missing status reloads both panels to show the relay as it
                            // now stands.
                            if (resultData.has("status") && resultData.getInt("status") == 1) {
                                showLinkSuccess();
                            } else {
                                loadLinkInfoData();
                                loadUserLinkInfoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A turn is granted only with status 1. Only then is the reply kept in
                // requestLinkData and the entry popup opened. Otherwise the reply must contain
                // message, or getString throws and the exception is only printed.
                case LOAD_REQUEST_LINK_DATA:
                    if (resultData != null) {
                        try {
                            if (resultData.has("status") && resultData.getInt("status") == 1) {
                                requestLinkData = resultData;
                                showLinkPopup();
                            } else {
                                makeToast(resultData.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case LOAD_LINK_INFO_DATA:
                    if (resultData != null) {
                        try {
                            // The period and sequence of the current relay form the label, e.g.
                            // period 3, sequence 15 shows 3号接龙 第15次. linkWord is the character the
                            // next idiom must start with.
                            if (resultData.has("nowLink")) {
                                TextView nowWord1 = mainView.findViewById(R.id.now_word_1);
                                nowWord1.setText(resultData.getJSONObject("nowLink").getString("linkWord"));

                                TextView seq = mainView.findViewById(R.id.link_sequence);
                                seq.setText(resultData.getJSONObject("nowLink").getInt("period") + "号接龙 第" + resultData.getJSONObject("nowLink").getInt("sequence") + "次");
                            }
                            // Splits the last accepted idiom into four single-character views,
                            // indices 0 to 3. This assumes linkChengyu has at least four
                            // characters. The nickname and avatar are each set only when present.
                            if (resultData.has("lastLink")) {
                                TextView lastWord1 = mainView.findViewById(R.id.last_word_1);
                                lastWord1.setText(resultData.getJSONObject("lastLink").getString("linkChengyu").substring(0, 1));

                                TextView lastWord2 = mainView.findViewById(R.id.last_word_2);
                                lastWord2.setText(resultData.getJSONObject("lastLink").getString("linkChengyu").substring(1, 2));

                                TextView lastWord3 = mainView.findViewById(R.id.last_word_3);
                                lastWord3.setText(resultData.getJSONObject("lastLink").getString("linkChengyu").substring(2, 3));

                                TextView lastWord4 = mainView.findViewById(R.id.last_word_4);
                                lastWord4.setText(resultData.getJSONObject("lastLink").getString("linkChengyu").substring(3, 4));

                                if (resultData.getJSONObject("lastLink").has("nickname")) {
                                    TextView nickname = mainView.findViewById(R.id.last_link_nickname);
                                    nickname.setText(resultData.getJSONObject("lastLink").getString("nickname"));
                                }

                                if (resultData.getJSONObject("lastLink").has("headimgurl")) {
                                    // The avatar URL from the reply is drawn as a round image into
                                    // last_link_headimg by DisplayTool.
                                    DisplayTool.loadRoundImage(getActivity(), resultData.getJSONObject("lastLink").getString("headimgurl"), mainView.findViewById(R.id.last_link_headimg));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // awardQuantity is required here. A reply without it throws JSONException, and no
                // award popup is shown.
                case SHOW_GET_AWARD_SUCCESS:
                    if (resultData != null) {
                        try {
                            showGetAwardSuccess(resultData.getInt("awardQuantity"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The reward message is toasted if present. The popup is closed and the panels
                // reloaded only while the bean popup is still showing. If the player already
                // closed it, the bean count is not refreshed here.
                case LOAD_GET_VIDEO_BEAN_DATA:
                    if (resultData != null) {
                        try {
                            if (resultData.has("message")) {
                                makeToast(resultData.getString("message"));
                            }

                            if (getVideoBean != null && getVideoBean.isShowing()) {
                                getVideoBean.dismiss();
                                getVideoBean = null;
                                loadUserLinkInfoData();
                                loadLinkInfoData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    };
}
