/*
 * Gives text the app's bundled fonts, and can be used as a text span. On the first lookup, all
 * three asset fonts are loaded into a static array. Each instance then takes its typeface from a
 * static LruCache keyed by font type. When the span is applied, it sets that typeface on the paint
 * and adds subpixel text rendering.
 */
package com.tortalin.android.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontManager extends MetricAffectingSpan {
	
    /**
     * These constants are indexes into fonts and fontPath, so they must stay below NUM_OF_FONTS
     * and match the path order.
     */
    public static final int HELV_REG = 0;
    public static final int HELV_LIGHT_REG = 1;
    public static final int LUNA_BOLD = 2;
	
	private Typeface typeFace;
	/**
	 * Static and keyed by type, so every instance shares it; at most 12 entries are kept.
	 */
	private static LruCache<Integer, Typeface> typefaceCache = new LruCache<Integer, Typeface>(12);
	
	private static boolean fontsLoaded = false;
	private static final int NUM_OF_FONTS = 3;
	private static Typeface fonts[] = new Typeface[NUM_OF_FONTS];
	private static String fontPath[] = new String[]{
        "fonts/Helv-Regular.ttf", 
        "fonts/HelvLight-Regular.ttf",
        "fonts/LunaITC-Bold.ttf"
    }; 
    							 
	public FontManager(Context context, int type) {
        typeFace = typefaceCache.get(type);
        if (typeFace == null)
        {
            typeFace = loadTypeface(context, type);
            typefaceCache.put(type, typeFace);
        }
    }
	
	public Typeface getTypeface()
    {
		return typeFace;
    }
	
    /**
     * Any type outside 0 to 2 throws ArrayIndexOutOfBoundsException once the fonts are loaded.
     */
    public Typeface loadTypeface(Context c, int type)
    {
    	if(!fontsLoaded)
        	loadFonts(c);
    	return fonts[type];
    }
    

    /**
     * All fonts are read from assets in one pass, and then fontsLoaded stops later reloads.
     */
    private void loadFonts(Context context)
    {
        for(int i=0; i<NUM_OF_FONTS; i++)
        {
        	fonts[i] = Typeface.createFromAsset(context.getAssets(), fontPath[i]);
        }
        fontsLoaded = true;
    }
    
	@Override
	public void updateMeasureState(TextPaint p) {
	    p.setTypeface(typeFace);
	    // OR keeps the paint's existing flags and adds subpixel positioning.
	    p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
	    tp.setTypeface(typeFace);
	    tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
