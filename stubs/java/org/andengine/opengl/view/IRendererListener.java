// Stand-in for AndEngine's IRendererListener: the listener type RenderSurfaceView.setRenderer takes (no GL callbacks).
package org.andengine.opengl.view;

public interface IRendererListener {
}
