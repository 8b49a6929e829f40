// Stand-in for AndEngine's Font: only its size (Text measures with it); no glyph texture is made.
package org.andengine.opengl.font;

public class Font {
	private final float mSize;

	Font(final float pSize) {
		this.mSize = pSize;
	}

	public float getLineHeight() {
		return this.mSize;
	}

	public void load() {
	}
}
