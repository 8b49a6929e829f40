// Stand-in for AndEngine's FontManager: only a type to hand to FontFactory.
package org.andengine.opengl.font;

public class FontManager {
}
