/*
 * Collects the context, platform id, channel id, the game's order and optional extra fields, and
 * builds the parameter map for the pay-order request.
 */
package com.midevio.master.entity.pay;

import android.content.Context;

import com.midevio.master.http.JSMasterHttp;

import java.util.Map;

/**
 * Pay-order request: the game's order with the platform and channel it is paid through.
 */
public class JSMasterPayChannel {
    private Context context;
    private String platformId;
    private String channelId;
    private JSMasterCpPayInfo cpPayInfo;
    private Map<String, Object> extraParamsMap;

    public JSMasterPayChannel(Context context, String platformId, String channelId, JSMasterCpPayInfo cpPayInfo, Map<String, Object> extraParamsMap) {
        this.context = context;
        this.platformId = platformId;
        this.channelId = channelId;
        this.cpPayInfo = cpPayInfo;
        this.extraParamsMap = extraParamsMap;
    }

    /**
     * Copies the order into snake_case keys on top of the common fields. cpPayInfo must be
     * non-null, or the first getter call fails.
     */
    public Map<String, Object> build() {
        Map<String, Object> params = JSMasterHttp.commonParams(context);
        params.put("platform_id", platformId);
        params.put("channel_id", channelId);
        params.put("money", cpPayInfo.getMoney());
        params.put("product_name", cpPayInfo.getProductName());
        params.put("server_id", cpPayInfo.getServerId());
        params.put("role_id", cpPayInfo.getRoleId());
        params.put("role_name", cpPayInfo.getRoleName());
        params.put("cp_order_id", cpPayInfo.getCpOrderId());
        // Extras go in last, so any key they share with a standard field replaces it. For example,
        // an extra money of 1 overrides the order's money.
        if (extraParamsMap != null) {
            params.putAll(extraParamsMap);
        }
        return params;
    }
}
