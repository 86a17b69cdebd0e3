/*
 * Game requests, each building a string map of the server's field names and posting it through
 * loadBase to a fixed URL, returning the reply object or null on failure. Calls with no fields of
 * their own pass an empty map, so only the stored userID and token go out. Numbers are sent as
 * strings; ChengYuGridView, for one, turns its int section ID and its exCount and costTime values
 * into strings before it calls passSection.
 */
package com.torderia.common.utils.dataloader;

import cn.aldelio.chengyu.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Game requests: levels, collection, tasks, ranking, invites and the idiom chain.
 */
public class DataLoaderGame extends DataLoader {

    /**
     * Each URL starts with SERVER, so the app.server property redirects all of them.
     */
    public static final String GET_NEXT_SECTION = "https://www.app-server.example/Core/client/game/getNextSection";// 获取下一关
    public static final String PASS_SECTION = "https://www.app-server.example/Core/client/game/passSection";// 通关
    public static final String GET_PASS_SECTION_AWARD = "https://www.app-server.example/Core/client/game/getPassSectionAward";// 领取通关奖励
    public static final String COLLECT_CHENGYU = "https://www.app-server.example/Core/client/game/collectChengyu";// 收藏成语
    public static final String GET_TASK_LIST = "https://www.app-server.example/Core/client/game/getTaskList";// 获取任务列表
    public static final String GET_TASK_AWARD = "https://www.app-server.example/Core/client/game/getTaskAward";// 领取任务奖励
    public static final String GET_PASS_COUNT_RANK_LIST = "https://www.app-server.example/Core/client/game/getPassCountRankList";// 通关排行
    public static final String GET_CHENGYU_COLLECTION = "https://www.app-server.example/Core/client/game/getChengyuCollection";// 成语收藏统计
    public static final String GET_CHENGYU_COLLECTION_LIST = "https://www.app-server.example/Core/client/game/getChengyuCollectionList";// 成语收藏列表
    public static final String GET_INVITE_AWARD = "https://www.app-server.example/Core/client/game/getInviteAward";// 领取邀请奖励
    public static final String USER_LINK_INFO = "https://www.app-server.example/Core/client/game/userLinkInfo";// 用户接龙信息
    public static final String GET_LINK_CHENGYU_INFO = "https://www.app-server.example/Core/client/game/getLinkChengyuInfo";// 当前接龙信息
    /**
     * requestLink and linkChengyu are separate posts; nothing here ties one to the other.
     */
    public static final String REQUEST_LINK = "https://www.app-server.example/Core/client/game/requestLink";// 抢接
    public static final String LINK_CHENGYU = "https://www.app-server.example/Core/client/game/linkChengyu";// 提交接龙成语
    public static final String GET_LINK_AWARD = "https://www.app-server.example/Core/client/game/getLinkAward";// 领取接龙奖励
    public static final String GET_VIDEO_LINK_BEAN = "https://www.app-server.example/Core/client/game/getVideoLinkBean";// 看视频领接龙豆

    /**
     * Sends only the user fields that loadBase adds.
     */
    public JSONObject getNextSection(BaseActivity activity) {
        // The diamond infers HashMap<String, String> from loadBase's parameter type.
        return super.loadBase(activity, new HashMap<>(), GET_NEXT_SECTION);
    }

    /**
     * ChengYuGridView calls this after a solved board with e.g. sectionID "12", exCount "3" and
     * costTime from its listener's onFinish map, and treats status 1 in the reply as success.
     */
    public JSONObject passSection(BaseActivity activity, String sectionID, String exCount, String costTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sectionID", sectionID);
        map.put("exCount", exCount);
        map.put("costTime", costTime);
        return super.loadBase(activity, map, PASS_SECTION);
    }

    /**
     * Takes the section whose award is claimed, under the key sectionID, as passSection does.
     */
    public JSONObject getPassSectionAward(BaseActivity activity, String sectionID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sectionID", sectionID);
        return super.loadBase(activity, map, GET_PASS_SECTION_AWARD);
    }

    /**
     * chengyuID goes out as given; nothing here checks it.
     */
    public JSONObject collectChengyu(BaseActivity activity, String chengyuID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("chengyuID", chengyuID);
        return super.loadBase(activity, map, COLLECT_CHENGYU);
    }

    public JSONObject getTaskList(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_TASK_LIST);
    }

    /**
     * taskID is sent as given under the key taskID.
     */
    public JSONObject getTaskAward(BaseActivity activity, String taskID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("taskID", taskID);
        return super.loadBase(activity, map, GET_TASK_AWARD);
    }

    /**
     * The ranking and collection-summary calls take no fields of their own.
     */
    public JSONObject getPassCountRankList(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_PASS_COUNT_RANK_LIST);
    }

    public JSONObject getChengyuCollection(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_CHENGYU_COLLECTION);
    }

    /**
     * collected, pageNow and pageSize are all strings; collected is passed through uninterpreted.
     */
    public JSONObject getChengyuCollectionList(BaseActivity activity, String collected, String pageNow, String pageSize) {
        HashMap<String, String> map = new HashMap<>();
        map.put("collected", collected);
        map.put("pageNow", pageNow);
        map.put("pageSize", pageSize);
        return super.loadBase(activity, map, GET_CHENGYU_COLLECTION_LIST);
    }

    /**
     * The inviting user's ID goes out under inviteUserID, beside the stored userID when one
     * exists.
     */
    public JSONObject getInviteAward(BaseActivity activity, String inviteUserID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("inviteUserID", inviteUserID);
        return super.loadBase(activity, map, GET_INVITE_AWARD);
    }

    /**
     * This call and the next two send only the user fields.
     */
    public JSONObject userLinkInfo(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), USER_LINK_INFO);
    }

    public JSONObject getLinkChengyuInfo(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_LINK_CHENGYU_INFO);
    }

    public JSONObject requestLink(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), REQUEST_LINK);
    }

    /**
     * linkChengyu is sent as given; the caller URL-encodes it first.
     */
    public JSONObject linkChengyu(BaseActivity activity, String linkChengyu) {
        HashMap<String, String> map = new HashMap<>();
        map.put("linkChengyu", linkChengyu);
        return super.loadBase(activity, map, LINK_CHENGYU);
    }

    /**
     * linkRecordID is sent as given under the same key.
     */
    public JSONObject getLinkAward(BaseActivity activity, String linkRecordID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("linkRecordID", linkRecordID);
        return super.loadBase(activity, map, GET_LINK_AWARD);
    }

    /**
     * Sends only the user fields.
     */
    public JSONObject getVideoLinkBean(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_VIDEO_LINK_BEAN);
    }
}
