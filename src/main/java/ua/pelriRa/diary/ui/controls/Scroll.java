/*
 * ScrollView that paints dark gradient bands over its top and bottom edges on top of the children.
 * It skips both bands when the content is shorter than the view. Each band shrinks as the matching
 * end of the content is approached, so it disappears at that end.
 */
package ua.pelriRa.diary.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ScrollView;

import ua.pelriRa.diary.R;

public class Scroll extends ScrollView {

	private final int EDGE_HEIGHT = 10;
    private int mTransparentBlack;

	public Scroll(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
        mTransparentBlack = getResources().getColor(R.color.scroll_edge_transparent_black);

	}
	
    @Override
	protected void dispatchDraw(Canvas canvas) 
    {
		super.dispatchDraw(canvas);

		if(getHeight() > computeVerticalScrollRange()) 
			return;
		
		Paint p = new Paint();
		p.setColor(Color.BLACK);

		// shrink the top edge when the view is scrolled less than the edge height
		int topDifference = 0;
		if(getScrollY() - EDGE_HEIGHT <= 0) 
			topDifference = getScrollY() - EDGE_HEIGHT;

		int start0 = getScrollY();
		// At scrollY 4, topDifference is -6 and the band runs 4..8; at scrollY 0 it has zero
		// height.
		int end0 = getScrollY() + EDGE_HEIGHT + topDifference;
		
		p.setShader(new LinearGradient(0, start0, 0, end0, Color.BLACK, mTransparentBlack, Shader.TileMode.REPEAT));
		canvas.drawRect(0, start0, getWidth(), end0, p);
		
		
		int y0 = 0;
		if(getScrollY() + getHeight() + EDGE_HEIGHT >= computeVerticalScrollRange())
			y0 = computeVerticalScrollRange() - getHeight() - getScrollY() - EDGE_HEIGHT;
		
		int start = getHeight() + getScrollY() - EDGE_HEIGHT - y0;
		int end = getHeight() + getScrollY();
        p.setShader(new LinearGradient(0, start, 0, end, mTransparentBlack, Color.BLACK, Shader.TileMode.REPEAT));
		canvas.drawRect(0, start, getWidth(), end, p);
	}

}
