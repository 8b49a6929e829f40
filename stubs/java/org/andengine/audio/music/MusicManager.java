// Stand-in for AndEngine's MusicManager: only a type to hand to MusicFactory.
package org.andengine.audio.music;

public class MusicManager {
}
