package com.tortalin.android.beacon;

/**
 * A detected beacon, kept in Gson-stored lists (CapitastarConfig); two objects are the same beacon
 * when uuid, major and minor match.
 */
public class BeaconObj {
	private String uuid;
	private int major;
	private int minor;
	private int mode;
	private double rssi;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	// 0 app in the foreground, 1 in the background
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public double getRssi() {
		return rssi;
	}

	public void setRssi(double rssi) {
		this.rssi = rssi;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BeaconObj))
			return false;
		BeaconObj other = (BeaconObj) o;
		return major == other.major && minor == other.minor
				&& (uuid == null ? other.uuid == null : uuid.equalsIgnoreCase(other.uuid));
	}

	@Override
	public int hashCode() {
		return 31 * (31 * (uuid == null ? 0 : uuid.toLowerCase().hashCode()) + major) + minor;
	}
}
