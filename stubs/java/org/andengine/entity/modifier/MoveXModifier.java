// Stand-in for AndEngine's MoveXModifier: moves an entity's x over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveXModifier extends SingleValueSpanEntityModifier {
	public MoveXModifier(final float pDuration, final float pFromX, final float pToX) {
		super(pDuration, pFromX, pToX, null);
	}

	@Override
	protected void onSetValue(final IEntity pEntity, final float pX) {
		pEntity.setX(pX);
	}
}
