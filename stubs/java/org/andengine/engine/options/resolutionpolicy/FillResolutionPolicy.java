// Stand-in for AndEngine's FillResolutionPolicy: the camera is stretched over the whole view (Engine maps touches so).
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
