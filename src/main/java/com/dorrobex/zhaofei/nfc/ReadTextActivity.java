/*
 * Reads an NFC tag delivered by intent and reports what it found as JSON, using the module context
 * that startActivity stores in the shared static field. Both the launching intent (onCreate) and
 * later tag intents (onNewIntent) go through parseIntent. parseIntent first takes the tag id. For
 * NDEF-discovered intents it then decodes every record of every message into one combined text
 * string plus a hex string. Text records lose their status byte and language code, MIME records
 * are decoded raw as UTF-8, and any other record kind aborts with an error result; non-NDEF
 * discoveries report only the tag id.
 */
package com.dorrobex.zhaofei.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Arrays;

import org.json.JSONObject;

public class ReadTextActivity extends BaseNfcActivity {

    /**
     * Stores the caller's module context in the static field shared with the base activity before
     * launching, so the new activity finds it when it starts; each call replaces the context left
     * by the previous one.
     */
    public static void startActivity(Activity activity, UZModuleContext uzModuleContext) {
        ReadTextActivity.uzModuleContext = uzModuleContext;
        Intent intent = new Intent(activity, ReadTextActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the tag intent that launched the activity; unlike in onNewIntent, an exception
        // here is dropped without sending any result.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                parseIntent(intent);
            } catch (Exception e) {

            }
        }
        onPageCreate();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tags arriving while the activity already runs come here, and any exception from parsing,
        // including a missing tag extra, becomes a failed result with code -1 and the exception
        // message.
        try {
            parseIntent(intent);
        } catch (Exception e) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", false);
            JSONObject err = new JSONObject();
            setJSONObject(err, "errorCode", -1);
            setJSONObject(err, "errorMessage", e.getMessage());
            sendResult(ret, err);
        }
    }

    private void parseIntent(Intent intent) throws Exception {
        //取出封装在intent中的tag对象
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // getParcelableExtra returns null when the intent carries no tag, so getId throws here and
        // the caller's catch handles it; the id is taken up front because each success branch
        // below reports it.
        String tagId = toHexString(tag.getId());

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {

            //从标签读取数据Parcelable对象
            Parcelable[] ndef = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            // A missing message array gets the same code 8 result as the empty-array branch
            // further down.
            if (ndef == null) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "errorCode", 8);
                setJSONObject(err, "errorMessage", "从标签读取数据Parcelable对象为空");
                sendResult(ret, err);
                return;
            }

            //从标签将数据解析出来放在NdefMessage里，当然有可能不止一条
            if (ndef.length > 0) {
                // Text from all records of all messages is joined with no separator, e.g. text
                // records "ab" and "cd" give "abcd"; the hex buffer likewise collects each full
                // payload back to back.
                StringBuffer resultStr = new StringBuffer();
                StringBuffer resultStrHex = new StringBuffer();
                for (int i = 0; i < ndef.length; i++) {
                    NdefMessage msg = (NdefMessage) ndef[i];
                    NdefRecord[] records = msg.getRecords();

                    for (int j = 0; j < records.length; j++) {
                        NdefRecord record = records[j];

                        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN) {//常规格式

                            //若不是文本类型
                            if (!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                                // A well-known record that is not text stops the whole read with
                                // code 9, discarding text already gathered from earlier records.
                                JSONObject ret = new JSONObject();
                                JSONObject err = new JSONObject();
                                setJSONObject(ret, "status", false);
                                setJSONObject(err, "errorCode", 9);
                                setJSONObject(err, "errorMessage", "NFC数据不是NDEF文本格式数据");
                                sendResult(ret, err);
                                return;
                            }

                            try {
                                byte[] payload = record.getPayload();
                                // Octal 0200 tests bit 7 of the status byte (set means UTF-16) and
                                // 0077 keeps bits 0 to 5, the language code length; e.g. payload
                                // {0x02,'z','h','h','i'} gives UTF-8, length 2, and text from
                                // offset 3 of 5-2-1=2 bytes, "hi".
                                String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";//判断编码
                                int languageCodeLength = payload[0] & 0077;
                                //跳过状态字节和语言编码，剩余部分为文本
                                resultStr.append(new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding));
                                // The hex form covers the whole payload, status byte and language
                                // code included, not just the decoded text.
                                resultStrHex.append(toHexString(payload));

                            } catch (Exception e) {
                                // Reached when the payload is empty (payload[0] fails) or the
                                // language length runs past its end; nothing was appended yet, so
                                // the whole payload, status and language bytes included, is
                                // decoded as UTF-8 instead.
                                byte[] payload = record.getPayload();
                                resultStr.append(new String(payload, "UTF-8"));
                                resultStrHex.append(toHexString(payload));
                            }

                        } else if (record.getTnf() == NdefRecord.TNF_MIME_MEDIA) {//MIME格式

                            // MIME payloads are taken as UTF-8 whatever type the record declares.
                            byte[] payload = record.getPayload();
                            resultStr.append(new String(payload, "UTF-8"));
                            resultStrHex.append(toHexString(payload));

                        } else {

                            // Any other TNF ends the read with the same code 9 as a non-text
                            // well-known record.
                            JSONObject ret = new JSONObject();
                            JSONObject err = new JSONObject();
                            setJSONObject(ret, "status", false);
                            setJSONObject(err, "errorCode", 9);
                            setJSONObject(err, "errorMessage", "NFC数据不是NDEF文本格式数据");
                            sendResult(ret, err);
                            return;
                        }
                    }
                }

                // Only reached when every record was text or MIME; result, resultHex and tagId go
                // out together.
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret, "result", resultStr);
                setJSONObject(ret, "resultHex", resultStrHex);
                setJSONObject(ret, "tagId", tagId);
                sendResult(ret, null);

            } else {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "errorCode", 8);
                setJSONObject(err, "errorMessage", "从标签读取数据Parcelable对象为空");
                sendResult(ret, err);
                return;
            }

        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {

            // Tags without NDEF data report only their id, and the tech and fallback branches
            // below do exactly the same.
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            setJSONObject(ret, "tagId", tagId);
            sendResult(ret, null);

        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {

            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            setJSONObject(ret, "tagId", tagId);
            sendResult(ret, null);

        } else {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            setJSONObject(ret, "tagId", tagId);
            sendResult(ret, null);
        }

    }

}
