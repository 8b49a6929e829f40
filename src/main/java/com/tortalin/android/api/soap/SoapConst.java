/*
 * Holds the shared settings for the app's loyalty web service: endpoint addresses, SOAP namespaces
 * and operation names, app identifiers and version codes, and the key names used to read and write
 * request and response fields. Most members are compile-time constants. The active endpoint (URL),
 * the version (VER) and the JSON base address are plain static fields that can be reassigned at
 * runtime. The JSON endpoint fields are built from that base address, so after it is set,
 * refreshURL() has to run before any of them is read.
 */
package com.tortalin.android.api.soap;

public class SoapConst {

	public static String URL_SINGAPORE = "https://www.rewards-sg.example/locator/locator.asmx";
	
	
	public static String URL_CHINA = "http://locator.rewards-cn.example/locator.asmx";
	
	public static String URL_JAPAN = "https://rewards.rewards-jp.example/locator/locator.asmx";
	/**
	 * Both Japan service addresses are final, and refreshURL never touches them, unlike the fields
	 * derived from URL_SERVICE_JSON.
	 */
	public static final String URL_JAPAN_MEMBERSON_DEV = "https://iphone.rewards-jp.example/iphone/iphoneservice.asmx";
	public static final String URL_JAPAN_MEMBERSON_JSON_DEV = "https://iphone.rewards-jp.example/api";
	
	/**
	 * Copies the Singapore address once, at class load. Reassigning URL_SINGAPORE later does not
	 * change URL, so switching region means assigning URL itself (for example URL = URL_JAPAN).
	 */
	public static String URL = URL_SINGAPORE;
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String NAMESPACE_METHOD = "http://www.memberson.com/schemas/post/1/RESSG090002";
	/**
	 * Operation names are exact text, so their spelling and case must match the operation names on
	 * the service.
	 */
	public static final String METHOD_locate = "Locate";
	public static final String METHOD_login = "Login";
	public static final String METHOD_createPassword = "CreatePassword";
	public static final String METHOD_changePassword = "ChangePassword";
	public static final String METHOD_createProfile = "CreateProfile";
	public static final String METHOD_updateProfile = "UpdateProfile";
	public static final String METHOD_getProfile = "GetProfile";
	public static final String METHOD_getProfileSummary = "GetProfileSummary";
	public static final String METHOD_searchProfile = "SearchProfile";
	public static final String METHOD_getSimpleTransactionsByTier = "GetSimpleTransactionsByTier";
	public static final String METHOD_getList = "GetList";
	public static final String METHOD_forgotPassword = "SendForgotPasswordEmail";
	public static final String METHOD_validateIC = "ValidateIC";
	public static final String METHOD_receiptUploadRequest = "ReceiptUploadRequest";
	public static final String METHOD_receiptUpload = "UploadReceipt";
	public static final String METHOD_getAlerts = "GetAlerts";
	public static final String METHOD_lookupPostalCode = "LookupPostalCode";
	
	public static final String KEY = "iphoneapp";
	public static final String KEY_JSON = "restapi";
	public static final String PW = "YOUR_PASSWORD";
	public static final String CUS_ID = "YOUR_CUSTOMER_ID";
	public static final String INTCODE = "INTE029";
	/**
	 * Each region has a production code and a test code, and the test code is the production text
	 * with "_TEST" appended, so CMA_SG_110006 becomes CMA_SG_110006_TEST.
	 */
	public static final String VER_PROD = "CMA_SG_110006";
	public static final String VER_PROD_CHINA = "CMA_CN_110006";
	public static final String VER_PROD_JAPAN = "CMA_JP_110006";
	public static final String VER_DEV = "CMA_SG_110006_TEST";
	public static final String VER_DEV_CHINA = "CMA_CN_110006_TEST";
	public static final String VER_DEV_JAPAN = "CMA_JP_110006_TEST";

	/**
	 * Defaults to the Singapore test code. URL and VER are set separately, so nothing here keeps
	 * them on the same region.
	 */
	public static String VER = VER_DEV;

	/**
	 * Several of these key texts repeat under other names further down; for example, customerNo
	 * and profile_customer_no both hold "customer-number". Renaming one therefore does not rename
	 * the other.
	 */
	public static final String customerNo = "customer-number";
	public static final String transaction_date = "transaction-date";
	public static final String value = "value";
	public static final String pointBalance = "point-balance";
	public static final String location_name = "location-name";
	public static final String memberNo = "membership-number";
	public static final String memberSince = "member-since";

	public static final String rated = "rated";
	public static final String rating = "rating";
	public static final String receiptNo = "receipt";
	public static final String token_number = "token-number";
	
	public static final String amount = "amount";
	public static final String merchant = "merchant";
	public static final String key = "key";
	public static final String currency = "currency";
	public static final String customerID = "customerID";
	public static final String userID = "userID";
	public static final String expiryDate = "expiry-date";
	public static final String memberToken = "memberToken";
	public static final String mobile_phone = "mobile-phone";
	
	/**
	 * MEMBERSON
	 */
	public static final String PDPA_EMAIL = "EMAIL";
	public static final String PDPA_MAIL = "MAIL";
	public static final String PDPA_SMS = "SMS";
	public static final String MEMBERSON_IPHONE = "IPHONE";
	public static final String MEMBERSON_MOBILE = "MOBILE";
	public static final String VALIDATE_TYPE = "SGNRIC";
	public static final String getList_GENDER = "GENDER";
	public static final String IC = "IC";
	
	/**
	 * JSON
	 */
	public static String URL_SERVICE;
	// Set at runtime; call refreshURL() afterwards to rebuild the JSON URLs
	public static String URL_SERVICE_JSON;
	/**
	 * These hold the same texts as profile_ic, profile_name and profile_email in the response
	 * section.
	 */
	public static final String ic = "ic";
	public static final String password = "password";
	public static final String name = "name";
	public static final String email = "email";
	
	/**
	 * This is built at class load while URL_SERVICE_JSON is still null, so Java string
	 * concatenation gives "null/user/authenticate" until refreshURL() reassigns it.
	 */
	public static String URL_JSON_authenticate = URL_SERVICE_JSON + "/user/authenticate";
	


	
	
	//voucher
	
	public static String URL_JSON_profile = URL_SERVICE_JSON + "/profile";
	/**
	 * Subpath fields hold only a suffix with no base, so refreshURL leaves them alone; joined
	 * after URL_JSON_profile, this one gives base + "/profile/account-balance".
	 */
	public static String URL_JSON_profile_subpath = "/account-balance";
	public static String URL_JSON_member = URL_SERVICE_JSON + "/member";
	public static String URL_JSON_member_mystars_subpath = "/transactions";
	public static String URL_JSON_rating = URL_SERVICE_JSON + "/transaction/update-rating";
	public static String URL_JSON_voucher_subpath = "/vouchers";
	public static String URL_JSON_voucher_member_product_subpath = "/products";
	public static String URL_JSON_voucher_location = URL_SERVICE_JSON + "/location/list";
	public static String URL_JSON_voucher_utilize =  URL_SERVICE_JSON + "/voucher";
	
	//card
	public static String URL_JSON_my_cards_subpath = "/benefits";
	
	//mvoucher spark

	public static String URL_JSON_mvoucher_spark = URL_SERVICE_JSON + "/customize";
	public static String URL_JSON_mvoucher_spark_subpath = "/spark-relations-summary";
	public static String URL_JSON_JP_postal = URL_SERVICE_JSON + "/lookup/list/postalcode";

	/**
	 * Rebuilds all eight base-derived JSON addresses from the current URL_SERVICE_JSON. It must
	 * run after each change to that field, because each field holds its own joined copy and does
	 * not follow the base. With URL_SERVICE_JSON set to B, URL_JSON_member becomes B + "/member".
	 */
	public static void refreshURL(){
		URL_JSON_profile = URL_SERVICE_JSON + "/profile";
		URL_JSON_member = URL_SERVICE_JSON + "/member";
		URL_JSON_rating = URL_SERVICE_JSON + "/transaction/update-rating";
		URL_JSON_authenticate = URL_SERVICE_JSON + "/user/authenticate";
		URL_JSON_voucher_location = URL_SERVICE_JSON + "/location/list";
		URL_JSON_voucher_utilize = URL_SERVICE_JSON + "/voucher";
		URL_JSON_mvoucher_spark = URL_SERVICE_JSON + "/customize";
		URL_JSON_JP_postal = URL_SERVICE_JSON + "/lookup/list/postalcode";
	}
	
	public static final int V0 = 0;
	public static final int V1 = 1;

//RESPONSE	
	public static final String response_code = "response-code";
	/**
	 * The profile_* response keys share their texts with the request-side keys above.
	 */
	public static final String profile = "profile";
	public static final String profile_customer_no = "customer-number";
	public static final String profile_address = "address";
	public static final String profile_mobile_phone = "mobile-phone";
	public static final String profile_postal_code = "postal-code";
	public static final String profile_office_phone = "office-phone";
	public static final String profile_home_phone = "home-phone";
	public static final String profile_token = "token-number";
	public static final String profile_ic = "ic";
	public static final String profile_name = "name";
	public static final String profile_email = "email";
	public static final String profile_status = "status";
	public static final String profile_dob = "dob";
	public static final String reason = "reason";
	public static final String storage = "storage";
	public static final String response = "response";


	
	
	public static final String points = "points";
	public static final String mall = "mall";
	public static final String
	date = "date";
	/**
	 * redeemed_text ("Redeemed") and redeemed ("Redeem-Point") are different texts, so one cannot
	 * stand in for the other in comparisons.
	 */
	final public static String redeemed_text = "Redeemed";
	final public static String transfer = "TransferIn";
	final public static String redeemed = "Redeem-Point";
	final public static String earned = "Earned";
	final public static String maxofday_text = "Max of day";
	
	/**
	 * This count is an int, while maxTransactionsCount and maxAlertsCount hold their number as the
	 * text "100".
	 */
	public static final int limitTransactionsCount = 20;
	public static final String maxTransactionsCount = "100";
	
	public static final String maxAlertsCount = "100";
	
	//VOUCHERS
	final public static String used = "Used";
	/**
	 * These status texts are upper case, unlike used ("Used") above; declined_status holds
	 * "DENIED" and declined_replace holds "DECLINED".
	 */
	final public static String earned_status = "EARNED";
	final public static String used_status = "USED";
	final public static String pending_status = "PENDING";
	final public static String declined_status = "DENIED";	
	final public static String declined_replace = "DECLINED";
	
	final public static String status = "status";
	
	final public static String search_results = "search-results";
	final public static String maxCount = "maxCount";
	
	/**
	 * V0 and V1 above hold the same two numbers, 0 and 1, under different names, so the two pairs
	 * can be mixed up without a compile error.
	 */
	public static final int LOCATE_TYPE = 0;
	public static final int OTHER_TYPE = 1;
}
