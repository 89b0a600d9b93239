/*
 * Holds the outcome of one provisioning attempt: success, the device's BSSID and its network
 * address are fixed at construction. Only the cancelled flag can change later, through
 * setIsCancelled, and it starts false.
 */
package com.drasaria.newnettool.Esp;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {

    private final boolean mIsSuc;
    private final String mBssid;
    private final InetAddress mInetAddress;
    private boolean mIsCancelled;

    public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress) {
        mIsSuc = isSuc;
        mBssid = bssid;
        mInetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return mIsSuc;
    }

    @Override
    public boolean isCancelled() {
        return mIsCancelled;
    }

    public void setIsCancelled(boolean isCancelled) {
        mIsCancelled = isCancelled;
    }

    @Override
    public String getBssid() {
        return mBssid;
    }

    @Override
    public InetAddress getInetAddress() {
        return mInetAddress;
    }
}
