// Stand-in for AndEngine's TextureRegion: inert (nothing is drawn).
package org.andengine.opengl.texture.region;

public class TextureRegion implements ITextureRegion {
}
