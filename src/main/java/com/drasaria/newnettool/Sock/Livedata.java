/*
 * Holds the latest device readings and version strings in static fields, so every caller shares
 * one copy through static getters and setters. Readings stay as raw integers of the kind
 * DataToString formats, and init resets them to sentinels its converters print as "--.-". The two
 * temperatures use DataToString.INVALID_DATA_T (0x7fff) because ToTemp checks that value rather
 * than 0xffff. No accessor validates or converts what it stores.
 */
package com.drasaria.newnettool.Sock;

public class Livedata {
	/**
	 * Same value as DataToString.INVALID_DATA; init assigns it to every reading except the two
	 * temperatures.
	 */
	public static final  int INVALID_DATA 		 = 0xffff;

	/**
	 * Version strings start as "--" when the class loads; init does not touch them, so they keep
	 * the last value set.
	 */
	private  static String newver_amb = "--";
	private  static String newver_easyweather = "--";
	private  static String newver_weatherstation = "--";
	private  static String newver_wh2650 = "--";
	private  static String newver_wh2660 = "--";
	private  static String newver_wh0260 = "--";
	/**
	 * ver_device is null until init or setVer_device runs.
	 */
	private  static String ver_device;
	/**
	 * ver_num has no setter, so only init assigns it.
	 */
	private  static int ver_num;
	private static boolean ver_returnroot = false;
	/**
	 * The ld_ fields hold raw readings and the ra_ fields raw rain values, each stored exactly as
	 * given to its setter.
	 */
	private  static int ld_isid;
	private  static int ld_osid1;
	private  static int ld_osid2;
	private  static int ld_intemp;
	private  static int ld_inhumi;
	private  static int ld_outtemp;
	private  static int ld_outhumi;
	private  static int ld_abs;
	private  static int ld_rel;
	private  static int ld_wdir;
	private  static int ld_ws;
	private  static int ld_wg;
	private  static int ld_sr;
	private  static int ld_uv;
	private  static int ld_uvi;
	private  static int ld_hrr;
	private  static int ra_daily;
	private  static int ra_weekly;
	private  static int ra_month;
	private  static int ra_year;
	private  static int ld_bs;
	private  static int ld_bs1;
	private  static int ld_bs2;
	private  static int ra_rate;
	private  static int ld_pm25;
	private  static int ld_pm10;
	private  static int ld_soil;
    /**
     * init sets this to 255 rather than 0xffff, and the three flags below it to 0.
     */
    private static int ld_2650ty;
	private static int ld_is40;
	private static int ld_is41;
	private static int ld_is51;

	
	/**
	 * Call this before showing readings if sentinels are expected. Otherwise the static ints
	 * default to 0, which the converters print as a real value such as 0.0.
	 */
	public static void init (){
		ver_device = "--";
		ld_2650ty = 255;
        ld_is40 = 0;
        ld_is41 = 0;
        ld_is51 = 0;
		ver_num = 0x72;
		ld_isid = INVALID_DATA;
		ld_osid1 = INVALID_DATA;
		ld_osid2 = INVALID_DATA;
		ld_intemp = DataToString.INVALID_DATA_T;
		ld_inhumi = INVALID_DATA;
		ld_outtemp = DataToString.INVALID_DATA_T;
		ld_outhumi = INVALID_DATA;
		ld_abs = INVALID_DATA;
		ld_rel = INVALID_DATA;
		ld_wdir = INVALID_DATA;
		ld_ws = INVALID_DATA;
		ld_wg = INVALID_DATA;
		ld_sr = INVALID_DATA;
		ld_uv = INVALID_DATA;
		ld_uvi = INVALID_DATA;
		ld_bs = INVALID_DATA;
		ld_bs1 = INVALID_DATA;
		ld_bs2 = INVALID_DATA;
		ra_rate = INVALID_DATA;
		ra_daily = INVALID_DATA;
		ra_weekly = INVALID_DATA;
		ra_month = INVALID_DATA;
		ra_year = INVALID_DATA;
		ld_pm25 = INVALID_DATA;
		ld_pm10 = INVALID_DATA;
		ld_soil = INVALID_DATA;
		
	}
	public static String getVer_amb() {
		return newver_amb;
	}
	public static void setVer_amb(String ver_amb) {
		Livedata.newver_amb = ver_amb;
	}
	public static String getVer_easyweather() {
		return newver_easyweather;
	}
	public static void setVer_easyweather(String ver_easyweather) {
		Livedata.newver_easyweather = ver_easyweather;
	}
	public static String getVer_weatherstation() {
		return newver_weatherstation;
	}
	public static void setVer_weatherstation(String ver_weatherstation) {
		Livedata.newver_weatherstation = ver_weatherstation;
	}
	public static String getVer_wh2650() {
		return newver_wh2650;
	}
	public static void setVer_wh2650(String ver_wh2650) {
		Livedata.newver_wh2650 = ver_wh2650;
	}
	public static String getVer_wh2660() {
		return newver_wh2660;
	}
	public static void setVer_wh2660(String ver_wh2660) {
		Livedata.newver_wh2660 = ver_wh2660;
	}
	public static String getVer_device() {
		return ver_device;
	}
	public static void setVer_device(String ver_device) {
		Livedata.ver_device = ver_device;
	}
	public static int getVer_num() {
		return ver_num;
	}
	public static int getLd_isid() {
		return ld_isid;
	}
	/**
	 * No setter checks ranges; out-of-range values only become "--.-" when a DataToString
	 * converter formats them.
	 */
	public static void setLd_isid(int ld_isid) {
		Livedata.ld_isid = ld_isid;
	}
	public static int getLd_osid1() {
		return ld_osid1;
	}
	public static void setLd_osid1(int ld_osid1) {
		Livedata.ld_osid1 = ld_osid1;
	}
	public static int getLd_osid2() {
		return ld_osid2;
	}
	public static void setLd_osid2(int ld_osid2) {
		Livedata.ld_osid2 = ld_osid2;
	}
	public static int getLd_intemp() {
		return ld_intemp;
	}
	public static void setLd_intemp(int ld_intemp) {
		Livedata.ld_intemp = ld_intemp;
	}
	public static int getLd_inhumi() {
		return ld_inhumi;
	}
	public static void setLd_inhumi(int ld_inhumi) {
		Livedata.ld_inhumi = ld_inhumi;
	}
	public static int getLd_outtemp() {
		return ld_outtemp;
	}
	public static void setLd_outtemp(int ld_outtemp) {
		Livedata.ld_outtemp = ld_outtemp;
	}
	public static int getLd_outhumi() {
		return ld_outhumi;
	}
	public static void setLd_outhumi(int ld_outhumi) {
		Livedata.ld_outhumi = ld_outhumi;
	}
	public static int getLd_abs() {
		return ld_abs;
	}
	public static void setLd_abs(int ld_abs) {
		Livedata.ld_abs = ld_abs;
	}
	public static int getLd_rel() {
		return ld_rel;
	}
	public static void setLd_rel(int ld_rel) {
		Livedata.ld_rel = ld_rel;
	}
	public static int getLd_wdir() {
		return ld_wdir;
	}
	public static void setLd_wdir(int ld_wdir) {
		Livedata.ld_wdir = ld_wdir;
	}
	public static int getLd_ws() {
		return ld_ws;
	}
	public static void setLd_ws(int ld_ws) {
		Livedata.ld_ws = ld_ws;
	}
	public static int getLd_wg() {
		return ld_wg;
	}
	public static void setLd_wg(int ld_wg) {
		Livedata.ld_wg = ld_wg;
	}
	public static int getLd_sr() {
		return ld_sr;
	}
	public static void setLd_sr(int ld_sr) {
		Livedata.ld_sr = ld_sr;
	}
	public static int getLd_uv() {
		return ld_uv;
	}
	public static void setLd_uv(int ld_uv) {
		Livedata.ld_uv = ld_uv;
	}
	public static int getLd_uvi() {
		return ld_uvi;
	}
	public static void setLd_uvi(int ld_uvi) {
		Livedata.ld_uvi = ld_uvi;
	}
	public static int getLd_hrr() {
		return ld_hrr;
	}
	public static void setLd_hrr(int ld_hrr) {
		Livedata.ld_hrr = ld_hrr;
	}
	public static int getRa_daily() {
		return ra_daily;
	}
	public static void setRa_daily(int ra_daily) {
		Livedata.ra_daily = ra_daily;
	}
	public static int getRa_weekly() {
		return ra_weekly;
	}
	public static void setRa_weekly(int ra_weekly) {
		Livedata.ra_weekly = ra_weekly;
	}
	public static int getRa_month() {
		return ra_month;
	}
	public static void setRa_month(int ra_month) {
		Livedata.ra_month = ra_month;
	}
	public static int getRa_year() {
		return ra_year;
	}
	public static void setRa_year(int ra_year) {
		Livedata.ra_year = ra_year;
	}
	public static int getLd_bs() {
		return ld_bs;
	}
	public static void setLd_bs(int ld_bs) {
		Livedata.ld_bs = ld_bs;
	}
	public static int getLd_bs1() {
		return ld_bs1;
	}
	public static void setLd_bs1(int ld_bs1) {
		Livedata.ld_bs1 = ld_bs1;
	}
	public static int getLd_bs2() {
		return ld_bs2;
	}
	public static void setLd_bs2(int ld_bs2) {
		Livedata.ld_bs2 = ld_bs2;
	}
	public static int getRa_rate() {
		return ra_rate;
	}
	public static void setRa_rate(int ra_rate) {
		Livedata.ra_rate = ra_rate;
	}
	/**
	 * ver_returnroot starts false at class load, and init does not reset it.
	 */
	public static boolean isVer_returnroot() {
		return ver_returnroot;
	}
	public static void setVer_returnroot(boolean ver_returnroot) {
		Livedata.ver_returnroot = ver_returnroot;
	}
	public static String getNewver_wh0260() {
		return newver_wh0260;
	}
	public static void setNewver_wh0260(String newver_wh0260) {
		Livedata.newver_wh0260 = newver_wh0260;
	}
	public static int getLd_pm25() {
		return ld_pm25;
	}
	public static void setLd_pm25(int ld_pm25) {
		Livedata.ld_pm25 = ld_pm25;
	}
	public static int getLd_pm10() {
		return ld_pm10;
	}
	public static void setLd_pm10(int ld_pm10) {
		Livedata.ld_pm10 = ld_pm10;
	}
	public static int getLd_soil() {
		return ld_soil;
	}
	public static void setLd_soil(int ld_soil) {
		Livedata.ld_soil = ld_soil;
	}
	/**
	 * These are plain ints, and nothing here restricts them to 0, 1 or 255.
	 */
	public static int getLd_2650ty() {
		return ld_2650ty;
	}

	public static void setLd_2650ty(int ld_2650ty) {
		Livedata.ld_2650ty = ld_2650ty;
	}

	public static int getLd_is40() {
		return ld_is40;
	}

	public static void setLd_is40(int ld_is40) {
		Livedata.ld_is40 = ld_is40;
	}

	public static int getLd_is41() {
		return ld_is41;
	}

	public static void setLd_is41(int ld_is41) {
		Livedata.ld_is41 = ld_is41;
	}

	public static int getLd_is51() {
		return ld_is51;
	}

	public static void setLd_is51(int ld_is51) {
		Livedata.ld_is51 = ld_is51;
	}
}
