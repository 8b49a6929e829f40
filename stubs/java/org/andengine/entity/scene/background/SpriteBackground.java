// Stand-in for AndEngine's SpriteBackground: a scene background; nothing is drawn.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	public SpriteBackground(final float pRed, final float pGreen, final float pBlue, final Sprite pSprite) {
	}
}
