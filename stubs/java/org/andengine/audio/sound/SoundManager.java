// Stand-in for AndEngine's SoundManager: only a type to hand to SoundFactory.
package org.andengine.audio.sound;

public class SoundManager {
}
