/*
 * Wraps six server endpoints for two reward flows: the daily reward and the reward for binding a
 * public account. Each flow has a status query, a report that its reward video was watched, and a
 * claim. Every method builds a string map of parameters and passes it with its URL to
 * DataLoader.loadBase, returning that JSON.
 */
package com.torderia.common.utils.dataloader;

import cn.aldelio.chengyu.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderCoreAward extends DataLoader {

    public static final String DAILY_AWARD_VIDEO_DONE = "https://www.app-server.example/Core/client/award/dailyAwardVideoDone";// 上报已观看每日奖励视频
    public static final String GET_DAILY_AWARD = "https://www.app-server.example/Core/client/award/getDailyAward";// 获取每日奖励
    public static final String GET_DAILY_AWARD_STATUS = "https://www.app-server.example/Core/client/award/getDailyAwardStatus";    // 获取每日奖励观看状况
    public static final String BIND_PUB_AWARD_VIDEO_DONE = "https://www.app-server.example/Core/client/award/bindPubAwardVideoDone";// 上报已观看绑定公众号奖励视频
    public static final String GET_BIND_PUB_AWARD = "https://www.app-server.example/Core/client/award/getBindPubAward";// 获取绑定公众号额外奖励
    public static final String GET_BIND_PUB_AWARD_STATUS = "https://www.app-server.example/Core/client/award/getBindPubAwardStatus";    // 获取绑定公众号奖励状况

    /**
     * Reports a watched daily reward video, sending the ad platform name as adPlatform.
     */
    public JSONObject dailyAwardVideoDone(BaseActivity activity, String adPlatform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("adPlatform", adPlatform);
        return super.loadBase(activity, map, DAILY_AWARD_VIDEO_DONE);
    }

    /**
     * Sends an empty parameter map, like the other status and claim calls in this class.
     */
    public JSONObject getDailyAward(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_DAILY_AWARD);
    }

    public JSONObject getDailyAwardStatus(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_DAILY_AWARD_STATUS);
    }

    /**
     * Same report as dailyAwardVideoDone, sent to the bind-account reward endpoint instead.
     */
    public JSONObject bindPubAwardVideoDone(BaseActivity activity, String adPlatform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("adPlatform", adPlatform);
        return super.loadBase(activity, map, BIND_PUB_AWARD_VIDEO_DONE);
    }

    public JSONObject getBindPubAward(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_BIND_PUB_AWARD);
    }

    public JSONObject getBindPubAwardStatus(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_BIND_PUB_AWARD_STATUS);
    }
}
