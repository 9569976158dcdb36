/*
 * Holds the process-wide page styling, debug switch and event listener in a lazily created
 * singleton. NfcModule writes these fields from JavaScript calls, and BaseNfcActivity reads them
 * when a page opens. Values persist for the life of the process, so the defaults below apply only
 * until initPageConfig changes them.
 */
package com.dorrobex.zhaofei.nfc;

import android.graphics.drawable.Drawable;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class NFCContants {
    private static NFCContants instance;
    public boolean mInImmerseState = false;
    // 页面背景颜色
    public int pageBackground = UZCoreUtil.parseColor("#f5f5f5");
    // 标题背景颜色
    public int titleBackground = UZCoreUtil.parseColor("#48C997");
    public int titleLayoutHeight = 45;
    // 标题文字
    public String title = "请读卡";
    // 标题文字颜色
    public int titleColor = UZCoreUtil.parseColor("#FFFFFF");
    // 中间提示标题
    public String pageCenterText = "请将NFC标签或者贴纸靠近手机背面";
    // 中间提示文字颜色
    public int pageCenterTextColor =UZCoreUtil.parseColor("#000000");
    // 中间logo
    public Drawable pageCenterLogo = null;

    // 是否调试模式
    public boolean isDebug = false;
    /**
     * Fallback receiver for results when no one-shot call is pending; it is a single slot, so
     * setting a new listener replaces the old one.
     */
    public UZModuleContext eventListener = null;

    private NFCContants() {

    }

    public static NFCContants getInstance() {
        if (instance == null) {
            instance = new NFCContants();
        }

        return instance;
    }
}
