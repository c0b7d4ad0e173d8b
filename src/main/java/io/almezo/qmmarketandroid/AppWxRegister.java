/*
 * Broadcast receiver that, on each broadcast, creates a WeChat API handle for the given context
 * and registers the app's WeChat id with it.
 */
package io.almezo.qmmarketandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.almezo.common.AppState;

public class AppWxRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(AppState.WX_APP_ID);
    }
}
