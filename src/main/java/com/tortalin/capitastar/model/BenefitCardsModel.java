/*
 * Holds a benefit card's code and its front and back image URLs in small, medium and large sizes,
 * exposed only through getters. The recommended field picks which size getRecommended and
 * getRecommendedBack return, so front and back always use the same size.
 */
package com.tortalin.capitastar.model;

public class BenefitCardsModel {
	private String benefit_code;
	private String recommended;
	
	private String img_url_s;
	private String img_url_m;
	private String img_url_l;

	private String img_back_url_s;
	private String img_back_url_m;
	private String img_back_url_l;
	
	public String getImageUrlL() { return img_url_l; }
	public String getImgUrlM() { return img_url_m; }
	public String getImgUrlS() { return img_url_s; }

	
	public String getBenefitCode() { return benefit_code; }

	
	/**
	 * A null recommended gives "", "img_url_m" or "img_url_l" in any letter case picks medium or
	 * large, and any other text, even an empty one, falls back to small.
	 */
	public String getRecommended(){
		if (recommended != null) {
			if (recommended.equalsIgnoreCase("img_url_m"))
				return getImgUrlM();
			else if (recommended.equalsIgnoreCase("img_url_l"))
				return getImageUrlL();
			else 
				return getImgUrlS();
		}
		else {
			return "";
		}

	}

	public String getImageBackUrlL() { return img_back_url_l; }
	public String getImgBackUrlM() { return img_back_url_m; }
	public String getImgBackUrlS() { return img_back_url_s; }
	
	public String getRecommendedBack(){
		if (recommended != null) {
			if (recommended.equalsIgnoreCase("img_url_m"))
				return getImgBackUrlM();
			else if (recommended.equalsIgnoreCase("img_url_l"))
				return getImageBackUrlL();
			else
				return getImgBackUrlS();
		}
		else{
			return "";
		}
	}
}
