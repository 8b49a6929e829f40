package com.tortalin.capitastar.game;

/**
 * One symbol of a slot machine reel: image is a drawable resource id.
 */
public class SlotItem {
	public int identifier;
	public String name;
	public int image;
}
