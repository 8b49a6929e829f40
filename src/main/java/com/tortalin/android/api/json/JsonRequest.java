/*
 * Fetches JSON from the app's web services and turns it into lists, maps and model objects for
 * members, vouchers, star transactions, cards, malls and beacon promotions. Network access goes
 * through JsonParser. The member-related calls first call jsonAuthenticate and send the returned
 * string as a "Token" header, so each of them costs one extra authentication request, and
 * jsonGetVouchers costs several. jsonRequestTransactions and jsonGetVouchers merge several sources
 * and order the merged lists with the two comparator fields, each of which keeps one
 * SimpleDateFormat per JsonRequest instance. jsonGetBalance and jsonGetChance also write the
 * fetched member back into the stored profile user, while the methods that take a JSONObject or
 * JSONArray only parse and make no request.
 */
package com.tortalin.android.api.json;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.android.api.soap.SoapRequest;
import com.tortalin.android.beacon.BeaconPromo;
import com.tortalin.android.image.ImageLoaderCache;
import com.tortalin.android.search.MallObj;
import com.tortalin.android.search.PromoObj;
import com.tortalin.android.search.ShopObj;
import com.tortalin.android.search.TenantObj;
import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.NumbersUtil;
import com.tortalin.android.util.QRCodeGenerator;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.application.BenefitStartup;
import com.tortalin.capitastar.application.BenefitStartupParams;
import com.tortalin.capitastar.model.BenefitCardsModel;
import com.tortalin.capitastar.model.JPPostalModel;
import com.tortalin.capitastar.model.MyCardsModel;
import com.tortalin.capitastar.model.MyStarAlertModel;
import com.tortalin.capitastar.model.MyStarPointsModel;
import com.tortalin.capitastar.model.MyStarPurchaseModel;
import com.tortalin.capitastar.model.MyStarTransactionInterface;
import com.tortalin.capitastar.model.MyStarTransactionModel;
import com.tortalin.capitastar.model.QRCodeResponseModel;
import com.tortalin.capitastar.model.UserChanceSummaries;
import com.tortalin.capitastar.model.UserMemberModel;
import com.tortalin.capitastar.model.UserModel;
import com.tortalin.capitastar.model.UtilizedVoucher;
import com.tortalin.capitastar.model.Voucher;
import com.tortalin.capitastar.model.VoucherCategoryMapping;
import com.tortalin.capitastar.model.VoucherInterface;
import com.tortalin.capitastar.model.VoucherMemberProduct;
import com.tortalin.capitastar.model.VoucherSparkMemberProduct;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritarel.capitastar.china.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state is the two comparators. Network and number-parsing errors reach callers through
 * the declared Exception, while most JSONExceptions are caught and turned into a null, empty or
 * partial result, so callers must check each method's result for those cases.
 */
public class JsonRequest {
	
	/**
	 * Orders transactions newest first by their dd/MM/yyyy date. compare parses object2's date
	 * against object1's, so the entry with the later day gets the negative side and moves toward
	 * the front of the list.
	 */
	Comparator<MyStarTransactionInterface> comparator = new Comparator<MyStarTransactionInterface>() {
	    SimpleDateFormat sort_date = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	    
	    // Called only after compare has failed to parse, to find out which of the two dates caused
	    // the failure.
	    private boolean isParsable(String date) {
	    	try {
	    		sort_date.parse(date);
	    		return true;
	    	} catch (ParseException e) {
	    		return false;
	    	}
	    }
	   
	    public int compare(MyStarTransactionInterface object1, MyStarTransactionInterface object2)
	    {
	    	int result;
	    	// Worked example of the fallback below: if object1 is unparsable and object2 parses,
	    	// the result is 1 - 0 = 1, so object1 moves after object2. If both are unparsable, the
	    	// result is 1 - 1 = 0.
	    	try {
	    		result = (sort_date.parse(object2.getDate())).compareTo(sort_date.parse(object1.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
				// A date that fails to parse sorts after every parsable date; two such dates compare equal.
				result = (isParsable(object1.getDate()) ? 0 : 1) - (isParsable(object2.getDate()) ? 0 : 1);
			}
	    	
	        return result;
	    }
	};
	
	// Sorts vouchers by ExpiryDate from earliest to latest
	Comparator<VoucherInterface> voucherComparator = new Comparator<VoucherInterface>() {
	    // The pattern comes from DateTimeUtil.UTC_string, so the ExpiryDate text of vouchers,
	    // member products and spark products must all follow it to be ordered by date.
	    SimpleDateFormat sort_date = new SimpleDateFormat(DateTimeUtil.UTC_string, Locale.US);
	   
	    public int compare(VoucherInterface object1, VoucherInterface object2)
	    {
	    	int result;
	    	try {
	    		result = (sort_date.parse(object1.getExpiryDate())).compareTo(sort_date.parse(object2.getExpiryDate()));
			} catch (ParseException e) {
				e.printStackTrace();
				// A failure to parse either date yields -1, which puts object1 before object2
				// whichever of the two was unparsable.
				result = -1;
			}
	    	
	        return result;
	    }
	};

	// Base64-encoded service credentials joined by a comma
	public String getSvcAuth() {

		// Both parts start empty so that, if the UTF-8 step throws, the check below sees empty
		// strings and the method returns the empty string.
		String auth_cusid = "";
    	String auth_pw = "";
    	try {
	    	byte[] data = "<SVC_CUSTOMER_ID>".getBytes("UTF-8");
			// NO_WRAP keeps each Base64 text on one line, so the comma-joined pair contains no
			// line breaks.
			auth_cusid = Base64.encodeToString(data, Base64.NO_WRAP);
			
			byte[] data_pw = "<SVC_PASSWORD>".getBytes("UTF-8");
			auth_pw = Base64.encodeToString(data_pw, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	if (StringUtil.checkStringForNullEmpty(auth_cusid) && StringUtil.checkStringForNullEmpty(auth_pw)) {
    		return auth_cusid + "," + auth_pw;
    	}
    	
    	return "";
	}
	
	// Reads the public photo url of the member's profile
	public String jsonPhotoURL(Context context, String URL) throws Exception {
		JsonParser jParser = new JsonParser();
		
		// getting JSON string from URL
		String photo_url = null;
		
		Log.d("URL BEFORE", "URL:" + URL + "test");
		// Every whitespace run is removed, so "a b\tc" becomes "abc". The two log lines show the
		// URL before and after this step.
		URL = URL.replaceAll("\\s+","");
		Log.d("URL ERROR", "URL:" + URL + "test");
		
		JSONObject json = jParser.getJSONFromUrlObjectGET(context, URL);
		
		// Parsing JSON string
		try {
			
			// Getting member's profile
			JSONObject profile = json.getJSONObject("profile");
			
			// A profile without public_url returns null. A response without a profile object
			// throws JSONException, which the catch below also turns into null.
			if (profile.has("public_url"))
				photo_url = profile.getString("public_url");
			
		} catch (JSONException e) {
			e.printStackTrace();
			photo_url = null;
		}	
		
		return photo_url;
	}
	
	public ArrayList<HashMap<String, String>> jsonHighlights(String URL, Context context) throws Exception {
		
		ArrayList<HashMap<String, String>> highlight_list = new ArrayList<HashMap<String, String>>();
		JsonParser jParser = new JsonParser();

		// getting JSON string from URL
		JSONArray json = jParser.getJSONFromUrlArrayGET(context, URL);
		
		// A JSONException on any element ends the loop, but items already added stay in the list,
		// so the result can be partial.
		try {
			for (int i = 0; i < json.length(); i++) {
				
				JSONObject highlight = json.getJSONObject(i);	
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", highlight.getString("title"));
				item.put("description", highlight.getString("description"));
				item.put("image_url", highlight.getString("image_url"));
				// large_image_url reuses image_url, so both keys hold the same address.
				item.put("large_image_url", highlight.getString("image_url"));
				// valid_to_utime is a Unix time string, and DateTimeUtil converts it to the
				// display date stored under JsonConst.date.
				String date = DateTimeUtil.unixToAndroid(highlight.getString("valid_to_utime"));
				item.put(JsonConst.date, date);
				item.put("mall_name", highlight.getString("mall_name"));
				
				highlight_list.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return highlight_list;
	}
	
	// Reads the ebid, ecat, mwallet and ibeacon startup states
	public BenefitStartup jsongetEbid(String URL, Context context) throws Exception {
		
		BenefitStartup return_status = new BenefitStartup();
		JsonParser jParser = new JsonParser();

		// getting JSON string from URL
		JSONObject json = jParser.getJSONFromUrlObjectGET(context, URL);
		
		try {
			
			// Each of the four blocks runs only when its status key exists and is not JSON null. A
			// skipped block leaves that part of BenefitStartup unset, so callers must expect
			// missing parts. Status text goes through Integer.parseInt, whose
			// NumberFormatException is not a JSONException and reaches the caller.
			if (!json.isNull("ebid_status")) {
				BenefitStartupParams ebid = new BenefitStartupParams();
				ebid.setStatus(Integer.parseInt(json.getString("ebid_status")));
				ebid.setStart_utime(json.getString("ebid_start_utime"));
				ebid.setEnd_utime(json.getString("ebid_end_utime"));
				ebid.setText(json.getString("ebid_text"));
				
				return_status.setEbid(ebid);
			}
			
			if (!json.isNull("ecat_status")) {
				BenefitStartupParams ecat = new BenefitStartupParams();
				ecat.setStatus(Integer.parseInt(json.getString("ecat_status")));
				ecat.setStart_utime(json.getString("ecat_start_utime"));
				ecat.setEnd_utime(json.getString("ecat_end_utime"));
				ecat.setText(json.getString("ecat_text"));
				
				return_status.setEcat(ecat);
			}
			
			if (!json.isNull("mwallet_status")) {
				BenefitStartupParams mwallet = new BenefitStartupParams();
				mwallet.setStatus(Integer.parseInt(json.getString("mwallet_status")));
				mwallet.setStart_utime(json.getString("mwallet_start_utime"));
				mwallet.setEnd_utime(json.getString("mwallet_end_utime"));
				mwallet.setText(json.getString("mwallet_text"));
				
				return_status.setMwallet(mwallet);
			}
			
			if (!json.isNull("ibeacon_status")) {
				BenefitStartupParams ibeacon = new BenefitStartupParams();
				ibeacon.setStatus(Integer.parseInt(json.getString("ibeacon_status")));
				ibeacon.setStart_utime(json.getString("ibeacon_start_utime"));
				ibeacon.setEnd_utime(json.getString("ibeacon_end_utime"));
				ibeacon.setText(json.getString("ibeacon_text"));
				
				return_status.setIbeacon(ibeacon);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		return return_status;
	}
	
	public ArrayList<HashMap<String, Object>> jsonOffers(String URL, Context context) throws Exception {
		
		ArrayList<HashMap<String, Object>> offer_list = new ArrayList<HashMap<String, Object>>();
		JsonParser jParser = new JsonParser();

		// getting JSON string from URL
		JSONArray json = jParser.getJSONFromUrlArrayGET(context, URL);
		
		// As in jsonHighlights, one bad element stops parsing but keeps the offers read before it.
		try {
			for (int i = 0; i < json.length(); i++) {
				
				JSONObject offer = json.getJSONObject(i);	
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("id", offer.getString("id"));
				item.put("title", offer.getString("title"));
				item.put("description", offer.getString("description"));
				// A new ImageLoaderCache is created for every offer, and its large bitmap is
				// obtained before the loop continues. The "image_url" entry therefore holds a
				// Bitmap, not the address text, and the loop takes longer with each image.
				ImageLoaderCache imLoader = new ImageLoaderCache(context);
				Bitmap bitmap = imLoader.getLargeBitmap(offer.getString("image_url"), 1);
				item.put("image_url", bitmap);
				// The Unix time is first converted to a date string, then dateFormat_mmtoMMM
				// reformats it, and finally the header string resource plus a space is put in
				// front of it.
				String date = DateTimeUtil.unixToAndroid(offer.getString("valid_to_utime"));
				// add a static text to the front of the date
				date = DateTimeUtil.dateFormat_mmtoMMM(date);
				item.put(JsonConst.date, context.getString(R.string.welcomedialog_date_header) + " " + date);
				item.put("web_url", offer.getString("web_url"));
				item.put("mall_name", offer.getString("mall_name"));
				
				offer_list.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return offer_list;
	}
	
	public String jsonShareLink(Context context, String URL) throws Exception {
		JsonParser jParser = new JsonParser();
		
		// getting JSON string from URL
		JSONObject json = jParser.getJSONFromUrlObjectGET(context, URL);
		
		// Parsing JSON string
		String share_link = null;
		try {
			// Returns null when the response object lacks "url".
			share_link = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
			share_link = null;
		}
		
		return share_link;
	}
	
	/**
	 * Posts the Username and Password from the current country settings as form parameters, with
	 * no header list. Every double quote is stripped from the response, so a JSON string body
	 * "\"abc\"" becomes abc. The result is the token that the other requests send in their "Token"
	 * header, and each caller fetches a fresh one.
	 */
	public String jsonAuthenticate(Context context) throws Exception {
		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
    	String username = CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getJSON_AUTH_USERNAME();
    	String password = CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getJSON_AUTH_PASSWORD();
    	
		urlParameters.add(new BasicNameValuePair("Username", username));
		urlParameters.add(new BasicNameValuePair("Password", password));
		
		JsonParser jParser = new JsonParser();
        
		// Executing the request
		String result_string = jParser.getStringFromURLPOST(context, SoapConst.URL_JSON_authenticate, null, urlParameters);
		
		// Return
		return result_string.replace("\"", "");
	}
	
	/**
	 * Authenticates first, then posts the rating as one parameter with an empty name to the given
	 * url. Returns the raw response text unparsed.
	 */
	public String jsonSaveRating(Context context, String rating, String url) throws Exception {
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
		urlParameters.add(new BasicNameValuePair("", rating));
		
		JsonParser jParser = new JsonParser();
		String result_string = jParser.getStringFromURLPOST(context, url, header_params, urlParameters);
		
		return result_string;
	}
	
	/**
	 * Fetches the member profile with a fresh token, stores the parsed member into the cached
	 * profile user and saves that user back. Then it returns balance, nearest expiring date and
	 * nearest expiring amount, in that order. When Gson yields no member, it returns null and
	 * leaves the cached user untouched.
	 */
	public String[] jsonGetBalance(Context context, String member_no) throws Exception {
		
		UserModel user = CapitastarConfig.getProfileUser(context, "getProfile_user");
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		JsonParser jParser = new JsonParser();
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_profile) + "/" + member_no + String.valueOf(SoapConst.URL_JSON_profile_subpath), header_params);	
		
		String balance = null;
		String nearest_expiringdate = null;
		String nearest_expiringamount = null;
		
		Gson gson = new Gson();
		UserMemberModel currentMember = gson.fromJson(result_string, new TypeToken<UserMemberModel>() {}.getType());
		
		if (currentMember != null) {
			
			user.setCurrentMember(currentMember);		
			
			// Only the first membership summary and its first account summary are read. If that
			// account list is empty, all three returned entries stay null, but the cached user is
			// still updated.
			if (!currentMember.getMembershipSummaries()[0].getAccountSummaries().isEmpty()) {
				
				// Balance and expiring amount are truncated to int before formatting, so a balance
				// of 12.7 is formatted from 12.
				int stars_balance = (int) currentMember.getMembershipSummaries()[0].getAccountSummaries().get(0).getBalance();
				balance = NumbersUtil.floatToInt(stars_balance);
				nearest_expiringdate = DateTimeUtil.parse_date(currentMember.getMembershipSummaries()[0].getAccountSummaries().get(0).getNearestExpiringDate());
				int stars_expiringamt = (int) currentMember.getMembershipSummaries()[0].getAccountSummaries().get(0).getNearestExpiringAmount();
				nearest_expiringamount = NumbersUtil.floatToInt(stars_expiringamt);
			}
			
			CapitastarConfig.setProfileUser(context, "getProfile_user", user);	
			return new String[]{balance, nearest_expiringdate, nearest_expiringamount};
		} else {
			return null;
		}
	}
	
	/**
	 * Makes the same profile request and cache update as jsonGetBalance, but returns the chance
	 * summaries of the first membership summary. The empty list created below is returned when
	 * Gson yields no member.
	 */
	public ArrayList<UserChanceSummaries> jsonGetChance(Context context, String member_no) throws Exception {
		// Preparing - Profile object
		UserModel user = CapitastarConfig.getProfileUser(context, "getProfile_user");

		// Executing the request
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		JsonParser jParser = new JsonParser();
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_profile) + "/" + member_no + String.valueOf(SoapConst.URL_JSON_profile_subpath), header_params);
		
		ArrayList<UserChanceSummaries> chance = new ArrayList<UserChanceSummaries>();
		
		Gson gson = new Gson();
		UserMemberModel currentMember = gson.fromJson(result_string, new TypeToken<UserMemberModel>() {}.getType());
		
		if (currentMember != null) {
			user.setCurrentMember(currentMember);
			CapitastarConfig.setProfileUser(context, "getProfile_user", user);			
			chance = currentMember.getMembershipSummaries()[0].getChanceSummaries();
		}
			
		return chance;
	}

	/**
	 * Builds two lists from the member's star history. Index 0 holds earned and "Max of day"
	 * entries merged with SOAP alerts, and index 1 holds used and redeemed entries. Both lists are
	 * sorted newest first and cut to SoapConst.limitTransactionsCount entries.
	 */
	public ArrayList<ArrayList<MyStarTransactionInterface>> jsonRequestTransactions(Context context, String member_no) throws Exception {
		ArrayList<MyStarTransactionModel> myStarsTransactions = new ArrayList<MyStarTransactionModel>();
		ArrayList<MyStarTransactionModel> myStarsRedemptions = new ArrayList<MyStarTransactionModel>();
		ArrayList<MyStarAlertModel> receipt_list;
		SoapRequest soapRequest = new SoapRequest(context);		
		MyStarTransactionModel mystarsTransactionModel = null;
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		JsonParser jParser = new JsonParser();
		// maxNo=100 asks the service for up to 100 history entries. The response text is then
		// parsed as a JSON array.
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_member) + "/" + member_no + String.valueOf(SoapConst.URL_JSON_member_mystars_subpath) + "?maxNo=100", header_params);
		
		JSONArray json = jParser.getJSONFromStringArray(result_string);
				
		try {
			for (int i = 0; i < json.length(); i++) {
			
				JSONObject mystars = json.getJSONObject(i);	
				// This inner try skips a malformed entry and lets the loop go on to the next one.
				// The outer try only handles a failure of getJSONObject itself, which ends the
				// loop.
				try {
				mystarsTransactionModel = new MyStarTransactionModel();
				
				mystarsTransactionModel.setDate(DateTimeUtil.parse_date(mystars.getString("Date")));
				mystarsTransactionModel.setReceiptNo(mystars.getString("ReceiptNo"));
				mystarsTransactionModel.setLocationCode(mystars.getString("LocationCode"));
				mystarsTransactionModel.setLocation(mystars.getString("Location"));
				mystarsTransactionModel.setPaymentMode(mystars.getString("PaymentMode"));
				mystarsTransactionModel.setDescription(mystars.getString("Description"));
				
				// A missing, empty or literal "null" Rating becomes 0, which parseTransactions
				// later reads as not rated.
				if (!mystars.isNull("Rating")) {
					if (!TextUtils.isEmpty(mystars.getString("Rating")) && !mystars.getString("Rating").equalsIgnoreCase("null"))
						mystarsTransactionModel.setRating(Integer.parseInt(mystars.getString("Rating")));
					else
						mystarsTransactionModel.setRating(0);
				} else {
					mystarsTransactionModel.setRating(0);
				}
				
				// Set points
				if (!mystars.isNull("Points")) {

					ArrayList<MyStarPointsModel> myStarsPoints = new ArrayList<MyStarPointsModel>();
					
					JSONArray points_array = mystars.getJSONArray("Points");	
					MyStarPointsModel points_sum = new MyStarPointsModel();
					
					// Only STAR$ amounts enter the sum, while the summed Type is whatever the last
					// entry carries. For example, entries (STAR$, 10, Earned) and (STAR$, 5,
					// Earned) give a sum of 15 of type Earned. An entry in another currency is
					// still listed but not added to the sum.
					double points_sum_db = 0;
					String points_sum_type = "";
					
					if (points_array.length() > 0) {
						for (int j = 0; j < points_array.length(); j++) {
							
							JSONObject points_obj = points_array.getJSONObject(j);	
							MyStarPointsModel points_model = new MyStarPointsModel();
							
							points_model.setProductType(points_obj.getString("ProductType"));
							points_model.setProductName(points_obj.getString("ProductName"));
							points_model.setExpiryDate(points_obj.getString("ExpiryDate"));
							points_model.setCurrency(points_obj.getString("Currency"));
							points_model.setAmount(points_obj.getDouble("Amount"));
							points_model.setType(points_obj.getString("Type"));

							myStarsPoints.add(points_model);
							
							if (points_obj.getString("Currency").equals("STAR$")) {
								points_sum_db += points_obj.getDouble("Amount");
							}
							
							points_sum_type = points_obj.getString("Type");
						}
					}
					
					mystarsTransactionModel.setPoints(myStarsPoints);
					
					points_sum.setAmount(points_sum_db);
					points_sum.setType(points_sum_type);					
					mystarsTransactionModel.setPoints_sum(points_sum);
				}
				
				// Purchase
				if (!mystars.isNull("Purchases")) {
					
					ArrayList<MyStarPurchaseModel> myStarsPurchase = new ArrayList<MyStarPurchaseModel>();
					
					JSONArray purchase_array = mystars.getJSONArray("Purchases");
					MyStarPurchaseModel purchases_sum = new MyStarPurchaseModel();
					
					// Purchases are summed regardless of currency, and the sum takes the currency
					// of the last purchase. For example, 30 and 20 give 50 in that last item's
					// currency.
					double purchases_sum_db = 0;
					String points_sum_currency = "";
					
					for (int j = 0; j < purchase_array.length(); j++) {
						
						JSONObject purchase_obj = purchase_array.getJSONObject(j);	
						MyStarPurchaseModel purchase_model = new MyStarPurchaseModel();
						
						purchase_model.setProductType(purchase_obj.getString("ProductType"));
						purchase_model.setProductName(purchase_obj.getString("ProductName"));
						purchase_model.setCurrency(purchase_obj.getString("Currency"));
						purchase_model.setAmount(purchase_obj.getDouble("Amount"));
						purchase_model.setType(purchase_obj.getString("Type"));
						
						myStarsPurchase.add(purchase_model);
						
						purchases_sum_db += purchase_obj.getDouble("Amount");
						points_sum_currency = purchase_obj.getString("Currency");
					}
					
					mystarsTransactionModel.setPurchases(myStarsPurchase);
					
					purchases_sum.setAmount(purchases_sum_db);
					purchases_sum.setCurrency(points_sum_currency);					
					mystarsTransactionModel.setPurchases_sum(purchases_sum);
				}
				
				// The points-sum type decides the list. Earned goes to transactions, Used and
				// Redeem-Point go to redemptions (Redeem-Point is relabeled Redeemed), and any
				// other type is dropped. The contains checks keep out entries the model's equals
				// reports as already present.
				if (!mystarsTransactionModel.getPoints().isEmpty()) {
					// Classify by the type of the summed points
					if (mystarsTransactionModel.getPoints_sum().getType().equals("Earned")) {
						parseTransactions(mystarsTransactionModel);
						if (mystarsTransactionModel != null && !myStarsTransactions.contains(mystarsTransactionModel)) {
							myStarsTransactions.add(mystarsTransactionModel);
						}
					} else if (mystarsTransactionModel.getPoints_sum().getType().equals("Used")) {
						parseTransactions(mystarsTransactionModel);
						if (mystarsTransactionModel != null && !myStarsRedemptions.contains(mystarsTransactionModel)) {
							myStarsRedemptions.add(mystarsTransactionModel);
						}
					}  
					else if (mystarsTransactionModel.getPoints_sum().getType().equals("Redeem-Point")) {
						mystarsTransactionModel.getPoints_sum().setType("Redeemed");
						
						parseTransactions(mystarsTransactionModel);
						if (mystarsTransactionModel != null && !myStarsRedemptions.contains(mystarsTransactionModel)) {
							myStarsRedemptions.add(mystarsTransactionModel);
						}
					}
				} else if (mystarsTransactionModel.getPoints().isEmpty() && !mystarsTransactionModel.getPurchases().isEmpty()) {
					// check for "MAX Of Day" condition
					parseTransactions(mystarsTransactionModel);
					// With no points but some purchases, the entry is kept only when the purchase
					// total reaches the country's MAXOFDAY_AMT. With a limit of 100, a total of
					// 100 is kept and 99.5 is dropped. A kept entry is labeled "Max of day"
					// through its points sum.
					if (mystarsTransactionModel.getPurchases_sum().getAmount() >= CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getMAXOFDAY_AMT()) {
						mystarsTransactionModel.getPoints_sum().setType("Max of day");
						if (mystarsTransactionModel != null && !myStarsTransactions.contains(mystarsTransactionModel)) {
							myStarsTransactions.add(mystarsTransactionModel);
						}
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Retrieving alerts
		receipt_list = soapRequest.requestAlertsModel(member_no);

		ArrayList<MyStarTransactionInterface> combineTransactions = new ArrayList<MyStarTransactionInterface>();
		combineTransactions.addAll(myStarsTransactions);
		combineTransactions.addAll(receipt_list);
		
		// Sorting all the transactions
		Collections.sort(combineTransactions, comparator);
		Collections.sort(myStarsRedemptions, comparator);

		ArrayList<MyStarTransactionInterface> mystars_transac_sub = new ArrayList<MyStarTransactionInterface>();
		ArrayList<MyStarTransactionInterface> redeem_list_sub = new ArrayList<MyStarTransactionInterface>();
		
		// Keep at most 20 entries of each list
		if (combineTransactions.size() > SoapConst.limitTransactionsCount)
			mystars_transac_sub = new ArrayList<MyStarTransactionInterface>(combineTransactions.subList(0, SoapConst.limitTransactionsCount));
		else if (combineTransactions.size() > 0)
			mystars_transac_sub = new ArrayList<MyStarTransactionInterface>(combineTransactions.subList(0, combineTransactions.size()));
			
		if (myStarsRedemptions.size() > SoapConst.limitTransactionsCount)
			redeem_list_sub = new ArrayList<MyStarTransactionInterface>(myStarsRedemptions.subList(0, SoapConst.limitTransactionsCount));
		else if (myStarsRedemptions.size() > 0)
			redeem_list_sub = new ArrayList<MyStarTransactionInterface>(myStarsRedemptions.subList(0, myStarsRedemptions.size()));
			
		// The caller receives the transaction list at index 0 and the redemption list at index 1.
		// Each is a new ArrayList copied from a subList view, and either may be empty.
		ArrayList<ArrayList<MyStarTransactionInterface>> return_transac = new ArrayList<ArrayList<MyStarTransactionInterface>>();		
		return_transac.add(mystars_transac_sub);
		return_transac.add(redeem_list_sub);
		
		return return_transac;		
	}
	
	/**
	 * Fills mall and merchant from Location and sets the rated flag. "Mall A - Shop B" gives mall
	 * "Mall A" and merchant "Shop B"; with more separators, the parts after the second are
	 * dropped. Without the separator, the whole location becomes the mall and the description,
	 * when present, the merchant. A null or empty Location leaves both unset.
	 */
	private void parseTransactions(MyStarTransactionModel mystarsTransactionModel) {
		
		// Splitting Mall - Merchant		
		if (mystarsTransactionModel != null) {
			if (StringUtil.checkStringForNullEmpty(mystarsTransactionModel.getLocation())) {
				String location = mystarsTransactionModel.getLocation();
				if (location.contains(" - ")) {
					String [] mall_merchant = location.split(" - ");
					mystarsTransactionModel.setMall(mall_merchant[0]);
					mystarsTransactionModel.setMerchant(mall_merchant[1]);
				} else {
					mystarsTransactionModel.setMall(location);
					if (StringUtil.checkStringForNullEmpty(mystarsTransactionModel.getDescription()))
						mystarsTransactionModel.setMerchant(mystarsTransactionModel.getDescription());
				}
			}

			// Checking whether the transaction is rated
			if (mystarsTransactionModel.getRating() > 0)
				mystarsTransactionModel.setRated(true);
			else
				mystarsTransactionModel.setRated(false);
		}
	}
	
	/**
	 * Fetches the member's cards with a fresh token and puts a built-in default card at index 0.
	 * When Gson returns null for the response, the default card is the only item returned.
	 */
	public ArrayList<MyCardsModel> jsonGetMyCards(Context context, String url, String member_no) throws Exception {
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		JsonParser jParser = new JsonParser();
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, url, header_params);
		
		Gson gson = new Gson();
		ArrayList<MyCardsModel> myCards = gson.fromJson(result_string, new TypeToken<ArrayList<MyCardsModel>>() {}.getType());
		if (myCards == null)
			myCards = new ArrayList<MyCardsModel>();
		
		// Adding a default card
		MyCardsModel defaultCard = new MyCardsModel();
		defaultCard.setMemberNumber(member_no);
		defaultCard.setBenefitCode("tortalin-001");
		defaultCard.setBenefitName("default Card");
		defaultCard.setStatus("CREATED");
		defaultCard.setDefaultCard(true);
		
		defaultCard.setCardFlipStatus(MyCardsModel.CardFlipStatus.FRONT);
		
		// Inserting at index 0 moves each fetched card down one position.
		myCards.add(0, defaultCard);
		
		return myCards;
	}
	
	/**
	 * Returns null when the response lacks a benefit_cards array. Otherwise it returns Gson's
	 * mapping of that array.
	 */
	public ArrayList<BenefitCardsModel> jsonGetBenefitCards(Context context, String URL) throws Exception {
		JsonParser jParser = new JsonParser();

		// getting JSON string from URL
		JSONObject json = jParser.getJSONFromUrlObjectGET(context, URL);
		
		// Parsing JSON string
		ArrayList<BenefitCardsModel> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("benefit_cards").toString(), new TypeToken<ArrayList<BenefitCardsModel>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Maps each postal entry to its type code value, keeping the order of the input array.
	 */
	public ArrayList<String> jsonGetJPPostal(JSONArray json) {		
		ArrayList<String> jp_PostalCode = new ArrayList<String>();
		
		Gson gson = new Gson();
		ArrayList<JPPostalModel> jp_Postal = gson.fromJson(json.toString(), new TypeToken<ArrayList<JPPostalModel>>() {}.getType());
		
		for (int i = 0; i < jp_Postal.size(); i++)
			jp_PostalCode.add(jp_Postal.get(i).getTypeCodeValue());
		
		return jp_PostalCode;
	}
	
	/**
	 * This method and the four parsers after it follow one pattern: take the named array from the
	 * given object, map it with Gson, and return null when the key is missing or does not hold an
	 * array.
	 */
	public ArrayList<String> jsonGetTopSearch(JSONObject json) {		
		ArrayList<String> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("top_search").toString(), new TypeToken<ArrayList<String>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	public ArrayList<VoucherCategoryMapping> jsonGetVoucherCategoryMapping(JSONObject json) {		
		ArrayList<VoucherCategoryMapping> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("voucher_colors").toString(), new TypeToken<ArrayList<VoucherCategoryMapping>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	public ArrayList<MallObj> jsonGetMalls(JSONObject json) {		
		ArrayList<MallObj> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("malls").toString(), new TypeToken<ArrayList<MallObj>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	public ArrayList<PromoObj> jsonGetPromos(JSONObject json) {		
		ArrayList<PromoObj> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("promotions").toString(), new TypeToken<ArrayList<PromoObj>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	// to get tenant list from JSON
	public ArrayList<TenantObj> jsonGetTenants(JSONObject json) {		
		ArrayList<TenantObj> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("shops").toString(), new TypeToken<ArrayList<TenantObj>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	// to get shop or restaurant based on Tenant ID
	public ArrayList<ShopObj> jsonGetShops(Context context, int tenantID) throws Exception {
		// Sends the device id as buuukid and the tenant id as tid in the query. Returns the shops
		// array, or null when it is missing.
		String url = CapitastarConst.URL_search_shops;
		
		JsonParser jParser = new JsonParser();
		JSONObject json = jParser.getJSONFromUrlObjectGET(context, url, "buuukid", DeviceUtil.getDeviceId(context), "tid", String.valueOf(tenantID));
		
		ArrayList<ShopObj> list = null;
		try {
			Gson gson = new Gson();
			list = gson.fromJson(json.getJSONArray("shops").toString(), new TypeToken<ArrayList<ShopObj>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	// to get nearest mall based on GPS
	public String jsonGetNearestMall(Context context, String lat, String lng) throws Exception {
		// There are three outcomes. It returns the mall code when near_mall is 1 and mall_code is
		// present, the empty string when near_mall is absent or not 1 or mall_code is missing, and
		// null on a JSON error. Callers must tell "" and null apart.
		String url = CapitastarConst.URL_nearest_mall;

		JsonParser jParser = new JsonParser();
		JSONObject json = jParser.getJSONFromUrlObjectGET(context, url, "lat", lat, "lng", lng);
		
		int near_mall = 0;
		String mall_code = "";
		
		try {
			// Getting mall status
			if (json.has("near_mall")) {
				near_mall = json.getInt("near_mall");
			}

			// Getting mall code
			if (near_mall == 1) {
				if (json.has("mall_code")) {
					mall_code = json.getString("mall_code");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mall_code = null;
		}
		
		return mall_code;
	}
	
	/**
	 * Merges three sources into one list: MVOUCHER entries from the member voucher list, ECAT
	 * redemption member products, and ECAT redemption spark products. Each source keeps only items
	 * issued at or after filter_utime, and the merged list is sorted by voucherComparator.
	 */
	public ArrayList<VoucherInterface> jsonGetVouchers(Context context, String member_no, String filter_utime) throws Exception {
		ArrayList<VoucherInterface> combineVoucher = new ArrayList<VoucherInterface>();
		ArrayList<Voucher> voucherList = new ArrayList<Voucher>();
		ArrayList<VoucherMemberProduct> voucherProductList = new ArrayList<VoucherMemberProduct>();
		ArrayList<VoucherMemberProduct> sparkMemberProduct;
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		JsonParser jParser = new JsonParser();
		
		// status=all asks for vouchers in every state. Used, expired and collected ones are marked
		// below rather than dropped.
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_member) + "/" + member_no + String.valueOf(SoapConst.URL_JSON_voucher_subpath) + "?status=all", header_params);
		
		try {
			LogUtil.L(result_string);
			
			JSONArray voucher_arr = new JSONArray(result_string);
			
			for (int i = 0; i < voucher_arr.length(); i++) {
				Voucher voucher = new Voucher();
				JSONObject voucher_obj = voucher_arr.getJSONObject(i);
				if (voucher_obj != null) {
					// set voucher type, for checking whether this is an mvoucher
					if (voucher_obj.has("VoucherTypeCode")) {
						voucher.setVoucherTypeCode(voucher_obj.getString("VoucherTypeCode"));
					}
					if (voucher_obj.has("VoucherType")) {
						voucher.setVoucherType(voucher_obj.getString("VoucherType"));
					}
					// if voucher is mvoucher, set appropriate param
					if (voucher.getVoucherTypeCode().equalsIgnoreCase("MVOUCHER")) {
						if (voucher_obj.has("VoucherSubTypeCode")) {
							voucher.setVoucherSubTypeCode(voucher_obj.getString("VoucherSubTypeCode"));
						}
						if (voucher_obj.has("VoucherSubType")) {
							voucher.setVoucherSubType(voucher_obj.getString("VoucherSubType"));
						}						
						if (voucher_obj.has("VoucherCode")) {
							voucher.setVoucherCode(voucher_obj.getString("VoucherCode"));
						}
						if (voucher_obj.has("VoucherNumber")) {
							voucher.setVoucherNumber(voucher_obj.getString("VoucherNumber"));
						}
						if (voucher_obj.has("VoucherDescription")) {
							voucher.setVoucherDescription(voucher_obj.getString("VoucherDescription"));
						}
						if (voucher_obj.has("MemberNumber")) {
							voucher.setMemberNumber(voucher_obj.getString("MemberNumber"));
						}
						if (voucher_obj.has("VoucherName")) {
							voucher.setVoucherName(voucher_obj.getString("VoucherName"));
						}
						if (voucher_obj.has("IssueLocation")) {
							String mall_name;
							mall_name = voucher_obj.getString("IssueLocation");
							// When IssueLocation is empty, the name is looked up by
							// IssueLocationCode through a separate authenticated request. The
							// resulting mall name is stored through setIssueLocationCode.
							if (!StringUtil.checkStringForNullEmpty(mall_name))
								mall_name = jsonGetLocation(context, voucher_obj.getString("IssueLocationCode"));
							
							if (StringUtil.checkStringForNullEmpty(mall_name))
								voucher.setIssueLocationCode(mall_name);
						}
						if (voucher_obj.has("VoucherText")) {
							voucher.setVoucherText(voucher_obj.getString("VoucherText"));
						}
						if (voucher_obj.has("ValidFrom")) {
							voucher.setValidFrom(voucher_obj.getString("ValidFrom"));
						}
						if (voucher_obj.has("ExpiryDate")) {
							voucher.setExpiryDate(voucher_obj.getString("ExpiryDate"));
						}
						if (voucher_obj.has("Status")) {
							voucher.setStatus(voucher_obj.getString("Status"));
							// set state number for status, for later filtering
							if (voucher_obj.getString("Status").equalsIgnoreCase("USED") || voucher_obj.getString("Status").equalsIgnoreCase("EXPIRED") || voucher_obj.getString("Status").equalsIgnoreCase("COLLECTED")) {
								voucher.setState(2);
							}
						}
						if (voucher_obj.has("UtilizeDate")) {
							voucher.setUtilizeDate(voucher_obj.getString("UtilizeDate"));
						}
						if (voucher_obj.has("IssueDate")) {
							voucher.setIssuedDate(voucher_obj.getString("IssueDate"));
						}	
						// A missing ShortDescription is stored as the empty string rather than
						// left unset.
						if (voucher_obj.has("ShortDescription")) {
							voucher.setShortDescription(voucher_obj.getString("ShortDescription"));
						} else {
							voucher.setShortDescription("");
						}
						voucherList.add(voucher);
						
						Log.d("Voucher info", "Voucher : " + voucher.getVoucherName() + " number : " + voucher.getVoucherNumber() + " state : " + voucher.getState());
						
					}
				}
			}
			
			// Keep only vouchers issued at or after filter_utime
			for (Iterator<Voucher> iterVoucher = voucherList.iterator(); iterVoucher.hasNext();) {
				Voucher voucher = iterVoucher.next();
				// An item is removed when its issue date or filter_utime is null or empty, or when
				// its issue timestamp is below filter_utime. With filter_utime 1000, timestamp 999
				// is removed and 1000 is kept. Long.parseLong throws NumberFormatException for
				// non-numeric text, and this method does not catch it.
				if (StringUtil.checkStringForNullEmpty(voucher.getIssuedDate()) && StringUtil.checkStringForNullEmpty(filter_utime)) {
					if (DateTimeUtil.dateToUnixTimestamp(voucher.getIssuedDate()) < Long.parseLong((filter_utime))) {
						iterVoucher.remove();
					} else {
						LogUtil.L("DURING FILTER SIZE : " + combineVoucher.size() + ", filter_utime : " + filter_utime + ", current : " + voucher.getVoucherName());						
					}
				} else {
					iterVoucher.remove();
				}
			}
			
			// get list of normal member voucher product
			voucherProductList = jsonGetVouchersMemberProduct(context, member_no);
			// A failed member-product request yields null, which is replaced by an empty list so
			// the filter loop below can run.
			if (voucherProductList == null)
				voucherProductList = new ArrayList<VoucherMemberProduct>();
			
			// get list of spark member product for mvoucher
			sparkMemberProduct = jsonGetSparkMemberProduct(context, jsonGetSparkMember(context, member_no));
			
			// Remove all voucher products except purely ECAT voucher
			for (Iterator<VoucherMemberProduct> iterProduct = voucherProductList.iterator(); iterProduct.hasNext();) {
				VoucherMemberProduct product = iterProduct.next();
				
				if (product.getProductType().equalsIgnoreCase("REDEMPTION") && product.getProductCategory().equalsIgnoreCase("ECAT")) {
					if (StringUtil.checkStringForNullEmpty(product.getIssuedDate()) && StringUtil.checkStringForNullEmpty(filter_utime)) {
						if (DateTimeUtil.dateToUnixTimestamp(product.getIssuedDate()) < Long.parseLong(filter_utime)) {
							iterProduct.remove();
						} else {
							LogUtil.L("DURING FILTER SIZE : " + combineVoucher.size() + ", filter_utime : " + filter_utime + ", current : " + product.getVoucherName());
						}
					} else {
						iterProduct.remove();
					}
				} else {
					iterProduct.remove();
				}
			}
			
			LogUtil.L("BEFORE SPARK SIZE : " + sparkMemberProduct.size());
			
			// Remove all spark products except purely ECAT voucher
			for (Iterator<VoucherMemberProduct> iterSpark = sparkMemberProduct.iterator(); iterSpark.hasNext();) {
				// The cast holds because jsonGetSparkMemberProduct fills this list only with items
				// taken from VoucherSparkMemberProduct lists.
				VoucherSparkMemberProduct product = (VoucherSparkMemberProduct) iterSpark.next();
				
				// for debug
				if (product.getProductCategory().equalsIgnoreCase("REDEMPTION")) {
					LogUtil.L("REDEMPTION : category");
				}
				if (product.getProductCategory().equalsIgnoreCase("ECAT")) {
					LogUtil.L("ECAT : category");
				}
				
				if (product.getProductType().equalsIgnoreCase("REDEMPTION") && product.getProductCategory().equalsIgnoreCase("ECAT")) {
					if (StringUtil.checkStringForNullEmpty(product.getIssuedDate()) && StringUtil.checkStringForNullEmpty(filter_utime)) {
						if (DateTimeUtil.dateToUnixTimestamp(product.getIssuedDate()) < Long.parseLong(filter_utime)) {
							iterSpark.remove();
						} else {
							LogUtil.L("DURING FILTER SIZE : " + combineVoucher.size() + ", filter_utime : " + filter_utime + ", current : " + product.getVoucherName());
						}
					} else {
						iterSpark.remove();
					}
				} else {
					iterSpark.remove();
				}
			}
			
			LogUtil.L("AFTER SPARK SIZE : " + sparkMemberProduct.size());
			
			// Vouchers come first, then member products, then spark products. Collections.sort is
			// stable, so items with the same expiry keep this source order after sorting.
			if (voucherList != null && !voucherList.isEmpty())
				combineVoucher.addAll(voucherList);
			
			if (voucherProductList != null && !voucherProductList.isEmpty())
				combineVoucher.addAll(voucherProductList);
			
			if (sparkMemberProduct != null && !sparkMemberProduct.isEmpty())
				combineVoucher.addAll(sparkMemberProduct);
			
		} catch (JSONException e) {
			// Merging is the last step of the try, so the list is still empty when a JSONException
			// lands here. A JSON error therefore makes the method return null instead of an empty
			// list.
			if (combineVoucher.isEmpty()) {
				combineVoucher = null;
			}
		}
		
		if (combineVoucher != null && !combineVoucher.isEmpty()) {
			Collections.sort(combineVoucher, voucherComparator);
		}
		
		return combineVoucher;
	}
	
	/**
	 * Requests the member's ECAT products with a fresh token. Any exception during mapping,
	 * encoding or QR generation turns the result into null.
	 */
	public ArrayList<VoucherMemberProduct> jsonGetVouchersMemberProduct(Context context, String member_no) throws Exception {
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		JsonParser jParser = new JsonParser();
		
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_member) + "/" + member_no + String.valueOf(SoapConst.URL_JSON_voucher_member_product_subpath) + "?ProductCategory=ECAT", header_params);
			
		LogUtil.L(result_string);
		
		Gson gson = new Gson();
		ArrayList<VoucherMemberProduct> list;
		Bitmap sampleQR = null;
		
		try {
			 list = gson.fromJson(result_string, new TypeToken<ArrayList<VoucherMemberProduct>>() {}.getType());
			 ArrayList<VoucherMemberProduct> invalidVoucherMemberProducts = new ArrayList<VoucherMemberProduct>();
			 
			 if (list != null && !list.isEmpty()) {
				 
				 // one QR code, built from the first product, is shared by all products
				 sampleQR = QRCodeGenerator.initBarCodeMethod(context, Base64.encodeToString((String.valueOf(list.get(0).getMemberNumber()) + "#" + list.get(0).getVoucherNumber()).toString().getBytes("UTF-8"), Base64.NO_WRAP));
			 
				 for (int i = 0; i < list.size(); i++) {
					 // Only products in CREATED, USED, EXPIRED or COLLECTED status are kept. The
					 // others are gathered and removed after the loop, so removal never shifts the
					 // indexes being walked. The three non-CREATED states also get state 2.
					 if (list.get(i).getStatus().equalsIgnoreCase("CREATED") || list.get(i).getStatus().equalsIgnoreCase("USED") || list.get(i).getStatus().equalsIgnoreCase("EXPIRED") || list.get(i).getStatus().equalsIgnoreCase("COLLECTED")) {
						list.get(i).setQRBitmap(sampleQR);
						LogUtil.L("voucher QRCode : " + list.get(i).getMemberNumber() + "#" + list.get(i).getVoucherNumber());
						
						if (list.get(i).getStatus().equalsIgnoreCase("USED") || list.get(i).getStatus().equalsIgnoreCase("COLLECTED") || list.get(i).getStatus().equalsIgnoreCase("EXPIRED")) {
							list.get(i).setState(2);
						}
					} 
					// for filtering
					else {
						invalidVoucherMemberProducts.add(list.get(i));
					}
				}
				list.removeAll(invalidVoucherMemberProducts);
			 }
			 
		 } catch(Exception e) {
			 e.printStackTrace();
			 list = null;
		 }

		return list;
	}
	
	/**
	 * Looks up spark memberships by member number and returns them as a list. Returns null when
	 * Gson mapping throws.
	 */
	public ArrayList<UserMemberModel> jsonGetSparkMember(Context context, String member_no) throws Exception {
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		JsonParser jParser = new JsonParser();
		
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_mvoucher_spark) + String.valueOf(SoapConst.URL_JSON_mvoucher_spark_subpath) + "?memberNumber=" + member_no, header_params);
		LogUtil.L(result_string);
		
		Gson gson = new Gson();
		ArrayList<UserMemberModel> list;

		try {
			 list = gson.fromJson(result_string, new TypeToken<ArrayList<UserMemberModel>>() {}.getType());
		 } catch(Exception e) {
			 e.printStackTrace();
			 list = null;
		 }
		
		return list;
	}
	
	// Collects the spark voucher items to be merged into the normal VoucherInterface list
	// should be called after jsonGetSparkMember method
	public ArrayList<VoucherMemberProduct> jsonGetSparkMemberProduct(Context context, ArrayList<UserMemberModel> users) {
		
		// The returned list is never null. It is empty when users is null or empty, or when no
		// product passes the status check.
		ArrayList<VoucherMemberProduct> sparkMemberProducts = new ArrayList<VoucherMemberProduct>();
		Bitmap sampleQR = null;
		
		if (users != null && !users.isEmpty()) {
			for (int i = 0; i < users.size(); i++) {
				// Each user contributes only the products of its first membership summary. It also
				// gets its own QR code built from its first product's member and voucher numbers,
				// joined by # and Base64 encoded.
				if (users.get(i).getMembershipSummaries()[0].getMemberProducts() != null) {
					ArrayList<VoucherSparkMemberProduct> perSparkVouchers = users.get(i).getMembershipSummaries()[0].getMemberProducts();
					if (perSparkVouchers != null && !perSparkVouchers.isEmpty()) {
						
						try {
							sampleQR = QRCodeGenerator.initBarCodeMethod(context, Base64.encodeToString((String.valueOf(users.get(i).getMembershipSummaries()[0].getMemberProducts().get(0).getMemberNumber()) + "#" + users.get(i).getMembershipSummaries()[0].getMemberProducts().get(0).getVoucherNumber()).toString().getBytes("UTF-8"), Base64.NO_WRAP));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}						
					
						for (int j = 0; j < perSparkVouchers.size(); j++) {
							VoucherMemberProduct sparkVoucher = perSparkVouchers.get(j);
							try {
								// Only products in CREATED, EXPIRED or COLLECTED status are kept.
								// An exception for one product, such as one from a null status,
								// skips just that product.
								if (sparkVoucher.getStatus().equalsIgnoreCase("CREATED") || sparkVoucher.getStatus().equalsIgnoreCase("EXPIRED") || sparkVoucher.getStatus().equalsIgnoreCase("COLLECTED")) {
									// attach the shared QR code bitmap if one was generated
									if (sampleQR != null)
										sparkVoucher.setQRBitmap(sampleQR);
									
									LogUtil.L("voucher QRCode : " + sparkVoucher.getMemberNumber() + "#" + sparkVoucher.getVoucherNumber());
									
									if (sparkVoucher.getStatus().equalsIgnoreCase("USED") || sparkVoucher.getStatus().equalsIgnoreCase("COLLECTED") || sparkVoucher.getStatus().equalsIgnoreCase("EXPIRED")) {
										sparkVoucher.setState(2);
									} else {
										LogUtil.L("spark voucher : " + sparkVoucher.getVoucherName() + ", serial no : " + sparkVoucher.getSerialNo() + ", status : " + sparkVoucher.getStatus());
									}
									
									sparkMemberProducts.add(sparkVoucher);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		return sparkMemberProducts;
	}
	
	// Looks up the mall name for a location code
	public String jsonGetLocation(Context context, String locationCode) throws Exception {
		// Returns the Mall of the first entry that has one. Returns null when no entry has one or
		// the response is not a JSON array, since JSON errors are silently ignored here.
		String mall_name = null;
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));

		JsonParser jParser = new JsonParser();
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, String.valueOf(SoapConst.URL_JSON_voucher_location) + "?locationCode=" + locationCode, header_params);
		
		try {
			JSONArray location_arr = new JSONArray(result_string);
			
			for (int i = 0; i < location_arr.length(); i++) {
			
				JSONObject location_obj = location_arr.getJSONObject(i);
				if (location_obj != null && location_obj.has("Mall")) {
					return location_obj.getString("Mall");
				}
			}
		} catch (JSONException e) {
		}
		
		return mall_name;
	}
	
	// Get China address sub-list
	public String jsonGetChinaAddress(Context context, String parentlistName, String parentCode) throws Exception {
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));

		JsonParser jParser = new JsonParser();
		// Both arguments are inserted into the query as given; parent code A1 yields
		// parentCode=A1. The raw response text is returned unparsed for the caller to read.
		String append_url = String.format("/lookup/sub-list?parentlistName=%s&parentCode=%s", parentlistName, parentCode);
		String result_string = jParser.getStringFromURLWithoutParamsGET(context, SoapConst.URL_SERVICE_JSON + append_url, header_params);
		
		return result_string;
	}
	
	// utilize non-spark mvoucher
	public UtilizedVoucher jsonUtilizeVoucher(Context context, String voucherNo) throws Exception {
		
		List<NameValuePair> header_params = new ArrayList<NameValuePair>();
		header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
		
		JsonParser jParser = new JsonParser();
		
		System.out.println("beacon url: " + SoapConst.URL_JSON_voucher_utilize + "/" + voucherNo + "/utilize?locationCode=" + CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getLOCATION_CODE());
		// The location code from the current country settings goes into the query string, and the
		// POST carries only the token header.
		String result_string = jParser.getStringFromURLWithoutParamsPOST(context, String.valueOf(SoapConst.URL_JSON_voucher_utilize) + "/" + voucherNo + "/utilize" + "?locationCode=" + CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getLOCATION_CODE(), header_params);
			
		LogUtil.L(result_string);
		
		UtilizedVoucher utilizeVoucher = new UtilizedVoucher();
		// Returns null when the response is empty or not a JSON object, or when ErrorCode exists
		// without Message. Otherwise it returns an UtilizedVoucher whose error fields are set only
		// when the response has ErrorCode, so an unset errorCode means no error was reported.
		if (StringUtil.checkStringForNullEmpty(result_string)) {
			try {
				JSONObject voucher_obj = new JSONObject(result_string);
				if (voucher_obj != null) {
					
					if (voucher_obj.has("ErrorCode")) {
						utilizeVoucher.errorCode = voucher_obj.getString("ErrorCode");
						utilizeVoucher.errorMessage = voucher_obj.getString("Message");
					}
				}
				return utilizeVoucher;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	// utilize beacon non-spark mvoucher
		public UtilizedVoucher jsonUtilizeBeaconVoucher(Context context, String voucherNo, String utilizeDate, String receiptNumber, int major, int minor) throws Exception {
			
			List<NameValuePair> header_params = new ArrayList<NameValuePair>();
			header_params.add(new BasicNameValuePair("Token", jsonAuthenticate(context)));
			
			JsonParser jParser = new JsonParser();
			
			System.out.println("beacon url: " + SoapConst.URL_JSON_voucher_utilize + "/utilize?VoucherNumber=" + voucherNo + "&deviceID=" + major + "%7C" + minor + "&devicetype=BEA");
			// The beacon is identified by major and minor joined by %7C, the URL-encoded vertical
			// bar; major 12 and minor 34 send deviceID=12%7C34. devicetype is fixed to BEA, and
			// the response is read as in jsonUtilizeVoucher.
			String result_string = jParser.getStringFromURLWithoutParamsPOST(context, String.valueOf(SoapConst.URL_JSON_voucher_utilize) + "/utilize" + "?VoucherNumber=" + voucherNo + "&deviceID=" + major + "%7C" + minor + "&devicetype=" + "BEA", header_params);
				
			LogUtil.L(result_string);
			
			UtilizedVoucher utilizeVoucher = new UtilizedVoucher();
			if (StringUtil.checkStringForNullEmpty(result_string)) {
				try {
					JSONObject voucher_obj = new JSONObject(result_string);
					if (voucher_obj != null) {
						
						if (voucher_obj.has("ErrorCode")) {
							utilizeVoucher.errorCode = voucher_obj.getString("ErrorCode");
							utilizeVoucher.errorMessage = voucher_obj.getString("Message");
						}
					}
					return utilizeVoucher;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		/**
		 * Fetches beacon promotions for this device, sending its id as buuukid. Returns null when
		 * the response lacks promos or any promo is malformed, since one JSONException discards
		 * the whole list. An empty promos array gives an empty list.
		 */
		public ArrayList<BeaconPromo> jsonGetBeaconMember(Context context) throws Exception {
			JsonParser jParser = new JsonParser();
			ArrayList<BeaconPromo> list_results = new ArrayList<BeaconPromo>();
		
			// get json
			String url = CapitastarConst.URL_beaconpromo;
			
			LogUtil.L("BEACON API CALLED NOW");
			
			JSONObject json = jParser.getJSONFromUrlObjectGET(context, url, "buuukid", DeviceUtil.getDeviceId(context));
			
			// Parsing JSON string
			try
			{
				if(json.has("promos"))
				{
					JSONArray results = json.getJSONArray("promos");
		
					for(int i = 0; i < results.length(); i++)
					{
						JSONObject promo_obj = results.getJSONObject(i);
						BeaconPromo promo = new BeaconPromo();
		
						promo.setId(promo_obj.getInt("id"));
						promo.setMemberID(promo_obj.getString("m_id"));
						promo.setBeaconID(promo_obj.getInt("beacon_id"));
						promo.setBeaconPromoID(promo_obj.getInt("beacon_promo_id"));
						// mode arrives as a string and goes through Integer.parseInt. Its
						// NumberFormatException is not a JSONException, so it escapes the catch
						// below and reaches the caller.
						promo.setMode(Integer.parseInt(promo_obj.getString("mode")));
						promo.setUtime(promo_obj.getInt("utime"));
						promo.setLat(promo_obj.getString("lat"));
						promo.setLng(promo_obj.getString("lng"));
						promo.setBeacon_promo_type(promo_obj.getString("beacon_promo_type"));
						promo.setTitle(promo_obj.getString("title"));
						promo.setDescription(promo_obj.getString("description"));
						promo.setMessage(promo_obj.getString("alert_message"));
						promo.setValid_from(promo_obj.getInt("valid_from_utime"));
						promo.setValid_to(promo_obj.getInt("valid_to_utime"));
						
						// Avoid "null" strings from the server
						if (!promo_obj.getString("image_url").equals("null")) {
							promo.setImage_url(promo_obj.getString("image_url"));
						} else {
							promo.setImage_url("");
						}
						if (!promo_obj.getString("web_url").equals("null")) {
							promo.setWeb_url(promo_obj.getString("web_url"));
						} else {
							promo.setWeb_url("");
						}
		
						list_results.add(promo);
					}
					
					return list_results;
					
				} else {
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Reads a treasure hunt promo from an already parsed object. Returns null when is_valid is
		 * missing or false, or when any read field fails to parse. The context argument is not
		 * used.
		 */
		public BeaconPromo jsonGetTreasureHuntFromJSON(Context context, JSONObject json) 
		{
			try
			{
				if(json.has("is_valid"))
				{
					if(json.getBoolean("is_valid"))
					{
						JSONObject promo_obj = json;
						BeaconPromo promo = new BeaconPromo();
		
						promo.setBeaconID(promo_obj.getInt("beacon_id"));
						promo.setBeaconPromoID(promo_obj.getInt("beacon_promo_id"));
						
						// Avoid null values when receiving from server
						if (!promo_obj.getString("beacon_promo_type").equals("null")) {
							promo.setBeacon_promo_type(promo_obj.getString("beacon_promo_type"));
						} else {
							promo.setBeacon_promo_type(null);
						}
						
						if (!promo_obj.getString("title").equals("null")) {
							promo.setTitle(promo_obj.getString("title"));
						} else {
							promo.setTitle("");
						}
						
						if (!promo_obj.getString("description").equals("null")) {
							promo.setDescription(promo_obj.getString("description"));
						} else {
							promo.setDescription("");
						}
						
						if (!promo_obj.getString("alert_message").equals("null")) {
							promo.setMessage(promo_obj.getString("alert_message"));
						} else {
							promo.setMessage("");
						}
						
						promo.setValid_from(promo_obj.getInt("valid_from_utime"));
						promo.setValid_to(promo_obj.getInt("valid_to_utime"));
						
						if (!promo_obj.getString("image_url").equals("null")) {
							promo.setImage_url(promo_obj.getString("image_url"));
						} else {
							promo.setImage_url("");
						}
						
						if (!promo_obj.getString("web_url").equals("null")) {
							promo.setWeb_url(promo_obj.getString("web_url"));
						} else {
							promo.setWeb_url("");
						}
		
						return promo;
						
					} else {

						return null;
					}
				} else {

					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Maps the whole object onto QRCodeResponseModel through Gson, without catching mapping
		 * errors.
		 */
		public QRCodeResponseModel jsonGetQRCodeResponse(JSONObject json) {		
			Gson gson = new Gson();
			QRCodeResponseModel qrcodeResponse = gson.fromJson(json.toString(), new TypeToken<QRCodeResponseModel>() {}.getType());
			
			return qrcodeResponse;
		}
}
