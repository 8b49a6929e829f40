// Stand-in for AndEngine's SingleValueSpanEntityModifier: moves one value of the entity linearly from its start
// to its end over the duration; the listener hears of its first update and of its end.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class SingleValueSpanEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final float mFromValue;
	private final float mToValue;
	private final IEntityModifierListener mEntityModifierListener;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	protected SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue, final IEntityModifierListener pEntityModifierListener) {
		this.mDuration = pDuration;
		this.mFromValue = pFromValue;
		this.mToValue = pToValue;
		this.mEntityModifierListener = pEntityModifierListener;
	}

	protected abstract void onSetValue(IEntity pEntity, float pValue);

	@Override
	public void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mEntityModifierListener != null) {
				this.mEntityModifierListener.onModifierStarted(this, pEntity);
			}
		}
		this.mSecondsElapsed = Math.min(this.mSecondsElapsed + pSecondsElapsed, this.mDuration);
		this.onSetValue(pEntity, this.mFromValue + (this.mToValue - this.mFromValue) * this.mSecondsElapsed / this.mDuration);
		// Once the end is reached, each further update here sets the end value and tells the
		// listener again, unlike AndEngine, where a finished modifier ignores updates.
		if (this.mSecondsElapsed == this.mDuration) {
			this.mFinished = true;
			if (this.mEntityModifierListener != null) {
				this.mEntityModifierListener.onModifierFinished(this, pEntity);
			}
		}
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}
}
