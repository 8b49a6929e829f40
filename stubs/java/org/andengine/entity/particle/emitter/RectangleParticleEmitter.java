// Stand-in for AndEngine's RectangleParticleEmitter: a rectangle given by its center and size; nothing is emitted.
package org.andengine.entity.particle.emitter;

public class RectangleParticleEmitter implements IParticleEmitter {
	public RectangleParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth, final float pHeight) {
	}
}
