/*
 * Loads four font files from the app's assets once and shares them through one lazily created
 * instance. Callers get that instance with Instance(context), and then read the fonts through the
 * getters. All asset loading happens in the constructor, so the first call pays the cost and later
 * calls return the same object whatever context they pass.
 */
package ua.pelriRa.diary.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class CustomTypeface
{
	private Typeface robotoLight, robotoRegular, robotoBold, alacoBold;

	/**
	 * Private so that Instance is the only way to build the object.
	 */
	private CustomTypeface(Context context) 
	{
		AssetManager assm  = context.getAssets();
		
		robotoLight = Typeface.createFromAsset(assm, "fonts/Roboto-Light.ttf");
		robotoRegular = Typeface.createFromAsset(assm, "fonts/Roboto-Regular.ttf");
		robotoBold = Typeface.createFromAsset(assm, "fonts/Roboto-Bold.ttf");
	
		alacoBold = Typeface.createFromAsset(assm, "fonts/Alakob.ttf");
	}

	private static CustomTypeface sFonts = null;

	public static CustomTypeface Instance(Context context) 
	{
		// The outer check skips the lock once the instance exists, and the inner check stops a
		// second construction when two threads both pass the outer check.
		if (sFonts == null) 
		{
			synchronized (CustomTypeface.class) 
			{
				if (sFonts == null) 
					sFonts = new CustomTypeface(context);
			}
		}
		
		return sFonts;
	}

	public Typeface getRobotoLight() { return robotoLight; }	
	public Typeface getRobotoRegular() { return robotoRegular; }
	public Typeface getRobotoBold() { return robotoBold; }	
	public Typeface getAlacoBold() { return alacoBold; }
}
