// Stand-in for AndEngine's AssetBitmapTexture: an inert texture of an asset image; like the real one it
// throws IOException when the asset cannot be opened.
package org.andengine.opengl.texture.bitmap;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

import java.io.IOException;

public class AssetBitmapTexture implements ITexture {
	public AssetBitmapTexture(final TextureManager pTextureManager, final AssetManager pAssetManager, final String pAssetPath, final TextureOptions pTextureOptions) throws IOException {
		pAssetManager.open(pAssetPath).close();
	}

	@Override
	public void load() {
	}
}
