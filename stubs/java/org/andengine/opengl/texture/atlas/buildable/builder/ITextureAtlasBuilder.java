// Stand-in for AndEngine's ITextureAtlasBuilder: the builder type and the exception a build may throw.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<S, A> {
	class TextureAtlasBuilderException extends Exception {
	}
}
