package io.almezo.qmmarketandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush custom messages of the form "Kind@@id" (Product, Shop or Web). While MainActivity
 * is in the foreground the message is handed on as a MESSAGE_RECEIVED_ACTION broadcast; otherwise
 * MainActivity is started with the message as its "message" extra.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        if (MainActivity.isForeground) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
            context.sendBroadcast(msgIntent);
        } else {
            // Clearing the top recreates a running MainActivity, whose onCreate reads the extra.
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.putExtra(MainActivity.KEY_MESSAGE, message);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }
    }
}
