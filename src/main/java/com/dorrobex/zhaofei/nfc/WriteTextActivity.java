/*
 * Writes caller-supplied data to an NFC tag as a single NDEF text or MIME record, reporting
 * success or a numbered error as JSON. startActivity stores the module context in the shared
 * static field, and onNewIntent reads data, type, identifier and mimeType from it for each tag
 * that arrives. The message goes through Ndef after writability and size checks, with retries, or
 * else through NdefFormatable by formatting the tag. Whichever connection handle exists is closed
 * in a finally block. The two record builders fall back to manual construction on older Android
 * versions.
 */
package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONObject;

public class WriteTextActivity extends BaseNfcActivity {

    /**
     * Same launch pattern as the reader: the static context is replaced before the activity
     * starts, so parameters and results belong to the latest caller.
     */
    public static void startActivity(Activity activity, UZModuleContext uzModuleContext) {
        WriteTextActivity.uzModuleContext = uzModuleContext;
        Intent intent = new Intent(activity, WriteTextActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent is not inspected; writing happens only in onNewIntent, so the tag
        // has to arrive after the activity is up.
        onPageCreate();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Parameters are re-read from the shared context for each tag; type defaults to text, and
        // only the exact value "byte" selects a MIME record, whose type defaults to app/bytes.
        final String data = uzModuleContext.optString("data");
        String type = uzModuleContext.optString("type", "text");
        String identifier = uzModuleContext.optString("identifier", "");
        String mimeType = uzModuleContext.optString("mimeType", "app/bytes");
        // Empty or missing data is rejected with code 4 before the tag is touched.
        if (TextUtils.isEmpty(data)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "errorCode", 4);
            setJSONObject(err, "errorMessage", "写入数据不能为空");
            sendResult(ret, err);
            return;
        }
        try {
            //取出封装在intent中的tag对象
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Either way the message holds exactly one record; an exception while building it
            // reaches the outermost catch and reports code -2.
            NdefMessage ndefMessage;
            if ("byte".equals(type)) {
                ndefMessage = new NdefMessage(new NdefRecord[]{createMimeRecord(mimeType, identifier, data)});
            } else {
                ndefMessage = new NdefMessage(new NdefRecord[]{createTextRecord(data)});
            }
            Ndef ndef = Ndef.get(tag);
            // Ndef is tried first; NdefFormatable is used only when Ndef.get returned null, and
            // its format call writes the message as part of formatting.
            NdefFormatable ndefFormatable = NdefFormatable.get(tag);
            try {
                if (ndef != null) {
                    // The serialized size is compared with the tag capacity below, e.g. a 40-byte
                    // message on a tag whose getMaxSize is 32 fails with code 6.
                    int size = ndefMessage.toByteArray().length;
                    ndef.connect();
                    // The read-only (code 5) and capacity (code 6) checks return early, but the
                    // finally block still closes the connection.
                    if (!ndef.isWritable()) {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 5);
                        setJSONObject(err, "errorMessage", "NFC Tag是只读的");
                        sendResult(ret, err);
                        return;
                    }
                    if (ndef.getMaxSize() < size) {
                        JSONObject ret = new JSONObject();
                        JSONObject err = new JSONObject();
                        setJSONObject(ret, "status", false);
                        setJSONObject(err, "errorCode", 6);
                        setJSONObject(err, "errorMessage", "NFC Tag的空间不足");
                        sendResult(ret, err);
                        return;
                    }
                    try {
                        // Up to three attempts in total; if the third also throws, that exception
                        // goes to the catch below.
                        ndef.writeNdefMessage(ndefMessage);
                    } catch (Exception e) {
                        //写入失败时最多再重试两次
                        try {
                            ndef.writeNdefMessage(ndefMessage);
                        } catch (Exception e2) {
                            ndef.writeNdefMessage(ndefMessage);
                        }
                    }
                    JSONObject ret = new JSONObject();
                    setJSONObject(ret, "status", true);
                    setJSONObject(ret, "result", "写入成功");
                    sendResult(ret, null);
                } else if (ndefFormatable != null) {
                    ndefFormatable.connect();
                    ndefFormatable.format(ndefMessage);
                    JSONObject ret = new JSONObject();
                    setJSONObject(ret, "status", true);
                    setJSONObject(ret, "result", "写入成功");
                    sendResult(ret, null);
                } else {
                    JSONObject ret = new JSONObject();
                    JSONObject err = new JSONObject();
                    setJSONObject(ret, "status", false);
                    setJSONObject(err, "errorCode", 7);
                    setJSONObject(err, "errorMessage", "该NFC标签不支持NDEF格式");
                    sendResult(ret, err);
                }
            } catch (Exception e) {
                // Every failure caught here is labelled IOException in the message with code -1,
                // whatever its actual type.
                e.printStackTrace();
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "errorCode", -1);
                setJSONObject(err, "errorMessage", "IOException : " + e.getMessage());
                sendResult(ret, err);
            } finally {
                //无论是否成功，都关闭连接；关闭失败由外层处理
                if (ndef != null) {
                    // Both handles are closed whichever branch ran, early returns included.
                    ndef.close();
                }
                if (ndefFormatable != null) {
                    ndefFormatable.close();
                }
            }
        } catch (Exception e) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "errorCode", -2);
            setJSONObject(err, "errorMessage", e.getMessage());
            sendResult(ret, err);
        }
    }

    private NdefRecord createTextRecord(String payload) {
        NdefRecord record;
        // API 21 and later build the record with the platform helper using language code "zh";
        // older versions assemble the same status, language and text layout by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Locale locale = Locale.CHINA;
            record = NdefRecord.createTextRecord(locale.getLanguage(), payload);
        } else {
            byte[] langBytes = Locale.CHINA.getLanguage().getBytes(Charset.forName("US-ASCII"));
            Charset utfEncoding = Charset.forName("UTF-8");
            //设置状态字节编码最高位数为0
            char status = (char) (0);
            //设置语言编码的长度
            status += langBytes.length;
            byte[] textBytes = payload.getBytes(utfEncoding);
            // E.g. language "zh" (2 bytes) and text "hi" give status 2 and the array
            // {2,'z','h','h','i'} of 1+2+2=5 bytes, which ReadTextActivity decodes back to "hi".
            byte[] data = new byte[(1 + langBytes.length + textBytes.length)];
            /* 将所有的byte连接起来  format:{status,language(encode),text(encode)}
             * status: control byte, other bit have set to zero except bit0~bit5
             * status字节的bit7是UTF编码方式标志，为0的时候，表示UTF-8编码；为1的时候表示UTF-16编码；
             * status字节的bit6保留并且总是0；
             * status字节的bit0~bit5表示lang字段的字节长度；
             * language encode: ISO/IANA language code
             * text encode: UTF-8 or UTF-16
             * */
            data[0] = (byte) status;
            // Language bytes start at index 1, right after the status byte, and the text follows
            // at 1 plus the language length.
            System.arraycopy(langBytes, 0, data, 1, langBytes.length);
            System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
            //实例化一个NdefRecord，参数表示负载数据包的类型，这里是最常用的文本类型，RTD_TEXT代表"T"
            record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
        }
        return record;
    }

    private NdefRecord createMimeRecord(String mime, String id, String payload) {
        NdefRecord record;
        // API 16 and later use createMime, which takes no id, so identifier matters only on older
        // versions, where the record is built from the ASCII MIME bytes and toByteArray(id).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            record = NdefRecord.createMime(mime, toByteArray(payload));
        } else {
            byte[] mimeBytes = mime.getBytes(Charset.forName("US-ASCII"));
            byte[] idBytes = toByteArray(id);
            record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, idBytes, toByteArray(payload));
        }
        return record;
    }

}
