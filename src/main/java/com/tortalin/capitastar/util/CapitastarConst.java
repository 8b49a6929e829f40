package com.tortalin.capitastar.util;

import android.content.Context;
import android.net.Uri;

import com.tortalin.android.api.soap.SoapConst;
import com.tortalin.android.util.DeviceUtil;
import com.tortalin.capitastar.model.CountryModel;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.Locale;

public class CapitastarConst {

	/**
	 * The ordinal is saved (CapitastarConfig) and the country dialog index is fed to fromInt, so
	 * the order must stay SINGAPORE, CHINA, JAPAN.
	 */
	public static enum CapitaStoreEnum {
		SINGAPORE, CHINA, JAPAN;

		public static CapitaStoreEnum fromInt(int i) {
			return values()[i];
		}

		public int getValue() {
			return ordinal();
		}
	}

	public static enum CapitaStoreEnumPush {
		GCM, BAIDU
	}

	public static enum CapitaStoreEnumIDType {
		IC, MOBILE
	}

	// Printed lower case; CountryModel upper-cases them into the country and address codes
	public static enum CapitaStoreEnumShortform {
		sg, cn, jp
	}

	public static enum CapitaStoreEnumCurrency {
		sgd, cny, jpy
	}

	public static enum CapitaStoreEnumLanguage {
		en, zh, ja
	}

	public static enum welcomeType {
		ABOUT, TNC, BENEFITS, FAQ
	}

	// 1 = production, 2 = development (test data, dev menus), anything else = staging
	public static int ENVIRON_FLAG = 1;

	public static CapitaStoreEnum CAPITA_STORE = CapitaStoreEnum.SINGAPORE;
	public static CapitaStoreEnum CAPITA_STORE_PREVIOUS = CapitaStoreEnum.SINGAPORE;

	public static String hockeyAppId = "YOUR_HOCKEYAPP_ID";
	public static String flurryAPI = "YOUR_FLURRY_API_KEY";
	public static String tortalinSecret_sg50 = "YOUR_SG50_SECRET";
	// Scanned campaign codes look like capitastar2://sg50?type=..&action=..&item_id=..
	public static String qrcode_sg50_url_header = "capitastar2://sg50?";
	public static String html_header = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
			+ "<style>body{font-family:sans-serif;font-size:14px;}img{max-width:100%;}</style></head><body>";

	/**
	 * Address of the app's own backend. initCountries builds every country's addresses from it and
	 * setCapitaStoreCountry sets URL and the URL_* paths from the chosen country, so a new value
	 * takes effect at the next initCountries + setCapitaStoreCountry (Capitastar.onCreate).
	 */
	public static String BASE_URL = "https://api.example.com";

	// Set by setCapitaStoreCountry
	public static String URL;
	public static String URL_EBID;
	public static String URL_ECAT;
	public static String URL_shareLink;
	public static String URL_highlights;
	public static String URL_offers;
	public static String URL_ebid_status;
	public static String URL_token;
	public static String URL_search;
	public static String URL_search_top;
	public static String URL_search_shops;
	public static String URL_nearest_mall;
	public static String URL_beaconpromo;
	public static String URL_beaconpromo_clear;
	public static String URL_beacon_loc;
	public static String URL_benefit_cards;
	public static String URL_mvoucher_settings;
	public static String URL_qrcode_params;
	public static String URL_profile;

	private static EnumMap<CapitaStoreEnum, CountryModel> countries = new EnumMap<CapitaStoreEnum, CountryModel>(CapitaStoreEnum.class);

	public static void initCountries(Context context) {
		CountryModel sg = newCountry(CapitaStoreEnum.SINGAPORE, CapitaStoreEnumShortform.sg, CapitaStoreEnumLanguage.en,
				SoapConst.URL_SINGAPORE, SoapConst.VER_DEV, SoapConst.VER_PROD);
		sg.setIDType(CapitaStoreEnumIDType.IC);
		sg.setCurrency(CapitaStoreEnumCurrency.sgd);
		sg.setPush(CapitaStoreEnumPush.GCM);
		sg.setLoadURL(true);
		sg.setShowIU(true);
		sg.setShowSG50QRCode(true);
		sg.setMAXOFDAY_AMT(CountryModel.SINGAPORE_MAXOFDAY_AMT);
		sg.setSTART_UP_CONTACT_PHONE("+65 6555 0100");
		sg.setSTART_UP_CONTACT_PHONE_2("+6565550100");
		countries.put(CapitaStoreEnum.SINGAPORE, sg);

		CountryModel cn = newCountry(CapitaStoreEnum.CHINA, CapitaStoreEnumShortform.cn, CapitaStoreEnumLanguage.zh,
				SoapConst.URL_CHINA, SoapConst.VER_DEV_CHINA, SoapConst.VER_PROD_CHINA);
		cn.setIDType(CapitaStoreEnumIDType.IC);
		cn.setCurrency(CapitaStoreEnumCurrency.cny);
		cn.setPush(CapitaStoreEnumPush.BAIDU);
		cn.setLoadURL(false);
		cn.setMAXOFDAY_AMT(CountryModel.CHINA_MAXOFDAY_AMT);
		cn.setSTART_UP_CONTACT_PHONE("+86 21 5555 0100");
		cn.setSTART_UP_CONTACT_PHONE_2("+862155550100");
		countries.put(CapitaStoreEnum.CHINA, cn);

		CountryModel jp = newCountry(CapitaStoreEnum.JAPAN, CapitaStoreEnumShortform.jp, CapitaStoreEnumLanguage.ja,
				SoapConst.URL_JAPAN, SoapConst.VER_DEV_JAPAN, SoapConst.VER_PROD_JAPAN);
		jp.setIDType(CapitaStoreEnumIDType.MOBILE);
		jp.setCurrency(CapitaStoreEnumCurrency.jpy);
		jp.setPush(CapitaStoreEnumPush.GCM);
		jp.setLoadURL(true);
		jp.setMAXOFDAY_AMT(CountryModel.JAPAN_MAXOFDAY_AMT);
		jp.setSTART_UP_CONTACT_PHONE("+81 3 5555 0100");
		jp.setSTART_UP_CONTACT_PHONE_2("+81355550100");
		countries.put(CapitaStoreEnum.JAPAN, jp);
	}

	/**
	 * Fields every country fills the same way. All countries (dev and prod alike) use the one
	 * backend at BASE_URL, which tells them apart by the "country" parameter; the web pages carry
	 * country and language in their query.
	 */
	private static CountryModel newCountry(CapitaStoreEnum country, CapitaStoreEnumShortform shortForm,
			CapitaStoreEnumLanguage language, String locator, String verDev, String verProd) {
		String code = shortForm.toString();
		String locale = "?country=" + code + "&lang=" + language.toString();

		CountryModel model = new CountryModel();
		model.setCountry(country);
		model.setShortForm(shortForm);
		model.setLanguage(language);
		model.setLOCATOR(locator);
		model.setVER_DEV(verDev);
		model.setVER_PROD(verProd);
		model.setURL_PROD(BASE_URL);
		model.setURL_DEV(BASE_URL);
		model.setURL_EBID_PROD(BASE_URL + "/ebid");
		model.setURL_EBID_DEV(BASE_URL + "/ebid");
		model.setURL_ECAT_PROD(BASE_URL + "/ecat");
		model.setURL_ECAT_DEV(BASE_URL + "/ecat");
		model.setAbout_url(BASE_URL + "/about" + locale);
		model.setTnc_url(BASE_URL + "/tnc" + locale);
		model.setBenefits_url(BASE_URL + "/benefits" + locale);
		model.setFaq_url(BASE_URL + "/faq" + locale);
		model.setSTART_UP_ABOUT_US("https://www.example.com/" + code);
		model.setSTART_UP_CONTACT_EMAIL("ask." + code + "@example.com");
		model.setCHECK_MEMBER_TYPE("CAPITASTAR");
		model.setTIER("CAPITASTAR");
		model.setJOIN_LOC("APP_" + code.toUpperCase(Locale.US));
		model.setSTORE_CODE("APP_" + code.toUpperCase(Locale.US));
		model.setLOCATION_CODE("APP_" + code.toUpperCase(Locale.US));
		model.setSOAP_AUTH_CUSID("YOUR_SOAP_CUSTOMER_ID_" + code.toUpperCase(Locale.US));
		model.setSOAP_AUTH_PW("YOUR_SOAP_PASSWORD_" + code.toUpperCase(Locale.US));
		model.setJSON_AUTH_USERNAME("YOUR_JSON_USERNAME_" + code.toUpperCase(Locale.US));
		model.setJSON_AUTH_PASSWORD("YOUR_JSON_PASSWORD_" + code.toUpperCase(Locale.US));
		return model;
	}

	public static CountryModel getCurrentCountry(CapitaStoreEnum store) {
		return countries.get(store);
	}

	/**
	 * Makes the given country the current store: the SOAP locator and storage version, the
	 * backend address and every path under it.
	 */
	public static void setCapitaStoreCountry(CapitaStoreEnum store) {
		CAPITA_STORE = store;
		CountryModel country = getCurrentCountry(store);
		boolean prod = ENVIRON_FLAG == 1;

		SoapConst.URL = country.getLOCATOR();
		SoapConst.VER = prod ? country.getVER_PROD() : country.getVER_DEV();

		URL = prod ? country.getURL_PROD() : country.getURL_DEV();
		URL_EBID = prod ? country.getURL_EBID_PROD() : country.getURL_EBID_DEV();
		URL_ECAT = prod ? country.getURL_ECAT_PROD() : country.getURL_ECAT_DEV();

		// Each path is the constant's name after URL_
		URL_shareLink = URL + "/share_link";
		URL_highlights = URL + "/highlights";
		URL_offers = URL + "/offers";
		URL_ebid_status = URL + "/ebid_status";
		URL_token = URL + "/token";
		URL_search = URL + "/search";
		URL_search_top = URL + "/search_top";
		URL_search_shops = URL + "/search_shops";
		URL_nearest_mall = URL + "/nearest_mall";
		URL_beaconpromo = URL + "/beaconpromo";
		URL_beaconpromo_clear = URL + "/beaconpromo_clear";
		URL_beacon_loc = URL + "/beacon_loc";
		URL_benefit_cards = URL + "/benefit_cards";
		URL_mvoucher_settings = URL + "/mvoucher_settings";
		URL_qrcode_params = URL + "/qrcode_params";
		URL_profile = URL + "/profile";
	}

	public static void setSelectCountryBasedOnDeviceLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (language.equals(CapitaStoreEnumLanguage.zh.toString())) {
			setCapitaStoreCountry(CapitaStoreEnum.CHINA);
		} else if (language.equals(CapitaStoreEnumLanguage.ja.toString())) {
			setCapitaStoreCountry(CapitaStoreEnum.JAPAN);
		} else {
			setCapitaStoreCountry(CapitaStoreEnum.SINGAPORE);
		}
	}

	// "SG", "CN" or "JP"
	public static String getCapitastarCountryString() {
		return getCurrentCountry(CAPITA_STORE).getCOUNTRY_CODE();
	}

	public static boolean checkDevMode(int mode, int environFlag) {
		return mode == environFlag;
	}

	/**
	 * prefix, then the parameters every backend request carries, then the given name/value pairs;
	 * e.g. (c, "?", "bid", "1") gives "?country=sg&platform=android&app_ver=1.0&bid=1".
	 */
	public static String addRequiredString(Context context, String prefix, String... keyValues) {
		StringBuilder query = new StringBuilder(prefix);
		query.append("country=").append(Uri.encode(getCapitastarCountryString().toLowerCase(Locale.US)));
		query.append("&platform=android");
		query.append("&app_ver=").append(Uri.encode(DeviceUtil.getAppVersionName(context)));
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			query.append("&").append(Uri.encode(keyValues[i])).append("=").append(Uri.encode(keyValues[i + 1]));
		}
		return query.toString();
	}

	// The same required fields as addRequiredString, as parts of a multipart body
	public static MultipartEntity addRequiredMultipartEntity(Context context, MultipartEntity entity) throws UnsupportedEncodingException {
		entity.addPart("country", new StringBody(getCapitastarCountryString().toLowerCase(Locale.US)));
		entity.addPart("platform", new StringBody("android"));
		entity.addPart("app_ver", new StringBody(String.valueOf(DeviceUtil.getAppVersionName(context))));
		return entity;
	}

	// The current country's web page of the given kind
	public static String GetCapitastarURLLocale(Context context, welcomeType type) {
		CountryModel country = getCurrentCountry(CAPITA_STORE);
		switch (type) {
		case ABOUT:
			return country.getAbout_url();
		case TNC:
			return country.getTnc_url();
		case BENEFITS:
			return country.getBenefits_url();
		default:
			return country.getFaq_url();
		}
	}

	// The build bundles one language of each information page, so the asset path is used as given
	public static String GetCapitastarInformationLocale(String assetUrl) {
		return assetUrl;
	}
}
