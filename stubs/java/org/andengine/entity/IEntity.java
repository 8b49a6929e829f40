// Stand-in for AndEngine's IEntity: the entity members the entity modifiers set.
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	float getX();

	float getY();

	void setX(float pX);

	void setY(float pY);

	void setScale(float pScale);

	void setRotation(float pRotation);

	void setAlpha(float pAlpha);

	void registerEntityModifier(IEntityModifier pEntityModifier);
}
