package com.tortalin.capitastar.game;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.SingleValueSpanEntityModifier;
import org.andengine.entity.particle.Particle;
import org.andengine.entity.particle.initializer.IParticleInitializer;

import java.util.Random;

/**
 * Gives each new particle a sideways swing (falling snow): over duration seconds its x is offset
 * by magnitude * sin(v) as v runs from fromValue to toValue (radians). Each particle's
 * magnitude is picked between minMagnitude and maxMagnitude; with randomDirection it also starts
 * to the left or the right at random.
 */
public class RegisterXSwingEntityModifierInitializer<T extends IEntity> implements IParticleInitializer<T> {

	private static final Random RANDOM = new Random();

	private final float mDuration;
	private final float mFromValue;
	private final float mToValue;
	private final float mMinMagnitude;
	private final float mMaxMagnitude;
	private final boolean mRandomDirection;

	public RegisterXSwingEntityModifierInitializer(float pDuration, float pFromValue, float pToValue,
			float pMinMagnitude, float pMaxMagnitude, boolean pRandomDirection) {
		mDuration = pDuration;
		mFromValue = pFromValue;
		mToValue = pToValue;
		mMinMagnitude = pMinMagnitude;
		mMaxMagnitude = pMaxMagnitude;
		mRandomDirection = pRandomDirection;
	}

	@Override
	public void onInitializeParticle(Particle<T> pParticle) {
		float magnitude = mMinMagnitude + RANDOM.nextFloat() * (mMaxMagnitude - mMinMagnitude);
		if (mRandomDirection && RANDOM.nextBoolean())
			magnitude = -magnitude;
		pParticle.getEntity().registerEntityModifier(new XSwingModifier(mDuration, mFromValue, mToValue, magnitude));
	}

	/**
	 * Moves x by the change of the swing offset only, so other motion of the entity is kept.
	 */
	private static class XSwingModifier extends SingleValueSpanEntityModifier {
		private final float mMagnitude;
		private float mLastOffset = 0;

		XSwingModifier(float pDuration, float pFromValue, float pToValue, float pMagnitude) {
			super(pDuration, pFromValue, pToValue, null);
			mMagnitude = pMagnitude;
		}

		@Override
		protected void onSetValue(IEntity pEntity, float pValue) {
			float offset = mMagnitude * (float) Math.sin(pValue);
			pEntity.setX(pEntity.getX() + offset - mLastOffset);
			mLastOffset = offset;
		}
	}
}
