/*
 * Account requests, each a post through loadBase to one fixed URL, returning the reply object or
 * null on failure.
 */
package com.torderia.common.utils.dataloader;

import cn.aldelio.chengyu.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Account requests; each method builds a fresh parameter map whose keys are the names the server
 * reads.
 */
public class DataLoaderAccount extends DataLoader {

    /**
     * Every URL begins with DataLoader.SERVER, so post's app.server override applies to all of
     * them.
     */
    public static final String GET_USER_INFO = "https://www.app-server.example/Core/client/account/getAccountInfo";// 获取账户信息
    public static final String GET_WX_PUB_BIND_STATUS = "https://www.app-server.example/Core/client/account/getWxPubBindStatus";//获取是否绑定公众号
    public static final String WITHDRAWAL_TO_WX = "https://www.app-server.example/Core/client/account/withdrawalToWX";// 提现
    public static final String GET_COIN_LIST = "https://www.app-server.example/Core/client/account/getCoinList";// 获取金币记录
    public static final String GET_WITHDRAWAL_RECORD = "https://www.app-server.example/Core/client/account/getWithdrawalRecord";// 获取提现记录

    /**
     * The empty map still carries the stored userID and token, which loadBase adds.
     */
    public JSONObject getAccountInfo(BaseActivity activity) {
        HashMap<String, String> map = new HashMap<>();
        return super.loadBase(activity, map, GET_USER_INFO);
    }

    /**
     * Like getAccountInfo, sends only the user fields.
     */
    public JSONObject getWxPubBindStatus(BaseActivity activity) {
        HashMap<String, String> map = new HashMap<>();
        return super.loadBase(activity, map, GET_WX_PUB_BIND_STATUS);
    }

    /**
     * quantity is sent as given, with no check here.
     */
    public JSONObject withdrawalToWX(BaseActivity activity, String quantity) {
        // Sent as a string; a null quantity fails in URL encoding, and the call returns null.
        HashMap<String, String> map = new HashMap<>();
        map.put("quantity", quantity);
        return super.loadBase(activity, map, WITHDRAWAL_TO_WX);
    }

    /**
     * page and pageSize are strings as the caller formats them, e.g. "1" and "20".
     */
    public JSONObject getCoinList(BaseActivity activity, String page, String pageSize) {
        HashMap<String, String> map = new HashMap<>();
        // Paging goes out under the keys pageNow and pageSize.
        map.put("pageNow", page);
        map.put("pageSize", pageSize);
        return super.loadBase(activity, map, GET_COIN_LIST);
    }

    /**
     * Uses the same paging keys as getCoinList, sent to the withdrawal-record URL.
     */
    public JSONObject getWithdrawalRecord(BaseActivity activity, String page, String pageSize) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNow", page);
        map.put("pageSize", pageSize);
        return super.loadBase(activity, map, GET_WITHDRAWAL_RECORD);
    }
}
