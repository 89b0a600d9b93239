/*
 * Wraps a __EsptouchTask built from the access point's SSID, BSSID, password, hidden-SSID flag and
 * context. Every method passes its call straight to that inner task, so listener delivery,
 * interruption, cancel state, blocking and any RuntimeException all come from __EsptouchTask.
 */
package com.drasaria.newnettool.Esp;

import android.content.Context;

import com.drasaria.newnettool.task.__EsptouchTask;
import com.drasaria.newnettool.task.__IEsptouchTask;

import java.util.List;

/**
 * Puts a device on the phone's Wi-Fi network by SmartConfig (ESPTouch).
 */
public class EsptouchTask implements IEsptouchTask {

    private final __IEsptouchTask _mEsptouchTask;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
                        Context context) {
        // The inner constructor takes the context before the hidden-SSID flag, the reverse of this
        // constructor's order.
        _mEsptouchTask = new __EsptouchTask(apSsid, apBssid, apPassword, context, isSsidHidden);
    }

    @Override
    public void interrupt() {
        _mEsptouchTask.interrupt();
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        _mEsptouchTask.setEsptouchListener(esptouchListener);
    }

    @Override
    public boolean isCancelled() {
        return _mEsptouchTask.isCancelled();
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        return _mEsptouchTask.executeForResult();
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectedTaskResultCount) throws RuntimeException {
        return _mEsptouchTask.executeForResults(expectedTaskResultCount);
    }
}
