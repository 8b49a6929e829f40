// Stand-in for AndEngine's AudioOptions: the requests are accepted; the stand-in audio needs no set-up.
package org.andengine.engine.options;

public class AudioOptions {
	public void setNeedsMusic(final boolean pNeedsMusic) {
	}

	public void setNeedsSound(final boolean pNeedsSound) {
	}
}
