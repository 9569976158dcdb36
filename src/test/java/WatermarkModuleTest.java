/*
 * Checks WatermarkModule through ExampleHost by drawing the newest child of the host page's
 * content view into a bitmap. It then finds the most opaque pixel in chosen boxes to tell where
 * the mark drew and in what colour. Ids come back from each add's printed success line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.watermark.ParseParBeen;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** WatermarkModule, as the host joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkModuleTest {
    private ExampleHost host;
    private ViewGroup content;

    @Before
    public void openHostPage() {
        host = new ExampleHost();
        host.start();
        // Watermarks are expected to be added as the last child of this view.
        content = host.front().findViewById(android.R.id.content);
    }

    @Test
    public void testTilesTheRedDemoWatermark() {
        assertEquals(List.of("watermark.test success {\"status\":true}"), host.call("watermark.test {}"));
        // Red ink must be found in all four quarters, with red above 200 and green and blue below
        // 50.
        Bitmap drawn = drawn(content.getChildAt(content.getChildCount() - 1));
        assertInkAllOver(drawn);
        int ink = ink(drawn, 0, 0, drawn.getWidth(), drawn.getHeight());
        assertTrue(Color.red(ink) > 200 && Color.green(ink) < 50 && Color.blue(ink) < 50);
    }

    @Test
    public void addWatermarkDrawsOnceAtItsPointWithItsOwnLook() throws Exception {
        // Green text of size 20 with full alpha and no rotation, placed at x 100, y 200.
        int id = add("addWatermark", "{\"text\":\"WWWW\",\"textColor\":\"#00ff00\",\"textSize\":20,\"alpha\":255,\"rotate\":0,\"x\":100,\"y\":200}");
        View watermark = content.getChildAt(content.getChildCount() - 1);
        // a later watermark with other settings leaves this one as it was
        add("addAllPageWatermark", "{\"text\":\"other\",\"alpha\":20}");
        Bitmap drawn = drawn(watermark);
        // The text fills a band from x 100 and about 18 pixels high just above y 200, in pure
        // green.
        int ink = ink(drawn, 100, 182, 190, 200);
        assertEquals(Color.GREEN, ink);
        // No ink above y 175, left of x 95 or below y 205, so the mark is drawn once, not tiled.
        assertEquals(0, ink(drawn, 0, 0, drawn.getWidth(), 175));
        assertEquals(0, ink(drawn, 0, 175, 95, drawn.getHeight()));
        assertEquals(0, ink(drawn, 0, 205, drawn.getWidth(), drawn.getHeight()));
        assertTrue(id > 0);
    }

    @Test
    public void addAllPageWatermarkTilesThePageWithTheDefaults() throws Exception {
        add("addAllPageWatermark", "{\"text\":\"page\"}");
        Bitmap drawn = drawn(content.getChildAt(content.getChildCount() - 1));
        assertInkAllOver(drawn);
        int ink = ink(drawn, 0, 0, drawn.getWidth(), drawn.getHeight());
        // Setting the alpha bits to full compares the colour alone, which must be black; its alpha
        // alone must not pass the default 80.
        assertEquals(Color.BLACK, ink | 0xff000000);
        assertTrue(Color.alpha(ink) <= 80);

        // Empty params give the defaults: empty text, #000, size 18, alpha 80, rotate 45.
        ParseParBeen defaults = new ParseParBeen(new UZModuleContext(new JSONObject(), null));
        assertEquals("", defaults.getText());
        assertEquals("#000", defaults.getTextColor());
        assertEquals(18, defaults.getTextSize());
        assertEquals(80, defaults.getAlpha());
        assertEquals(45, defaults.getRotate());
    }

    @Test
    public void removeWatermarkTakesItOffAndRefusesUnknownIds() throws Exception {
        int id = add("addWatermark", "{\"text\":\"gone\"}");
        View watermark = content.getChildAt(content.getChildCount() - 1);
        assertEquals(List.of("watermark.removeWatermark success {\"status\":true}"),
                host.call("watermark.removeWatermark {\"id\":" + id + "}"));
        // Removal detaches the view from its parent.
        assertEquals(null, watermark.getParent());

        String unknown = "watermark.removeWatermark error {\"status\":false} {\"msg\":\"no this watermark\"}";
        // Both an id never given and a missing id get the same "no this watermark" error.
        assertEquals(List.of(unknown), host.call("watermark.removeWatermark {\"id\":" + (id + 1000) + "}"));
        assertEquals(List.of(unknown), host.call("watermark.removeWatermark {}"));

        // ids only grow: a removed one is not given again
        int next = add("addWatermark", "{\"text\":\"next\"}");
        assertTrue(next > id);
    }

    /**
     * Requires exactly one printed answer, a success with status true, and returns its "id".
     * getInt throws if the answer has no id.
     */
    private int add(String method, String params) throws Exception {
        List<String> answers = host.call("watermark." + method + " " + params);
        assertEquals(1, answers.size());
        String prefix = "watermark." + method + " success ";
        assertTrue(answers.get(0), answers.get(0).startsWith(prefix));
        JSONObject ret = new JSONObject(answers.get(0).substring(prefix.length()));
        assertTrue(ret.getBoolean("status"));
        return ret.getInt("id");
    }

    private static Bitmap drawn(View view) {
        // A width of zero would mean the view was never laid out, leaving nothing to draw.
        assertNotEquals(0, view.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertInkAllOver(Bitmap drawn) {
        // Halving rounds down, so for a width of 101 the boxes end at x 100 and the last column is
        // not checked.
        int w = drawn.getWidth() / 2, h = drawn.getHeight() / 2;
        assertNotEquals(0, ink(drawn, 0, 0, w, h));
        assertNotEquals(0, ink(drawn, w, 0, 2 * w, h));
        assertNotEquals(0, ink(drawn, 0, h, w, 2 * h));
        assertNotEquals(0, ink(drawn, w, h, 2 * w, 2 * h));
    }

    /** The most opaque pixel in the box, 0 when it has none. */
    private static int ink(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Starting from 0, whose alpha is 0, only pixels with some alpha can replace it. The test
        // is strict, so among equally opaque pixels the first found, scanning row by row, is kept.
        int ink = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > Color.alpha(ink)) {
                    ink = pixel;
                }
            }
        }
        return ink;
    }
}
