/*
 * Serves a raw resource file to TCP clients in chunks, driven by text commands. The constructor
 * starts an accept thread on port 7000, and each accepted client gets a Server_recv thread that
 * reads commands into the shared content buffer. "user" loads the resource through readUpdateFile
 * and replies with its size as four big-endian bytes; "start" sends the first 1460-byte chunk;
 * each "continue" sends the next chunk until the file end. Every reply goes out through
 * Server_send on the current out stream, and a closed or failed read ends the connection through
 * CloseConn.
 */
package com.drasaria.newnettool.Sock;

import android.app.Activity;

import com.drasaria.newnettool.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Listens on port 7000 on its own thread. Each accepted connection replaces in and out, so sending
 * and receiving always use the most recently accepted client, and gets a Server_recv.
 */
public class TcpServer_sock extends Activity
{
    private ServerSocket mServerSocket;
    private Socket client;
    private DataInputStream in = null;
    private DataOutputStream out = null;
    /**
     * Receive buffer reused by every read; only the first l bytes of a read are valid, so
     * Server_recv copies exactly l bytes before decoding.
     */
    private byte[] content = new byte[1460];

    /**
     * Holds the resource bytes loaded on "user"; the start and continue branches index into it
     * with fileL.
     */
    private byte[] UpdateFilebuffer;
    public TcpServer_sock() {
        // Accepting runs on its own thread, so the constructor returns.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The port is bound once; if binding fails, the exception ends this thread and
                    // no client is ever accepted.
                    mServerSocket = new ServerSocket(7000);
                    System.out.println("start...");
                    client = null;
                    while (true) {
                        client = mServerSocket.accept();
                        // 为了发送数据
                        out = new DataOutputStream(client.getOutputStream());
                        // 为了接收数据
                        in = new DataInputStream(client.getInputStream());

                        System.out.println("mServerSocket.accept()...");
                        new Thread(new Server_recv()).start();
                    } // while
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Uses available() as the size and a single read to fill the buffer, and returns that size for
     * the header. If opening the resource throws, 0 is returned and UpdateFilebuffer keeps its
     * previous contents.
     */
    private int readUpdateFile() {
        int filesize=0;
        try {
            InputStream is = getResources().openRawResource(R.raw.info);
            filesize = is.available();
            UpdateFilebuffer = new byte[filesize];
            is.read(UpdateFilebuffer);
            is.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return filesize;
    }
    //Socket发送
    public void Server_send(byte[] strstr,int len)
    {
        // Before any client is accepted, out is null; the resulting exception is printed and
        // nothing is sent.
        try {
            out.write(strstr,0,len);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //接收UPDATE数据
    public class Server_recv implements Runnable
    {

        public void run()
        {
            try {
                int l;
                byte[] cmd=new byte[1460];
                // fileL is the next byte offset to send and nFilesize the total from the last
                // "user"; both belong to this connection's thread.
                int fileL=0;
                int nFilesize=0;
                while(true)
                {
                    l=0;
                    //读取客户端发送来的消息
                    try {
                        l=in.read(content);
                    } catch (Exception e) {
                        // A failed read ends the connection like a closed one.
                        l=-1;
                        e.printStackTrace();
                    }
                    if (l==-1)
                    {
                        // CloseConn closes whatever streams and socket the fields hold at that
                        // moment, which are those of the most recently accepted client.
                        CloseConn();
                        return;
                    }
                    // Decoded with the platform default charset. Keywords are found by substring,
                    // so one message can trigger several branches, in the order user, start,
                    // continue.
                    String sstr=new String(Arrays.copyOf(content,l));
                    if(sstr.contains("user")) {
                        // A new transfer starts from the beginning of the file, and the chunks
                        // of the last one may have left cmd shorter than the size.
                        fileL=0;
                        cmd=new byte[4];
                        nFilesize=readUpdateFile();
                        // Example: 70000 is 0x00011170, sent as 0x00, 0x01, 0x11, 0x70.
                        cmd[0] = (byte)(nFilesize>> 24);
                        cmd[1] = (byte)(nFilesize>> 16);
                        cmd[2] = (byte)(nFilesize>>8);
                        cmd[3] = (byte)nFilesize;
                        Server_send(cmd, 4);
                    }
                    // If no "user" has loaded the file on this server, UpdateFilebuffer is null,
                    // the copy throws, and the outer catch ends this thread.
                    if(sstr.contains("start")) {
                        cmd=Arrays.copyOfRange(UpdateFilebuffer,fileL,fileL+1460);
                        Server_send(cmd, 1460);
                        // A file shorter than 1460 bytes is all sent, padding included.
                        fileL=Math.min(fileL+1460,nFilesize);
                    }
                    if(sstr.contains("continue")) {
                        // Trace for a 3000-byte file: start sends bytes 0 to 1460, the first
                        // continue sends 1460 to 2920, and the second sends the last 80 bytes,
                        // leaving fileL at 3000. A further continue sends zero bytes.
                        if(nFilesize-fileL>1460) {
                            cmd = Arrays.copyOfRange(UpdateFilebuffer, fileL, fileL + 1460);
                            Server_send(cmd, 1460);
                            fileL += 1460;
                        }else{
                            cmd = Arrays.copyOfRange(UpdateFilebuffer, fileL, nFilesize);
                            Server_send(cmd, nFilesize - fileL);
                            fileL += (nFilesize - fileL);
                        }
                    }
                    if(sstr.contains("end")) {
                    }

                }
            } catch ( Exception e) {
                e.printStackTrace();
                return;
            }
        } // run
    }


    private void CloseConn() {
        try {
            out.close();
            in.close();
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    } // CloseConn
}
