/*
 * Checks NfcModule, its read and write pages and NfcDelegate through ExampleHost. Each test opens
 * a fresh host page, sends calls lines and taps, and compares the lines the host prints. After
 * each test it sends a page config with empty title and centre and removes the event listener.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.zhaofei.nfc.NfcModule;
import com.dorrobex.zhaofei.nfc.R;
import com.dorrobex.zhaofei.nfc.ReadTextActivity;
import com.dorrobex.zhaofei.nfc.WriteTextActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nfcdevice.NfcTagStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pl.droidsonroids.gif.GifDrawable;

/** NfcModule, its pages and NfcDelegate, as the host joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NfcModuleTest {
    /**
     * The answer a page gives when it is left before any tag arrives: errorCode 3.
     */
    private static final String CANCEL = "{\"status\":false} {\"errorCode\":3,\"errorMessage\":\"取消NFC操作\"}";
    private ExampleHost host;

    @Before
    public void openHostPage() {
        host = new ExampleHost();
        host.start();
    }

    @After
    public void forgetPageConfigAndListener() {
        host.call("nfc.initPageConfig {\"title\":{},\"center\":{}}");
        host.call("nfc.removeEventListener {}");
    }

    @Test
    public void readingAvailableTellsWhetherNfcIsThereAndOn() {
        // With NFC on the call succeeds; with it off or absent, the error message tells the two
        // cases apart.
        assertEquals(List.of("nfc.readingAvailable success {\"status\":true}"), host.call("nfc.readingAvailable {}"));
        host.call("nfc off");
        assertEquals(List.of("nfc.readingAvailable error {\"status\":false} {\"msg\":\"NFC not opened\"}"),
                host.call("nfc.readingAvailable {}"));
        host.call("nfc none");
        assertEquals(List.of("nfc.readingAvailable error {\"status\":false} {\"msg\":\"Your device does not support NFC\"}"),
                host.call("nfc.readingAvailable {}"));
    }

    @Test
    public void readTextOpensTheReadPageWithItsDefaultLook() {
        // a page under a see-through status bar has the bar take the title's colour
        host.front().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        new NfcModule(new UZWebView(host.front()));
        // Called with no config, so the page shows the module's default look.
        host.call("nfc.readText {}");
        assertTrue(host.front() instanceof ReadTextActivity);
        // Defaults: the given title in white on a #48C997 bar 45 high, a #f5f5f5 page, and the
        // given hint in black.
        assertLook("请读卡", Color.WHITE, "#48C997", 45, "#f5f5f5", "请将NFC标签或者贴纸靠近手机背面", Color.BLACK);
        assertEquals(Color.parseColor("#48C997"), host.front().getWindow().getStatusBarColor());
        // Even with no logo configured, the centre image shows one.
        assertTrue(((ImageView) host.front().findViewById(R.id.nfc_centerlogo)).getDrawable() != null);
    }

    @Test
    public void initPageConfigSetsTheLookOfTheNextPage() throws Exception {
        // "no colour" is not a colour, yet the page below still shows the #f5f5f5 default, so an
        // unparsable colour leaves the default in place. The set layoutHeight 60 becomes the bar's
        // height.
        host.call("nfc.initPageConfig {\"backgroundColor\":\"no colour\",\"title\":{\"text\":\"Tap\",\"background\":\"#3366cc\","
                + "\"color\":\"#ffff00\",\"layoutHeight\":60},\"center\":{\"text\":\"Hold it\",\"color\":\"#ff0000\"}}");
        host.call("nfc.writeText {\"data\":\"x\"}");
        assertTrue(host.front() instanceof WriteTextActivity);
        assertLook("Tap", Color.YELLOW, "#3366cc", 60, "#f5f5f5", "Hold it", Color.RED);
        // Leaves the write page so the next call opens a fresh one from the host page.
        host.call("back");

        File png = new File("example/assets/widget/logo.png");
        Files.copy(png.toPath(), new File(host.front().getFilesDir(), "logo.png").toPath());
        String gif = new File("example/assets/widget/logo.gif").getAbsolutePath();
        for (String logo : new String[]{"widget://logo.png", "fs://logo.png", "file://" + gif, gif}) {
            host.call("nfc.initPageConfig {\"center\":{\"logo\":\"" + logo + "\"}}");
            host.call("nfc.readText {}");
            Drawable shown = ((ImageView) host.front().findViewById(R.id.nfc_centerlogo)).getDrawable();
            assertEquals(logo, 96, ((BitmapDrawable) shown).getBitmap().getWidth());
            assertEquals(logo, logo.endsWith("gif"), shown instanceof GifDrawable);
            host.call("back");
        }
    }

    @Test
    public void readTextAnswersTheNextTag() {
        // A text record's payload is a status byte holding the language-code length, then the
        // code, then the text. So "hi" in "en" reads back as 02 656E 6869, while result carries
        // only "hi". A MIME record gives its raw bytes. A tag that is not NDEF gives only its id.
        String[][] cases = {
                {"{\"id\":\"0A0B\",\"text\":\"hi\"}", "{\"status\":true,\"result\":\"hi\",\"resultHex\":\"02656E6869\",\"tagId\":\"0A0B\"}"},
                {"{\"id\":\"0C\",\"mime\":\"application/x-demo\",\"hex\":\"4142\"}", "{\"status\":true,\"result\":\"AB\",\"resultHex\":\"4142\",\"tagId\":\"0C\"}"},
                {"{\"id\":\"0D\",\"ndef\":false}", "{\"status\":true,\"tagId\":\"0D\"}"},
        };
        for (String[] tag : cases) {
            host.call("nfc.readText {}");
            // The module's answer is the first line; the tap's own "the tag holds" line follows
            // it.
            assertEquals("nfc.readText success " + tag[1], host.call("tap " + tag[0]).get(0));
        }

        NfcTagStandIn twoRecords = new NfcTagStandIn(new byte[]{0x0E});
        // The records are joined: the text payload 02656E61 followed by the MIME byte 62 gives
        // resultHex 02656E6162 and result "ab".
        twoRecords.message = new NdefMessage(NdefRecord.createTextRecord("en", "a"), NdefRecord.createMime("x/y", new byte[]{0x62}));
        host.call("nfc.readText {}");
        host.tap(twoRecords);
        assertEquals("nfc.readText success {\"status\":true,\"result\":\"ab\",\"resultHex\":\"02656E6162\",\"tagId\":\"0E\"}",
                host.printed.get(0));
    }

    @Test
    public void readTextRefusesWhatIsNotText() {
        String notText = "nfc.readText error {\"status\":false} {\"errorCode\":9,\"errorMessage\":\"NFC数据不是NDEF文本格式数据\"}";
        NfcTagStandIn tag = new NfcTagStandIn(new byte[]{0x0F});
        // Neither a URI record nor an external-type record counts as text, so each gets errorCode
        // 9.
        for (NdefRecord record : new NdefRecord[]{NdefRecord.createUri("tel:123"), NdefRecord.createExternal("dorrobex.com", "card", new byte[1])}) {
            tag.message = new NdefMessage(record);
            host.call("nfc.readText {}");
            host.tap(tag);
            assertEquals(notText, host.printed.get(0));
        }

        host.call("nfc.readText {}");
        // Nothing else clears printed before this intent is handed straight to the page, bypassing
        // tap.
        host.printed.clear();
        ((ReadTextActivity) host.front()).onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        // An intent that carries a tag but no NDEF messages extra gives errorCode 8.
        assertEquals(List.of("nfc.readText error {\"status\":false} {\"errorCode\":8,\"errorMessage\":\"从标签读取数据Parcelable对象为空\"}"),
                host.printed);
    }

    @Test
    public void writeTextWritesTheNextTagAndItReadsBack() {
        // Text is written with language "zh": "hello" reads back as 02 7A68 68656C6C6F. With type
        // "byte" the data is written as raw bytes under the given MIME type, so 4142 reads back as
        // "AB". A tag that is not NDEF but is formatable is formatted and then written.
        String[][] cases = {
                {"{\"data\":\"hello\"}", "{\"id\":\"01\"}", "\"result\":\"hello\",\"resultHex\":\"027A6868656C6C6F\""},
                {"{\"data\":\"4142\",\"type\":\"byte\",\"mimeType\":\"application/x-demo\"}", "{\"id\":\"02\"}", "\"result\":\"AB\",\"resultHex\":\"4142\""},
                {"{\"data\":\"new\"}", "{\"id\":\"03\",\"ndef\":false,\"formatable\":true}", "\"result\":\"new\",\"resultHex\":\"027A686E6577\""},
        };
        for (String[] write : cases) {
            host.call("nfc.writeText " + write[0]);
            assertEquals("nfc.writeText success {\"status\":true,\"result\":\"写入成功\"}", host.call("tap " + write[1]).get(0));
            host.call("nfc.readText {}");
            // Characters 7 and 8 of {"id":"01"} are the two-character id, here "01".
            String id = write[1].substring(7, 9);
            assertEquals("nfc.readText success {\"status\":true," + write[2] + ",\"tagId\":\"" + id + "\"}",
                    host.call("tap {\"id\":\"" + id + "\"}").get(0));
        }
    }

    @Test
    public void writeTextReportsWhatStopsTheWrite() {
        // Empty data is refused at once, with errorCode 4, before any page opens.
        assertEquals(List.of("nfc.writeText error {\"status\":false} {\"errorCode\":4,\"errorMessage\":\"写入数据不能为空\"}"),
                host.call("nfc.writeText {\"data\":\"\"}"));
        // Codes: 5 for a read-only tag, 6 when the text cannot fit in a tag of maxSize 8, 7 for a
        // tag that is not NDEF and not formatable, and -1 for a tag that is gone, whose
        // IOException has a null message.
        String[][] cases = {
                {"x", "{\"id\":\"12\",\"readOnly\":true}", "5,\"errorMessage\":\"NFC Tag是只读的\""},
                {"too long for it", "{\"id\":\"13\",\"maxSize\":8}", "6,\"errorMessage\":\"NFC Tag的空间不足\""},
                {"x", "{\"id\":\"14\",\"ndef\":false}", "7,\"errorMessage\":\"该NFC标签不支持NDEF格式\""},
                {"x", "{\"id\":\"15\",\"present\":false}", "-1,\"errorMessage\":\"IOException : null\""},
        };
        for (String[] write : cases) {
            host.call("nfc.writeText {\"data\":\"" + write[0] + "\"}");
            List<String> answers = host.call("tap " + write[1]);
            assertEquals("nfc.writeText error {\"status\":false} {\"errorCode\":" + write[2] + "}", answers.get(0));
            // The second line shows that none of these writes left anything on the tag.
            assertEquals("the tag holds nothing", answers.get(1));
        }
    }

    @Test
    public void thePagesCancelAndCheckNfc() {
        host.call("nfc.readText {}");
        // Pressing back on the read page and the quit button on the write page both give the
        // cancel answer and return to the host page.
        assertEquals(List.of("nfc.readText error " + CANCEL), host.call("back"));
        host.call("nfc.writeText {\"data\":\"x\"}");
        assertEquals(List.of("nfc.writeText error " + CANCEL), host.call("click nfc_quit"));
        assertTrue(host.front().getClass() == android.app.Activity.class);

        host.call("nfc off");
        // Off gives errorCode 2 and absent gives errorCode 1. NFC stays "none" for the rest of
        // this test.
        assertEquals(List.of("nfc.readText error {\"status\":false} {\"errorCode\":2,\"errorMessage\":\"请在系统设置中开启NFC\"}"),
                host.call("nfc.readText {}"));
        host.call("nfc none");
        assertEquals(List.of("nfc.writeText error {\"status\":false} {\"errorCode\":1,\"errorMessage\":\"您的设备不支持NFC\"}"),
                host.call("nfc.writeText {\"data\":\"x\"}"));

        host.call("nfc.initPageConfig {\"isDebug\":true}");
        // With isDebug the read page opens and answers nothing, even though NFC is still absent
        // here.
        assertEquals(List.of(), host.call("nfc.readText {}"));
        assertTrue(host.front() instanceof ReadTextActivity);
    }

    @Test
    public void aTagTappedOnAnEnginePageReachesTheListener() {
        host.call("nfc.addEventListener {}");
        // With a listener, a tag tapped on the host page answers the listener and opens no page.
        assertEquals("nfc.addEventListener success {\"status\":true,\"result\":\"hi\",\"resultHex\":\"02656E6869\",\"tagId\":\"21\"}",
                host.call("tap {\"id\":\"21\",\"text\":\"hi\"}").get(0));
        assertTrue(host.front().getClass() == android.app.Activity.class);
        NfcTagStandIn uri = new NfcTagStandIn(new byte[]{0x22});
        uri.message = new NdefMessage(NdefRecord.createUri("tel:123"));
        host.tap(uri);
        // A URI record reaches the listener as the errorCode 9 refusal.
        assertTrue(host.printed.get(0), host.printed.get(0).startsWith("nfc.addEventListener error {\"status\":false} {\"errorCode\":9"));

        // a one-shot call that waits takes the answer
        host.call("nfc.readText {}");
        assertTrue(host.call("tap {\"id\":\"21\"}").get(0).startsWith("nfc.readText success"));

        host.call("nfc.removeEventListener {}");
        // Once the listener is gone, only the tap's own line is printed. Tag 21 still holds the
        // "hi" message set earlier, because the host keeps tags by id.
        assertEquals(List.of("the tag holds " + new NdefMessage(NdefRecord.createTextRecord("en", "hi"))),
                host.call("tap {\"id\":\"21\"}"));
    }

    private void assertLook(String title, int titleColor, String titleBar, int titleHeight, String page, String hint, int hintColor) {
        TextView titleView = host.front().findViewById(R.id.nfc_title);
        assertEquals(title, titleView.getText().toString());
        assertEquals(titleColor, titleView.getCurrentTextColor());
        View titleBarView = host.front().findViewById(R.id.nfc_title_layout);
        // The title bar and page backgrounds must be plain ColorDrawables, or the cast fails.
        assertEquals(Color.parseColor(titleBar), ((ColorDrawable) titleBarView.getBackground()).getColor());
        assertEquals(titleHeight, titleBarView.getHeight());
        View pageView = host.front().findViewById(R.id.nfc_activity_main);
        assertEquals(Color.parseColor(page), ((ColorDrawable) pageView.getBackground()).getColor());
        TextView hintView = host.front().findViewById(R.id.nfc_centertext);
        assertEquals(hint, hintView.getText().toString());
        assertEquals(hintColor, hintView.getCurrentTextColor());
    }

    @Test
    public void hexGoesBothWays() {
        // The hex is the UTF-8 bytes: "hi " is 686920, 你 is E4BDA0 and 好 is E5A5BD. Both calls are
        // _sync methods, so the host prints "returns".
        assertEquals(List.of("nfc.str2HexStr returns 686920E4BDA0E5A5BD"), host.call("nfc.str2HexStr {\"data\":\"hi 你好\"}"));
        assertEquals(List.of("nfc.hexStr2Str returns hi 你好"), host.call("nfc.hexStr2Str {\"data\":\"686920E4BDA0E5A5BD\"}"));
    }
}
