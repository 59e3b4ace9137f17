/*
 * Gathers a JSON account list from other apps through ordered broadcasts and merges it with a copy
 * kept in local preferences. Reading sends the read broadcast and waits on its final receiver for
 * the JSON strings the other receivers appended. It then adds the local copy and wraps every entry
 * that parses as an object into one JSON document. Saving writes the JSON locally and broadcasts
 * it, then waits for the number of receivers that failed to store it. Both public calls block the
 * caller until the final receiver runs or the wait is interrupted.
 */
package com.evdevio.client.unityaccountstoreplugin;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAccountStore {

    private static final String TAG = "AndroidAccountStore";
    private static final String JSON_LIST_OF_LISTS_KEY = "accountLists";

    private Context context;

    public AndroidAccountStore(Context context) {
        this.context = context;
    }

    /**
     * Returns {"accountLists":[...]} with the broadcast entries first and the local entry last;
     * for example, broadcast entries ["{\"a\":1}"] and local "{\"b\":2}" give
     * {"accountLists":[{"a":1},{"b":2}]}.
     */
    public String getAccountList() {
        BlockingBroadcastSender sender = new BlockingBroadcastSender(context);
        BlockingOrderedGetAccountListBroadcastReceiver receiver = sender.sendAndWaitForGetAccountListBroadcast();

        String localAcountListJSON = LocalAccountListStorage.getLocalAccountList(context);
        List<String> acountListJSONs = getAccountListFromBroadcast(receiver);

        // The broadcast list is null only when the wait was interrupted. In that case null comes
        // back if nothing is stored locally either, while an empty broadcast list with no local
        // entry still yields {"accountLists":[]}.
        if(acountListJSONs == null) {
            if (localAcountListJSON == null) {
                return null;
            } else {
                acountListJSONs = new ArrayList<String>();
            }
        }

        if(localAcountListJSON != null) {
            acountListJSONs.add(localAcountListJSON);
        }

        return mergeAccountListsJSON(acountListJSONs);
    }

    /**
     * Returns how many receivers reported a failed save, 0 when none did; an interrupted wait
     * counts as 1.
     */
    public int saveAccountList(String json) {
        BlockingBroadcastSender sender = new BlockingBroadcastSender(context);
        BlockingOrderedSaveAccountListBroadcastReceiver receiver = sender.sendAndWaitForSaveAccountListBroadcast(json);
        // The local copy is written while the broadcast is in flight, before this thread blocks on
        // the result.
        LocalAccountListStorage.saveLocalAccountList(context, json);

        int failedCnt;
        try {
            failedCnt = receiver.getResultOrWait();
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed to receive result from ordered broadcast when saving account list", e);
            failedCnt = 1;
        }

        return failedCnt;
    }

    /**
     * Gives null only if the wait is interrupted; otherwise it gives the list the final receiver
     * delivered, which may be empty.
     */
    private List<String> getAccountListFromBroadcast(BlockingOrderedGetAccountListBroadcastReceiver receiver) {

        List<String> acountListJSONs = null;

        if (receiver != null) {
            try {
                acountListJSONs = receiver.getResultOrWait();
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed to receive result from ordered broadcast when fetching account list", e);
            }
        }

        return acountListJSONs;
    }

    /**
     * Each entry is parsed with Gson first and then rebuilt as an org.json JSONObject, so it nests
     * as an object rather than as an escaped string.
     */
    private String mergeAccountListsJSON(List<String> jsonStringLists) {

        JSONObject resultJSON = new JSONObject();
        JSONArray listOfListsJSON = new JSONArray();

        try {
            resultJSON.put(JSON_LIST_OF_LISTS_KEY, listOfListsJSON);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to convert account lists to combined JSON", e);
            return null;
        }

        // An entry such as "[1]" parses, but getAsJsonObject throws IllegalStateException on it,
        // so the catch below handles it.
        for (String json: jsonStringLists) {
            try {
                // An entry that fails to parse, or isn't an object, is logged and skipped rather
                // than failing the whole merge.
                JsonElement accountListJSONObj = new JsonParser().parse(json).getAsJsonObject();
                listOfListsJSON.put(new JSONObject(accountListJSONObj.toString()));
            } catch (JsonParseException | JSONException | IllegalStateException e) {
                Log.d(TAG, "Failed to parse json account list, moving to next element: " + json, e);
            }
        }

        return resultJSON.toString();
    }


}
