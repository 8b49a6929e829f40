// Stand-in for AndEngine's Entity, without drawing: a scene-tree node that keeps its position (top left,
// relative to its parent), size, scale and rotation (about its center), alpha, visibility and children. Each
// update runs its entity modifiers (dropping finished ones), then its update handlers, then its children.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

import java.util.ArrayList;

public class Entity implements IEntity {
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private float mScale = 1;
	private float mRotation;
	private float mAlpha = 1;
	private boolean mVisible = true;
	private boolean mDisposed;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
	}

	public Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/**
	 * An entity that already has a parent is attached anyway and stays in its old parent's list,
	 * unlike AndEngine, which throws.
	 */
	public void attachChild(final Entity pEntity) {
		this.mChildren.add(pEntity);
		pEntity.mParent = this;
	}

	public void detachChild(final Entity pEntity) {
		if (this.mChildren.remove(pEntity)) {
			pEntity.mParent = null;
		}
	}

	public void detachSelf() {
		if (this.mParent != null) {
			this.mParent.detachChild(this);
		}
	}

	public boolean hasParent() {
		return this.mParent != null;
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public Entity getChildByIndex(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public float getX() {
		return this.mX;
	}

	@Override
	public float getY() {
		return this.mY;
	}

	@Override
	public void setX(final float pX) {
		this.mX = pX;
	}

	@Override
	public void setY(final float pY) {
		this.mY = pY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	@Override
	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	@Override
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public float getRotation() {
		return this.mRotation;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	/** Nothing is drawn, so colors are not kept. */
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
	}

	public void setColor(final Color pColor) {
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public boolean isDisposed() {
		return this.mDisposed;
	}

	public void dispose() {
		this.mDisposed = true;
	}

	/** Called for touches on a registered touch area, with the touch in this entity's own coordinates. */
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	/**
	 * Only position and scale about the center are undone; rotation is ignored here, while
	 * AndEngine applies the full transform, so contains gives different answers for rotated
	 * entities.
	 */
	public float[] convertSceneCoordinatesToLocalCoordinates(float pX, float pY) {
		if (this.mParent != null) {
			final float[] parentLocal = this.mParent.convertSceneCoordinatesToLocalCoordinates(pX, pY);
			pX = parentLocal[0];
			pY = parentLocal[1];
		}
		final float centerX = this.mWidth / 2;
		final float centerY = this.mHeight / 2;
		return new float[] { (pX - this.mX - centerX) / this.mScale + centerX, (pY - this.mY - centerY) / this.mScale + centerY };
	}

	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneCoordinatesToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
	}

	public void onUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier entityModifier : this.mEntityModifiers.toArray(new IEntityModifier[0])) {
			entityModifier.onUpdate(pSecondsElapsed, this);
			if (entityModifier.isFinished()) {
				this.mEntityModifiers.remove(entityModifier);
			}
		}
		for (final IUpdateHandler updateHandler : this.mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		for (final Entity child : this.mChildren.toArray(new Entity[0])) {
			child.onUpdate(pSecondsElapsed);
		}
	}
}
