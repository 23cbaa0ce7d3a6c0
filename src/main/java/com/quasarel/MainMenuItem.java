/*
 * A custom view that draws a menu entry: an icon at the left and a label to its right, with a
 * pressed look from a second icon and colour. The constructor reads text, img and onImg from XML
 * attributes and sizes itself from Global's static screen size. Global.getInstance must therefore
 * run before inflation, or the height and width read are 0. onTouchEvent sets isOn and
 * invalidates, onDraw picks the bitmap and colour from isOn, and onMeasure reports a fixed size.
 */
package com.quasarel;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class MainMenuItem extends View{
	private final String label;
	private final Bitmap image;
	private final Bitmap onImage;
	private int textTop = 28;
	private int imgTop = 1;
	private float rateW = 0;
	private int textMarginLeft = 10;
	private int screenHeight = 0;
	private int itemWidth = 180;
	private boolean isOn = false;
	public MainMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.MainMenuItem);
		label = a.getString(R.styleable.MainMenuItem_text);
		int rid = a.getResourceId(R.styleable.MainMenuItem_img, 0);
		image = decodeResource(context.getResources(),rid);
		int rid2 = a.getResourceId(R.styleable.MainMenuItem_onImg, 0);
		onImage = decodeResource(context.getResources(),rid2);
		this.setFocusable(true);
		this.setClickable(true);
		this.screenHeight = Global.ScreenHeight;
		// 大屏幕使用更大的尺寸
		if(this.screenHeight > 799)
		{
			this.imgTop = 0;
			this.textTop = 36;
			this.textMarginLeft = 15;
			this.itemWidth = 220;
		}
		// Width is scaled against a 320 px baseline. A 480 px screen gives 1.5, so the text size
		// drawn later is 30.
		this.rateW = Global.ScreenWidth/320f;
	}
	
	private Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		// Only reads the resource's density into value; no stream is opened.
		resources.getValue(id, value, true);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Targeting the resource's own density means BitmapFactory does not rescale the bitmap to
		// the screen density; it keeps its stored pixel size.
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) { 
		Paint paint = new Paint();
		if(!this.isOn){
			paint.setColor(getResources().getColor(R.color.mainMenuFore));
			canvas.drawBitmap(image, 5, this.imgTop, null);
		}else{
			paint.setColor(getResources().getColor(R.color.mainMenuForeOn));
			canvas.drawBitmap(this.onImage, 5, this.imgTop, null);
		} 
		paint.setTextSize((int) (20 * this.rateW));
		paint.setAntiAlias(true);//去掉锯齿 
		// The label's x offset uses the normal icon's width even when the pressed icon is drawn,
		// so both icons should share a width.
		canvas.drawText(label, image.getWidth()+this.textMarginLeft, this.textTop, paint); 
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:             	
            	this.isOn = true;
        		// Color.alpha(0) is 0, which as a colour value is fully transparent.
        		this.setBackgroundColor(Color.alpha(0));// 透明
                break;
            case MotionEvent.ACTION_UP:
            	this.isOn = false;
        		this.setBackgroundColor(Color.alpha(0));// 透明
            	break;
            case MotionEvent.ACTION_CANCEL:
            	this.isOn = false;
        		this.setBackgroundColor(Color.alpha(0));// 透明
            	break;
        }
        // Redrawn for the new state, as the background colour set above may not change.
        this.invalidate();
        // Passing the event to View keeps click handling, since the view is clickable.
        return super.onTouchEvent(event);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The measure specs are ignored; the height is always 46 px and the width depends on
		// screen height.
		this.setMeasuredDimension(this.itemWidth, 46);
	}
}
