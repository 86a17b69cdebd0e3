/*
 * Wraps the server's user endpoints: registration, profile, invite and marquee lists, WeChat
 * binding, feedback, account removal and the review-evidence flow. Each method builds a string map
 * and passes it with its URL to DataLoader.loadBase. The exception is the evidence upload, which
 * goes through loadBaseImage with a file.
 */
package com.torderia.common.utils.dataloader;

import cn.aldelio.chengyu.activity.BaseActivity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderUser extends DataLoader {

    public static final String AUTO_REGIST = "https://www.app-server.example/Core/client/user/autoRegist";// 自动注册
    public static final String GET_USER_INFO = "https://www.app-server.example/Core/client/user/getUserInfo";// 获取用户信息
    public static final String GET_INVITE_LIST = "https://www.app-server.example/Core/client/user/getInviteList";// 获取邀请列表
    public static final String GET_MARQUEE_LIST = "https://www.app-server.example/Core/client/user/getMarqueeList";// 获取跑马灯列表
    public static final String BIND_WEIXIN = "https://www.app-server.example/Core/client/user/bindWeixin";    // 绑定微信
    public static final String FEEDBACK = "https://www.app-server.example/Core/client/user/feedback";// 反馈意见
    public static final String REMOVE_USER = "https://www.app-server.example/Core/client/user/removeUser";// 注销账户
    public static final String GET_COMMENT_STATUS = "https://www.app-server.example/Core/client/user/getCommentStatus";// 获取评论状态
    public static final String ADD_COMMENT_EVIDENCE = "https://www.app-server.example/Core/client/user/addCommentEvidence";// 添加评论证据

    /**
     * Uploads the given file with a fixed appID, always passing "jpg" as the type label regardless
     * of the file.
     */
    public JSONObject addCommentEvidence(BaseActivity activity, File image) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appID", "YOUR_APP_ID");
        return super.loadBaseImage(activity, map, ADD_COMMENT_EVIDENCE, "jpg", image);
    }

    /**
     * Uses the same fixed appID as addCommentEvidence.
     */
    public JSONObject getCommentStatus(BaseActivity activity) {
        HashMap<String, String> map = new HashMap<>();
        map.put("appID", "YOUR_APP_ID");
        return super.loadBase(activity, map, GET_COMMENT_STATUS);
    }

    /**
     * Sends an empty map; getUserInfo, getInviteList, getMarqueeList and removeUser do the same.
     */
    public JSONObject autoRegist(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), AUTO_REGIST);
    }

    public JSONObject getUserInfo(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_USER_INFO);
    }

    public JSONObject getInviteList(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_INVITE_LIST);
    }

    public JSONObject getMarqueeList(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), GET_MARQUEE_LIST);
    }

    /**
     * Passes code unchanged as the only parameter.
     */
    public JSONObject bindWeixin(BaseActivity activity, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        return super.loadBase(activity, map, BIND_WEIXIN);
    }

    /**
     * Sends the feedback text as the content parameter.
     */
    public JSONObject feedback(BaseActivity activity, String content) {
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        return super.loadBase(activity, map, FEEDBACK);
    }

    /**
     * Calls the account-removal endpoint with no parameters.
     */
    public JSONObject removeUser(BaseActivity activity) {
        return super.loadBase(activity, new HashMap<>(), REMOVE_USER);
    }
}
