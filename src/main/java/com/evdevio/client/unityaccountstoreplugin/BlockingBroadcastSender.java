/*
 * Starts the ordered read and save broadcasts, limited to receivers holding the SHARED_ACCOUNTS
 * permission, and hands back the final receiver that collects the chain's result. The send methods
 * return at once; blocking happens only when the caller calls getResultOrWait on the returned
 * receiver.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdevio.quizima.planeto.Manifest;

public class BlockingBroadcastSender {

    private final Context context;

    /**
     * Action strings for the read and save broadcasts; receivers must match them exactly.
     */
    public static final String READ_ACCOUNT_STORE_BROADCAST_INTENT = "com.quizboard.android.accountstore.broadcast.READ_ACCOUNTS";
    public static final String SAVE_ACCOUNT_STORE_BROADCAST_INTENT = "com.quizboard.android.accountstore.broadcast.SAVE_ACCOUNTS";

    public BlockingBroadcastSender(Context context) {
        this.context = context;
    }

    /**
     * The broadcast starts with null extras, so the first receiver that calls
     * getResultExtras(true) creates the bundle the list builds up in. The null scheduler makes the
     * final receiver run on the main thread.
     */
    public BlockingOrderedGetAccountListBroadcastReceiver sendAndWaitForGetAccountListBroadcast() {
        Log.d("Unity Native Android", "Sending broadcast");
        Intent intent = new Intent(READ_ACCOUNT_STORE_BROADCAST_INTENT);
        BlockingOrderedGetAccountListBroadcastReceiver accountListReciver = new BlockingOrderedGetAccountListBroadcastReceiver();
        context.sendOrderedBroadcast(intent, Manifest.permission.SHARED_ACCOUNTS, accountListReciver, null, -1, null, null);
        return accountListReciver;
    }

    public BlockingOrderedSaveAccountListBroadcastReceiver sendAndWaitForSaveAccountListBroadcast(String json) {
        Log.d("Unity Native Android", "Sending broadcast for saving");
        Intent intent = new Intent(SAVE_ACCOUNT_STORE_BROADCAST_INTENT);
        Bundle resultData = new Bundle();
        // The JSON travels in the initial result extras rather than in the intent, so every
        // receiver reads it from, and reports failures into, the same bundle.
        resultData.putString(SaveAccountListBroadcastReceiver.ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY, json);
        BlockingOrderedSaveAccountListBroadcastReceiver receiver = new BlockingOrderedSaveAccountListBroadcastReceiver();
        context.sendOrderedBroadcast(intent, Manifest.permission.SHARED_ACCOUNTS, receiver, null, -1, null, resultData);
        return receiver;
    }
}
