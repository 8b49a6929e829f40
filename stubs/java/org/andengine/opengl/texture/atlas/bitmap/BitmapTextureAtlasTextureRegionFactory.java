// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: hands out inert texture regions; the asset is not read.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	/**
	 * Ignored here; AndEngine keeps it as the prefix of later asset paths.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		return new TextureRegion();
	}

	public static TextureRegion createFromAsset(final BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, final Context pContext, final String pAssetPath) {
		return new TextureRegion();
	}
}
