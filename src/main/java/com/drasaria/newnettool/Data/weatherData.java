/*
 * Holds one weather station's current readings and the time series behind them. Scalar readings
 * are stored as strings, most in paired unit variants such as C and F, Kph and Mph, or Mb and In.
 * Each series is a list of dataEntry points. An instance initializer gives every field a
 * placeholder: "-99" for readings, "error" for the station, a zeroed date and time, and empty
 * lists. A new object therefore reads as unfilled rather than null. All fields are public with no
 * accessors, so callers read and write them directly.
 */
package com.drasaria.newnettool.Data;

import java.util.ArrayList;
import java.util.List;

public class weatherData {
    //object to save currently loaded weather station data
    
    public weatherData(){
        // The constructor body runs after the instance initializer below, so these two lists
        // replace ones it already created. Both still start empty.
        rainRateDataM = new ArrayList<>();
        totalRainDataI = new ArrayList<>();
    }

    /**
     * errorResult starts as true and errorType as "none" through the initializer below, so a
     * caller storing a good result has to set them itself.
     */
    public boolean errorResult;
    public String errorType;

    //Basic info
    public String stationId;
    public String date;
    public String time;
    public String temperatureC;
    public String temperatureF;
    public String dewPointC;
    public String dewPointF;
    public String relHumidity;
    public String pressureMb;
    public String pressureIn;
    public String windDir;
    public String windDegree;
    public String windSpeedKph;
    public String windSpeedMph;
    public String windGustKph;
    public String windGustMph;
    public String feelsLikeC;
    public String feelsLikeF;
    public String solarRad;
    public String UVI;
    public String rainRateM;
    public String rainRateI;
    public String rainDayM;
    public String rainDayI;

    //data sets
    public List<dataEntry> tempDataM;
    public List<dataEntry> tempDataI;
    public List<dataEntry> dewPointDataM;
    public List<dataEntry> dewPointDataI;
    public List<dataEntry> humidityData;
    public List<dataEntry> pressDataM;
    public List<dataEntry> pressDataI;
    public List<dataEntry> windDirData;
    public List<dataEntry> windSpeedDataM;
    public List<dataEntry> windSpeedDataI;
    public List<dataEntry> windGustDataM;
    public List<dataEntry> windGustDataI;
    public List<dataEntry> solarRadData;
    public List<dataEntry> UVIData;
    public List<dataEntry> rainRateDataM;
    public List<dataEntry> rainRateDataI;
    public List<dataEntry> totalRainDataM;
    public List<dataEntry> totalRainDataI;
    




    //default values
    {
        // This block runs before the constructor body for every instance. "-99" is the placeholder
        // for any reading not yet filled in, so code that parses these strings as numbers will see
        // -99 rather than a blank.
        errorResult = true;
        errorType = "none";
        //Basic info
        stationId = "error";
        date = "0/0/0";
        time = "0:0";
        temperatureC = "-99";
        temperatureF = "-99";
        dewPointC = "-99";
        dewPointF = "-99";
        relHumidity = "-99";
        pressureMb = "-99";
        pressureIn = "-99";
        windDir = "-99";
        windDegree = "-99";
        windSpeedKph = "-99";
        windSpeedMph = "-99";
        windGustKph = "-99";
        windGustMph = "-99";
        feelsLikeC = "-99";
        feelsLikeF = "-99";
        solarRad = "-99";
        UVI = "-99";
        rainRateM = "-99";
        rainRateI = "-99";
        rainDayM = "-99";
        rainDayI = "-99";


        // Every series starts as an empty list, never null, so callers can add to or iterate over
        // it straight away.
        tempDataM = new ArrayList<>();
        tempDataI = new ArrayList<>();
        dewPointDataM = new ArrayList<>();
        dewPointDataI = new ArrayList<>();
        humidityData = new ArrayList<>();
        pressDataM = new ArrayList<>();
        pressDataI = new ArrayList<>();
        windDirData = new ArrayList<>();
        windSpeedDataM = new ArrayList<>();
        windSpeedDataI = new ArrayList<>();
        windGustDataM = new ArrayList<>();
        windGustDataI = new ArrayList<>();
        solarRadData = new ArrayList<>();
        UVIData = new ArrayList<>();
        rainRateDataM = new ArrayList<>();
        rainRateDataI = new ArrayList<>();
        totalRainDataM = new ArrayList<>();
        totalRainDataI = new ArrayList<>();
    }
    
}
