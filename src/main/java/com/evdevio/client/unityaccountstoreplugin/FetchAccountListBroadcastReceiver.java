/*
 * Answers the read broadcast by appending this app's stored account-list JSON to the list carried
 * in the ordered broadcast's result extras. Each receiver in the chain extends the same list, so
 * the final receiver sees one string per receiver that had a stored list.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class FetchAccountListBroadcastReceiver extends BroadcastReceiver {

    /**
     * Bundle key shared with the final receiver, which reads the list under this name.
     */
    public static final String ACCOUNT_STORE_BROADCAST_LIST_KEY = "list";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Unity Native Android", "Remote reciver");
        String jsonResult = LocalAccountListStorage.getLocalAccountList(context);

        // Nothing is stored locally, so the bundle is passed on unchanged.
        if(jsonResult == null) {
            return;
        }

        // Passing true creates an empty bundle when the broadcast started with none, as the read
        // broadcast does.
        Bundle bundle = getResultExtras(true);
        ArrayList<String> results = bundle.getStringArrayList(ACCOUNT_STORE_BROADCAST_LIST_KEY);

        if(results == null) {
            results = new ArrayList<String>();
        }

        try {
            results.add(jsonResult);
            // The list is put back explicitly so it exists in the bundle when this receiver
            // created it.
            bundle.putStringArrayList(ACCOUNT_STORE_BROADCAST_LIST_KEY, results);
        } catch (Exception ex) {

        }
    }
}
