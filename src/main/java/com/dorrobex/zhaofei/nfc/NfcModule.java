/*
 * Exposes NFC to JavaScript pages. It checks whether reading is possible, stores page styling and
 * the event listener in the NFCContants singleton, and starts the read and write activities with
 * the caller's module context so they can answer that call. Two synchronous methods wrap the hex
 * conversions in NFCUtils. Logo images are resolved to local files, with bundled assets copied
 * into the cache first, and turned into a GIF or bitmap drawable for the scan page.
 */
package com.dorrobex.zhaofei.nfc;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * NFC模块，完成读卡和写卡
 */
public class NfcModule extends UZModule {
    public NfcModule(UZWebView webView) {
        super(webView);

        // Captured once per module instance; the scan page reads it to decide whether to tint the
        // status bar.
        NFCContants.getInstance().mInImmerseState = inImmerseState();
    }

    /**
     * Reports status true only when an adapter exists and is enabled. Its errors carry a "msg" key
     * with English text, unlike the errorCode and errorMessage pair the scan pages send.
     */
    public void jsmethod_readingAvailable(UZModuleContext moduleContext) {
        // 检测NFC是否可用
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context());
        if (nfcAdapter == null) {
            JSONObject result = new JSONObject();
            JSONObject error = new JSONObject();
            setJSONObject(result, "status", false);
            setJSONObject(error, "msg", "Your device does not support NFC");
            moduleContext.error(result, error, true);
        } else if (!nfcAdapter.isEnabled()) {
            JSONObject result = new JSONObject();
            JSONObject error = new JSONObject();
            setJSONObject(result, "status", false);
            setJSONObject(error, "msg", "NFC not opened");
            moduleContext.error(result, error, true);
        } else {
            // nfc可以使用
            JSONObject result = new JSONObject();
            setJSONObject(result, "status", true);
            moduleContext.success(result, true);
        }
    }

    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        // One slot: a second call replaces the earlier listener, and results from pages without a
        // pending call go to whichever listener is stored.
        NFCContants.getInstance().eventListener = moduleContext;
    }

    public void jsmethod_removeEventListener(UZModuleContext moduleContext) {
        NFCContants.getInstance().eventListener = null;
    }

    /**
     * Only blocks that are present change anything, so without a title or center object those
     * fields keep their values from earlier calls rather than returning to defaults. Colours that
     * fail to parse fall back to the defaults shown here. The call always answers status true.
     */
    public void jsmethod_initPageConfig(UZModuleContext moduleContext) {

        // 是否调试模式
        NFCContants.getInstance().isDebug = moduleContext.optBoolean("isDebug", false);

        String pageBackground = moduleContext.optString("backgroundColor", "#f5f5f5");
        try {
            NFCContants.getInstance().pageBackground = UZCoreUtil.parseColor(pageBackground);
        } catch (Exception e) {
            NFCContants.getInstance().pageBackground = UZCoreUtil.parseColor("#f5f5f5");
        }

        // 配置标题栏
        JSONObject title = moduleContext.optJSONObject("title");
        if (title != null) {
            String titleBackground = title.optString("background", "#48C997");
            String titleText = title.optString("text", "请读卡");
            String titleColor = title.optString("color", "#FFFFFF");
            // Stored in dp and converted to pixels when the page is drawn.
            int titleLayoutHeight = title.optInt("layoutHeight", 45);

            try {
                NFCContants.getInstance().titleBackground = UZCoreUtil.parseColor(titleBackground);
            } catch (Exception e) {
                NFCContants.getInstance().titleBackground = UZCoreUtil.parseColor("#48C997");
            }

            NFCContants.getInstance().title = titleText;

            try {
                NFCContants.getInstance().titleColor = UZCoreUtil.parseColor(titleColor);
            } catch (Exception e) {
                NFCContants.getInstance().titleColor = UZCoreUtil.parseColor("#FFFFFF");
            }

            NFCContants.getInstance().titleLayoutHeight = titleLayoutHeight;
        }

        JSONObject center = moduleContext.optJSONObject("center");
        if (center != null) {
            String centerLogoPath = center.optString("logo");
            String centerText = center.optString("text", "请将NFC标签或者贴纸靠近手机背面");
            String centerTextColor = center.optString("color", "#000000");

            // Any failure on the way from path to drawable sets the logo to null, so the page
            // keeps its layout's default image.
            String validPath = UZUtility.makeRealPath(centerLogoPath, getWidgetInfo());
            if (TextUtils.isEmpty(validPath)) {
                NFCContants.getInstance().pageCenterLogo = null;
            } else {
                File file = getRealPath(validPath);
                if (file == null) {
                    NFCContants.getInstance().pageCenterLogo = null;
                } else {
                    // The test is on the original path and is case sensitive: "a.gif" is loaded as
                    // an animated GIF, while "a.GIF" goes through the bitmap branch.
                    if (centerLogoPath.endsWith("gif")) {
                        try {
                            NFCContants.getInstance().pageCenterLogo = new GifDrawable(file.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            NFCContants.getInstance().pageCenterLogo = null;
                        }

                    } else {
                        Bitmap localImage = UZUtility.getLocalImage(file.getPath());
                        if (localImage == null) {
                            NFCContants.getInstance().pageCenterLogo = null;
                        } else {
                            NFCContants.getInstance().pageCenterLogo = new BitmapDrawable(localImage);
                        }
                    }
                }
            }

            NFCContants.getInstance().pageCenterText = centerText;

            try {
                NFCContants.getInstance().pageCenterTextColor = UZCoreUtil.parseColor(centerTextColor);
            } catch (Exception e) {
                NFCContants.getInstance().pageCenterTextColor = UZCoreUtil.parseColor("#000000");
            }
        }

        JSONObject result = new JSONObject();
        setJSONObject(result, "status", true);
        moduleContext.success(result, true);
    }

    public void jsmethod_writeText(UZModuleContext moduleContext) {
        String data = moduleContext.optString("data");
        // errorCode 4 marks empty write data. Otherwise only moduleContext is handed over, so the
        // page reaches the data through it.
        if (TextUtils.isEmpty(data)) {
            JSONObject result = new JSONObject();
            JSONObject error = new JSONObject();
            setJSONObject(result, "status", false);
            setJSONObject(error, "errorCode", 4);
            setJSONObject(error, "errorMessage", "写入数据不能为空");
            moduleContext.error(result, error, true);
        } else {
            WriteTextActivity.startActivity(activity(), moduleContext);
        }
    }

    /**
     * 读取文本数据，包括是否成功读卡
     *
     * @param moduleContext
     */
    public void jsmethod_readText(UZModuleContext moduleContext) {
        ReadTextActivity.startActivity(activity(), moduleContext);
    }

    /**
     * A missing data key gives "", which returns an empty string.
     */
    public ModuleResult jsmethod_str2HexStr_sync(UZModuleContext moduleContext) {
        String data = moduleContext.optString("data", "");
        return new ModuleResult(NFCUtils.str2HexStr(data));
    }

    public ModuleResult jsmethod_hexStr2Str_sync(UZModuleContext moduleContext) {
        String data = moduleContext.optString("data", "");
        return new ModuleResult(NFCUtils.hexStr2Str(data));
    }

    public File getRealPath(String path) {

        File newImgFile;
        if (path.contains("android_asset")) {
            String newFileName = path.substring(path.lastIndexOf('/') + 1,
                    path.length()).toLowerCase();
            newImgFile = new File(makeRealPath("cache://"), newFileName);

            if (!newImgFile.exists()) {
                try {
                    InputStream is = UZUtility.guessInputStream(path);
                    if (is != null) {
                        copy(is, newImgFile);
                    }
                }catch (Exception e){
                    // Removes a partly written copy so the next call retries the copy instead of
                    // reusing it.
                    newImgFile.delete();
                    return null;
                }
            }

        } else if (path.contains("file://")) {
            String file = substringAfter(path, "file://");
            newImgFile = new File(file);
        } else {
            newImgFile = new File(path);
        }

        return newImgFile;
    }

    private  void copy(InputStream from, File to) throws Exception {
        FileOutputStream os = null;
        try {
            // Opening the stream creates the file or truncates an existing one.
            os = new FileOutputStream(to);
            if (!to.exists()) {
                to.createNewFile();
            }
            byte[] buffer = new byte[1024];
            int length;

            while ((length = from.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } finally {
            // The nested finally blocks close the output stream even if closing the input throws.
            try {
                if (from != null) {
                    from.close();
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    /**
     * Gets the substring after the first occurrence of a separator. The separator is not returned.
     *
     * @param str       the String to get a substring from, may be null
     * @param separator the String to search for, may be null
     * @return the substring after the first occurrence of the separator, {@code null} if null String input
     */
    public static String substringAfter(String str, String separator) {
        // Examples: ("abc", "b") gives "c" and ("abc", "x") gives "". A null or empty str is
        // returned unchanged.
        if (isEmpty(str)) {
            return str;
        }
        if (separator == null) {
            return "";
        }
        int pos = str.indexOf(separator);
        if (pos == -1) {
            return "";
        }
        return str.substring(pos + separator.length());
    }

    /**
     * Checks if a CharSequence is empty ("") or null.
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * As in BaseNfcActivity, a JSONException is printed and the key is left unset.
     */
    public void setJSONObject(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
