package com.bratetix.iuandroid.star258.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratetix.iuandroid.star258.entity.event.NetWorkChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION on systems without NetworkCallback; posts
 * whether a network is now connected, as the callback does on newer systems.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as unavailable. The event is posted
        // on every broadcast, even when the state has not changed.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        NetWorkChangeEvent event = new NetWorkChangeEvent();
        event.setAvailable(info != null && info.isConnected());
        EventBus.getDefault().post(event);
    }
}
