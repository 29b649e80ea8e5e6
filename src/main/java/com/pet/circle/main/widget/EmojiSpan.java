package com.pet.circle.main.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws a two-char emoji (a surrogate pair) as one unit, so a line break never splits it.
 */
public class EmojiSpan extends ReplacementSpan {
    private final String emoji;

    public EmojiSpan(String emoji) {
        this.emoji = emoji;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(emoji));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(emoji, x, y, paint);
    }
}
