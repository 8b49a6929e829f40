// Stand-in for AndEngine's Music: plays nothing, keeps its looping and playing state.
package org.andengine.audio.music;

public class Music {
	private boolean mLooping;
	private boolean mPlaying;

	Music() {
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}

	public boolean isLooping() {
		return this.mLooping;
	}

	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}
}
