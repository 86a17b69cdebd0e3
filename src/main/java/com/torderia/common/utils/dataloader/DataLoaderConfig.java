/*
 * Fetches one named configuration entry from the server through DataLoader.loadBase.
 */
package com.torderia.common.utils.dataloader;

import cn.aldelio.chengyu.activity.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class DataLoaderConfig extends DataLoader {

    public static final String GET_CONFIG = "https://www.app-server.example/Core/client/"
            + "config/getConfigDetail";// 获取配置

    /**
     * Sends configName as the only parameter and returns the JSON result from loadBase.
     */
    public JSONObject getConfig(BaseActivity activity, String configName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("configName", configName);
        return super.loadBase(activity, map, GET_CONFIG);
    }

}
