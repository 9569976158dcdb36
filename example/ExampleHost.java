/*
 * Runs, under Robolectric, a host that plays both the app engine and the phone, reading the calls
 * file named by the "calls" system property and handing each line that is not blank and does not
 * start with "#" to call. call sends the first word to a host action (tap, back, click, nfc,
 * screenshot) or, for any other word, to a module method found by reflection. It then runs settle,
 * which drives the main looper and pushes or pops page controllers until nothing is pending. start
 * must run first, since every step reads the front of pages.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.view.View;

import com.dorrobex.watermark.WatermarkModule;
import com.dorrobex.zhaofei.nfc.BaseNfcActivity;
import com.dorrobex.zhaofei.nfc.NfcDelegate;
import com.dorrobex.zhaofei.nfc.NfcModule;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nfcdevice.NfcTagStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The example host: it plays the APICloud engine's part and the phone's, under Robolectric, and runs
 * a calls file a line at a time (see README.md):
 * mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    /**
     * The application Robolectric made for this test; the adapter, package manager and started
     * activities are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppInfo appInfo = new AppInfo();
    /**
     * Hears of the application's creation and of the host page resuming or pausing, but never of
     * the other pages.
     */
    private final NfcDelegate delegate = new NfcDelegate();
    /**
     * Keyed by the part of a call before its dot, for example "nfc" in "nfc.readText".
     */
    private final Map<String, UZModule> modules = new HashMap<>();
    /** The pages, the front one first; the host page is the last. */
    private final Deque<ActivityController<? extends Activity>> pages = new ArrayDeque<>();
    private final Map<String, NfcTagStandIn> tags = new HashMap<>();
    /**
     * Cleared at the start of each call and tap, so after either it holds only that step's lines;
     * tests that call tap directly read it here.
     */
    final List<String> printed = new ArrayList<>();

    @Test
    public void run() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                call(line);
            }
        }
    }

    /** Opens the host page with NFC present and on, and loads both modules for it. */
    public void start() {
        // Runs while pages is still empty, which settle allows: it finds no started activity, and
        // pages.size() > 1 fails, so it returns at once.
        call("nfc on");
        // Order matters: the application is created, the host page is pushed, and only then does
        // the delegate hear of its resume, since front() needs a page on the stack.
        delegate.onApplicationCreate(app, appInfo);
        pages.push(Robolectric.buildActivity(Activity.class).setup());
        delegate.onActivityResume(front(), appInfo);
        // Both modules share this one web view, so their activity() stays the host page even while
        // another page is in front.
        UZWebView webView = new UZWebView(front());
        modules.put("watermark", new WatermarkModule(webView));
        modules.put("nfc", new NfcModule(webView));
    }

    /** Runs one line of a calls file; gives back what it printed. */
    public List<String> call(String line) {
        printed.clear();
        // Splits at the first space only, so "nfc.readText {\"a\":1}" gives the name
        // "nfc.readText" and the JSON "{\"a\":1}". A bare word such as "back" gets "{}", so
        // parsing still succeeds.
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "{}";
        try {
            switch (words[0]) {
                case "tap":
                    tap(standIn(new JSONObject(rest)));
                    break;
                case "back":
                    front().onBackPressed();
                    break;
                case "click":
                    // Looks up the view id by its resource name in the app's package, so "click
                    // nfc_quit" clicks the view with id nfc_quit on the front page.
                    front().findViewById(app.getResources().getIdentifier(rest, "id", app.getPackageName())).performClick();
                    break;
                case "nfc":
                    // "none" takes away both the feature and the hardware. Any other word leaves
                    // NFC present, and the adapter is on only for "on", so any other word turns it
                    // off.
                    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, !rest.equals("none"));
                    ShadowNfcAdapter.setNfcHardwareExists(!rest.equals("none"));
                    if (!rest.equals("none")) {
                        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(rest.equals("on"));
                    }
                    break;
                case "screenshot":
                    // Draws the front page's decor view, at its laid-out size, into a bitmap and
                    // writes it as PNG to the path given after the word.
                    View view = front().getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(rest)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    print("screenshot of " + front().getClass().getSimpleName() + " in " + rest);
                    break;
                default:
                    callModule(words[0], new JSONObject(rest));
            }
        } catch (Exception e) {
            // Wraps any failure with the line as its message, so the failing calls-file line is
            // named.
            throw new RuntimeException(line, e);
        }
        // Runs after every line, so pages that the call started or finished are applied before the
        // answers are copied.
        settle();
        // A copy, so clearing printed on the next call does not empty a list a test already holds.
        return new ArrayList<>(printed);
    }

    /** As the engine does for api.require(name).method(params, callback). */
    private void callModule(String nameAndMethod, JSONObject params) throws Exception {
        // The module name is everything before the first dot. A line with no dot makes substring
        // throw, and call reports that with the line.
        String name = nameAndMethod.substring(0, nameAndMethod.indexOf('.'));
        UZModule module = modules.get(name);
        // Prints "success" with the return, or "error" with the return and the error; the delete
        // flag is ignored.
        UZModuleContext context = new UZModuleContext(params, (ret, err, delete) ->
                print(nameAndMethod + (err == null ? " success " + ret : " error " + ret + " " + err)));
        // For example, "nfc.readText" becomes "jsmethod_readText".
        String method = "jsmethod_" + nameAndMethod.substring(name.length() + 1);
        try {
            // An unknown module name leaves module null, so this line throws.
            module.getClass().getMethod(method, UZModuleContext.class).invoke(module, context);
        } catch (NoSuchMethodException e) {
            // Only when no async method exists does it look for the "_sync" one, printing what it
            // returns through string concatenation.
            Method sync = module.getClass().getMethod(method + "_sync", UZModuleContext.class);
            print(nameAndMethod + " returns " + sync.invoke(module, context));
        }
    }

    /** The tag of that id, with what the line sets on it. */
    private NfcTagStandIn standIn(JSONObject json) {
        String id = json.optString("id");
        // Made on the first tap of an id; the id string becomes the tag's id bytes through
        // BaseNfcActivity.toByteArray.
        NfcTagStandIn tag = tags.computeIfAbsent(id, key -> new NfcTagStandIn(BaseNfcActivity.toByteArray(key)));
        // "text" wins over "mime". With neither key, the tag keeps the message it had, for example
        // one written earlier.
        if (json.has("text")) {
            tag.message = new NdefMessage(NdefRecord.createTextRecord("en", json.optString("text")));
        } else if (json.has("mime")) {
            tag.message = new NdefMessage(NdefRecord.createMime(json.optString("mime"), BaseNfcActivity.toByteArray(json.optString("hex"))));
        }
        // Each key falls back to the tag's current value, so a line changes only the fields it
        // names.
        tag.ndef = json.optBoolean("ndef", tag.ndef);
        tag.readOnly = json.optBoolean("readOnly", tag.readOnly);
        tag.maxSize = json.optInt("maxSize", tag.maxSize);
        tag.formatable = json.optBoolean("formatable", tag.formatable);
        tag.present = json.optBoolean("present", tag.present);
        return tag;
    }

    /** A tag comes near the phone: Android hands it to the foreground dispatch of the front page. */
    public void tap(NfcTagStandIn standIn) {
        // Clears printed itself because tests may call tap directly instead of through call.
        printed.clear();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        ShadowNfcAdapter nfc = adapter == null ? null : shadowOf(adapter);
        // The tag is refused when there is no adapter, when the adapter is off, or when the front
        // page has not enabled foreground dispatch.
        if (nfc == null || !adapter.isEnabled() || nfc.getEnabledActivity() != front()) {
            print("the phone takes no tag here");
            return;
        }
        Tag tag = standIn.tag();
        // Starts from the intent saved in the front page's foreground-dispatch pending intent, so
        // its component names the page that asked for tags.
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        // A tag that is not NDEF, or has no message, arrives only as TAG_DISCOVERED, with no
        // message extra.
        if (standIn.ndef && standIn.message != null) {
            intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{standIn.message});
        } else {
            intent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        }
        // If the front page asked for the tag, it gets the intent through onNewIntent on its
        // existing controller. Otherwise the named class is started as a new page.
        if (intent.getComponent().getClassName().equals(front().getClass().getName())) {
            pages.peek().newIntent(intent);
        } else {
            launch(intent);
        }
        // Settles before printing, so the last line shows the tag after any write the tap caused.
        settle();
        print("the tag holds " + (standIn.message == null ? "nothing" : standIn.message));
    }

    public Activity front() {
        // Throws if no page has been pushed, so start must run first.
        return pages.peek().get();
    }

    /** Launches the pages that were started and takes away those that finished. */
    private void settle() {
        // Loops until one pass finds neither a started activity nor a finishing page. Launching or
        // popping a page can start or finish others, which is why it checks again after each one.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                launch(started);
            } else if (pages.size() > 1 && front().isFinishing()) {
                pages.pop().pause().stop().destroy();
                pages.peek().resume();
                // The delegate hears a resume only when the host page is back in front.
                if (pages.size() == 1) {
                    delegate.onActivityResume(front(), appInfo);
                }
            } else {
                return;
            }
        }
    }

    private void launch(Intent intent) {
        // The delegate hears a pause only when the page being covered is the host page.
        if (pages.size() == 1) {
            delegate.onActivityPause(front(), appInfo);
        }
        pages.peek().pause();
        try {
            // The component must name an Activity subclass on the test class path; a name that
            // cannot be loaded becomes an IllegalStateException.
            Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            pages.push(Robolectric.buildActivity(page, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(String line) {
        // Echoes to standard output for the calls-file run and records the line for tests.
        System.out.println(line);
        printed.add(line);
    }
}
