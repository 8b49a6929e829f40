// Stand-in for AndEngine's ColorParticleInitializer: inert (no particles are emitted).
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class ColorParticleInitializer<T extends IEntity> implements IParticleInitializer<T> {
	public ColorParticleInitializer(final float pRed, final float pGreen, final float pBlue) {
	}

	public ColorParticleInitializer(final Color pMinColor, final Color pMaxColor) {
	}
}
