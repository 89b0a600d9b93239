package com.drasaria.newnettool.other;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 读取手机当前连接的Wi-Fi网络信息
 */
public class EspWifiAdminSimple {

    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    /**
     * The BSSID of the access point the phone is connected to, or null when none is.
     */
    public String getWifiConnectedBssid() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getBSSID();
    }
}
