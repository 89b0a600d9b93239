// Stand-in for the weather-station gateways the app talks to (a device these machines lack).
// It answers from its own state, never with a canned frame, and listens on this machine only:
//  - discovery on UDP 127.0.0.1:46000: the probe FF FF 12 00 04 16 gets one reply per gateway;
//  - the command port, TCP 45000 on each gateway's own loopback address: reads are answered from
//    the gateway's state, writes change it;
//  - the firmware update (0x43): it connects back to the phone and fetches the image;
//  - SmartConfig on UDP 127.0.0.1:7001: it decodes SSID and password from the packet lengths and
//    answers the phone on UDP 18266.
// Run on its own: java stubs/hosts/gateway/GatewayStub.java
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class GatewayStub {

    public static final int DISCOVERY_PORT = 46000, COMMAND_PORT = 45000, SMARTCONFIG_PORT = 7001;

    /** One gateway: its identity and the state its commands read and write. */
    public static class Device {
        public final String name, address, version;
        public final byte[] mac;
        public final boolean extraSensors;
        // upload servers
        public volatile String wuId, wuPassword, wcId, wcKey, wbId = "", wbPassword = "", wbStation = "";
        public volatile int wuAuto = 1, wcAuto = 1, ambInterval = 1;
        // settings (0x30): RF frequency, sensor type, clock offset from this machine's, time zone
        public volatile int frequency = 1, sensorType = 0, timeZone = 32;
        public volatile long clockOffset = 0;
        // rain totals in tenths of a mm, calibration offsets, gains (0x34, 0x38, 0x36)
        public volatile int rainRate = 12, rainDaily = 34, rainWeekly = 56, rainMonthly = 789, rainYearly = 4321;
        public volatile int calInTemp, calInHumi, calAbs, calRel, calOutTemp, calOutHumi, calWindDir;
        public volatile int gain1wm2 = 1000, gainUv = 100, gainSolar = 100, gainWind = 100, gainRain = 100;
        // last firmware image received: size and CRC32
        public volatile int updateSize = -1;
        public volatile long updateCrc;
        // set: the next firmware update drops its connection (a reset) after reading the size
        public volatile boolean resetsUpdate;
        public final List<String> log = new ArrayList<>();

        public Device(String name, String address, String mac, String version, String wuId,
                      String wuPassword, boolean extraSensors) {
            this.name = name;
            this.address = address;
            this.version = version;
            this.mac = new byte[6];
            String[] parts = mac.split(":");
            for (int i = 0; i < 6; i++) this.mac[i] = (byte) Integer.parseInt(parts[i], 16);
            this.wuId = wuId;
            this.wuPassword = wuPassword;
            this.wcId = "";
            this.wcKey = "";
            this.extraSensors = extraSensors;
        }

        void print(String line) {
            synchronized (log) { log.add(line); }
            System.out.println("[" + name + "] " + line);
        }

        /** Restores the factory state that a reset (0x41) brings back. */
        void reset() {
            wuId = wuPassword = wcId = wcKey = wbId = wbPassword = wbStation = "";
            calInTemp = calInHumi = calAbs = calRel = calOutTemp = calOutHumi = calWindDir = 0;
            gain1wm2 = 1000; gainUv = gainSolar = gainWind = gainRain = 100;
            rainDaily = rainWeekly = rainMonthly = rainYearly = 0;
        }
    }

    public final List<Device> devices = new ArrayList<>();
    private final List<AutoCloseable> sockets = new ArrayList<>();
    private final List<Thread> listeners = new ArrayList<>();

    /** The two gateways of a run: a WH one and an EasyWeather one, each on its own address. */
    public static GatewayStub standard() {
        GatewayStub stub = new GatewayStub();
        stub.devices.add(new Device("WH2650A-WIFI1A2B", "127.0.0.1", "24:0A:C4:1A:2B:01",
                "WH2650A_V1.4.9", "IWH2650A1", "whpass", true));
        stub.devices.add(new Device("EasyWeather-WIFI3C4D", "127.0.0.2", "24:0A:C4:3C:4D:02",
                "EasyWeather_V1.4.7", "", "", false));
        return stub;
    }

    public Device device(String namePart) {
        for (Device d : devices) if (d.name.contains(namePart)) return d;
        return null;
    }

    public static void main(String[] args) throws Exception {
        standard().start();
        System.out.println("gateway stand-in running; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    public GatewayStub start() throws IOException {
        DatagramSocket discovery = new DatagramSocket(new InetSocketAddress("127.0.0.1", DISCOVERY_PORT));
        sockets.add(discovery);
        listeners.add(thread(() -> discovery(discovery)));
        for (Device d : devices) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(d.address, COMMAND_PORT));
            sockets.add(server);
            listeners.add(thread(() -> accept(server, d)));
        }
        DatagramSocket smartConfig = new DatagramSocket(new InetSocketAddress("127.0.0.1", SMARTCONFIG_PORT));
        sockets.add(smartConfig);
        listeners.add(thread(() -> smartConfig(smartConfig, devices.get(0))));
        return this;
    }

    /** Returns once the ports are free: a socket closed while its thread waits in it is released when that thread ends. */
    public void stop() throws InterruptedException {
        synchronized (sockets) {
            for (AutoCloseable s : sockets) {
                try { s.close(); } catch (Exception ignored) { }
            }
            sockets.clear();
        }
        for (Thread t : listeners) t.join();
        listeners.clear();
    }

    private static Thread thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---- frames: FF FF cmd len payload checksum, len = frame length - 2, checksum = sum of cmd..payload

    static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFF;
        f[2] = (byte) cmd;
        f[3] = (byte) (f.length - 2);
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = checksum(f, f.length - 1);
        return f;
    }

    static byte checksum(byte[] f, int end) {
        byte sum = 0;
        for (int i = 2; i < end; i++) sum += f[i];
        return sum;
    }

    /** Big-endian field writer, the byte order the app reads. */
    static class Out extends ByteArrayOutputStream {
        Out b(int v) { write(v); return this; }
        Out s(int v) { return b(v >> 8).b(v); }
        Out i(int v) { return s(v >> 16).s(v); }
        Out str(String v) {
            byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
            b(bytes.length);
            write(bytes, 0, bytes.length);
            return this;
        }
    }

    static int u16(byte[] f, int at) { return (f[at] & 0xFF) << 8 | (f[at + 1] & 0xFF); }
    static int i32(byte[] f, int at) { return u16(f, at) << 16 | u16(f, at + 2); }
    static String str(byte[] f, int at) { return new String(f, at + 1, f[at] & 0xFF, StandardCharsets.UTF_8); }

    // ---- discovery

    private void discovery(DatagramSocket socket) {
        byte[] probe = {(byte) 0xFF, (byte) 0xFF, 0x12, 0x00, 0x04, 0x16};
        byte[] buf = new byte[64];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                if (p.getLength() != probe.length
                        || !java.util.Arrays.equals(java.util.Arrays.copyOf(buf, probe.length), probe)) continue;
                for (Device d : devices) {
                    Out o = new Out();
                    o.write(d.mac, 0, 6);
                    o.write(InetAddress.getByName(d.address).getAddress(), 0, 4);
                    o.s(COMMAND_PORT).str(d.name);
                    byte[] body = o.toByteArray();
                    // FF FF 12, a two-byte length, then MAC, IPv4, port, name; checksum last
                    byte[] reply = new byte[body.length + 6];
                    reply[0] = reply[1] = (byte) 0xFF;
                    reply[2] = 0x12;
                    reply[3] = (byte) ((reply.length - 2) >> 8);
                    reply[4] = (byte) (reply.length - 2);
                    System.arraycopy(body, 0, reply, 5, body.length);
                    reply[reply.length - 1] = checksum(reply, reply.length - 1);
                    socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    d.print("discovery probe from " + p.getSocketAddress() + ": answered");
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- command port

    private void accept(ServerSocket server, Device d) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (sockets) { sockets.add(s); }
                thread(() -> serve(s, d));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s, Device d) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                if ((head[0] & 0xFF) != 0xFF || (head[1] & 0xFF) != 0xFF) {
                    d.print("bad frame start, closing");
                    return;
                }
                byte[] f = new byte[(head[3] & 0xFF) + 2];
                System.arraycopy(head, 0, f, 0, 4);
                in.readFully(f, 4, f.length - 4);
                if (checksum(f, f.length - 1) != f[f.length - 1]) {
                    d.print(String.format("command 0x%02X: bad checksum, ignored", f[2]));
                    continue;
                }
                byte[] answer = command(d, f);
                if (answer != null) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** Applies one command to the gateway's state and makes its answer. */
    byte[] command(Device d, byte[] f) {
        int cmd = f[2] & 0xFF;
        Out o = new Out();
        String said;
        switch (cmd) {
            case 0x20:
                o.str(d.wuId).str(d.wuPassword).b(d.wuAuto);
                said = "Wunderground id " + d.wuId;
                break;
            case 0x21:
                d.wuId = str(f, 4);
                d.wuPassword = str(f, 5 + (f[4] & 0xFF));
                d.wuAuto = f[f.length - 2];
                said = "Wunderground id set to " + d.wuId;
                break;
            case 0x22:
                o.str(d.wbId).str(d.wbPassword).str(d.wbStation).b(1);
                said = "WeatherBug id " + d.wbId;
                break;
            case 0x24:
                o.str(d.wcId).str(d.wcKey).b(d.wcAuto);
                said = "Weathercloud id " + d.wcId;
                break;
            case 0x25:
                d.wcId = str(f, 4);
                d.wcKey = str(f, 5 + (f[4] & 0xFF));
                d.wcAuto = f[f.length - 2];
                said = "Weathercloud id set to " + d.wcId;
                break;
            case 0x1E:
                o.b(d.ambInterval);
                said = "Ambient interval " + d.ambInterval;
                break;
            case 0x1F:
                d.ambInterval = f[4];
                said = "Ambient interval set to " + d.ambInterval;
                break;
            case 0x30: {
                int utc = (int) (System.currentTimeMillis() / 1000 + d.clockOffset);
                o.b(d.frequency).b(d.sensorType).i(utc).b(d.timeZone);
                said = "settings: frequency " + d.frequency + ", sensor " + d.sensorType + ", time zone " + d.timeZone + ", time " + utc;
                break;
            }
            case 0x31:
                d.frequency = f[4];
                d.sensorType = f[5];
                d.clockOffset = i32(f, 6) - System.currentTimeMillis() / 1000;
                d.timeZone = f[10] & 0xFF;
                said = "settings set: frequency " + d.frequency + ", sensor " + d.sensorType + ", time zone " + d.timeZone + ", time " + i32(f, 6);
                break;
            case 0x32:
                liveData(d, o);
                said = "live data";
                break;
            case 0x34:
                o.i(d.rainRate).i(d.rainDaily).i(d.rainWeekly).i(d.rainMonthly).i(d.rainYearly);
                said = "rain: day " + d.rainDaily + ", week " + d.rainWeekly + ", month " + d.rainMonthly + ", year " + d.rainYearly;
                break;
            case 0x35:
                d.rainDaily = i32(f, 4);
                d.rainWeekly = i32(f, 8);
                d.rainMonthly = i32(f, 12);
                d.rainYearly = i32(f, 16);
                said = "rain set: day " + d.rainDaily + ", week " + d.rainWeekly + ", month " + d.rainMonthly + ", year " + d.rainYearly;
                break;
            case 0x36:
                o.s(d.gain1wm2).s(d.gainUv).s(d.gainSolar).s(d.gainWind).s(d.gainRain);
                said = "gains";
                break;
            case 0x37:
                d.gain1wm2 = u16(f, 4);
                d.gainUv = u16(f, 6);
                d.gainSolar = u16(f, 8);
                d.gainWind = u16(f, 10);
                d.gainRain = u16(f, 12);
                said = "gains set: 1wm2 " + d.gain1wm2 + ", uv " + d.gainUv + ", solar " + d.gainSolar + ", wind " + d.gainWind + ", rain " + d.gainRain;
                break;
            case 0x38:
                o.s(d.calInTemp).b(d.calInHumi).i(d.calAbs).i(d.calRel).s(d.calOutTemp).b(d.calOutHumi).s(d.calWindDir);
                said = "calibration";
                break;
            case 0x39:
                d.calInTemp = (short) u16(f, 4);
                d.calInHumi = f[6];
                d.calAbs = i32(f, 7);
                d.calRel = i32(f, 11);
                d.calOutTemp = (short) u16(f, 15);
                d.calOutHumi = f[17];
                d.calWindDir = (short) u16(f, 18);
                said = "calibration set: in temp " + d.calInTemp + ", in humi " + d.calInHumi + ", abs " + d.calAbs + ", rel " + d.calRel
                        + ", out temp " + d.calOutTemp + ", out humi " + d.calOutHumi + ", wind dir " + d.calWindDir;
                break;
            case 0x50:
                o.str(d.version);
                said = "version " + d.version;
                break;
            case 0x40:
                // Reboot only logs and answers here. The state, this connection and the listening
                // sockets all stay as they were, whereas a gateway that really restarts loses its
                // open connections.
                said = "reboot";
                break;
            case 0x41:
                d.reset();
                said = "reset to factory settings";
                break;
            case 0x42:
                // Nothing changes here: smartConfig decodes packets from start() on, whether or
                // not this command came. A SmartConfig (ESP-Touch) device decodes only after it
                // has been put into that mode.
                said = "SmartConfig mode";
                break;
            case 0x43: {
                String host = (f[4] & 0xFF) + "." + (f[5] & 0xFF) + "." + (f[6] & 0xFF) + "." + (f[7] & 0xFF);
                int port = u16(f, 8);
                said = "firmware update from " + host + ":" + port;
                thread(() -> update(d, host, port));
                break;
            }
            default:
                d.print(String.format("command 0x%02X: unknown, no answer", cmd));
                return null;
        }
        d.print(String.format("command 0x%02X: %s", cmd, said));
        return frame(cmd, o.toByteArray());
    }

    /** Live readings with the calibration offsets applied; the WH gateway adds its sensor blocks. */
    private static void liveData(Device d, Out o) {
        // The readings are fixed numbers, moved only by the stored calibration offsets and gains,
        // unlike a real gateway, which reports what its sensors measure.
        o.b(0x1A).b(0x2B).b(0x3C)                  // sensor ids: indoor, outdoor 1, outdoor 2
                .s(215 + d.calInTemp).b(45 + d.calInHumi)
                .i(10132 + d.calAbs).i(10132 + d.calAbs + d.calRel)
                .s(123 + d.calOutTemp).b(67 + d.calOutHumi)
                .s((270 + d.calWindDir + 360) % 360)
                .s(35 * d.gainWind / 100).s(52 * d.gainWind / 100)
                .i(4567 * d.gainSolar / 100).s(120 * d.gainUv / 100).b(3)
                .b(0);                             // battery bits: all normal
        if (d.extraSensors) {
            // 0x51 soil block: id, battery, two spare, moisture, solar (4), UVI
            o.b(0x51).b(0x5A).b(0).s(0).b(38).i(4567 * d.gainSolar / 100).b(3);
            // 0x41 PM2.5 block: id, PM2.5, PM10, battery
            o.b(0x41).b(0x6B).s(125).s(230).b(0);
            // 0x40 rain gauge block: id, battery, two spare, rate, day (2), week, month, year, five spare
            o.b(0x40).b(0x7C).b(0).s(0).s(d.rainRate).s(d.rainDaily).i(d.rainWeekly).i(d.rainMonthly).i(d.rainYearly)
                    .i(0).b(0);
        }
    }

    /** Fetches a firmware image from the phone: the WH gateway in big-endian 1460-byte chunks,
     *  the others in little-endian 1024-byte chunks. */
    private static void update(Device d, String host, int port) {
        boolean wh = d.name.contains("WH");
        int chunk = wh ? 1460 : 1024;
        try (Socket s = connect(host, port)) {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            out.write("user1".getBytes(StandardCharsets.US_ASCII));
            byte[] size = new byte[4];
            in.readFully(size);
            if (d.resetsUpdate) {
                s.setSoLinger(true, 0);
                d.print("firmware update: connection reset");
                return;
            }
            int total = wh ? i32(size, 0)
                    : (size[0] & 0xFF) | (size[1] & 0xFF) << 8 | (size[2] & 0xFF) << 16 | (size[3] & 0xFF) << 24;
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            String ask = "start";
            while (image.size() < total) {
                out.write(ask.getBytes(StandardCharsets.US_ASCII));
                byte[] part = new byte[ask.equals("start") ? chunk : Math.min(chunk, total - image.size())];
                in.readFully(part);
                image.write(part, 0, Math.min(part.length, total - image.size()));
                ask = "continue";
            }
            out.write("end".getBytes(StandardCharsets.US_ASCII));
            CRC32 crc = new CRC32();
            crc.update(image.toByteArray());
            // The image is only measured: its size and CRC32 are kept and nothing is installed, so
            // the version that 0x50 reports stays as constructed, whereas a real firmware update
            // replaces the running firmware.
            d.updateCrc = crc.getValue();
            d.updateSize = image.size();
            d.print("firmware received: " + d.updateSize + " bytes, CRC32 " + Long.toHexString(d.updateCrc));
            readToEnd(in);
        } catch (IOException e) {
            d.print("firmware update failed: " + e);
        }
    }

    // The phone opens its update port as it sends 0x43, so the first tries may come too early.
    private static Socket connect(String host, int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return new Socket(host, port);
            } catch (IOException e) {
                if (i == 30) throw e;
                try { Thread.sleep(100); } catch (InterruptedException ignored) { }
            }
        }
    }

    private static void readToEnd(InputStream in) {
        try {
            while (in.read() != -1) { }
        } catch (IOException ignored) { }
    }

    // ---- SmartConfig: three lengths a byte (high nibbles, sequence, low nibbles), each less 40

    private void smartConfig(DatagramSocket socket, Device d) {
        byte[] buf = new byte[1024];
        int[] last = new int[3];
        Integer[] datum = new Integer[256];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                // The lengths come from ordinary UDP datagrams on a fixed local port, and only
                // devices.get(0) decodes them. An ESP-Touch device instead takes the lengths of
                // the Wi-Fi frames it overhears while sniffing.
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            last[0] = last[1];
            last[1] = last[2];
            last[2] = p.getLength() - 40;
            if (last[1] < 256 || last[1] > 256 + 127 || last[0] > 255 || last[2] > 255 || last[0] < 0 || last[2] < 0) continue;
            int index = last[1] - 256;
            int value = (last[0] & 0x0F) << 4 | (last[2] & 0x0F);
            int crc = (last[0] & 0xF0) | (last[2] >> 4);
            if (crc8(new byte[]{(byte) value, (byte) index}) != crc) continue;
            datum[index] = value;
            byte[] done = decoded(datum);
            if (done == null) continue;
            int pwdLen = datum[1];
            String password = new String(done, 9, pwdLen, StandardCharsets.UTF_8);
            String ssid = new String(done, 9 + pwdLen, datum[0] - 9 - pwdLen, StandardCharsets.UTF_8);
            d.print("SmartConfig: SSID \"" + ssid + "\", password \"" + password + "\"");
            try {
                byte[] answer = new byte[11];
                answer[0] = (byte) (int) datum[0];   // SSID and password lengths + 9
                System.arraycopy(d.mac, 0, answer, 1, 6);
                System.arraycopy(InetAddress.getByName(d.address).getAddress(), 0, answer, 7, 4);
                socket.send(new DatagramPacket(answer, answer.length,
                        new InetSocketAddress(p.getAddress(), 18266)));
                d.print("SmartConfig: answered " + p.getAddress().getHostAddress() + ":18266");
            } catch (IOException e) {
                return;
            }
            java.util.Arrays.fill(datum, null);
        }
    }

    // The whole datum once every byte of it (and the BSSID after it) has come and its XOR checks.
    private static byte[] decoded(Integer[] datum) {
        if (datum[0] == null) return null;
        int total = datum[0] + 6;
        byte[] bytes = new byte[total];
        int xor = 0;
        for (int i = 0; i < total; i++) {
            if (datum[i] == null) return null;
            bytes[i] = (byte) (int) datum[i];
            if (i < datum[0] && i != 4) xor ^= datum[i];
        }
        return xor == datum[4] ? bytes : null;
    }

    static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
        }
        return crc;
    }
}
