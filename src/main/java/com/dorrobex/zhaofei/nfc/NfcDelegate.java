/*
 * Application-wide hook. When the app starts, it gets the NFC adapter and a PendingIntent aimed at
 * ReadTextActivity. It then turns foreground dispatch on for each app activity as it resumes and
 * off as it pauses, so while any of them is in front, scanned tags are routed to ReadTextActivity.
 * Without an adapter the intent is never built, and both hooks do nothing.
 */
package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

/**
 * 在应用的各个Activity中启用或停用NFC前台分发
 */
public class NfcDelegate extends ApplicationDelegate {

    private PendingIntent mPendingIntent;
    private NfcAdapter mNfcAdapter;

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            //您的手机不支持NFC
        }else{
            if (!mNfcAdapter.isEnabled()) {
                //您需要在系统设置里面打开NFC功能
            }
            mPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ReadTextActivity.class), 0);
        }
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {
        if (mNfcAdapter != null && mPendingIntent != null) {
            // Null filters and tech lists catch every tag type, whichever activity is resumed.
            mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
        }
    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(activity);
        }
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    @Override
    public boolean supportMulti(){
        return true;
    }

}
