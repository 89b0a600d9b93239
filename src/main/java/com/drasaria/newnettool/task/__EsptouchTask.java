/*
 * Runs one SmartConfig round. A sending loop broadcasts the generator's guide codes for 2 s, then
 * its data codes for 4 s, in turn, to UDP port 7001. Meanwhile a second thread waits on port 18266
 * for device answers. Both loops end on the volatile flag that stop() sets, and stop() also closes
 * both sockets so that blocked calls end at once. Answers are kept once per BSSID in mResults,
 * under the lock that executeForResults also reads them with. An instance runs once, and with no
 * answer it returns a single failed result that carries the cancel state.
 */
package com.drasaria.newnettool.task;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.drasaria.newnettool.Esp.EsptouchResult;
import com.drasaria.newnettool.Esp.IEsptouchListener;
import com.drasaria.newnettool.Esp.IEsptouchResult;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 执行smartConfig：发送引导码和数据码到7001端口，在18266端口等待设备应答
 */
public class __EsptouchTask implements __IEsptouchTask {

    private static final int TARGET_PORT = 7001;
    private static final int LISTEN_PORT = 18266;
    /**
     * The limit is checked only before each 6 s pair of bursts, so a round with no answers can
     * keep sending until about 64 s.
     */
    private static final long TIMEOUT_TOTAL_MS = 58000;
    private static final long GUIDE_CODE_MS = 2000;
    private static final long DATA_CODE_MS = 4000;
    /**
     * At 8 ms a packet, a 2 s guide burst sends at most about 250 packets, cycling through the
     * four guide codes.
     */
    private static final long INTERVAL_MS = 8;
    // A device's answer: one check byte, its BSSID and its IPv4 address.
    private static final int RESULT_LEN = 1 + 6 + 4;

    private final String mApSsid, mApBssid, mApPassword;
    private final Context mContext;
    private final boolean mIsSsidHidden;
    private final List<IEsptouchResult> mResults = new ArrayList<>();
    private volatile boolean mIsInterrupt = false;
    /**
     * Only interrupt() sets this, so a failed result can tell a user cancel apart from a timeout.
     */
    private volatile boolean mIsCancelled = false;
    private boolean mIsExecuted = false;
    private IEsptouchListener mListener;
    private DatagramSocket mSendSocket, mListenSocket;

    public __EsptouchTask(String apSsid, String apBssid, String apPassword, Context context,
                          boolean isSsidHidden) {
        mApSsid = apSsid;
        mApBssid = apBssid;
        mApPassword = apPassword;
        mContext = context;
        mIsSsidHidden = isSsidHidden;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public void interrupt() {
        mIsCancelled = true;
        stop();
    }

    /**
     * Takes the same lock as socket creation, so interrupt() sees either no sockets yet or both of
     * them; before creation only the flag is set, and the send loop then never starts.
     */
    private synchronized void stop() {
        mIsInterrupt = true;
        if (mSendSocket != null) mSendSocket.close();
        if (mListenSocket != null) mListenSocket.close();
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return executeForResults(1).get(0);
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
        // The check and the set happen under one lock, so two calls on one instance cannot both
        // run.
        synchronized (this) {
            if (mIsExecuted) {
                throw new IllegalStateException("the Esptouch task could be executed only once");
            }
            mIsExecuted = true;
        }
        try {
            InetAddress target = InetAddress.getByName(
                    System.getProperty("newnettool.broadcast", "255.255.255.255"));
            IEsptouchGenerator generator = new EsptouchGenerator(mApSsid, mApBssid, mApPassword,
                    localInetAddress(), mIsSsidHidden);
            synchronized (this) {
                mSendSocket = new DatagramSocket();
                mSendSocket.setBroadcast(true);
                // Address reuse must be set before binding, hence the unbound socket that is then
                // bound to port 18266.
                mListenSocket = new DatagramSocket(null);
                mListenSocket.setReuseAddress(true);
                mListenSocket.bind(new InetSocketAddress(LISTEN_PORT));
                // The 200 ms timeout wakes the listener regularly so that it sees the interrupt
                // flag.
                mListenSocket.setSoTimeout(200);
            }
            // Equals the total-length byte that the generator puts first in the datum for an IPv4
            // phone address: SSID "home" and password "secret12" give 4 + 8 + 9 = 21.
            int expectOneByte = mApSsid.getBytes(StandardCharsets.UTF_8).length
                    + mApPassword.getBytes(StandardCharsets.UTF_8).length + 9;
            Thread listener = new Thread(() -> listen(expectOneByte, expectTaskResultCount));
            listener.start();

            long start = System.currentTimeMillis();
            while (!mIsInterrupt && System.currentTimeMillis() - start < TIMEOUT_TOTAL_MS) {
                send(generator.getGCBytes2(), target, GUIDE_CODE_MS);
                send(generator.getDCBytes2(), target, DATA_CODE_MS);
            }
            // Stop first, then join, so the listener has finished adding before the results are
            // read.
            stop();
            listener.join();
        } catch (Exception e) {
            // After stop() the closed sockets make send or receive throw; that exception is
            // expected and dropped, and any other one becomes a RuntimeException.
            if (!mIsInterrupt) {
                throw new RuntimeException(e);
            }
        } finally {
            stop();
        }
        synchronized (mResults) {
            if (mResults.isEmpty()) {
                EsptouchResult failed = new EsptouchResult(false, null, null);
                failed.setIsCancelled(mIsCancelled);
                mResults.add(failed);
            }
            return new ArrayList<>(mResults);
        }
    }

    // Sends the codes in turn, one every 8 ms, for the given time.
    private void send(byte[][] codes, InetAddress target, long durationMs) throws Exception {
        long start = System.currentTimeMillis();
        int i = 0;
        while (!mIsInterrupt && System.currentTimeMillis() - start < durationMs) {
            mSendSocket.send(new DatagramPacket(codes[i], codes[i].length, target, TARGET_PORT));
            // The index wraps, so with the four guide codes the lengths go 515, 514, 513, 512, 515
            // and on.
            i = (i + 1) % codes.length;
            Thread.sleep(INTERVAL_MS);
        }
    }

    private void listen(int expectOneByte, int expectTaskResultCount) {
        byte[] buf = new byte[64];
        while (!mIsInterrupt) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                mListenSocket.receive(packet);
            } catch (SocketTimeoutException e) {
                // A timeout only loops back to recheck the flag; a socket closed by stop() throws
                // another exception, which ends the loop.
                continue;
            } catch (Exception e) {
                break;
            }
            // An answer needs at least 11 bytes and the expected first byte; anything else is
            // ignored.
            if (packet.getLength() < RESULT_LEN || (buf[0] & 0xFF) != expectOneByte) {
                continue;
            }
            // The BSSID becomes 12 lowercase hex digits without colons, such as "240ac41a2b01".
            StringBuilder bssid = new StringBuilder();
            for (int i = 1; i <= 6; i++) {
                bssid.append(String.format("%02x", buf[i] & 0xFF));
            }
            try {
                InetAddress address = InetAddress.getByAddress(new byte[]{buf[7], buf[8], buf[9], buf[10]});
                // With no count expected, the first device that answers ends the task.
                if (addResult(new EsptouchResult(true, bssid.toString(), address))) {
                    synchronized (mResults) {
                        if (mResults.size() >= Math.max(expectTaskResultCount, 1)) stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // A device that answers again is counted once.
    private boolean addResult(EsptouchResult result) {
        synchronized (mResults) {
            for (IEsptouchResult r : mResults) {
                if (r.getBssid().equals(result.getBssid())) return false;
            }
            mResults.add(result);
        }
        // The callback runs outside the lock, on the listener thread.
        if (mListener != null) {
            mListener.onEsptouchResultAdded(result);
        }
        return true;
    }

    // The phone's address on the Wi-Fi network, which the device answers.
    private InetAddress localInetAddress() throws Exception {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // getIpAddress holds the first octet in its lowest byte, so 0x0501A8C0 becomes
        // 192.168.1.5.
        return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8),
                (byte) (ip >> 16), (byte) (ip >> 24)});
    }
}
