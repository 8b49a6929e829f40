/*
 * Holds shared constants, almost all of them strings shaped like field names in PascalCase or
 * lower_snake_case, plus two int flags and a set of uppercase status words. Every member but date
 * is static final with a constant value. Java therefore copies each value into every class that
 * uses it, and a change here takes effect only after those classes are recompiled. Several names
 * share one value, so changing one of a pair does not change the other.
 */
package com.tortalin.android.api.json;

public class JsonConst {

	public static final String memberSummaries = "MembershipSummaries";
	public static final String locationCountry = "CountryCode";
	public static final String memberNumber = "MemberNumber";
	public static final String issueDate = "IssueDate";
	public static final String issueLocation = "IssueLocation";
	public static final String issueLocationCode = "IssueLocationCode";
	public static final String locationMall = "Mall";
	public static final String locationName = "LocationName";
	
	public static final String chanceSummaries = "ChanceSummaries";
	public static final String accountSummaries = "AccountSummaries";
	public static final String balance = "Balance";
	/**
	 * Same value as mystars_expiryDate.
	 */
	public static final String expiryDate = "ExpiryDate";
	public static final String nearestExpiringAmount = "NearestExpiringAmount";
	public static final String nearestExpiringDate = "NearestExpiringDate";
	
	/**
	 * Differs from results only by the final letter.
	 */
	public static final String result = "result";

	/**
	 * Uses a capital S, while PAgame_status uses lowercase status, so the two do not match under a
	 * case-sensitive comparison.
	 */
	public static final String status = "Status";
	public static final String utilizeDate = "UtilizeDate";
	public static final String voucherCode = "VoucherCode";
	public static final String voucherName = "VoucherName";
	public static final String validFrom = "ValidFrom";
	public static final String voucherNumber = "VoucherNumber";
	public static final String voucherTypeCode = "VoucherTypeCode";
	public static final String voucherType = "VoucherType";
	public static final String voucherSubTypeCode = "VoucherSubTypeCode";
	public static final String voucherSubType = "VoucherSubType";
	public static final String voucherDescription = "VoucherDescription";
	/**
	 * Uppercase like the mwallet status words below, unlike the keys around it.
	 */
	public static final String voucherTypeCodeMvoucher = "MVOUCHER";
	
	public static final String results = "results";
	public static final String description = "description";
	public static final String id = "id";
	public static final String title = "title";
	/**
	 * The entries from image_url to valid_to repeat as beacon_image_url through beacon_valid_to
	 * with identical values, as do title and description.
	 */
	public static final String image_url = "image_url";
	public static final String large_image_url = "large_image_url";
	public static final String web_url = "web_url";
	public static final String valid_from = "valid_from_utime";
	public static final String valid_to = "valid_to_utime";

	/**
	 * The beacon_ prefix appears in some values, such as beacon_id, but not in others, such as
	 * lat, lng and mode.
	 */
	public static final String beaconID = "beacon_id";
	public static final String beacon_message = "alert_message";
	public static final String beacon_lat = "lat";
	public static final String beacon_lng = "lng";
	public static final String beacon_image_url = "image_url";
	public static final String beacon_web_url = "web_url";
	public static final String beacon_valid_from = "valid_from_utime";
	public static final String beacon_valid_to = "valid_to_utime";
	public static final String beacon_utime = "utime";
	public static final String beacon_mode = "mode";
	
	public static final String beacon_promoID = "beacon_promo_id";
	public static final String beacon_memberID = "m_id";
	public static final String beacon_promo_memberID = "beacon_promo_member_id";
	public static final String beacon_promo_type = "beacon_promo_type";
	public static final String beacon_is_correct = "is_correct";
	public static final String beacon_is_valid = "is_valid";
	public static final String beacon_title = "title";
	public static final String beacon_description = "description";
	public static final String game_chance_enabled = "game_chance_enabled";
	
	/**
	 * The only value here containing spaces and mixed-case words, so it does not follow the key
	 * pattern.
	 */
	public static final String PAGame_title = "PAssion Star Win";
	public static final String PAgame_status = "status";
	/**
	 * An uppercase value, unlike the lowercase status key just above.
	 */
	public static final String PAgame_status_ok = "OK";
	public static final String PAgame_winning_id = "game_winning_id";
	public static final String PAgame_winning_desc = "game_winning_desc";
	public static final String PAgame_winning_star = "game_winning_star";
	public static final String PAgame_win_status = "win_status";
	
	// Photos
	public static final String photo_url = "public_url";
	
	// Shooting Game
	public static final String shootinggame_current_percentage = "current_percentage";
	/**
	 * Pairs with shootinggame_current_percentage; neither value carries the shootinggame_ prefix.
	 */
	public static final String shootinggame_current_game = "current_game";
	
	//My Stars
	public static final String mystars_receiptNo = "ReceiptNo";
	/**
	 * Values in this group are PascalCase. mystars_description and mystars_date differ from
	 * description and date only in case.
	 */
	public static final String mystars_amount = "Amount";
	public static final String mystars_currency = "Currency";
	public static final String mystars_rating = "Rating";
	public static final String mystars_locationCode = "LocationCode";
	public static final String mystars_location = "Location";
	public static final String mystars_type = "Type";
	public static final String mystars_purchases = "Purchases";
	public static final String mystars_productName = "ProductName";
	public static final String mystars_paymentMode = "PaymentMode";
	public static final String mystars_points = "Points";
	public static final String mystars_chances = "Chances";
	public static final String mystars_promotionCodes = "PromotionCodes";
	public static final String mystars_productType = "ProductType";
	public static final String mystars_expiryDate = "ExpiryDate";
	public static final String mystars_date = "Date";
	public static final String mystars_description = "Description";
	
	// Near Mall Location
	public static final String nearest_mall_near = "near_mall";
	public static final String nearest_mall_code = "mall_code";
	/**
	 * The only int constants, 1 for found and 0 for not found; all other members are strings.
	 */
	public static final int nearest_mall_found = 1;
	public static final int nearest_mall_notfound = 0;
	/**
	 * Named mall but holds mall_name, while locationMall holds Mall.
	 */
	public static final String mall = "mall_name";
	
	// Exclusive category
	public static final String ecat_start_utime = "ecat_start_utime";
	/**
	 * The ecat, ebid, ibeacon and mwallet groups each repeat start_utime, end_utime, text and
	 * status, with their prefix in both name and value.
	 */
	public static final String ecat_end_utime   = "ecat_end_utime";
	public static final String ecat_text        = "ecat_text";
	public static final String ecat_status      = "ecat_status";
	
	public static final String ebid_start_utime = "ebid_start_utime";
	public static final String ebid_end_utime   = "ebid_end_utime";
	public static final String ebid_text        = "ebid_text";
	public static final String ebid_status      = "ebid_status";
	
	// iBeacon
	public static final String ibeacon_start_utime = "ibeacon_start_utime";
	public static final String ibeacon_end_utime   = "ibeacon_end_utime";
	public static final String ibeacon_text        = "ibeacon_text";
	public static final String ibeacon_status      = "ibeacon_status";
	
	//Date
	public static String date = "date";
	
	// M-Wallet
	public static final String mwallet_start_utime = "mwallet_start_utime";
	public static final String mwallet_end_utime = "mwallet_end_utime";
	public static final String mwallet_text = "mwallet_text";
	public static final String mwallet_status = "mwallet_status";
	/**
	 * The name says mvoucher, but the value starts with voucher_, without the m.
	 */
	public static final String mvoucher_filter_utime = "voucher_filter_utime";
	/**
	 * Seven single-state words follow, then ALL, all in uppercase.
	 */
	public static final String mwallet_status_available = "AVAILABLE";
	public static final String mwallet_status_collected = "COLLECTED";
	public static final String mwallet_status_printed = "PRINTED";
	public static final String mwallet_status_used = "USED";
	public static final String mwallet_status_expired = "EXPIRED";
	public static final String mwallet_status_cancelled = "CANCELLED";
	public static final String mwallet_status_created = "CREATED";
	public static final String mwallet_status_all = "ALL";
	
	/**
	 * PascalCase again, like the voucher keys near the top.
	 */
	public static final String shortDescription = "ShortDescription";
	public static final String voucherText = "VoucherText";
	
	public static final String profile = "profile";
	public static final String games = "games";
	public static final String promos = "promos";
	/**
	 * Holds url, a value that differs from the constant's name.
	 */
	public static final String share_link = "url";
	public static final String message = "message";
}
