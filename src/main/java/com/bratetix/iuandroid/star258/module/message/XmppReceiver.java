/*
 * Forwards the XmppEvent carried in a broadcast's "entity" extra onto the default EventBus, so
 * that subscribers receive it without registering a receiver of their own.
 */
package com.bratetix.iuandroid.star258.module.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratetix.iuandroid.star258.entity.event.XmppEvent;

import org.greenrobot.eventbus.EventBus;

public class XmppReceiver extends BroadcastReceiver {
    public static final String ACTION = "XmppReceiver_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        XmppEvent xmppEvent = (XmppEvent) intent.getSerializableExtra("entity");
        EventBus.getDefault().post(xmppEvent);
    }
}
