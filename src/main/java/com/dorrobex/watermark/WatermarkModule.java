/*
 * Bridges script calls to the Watermark overlay. The add methods read options, configure the
 * shared Watermark instance, show an overlay and record its view in a static map under a new id.
 * They return that id to the caller. The remove method looks the id up, detaches the view from the
 * activity content and drops it from the map.
 */
package com.dorrobex.watermark;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.watermark.Utils.MouleUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class WatermarkModule extends UZModule {

    /**
     * Static, so ids stay unique across all module instances in the process; the counter is never
     * reset.
     */
    public static HashMap<Integer, View> watermarks = new HashMap<Integer, View>();
    public static int id = 0;
    private final String TAG = WatermarkModule.class.getName();

    public WatermarkModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Shows a fixed full-screen demo watermark with the current time; the print position it sets
     * is not used in full-screen mode.
     */
    public void jsmethod_test(UZModuleContext moduleContext) {
        String watermarkPrint = "模块引擎tester" +
                "SAMPLE" +
                "--" +
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        Watermark.getInstance()
                .setRotation(45)
                .setText(watermarkPrint)
                .setTextColor(Color.RED)
                .setTextSize(50)
                .setAlpha(50)
                .setPrintX(100)
                .setPrintY(100)

                .show((Activity)context(), true);
        MouleUtil.succes(moduleContext);
    }


    public void jsmethod_addWatermark(UZModuleContext moduleContext) {
        int x = moduleContext.optInt("x",0);
        int y = moduleContext.optInt("y",0);
        // Converts from density-independent units to pixels, matching the canvas coordinates used
        // when drawing.
        x=UZUtility.dipToPix(x);
        y=UZUtility.dipToPix(y);
        addWatermark(moduleContext,x,y,false);
    }
    /**
     * Every property is set on each call, so no value set by an earlier call carries over to this
     * one.
     */
    private void addWatermark(UZModuleContext moduleContext,int x,int y,boolean allScreen){
        ParseParBeen parseParBeen = new ParseParBeen(moduleContext);
        View view = Watermark.getInstance()
                .setRotation(parseParBeen.getRotate())
                .setText(parseParBeen.getText())
                .setTextColor(UZUtility.parseCssColor(parseParBeen.getTextColor()))
                .setTextSize(UZUtility.dipToPix(parseParBeen.getTextSize()))
                .setAlpha(parseParBeen.getAlpha())
                .setPrintX(x)
                .setPrintY(y)
                .show((Activity)context(), allScreen);
        // The counter is incremented before use, so the first id is 1.
        id++;
        watermarks.put(id,view);
        HashMap<String, Object> ret = new HashMap<String, Object>();
        ret.put("id", id);
        MouleUtil.succes(moduleContext,ret,true);
    }

    public void jsmethod_addAllPageWatermark(UZModuleContext moduleContext) {
        // Anchor 0,0 is passed because full-screen drawing ignores it.
        addWatermark(moduleContext,0,0,true);
    }

    /**
     * An unknown, missing or already removed id reports an error.
     */
    public void jsmethod_removeWatermark(UZModuleContext moduleContext) {
        int id = moduleContext.optInt("id");
        // Removing the entry before detaching means a second call with the same id takes the error
        // branch.
        View view = watermarks.remove(id);
        if(view != null){
            // The view is detached from the current activity's content root, the same container it
            // was added to.
            ViewGroup content = ((Activity)context()).findViewById(android.R.id.content);
            content.removeView(view);
            MouleUtil.succes(moduleContext);
        }else {
            MouleUtil.error(moduleContext, "no this watermark");
        }

    }
}
