package com.drasaria.newnettool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting on the app's threads while its main looper runs. */
final class Hosts {

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** After a scan has ended: its loops sleep a second before they see it, and would take the
     *  next scan's list for theirs. */
    static void letScanThreadsEnd() throws InterruptedException {
        Thread.sleep(1500);
    }

    /** Does what the system does when a download ends: the file where the request asked, the
     *  request marked complete, the completion broadcast. */
    static void completeDownload(long id, byte[] content) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        request.setTotalSize(content.length);
        request.setBytesSoFar(content.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
