package com.drasaria.newnettool.Sock;

/**
 * Calibration values held in static fields, so there is one set per process. Until init() runs,
 * every field is 0, not the invalid marker.
 */
public class Calibration {

  //variable for Calibation data

  // outdoor humi. value
  private static int cr_outhumi_val;
  // in door humi
  private static int cr_inhumi_val;
  // out door temp.
  private static int cr_outtemp_val;
  // in door temp.
  private static int cr_intemp_val;
  // absolute baro.
  private static int cr_abs_val;
  // relative baro.
  private static int cr_rel_val;
  // wind dir.
  private static int cr_windir_val;
  // solar rad.
  private static int cr_1wm2_val;
  // solar rad. gain value
  private static int cr_solar_gain;
  // uv gain value
  private static int cr_uv_gain;
  // wind speed gain value
  private static int cr_wind_gain;
  // rain gain value
  private static int cr_rain_gain;
  // invalid data
  public final static int INVALID_DATA   = (0xFFFF);

  /**
   * Resets every calibration value to its invalid marker, discarding any values set earlier.
   */
  public static void init(){

    cr_outhumi_val   = INVALID_DATA;	//out door humi.
    cr_inhumi_val    = INVALID_DATA;	//in door humi
    // Integer division gives 32767 for the two temperatures, so a check against INVALID_DATA
    // (65535) does not match them after init().
    cr_outtemp_val   = (INVALID_DATA/2);				    // out door temp
    cr_intemp_val    = (INVALID_DATA/2);					    // in door temp
    cr_abs_val       = INVALID_DATA;	// absolute baro
    cr_rel_val       = INVALID_DATA;						//relative baro
    cr_windir_val    = INVALID_DATA;	//wind dir
    cr_1wm2_val      = INVALID_DATA;			// solar rad
    cr_solar_gain    = INVALID_DATA;						// solar rad gain value
    cr_uv_gain       = INVALID_DATA;							// uv gain value
    cr_wind_gain     = INVALID_DATA;					// wind speed gain value
    cr_rain_gain     = INVALID_DATA;						// rain gain value

  }
  /**
   * Getters return the stored value as is. Setters accept any int without a range check, including
   * the invalid markers.
   */
  public static int getCr_outhumi_val() {
    return cr_outhumi_val;
  }

  public static void setCr_outhumi_val(int cr_outhumi_val) {
    Calibration.cr_outhumi_val = cr_outhumi_val;
  }

  public static int getCr_inhumi_val() {
    return cr_inhumi_val;
  }

  public static void setCr_inhumi_val(int cr_inhumi_val) {
    Calibration.cr_inhumi_val = cr_inhumi_val;
  }

  public static int getCr_outtemp_val() {
    return cr_outtemp_val;
  }

  public static void setCr_outtemp_val(int cr_outtemp_val) {
    Calibration.cr_outtemp_val = cr_outtemp_val;
  }

  public static int getCr_intemp_val() {
    return cr_intemp_val;
  }

  public static void setCr_intemp_val(int cr_intemp_val) {
    Calibration.cr_intemp_val = cr_intemp_val;
  }

  public static int getCr_abs_val() {
    return cr_abs_val;
  }

  public static void setCr_abs_val(int cr_abs_val) {
    Calibration.cr_abs_val = cr_abs_val;
  }

  public static int getCr_rel_val() {
    return cr_rel_val;
  }

  public static void setCr_rel_val(int cr_rel_val) {
    Calibration.cr_rel_val = cr_rel_val;
  }

  public static int getCr_windir_val() {
    return cr_windir_val;
  }

  public static void setCr_windir_val(int cr_windir_val) {
    Calibration.cr_windir_val = cr_windir_val;
  }

  public static int getCr_1wm2_val() {
    return cr_1wm2_val;
  }

  public static void setCr_1wm2_val(int cr_1wm2_val) {
    Calibration.cr_1wm2_val = cr_1wm2_val;
  }

  public static int getCr_solar_gain() {
    return cr_solar_gain;
  }

  public static void setCr_solar_gain(int cr_solar_gain) {
    Calibration.cr_solar_gain = cr_solar_gain;
  }

  public static int getCr_uv_gain() {
    return cr_uv_gain;
  }

  public static void setCr_uv_gain(int cr_uv_gain) {
    Calibration.cr_uv_gain = cr_uv_gain;
  }

  public static int getCr_wind_gain() {
    return cr_wind_gain;
  }

  public static void setCr_wind_gain(int cr_wind_gain) {
    Calibration.cr_wind_gain = cr_wind_gain;
  }

  public static int getCr_rain_gain() {
    return cr_rain_gain;
  }

  public static void setCr_rain_gain(int cr_rain_gain) {
    Calibration.cr_rain_gain = cr_rain_gain;
  }
}
