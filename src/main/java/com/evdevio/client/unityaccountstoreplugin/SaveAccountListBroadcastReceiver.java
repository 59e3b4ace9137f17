/*
 * Answers the save broadcast by storing the JSON carried in the result extras as this app's local
 * account list. A save that throws adds one to failedCnt in the same extras bundle, so the final
 * receiver sees the total for the chain; two failing receivers leave it at 2.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SaveAccountListBroadcastReceiver extends BroadcastReceiver {

    public static final String ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY = "json";
    public static final String ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY = "failedCnt";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = getResultExtras(true);

        String jsonString = bundle.getString(ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY);

        // With no JSON in the extras there is nothing to store, and the counter is left untouched.
        if (jsonString != null) {
            try {
                LocalAccountListStorage.saveLocalAccountList(context, jsonString);
            } catch (Exception ex) {
                bundle.putInt(ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY, bundle.getInt(ACCOUNT_STORE_BROADCAST_FAILED_CNT_KEY, 0) + 1);
            }
        }
    }
}
