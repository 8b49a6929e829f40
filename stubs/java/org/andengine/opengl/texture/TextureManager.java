// Stand-in for AndEngine's TextureManager: only a type to hand to textures.
package org.andengine.opengl.texture;

public class TextureManager {
}
