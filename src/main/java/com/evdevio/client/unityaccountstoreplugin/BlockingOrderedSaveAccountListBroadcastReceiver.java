/*
 * Final receiver of the save broadcast: it reads the failure count built up along the chain and
 * passes it to a thread blocked in getResultOrWait, using the object monitor for the hand-off.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BlockingOrderedSaveAccountListBroadcastReceiver extends BroadcastReceiver {

    private int failCnt;
    /**
     * A separate flag is needed because 0 failures is a valid result, so failCnt alone cannot
     * signal delivery.
     */
    private boolean finished;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Untiy Native Android", "Received  save broadcast response start: ");
        Bundle bundle = getResultExtras(true);
        // A missing key, as when no receiver recorded a failure, reads as 0.
        int failCnt = bundle.getInt(SaveAccountListBroadcastReceiver.ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY, 0);
        setResult(failCnt);
        Log.d("Untiy Native Android", "Received save broadcast response fail count: " + failCnt);
    }

    private synchronized void setResult(int failCnt) {
        this.failCnt = failCnt;
        this.finished = true;
        notifyAll();
    }

    // Blocks until onReceive has delivered the failure count
    public synchronized int getResultOrWait() throws InterruptedException {
        while (!finished) {
            wait();
        }

        return failCnt;
    }
}
