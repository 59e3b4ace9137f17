/*
 * Acts as the final receiver of the read broadcast and hands the collected list of JSON strings to
 * a thread waiting on it. onReceive stores the list under the object's monitor and wakes waiters;
 * getResultOrWait blocks until that has happened.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class BlockingOrderedGetAccountListBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null means the result has not arrived yet; onReceive always sets a non-null list, so the
     * wait loop can end.
     */
    private ArrayList<String> result;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Untiy Native Android", "Received broadcast response start: ");
        Bundle bundle = getResultExtras(true);
        ArrayList<String> jsonResult = bundle.getStringArrayList(FetchAccountListBroadcastReceiver.ACCOUNT_STORE_BROADCAST_LIST_KEY);

        // When no receiver added anything the bundle has no list, and an empty list still marks
        // the result as delivered.
        if (jsonResult == null) {
            jsonResult = new ArrayList<String>();
        }

        setResult(jsonResult);

        Log.d("Untiy Native Android", "Received broadcast response count: " + jsonResult.size());
    }

    private synchronized void setResult(ArrayList<String> jsonResult) {
        result = jsonResult;
        notifyAll();
    }

    // Blocks until onReceive has delivered the collected lists
    public synchronized ArrayList<String> getResultOrWait() throws InterruptedException {
        // Looping rather than waiting once guards against spurious wake-ups.
        while (result == null) {
            wait();
        }

        return result;
    }
}
