// Stand-in for AndEngine's Sound: plays nothing, counts how often it was played.
package org.andengine.audio.sound;

public class Sound {
	private boolean mLooping;
	private int mPlayCount;

	Sound() {
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}

	public boolean isLooping() {
		return this.mLooping;
	}

	public void play() {
		this.mPlayCount++;
	}

	public int getPlayCount() {
		return this.mPlayCount;
	}
}
