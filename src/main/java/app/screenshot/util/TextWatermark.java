/*
 * Holds the settings of a text watermark that ScreenshotUtils.drawTextWatermark paints: text with
 * date and time placeholders, colors with separate alpha values, a size in dp, the block position
 * and the line alignment. loadFromPrefs fills the fields from the JSON string in
 * ScreenshotSettings.waterMarkSettings, and a shared instance is loaded once when the class
 * initializes.
 */
package app.screenshot.util;

import android.graphics.Color;

import org.json.JSONObject;

import app.support.ScreenUtils;

public final class TextWatermark {
    public String text;
    // true-设置背景色 false-不设置背景色
    public boolean useBackground;
    // 背景色
    public int backgroundColor;
    // 背景色 透明度 [0-255]
    public int backgroundAlpha;

    // 文本颜色
    public int textColor;
    // 字体大小
    public int textSize;
    // 文字透明度 [0-255]
    public int textAlpha;

    // 对齐位置（0-中心， 1-左上角， 2-左下角， 3-右上角， 4-右下角, 5-上居中, 6-下居中）
    public int position;

    // 文本对齐（0-常规， 1-居中， 2-反向）
    public int textAlign;

    /**
     * These are the values for position; drawTextWatermark centers the block for any other value.
     */
    public static final int CENTER = (0); // 中心
    public static final int LEFT_TOP = (1); // 左上角
    public static final int LEFT_BOTTOM = (2); // 左下角
    public static final int RIGHT_TOP = (3); // 右上角
    public static final int RIGHT_BOTTOM = (4); // 右下角
    public static final int CENTER_TOP = (5); // 上居中
    public static final int CENTER_BOTTOM = (6); // 下居中

    /**
     * padding insets the text inside its background, and margin spaces the block from the bitmap
     * edges.
     */
    public static final int padding = ScreenUtils.dpToPxLegacy(2.5f);
    public static final int margin = ScreenUtils.dpToPxLegacy(5);

    public static final TextWatermark defaults = new TextWatermark();
    static {
        defaults.loadFromPrefs();
    }

    /**
     * Missing keys take the optX defaults shown. If the string fails to parse, the exception is
     * swallowed and every field keeps its prior value, which on a fresh instance means null text
     * and zeros.
     */
    public final void loadFromPrefs() {

        String watermarkStr = ScreenshotSettings.waterMarkSettings.getValue();
        try {
            JSONObject json = new JSONObject(watermarkStr);

            text = json.optString("text", "by Screenshot touch\n(date)\n(time)\n(datetime)");
            useBackground = json.optBoolean("isBackgroundColor", true);
            backgroundColor = json.optInt("backgroundColor", 0xff5696bc);
            backgroundAlpha = json.optInt("backgroundAlpha", 128);
            textColor = json.optInt("textColor", Color.RED);
            textSize = json.optInt("textSize", 24);
            position = json.optInt("position", 0);
            textAlign = json.optInt("textAlign", 0);
            textAlpha = json.optInt("textAlpha", 255);

        } catch (Exception e) {
        }

    }

}
