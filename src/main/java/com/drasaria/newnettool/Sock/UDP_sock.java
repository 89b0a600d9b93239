/*
 * Discovers devices on the local network by UDP broadcast and collects their versions. The
 * constructor opens the socket and starts the receive, broadcast and version threads only while no
 * instance is linked; the device lists are static and shared. Loop_broadcast sends a fixed probe
 * periodically and prunes devices that stop replying. udp_recv parses each reply in get_recvinfo
 * into devices. version_reader opens a TCP_sock to each IP not yet in versionIps and waits on
 * getverisok until addVersionDevice records the result. endsock closes the socket, which stops all
 * three threads.
 */
package com.drasaria.newnettool.Sock;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UDP_sock {
    /**
     * Static, so constructing any instance, even one that starts nothing, changes the address that
     * udp_send resolves for the running broadcast.
     */
    private static String strip = null;
    private int nport;
    private Handler handler;
    private HashMap<String, Object> map;
    /**
     * Static guard: only an instance constructed while it is false starts the socket and threads,
     * and udp_recv and Loop_broadcast keep looping only while it stays true.
     */
    private static boolean islink = false;
    private int ncheckcount;
    private ArrayList ncheckitem;
    /**
     * One mark per devices index, set to 1 when that device replies. Loop_broadcast removes
     * unmarked entries and then replaces the array with a fresh one.
     */
    private int[] ncheckremove;
    private boolean isshowing;
    // volatile: version_reader polls it to see that endsock has ended this instance.
    private volatile DatagramSocket udpsock;
    private DatagramPacket recvpack, sendpack;
    private byte[] mbuff;
    private static ArrayList<HashMap<String, Object>> devices = null;
    /**
     * IPs whose version has been recorded. This list is index-aligned with versionDevices.
     */
    private static ArrayList versionIps = null;
    /**
     * One entry per IP in versionIps, at the same index, adding the Ver key.
     */
    private static ArrayList<HashMap<String, Object>> versionDevices = null;
    public TCP_sock tcpsk;
    /**
     * Set when a version query starts and cleared by addVersionDevice; while it is true,
     * version_reader waits before moving to the next device.
     */
    public boolean getverisok = false;
    private static String strvip = null;
    private static String strvdev = null;
    private static String strvmac = null;
    private static String strvver = null;
    private static boolean isupok = false;
    /**
     * Set through setNowstop; while it is true, the broadcast and version threads only sleep a
     * second at a time.
     */
    private static boolean nowstop = false;
    /**
     * Lock for devices, versionIps, versionDevices and the marks, which the receive, broadcast and
     * version threads and itemclean all touch.
     */
    public static Object object = new Object();
    public static ArrayList getVersionDevices() {
        return versionDevices;
    }
    public static String getStrvip() {
        return strvip;
    }
    public static String getStrvdev() {
        return strvdev;
    }
    public static String getStrvmac() {
        return strvmac;
    }
    public static String getStrvver() {
        return strvver;
    }
    public static void setIsupok(boolean isupok) {
        UDP_sock.isupok = isupok;
    }

    /**
     * Order matters: start_open sets islink, which the receive and broadcast loops test. If the
     * port cannot be bound, islink stays false and udpsock null, so all three threads exit at
     * once. The static lists are recreated here, replacing any left by an earlier instance.
     */
    public UDP_sock(String stripw,int nportw,Handler handlerw) {
        strip=stripw;
        nport=nportw;
        handler=handlerw;
        if(!islink) {
            ncheckcount = 0;
            ncheckitem = new ArrayList();
            ncheckremove = new int[1024];
            isshowing = false;
            devices = new ArrayList<HashMap<String, Object>>();
            map = new HashMap<String, Object>();
            versionIps = new ArrayList();
            versionDevices = new ArrayList<HashMap<String, Object>>();
            System.out.println("Udpsock()  start.");
            start_open();
            start_rece();
            start_versions();
        }
    }

    public void itemclean(){
        synchronized (object) {
            devices.clear();
            versionIps.clear();
            versionDevices.clear();
        }
    }

    /**
     * Closing the socket makes the blocked receive throw. Clearing udpsock ends version_reader.
     */
    public void endsock(){
        try {
            System.out.println("??????????????????what");
            recvpack=null;
            // Closing first unblocks the receive in udp_recv.
            udpsock.close();
            // Setting this before udpsock is cleared holds version_reader in its wait loop until
            // udpsock becomes null; the check under the lock then breaks out.
            getverisok = true;
            if (tcpsk != null) tcpsk.endsock();
            udpsock=null;
            // Lets the next constructed instance bind the port again, and stops the receive and
            // broadcast loops at their next check.
            islink=false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //打开UDP端口
    public void start_open()
    {
        try {
            udpsock=new DatagramSocket(nport);
            islink=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //启动接收线程和广播线程
    public void start_rece()
    {
        try {
            mbuff=new byte[1024];
            recvpack=new DatagramPacket(mbuff, mbuff.length);
            new Thread(new udp_recv()).start();
            new Thread(new Loop_broadcast()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //发送固定的设备搜索包，strstr的内容不会被发送
    public void udp_send(String strstr,int ntoport)
    {

        try {
            // The system property newnettool.broadcast points the probe elsewhere (a test host).
            InetAddress serverAddr = InetAddress.getByName(System.getProperty("newnettool.broadcast", strip));
            // Every call sends this same six-byte probe, whatever strstr holds.
            byte[] sendbuff=new byte[]{(byte)0xFF,(byte)0xFF,(byte)0x12,(byte)0x00,(byte)0x04,(byte)0x16};
            sendpack=new DatagramPacket(sendbuff, sendbuff.length, serverAddr, ntoport);
            // The thread reads the sendpack field when it runs, so a later call made before the
            // send replaces the packet it sends.
            new Thread(new udp_send_TH()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public class udp_send_TH implements Runnable {
        public udp_send_TH() {
        }

        @Override
        public void run() {
            try {
                udpsock.send(sendpack);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
    public class udp_recv implements Runnable {
        @Override
        public void run() {
            while (islink) {
                try {

                    // Blocks until a datagram arrives; recvpack and mbuff are reused, so the
                    // received bytes are copied out before parsing.
                    udpsock.receive(recvpack);
                    if (recvpack.getLength() != -1) {
                        byte[] testbyte = Arrays.copyOfRange(recvpack.getData(), recvpack.getOffset(), recvpack.getOffset() + recvpack.getLength());
                        get_recvinfo(testbyte);
                    } else {
                        islink = false;
                        System.out.println("udp_recv()  close.");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //解析设备应答：MAC在5-10字节，IP在11-14，端口在15-16，名称长度在17，名称从18开始
    public void get_recvinfo(byte[] binfo) {
        if (binfo == null || binfo.length < 18) {
            return;
        }
        // The name length byte is signed, so a length of 128 or more reads as negative and is
        // rejected; a length of 4 needs at least 22 bytes.
        if (binfo[17] < 0 || 18 + binfo[17] > binfo.length) {
            return;
        }
        // Masking turns a signed byte such as -64 back into 192 for the dotted address.
        int ip1=binfo[11] & 0xFF;
        int ip2=binfo[12] & 0xFF;
        int ip3=binfo[13] & 0xFF;
        int ip4=binfo[14] & 0xFF;
        String ip=ip1+"."+ip2+"."+ip3+"."+ip4;
        int num = binfo[17];
        byte[] stdname=Arrays.copyOfRange(binfo,18,18+num);

        String apSSID = new String(stdname);
        String mmac="";
        for(int i=0;i<6;i++)
        {
            // Each MAC byte becomes two uppercase hex digits, so 0x0A gives "0A", and the six are
            // joined with colons.
            String hex = Integer.toHexString(binfo[i+5] & 0xFF);
            if(hex.length()==1)
                hex='0'+hex;
            mmac+=hex.toUpperCase();
            if(i!=5)
                mmac+=":";
        }
        map = new HashMap<String, Object>();
        map.put("Device", apSSID);
        map.put("MAC", mmac);
        map.put("IP", ip);
        // HashMap equality compares contents, so a reply with the same name, MAC and IP matches
        // its existing entry. It is marked as seen by index, and only the first 1024 positions can
        // be marked. The lists and marks are shared with the broadcast and version threads, so
        // they are only touched while holding object.
        synchronized (object) {
            // A newly added entry is not marked, so it survives the next prune only if it replies
            // again before then.
            if (devices.contains(map)) {
                int idx = devices.indexOf(map);
                if (idx >= 0 && idx < ncheckremove.length) {
                    ncheckremove[idx] = 1;
                }
            } else {
                System.out.println("false");
                devices.add(map);
            }
        }
        System.out.println(apSSID);
    }

    //定期广播搜索包，每两轮移除未再应答的设备
    public class Loop_broadcast implements Runnable {
        int clearlist=0;
        @Override
        public void run() {
            // Starting k at 5 makes the first probe go out on the second pass, about a second in.
            // After that, k counts up to 6, so probes are about seven seconds apart. j counts
            // probes; the prune runs when j reaches 2, which is every second probe.
            int k=5,j=0;
            while (islink)
            {
                try {
                    if(nowstop){
                        Thread.sleep(1000);
                        continue;
                    }
                    if (k > 5) {
                        isshowing = false;
                        // Marks gathered over the last two probe rounds decide which entries stay.
                        if (j == 2) synchronized (object) {
                            if (UDP_sock.devices.size() != 0) {
                                System.out.println("ncheck??" + devices.size());
                                // From the end, so a removal shifts no entry still to be checked
                                // away from its mark.
                                for (int i = devices.size() - 1; i >= 0; i--) {
                                    if (ncheckremove[i] == 0) {
                                        System.out.println("devices.remove "+devices.get(i));
                                        // versionIps and versionDevices share indices, so the
                                        // IP's position in versionIps selects the matching
                                        // versionDevices entry.
                                        int a=versionIps.indexOf(devices.get(i).get("IP").toString());
                                        if(a>=0){
                                            versionDevices.remove(a);
                                            versionIps.remove(devices.get(i).get("IP").toString());
                                        }
                                        devices.remove(i);
                                    }
                                }
                            }
                            j = 0;
                            // Marks restart from zero for the next two rounds.
                            ncheckremove = new int[1024];
                        }
                        System.out.println("udp_send(\"255.255.255.255\",46000);");
                        udp_send("255.255.255.255", 46000);
                        k = 0;
                        j++;
                    }else
                        k++;
                    Thread.sleep(1000);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void start_versions(){

        new Thread(new version_reader()).start();
    }
    /**
     * Queries the version of each device that is not yet in versionIps, one at a time.
     * getverisok stays true until addVersionDevice or endsock clears it. strvip, strvdev and
     * strvmac hold the device most recently reached.
     */
    class version_reader implements Runnable{
        @Override
        public void run() {
            // Runs until endsock clears udpsock.
            while(udpsock != null){
                if(nowstop){
                    try {
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                for (int i=0; i<devices.size(); i++) {
                    while(getverisok && udpsock != null){
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A prune may have shortened the list while this thread waited.
                    synchronized (object) {
                        if (udpsock == null || i >= devices.size()) break;
                        strvip=devices.get(i).get("IP").toString();
                        strvdev=devices.get(i).get("Device").toString();
                        strvmac=devices.get(i).get("MAC").toString();
                    }
                    // Known IPs are skipped after a 200 ms pause; a new one starts a TCP_sock
                    // query on port 45000 and sets getverisok, so the loop waits before the next
                    // device.
                    if(versionIps.contains(strvip)){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Kept in a field so endsock can end the query that is in progress.
                        tcpsk=new TCP_sock(strvip,45000,handler);
                        tcpsk.Start_readdataver();
                        getverisok = true;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends to versionDevices and versionIps together to keep them aligned, then releases
     * version_reader for the next device.
     */
    public void addVersionDevice(String ip,String dev,String mac,String ver){
        // Same keys as a devices entry, plus Ver.
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("Device", dev);
        map2.put("MAC", mac);
        map2.put("IP", ip);
        map2.put("Ver", ver);
        synchronized (object) {
            versionDevices.add(map2);
            versionIps.add(ip);
        }
        getverisok = false;
    }

    public static void setNowstop(boolean s) {
        nowstop = s;
    }

    /**
     * Posts message 1 to handler every second until the thread is interrupted.
     */
    class show_list implements Runnable{
        public show_list() {

        }

        @Override
        public void run() {
            try {
                while(true){
                    handler.sendEmptyMessage(1);
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
