// Stand-in for AndEngine's VertexBufferObjectManager: only a type to hand to entities.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
