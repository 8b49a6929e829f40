// Stand-in for AndEngine's ScreenOrientation: the value the code passes (the manifest fixes the orientation).
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
