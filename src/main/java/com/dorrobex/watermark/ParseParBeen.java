/*
 * Reads the watermark text and style options from a module call context, using fixed defaults for
 * each missing style key, and exposes them through read-only getters.
 */
package com.dorrobex.watermark;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class ParseParBeen {
	private String text = "";
	private String textColor = "#000";
	private int textSize = 18;
	private int alpha = 80;
	private int rotate = 45;

	public ParseParBeen(UZModuleContext moduleContext) {
		// Text has no explicit fallback, so the field's initial empty value is always overwritten
		// by whatever optString yields.
		this.text = moduleContext.optString("text");
		this.textColor = moduleContext.optString("textColor", "#000");
		this.textSize = moduleContext.optInt("textSize", 18);
		this.alpha = moduleContext.optInt("alpha", 80);
		this.rotate = moduleContext.optInt("rotate", 45);
	}

	public String getText() {
		return text;
	}

	public String getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getAlpha() {
		return alpha;
	}

	public int getRotate() {
		return rotate;
	}
}
