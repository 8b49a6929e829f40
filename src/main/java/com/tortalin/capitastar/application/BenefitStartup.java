/*
 * Holds four BenefitStartupParams entries, one for each of the fields ebid, ecat, ibeacon and
 * mwallet, each read and written through a plain getter and setter with no validation.
 */
package com.tortalin.capitastar.application;

public class BenefitStartup {

	private BenefitStartupParams ebid;
	private BenefitStartupParams ecat;
	private BenefitStartupParams ibeacon;
	private BenefitStartupParams mwallet;
	
	public BenefitStartupParams getEbid() {
		return ebid;
	}
	public void setEbid(BenefitStartupParams ebid) {
		this.ebid = ebid;
	}
	public BenefitStartupParams getEcat() {
		return ecat;
	}
	public void setEcat(BenefitStartupParams ecat) {
		this.ecat = ecat;
	}
	public BenefitStartupParams getMwallet() {
		return mwallet;
	}
	public void setMwallet(BenefitStartupParams mwallet) {
		this.mwallet = mwallet;
	}
	public BenefitStartupParams getIbeacon() {
		return ibeacon;
	}
	public void setIbeacon(BenefitStartupParams ibeacon) {
		this.ibeacon = ibeacon;
	}
}
