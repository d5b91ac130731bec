/*
 * Turns bridge data strings into typed values. Share and package parsing are lenient: bad JSON is
 * logged and read as an empty object, so fields come out as empty strings. Pay parsing is strict
 * and returns null unless the text is JSON with all seven keys.
 */
package com.galratec.guangshitong.utils;

import android.util.Log;

import com.galratec.guangshitong.bean.PayParams;
import com.galratec.guangshitong.bean.ShareBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析页面通过 jsbridge 传来的 json
 */
public class ParseUtils {
    private static final String TAG = "ParseUtils";

    /**
     * 分享内容：title, desc, link, imgUrl
     */
    public static ShareBean parseShareMessage(String data) {
        JSONObject json = parse(data);
        return new ShareBean(json.optString("title"), json.optString("desc"), json.optString("link"),
            json.optString("imgUrl"));
    }

    /**
     * 微信支付参数，不是支付参数时返回 null
     */
    public static PayParams parsePayParams(String data) {
        try {
            JSONObject json = new JSONObject(data);
            return new PayParams(json.getString("appid"), json.getString("partnerid"), json.getString("prepayid"),
                json.getString("noncestr"), json.getString("timestamp"), json.getString("sign"),
                json.getString("package"));
        } catch (JSONException e) {
            Log.i(TAG, "支付参数有误：" + data);
            return null;
        }
    }

    /**
     * 要打开的应用包名
     */
    public static String parsePackage(String data) {
        // Example: {"packageName":"com.example.shop"} gives com.example.shop; text that is not
        // JSON gives an empty string.
        return parse(data).optString("packageName");
    }

    /**
     * Never returns null, so callers can chain optString without checks.
     */
    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Log.i(TAG, "解析失败：" + data);
            return new JSONObject();
        }
    }
}
