// Stand-in for AndEngine's ITextureRegion: a part of a texture, handed to sprites and particle systems.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
}
