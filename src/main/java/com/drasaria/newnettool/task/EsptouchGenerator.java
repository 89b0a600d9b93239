package com.drasaria.newnettool.task;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the packets of one SmartConfig round. Only their lengths carry the information: guide
 * codes 515, 514, 513, 512, then three lengths a byte for the datum (total length, password
 * length, SSID CRC, BSSID CRC, XOR of everything, the phone's IPv4 address, password, SSID) and
 * the BSSID after it.
 */
public class EsptouchGenerator implements IEsptouchGenerator {

    private static final int EXTRA_LEN = 40;
    private static final int EXTRA_HEAD_LEN = 5;
    private static final int[] GUIDE_CODES = {515, 514, 513, 512};

    private final byte[][] mGcBytes2;
    private final byte[][] mDcBytes2;

    public EsptouchGenerator(String apSsid, String apBssid, String apPassword,
                             InetAddress inetAddress, boolean isSsidHidden) {
        byte[] ssid = apSsid.getBytes(StandardCharsets.UTF_8);
        byte[] pwd = apPassword.getBytes(StandardCharsets.UTF_8);
        byte[] bssid = parseBssid(apBssid);
        byte[] ip = inetAddress.getAddress();

        int totalLen = EXTRA_HEAD_LEN + ip.length + pwd.length + ssid.length;
        List<Byte> datum = new ArrayList<>();
        datum.add((byte) totalLen);
        datum.add((byte) pwd.length);
        datum.add((byte) DataCode.crc8(ssid));
        datum.add((byte) DataCode.crc8(bssid));
        datum.add((byte) 0);
        for (byte[] part : new byte[][]{ip, pwd, ssid}) {
            for (byte b : part) datum.add(b);
        }
        int xor = 0;
        for (byte b : datum) xor ^= b & 0xFF;
        datum.set(4, (byte) xor);
        for (byte b : bssid) datum.add(b);

        List<Integer> lengths = new ArrayList<>();
        for (int i = 0; i < datum.size(); i++) {
            byte[] u8s = new DataCode((char) (datum.get(i) & 0xFF), i).getBytes();
            for (int j = 0; j < u8s.length; j += 2) {
                lengths.add(((u8s[j] & 0xFF) << 8 | (u8s[j + 1] & 0xFF)) + EXTRA_LEN);
            }
        }
        mDcBytes2 = new byte[lengths.size()][];
        for (int i = 0; i < mDcBytes2.length; i++) mDcBytes2[i] = new byte[lengths.get(i)];
        mGcBytes2 = new byte[GUIDE_CODES.length][];
        for (int i = 0; i < GUIDE_CODES.length; i++) mGcBytes2[i] = new byte[GUIDE_CODES[i]];
    }

    // "aa:bb:cc:dd:ee:ff" to six bytes; a missing BSSID counts as zeros.
    private static byte[] parseBssid(String apBssid) {
        byte[] bssid = new byte[6];
        if (apBssid != null) {
            String[] parts = apBssid.split(":");
            for (int i = 0; i < parts.length && i < 6; i++) {
                bssid[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        }
        return bssid;
    }

    @Override
    public byte[][] getGCBytes2() {
        return mGcBytes2;
    }

    @Override
    public byte[][] getDCBytes2() {
        return mDcBytes2;
    }
}
