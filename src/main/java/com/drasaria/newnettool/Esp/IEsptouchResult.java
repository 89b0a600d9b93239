/*
 * Result of one Esptouch attempt: success and cancellation flags, the device BSSID and its
 * address.
 */
package com.drasaria.newnettool.Esp;

import java.net.InetAddress;

public interface IEsptouchResult
{
    boolean isSuc();

    boolean isCancelled();

    String getBssid();

    InetAddress getInetAddress();
}
