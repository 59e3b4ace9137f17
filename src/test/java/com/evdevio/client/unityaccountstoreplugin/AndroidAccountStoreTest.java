/*
 * Checks AndroidAccountStore and the account-list broadcasts against LocalAccountListStorage.
 * Reading merges every list that parses, saving goes through the receivers into local storage, and
 * a save broadcast from another app is answered. Store calls go through fromUnityThread, because
 * they run off the main thread while the broadcasts are delivered on the main looper.
 */
package com.evdevio.client.unityaccountstoreplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evdevio.quizima.planeto.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class AndroidAccountStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AndroidAccountStore store = new AndroidAccountStore(context);

    /** Calls the store from a thread of its own, as Unity does, while the main looper delivers the broadcast. */
    public static <T> T fromUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        Thread thread = new Thread(task);
        thread.start();
        // Idling the main looper every 10 ms until the thread ends lets it deliver what the call
        // is waiting for. A plain join would leave that work queued while the call waits.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        // get returns the call's result, or rethrows its exception wrapped in an
        // ExecutionException.
        return task.get();
    }

    @Test
    public void readsTheReceiversListAndTheLocalOne() throws Exception {
        LocalAccountListStorage.saveLocalAccountList(context, "{\"accounts\":[\"ann\"]}");

        String json = fromUnityThread(store::getAccountList);

        // The one stored list appears twice, once from the receivers' answer and once from local
        // storage.
        assertEquals("{\"accountLists\":[{\"accounts\":[\"ann\"]},{\"accounts\":[\"ann\"]}]}", json);
    }

    @Test
    public void savesThroughTheReceivers() throws Exception {
        int failed = fromUnityThread(() -> store.saveAccountList("{\"accounts\":[\"bob\"]}"));

        assertEquals(0, failed);
        assertEquals("{\"accounts\":[\"bob\"]}", LocalAccountListStorage.getLocalAccountList(context));
    }

    @Test
    public void mergesOnlyWhatParses() throws Exception {
        assertEquals("{\"accountLists\":[]}", fromUnityThread(store::getAccountList));

        // Unparsable JSON is dropped, which leaves the same empty accountLists as when nothing was
        // stored.
        LocalAccountListStorage.saveLocalAccountList(context, "{broken");
        assertEquals("{\"accountLists\":[]}", fromUnityThread(store::getAccountList));
    }

    @Test
    public void answersAnotherAppsSaveBroadcast() {
        Bundle extras = new Bundle();
        extras.putString(SaveAccountListBroadcastReceiver.ACCOUNT_STORE_BROADCAST_ACOUNTS_JSON_KEY, "{\"accounts\":[]}");
        // The JSON rides in the ordered broadcast's initial extras rather than on the intent. Only
        // receivers that hold SHARED_ACCOUNTS get it.
        context.sendOrderedBroadcast(new Intent(BlockingBroadcastSender.SAVE_ACCOUNT_STORE_BROADCAST_INTENT),
                Manifest.permission.SHARED_ACCOUNTS, null, null, -1, null, extras);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"accounts\":[]}", LocalAccountListStorage.getLocalAccountList(context));
    }
}
