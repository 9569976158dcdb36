/*
 * Hosts the full-screen NFC scan page for activities that extend it. onPageCreate draws the page
 * from the styling held in the NFCContants singleton. onStart checks the NFC adapter and builds a
 * PendingIntent back to the running activity class, and onResume and onPause switch foreground
 * dispatch on and off around it. Errors and user cancels are reported through sendResult, which
 * answers the pending static uzModuleContext if one is set, otherwise the listener stored in
 * NFCContants, and then finishes the activity. Two static helpers convert between tag bytes and
 * uppercase hex strings.
 */
package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 显示扫描动画的基类
 */
public class BaseNfcActivity extends Activity implements View.OnClickListener {

    private PendingIntent mPendingIntent;
    private NfcAdapter mNfcAdapter;
    /**
     * Static so the subclass's static starter can set it before the activity exists; sendResult
     * clears it after one reply, so each JS call is answered once.
     */
    protected static UZModuleContext uzModuleContext;
    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so
     * runnables posted through it run on the UI thread.
     */
    protected Handler handler = new Handler();

    /**
     * Not an Activity callback and not called in this class, so no layout is set and the views
     * below do not exist until it runs. It reads every style value from NFCContants at call time,
     * so a later initPageConfig only affects pages opened after it.
     */
    public void onPageCreate() {
        setContentView(UZResourcesIDFinder.getResLayoutID("nfc_activity_all"));

        // Tints the status bar with the title colour only when the module detected immersive mode;
        // the helper does nothing below API 21.
        if (NFCContants.getInstance().mInImmerseState) {
            // 变色状态栏
            NFCUtils.setWindowStatusBarColor(this,NFCContants.getInstance().titleBackground);
        }

        // 变色背景
        RelativeLayout nfc_activity_main = findViewById(UZResourcesIDFinder.getResIdID("nfc_activity_main"));
        nfc_activity_main.setBackgroundColor(NFCContants.getInstance().pageBackground);

        // 变色标题栏
        RelativeLayout nfc_title_layout = findViewById(UZResourcesIDFinder.getResIdID("nfc_title_layout"));
        nfc_title_layout.setBackgroundColor(NFCContants.getInstance().titleBackground);
        // The height is stored in dp: the default 45 becomes 45 times the screen density in
        // pixels, e.g. 135 px at density 3.
        nfc_title_layout.getLayoutParams().height = UZUtility.dipToPix(NFCContants.getInstance().titleLayoutHeight);

        ImageView nfc_quit = findViewById(UZResourcesIDFinder.getResIdID("nfc_quit"));
        nfc_quit.setOnClickListener(this);

        TextView nfc_title = findViewById(UZResourcesIDFinder.getResIdID("nfc_title"));
        nfc_title.setText(NFCContants.getInstance().title);
        nfc_title.setTextColor(NFCContants.getInstance().titleColor);

        GifImageView nfc_centerlogo = findViewById(UZResourcesIDFinder.getResIdID("nfc_centerlogo"));
        // With no configured logo, the layout's own image stays in place.
        if (NFCContants.getInstance().pageCenterLogo != null) {
            nfc_centerlogo.setImageDrawable(NFCContants.getInstance().pageCenterLogo);
            nfc_centerlogo.setScaleType(ImageView.ScaleType.FIT_XY);
            nfc_centerlogo.setAdjustViewBounds(true);
        }
        TextView nfc_centertext = findViewById(UZResourcesIDFinder.getResIdID("nfc_centertext"));
        nfc_centertext.setText(NFCContants.getInstance().pageCenterText);
        nfc_centertext.setTextColor(NFCContants.getInstance().pageCenterTextColor);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 获取NFC适配器
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // In debug mode both adapter checks are skipped, so the page can be shown on devices
        // without working NFC.
        if (!NFCContants.getInstance().isDebug) {
            if (mNfcAdapter == null) {
                JSONObject result = new JSONObject();
                // Error codes used by the page: 1 means no NFC hardware, 2 means NFC is switched
                // off, and 3 means the user cancelled.
                setJSONObject(result, "status", false);

                JSONObject error = new JSONObject();
                setJSONObject(error, "errorCode", 1);
                setJSONObject(error, "errorMessage", "您的设备不支持NFC");
                // sendResult finishes the activity, yet onStart goes on and still builds the pending
                // intent.
                sendResult(result, error);
            } else if (!mNfcAdapter.isEnabled()) {
                JSONObject result = new JSONObject();
                setJSONObject(result, "status", false);

                JSONObject error = new JSONObject();
                setJSONObject(error, "errorCode", 2);
                setJSONObject(error, "errorMessage", "请在系统设置中开启NFC");
                sendResult(result, error);
            }
        }

        // Targets this activity's own class with flags 0, so foreground dispatch delivers scanned
        // tags back to the running instance.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()), 0);
    }


    public void onResume() {
        super.onResume();

        if (mNfcAdapter != null && mPendingIntent != null) {
            // Null filters and tech lists make this activity receive every discovered tag while it
            // is in front.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    public void onPause() {
        super.onPause();

        if (mNfcAdapter != null) {
            // The adapter requires dispatch to be turned off before the activity leaves the
            // foreground, pairing this call with the enable in onResume.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Back does not call super; sendResult reports the cancel and finishes.
     */
    public void onBackPressed() {

        JSONObject result = new JSONObject();
        setJSONObject(result, "status", false);

        JSONObject error = new JSONObject();
        setJSONObject(error, "errorCode", 3);
        setJSONObject(error, "errorMessage", "取消NFC操作");
        sendResult(result, error);
    }

    @Override
    public void onClick(View view) {
        JSONObject result = new JSONObject();
        setJSONObject(result, "status", false);

        JSONObject error = new JSONObject();
        setJSONObject(error, "errorCode", 3);
        setJSONObject(error, "errorMessage", "取消NFC操作");
        sendResult(result, error);
    }

    /**
     * A null error means success. The one-shot context takes priority over the listener and is
     * cleared after use, so a later result from the same page goes to the eventListener instead.
     * If neither is set, the result is dropped, but finish still runs.
     */
    public void sendResult(final JSONObject result, final JSONObject error) {
        if (error == null) {
            if (uzModuleContext != null) {
                uzModuleContext.success(result, true);
                uzModuleContext = null;
            } else {
                if (NFCContants.getInstance().eventListener != null) {
                    NFCContants.getInstance().eventListener.success(result, false);
                }
            }
        } else {
            if (uzModuleContext != null) {
                uzModuleContext.error(result, error, true);
                uzModuleContext = null;
            } else {
                if (NFCContants.getInstance().eventListener != null) {
                    NFCContants.getInstance().eventListener.error(result, error, false);
                }
            }
        }

        finish();
    }

    /**
     * A JSONException is only printed, so a failed put leaves the key absent and the caller
     * carries on.
     */
    public void setJSONObject(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null or empty input. Each pair of hex digits becomes one byte, e.g. "0A1F"
     * gives {0x0A, 0x1F}. With an odd length the last digit is ignored, because the array holds
     * length / 2 bytes.
     */
    public static byte[] toByteArray(String hexString) {
        if (TextUtils.isEmpty(hexString))
            return null;
        hexString = hexString.toUpperCase();
        byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    /**
     * Returns null, not an empty string, for a null or empty array.
     */
    public static String toHexString(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 1)
            return null;
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < byteArray.length; i++) {
            // Masking with 0xff reads the byte as 0..255, so 0x0A becomes "0a" after padding and
            // "0A" after the final uppercase.
            if ((byteArray[i] & 0xff) < 0x10) //0~F前面补零
                hexString.append("0");
            hexString.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return hexString.toString().toUpperCase();
    }
}
