/*
 * Groups two public lists, benefit card images and the member's cards, with no accessors; either
 * may be null.
 */
package com.tortalin.capitastar.model;

import java.util.ArrayList;

public class MyBenefitCardsModel {
	public ArrayList<BenefitCardsModel> benefitCards;
	public ArrayList<MyCardsModel> myCards;
}
