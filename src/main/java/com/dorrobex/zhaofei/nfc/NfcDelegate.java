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
    public void onApplicationCreate(Context paramContext, AppInfo paramAppInfo) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(paramContext);
        if (mNfcAdapter == null) {
            //您的手机不支持NFC
        }else{
            if (!mNfcAdapter.isEnabled()) {
                //您需要在系统设置里面打开NFC功能
            }
            // The app-wide dispatch always sends tags to the read page, whichever activity is in
            // front.
            mPendingIntent = PendingIntent.getActivity(paramContext, 0, new Intent(paramContext, ReadTextActivity.class), 0);
        }
    }

    @Override
    public void onActivityResume(Activity paramActivity, AppInfo paramAppInfo) {
        if (mNfcAdapter != null && mPendingIntent != null) {
            // Enabled for every resumed activity of the app, since this is an application-wide
            // delegate.
            mNfcAdapter.enableForegroundDispatch(paramActivity, mPendingIntent, null,(String[][]) null);
        }
    }

    @Override
    public void onActivityPause(Activity paramActivity, AppInfo paramAppInfo) {
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(paramActivity);
        }
    }

    @Override
    public void onActivityFinish(Activity paramActivity, AppInfo paramAppInfo) {

    }

    @Override
    public boolean supportMulti(){
        return true;
    }

}
