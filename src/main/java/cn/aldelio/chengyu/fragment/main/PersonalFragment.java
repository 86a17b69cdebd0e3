/*
 * Shows the player's profile tab: nickname and avatar, a leaderboard of levels passed, idiom
 * counts, and popups for the privacy policy, a paged grid of collected or cleared idioms, and one
 * idiom's details. Each network call runs inside TaskUtil.loadingTask through a TaskDelegator, and
 * each result is wrapped in a Message and posted to msgHandler. The handler's handleMessage fills
 * the shared arrays rankData, inviteData and collectionData and writes into the views. The three
 * adapters read those arrays by position, so a handler update followed by notifyDataSetChanged is
 * what refreshes a list. onCreateView must have run before any result arrives, because the handler
 * looks views up in mainView.
 */
package cn.aldelio.chengyu.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;
import cn.aldelio.chengyu.app.AppController;
import cn.aldelio.chengyu.fragment.BaseFragment;

import com.torderia.common.utils.DisplayTool;
import com.torderia.common.utils.MyUtils;
import com.torderia.common.utils.dataloader.DataLoaderGame;
import com.torderia.common.utils.dataloader.DataLoaderUser;
import com.torderia.common.utils.task.TaskDelegator;
import com.torderia.common.utils.task.TaskUtil;
import com.torderia.common.widget.ProgressWebView;
import com.torderia.common.widget.popwindow.CommonPopupWindow;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab fragment; data loading starts in onResume rather than onCreateView, so the tab
 * refreshes each time it comes back into view.
 */
public class PersonalFragment extends BaseFragment {

    /**
     * Message.what codes for msgHandler. Each loader posts one code with its JSONObject result in
     * obj; the two *_CHANGE codes carry no object and are posted by the handler itself to refresh
     * an adapter.
     */
    protected final static int LOAD_USER_INFO_DATA_OK = 1;
    protected final static int LOAD_INVITE_INFO_DATA_OK = 2;
    protected final static int INVITE_DATA_CHANGE = 3;
    protected final static int RANK_DATA_CHANGE = 4;
    protected final static int LOAD_RANK_DATA_OK = 5;
    protected final static int LOAD_CHENGYU_COLLECTION_DATA = 6;
    protected final static int LOAD_CHENGYU_COLLECTED_LIST_DATA = 7;
    /**
     * Posted after a collect toggle; the handler does nothing with it, because showDesc has
     * already flipped the icon and the local entry before the request returns.
     */
    protected final static int LOAD_COLLECT_CHENGYU_DATA = 8;

    /**
     * Inflated root of the tab, kept so msgHandler can find the nickname, avatar and count views
     * when results arrive later.
     */
    View mainView = null;

    /**
     * Backing data for the adapters, read directly by position. rankData is replaced on each
     * non-empty load, inviteData only grows, and collectionData is swapped for the latest page's
     * list.
     */
    JSONArray rankData = new JSONArray();
    JSONArray inviteData = new JSONArray();
    JSONArray collectionData = new JSONArray();
    RankAdapter adapterRank;
    InviteAdapter adapterInvite;
    CollectedAdapter adapterCollected;

    /**
     * Each popup field holds the instance last built, so its own button handlers can dismiss it.
     */
    CommonPopupWindow privatePopWindow;
    CommonPopupWindow collectedRecordPopWindow;
    CommonPopupWindow chengyuDescPopup;

    /**
     * Page index sent with each collected-list request, starting at 0. "prev" clamps it at 0 and
     * "next" has no upper bound here. Both list types share it, so switching type keeps the
     * current page number.
     */
    int pageNow = 0;
    int pageSize = 20;
    /**
     * Which list the record popup shows: "1" for cleared idioms, anything else is treated as "0"
     * for collected idioms.
     */
    String collectedType = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.main_fragment_personal, container, false);

        // Starts the third-party login by sending an auth request through the API object held
        // statically by SplashActivity. The scope asks for user info, and the transaction tag
        // "login" goes with the request.
        mainView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.transaction = "login";
                SplashActivity.weixinAPI.sendReq(req);
            }
        });
        // The privacy link rebuilds and shows the policy popup on every tap.
        mainView.findViewById(R.id.tv_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivate();
            }
        });

        // The popup is built first so that adapterCollected exists; the list request then fills it
        // for the current type and page.
        mainView.findViewById(R.id.collected_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectionRecord();
                loadCollectedListData(collectedType);
            }
        });

        // The main list shows the rank adapter. The invite adapter is created here too, so
        // INVITE_DATA_CHANGE has an adapter to notify.
        ListView list = mainView.findViewById(R.id.list);
        adapterInvite = new InviteAdapter(getActivity());
        adapterRank = new RankAdapter(getActivity());
        list.setAdapter(adapterRank);

        return mainView;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so a login finished while the tab was hidden shows the new
        // nickname and avatar next time.
        super.onResume();

        loadData();
    }

    @Override
    public void loadData() {
        // Runs three requests one after another and posts each result under its own code. They
        // share one try block, so an exception in an earlier request skips the later ones. The
        // user-info and rank results are posted even when null, and the handler checks for null.
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                try {
                    JSONObject result = new DataLoaderUser().getUserInfo((BaseActivity) getActivity());
                    Message msg = msgHandler.obtainMessage();
                    msg.obj = result;
                    msg.what = LOAD_USER_INFO_DATA_OK;
                    msgHandler.sendMessage(msg);

                    result = new DataLoaderGame().getPassCountRankList((BaseActivity) getActivity());
                    msg = msgHandler.obtainMessage();
                    msg.obj = result;
                    msg.what = LOAD_RANK_DATA_OK;
                    msgHandler.sendMessage(msg);

                    result = new DataLoaderGame().getChengyuCollection((BaseActivity) getActivity());
                    msg = msgHandler.obtainMessage();
                    msg.obj = result;
                    msg.what = LOAD_CHENGYU_COLLECTION_DATA;
                    msgHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes only the idiom counts. Unlike loadData, a null result is dropped here and not
     * posted.
     */
    public void loadCollectionData() {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                JSONObject result = new DataLoaderGame().getChengyuCollection((BaseActivity) getActivity());
                if (result != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = LOAD_CHENGYU_COLLECTION_DATA;
                    msg.obj = result;
                    msgHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Requests one page of the chosen list. The page and size go as strings, for example pageNow 2
     * and pageSize 20 become "2" and "20". A null result is dropped, so the grid keeps its old
     * page.
     */
    public void loadCollectedListData(final String collected) {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                JSONObject result = new DataLoaderGame().getChengyuCollectionList((BaseActivity) getActivity(), collected, pageNow + "", pageSize + "");
                if (result != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = LOAD_CHENGYU_COLLECTED_LIST_DATA;
                    msg.obj = result;
                    msgHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds a full-screen popup that shows the policy page in a WebView. The user must press
     * agree or exit, because touches outside the popup are disabled below.
     */
    private void showPrivate() {
        privatePopWindow = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.main_popup_private)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        ProgressWebView webView = view.findViewById(R.id.private_content);
                        // Returning true after loading the URL in the same view keeps every link
                        // inside the popup instead of handing it to another app.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        // Window progress runs from 0 to 10000, so the WebView's 0–100 percent is
                        // multiplied by 100; for example 50 becomes 5000.
                        webView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onProgressChanged(WebView view, int newProgress) {
                                getActivity().setProgress(newProgress * 100);
                            }
                        });
                        WebSettings webSettings = webView.getSettings();
                        // JavaScript and DOM storage are turned on because the policy page is a
                        // web page that may need them.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setAppCacheEnabled(true);
                        webSettings.setDomStorageEnabled(true);
                        webView.loadUrl("http://www.idiomgame.example/privacyPolicy_chengyu.html");

                        // Agreeing closes the popup and stores "agree_private" as "true" through
                        // MyUtils.setLocalParam.
                        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                privatePopWindow.dismiss();
                                MyUtils.setLocalParam("agree_private", "true");
                            }
                        });
                        // Declining the policy exits the whole app through AppController.
                        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppController.getInstance().exit();
                            }
                        });
                    }
                })
                .setOutsideTouchable(false)
                .create();

        privatePopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void showCollectionRecord() {
        // A new popup and adapter are built on each open, so the handler always notifies the grid
        // that is showing.
        collectedRecordPopWindow = null;
        collectedRecordPopWindow = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.personal_popup_collected_record)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final View view, int layoutResId) {
                        // Clearing the field after dismiss drops the reference to the closed
                        // popup.
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collectedRecordPopWindow.dismiss();
                                collectedRecordPopWindow = null;
                            }
                        });

                        // Sets the title to match collectedType and normalises any value other
                        // than "1" to "0", so the toggle below only ever sees those two values.
                        if ("1".equals(collectedType)) {
                            collectedType = "1";
                            TextView title = view.findViewById(R.id.title);
                            title.setText("通关成语");
                        } else {
                            collectedType = "0";
                            TextView title = view.findViewById(R.id.title);
                            title.setText("收藏成语");
                        }
                        // Switches between the two lists, updates the title, and reloads using the
                        // current pageNow.
                        view.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if ("1".equals(collectedType)) {
                                    collectedType = "0";
                                    TextView title = view.findViewById(R.id.title);
                                    title.setText("收藏成语");
                                } else {
                                    collectedType = "1";
                                    TextView title = view.findViewById(R.id.title);
                                    title.setText("通关成语");
                                }
                                loadCollectedListData(collectedType);
                            }
                        });
                        // Tapping a cell opens the detail popup for that position in
                        // collectionData, anchored under the tapped cell.
                        GridView list = view.findViewById(R.id.list);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> a, View v, int index, long id) {
                                showDesc(index, v);
                            }
                        });
                        // The field is set before the grid uses the adapter; until then the
                        // handler skips notifying and only stores collectionData.
                        adapterCollected = new CollectedAdapter(getActivity());
                        list.setAdapter(adapterCollected);
                        // Each paging tap changes pageNow and sends a new request. The grid
                        // changes only when a result with a "list" key arrives.
                        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pageNow++;
                                loadCollectedListData(collectedType);
                            }
                        });
                        view.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // From page 0, "prev" goes to -1, is clamped back to 0, and page 0
                                // is requested again.
                                pageNow--;
                                if (pageNow < 0)
                                    pageNow = 0;
                                loadCollectedListData(collectedType);
                            }
                        });
                    }
                })
                .setOutsideTouchable(false)
                .create();

        // Centred over the activity's decor view so the full-screen popup covers the whole window.
        collectedRecordPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * index is the cell's position in the current page of collectionData. The popup reads that
     * entry when it is built and again on each collect tap, so it depends on the page not having
     * changed in between.
     */
    private void showDesc(final int index, View v) {
        chengyuDescPopup = null;
        chengyuDescPopup = new CommonPopupWindow.Builder(getActivity())
                .setView(R.layout.game_popup_jieda)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        try {
                            // Each entry must hold a "chengyuData" object with word, pinyin,
                            // explanation and derivation; if any of these is missing, a
                            // JSONException stops the rest of the setup, including the collect
                            // button's listener.
                            JSONObject info = collectionData.getJSONObject(index).getJSONObject("chengyuData");
                            TextView t = view.findViewById(R.id.chengyu);
                            t.setText("成语：" + info.getString("word") + "(" + info.getString("pinyin") + ")");
                            t = view.findViewById(R.id.desc);
                            t.setText("释义：" + info.getString("explanation"));
                            t = view.findViewById(R.id.derivation);
                            t.setText("出处：" + info.getString("derivation"));

                            // The icon shows collected only when the entry has "collected" equal
                            // to 1; a missing key or any other value shows the uncollected icon.
                            if (collectionData.getJSONObject(index).has("collected") && collectionData.getJSONObject(index).getInt("collected") == 1)
                                ((ImageView) view.findViewById(R.id.collect)).setImageResource(R.drawable.main_icon_collected);
                            else
                                ((ImageView) view.findViewById(R.id.collect)).setImageResource(R.drawable.main_icon_uncollected);
                            // The tag is read back as an int in the click handler below, so it
                            // must be an Integer. A missing "collected" key counts as 0, as it
                            // does for the icon above.
                            view.findViewById(R.id.collect).setTag(collectionData.getJSONObject(index).optInt("collected"));
                            // Sends the collect request by id, then flips the icon, the entry's
                            // "collected" value and the tag without waiting for the reply.
                            // Flipping the entry means a later detail popup for the same cell
                            // shows the new state.
                            view.findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        final String chengyuId = collectionData.getJSONObject(index).getJSONObject("chengyuData").getString("id");
                                        loadCollectChengyuData(chengyuId);
                                        if ((int) v.getTag() == 1) {
                                            ((ImageView) v).setImageResource(R.drawable.main_icon_uncollected);
                                            collectionData.getJSONObject(index).put("collected", 0);
                                            v.setTag(0);
                                        } else {
                                            ((ImageView) v).setImageResource(R.drawable.main_icon_collected);
                                            collectionData.getJSONObject(index).put("collected", 1);
                                            v.setTag(1);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOutsideTouchable(true)
                .create();

        // Touches outside close this popup, unlike the two full-screen ones.
        chengyuDescPopup.showAsDropDown(v);
    }

    /**
     * Sends a collect request for one idiom id. The reply is posted only when non-null, and the
     * handler ignores it.
     */
    public void loadCollectChengyuData(final String chengyuID) {
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                JSONObject result = new DataLoaderGame().collectChengyu((BaseActivity) getActivity(), chengyuID);
                if (result != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = LOAD_COLLECT_CHENGYU_DATA;
                    msg.obj = result;
                    msgHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment, so
     * handleMessage runs there and can touch views.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every code is cast the same way; the two *_CHANGE messages carry no object, so
            // result is null for them and is not read.
            JSONObject result = (JSONObject) msg.obj;
            switch (msg.what) {
                // Sets the nickname and avatar only for the keys that are present, so a partial
                // reply updates only those fields.
                case LOAD_USER_INFO_DATA_OK:
                    if (result != null) {
                        try {
                            if (result.has("nickname")) {
                                TextView title = mainView.findViewById(R.id.user_title);
                                title.setText(result.getString("nickname"));
                            }
                            if (result.has("headimg")) {
                                ImageView icon = mainView.findViewById(R.id.user_icon);
                                DisplayTool.loadRoundImage(getActivity(), result.getString("headimg"), icon);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Invite entries are appended to inviteData, not replaced; an empty list changes
                // nothing and triggers no refresh.
                case LOAD_INVITE_INFO_DATA_OK:
                    try {
                        if (result.has("list")) {
                            JSONArray list = result.getJSONArray("list");
                            if (list.length() > 0) {
                                for (int i = 0; i < list.length(); i++)
                                    inviteData.put(list.get(i));
                                msgHandler.sendEmptyMessage(INVITE_DATA_CHANGE);
                            }
                        } else if (result.has("message")) {
                            makeToast(result.getString("message"));
                        } else {
                            makeToast("解析异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_RANK_DATA_OK:
                    // loadData posts this even when the request failed.
                    if (result == null)
                        break;
                    try {
                        if (result.has("list")) {
                            JSONArray list = result.getJSONArray("list");
                            if (list.length() > 0) {
                                // the rank list is reloaded on every resume, so replace the old entries
                                rankData = new JSONArray();
                                for (int i = 0; i < list.length(); i++)
                                    rankData.put(list.get(i));
                                msgHandler.sendEmptyMessage(RANK_DATA_CHANGE);
                            }
                        } else if (result.has("message")) {
                            makeToast(result.getString("message"));
                        } else {
                            makeToast("解析异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case INVITE_DATA_CHANGE:
                    adapterInvite.notifyDataSetChanged();
                    break;
                // Posted by the rank branch after rankData is replaced, so the adapter count and
                // rows are read again.
                case RANK_DATA_CHANGE:
                    adapterRank.notifyDataSetChanged();
                    break;
                // Counts are shown as the returned value followed by "个成语"; for example "12"
                // becomes "12个成语". A missing key leaves that view unchanged.
                case LOAD_CHENGYU_COLLECTION_DATA:
                    if (result != null) {
                        try {
                            if (result.has("chengyuAppearCount")) {
                                TextView count = mainView.findViewById(R.id.chengyu_appear);
                                count.setText(result.getString("chengyuAppearCount") + "个成语");
                            }
                            if (result.has("chengyuCollectedCount")) {
                                TextView count = mainView.findViewById(R.id.chengyu_collected);
                                count.setText(result.getString("chengyuCollectedCount") + "个成语");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Any reply with a "list" key replaces collectionData, even an empty list, which
                // empties the grid; otherwise the server's message or a generic error is shown as
                // a toast.
                case LOAD_CHENGYU_COLLECTED_LIST_DATA:
                    try {
                        if (result.has("list")) {
                            collectionData = result.getJSONArray("list");
                            if (adapterCollected != null)
                                adapterCollected.notifyDataSetChanged();
                        } else if (result.has("message")) {
                            makeToast(result.getString("message"));
                        } else {
                            makeToast("获取数据异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Nothing to update: the collect toggle in showDesc already changed the UI and the
                // local entry.
                case LOAD_COLLECT_CHENGYU_DATA:
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Rows come straight from inviteData by position; getItem and getItemId return fixed
     * placeholders, so callers cannot look items up through the adapter.
     */
    public class InviteAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public InviteAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return inviteData.length();
        }

        @Override
        public Object getItem(int id) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            InviteViewHolder holder;
            if (convertView == null) {
                holder = new InviteViewHolder();
                convertView = mInflater.inflate(R.layout.main_cell_invite, null);
                holder.nickname = convertView.findViewById(R.id.user_title);
                holder.headimg = convertView.findViewById(R.id.user_icon);
                holder.getAward = convertView.findViewById(R.id.get_award);
                convertView.setTag(holder);
            } else {
                holder = (InviteViewHolder) convertView.getTag();
            }

            // Nickname and avatar are set only when present, so a recycled row may still show the
            // previous entry's values for a missing key.
            try {
                if (inviteData.getJSONObject(position).has("nickname"))
                    holder.nickname.setText(inviteData.getJSONObject(position).getString("nickname"));

                if (inviteData.getJSONObject(position).has("headimg"))
                    DisplayTool.loadRoundImage(getActivity(), inviteData.getJSONObject(position).getString("headimg"), holder.headimg);
                // A new listener is set on each bind so the button captures this row's position.
                // The award request reads inviteUserID for that position when it runs and shows
                // any server message as a toast.
                holder.getAward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                            @Override
                            public void processTask() {
                                try {
                                    final String inviteUserID = inviteData.getJSONObject(position).getString("inviteUserID");
                                    JSONObject result = new DataLoaderGame().getInviteAward((BaseActivity) getActivity(), inviteUserID);
                                    if (result != null && result.has("message")) {
                                        makeToast(result.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public final class InviteViewHolder {
        public TextView nickname;
        public ImageView headimg;
        public Button getAward;
    }

    /**
     * Leaderboard rows read from rankData by position; item lookups return fixed placeholders as
     * in the invite adapter.
     */
    public class RankAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public RankAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return rankData.length();
        }

        @Override
        public Object getItem(int id) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        /**
         * Uses the same holder reuse as the invite rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            if (convertView == null) {
                holder = new RankViewHolder();
                convertView = mInflater.inflate(R.layout.main_cell_rank, null);
                holder.nickname = convertView.findViewById(R.id.user_title);
                holder.headimg = convertView.findViewById(R.id.user_icon);
                holder.passCount = convertView.findViewById(R.id.pass_count);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }

            try {
                if (rankData.getJSONObject(position).has("nickname"))
                    holder.nickname.setText(rankData.getJSONObject(position).getString("nickname"));

                if (rankData.getJSONObject(position).has("headimg"))
                    DisplayTool.loadRoundImage(getActivity(), rankData.getJSONObject(position).getString("headimg"), holder.headimg);

                // Pass count is shown with the level suffix; for example "35" becomes "35关".
                if (rankData.getJSONObject(position).has("sectionPassCount"))
                    holder.passCount.setText(rankData.getJSONObject(position).getString("sectionPassCount") + "关");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public final class RankViewHolder {
        public TextView nickname;
        public ImageView headimg;
        public TextView passCount;
    }

    /**
     * Grid cells for the collected-record popup, reading the current page in collectionData.
     */
    class CollectedAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public CollectedAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return collectionData.length();
        }

        @Override
        public Object getItem(int id) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        /**
         * Each cell shows the four characters of an idiom with their pinyin above them, in views
         * named pinyin_1..4 and word_1..4.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CollectedViewHolder holder;
            if (convertView == null) {
                holder = new CollectedViewHolder();
                convertView = mInflater.inflate(R.layout.personal_popup_collected_cell, null);
                holder.layout = convertView.findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (CollectedViewHolder) convertView.getTag();
            }

            try {
                JSONObject chengyuData = collectionData.getJSONObject(position).getJSONObject("chengyuData");
                // Needs exactly four syllables; for example "yi ma dang xian" splits into four
                // parts, while a string using the other separator gives one part, so the second
                // split runs.
                String[] pinyins = chengyuData.getString("pinyin").split(" ");
                // pinyin may also be separated by full-width spaces
                if (pinyins.length != 4)
                    pinyins = chengyuData.getString("pinyin").split("　");
                // The word must have at least four characters, one for each cell slot.
                char[] wordChars = chengyuData.getString("word").toCharArray();
                for (int i = 1; i <= 4; i++) {
                    // The view ids are looked up by name at runtime, so the cell layout must
                    // define ids from pinyin_1 to pinyin_4 and from word_1 to word_4.
                    TextView text = holder.layout.findViewById(getResources().getIdentifier("pinyin_" + i, "id", getContext().getPackageName()));
                    text.setText(pinyins[i - 1]);
                    text = holder.layout.findViewById(getResources().getIdentifier("word_" + i, "id", getContext().getPackageName()));
                    text.setText(String.valueOf(wordChars[i - 1]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    class CollectedViewHolder {
        public LinearLayout layout;
    }
}
