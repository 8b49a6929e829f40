// Stand-in for AndEngine's ITexture: a texture; loading it does nothing without GL.
package org.andengine.opengl.texture;

public interface ITexture {
	void load();
}
