/*
 * Holds one country's app settings: development and production endpoint URLs and versions, login
 * credentials, codes, contact details, feature flags and a daily amount limit. Each field is set
 * and read through its own getter and setter, with no checks; unset flags read false, numbers 0
 * and objects null. Three getters instead derive text from the enum fields: getCOUNTRY_CODE and
 * getADDRESS_CODE both uppercase the short form, and getITEM_CURRENCY uppercases the currency, so
 * those enums must be set before these are called.
 */
package com.tortalin.capitastar.model;

import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnum;
import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnumCurrency;
import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnumIDType;
import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnumLanguage;
import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnumPush;
import com.tortalin.capitastar.util.CapitastarConst.CapitaStoreEnumShortform;

public class CountryModel {
	/**
	 * Shared, mutable per-country limits; they are static and not final, so a change is seen by
	 * every caller, and nothing shown copies them into the instance MAXOFDAY_AMT.
	 */
	public static int SINGAPORE_MAXOFDAY_AMT = 20;
	public static int CHINA_MAXOFDAY_AMT = 20;
	public static int JAPAN_MAXOFDAY_AMT = 500;
	
	/**
	 * Each endpoint comes as a DEV and PROD pair; this class only stores both and does not choose
	 * between them.
	 */
	private String URL_DEV;
	private String URL_PROD;
	private String URL_EBID_DEV;
	private String URL_EBID_PROD;
	private String URL_ECAT_DEV;
	private String URL_ECAT_PROD;
	/**
	 * Version strings, also split into development and production values.
	 */
	private String VER_DEV;
	private String VER_PROD;
	private String LOCATOR;
	private CapitaStoreEnum country;
	private CapitaStoreEnumIDType IDType;
	private CapitaStoreEnumLanguage language;
	private CapitaStoreEnumCurrency currency;
	private CapitaStoreEnumShortform shortForm;
	private CapitaStoreEnumPush push;
	/**
	 * Unlike the flags below, loadURL has no explicit initializer, but as a boolean field it still
	 * starts false.
	 */
	private boolean loadURL;
	private boolean showSearch = false;
	private boolean showIU = false;
	private boolean showSG50QRCode = false;
	private boolean showGameChance = false;
	private String CHECK_MEMBER_TYPE;
	
	/**
	 * Four page URLs stored as given, with no validation.
	 */
	private String about_url;
	private String tnc_url;
	private String benefits_url;
	private String faq_url;
	
	/**
	 * TIER, JOIN_LOC and the two SOAP_AUTH fields are plain strings passed through unchanged.
	 */
	private String TIER;
	private String JOIN_LOC;
	private String SOAP_AUTH_CUSID;
	private String SOAP_AUTH_PW;
	/**
	 * Starts at 0 until setMAXOFDAY_AMT is called; the static per-country values above are
	 * separate.
	 */
	private int MAXOFDAY_AMT;
	
	public String getLOCATOR() {
		return LOCATOR;
	}

	public void setLOCATOR(String lOCATOR) {
		LOCATOR = lOCATOR;
	}

	/**
	 * Start-up about text and contact details, stored as given with no format checks on the phone
	 * numbers or email.
	 */
	private String START_UP_ABOUT_US;
	private String START_UP_CONTACT_PHONE;
	private String START_UP_CONTACT_PHONE_2;
	private String START_UP_CONTACT_EMAIL;

	
	public String getVER_DEV() {
		return VER_DEV;
	}

	public void setVER_DEV(String vER_DEV) {
		VER_DEV = vER_DEV;
	}

	public String getVER_PROD() {
		return VER_PROD;
	}

	public void setVER_PROD(String vER_PROD) {
		VER_PROD = vER_PROD;
	}

	public String getURL_DEV() {
		return URL_DEV;
	}
	
	public void setURL_DEV(String uRL_DEV) {
		URL_DEV = uRL_DEV;
	}

	public String getURL_PROD() {
		return URL_PROD;
	}

	public void setURL_PROD(String uRL_PROD) {
		URL_PROD = uRL_PROD;
	}

	public String getURL_EBID_DEV() {
		return URL_EBID_DEV;
	}

	public void setURL_EBID_DEV(String uRL_EBID_DEV) {
		URL_EBID_DEV = uRL_EBID_DEV;
	}

	public String getURL_EBID_PROD() {
		return URL_EBID_PROD;
	}

	public void setURL_EBID_PROD(String uRL_EBID_PROD) {
		URL_EBID_PROD = uRL_EBID_PROD;
	}

	public String getURL_ECAT_DEV() {
		return URL_ECAT_DEV;
	}

	public void setURL_ECAT_DEV(String uRL_ECAT_DEV) {
		URL_ECAT_DEV = uRL_ECAT_DEV;
	}

	public String getURL_ECAT_PROD() {
		return URL_ECAT_PROD;
	}

	public void setURL_ECAT_PROD(String uRL_ECAT_PROD) {
		URL_ECAT_PROD = uRL_ECAT_PROD;
	}


	public String getSOAP_AUTH_CUSID() {
		return SOAP_AUTH_CUSID;
	}

	public void setSOAP_AUTH_CUSID(String sOAP_AUTH_CUSID) {
		SOAP_AUTH_CUSID = sOAP_AUTH_CUSID;
	}

	public String getSOAP_AUTH_PW() {
		return SOAP_AUTH_PW;
	}

	public void setSOAP_AUTH_PW(String sOAP_AUTH_PW) {
		SOAP_AUTH_PW = sOAP_AUTH_PW;
	}

	public String getJOIN_LOC() {
		return JOIN_LOC;
	}

	public void setJOIN_LOC(String jOIN_LOC) {
		JOIN_LOC = jOIN_LOC;
	}

	public String getTIER() {
		return TIER;
	}

	public void setTIER(String tIER) {
		TIER = tIER;
	}

	/**
	 * Store and location codes plus a second username and password pair under JSON names, kept
	 * apart from the SOAP pair above.
	 */
	private String STORE_CODE;
	private String LOCATION_CODE;
	private String JSON_AUTH_USERNAME;
	private String JSON_AUTH_PASSWORD;
	
	public String getSTORE_CODE() {
		return STORE_CODE;
	}

	public void setSTORE_CODE(String sTORE_CODE) {
		STORE_CODE = sTORE_CODE;
	}

	public String getLOCATION_CODE() {
		return LOCATION_CODE;
	}

	public void setLOCATION_CODE(String lOCATION_CODE) {
		LOCATION_CODE = lOCATION_CODE;
	}

	public String getJSON_AUTH_USERNAME() {
		return JSON_AUTH_USERNAME;
	}

	public void setJSON_AUTH_USERNAME(String jSON_AUTH_USERNAME) {
		JSON_AUTH_USERNAME = jSON_AUTH_USERNAME;
	}

	public String getJSON_AUTH_PASSWORD() {
		return JSON_AUTH_PASSWORD;
	}

	public void setJSON_AUTH_PASSWORD(String jSON_AUTH_PASSWORD) {
		JSON_AUTH_PASSWORD = jSON_AUTH_PASSWORD;
	}
		
		
	/**
	 * country, IDType, language, currency, shortForm and push are enums set independently; nothing
	 * checks that they describe the same country.
	 */
	public CapitaStoreEnum getCountry() {
		return country;
	}

	public void setCountry(CapitaStoreEnum country) {
		this.country = country;
	}
	
	/**
	 * Throws NullPointerException if shortForm was never set; a toString of "ab" becomes "AB".
	 */
	public String getCOUNTRY_CODE(){
		return shortForm.toString().toUpperCase();
	}

	public CapitaStoreEnumIDType getIDType() {
		return IDType;
	}

	public void setIDType(CapitaStoreEnumIDType iDType) {
		IDType = iDType;
	}

	public CapitaStoreEnumLanguage getLanguage() {
		return language;
	}

	public void setLanguage(CapitaStoreEnumLanguage language) {
		this.language = language;
	}
	
	public CapitaStoreEnumCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(CapitaStoreEnumCurrency currency) {
		this.currency = currency;
	}

	
	
	
	public CapitaStoreEnumShortform getShortForm() {
		return shortForm;
	}

	public void setShortForm(CapitaStoreEnumShortform shortForm) {
		this.shortForm = shortForm;
	}

	public CapitaStoreEnumPush getPush() {
		return push;
	}

	public void setPush(CapitaStoreEnumPush push) {
		this.push = push;
	}

	public boolean isLoadURL() {
		return loadURL;
	}

	public void setLoadURL(boolean loadURL) {
		this.loadURL = loadURL;
	}

	public String getAbout_url() {
		return about_url;
	}

	public void setAbout_url(String about_url) {
		this.about_url = about_url;
	}

	public String getTnc_url() {
		return tnc_url;
	}

	public void setTnc_url(String tnc_url) {
		this.tnc_url = tnc_url;
	}

	public String getBenefits_url() {
		return benefits_url;
	}

	public void setBenefits_url(String benefits_url) {
		this.benefits_url = benefits_url;
	}

	public String getFaq_url() {
		return faq_url;
	}

	public void setFaq_url(String faq_url) {
		this.faq_url = faq_url;
	}

	/**
	 * Returns exactly the same text as getCOUNTRY_CODE, from the same shortForm field, with the
	 * same null failure.
	 */
	public String getADDRESS_CODE() {
		return shortForm.toString().toUpperCase();
	}

	/**
	 * Uppercases currency's toString, so it throws NullPointerException while currency is unset.
	 */
	public String getITEM_CURRENCY() {
		return currency.toString().toUpperCase();
	}
	
	public String getCHECK_MEMBER_TYPE() {
		return CHECK_MEMBER_TYPE;
	}
	public void setCHECK_MEMBER_TYPE(String cHECK_MEMBER_TYPE) {
		CHECK_MEMBER_TYPE = cHECK_MEMBER_TYPE;
	}

	public String getSTART_UP_ABOUT_US() {
		return START_UP_ABOUT_US;
	}
	public void setSTART_UP_ABOUT_US(String sTART_UP_ABOUT_US) {
		START_UP_ABOUT_US = sTART_UP_ABOUT_US;
	}
	public String getSTART_UP_CONTACT_EMAIL() {
		return START_UP_CONTACT_EMAIL;
	}

	public void setSTART_UP_CONTACT_EMAIL(String sTART_UP_CONTACT_EMAIL) {
		START_UP_CONTACT_EMAIL = sTART_UP_CONTACT_EMAIL;
	}

	public String getSTART_UP_CONTACT_PHONE() {
		return START_UP_CONTACT_PHONE;
	}

	public void setSTART_UP_CONTACT_PHONE(String sTART_UP_CONTACT_PHONE) {
		START_UP_CONTACT_PHONE = sTART_UP_CONTACT_PHONE;
	}

	public String getSTART_UP_CONTACT_PHONE_2() {
		return START_UP_CONTACT_PHONE_2;
	}

	public void setSTART_UP_CONTACT_PHONE_2(String sTART_UP_CONTACT_PHONE_2) {
		START_UP_CONTACT_PHONE_2 = sTART_UP_CONTACT_PHONE_2;
	}

	public int getMAXOFDAY_AMT() {
		return MAXOFDAY_AMT;
	}

	public void setMAXOFDAY_AMT(int mAXOFDAY_AMT) {
		MAXOFDAY_AMT = mAXOFDAY_AMT;
	}

	/**
	 * The four show flags start false, so each feature stays off for a country unless its setter
	 * is called with true.
	 */
	public boolean isShowSearch() {
		return showSearch;
	}

	public void setShowSearch(boolean showSearch) {
		this.showSearch = showSearch;
	}

	public boolean isShowIU() {
		return showIU;
	}

	public void setShowIU(boolean showIU) {
		this.showIU = showIU;
	}

	public boolean isShowSG50QRCode() {
		return showSG50QRCode;
	}

	public void setShowSG50QRCode(boolean showSG50QRCode) {
		this.showSG50QRCode = showSG50QRCode;
	}

	public boolean isShowGameChance() {
		return showGameChance;
	}

	public void setShowGameChance(boolean showGameChance) {
		this.showGameChance = showGameChance;
	}
	
	
}
