// Stand-in for AndEngine's IParticleInitializer: set-up of a new particle. The stand-in particle systems emit
// none, so the stand-in initializers keep this default.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.Particle;

public interface IParticleInitializer<T extends IEntity> {
	default void onInitializeParticle(final Particle<T> pParticle) {
	}
}
