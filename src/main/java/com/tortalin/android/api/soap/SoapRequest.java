/*
 * Sends requests to a SOAP 1.1 membership service and turns the replies into strings, arrays,
 * maps, models or raw SoapObject trees. Each request method first sets the shared methodName
 * field, then builds its envelope by string concatenation and posts it through HttpRequest, which
 * parses the reply with kSOAP2. Nearly every reply is read the same way: take an
 * operation-specific child of the root, or else the generic "response" child, and treat
 * response-code 0 as success. Other codes go to SoapError or are thrown. Search and login replies
 * are written into the login SharedPreferences or a cached search-profile model, and later
 * searches read that cache before calling the server. Because requestAddress and
 * requestUploadReceiptRequest overwrite methodName, requests that call them mid-build close their
 * operation element with a literal name.
 */
package com.tortalin.android.api.soap;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortalin.android.util.DateTimeUtil;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.android.util.LogUtil;
import com.tortalin.android.util.NumbersUtil;
import com.tortalin.android.util.StringUtil;
import com.tortalin.capitastar.model.MyStarAlertModel;
import com.tortalin.capitastar.model.SearchProfileModel;
import com.tortalin.capitastar.util.CapitastarConfig;
import com.tortalin.capitastar.util.CapitastarConst;
import com.pritarel.capitastar.china.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class SoapRequest {
	/**
	 * Chooses which field getFieldFromSearch returns from a search profile: token number, customer
	 * number or email.
	 */
	public enum searchType {
		TOKEN, CUSTOMERNO, EMAIL
	};

	/* SOAP Auth */
	private static final String SOAP_AUTH_CUSID = "YOUR_CUSTOMER_ID";
	/**
	 * Sent with SOAP_AUTH_CUSID as element text in most request bodies and never escaped.
	 * requestGender is the exception: it reads both values from the current country's
	 * configuration.
	 */
	private static final String SOAP_AUTH_PW = "YOUR_SOAP_PASSWORD";

	/* XML element names */
	private final String cusNo = "customer-number";
	/**
	 * These element names serve two purposes. parseResponse uses them to read fields from a
	 * GetProfile reply, and updateProfile and requestCreateProfile use them as output tags.
	 * Renaming one changes both the lookup key and the tag sent back to the server.
	 */
	private final String actID = "actor-id";
	private final String ic = "ic";
	private final String title = "title";
	private final String fName = "first-name";
	private final String lName = "last-name";
	private final String dob = "birthdate";
	private final String member_since = "member-since";
	private final String join_loc = "join-location";
	private final String tier = "tier";
	private final String def_add = "default-address";
	/**
	 * adds names the wrapper element and add names each entry inside it. updateProfile walks the
	 * children of adds in the fetched profile and writes one add element per child.
	 */
	private final String adds = "addresses";
	private final String add = "address";
	private final String add_type = "address-type";
	private final String add1 = "address1";
	private final String add2 = "address2";
	private final String add3 = "address3";
	private final String add4 = "address4";
	/**
	 * State, city, district and sub-district each travel as a value/code pair. updateProfile takes
	 * both halves of a pair from editInfo, or both from the stored address, depending only on
	 * whether editInfo has the code key.
	 */
	private final String add_state_value = "state-value";
	private final String add_city = "city";
	private final String add_city_code = "city-code";
	private final String add_district = "district";
	private final String add_district_code = "district-code";
	private final String add_subdistrict = "sub-district";
	private final String add_subdistrict_code = "sub-district-code";
	private final String add_postal = "postal-code";
	private final String add_state = "state";
	private final String add_code = "country-code";
	private final String hPhone = "home-phone";
	private final String oPhone = "office-phone";
	private final String mPhone = "mobile-phone";
	private final String email = "email";
	private final String name = "name";
	private final String code = "code";
	private final String type = "type";
	private final String identifier = "identifier";
	private final String value = "value";

	/**
	 * Operation name for the request being built. Each request method assigns it first, and
	 * createEnv reads it to form the SOAPAction. HttpRequest has a parameter of the same name that
	 * shadows this field.
	 */
	private String methodName;
	/**
	 * Used for preferences, localized error strings and SoapError reporting. Several methods take
	 * their own Context parameter that shadows this field inside them.
	 */
	private Context context;

	InputStream is;

	/**
	 * The context is kept for the life of the object and used by every request that reports errors
	 * or writes preferences.
	 */
	public SoapRequest(Context ctx) {
		context = ctx;
	}

	/**
	 * Sending request by SOAP
	 * 
	 * @param request
	 * @param type
	 *            0 - locator URL, 1 - service URL
	 * @return
	 */
	private SoapObject createEnv(SoapObject request, int type) {
		// Lets kSOAP2 serialize request and post it through HttpTransportSE. HttpRequest takes a
		// different path: it posts a hand-built XML string.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// dotNet = true switches kSOAP2 to the serialization mode it provides for .NET services.
		envelope.dotNet = true;

		HttpTransportSE ht;

		// LOCATE_TYPE selects the locator URL. Every other type value goes to the service URL, the
		// same rule HttpRequest applies.
		if (type == SoapConst.LOCATE_TYPE) {
			ht = new HttpTransportSE(SoapConst.URL);
		} else {
			ht = new HttpTransportSE(SoapConst.URL_SERVICE);
		}
		ht.debug = true;

		SoapObject response = null;

		try {
			// The SOAPAction is the fixed namespace prefix plus the methodName field, so the field
			// must be set before this method runs.
			final String SOAP_ACTION = "http://tempuri.org/" + methodName;
			ht.call(SOAP_ACTION, envelope);

			// Any exception is printed and the method returns null. That includes transport
			// errors, SOAP faults, and a response that is not a SoapObject.
			response = (SoapObject) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	private SoapSerializationEnvelope HttpRequest(String xml_string, int type,
			String methodName) throws Exception {
		// Posts the prepared envelope text and returns a kSOAP2 envelope filled from the reply. It
		// returns null when no connection could be opened or an IOException occurred, and it
		// rethrows parse failures.
		HttpURLConnection httpCon = null;

		try {
			URL serviceURL;
			// Only LOCATE_TYPE goes to SoapConst.URL, which requestLocator uses. All other callers
			// pass OTHER_TYPE and reach URL_SERVICE.
			if (type == SoapConst.LOCATE_TYPE) {
				serviceURL = new URL(SoapConst.URL);
			} else {
				serviceURL = new URL(SoapConst.URL_SERVICE);
			}
			httpCon = (HttpURLConnection) serviceURL.openConnection();
			httpCon.setRequestMethod("POST");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// This envelope is used only to parse the reply. The request body is the caller's string,
		// not anything serialized from this envelope.
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		if (httpCon != null) {
			httpCon.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			// Built from the parameter, not the field. Callers pass either methodName or the same
			// operation name as a literal.
			httpCon.setRequestProperty("SOAPAction", "http://tempuri.org/" + methodName);
			httpCon.setDoOutput(true);

			try {
				OutputStream reqStream = httpCon.getOutputStream();
				// getBytes() uses the platform default charset, which is UTF-8 on Android and
				// matches the Content-type header.
				reqStream.write(xml_string.getBytes());
				reqStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// A non-200 status is reported to SoapError, but reading still continues.
				// HttpURLConnection.getInputStream throws for error statuses, so that path usually
				// ends in the IOException catch and a null result.
				if (httpCon.getResponseCode() != 200) {
					SoapError.HTTPerror(context, httpCon.getResponseCode());
				}

				InputStream resStream = httpCon.getInputStream();

				// Any parse failure reaches this method as an Exception. An IOException is printed
				// and gives null; anything else is rethrown below as a plain Exception that keeps
				// only the message.
				parseResponse(resStream, envelope);
				resStream.close();

				return envelope;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			} finally {
				// Runs on every path, including the successful return, so the connection is always
				// released.
				httpCon.disconnect();
			}
		}

		return null;
	}

	/** Escapes text so it can be placed inside an XML element. */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand must be replaced first. Otherwise the & in the entities added later would
		// be escaped again, e.g. "a<b" would become "a&amp;lt;b" instead of "a&lt;b". Null is
		// returned unchanged; concatenated into a tag it shows up as the text null.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/** Splits any CDATA end marker so the text stays inside a CDATA section. */
	private static String escapeCdata(String text) {
		if (text == null) {
			return null;
		}
		// Worked example: "a]]>b" becomes "a]]]]><![CDATA[>b". A parser reads that as two adjacent
		// CDATA sections, which join back into the text a]]>b.
		return text.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * Asks the locator service for an address string. Returns its value on response-code 0, and
	 * null on any other code or on any exception.
	 */
	public String requestLocator(int version) {
		String response_url = null;
		methodName = "Locate";

		// Version 1 selects the second key. Version 0, and every other number, keep the first.
		String key = "iphoneapp";

		if (version == 0) {
			key = "iphoneapp";
		} else if (version == 1) {
			key = "restapi";
		}

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		// The storage element carries SoapConst.VER, the only value besides the key that varies
		// this request.
		xml += "<storage>" + SoapConst.VER + "</storage>";
		xml += "<key>" + key + "</key>";
		xml += "</" + methodName + ">";

		xml += "</v:Body>";
		xml += "</v:Envelope>";

		try {
			// LOCATE_TYPE makes HttpRequest post to SoapConst.URL rather than the service URL used
			// by every other request here.
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.LOCATE_TYPE, methodName);

			if (envelope != null) {
				SoapObject root;

				root = (SoapObject) envelope.getResponse();
				// The reply must have the shape root, then "response", then response-code and
				// value. A missing element or a non-numeric code throws, and the catch below turns
				// that into a null result.
				SoapObject parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				// response_code is unboxed for this comparison with the int literal, so it
				// compares the numeric value, not the object.
				if (response_code == 0) {
					response_url = parent.getProperty("value").toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response_url;
	}

	/**
	 * First open step to call SearchMethod search user information
	 * 
	 * @param context
	 * @param NRIC
	 * @return return null if member not existed
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private SoapObject requestSearch(Context context, String NRIC)
			throws Exception {
		// Same as the three-argument overload with checkError set to true.
		return requestSearchMethod(context, NRIC, true);
	}

	/**
	 * Forwards unchanged to requestSearchMethod; checkError decides whether SoapError hears about
	 * failures.
	 */
	private SoapObject requestSearch(Context context, String NRIC,
			boolean checkError) throws Exception {
		return requestSearchMethod(context, NRIC, checkError);

	}

	/**
	 * Real method to call search user information
	 * 
	 * @param context
	 * @param ID
	 * @return return null if member not existed
	 * @throws Exception
	 */
	private SoapObject requestSearchMethod(Context context, String ID,
			boolean checkError) throws Exception {
		// Searches by ID in the ic element with every other criterion empty. On success it copies
		// profile fields into the login preferences and returns the profile. On failure it returns
		// null, after calling SoapError when checkError is true.
		SoapObject object = null;
		methodName = "SearchProfile";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		// DeviceUtil.udid is inserted unescaped. Callers such as requestLogin send the same device
		// id.
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<input>";
		xml += "<search-profile xmlns=\"http://www.memberson.com/schemas/post/1/RESSG090002\">";
		xml += "<name/>";
		xml += "<ic>" + escapeXml(ID) + "</ic>";
		xml += "<phone/>";
		xml += "<address/>";
		xml += "<token-number/>";
		xml += "<email/>";
		xml += "<search-all>True</search-all>";
		xml += "</search-profile>";
		xml += "</input>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		try {
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

			if (envelope != null) {
				SoapObject root = (SoapObject) envelope.getResponse();
				SoapObject parent;

				// A successful reply nests its data under search-results. Error replies carry only
				// the generic response child, and both carry response-code.
				if (root.hasProperty("search-results"))
					parent = (SoapObject) root.getProperty("search-results");
				else
					parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				// There are three outcomes. Code 0 with a profile stores the fields and returns
				// the profile. Code 0 without a profile, and any non-zero code, each call
				// switchError when checkError is true. Both failure paths fall through to return
				// null.
				if (response_code == 0) {

					if (parent.hasProperty("profile")) {
						// Mode 0 is Context.MODE_PRIVATE, the same file and mode requestLogin
						// writes to.
						SharedPreferences sharedPref = context
								.getSharedPreferences("CapitastarLogin", 0);
						SharedPreferences.Editor prefEditor = sharedPref.edit();
						SoapObject data = (SoapObject) parent
								.getProperty("profile");
						object = data;

						// Each key is written only when the reply has that field. The editor never
						// removes anything, so a field missing from this reply leaves the value
						// from an earlier login or search in place.
						if (data.hasProperty("name")) {
							prefEditor.putString("name",
									data.getPropertyAsString("name"));
						}

						if (data.hasProperty("ic")) {
							if (StringUtil.checkStringForNullEmpty(data
									.getPropertyAsString("ic"))) {
								prefEditor.putString("ic",
										data.getPropertyAsString("ic"));
							}
						}

						if (data.hasProperty("mobile-phone")) {

							if (StringUtil.checkStringForNullEmpty(data
									.getPropertyAsString("mobile-phone"))) {
								prefEditor.putString("mobile",
										data.getPropertyAsString("mobile-phone"));
							}
						}

						// The token number is stored under both token and memberNo, the same pair
						// requestLogin fills from the membership number.
						if (data.hasProperty("token-number")) {
							prefEditor.putString("token",
									data.getPropertyAsString("token-number"));
							prefEditor
									.putString(
											"memberNo",
											data.getPropertyAsString("token-number"));

						}

						if (data.hasProperty(cusNo)) {
							prefEditor.putString("customerNo",
									data.getPropertyAsString(cusNo));
						}

						if (data.hasProperty("email")) {
							prefEditor.putString("email",
									data.getPropertyAsString("email"));
						}

						// commit() writes synchronously, so the preferences are on disk before the
						// profile is returned.
						prefEditor.commit();

						return data;
					} else {
						if (checkError) {
							SoapError.switchError(response_code, parent,
									context);
						}
					}
				} else {
					if (checkError) {
						SoapError.switchError(response_code, parent, context);
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		return object;
	}

	public boolean requestSearchProfile(Context context, String NRIC)
			throws Exception {

		// Same as the three-argument overload with checkError true.
		return requestSearchProfileMethod(context, NRIC, true);

	}

	public boolean requestSearchProfile(Context context, String NRIC,
			boolean checkError) throws Exception {

		return requestSearchProfileMethod(context, NRIC, checkError);

	}

	/**
	 * Copies whichever fields the search reply contains into searchProfileModel. It then stores
	 * the whole model under the searchProfile_user key, which is the cache the two search-profile
	 * methods check before going to the network.
	 */
	private void setProfileIntoSharedPref(SoapObject profile,
			SearchProfileModel searchProfileModel) {
		if (profile.hasProperty("name")) {
			searchProfileModel.setName(profile.getPropertyAsString("name"));
		}

		if (profile.hasProperty("home-phone")) {
			// The phones and the email pass through parseResponse(String), which strips the
			// anyType{} text kSOAP2 produces for empty elements. The other fields are stored
			// exactly as returned.
			searchProfileModel.setHomePhone(parseResponse(profile
					.getPropertyAsString("home-phone")));
		}

		if (profile.hasProperty("office-phone")) {
			searchProfileModel.setOfficePhone(parseResponse(profile
					.getPropertyAsString("office-phone")));
		}

		if (profile.hasProperty("ic")) {
			searchProfileModel.setIc(profile.getPropertyAsString("ic"));
		}

		if (profile.hasProperty("token-number")) {
			searchProfileModel.setTokenNumber(profile
					.getPropertyAsString("token-number"));
		}

		if (profile.hasProperty("customer-number")) {
			searchProfileModel.setCustomerNumber(profile
					.getPropertyAsString("customer-number"));
		}

		if (profile.hasProperty("address")) {
			searchProfileModel.setAddress(profile.getPropertyAsString("address"));
		}

		if (profile.hasProperty("postal-code")) {
			searchProfileModel.setPostalCode(profile
					.getPropertyAsString("postal-code"));
		}

		if (profile.hasProperty("status")) {
			searchProfileModel.setStatus(profile.getPropertyAsString("status"));
		}

		if (profile.hasProperty("email")) {
			searchProfileModel
					.setEmail(parseResponse(profile.getPropertyAsString("email")));
		}

		if (profile.hasProperty("dob")) {
			searchProfileModel.setDob(profile.getPropertyAsString("dob"));
		}

		// Uses the field context rather than a caller's context, so the cache goes wherever this
		// instance's context points.
		CapitastarConfig.setSearchProfileUser(context, "searchProfile_user",
				searchProfileModel);
	}

	/**
	 * Answers whether a member with this ID exists. It uses the cached search profile when the
	 * cached ic matches, and otherwise runs a SearchProfile request.
	 */
	public boolean requestSearchProfileMethod(Context context, String ID,
			boolean checkError) throws Exception {

		boolean result = true;

		SearchProfileModel searchProfileModel = new SearchProfileModel();
		SoapObject profile = null;

		// A null or empty ID skips both the cache and the network. profile stays null and the
		// method returns false.
		if (ID != null && !ID.equals("")) {
			SearchProfileModel getSearchProfile = CapitastarConfig
					.getSearchProfileUser(context, "searchProfile_user");
			// The comparison ignores case and surrounding spaces. A cached ic of " ab12 " matches
			// an ID of "AB12", so the method returns true without any request.
			if (getSearchProfile != null && getSearchProfile.getIc() != null) {
				if (getSearchProfile.getIc().trim()
						.equalsIgnoreCase(ID.trim())) {
					return true;
				} else {
					profile = requestSearch(context, ID, checkError);
				}
			} else {
				profile = requestSearch(context, ID, checkError);
			}
		}

		if (profile != null) {
			// A fresh result is written to the cache first, so a later call with the same ID is
			// answered from the cache.
			setProfileIntoSharedPref(profile, searchProfileModel);

			// A successful search still yields false if the returned ic differs from the requested
			// ID after trimming and ignoring case.
			if (searchProfileModel.getIc().trim().equalsIgnoreCase(ID.trim())) {
				result = true;
			} else {
				result = false;
			}

		} else
			result = false;

		return result;
	}

	/**
	 * Works like requestSearchProfileMethod, but returns one field of the profile chosen by type.
	 * Instead of false it returns the localized member-not-found text, and it always searches with
	 * error reporting on.
	 */
	public String requestSearchProfileGetField(Context context, String ID,
			searchType type) throws Exception {
		LogUtil.L("Search profile");

		String result = null;
		SearchProfileModel searchProfileModel = new SearchProfileModel();
		SoapObject profile = null;

		if (ID != null && !ID.equals("")) {
			SearchProfileModel getSearchProfile = CapitastarConfig
					.getSearchProfileUser(context, "searchProfile_user");
			if (getSearchProfile != null
					&& getSearchProfile.getIc() != null) {
				if (getSearchProfile.getIc().trim()
						.equalsIgnoreCase(ID.trim())) {
					// A cache hit returns the cached field. If that field is null, result stays
					// null and the fallback below replaces it with the member-not-found text.
					result = getFieldFromSearch(getSearchProfile, type);
				} else {
					profile = requestSearch(context, ID);
				}
			} else {
				profile = requestSearch(context, ID);
			}
		}

		if (profile != null) {
			setProfileIntoSharedPref(profile, searchProfileModel);
			if (searchProfileModel.getIc().trim().equalsIgnoreCase(ID.trim())) {
				result = getFieldFromSearch(searchProfileModel, type);
			} else {
				// The error text is returned in the same String slot as a real field value.
				result = context.getString(R.string.error_membernotexist);
			}

		} else {
			if (result == null) {
				result = context.getString(R.string.error_membernotexist);
			}
		}

		return result;
	}

	private String getFieldFromSearch(SearchProfileModel searchProfileModel,
			searchType type) {
		// A null type matches no branch and gives the empty string. A matching type returns
		// whatever the model holds, which may be null.
		String tmp = "";

		if (type == searchType.TOKEN) {
			tmp = searchProfileModel.getTokenNumber();
		} else if (type == searchType.CUSTOMERNO) {
			tmp = searchProfileModel.getCustomerNumber();
		} else if (type == searchType.EMAIL) {
			tmp = searchProfileModel.getEmail();
		}
		return tmp;
	}

	public String[] requestLogin(String memberToken, String memberPassword)
			throws Exception {
		// Logs in and returns four values from the first membership: [0] whole point balance, [1]
		// expiry date as sent, [2] membership number, [3] customer number. A slot stays null when
		// its field is missing, and the array itself is null when the reply has no memberships.
		String[] member = null;
		methodName = "Login";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberToken>" + escapeXml(memberToken) + "</memberToken>";
		xml += "<memberPassword>" + escapeXml(memberPassword) + "</memberPassword>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		// The literal "Login" equals methodName here, so the SOAPAction matches the body element.
		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, "Login");

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			// A successful reply carries profile-summary; failures carry only the generic response
			// child.
			if (root.hasProperty("profile-summary"))
				parent = (SoapObject) root.getProperty("profile-summary");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {
				SharedPreferences sharedPref = context
						.getSharedPreferences("CapitastarLogin", 0);
				SharedPreferences.Editor prefEditor = sharedPref.edit();

				if (parent.hasProperty("memberships")) {
					SoapObject memberships = (SoapObject) parent
							.getProperty("memberships");

					// Only index 0 is read. Any further memberships in the reply are ignored.
					int idx = 0;

					member = new String[4];

					SoapObject membership_sub = (SoapObject) memberships
							.getProperty(idx);

					if (membership_sub.hasProperty("point-balance")) {

						String stars = membership_sub
								.getPropertyAsString("point-balance");
						// The balance is parsed as a double and truncated toward zero. "1234.75"
						// becomes 1234 and is stored as "1234", both in the array and under
						// point-balance.
						int stars_int = (int) Double.parseDouble(stars);
						member[0] = String.valueOf(stars_int);

						prefEditor.putString("point-balance", member[0]);
					}

					if (membership_sub.hasProperty("expiry-date")) {
						// The array keeps the expiry exactly as sent, while preferences keep it
						// after DateTimeUtil.parse_date.
						member[1] = membership_sub
								.getPropertyAsString("expiry-date");
						prefEditor.putString("member-expiry",
								DateTimeUtil.parse_date(member[1]));
					}

					if (membership_sub.hasProperty("membership-number")) {
						member[2] = membership_sub
								.getPropertyAsString("membership-number");

						// The membership number is stored under both memberNo and token,
						// overwriting what requestSearchMethod put there from token-number.
						prefEditor.putString("memberNo", member[2]);
						prefEditor.putString("token", member[2]);
					}

					// Customer number, name, ic, email and member-since come from the summary
					// itself, not from the membership. They are written only when a memberships
					// element exists.
					if (parent.hasProperty("customer-number")) {
						member[3] = parent
								.getPropertyAsString("customer-number");
						prefEditor.putString("customerNo", member[3]);
					}

					if (parent.hasProperty("name"))
						prefEditor.putString("name",
								parent.getPropertyAsString("name"));

					if (parent.hasProperty("IC"))
						prefEditor.putString("ic",
								parent.getPropertyAsString("IC"));

					if (parent.hasProperty("email"))
						prefEditor.putString("email",
								parent.getPropertyAsString("email"));

					if (parent.hasProperty("member-since"))
						prefEditor.putString("memberSince",
								parent.getPropertyAsString("member-since"));
				}

				// Commits even when there were no memberships, in which case nothing was put.
				prefEditor.commit();
			} else {
				SoapError.switchError(response_code, root, context);
			}
		}

		return member;

	}

	public boolean validateIC(String nric) {
		// Asks the server whether an ID number is valid. Returns the server's verdict on
		// response-code 0, and false on every error, whether from a non-zero code, no reply, or an
		// exception.
		methodName = "ValidateIC";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		// This operation names the device id userID, while others such as Login use udid.
		xml += "<userID>" + DeviceUtil.udid + "</userID>";
		xml += "<nric>" + escapeXml(nric) + "</nric>";
		xml += "<validationType>SGNRIC</validationType>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		try {
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE,
					"ValidateIC");

			if (envelope != null) {
				SoapObject root = (SoapObject) envelope.getResponse();
				SoapObject parent;

				if (root.hasProperty("membership-list"))
					parent = (SoapObject) root.getProperty("membership-list");
				else
					parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				if (response_code == 0) {
					// Boolean.valueOf is true only for the text "true" in any case; any other
					// value, such as "1", gives false.
					return Boolean.valueOf(parent.getProperty("result")
							.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public SoapObject requestGetProfile(String memberToken) throws Exception {
		// Fetches the full profile. On success it returns the profile SoapObject itself, which
		// updateProfile later takes as profile_info so unedited fields can be sent back unchanged.
		methodName = "GetProfile";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberToken>" + escapeXml(memberToken) + "</memberToken>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			if (root.hasProperty("profile"))
				parent = (SoapObject) root.getProperty("profile");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent
					.getPropertyAsString("response-code"));

			if (response_code == 0) {
				return parent;
			} else {
				// After switchError the method returns null, unless switchError throws.
				SoapError.switchError(response_code, parent, context);
			}
		}

		return null;
	}

	public boolean updateProfile(SoapObject profile_info, SoapObject editInfo)
			throws Exception {
		// Sends a complete profile. Every field comes from profile_info, as returned by
		// requestGetProfile, except those overridden from editInfo: postal, unit, address lines,
		// dropdown pairs, mobile, email, contact switches and vehicle_iu. Returns true on
		// response-code 0.
		methodName = "UpdateProfile";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		// The outer profile element is the operation parameter; the inner one carries the schema
		// namespace the service expects.
		xml += "<profile>";
		xml += "<profile xmlns=\"http://www.memberson.com/schemas/post/1/RESSG090002\">";
		// parseResponse(SoapObject, key) turns an empty element's anyType{} into "", so an empty
		// stored field goes back as an empty element.
		xml += "<" + cusNo + ">" + escapeXml(parseResponse(profile_info, cusNo))
				+ "</" + cusNo + ">";
		xml += "<" + actID + ">" + escapeXml(parseResponse(profile_info, actID))
				+ "</" + actID + ">";
		xml += "<" + ic + ">" + escapeXml(parseResponse(profile_info, ic))
				+ "</" + ic + ">";
		xml += "<" + title + ">" + escapeXml(parseResponse(profile_info, title))
				+ "</" + title + ">";
		xml += "<" + fName + ">" + escapeXml(parseResponse(profile_info, fName))
				+ "</" + fName + ">";
		xml += "<" + lName + ">" + escapeXml(parseResponse(profile_info, lName))
				+ "</" + lName + ">";
		xml += "<" + dob + ">" + escapeXml(parseResponse(profile_info, dob))
				+ "</" + dob + ">";
		xml += "<" + member_since + ">"
				+ escapeXml(parseResponse(profile_info, member_since)) + "</"
				+ member_since + ">";
		xml += "<" + def_add + ">" + escapeXml(parseResponse(profile_info, def_add))
				+ "</" + def_add + ">";
		xml += "<" + adds + ">";

		// Writes one add element per stored address. The same editInfo values are applied to every
		// address, not to one selected entry.
		if (profile_info.hasProperty(adds)) {
			SoapObject address_info = (SoapObject) profile_info
					.getProperty(adds);

			for (int i = 0; i < address_info.getPropertyCount(); i++) {
				String address_str;
				String address_str2 = null;
				SoapObject address_sub = (SoapObject) address_info
						.getProperty(i);

				// For the Singapore store the first line is looked up from the postal code with a
				// separate LookupPostalCode request. That request resets methodName, which is why
				// this envelope is closed and posted with a literal name below.
				if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE) {
					if (!editInfo.getPropertyAsString("postal").equals(""))
						address_str = requestAddress(editInfo
								.getPropertyAsString("postal"));
					else
						address_str = "";
					// A failed lookup aborts the whole update with false before anything is
					// posted. An empty postal code skips the lookup and gives an empty line.
					if (address_str == null)
						return false;
				} else {
					// For other stores the postal text is the starting value, and the overrides
					// below may replace it.
					address_str = editInfo.getPropertyAsString("postal");
				}

				// Overrides apply in order, so address1 wins over china-address when editInfo has
				// both. Without either, the line is the looked-up or postal text with anyType{}
				// stripped.
				if (editInfo.hasProperty("china-address"))
					address_str = editInfo.getPropertyAsString("china-address");
				else
					address_str = parseResponse(address_str);

				// Japan
				if (editInfo.hasProperty("address1"))
					address_str = editInfo.getPropertyAsString("address1");
				else
					address_str = parseResponse(address_str);

				// address2 is read here but written only for the Japan store, in the second
				// address line below.
				if (editInfo.hasProperty("address2"))
					address_str2 = editInfo.getPropertyAsString("address2");

				// dropdown list
				String state_code;
				String state_value;
				// When editInfo has no state_code, both halves of the pair are kept from the
				// stored address.
				if (editInfo.hasProperty("state_code")) {
					state_code = editInfo.getPropertyAsString("state_code");
					state_value = editInfo.getPropertyAsString("state_value");
				} else {
					state_code = parseResponse(address_sub, add_state);
					state_value = parseResponse(address_sub, add_state_value);
				}
				String city_code;
				String city_value;
				if (editInfo.hasProperty("city_code")) {
					city_code = editInfo.getPropertyAsString("city_code");
					city_value = editInfo.getPropertyAsString("city_value");
				} else {
					city_code = parseResponse(address_sub, add_city_code);
					city_value = parseResponse(address_sub, add_city);
				}
				String district_code;
				String district_value;
				if (editInfo.hasProperty("district_code")) {
					district_code = editInfo.getPropertyAsString("district_code");
					district_value = editInfo.getPropertyAsString("district_value");
				} else {
					district_code = parseResponse(address_sub, add_district_code);
					district_value = parseResponse(address_sub, add_district);
				}
				String subdistrict_code;
				String subdistrict_value;
				if (editInfo.hasProperty("subdistrict_code")) {
					subdistrict_code = editInfo.getPropertyAsString("subdistrict_code");
					subdistrict_value = editInfo.getPropertyAsString("subdistrict_value");
				} else {
					subdistrict_code = parseResponse(address_sub, add_subdistrict_code);
					subdistrict_value = parseResponse(address_sub, add_subdistrict);
				}


				xml += "<" + add + ">";
				xml += "<" + add_type + ">"
						+ escapeXml(parseResponse(address_sub, add_type)) + "</"
						+ add_type + ">";
				// Address fields use CDATA and escapeCdata instead of escapeXml. Entities are not
				// decoded inside CDATA, so escaped text would arrive with the entity text in it.
				xml += "<" + add1 + "><![CDATA[" + escapeCdata(address_str) + "]]></" + add1
						+ ">";

				// For non-Japan stores the second line is editInfo's unit; Japan uses the separate
				// address2 value.
				if (CapitastarConst.CAPITA_STORE != CapitastarConst.CapitaStoreEnum.JAPAN) {
					xml += "<" + add2 + "><![CDATA["
							+ escapeCdata(editInfo.getPropertyAsString("unit")) + "]]></"
							+ add2 + ">";
				} else {
					xml += "<" + add2 + "><![CDATA[" + escapeCdata(address_str2) + "]]></"
							+ add2 + ">";
				}

				xml += "<" + add3 + "><![CDATA["
						+ escapeCdata(parseResponse(address_sub, add3)) + "]]></" + add3
						+ ">";
				xml += "<" + add4 + "><![CDATA["
						+ escapeCdata(parseResponse(address_sub, add4)) + "]]></" + add4
						+ ">";
				xml += "<" + add_state + "><![CDATA[" + escapeCdata(state_code) + "]]></"
						+ add_state + ">";
				xml += "<" + add_state_value + "><![CDATA[" + escapeCdata(state_value) + "]]></"
						+ add_state_value + ">";
				xml += "<" + add_city + "><![CDATA[" + escapeCdata(city_value) + "]]></"
						+ add_city + ">";
				xml += "<" + add_city_code + "><![CDATA[" + escapeCdata(city_code) + "]]></"
						+ add_city_code + ">";
				xml += "<" + add_district + "><![CDATA[" + escapeCdata(district_value) + "]]></"
						+ add_district + ">";
				xml += "<" + add_district_code + "><![CDATA[" + escapeCdata(district_code) + "]]></"
						+ add_district_code + ">";
				xml += "<" + add_subdistrict + "><![CDATA[" + escapeCdata(subdistrict_value) + "]]></"
						+ add_subdistrict + ">";
				xml += "<" + add_subdistrict_code + "><![CDATA[" + escapeCdata(subdistrict_code) + "]]></"
						+ add_subdistrict_code + ">";
				xml += "<" + add_postal + ">"
						+ escapeXml(editInfo.getPropertyAsString("postal")) + "</"
						+ add_postal + ">";
				// The country code always comes from the stored address; editInfo cannot change
				// it.
				xml += "<" + add_code + ">"
						+ escapeXml(parseResponse(address_sub, add_code)) + "</"
						+ add_code + ">";
				xml += "</" + add + ">";
			}
		}

		xml += "</" + adds + ">";

		// Home and office phones are re-sent as stored. Only mobile and email take edited values,
		// and the Japan store keeps the stored mobile too.
		xml += "<" + hPhone + ">" + escapeXml(parseResponse(profile_info, hPhone))
				+ "</" + hPhone + ">";
		xml += "<" + oPhone + ">" + escapeXml(parseResponse(profile_info, oPhone))
				+ "</" + oPhone + ">";

		if (CapitastarConst.CAPITA_STORE != CapitastarConst.CapitaStoreEnum.JAPAN) {
			xml += "<" + mPhone + ">"
					+ escapeXml(editInfo.getPropertyAsString("mobile")) + "</" + mPhone
					+ ">";
		} else {
			xml += "<" + mPhone + ">"
					+ escapeXml(parseResponse(profile_info, mPhone)) + "</" + mPhone
					+ ">";
		}

		xml += "<" + email + ">" + escapeXml(editInfo.getPropertyAsString("email")) + "</"
				+ email + ">";
		xml += "<interests>";

		if (profile_info.hasProperty("interests")) {
			SoapObject interests_info = (SoapObject) profile_info
					.getProperty("interests");

			// Each stored interest is copied back as a code element, with anyType{} entries
			// becoming empty codes.
			for (int i = 0; i < interests_info.getPropertyCount(); i++) {
				xml += "<" + code + ">"
						+ escapeXml(parseResponse(interests_info, i)) + "</" + code + ">";
			}
		}

		xml += "</interests>";
		xml += "<contact-preferences>";

		if (profile_info.hasProperty("contact-preferences")) {
			SoapObject contact_pref_info = (SoapObject) profile_info
					.getProperty("contact-preferences");

			// Stored preference codes other than the three channel codes are kept as they are.
			if (contact_pref_info.getPropertyCount() > 0) {
				for (int i = 0; i < contact_pref_info.getPropertyCount(); i++) {
					// EMAIL, SMS and MAIL are added below from the switches
					if (!(parseResponse(contact_pref_info, i)
							.equalsIgnoreCase("EMAIL"))
							&& !(parseResponse(contact_pref_info, i)
									.equalsIgnoreCase("SMS"))
							&& !(parseResponse(contact_pref_info, i)
									.equalsIgnoreCase("MAIL"))) {
						xml += "<" + code + ">"
								+ escapeXml(parseResponse(contact_pref_info, i)) + "</"
								+ code + ">";
					}

				}
			}
		}

		// A channel code is written only when its switch is the text false, in any case. With a
		// stored list of EMAIL, SMS, X, switch_email "true", switch_sms "false" and no
		// switch_mail, the result is X then SMS.
		if (editInfo.hasProperty("switch_email")
				&& editInfo.getPropertyAsString("switch_email").equalsIgnoreCase(
						"false"))
			xml += "<" + code + ">EMAIL</" + code + ">";

		if (editInfo.hasProperty("switch_sms")
				&& editInfo.getPropertyAsString("switch_sms").equalsIgnoreCase(
						"false"))
			xml += "<" + code + ">SMS</" + code + ">";

		if (editInfo.hasProperty("switch_mail")
				&& editInfo.getPropertyAsString("switch_mail")
						.equalsIgnoreCase("false"))
			xml += "<" + code + ">MAIL</" + code + ">";

		xml += "</contact-preferences>";
		xml += "<properties>";

		if (profile_info.hasProperty("properties")) {
			SoapObject properties = (SoapObject) profile_info
					.getProperty("properties");

			for (int i = 0; i < properties.getPropertyCount(); i++) {
				SoapObject property_child = (SoapObject) properties
						.getProperty(i);

				xml += "<property>";
				xml += "<" + name + ">"
						+ escapeXml(parseResponse(property_child, name)) + "</" + name
						+ ">";
				xml += "<" + code + ">"
						+ escapeXml(parseResponse(property_child, code)) + "</" + code
						+ ">";

				// Only the property named "IU Number" can take an edited value, vehicle_iu. Every
				// other property, and that one when vehicle_iu is absent, goes back with its
				// stored value.
				if (!parseResponse(property_child, name).equalsIgnoreCase(
						"IU Number"))// vehicle
					xml += "<" + value + ">"
							+ escapeXml(parseResponse(property_child, value)) + "</"
							+ value + ">";
				else {
					if (editInfo.hasProperty("vehicle_iu")) {
						xml += "<" + value + ">"
								+ escapeXml(editInfo.getPropertyAsString("vehicle_iu"))
								+ "</" + value + ">";
					} else {
						xml += "<" + value + ">"
								+ escapeXml(parseResponse(property_child, value)) + "</"
								+ value + ">";
					}
				}

				xml += "</property>";
			}
		}

		xml += "</properties>";
		xml += "<family>";

		if (profile_info.hasProperty("family")) {
			SoapObject family_info = (SoapObject) profile_info
					.getProperty("family");

			// Family members are copied unchanged, field by field, in the order they were stored.
			for (int i = 0; i < family_info.getPropertyCount(); i++) {
				SoapObject family_child = (SoapObject) family_info
						.getProperty(i);

				xml += "<family-member>";
				xml += "<" + type + ">"
						+ escapeXml(parseResponse(family_child, type)) + "</" + type
						+ ">";
				xml += "<" + identifier + ">"
						+ escapeXml(parseResponse(family_child, identifier)) + "</"
						+ identifier + ">";
				xml += "<" + fName + ">"
						+ escapeXml(parseResponse(family_child, fName)) + "</" + fName
						+ ">";
				xml += "<" + lName + ">"
						+ escapeXml(parseResponse(family_child, lName)) + "</" + lName
						+ ">";
				xml += "<" + ic + ">"
						+ escapeXml(parseResponse(family_child, ic)) + "</" + ic + ">";
				xml += "<" + dob + ">"
						+ escapeXml(parseResponse(family_child, dob)) + "</" + dob + ">";
				xml += "</family-member>";
			}
		}

		xml += "</family>";
		xml += "</profile>";
		xml += "</profile>";
		// The closing tag is literal because requestAddress, called in the address loop for the
		// Singapore store, has reset methodName to LookupPostalCode. The literal operation name
		// passed to HttpRequest below has the same reason.
		xml += "</UpdateProfile>";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		// An exception from the postal lookup above is outside this try and reaches the caller.
		// Everything from here on, including an exception from switchError, is printed and ends in
		// false.
		try {
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE,
					"UpdateProfile");

			if (envelope != null) {
				SoapObject root = (SoapObject) envelope.getResponse();
				SoapObject parent;

				if (root.hasProperty("profile"))
					parent = (SoapObject) root.getProperty("profile");
				else
					parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				if (response_code == 0) {
					return true;
				} else {
					SoapError.switchError(response_code, parent, context);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean requestForgotPw(String nric, String email) throws Exception {
		// Asks the server to send a password reset email. Returns true on response-code 0 and
		// false only when no reply could be read; every other code throws with a message for the
		// user.
		boolean result = true;
		methodName = "SendForgotPasswordEmail";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<userID>" + DeviceUtil.udid + "</userID>";
		xml += "<nric>" + escapeXml(nric) + "</nric>";
		xml += "<email>" + escapeXml(email) + "</email>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			// Only the generic response child is read; this reply has no operation-specific
			// element.
			SoapObject parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent
					.getPropertyAsString("response-code"));
			String msg = null;

			if (response_code == 0)
				return result;
			else {
				// Codes 1, 2, 4 and 6 throw fixed localized texts. Codes 3 and 5 throw
				// SoapException with the server's message, or a fixed text when there is none.
				// Code 7 has its own forgot-password text. Any other code throws the server's
				// message, or an Exception with a null message when there is none.
				switch (response_code) {
				case 1:
					throw new Exception(
							context.getString(R.string.error_soap_error1));
				case 2:
					throw new Exception(
							context.getString(R.string.error_soap_error2));
				case 3:
					if (parent.hasProperty("message")) {
						msg = parent.getPropertyAsString("message");
						throw new SoapException(msg);
					} else
						throw new SoapException(
								context.getString(R.string.error_soap_error3));
				case 4:
					throw new Exception(
							context.getString(R.string.error_soap_error4));
				case 5:
					if (parent.hasProperty("message")) {
						msg = parent.getPropertyAsString("message");
						throw new SoapException(msg);
					} else
						throw new SoapException(
								context.getString(R.string.error_soap_error5));
				case 6:
					throw new Exception(
							context.getString(R.string.error_soap_error6));
				case 7:
					throw new Exception(
							context.getString(R.string.error_soap_error7_forgotpw));
				default:
					msg = null;

					if (parent.hasProperty("message"))
						msg = parent.getPropertyAsString("message");

					throw new Exception(msg);
				}
			}
		}

		return false;
	}

	public boolean requestChangePw(String memberToken, String oldPw, String Pw)
			throws Exception {
		boolean result = true;
		// Changes the member's password. It follows requestForgotPw: true on code 0, false with no
		// reply, and an exception for any other code, with change-password texts for codes 6 and
		// 7.
		methodName = "ChangePassword";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<userID>" + DeviceUtil.udid + "</userID>";
		xml += "<memberToken>" + escapeXml(memberToken) + "</memberToken>";
		xml += "<oldPassword>" + escapeXml(oldPw) + "</oldPassword>";
		xml += "<newPassword>" + escapeXml(Pw) + "</newPassword>";
		// The security question and answer are always sent empty.
		xml += "<passwordQuestion></passwordQuestion>";
		xml += "<passwordAnswer></passwordAnswer>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			// A successful reply carries profile-summary; failures carry only the generic response
			// child.
			if (root.hasProperty("profile-summary"))
				parent = (SoapObject) root.getPropertySafely("profile-summary");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent
					.getPropertyAsString("response-code"));
			String msg = null;

			if (response_code == 0)
				return result;
			else {
				switch (response_code) {
				case 1:
					throw new Exception(
							context.getString(R.string.error_soap_error1));
				case 2:
					throw new Exception(
							context.getString(R.string.error_soap_error2));
				case 3:
					if (parent.hasProperty("message")) {
						msg = parent.getPropertyAsString("message");
						throw new SoapException(msg);
					} else
						throw new SoapException(
								context.getString(R.string.error_soap_error3));
				case 4:
					throw new Exception(
							context.getString(R.string.error_soap_error4));
				case 5:
					if (parent.hasProperty("message")) {
						msg = parent.getPropertyAsString("message");
						throw new SoapException(msg);
					} else
						throw new SoapException(
								context.getString(R.string.error_soap_error5));
				case 6:
					throw new Exception(
							context.getString(R.string.error_soap_error6_changepw));
				case 7:
					throw new Exception(
							context.getString(R.string.error_soap_error7_changepw));
				default:
					msg = null;

					if (parent.hasProperty("message"))
						msg = parent.getPropertyAsString("message");

					throw new Exception(msg);
				}
			}

		}

		return false;
	}

	public boolean requestCreatePw(String ic, String Pw, String token)
			throws Exception {
		// Sets the member's first password from token and Pw. Outcomes follow requestChangePw,
		// with a create-password text for code 7. The ic argument is not placed in the request.
		boolean result = true;
		methodName = "CreatePassword";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<userID>" + DeviceUtil.udid + "</userID>";
		// The member is identified by token alone, sent as memberToken.
		xml += "<memberToken>" + escapeXml(token) + "</memberToken>";
		xml += "<memberPassword>" + escapeXml(Pw) + "</memberPassword>";
		xml += "<passwordQuestion></passwordQuestion>";
		xml += "<passwordAnswer></passwordAnswer>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			if (root.hasProperty("profile-summary"))
				parent = (SoapObject) root.getProperty("profile-summary");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent
					.getPropertyAsString("response-code"));
			String msg = null;

			if (response_code == 0)
				return result;
			else {
				switch (response_code) {
				case 1:
					throw new Exception(
							context.getString(R.string.error_soap_error1));
				case 2:
					throw new Exception(
							context.getString(R.string.error_soap_error2));
				case 3:
					if (parent.hasProperty("message")) {
						msg = parent.getPropertyAsString("message");
						throw new SoapException(msg);
					} else
						throw new SoapException(
								context.getString(R.string.error_soap_error3));
				case 4:
					throw new Exception(
							context.getString(R.string.error_soap_error4));
				case 5:
					if (parent.hasProperty("message")) {
						msg = parent.getPropertyAsString("message");
						throw new SoapException(msg);
					} else
						throw new SoapException(
								context.getString(R.string.error_soap_error5));
				case 6:
					throw new Exception(
							context.getString(R.string.error_soap_error6));
				case 7:
					throw new Exception(
							context.getString(R.string.error_soap_error7_createpw));
				default:
					msg = null;

					if (parent.hasProperty("message"))
						msg = parent.getPropertyAsString("message");

					throw new Exception(msg);
				}
			}

		}

		return false;
	}

	public String[] requestProfileSummary(String memberToken) throws Exception {
		// Returns {star balance, expiry} for the first membership. It returns null when there is
		// no reply, on an error code, or when there are no memberships, and either slot can be
		// null.
		String stars_convert = null, expiry = null;
		methodName = "GetProfileSummary";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberToken>" + escapeXml(memberToken) + "</memberToken>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			if (root.hasProperty("profile-summary"))
				parent = (SoapObject) root.getProperty("profile-summary");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {

				if (parent.hasProperty("memberships")) {
					SoapObject memberships = (SoapObject) parent
							.getProperty("memberships");
					int idx = 0;

					// only the first membership is read
					while (idx < memberships.getPropertyCount()) {
						SoapObject membership_sub = (SoapObject) memberships
								.getProperty(idx);
						// For each child j, the accounts element must have some child named
						// points; then child j is treated as a points entry. Only entries named
						// "STAR$" set stars_convert, and a later match overwrites an earlier one.
						if (membership_sub.hasProperty("accounts")) {
							SoapObject account = (SoapObject) membership_sub
									.getProperty("accounts");

							for (int j = 0; j < account.getPropertyCount(); j++) {
								if (account.hasProperty("points")) {
									SoapObject points = (SoapObject) account.getProperty(j);
									if (points.getPropertyAsString("name").equals("STAR$")) {
										String stars_db = points.getPropertyAsString("point-balance");

										stars_convert = NumbersUtil.floatToInt(Double.parseDouble(stars_db));
									}
								}
							}
						}

						// The expiry is taken only from a STAR$ history entry whose converted
						// balance equals stars_convert. With a total of 150 and history entries of
						// 100 and 150, the expiry comes from the 150 entry. With no equal entry,
						// expiry stays null.
						if (membership_sub.hasProperty("account-details")) {
							SoapObject account = (SoapObject) membership_sub
									.getProperty("account-details");

							for (int y = 0; y < account.getPropertyCount(); y++) {
								if (account.hasProperty("point-history")) {
									SoapObject points = (SoapObject) account.getProperty(y);
									if (points.getPropertyAsString("name").equals("STAR$")) {
										String stars_db = points.getPropertyAsString("point-balance");

										String stars_convert_expiry = NumbersUtil.floatToInt(Double.parseDouble(stars_db));

										if (stars_convert_expiry.equals(stars_convert))
											expiry = DateTimeUtil.parse_date(points.getPropertyAsString("expiry-date"));
									}
								}
							}
						}
						// Returns inside the first pass of the loop, even if neither block
						// matched, in which case the result is {null, null}.
						return new String[] { stars_convert, expiry };
					}
				}
			} else {
				SoapError.switchError(response_code, parent, context);
			}
		}
		return null;
	}

	public boolean checkMemberType(String memberToken) throws Exception {
		// Sends the same GetProfileSummary request as requestProfileSummary. Returns true when the
		// first membership that has a type equals, once upper-cased, the current country's
		// CHECK_MEMBER_TYPE. Every error or missing type gives false.
		methodName = "GetProfileSummary";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberToken>" + escapeXml(memberToken) + "</memberToken>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			if (root.hasProperty("profile-summary"))
				parent = (SoapObject) root.getProperty("profile-summary");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {

				if (parent.hasProperty("memberships")) {
					SoapObject memberships = (SoapObject) parent
							.getProperty("memberships");

					// Returns at the first membership with a type element; later memberships are
					// never compared.
					for (int idx = 0; idx < memberships.getPropertyCount(); idx++) {
						SoapObject membership_sub = (SoapObject) memberships
								.getProperty(idx);
						if (membership_sub.hasProperty("type")) {
							return membership_sub.getPropertyAsString("type")
									.toUpperCase()
									.equals(CapitastarConst
											.getCurrentCountry(
													CapitastarConst.CAPITA_STORE)
											.getCHECK_MEMBER_TYPE()) ? true
									: false;
						}
					}
				}
			} else {
				SoapError.switchError(response_code, parent, context);
			}
		}
		return false;
	}

	public String requestAddress(String postal) throws Exception {
		// Looks up a postal code and returns "street-no street building" joined by single spaces,
		// or null on a non-zero code or no reply. It also overwrites methodName, which is why its
		// callers close their own envelopes with literal names.
		methodName = "LookupPostalCode";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<userID>" + DeviceUtil.udid + "</userID>";
		xml += "<postalCode>" + escapeXml(postal) + "</postalCode>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			if (root.hasProperty("address-info"))
				parent = (SoapObject) root.getProperty("address-info");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {
				// kSOAP2 renders an empty element as anyType{}, so a missing building gives text
				// such as "10 Main St anyType{}". Callers strip that with parseResponse(String).
				String address = parent.getPropertyAsString("street-no") + " "
						+ parent.getPropertyAsString("street") + " "
						+ parent.getPropertyAsString("building");
				return address;
			} else {
				SoapError.switchError(response_code, parent, context);
			}
		}

		return null;
	}

	public ArrayList<String> requestGender() throws Exception {
		// Uses the current country's credentials instead of the class constants, and the userID
		// element for the device id.
		methodName = "GetList";

		String xml = "";

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>"
				+ CapitastarConst
						.getCurrentCountry(CapitastarConst.CAPITA_STORE)
						.getSOAP_AUTH_CUSID() + "</customerID>";
		xml += "<password>"
				+ CapitastarConst
						.getCurrentCountry(CapitastarConst.CAPITA_STORE)
						.getSOAP_AUTH_PW() + "</password>";
		xml += "<userID>" + DeviceUtil.udid + "</userID>";
		xml += "<listName>" + "GENDER" + "</listName>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			// A successful reply nests the list under GENDER; failures carry only the generic
			// response child.
			if (root.hasProperty("GENDER"))
				parent = (SoapObject) root.getProperty("GENDER");
			else
				parent = (SoapObject) root.getProperty("response");

			if (parent != null) {
				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				if (response_code == 0) {
					for (int idx = 1; idx < parent.getPropertyCount(); idx++) {
						SoapPrimitive data_pri;
						SoapObject data_obj;

						if (parent.getProperty(idx) instanceof SoapObject) {
							data_obj = (SoapObject) parent.getProperty(idx);
						} else if (parent.getProperty(idx) instanceof SoapPrimitive) {
							data_pri = (SoapPrimitive) parent.getProperty(idx);
						}
					}
				} else {
					SoapError.switchError(response_code, parent, context);
				}
			}
		}

		return null;
	}

	public String requestCreateProfile(HashMap<String, String> profile)
			throws Exception {
		// Registers a new member with one HOME address and a one-item purchase transaction.
		// Returns the new customer number on response-code 0. It returns null on any failure, or
		// when the reply has no customer-number.
		LogUtil.L("createprofile");

		methodName = "CreateProfile";
		String xml = "";

		String address = null;
		String address2 = null;

		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<input>";
		xml += "<registration xmlns=\"http://www.memberson.com/schemas/post/1/RESSG090002\">";
		xml += "<profile>";
		xml += "<version/>";
		xml += "<customer-number/>";

		// The Japan store sends the mobile number in the ic element, while the other stores send
		// the entered ic.
		if (CapitastarConst.CAPITA_STORE != CapitastarConst.CapitaStoreEnum.JAPAN)
			xml += "<" + ic + ">" + escapeXml(profile.get("ic")) + "</" + ic + ">";
		else
			xml += "<" + ic + ">" + escapeXml(profile.get("mobile")) + "</" + ic + ">";

		xml += "<" + title + "/>";
		xml += "<" + fName + ">" + escapeXml(profile.get("name")) + "</" + fName + ">";
		xml += "<" + lName + "/>";
		xml += "<" + dob + ">" + escapeXml(profile.get("dob")) + "</" + dob + ">";
		// The same timestamp fills member-since here and the transaction date below, so the two
		// always match.
		String member_str = DateTimeUtil.getNow();
		xml += "<" + member_since + ">" + member_str + "</" + member_since
				+ ">";
		xml += "<membership-type/>";
		LogUtil.L("NEARESTMALL");
		// A missing or empty nearest_mall falls back to the country's default join location. The
		// store code below follows the same rule.
		if (profile.get("nearest_mall") == null
				|| profile.get("nearest_mall").equals(""))
			xml += "<" + join_loc + ">"
					+ CapitastarConst.getCurrentCountry(
					CapitastarConst.CAPITA_STORE).getJOIN_LOC()
					+ "</" + join_loc + ">";
		else
			xml += "<" + join_loc + ">" + escapeXml(profile.get("nearest_mall"))
					+ "</" + join_loc + ">";

		xml += "<" + tier + ">" + CapitastarConst
				.getCurrentCountry(CapitastarConst.CAPITA_STORE).getTIER()
				+ "</" + tier + ">";
		xml += "<" + def_add + ">HOME</" + def_add + ">";
		xml += "<" + adds + ">";

		// The first address line depends on the store. Singapore looks it up from the postal code
		// and strips anyType{}, China uses china-address, and Japan uses address1 and address2.
		// Any other store, or a missing key, leaves address null, and an empty CDATA is written.
		if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE) {
			// An empty postal code skips the lookup. A lookup exception is outside the try below
			// and reaches the caller.
			if (!profile.get("postal").equals(""))
				address = parseResponse(requestAddress(profile.get("postal")));
		} else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA) {
			if (profile.containsKey("china-address"))
				address = profile.get("china-address");
		} else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
			if (profile.containsKey("address1"))
				address = profile.get("address1");

			if (profile.containsKey("address2"))
				address2 = profile.get("address2");
		}

		xml += "<" + add + ">";
		xml += "<" + add_type + ">HOME</" + add_type + ">";

		if (address != null)
			xml += "<" + add1 + "><![CDATA[" + escapeCdata(address) + "]]></" + add1 + ">";
		else
			xml += "<" + add1 + "><![CDATA[]]></" + add1 + ">";

		if (CapitastarConst.CAPITA_STORE != CapitastarConst.CapitaStoreEnum.JAPAN) {
			if (StringUtil.checkStringForNullEmpty(profile.get("unit")))
				xml += "<" + add2 + "><![CDATA[" + escapeCdata(profile.get("unit")) + "]]></"
						+ add2 + ">";
			else
				xml += "<" + add2 + "><![CDATA[]]></" + add2 + ">";
		} else {
			xml += "<" + add2 + "><![CDATA[" + escapeCdata(address2) + "]]></" + add2 + ">";
		}
		xml += "<" + add3 + "><![CDATA[]]></" + add3 + ">";
		xml += "<" + add4 + "><![CDATA[]]></" + add4 + ">";
        // GetSoapStringByHashMap gives "" for absent keys, so unselected dropdowns are sent as
        // empty CDATA.
        xml += "<" + add_state + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "state_code")) + "]]></" + add_state + ">";
        xml += "<" + add_state_value + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "state_value")) + "]]></" + add_state_value + ">";
        xml += "<" + add_city + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "city_value")) + "]]></" + add_city + ">";
        xml += "<" + add_city_code + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "city_code")) + "]]></" + add_city_code + ">";
        xml += "<" + add_district + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "district_value")) + "]]></" + add_district + ">";
        xml += "<" + add_district_code + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "district_code")) + "]]></" + add_district_code + ">";
        xml += "<" + add_subdistrict + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "subdistrict_value")) + "]]></" + add_subdistrict + ">";
        xml += "<" + add_subdistrict_code + "><![CDATA[" + escapeCdata(GetSoapStringByHashMap(profile, "subdistrict_code")) + "]]></" + add_subdistrict_code + ">";
        xml += "<" + add_postal + ">" + escapeXml(profile.get("postal")) + "</" + add_postal + ">";
        xml += "<" + add_code + ">" + CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getADDRESS_CODE() + "</" + add_code + ">";
		xml += "</" + add + ">";
		xml += "</" + adds + ">";
		xml += "<" + hPhone + "/>";
		xml += "<" + oPhone + "/>";
		xml += "<" + mPhone + ">" + escapeXml(profile.get("mobile")) + "</" + mPhone
				+ ">";
		xml += "<" + email + ">" + escapeXml(profile.get("email")) + "</" + email + ">";
		xml += "<interests>";
		xml += "<" + code + ">INTE029</" + code + ">";
		xml += "</interests>";

		// pdpa "true" writes an empty preference list, and "false" writes all three channel codes.
		// Any other pdpa value writes no contact-preferences element at all. Without a pdpa key
		// the list is empty.
		if (profile.containsKey("pdpa")) {
			if (profile.get("pdpa").equals("true")) {
				xml += "<contact-preferences/>";
			} else if (profile.get("pdpa").equals("false")) {
				xml += "<contact-preferences>";
				xml += "<" + code + ">EMAIL</" + code + ">";
				xml += "<" + code + ">SMS</" + code + ">";
				xml += "<" + code + ">MAIL</" + code + ">";
				xml += "</contact-preferences>";
			}
		} else
			xml += "<contact-preferences/>";

		xml += "<properties>";
		xml += "<property>";
		xml += "<name>Gender</name>";
		String gcode = "";
		String gvalue = "";

		// Only exactly "Male" or "Female" match. Any other value sends an empty code and value.
		// The value text is the store's localized label, written without escaping.
		if (profile.get("gender").equals("Male")) {
			gcode = "M";
			if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE) {
				gvalue = context
						.getString(R.string.register_gender_Male);
			} else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA) {
				gvalue = context
						.getString(R.string.register_gender_Male_china);
			} else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
				gvalue = context
						.getString(R.string.register_gender_Male_japan);
			} else {
				gvalue = "Male";
			}
		} else if (profile.get("gender").equals("Female")) {
			gcode = "F";
			if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.SINGAPORE) {
				gvalue = context
						.getString(R.string.register_gender_Female);
			} else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.CHINA) {
				gvalue = context
						.getString(R.string.register_gender_Female_china);
			} else if (CapitastarConst.CAPITA_STORE == CapitastarConst.CapitaStoreEnum.JAPAN) {
				gvalue = context
						.getString(R.string.register_gender_Female_japan);
			} else {
				gvalue = "Female";
			}
		}

		xml += "<" + code + ">" + gcode + "</" + code + ">";
		xml += "<" + value + ">" + gvalue + "</"
				+ value + ">";
		xml += "</property>";
		// Marital status, nationality, occupation and race are always sent as empty properties.
		xml += "<property>";
		xml += "<name>Marital Status</name>";
		xml += "<code/>";
		xml += "<value/>";
		xml += "</property>";
		xml += "<property>";
		xml += "<name>Nationality</name>";
		xml += "<code/>";
		xml += "<value/>";
		xml += "</property>";
		xml += "<property>";
		xml += "<name>Occupation</name>";
		xml += "<code/>";
		xml += "<value/>";
		xml += "</property>";
		xml += "<property>";
		xml += "<name>Race</name>";
		xml += "<code/>";
		xml += "<value/>";
		xml += "</property>";
		xml += "</properties>";
		xml += "<family/>";
		xml += "</profile>";
		xml += "<transaction>";
		xml += "<country-code>"
				+ CapitastarConst
						.getCurrentCountry(CapitastarConst.CAPITA_STORE)
						.getCOUNTRY_CODE() + "</country-code>";

		if (profile.get("nearest_mall") == null
				|| profile.get("nearest_mall").equals(""))
			xml += "<store-code>"
					+ CapitastarConst.getCurrentCountry(
					CapitastarConst.CAPITA_STORE)
					.getSTORE_CODE()
					+ "</store-code>";
		else
			xml += "<store-code>" + escapeXml(profile.get("nearest_mall"))
					+ "</store-code>";

		xml += "<pos-id/>";
		xml += "<operator-id/>";
		xml += "<date>" + member_str + "</date>";
		xml += "<receipt>635077840190438680</receipt>";
		xml += "<items currency=\""
				+ CapitastarConst
						.getCurrentCountry(CapitastarConst.CAPITA_STORE)
						.getITEM_CURRENCY() + "\">";
		xml += "<item code=\"PUR01\" qty=\"1\" sku=\"\" info=\"\">0</item>";
		xml += "</items>";
		xml += "</transaction>";
		xml += "</registration>";
		xml += "</input>";
		// Closed with a literal name because the Singapore address lookup above may have reset
		// methodName; the post below also uses the literal.
		xml += "</CreateProfile>";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		// Every exception from posting or parsing, including one from switchError, is printed and
		// ends in null.
		try {
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE,
					"CreateProfile");

			if (envelope != null) {
				SoapObject root = (SoapObject) envelope.getResponse();
				SoapObject parent;

				if (root.hasProperty("profile"))
					parent = (SoapObject) root.getProperty("profile");
				else
					parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				if (response_code == 0) {

					if (parent.hasProperty("customer-number")) {
						String memberNo = parent
								.getPropertyAsString("customer-number");
						return memberNo;
					}

				} else {
					SoapError.switchError(response_code, parent, context);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public ArrayList<List<HashMap<String, String>>> requestTransactions(
			String memberToken) throws Exception {
		// Returns two lists, each sorted newest first and capped at
		// SoapConst.limitTransactionsCount. Element 0 holds earned transactions merged with
		// uploaded receipts from GetAlerts; element 1 holds used and redeemed transactions.
		ArrayList<HashMap<String, String>> transac_list = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> redeem_list = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> mystars_transac;

		methodName = "GetSimpleTransactionsByTier";
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberToken>" + escapeXml(memberToken) + "</memberToken>";
		// The server is asked for at most 100 transactions.
		xml += "<maxTransactions>100</maxTransactions>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent;

			if (root.hasProperty("transaction-list"))
				parent = (SoapObject) root.getProperty("transaction-list");
			else
				parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {

				if (parent.hasProperty("transactions")) {
					SoapObject transactions = (SoapObject) parent
							.getProperty("transactions");

					for (int idx = 0; idx < transactions.getPropertyCount(); idx++) {
						HashMap<String, String> list_item = new HashMap<String, String>();
						HashMap<String, String> redeem_item = new HashMap<String, String>();
						SoapObject transactions_sub = (SoapObject) transactions
								.getProperty(idx);

						SoapObject points = (SoapObject) transactions_sub
								.getProperty("points");

						// All point amounts of a transaction are summed, whatever their type.
						// Earned entries fill list_item, and non-zero Used or Redeem-Point entries
						// fill redeem_item.
						if (points.getPropertyCount() > 0) {
							int points_sum = 0;
							for (int idx_sub = 0; idx_sub < points
									.getPropertyCount(); idx_sub++) {
								SoapObject points_sub = (SoapObject) points
										.getProperty(idx_sub);
								if (points_sub.hasProperty("amount")) {
									int amount_db = Integer
											.parseInt(points_sub
													.getPropertyAsString("amount"));

									// Worked example: an Earned entry of 12 and a Used entry of 5
									// give points_sum 17. Below, list_item's points become "17",
									// while redeem_item keeps the "5" written by
									// parseTransactions.
									points_sum = points_sum + amount_db;
								}
								if (points_sub.getPropertyAsString("type")
										.equals("Earned")) {
									parseTransactions(transactions_sub,
											points_sub, list_item, "Earned");
								} else if (points_sub.getPropertyAsString(
										"type").equals("Used")) {
									// An amount of exactly "0" is skipped, so an empty redemption
									// does not create a redeem entry.
									if (!(points_sub.getPropertyAsString(
											"amount").equals("0")))
										parseTransactions(transactions_sub,
												points_sub, redeem_item, "Used");
								} else if (points_sub.getPropertyAsString(
										"type").equals("Redeem-Point")) {
									if (!(points_sub.getPropertyAsString(
											"amount").equals("0")))
										parseTransactions(transactions_sub,
												points_sub, redeem_item,
												"Redeemed");
								}
							}

							String points_sum_str = String
									.valueOf(points_sum);
							// The sum goes to list_item when it has data, and to redeem_item only
							// when the transaction earned nothing.
							if (!list_item.isEmpty()) {
								list_item.put("points", points_sum_str);
							} else if (!redeem_item.isEmpty()) {
								redeem_item.put("points", points_sum_str);
							}

							// contains uses HashMap equality, so a transaction identical in every
							// field to one already added is dropped.
							if (!list_item.isEmpty()
									&& !transac_list.contains(list_item)) {
								list_item.put("status", "Earned");
								transac_list.add(list_item);
							}
							if (!redeem_item.isEmpty()
									&& !redeem_list.contains(redeem_item)) {
								redeem_list.add(redeem_item);
							}
						} else {
							// A transaction with no point entries is kept only if its amount is at
							// least 20, and is then marked "Max of day". "25.50" is kept and
							// "19.99" is dropped.
							parseTransactions(transactions_sub, null,
									list_item, "Earned");

							if (Double.parseDouble(list_item.get("amount")) >= 20) {
								list_item.put("status", "Max of day");

								if (!list_item.isEmpty()
										&& !transac_list
												.contains(list_item)) {
									transac_list.add(list_item);
								}
							}

						}
					}
				}
			} else {
				SoapError.switchError(response_code, parent, context);
			}
		}

		// A second request, GetAlerts, supplies the uploaded receipts. Its exceptions reach the
		// caller, and it also overwrites methodName.
		ArrayList<HashMap<String, String>> receipt_list = requestAlerts(memberToken);

		// newest date first
		Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>() {

			// Expects dd/MM/yyyy dates. The comparator orders object2 against object1, which puts
			// later dates first, and an unparseable date returns -1. The formatter is created per
			// call and used only by this sort.
			SimpleDateFormat sort_date = new SimpleDateFormat("dd/MM/yyyy",
					Locale.US);

			@Override
			public int compare(HashMap<String, String> object1,
					HashMap<String, String> object2) {
				try {
					return sort_date.parse(object2.get("date")).compareTo(
							sort_date.parse(object1.get("date")));
				} catch (ParseException e) {
					e.printStackTrace();
					return -1;
				}
			}
		};

		// adding transactions and uploaded receipts into one list
		mystars_transac = new ArrayList<HashMap<String, String>>();
		// Receipts join only the earned list; redeem_list never contains receipts.
		mystars_transac.addAll(transac_list);
		mystars_transac.addAll(receipt_list);

		// Collections.sort is stable, so entries with the same date keep their insertion order,
		// transactions before receipts.
		Collections.sort(mystars_transac, comparator);
		Collections.sort(redeem_list, comparator);

		List<HashMap<String, String>> mystars_transac_sub = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> redeem_list_sub = new ArrayList<HashMap<String, String>>();

		// Both branches copy the sublist into a new ArrayList, so the result is not a view of the
		// sorted list. An empty list keeps the empty ArrayList created above.
		if (mystars_transac.size() > SoapConst.limitTransactionsCount)
			mystars_transac_sub = new ArrayList<HashMap<String, String>>(mystars_transac.subList(0, SoapConst.limitTransactionsCount));
		else if (mystars_transac.size() > 0)
			mystars_transac_sub = new ArrayList<HashMap<String, String>>(mystars_transac.subList(0, mystars_transac.size()));

		if (redeem_list.size() > SoapConst.limitTransactionsCount)
			redeem_list_sub = new ArrayList<HashMap<String, String>>(redeem_list.subList(0, SoapConst.limitTransactionsCount));
		else if (redeem_list.size() > 0)
			redeem_list_sub = new ArrayList<HashMap<String, String>>(redeem_list.subList(0, redeem_list.size()));

		ArrayList<List<HashMap<String, String>>> return_transac = new ArrayList<List<HashMap<String, String>>>();
		return_transac.add(mystars_transac_sub);
		return_transac.add(redeem_list_sub);

		return return_transac;
	}

	private void parseTransactions(SoapObject data, SoapObject points,
			HashMap<String, String> list_item, String status) {
		// Fills list_item for one transaction. The date is reformatted, anyType{} is stripped from
		// text fields, the location is split into mall and merchant, and rating, amount, currency
		// and the entry's points are recorded.
		String date = DateTimeUtil.parse_date(data
				.getPropertyAsString("transaction-date"));
		list_item.put("date", date);

		if (data.hasProperty("receipt")) {
			String receiptNo = parseResponse(data.getPropertyAsString("receipt"));
			list_item.put("receipt", receiptNo);
		}

		String location = parseResponse(data.getPropertyAsString("location-name"));

		// "Mall A - Shop B" gives mall "Mall A" and merchant "Shop B". With two or more separators
		// only the first two parts are kept, and a location without one goes entirely into mall.
		if (location.contains(" - ")) {
			String[] mall_merchant = location.split(" - ");
			list_item.put("mall", mall_merchant[0]);
			list_item.put("merchant", mall_merchant[1]);
		} else {
			list_item.put("mall", location);
		}

		if (data.hasProperty("rating")) {
			String rating = parseResponse(data.getPropertyAsString("rating"));
			list_item.put("rating", rating);

			// A rating of "0" counts as not rated and any other text as rated. A missing rating
			// sets rated to false and leaves no rating key.
			if (rating.equals("0")) {
				list_item.put("rated", "false");
			} else {
				list_item.put("rated", "true");
			}
		} else {
			list_item.put("rated", "false");
		}

		String amount = parseResponse(data.getPropertyAsString("amount"));
		list_item.put("amount", amount);

		String currency = parseResponse(data.getPropertyAsString("currency"));
		list_item.put("currency", currency);

		// points is null for transactions without point entries, so those maps get no points key
		// from here.
		if (points != null) {
			String amt = parseResponse(points.getPropertyAsString("amount"));
			list_item.put("points", amt);

			// Only Used and Redeemed set a status here; requestTransactions adds the Earned status
			// itself.
			if (status.equals("Used") || status.equals("Redeemed"))
				list_item.put("status", status);
		}
	}

	public String requestUploadReceiptRequest(String memberToken)
			throws Exception {

		// Asks the server for a request id for a receipt upload. Returns the id on response-code
		// 0, and null on any other outcome, since every exception is caught here.
		methodName = "ReceiptUploadRequest";
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<input>";
		xml += "<request xmlns=\"http://www.memberson.com/schemas/post/1/RESSG090002\">";
		xml += "<member-number>" + escapeXml(memberToken) + "</member-number>";
		// The station is the current country's store code here, while the upload itself below
		// sends a fixed MOBILE station.
		xml += "<station>"
				+ CapitastarConst
						.getCurrentCountry(CapitastarConst.CAPITA_STORE)
						.getSTORE_CODE() + "</station>";
		xml += "</request>";
		xml += "</input>";
		// Closed with a literal name, matching the literal passed to HttpRequest below.
		xml += "</ReceiptUploadRequest>";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		try {
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE,
					"ReceiptUploadRequest");

			if (envelope != null) {
				SoapObject root = (SoapObject) envelope.getResponse();
				SoapObject parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				if (response_code == 0) {
					return parent.getPropertyAsString("request-id");
				} else {
					SoapError.switchError(response_code, parent, context);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean requestUploadReceipt(String memberToken, String receiptStr)
			throws Exception {
		// Step one of two: the request id from this call is placed in the upload below. That call
		// also sets methodName, so it must run before methodName is assigned on the next line.
		String requestId = requestUploadReceiptRequest(memberToken);

		methodName = "UploadReceipt";
		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<requestId>" + escapeXml(requestId) + "</requestId>";
		xml += "<input>";
		xml += "<upload xmlns=\"http://www.memberson.com/schemas/post/1/RESSG090002\">";
		xml += "<member-number>" + escapeXml(memberToken) + "</member-number>";
		xml += "<station>MOBILE</station>";
		// The receipt content is escaped and sent as element text.
		xml += "<receipt-image>" + escapeXml(receiptStr) + "</receipt-image>";
		xml += "</upload>";
		xml += "</input>";
		xml += "</UploadReceipt>";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		// Every exception, including one from switchError, is printed and ends in false.
		try {
			SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE,
					"UploadReceipt");

			if (envelope != null) {
				SoapObject root = (SoapObject) envelope.getResponse();
				SoapObject parent = (SoapObject) root.getProperty("response");

				Integer response_code = Integer.parseInt(parent.getProperty(
						"response-code").toString());

				if (response_code == 0) {
					return true;
				} else {
					SoapError.switchError(response_code, parent, context);
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public ArrayList<MyStarAlertModel> requestAlertsModel(String memberToken)
			throws Exception {

		// Reads uploaded receipts, as requestAlerts does, but returns MyStarAlertModel objects
		// with a fixed rating of -1. It never returns null: every path returns the list, which may
		// be empty.
		ArrayList<MyStarAlertModel> receipt_list = new ArrayList<MyStarAlertModel>();

		methodName = "GetAlerts";

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberNo>" + escapeXml(memberToken) + "</memberNo>";
		xml += "<maxCount>100</maxCount>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);
		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {
				if (parent.hasProperty("receipts")) {
					SoapObject receipts = (SoapObject) parent
							.getProperty("receipts");

					if (receipts.getPropertyCount() > 0) {
						for (int idx = 0; idx < receipts.getPropertyCount(); idx++) {

							ArrayList<String> receipt_title = new ArrayList<String>();
							MyStarAlertModel receipt = new MyStarAlertModel();

							SoapObject receipts_sub = (SoapObject) receipts
									.getProperty(idx);

							// DATE
							String date = DateTimeUtil
									.parse_date(receipts_sub
											.getPropertyAsString("upload-date"));

							receipt.setDate(date);

							String mall = "";

							// Title parts are mall and merchant, each only when non-empty after
							// stripping anyType{}. Only if both are empty does the code try the
							// upload station and the upload mall.
							if (receipts_sub.hasProperty("mall")
									&& !parseResponse(
											receipts_sub.getPropertyAsString("mall"))
											.equals("")) {
								mall = parseResponse(receipts_sub.getPropertyAsString("mall"));
								receipt_title.add(mall);
							}

							if (receipts_sub.hasProperty("merchant")
									&& !parseResponse(receipts_sub.getPropertyAsString("merchant"))
									.equals("")) {
								mall = parseResponse(receipts_sub.getPropertyAsString("merchant"));
								receipt_title.add(mall);
							}

							if (receipt_title.isEmpty()) {
								if (receipts_sub.hasProperty("upload-station")
										&& !parseResponse(
												receipts_sub.getPropertyAsString("upload-station"))
												.equals("")) {
									String upload_station = parseResponse(receipts_sub.getPropertyAsString("upload-station"));

									// A station equal to the country's store code is shown as
									// "App".
									if (upload_station.equals(CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTORE_CODE())) {
										upload_station = "App";
									}
									receipt_title.add(upload_station);
								}

								if (receipts_sub.hasProperty("upload-mall") && !parseResponse(receipts_sub.getPropertyAsString("upload-mall")).equals("")) {
									mall = parseResponse(receipts_sub.getPropertyAsString("upload-mall"));
									receipt_title.add(mall);
								}

								// With no usable part at all, the title is the text "Receipt".
								if (receipt_title.isEmpty())
									receipt_title.add("Receipt");
							}

							// Arrays.toString gives "[Mall A, Shop B]". The brackets are removed
							// and ", " becomes " - ", giving "Mall A - Shop B".
							mall = Arrays.toString(receipt_title.toArray())
									.replaceAll("\\[|\\]", "")
									.replaceAll(", ", " - ");
							receipt.setMall(mall);

							String status = receipts_sub
									.getPropertyAsString("status");
							receipt.setStatus(status);

							/* DECLINED condition */
							if (status.equals("DENIED")) {
								receipt.setStatus("DECLINED");
								String decline_reason = receipts_sub
										.getPropertyAsString("qualified-status");
								receipt.setReason(decline_reason);
							}

							receipt.setRating(-1);

							if (receipt != null)
								receipt_list.add(receipt);
						}

						return receipt_list;
					}
				}
			} else {
				SoapError.switchError(response_code, parent, context);
			}
		}
		return receipt_list;
	}

	public ArrayList<HashMap<String, String>> requestAlerts(String memberToken)
			throws Exception {

		// Same GetAlerts request and title rules as requestAlertsModel, but each receipt becomes a
		// map shaped like the transaction maps. That lets requestTransactions merge and sort
		// receipts together with transactions.
		ArrayList<HashMap<String, String>> receipt_list = new ArrayList<HashMap<String, String>>();

		methodName = "GetAlerts";

		String xml = "";
		xml += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml += "<v:Envelope xmlns:d=\"http://www.w3.org/2001/XMLSchema-instance\"";
		xml += " xmlns:c=\"http://www.w3.org/2001/XMLSchema\"";
		xml += " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		xml += "<v:Body>";
		xml += "<" + methodName + " xmlns=\"" + "http://tempuri.org/" + "\">";
		xml += "<customerID>" + SOAP_AUTH_CUSID + "</customerID>";
		xml += "<password>" + SOAP_AUTH_PW + "</password>";
		xml += "<udid>" + DeviceUtil.udid + "</udid>";
		xml += "<memberNo>" + escapeXml(memberToken) + "</memberNo>";
		xml += "<maxCount>100</maxCount>";
		xml += "</" + methodName + ">";
		xml += "</v:Body>";
		xml += "</v:Envelope>";

		SoapSerializationEnvelope envelope = HttpRequest(xml, SoapConst.OTHER_TYPE, methodName);

		if (envelope != null) {
			SoapObject root = (SoapObject) envelope.getResponse();
			SoapObject parent = (SoapObject) root.getProperty("response");

			Integer response_code = Integer.parseInt(parent.getProperty(
					"response-code").toString());

			if (response_code == 0) {
				if (parent.hasProperty("receipts")) {
					SoapObject receipts = (SoapObject) parent
							.getProperty("receipts");

					if (receipts.getPropertyCount() > 0) {
						for (int idx = 0; idx < receipts.getPropertyCount(); idx++) {

							ArrayList<String> receipt_title = new ArrayList<String>();
							HashMap<String, String> receipt = new HashMap<String, String>();

							SoapObject receipts_sub = (SoapObject) receipts
									.getProperty(idx);

							// DATE
							String date = DateTimeUtil.parse_date(receipts_sub
									.getPropertyAsString("upload-date"));

							receipt.put("date", date);
							String mall = "";

							if (receipts_sub.hasProperty("mall") && !parseResponse(
									receipts_sub.getPropertyAsString("mall")).equals("")) {
								mall = parseResponse(receipts_sub.getPropertyAsString("mall"));
								receipt_title.add(mall);
							}

							if (receipts_sub.hasProperty("merchant") && !parseResponse(
									receipts_sub.getPropertyAsString("merchant")).equals("")) {
								mall = parseResponse(receipts_sub.getPropertyAsString("merchant"));
								receipt_title.add(mall);
							}

							if (receipt_title.isEmpty()) {
								if (receipts_sub.hasProperty("upload-station") && !parseResponse(
										receipts_sub.getPropertyAsString("upload-station")).equals("")) {

									String upload_station = parseResponse(receipts_sub.getPropertyAsString("upload-station"));

									if (upload_station.equals(CapitastarConst.getCurrentCountry(CapitastarConst.CAPITA_STORE).getSTORE_CODE()))
										upload_station = "App";

									receipt_title.add(upload_station);
								}

								if (receipts_sub.hasProperty("upload-mall") && !parseResponse(receipts_sub
										.getPropertyAsString("upload-mall")).equals("")) {
									mall = parseResponse(receipts_sub.getPropertyAsString("upload-mall"));
									receipt_title.add(mall);
								}

								if (receipt_title.isEmpty())
									receipt_title.add("Receipt");
							}

							mall = Arrays.toString(receipt_title.toArray())
									.replaceAll("\\[|\\]", "").replaceAll(", ", " - ");
							receipt.put("mall", mall);

							String status = receipts_sub.getPropertyAsString("status");
							receipt.put("status", status);

							/* DECLINED condition */
							if (status.equals("DENIED")) {
								receipt.put("status", "DECLINED");
								String decline_reason = receipts_sub
										.getPropertyAsString("qualified-status");
								receipt.put("reason", decline_reason);
							}
							// type "receipt" marks these entries; transaction maps built by
							// parseTransactions never set a type key.
							receipt.put("type", "receipt");

							// The map always has date, mall, status and type by now, so every
							// receipt is added.
							if (!receipt.isEmpty())
								receipt_list.add(receipt);
						}

						return receipt_list;
					}
				}
			} else {
				SoapError.switchError(response_code, parent, context);
			}
		}
		return receipt_list;
	}

	public static String parseResponse(String response) {
		// Removes every anyType{} occurrence, the text kSOAP2 gives an empty element. "10 Main St
		// anyType{}" becomes "10 Main St " with the space kept.
		return response.replace("anyType{}", "");
	}

	public static String parseResponse(SoapObject response, String key) {

		// Only a value that is exactly anyType{} becomes "". A value containing it alongside other
		// text is returned unchanged.
		return response.getPropertyAsString(key).equals("anyType{}") ? "" : response.getPropertyAsString(key);
	}

	/**
	 * Same rule as the keyed overload, looked up by child position; used for list elements such as
	 * interests and contact preferences.
	 */
	public static String parseResponse(SoapObject response, int key) {
		return response.getPropertyAsString(key).equals("anyType{}") ? "" : response.getPropertyAsString(key);
	}

	/** Returns the value stored under key, or an empty string if there is none. */
	protected String GetSoapStringByHashMap(HashMap<String, String> p, String key){
		// A key that is present but mapped to null returns null, not the empty string.
		if(p.containsKey(key)){
			return p.get(key);
		}else{
			return "";
		}

	}

	public static void parseResponse(InputStream is, SoapEnvelope envelope)
			throws Exception {
		try {

			// Namespace processing must be on, so that kSOAP2 can match the envelope and body
			// elements by their namespace.
			XmlPullParser xp = new KXmlParser();
			xp.setFeature(
					"http://xmlpull.org/v1/doc/features.html#process-namespaces",
					true);
			// The body is always decoded as UTF-8, whatever charset the response headers name.
			xp.setInput(is, "UTF-8");

			// Parses the envelope to the end of its body; after this, envelope.getResponse() gives
			// the root object that callers read.
			envelope.parse(xp);

		} catch (Throwable e) {
			// Every Throwable is printed and rethrown (an Error wrapped), so HttpRequest does not
			// return the envelope when parsing failed.
			e.printStackTrace();
			throw e instanceof Exception ? (Exception) e : new Exception(e);
		}
	}
}
