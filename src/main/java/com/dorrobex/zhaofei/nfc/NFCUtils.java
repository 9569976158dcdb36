/*
 * Static helpers that fetch an image over HTTP into bytes, drain a stream, decode a drawable
 * resource, tint the status bar, and convert strings to and from uppercase hex. None of them keeps
 * state, and the private constructor throws, so the class cannot be instantiated even through
 * reflection.
 */
package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NFCUtils {

    private NFCUtils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * 拿到图片的byte数组
     *
     * @param path 图片的url路径
     * @return 获取到的图片的byte数组, 获取失败返回空
     * @throws Exception 连接异常
     */
    public static byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Only the read has a 6-second limit; no connect timeout is set here.
        conn.setReadTimeout(6 * 1000);
        try {
            // Any status other than 200, including other 2xx codes, yields null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] bt = readStream(inputStream);
                inputStream.close();
                return bt;
            }
            return null;
        } finally {
            // Runs on both return paths and on exceptions, releasing the connection.
            conn.disconnect();
        }
    }

    /**
     * Reads the whole input stream into a byte array.
     *
     * @param inputStream 要读取的数据流
     * @return 字节数组
     * @throws Exception 读取或流错误
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Copies in 1 KB chunks until read returns -1. The input stream is closed here as well, so
        // callers must not reuse it.
        byte[] data = new byte[1024];
        int count = -1;
        while ((count = inputStream.read(data)) != -1) {
            outputStream.write(data, 0, count);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity
     * @param color
     */
    public static void setWindowStatusBarColor(Activity activity, int color) {
        try {
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Encodes the bytes of str in the platform default charset, and each byte becomes two
     * uppercase digits, e.g. "A" (0x41) gives "41". Masking with 0xf0 before the shift keeps
     * negative bytes within the 0..15 index range.
     */
    public static String str2HexStr(String str) {

        String hexString = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(hexString.charAt(bit));
            bit = bs[i] & 0x0f;
            sb.append(hexString.charAt(bit));
        }
        return sb.toString();
    }

    /**
     * Reverse of str2HexStr: it reads digits in pairs against the uppercase table, so "41" gives
     * byte 0x41, which decodes to "A" in the default charset.
     */
    public static String hexStr2Str(String hexStr) {
        String hexString = "0123456789ABCDEF";
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hexStr.length() / 2);
        for (int i = 0; i < hexStr.length(); i += 2) {
            baos.write((hexString.indexOf(hexStr.charAt(i)) << 4 | hexString
                    .indexOf(hexStr.charAt(i + 1))));
        }
        return new String(baos.toByteArray());
    }
}
