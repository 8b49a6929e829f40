// Stand-in for AndEngine's Text: keeps its text; its size is the text measured at the font's size.
package org.andengine.entity.text;

import android.graphics.Paint;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
	private final Font mFont;
	private CharSequence mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.setText(pText);
	}

	public CharSequence getText() {
		return this.mText;
	}

	/**
	 * Text longer than pCharactersMaximum is accepted here; AndEngine throws instead.
	 */
	public void setText(final CharSequence pText) {
		this.mText = pText;
		final Paint paint = new Paint();
		paint.setTextSize(this.mFont.getLineHeight());
		this.setWidth(paint.measureText(pText.toString()));
		this.setHeight(this.mFont.getLineHeight());
	}
}
