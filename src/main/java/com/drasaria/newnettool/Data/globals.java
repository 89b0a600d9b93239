package com.drasaria.newnettool.Data;

import java.util.List;

//a storage class to store user specific data to be used across all activities
public class globals {
    /**
     * Static state shared by all activities. It lasts only as long as the process, and nothing
     * here saves it.
     */
    public static String tempUnit = "Celsius";
    public static String speedUnit = "kph";
    public static String pressureUnit = "hPa";
    public static String rainUnit = "mm";
    public static String registrationID = "N/A";
    public static String registrationPW = "N/A";
    public static boolean regSuccess = false;
    /**
     * savedDevices and savedData start as null until assigned.
     */
    public static List<deviceInfo> savedDevices;
    public static boolean listLoaded = false;
    public static weatherData savedData;
    
}
