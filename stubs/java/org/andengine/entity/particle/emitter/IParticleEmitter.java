// Stand-in for AndEngine's IParticleEmitter: where a particle system would emit.
package org.andengine.entity.particle.emitter;

public interface IParticleEmitter {
}
