/*
 * Keeps four device settings in static fields with static accessors, and init restores their
 * defaults.
 */
package com.drasaria.newnettool.Sock;

public class Setting {
	private static int se_ist;
	private static int se_timezone;
	private static int se_wrf;
	private static long se_utc;
    public Setting(){}
	/**
	 * Though this is an instance method, it resets the static fields shared by every Setting.
	 */
	public  void init(){
		se_ist = 0;
		se_wrf = 0;
		se_timezone = 0;
		se_utc = 1468230241;

	}
	public static int getSe_ist() {
		return se_ist;
	}
	public static void setSe_ist(int se_ist) {
		Setting.se_ist = se_ist;
	}
	public static int getSe_wrf() {
		return se_wrf;
	}
	public static void setSe_wrf(int se_wrf) {
		Setting.se_wrf = se_wrf;
	}
	public static int getSe_timezone() {
		return se_timezone;
	}
	/**
	 * Takes a byte, so the stored timezone always lies between -128 and 127.
	 */
	public static void setSe_timezone(byte se_timezone) {
		Setting.se_timezone = se_timezone;
	}
	public static long getSe_utc() {
		return se_utc;
	}
	public static void setSe_utc(long se_utc) {
		Setting.se_utc = se_utc;
	}

}
