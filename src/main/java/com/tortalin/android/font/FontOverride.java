/*
 * Replaces Android's built-in default typefaces with the app's fonts. It gets a Typeface from
 * FontManager and writes it into a static field of Typeface by reflection. After that, text that
 * uses that default picks up the new font.
 */
package com.tortalin.android.font;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontOverride {

	/**
	 * A fixed shortcut that puts the HELV_REG font into SANS_SERIF.
	 */
	public static void DefaultFont(Context context) {
		
		FontManager fontManager = new FontManager(context, FontManager.HELV_REG);
   	 	Typeface typeFace = fontManager.getTypeface();
    	FontOverride.replaceFont("SANS_SERIF", typeFace);

	}
	
    public static void setDefaultFont(Context context, 
            String staticTypefaceFieldName, int fontType) {
    	
    	FontManager fontManager = new FontManager(context, fontType);
    	Typeface typeFace = fontManager.getTypeface();
        replaceFont(staticTypefaceFieldName, typeFace);
    
    }
	
    protected static void replaceFont(String staticTypefaceFieldName, final  Typeface newTypeface) { 
    	try { 
            // The name must match a field declared on Typeface itself, such as SANS_SERIF. An
            // unknown name is printed and ignored, and the default stays unchanged.
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName); 
            // This lets the reflective write reach a field that Java access rules would otherwise
            // block.
            staticField.setAccessible(true); 
            staticField.set(null, newTypeface); 
    	} catch (NoSuchFieldException e) { 
        	e.printStackTrace(); 
    	} catch (IllegalArgumentException e) { 
        	e.printStackTrace(); 
    	} catch (IllegalAccessException e) { 
        	e.printStackTrace(); 
    	} 
    } 

}
