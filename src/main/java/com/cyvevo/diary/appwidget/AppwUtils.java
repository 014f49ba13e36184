/*
 * Draws a lesson start-time string as white, bold, anti-aliased text into a bitmap whose width and
 * height come from dimension resources.
 */
package com.cyvevo.diary.appwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import ua.pelriRa.diary.R;
import ua.pelriRa.diary.utils.CustomTypeface;

class AppwUtils {
	static Bitmap generateTimeStartLessonBitmap(String text, Context context) {
		Resources res = context.getResources();
		final int w = (int) res.getDimension(R.dimen.appw_time_start_lesson_text_w);
		int textSize = res.getDimensionPixelSize(R.dimen.appw_time_start_lesson_text_size);
		
		// The bitmap is exactly one text size tall, and the text baseline is drawn on its bottom
		// edge.
		Bitmap bitmap = Bitmap.createBitmap(w, textSize, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize);
		p.setColor(Color.parseColor("#ffffff"));
		p.setTypeface(CustomTypeface.Instance(context).getAlacoBold());

		Canvas c = new Canvas(bitmap);

		Rect rect = new Rect();
		p.getTextBounds(text, 0, text.length(), rect);

		// Centers the text horizontally. For example, a 100 px bitmap with 40 px of text gives x =
		// 30. Text wider than the bitmap gives a negative x and is clipped on both sides.
		int textX = (bitmap.getWidth() - rect.width()) / 2;

		c.drawText(text, textX, textSize, p);
		
		return bitmap;
	}
}
