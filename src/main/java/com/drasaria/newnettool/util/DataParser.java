/*
 * Turns one day of comma-separated weather-station history text into a weatherData holding the
 * latest reading and chart series for each field. getWeatherData first calls formatter, which
 * strips markup and the first two lines and fills the static column table titpositon; parser then
 * splits each row, and that table says which field holds which value. The last row becomes the
 * current reading, with imperial values converted and formatted as strings. Every row becomes
 * dataEntry points built from a shared row counter and timeParser's numeric time. An empty body is
 * flagged through the static isPreviousDay, and checkURLDate separately compares a row's
 * timestamps with the present UTC hour.
 */
package com.drasaria.newnettool.util;

import com.drasaria.newnettool.Data.dataEntry;
import com.drasaria.newnettool.Data.weatherData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 解析返回的历史数据，支持一天的历史数据
 */
public class DataParser {

    //没有历史数据时置为true，需要查前一天
    public static boolean isPreviousDay;

    //各列标题在数据行中的位置，由formatter填入
    private static int[] titpositon;

    /**
     * Builds the whole result in one pass, and it must go through formatter before any parser call
     * because the index table read below is filled there. A row with too few columns or
     * non-numeric text makes array indexing or Float.parseFloat throw, since no exception is
     * caught here.
     */
    public static weatherData getWeatherData(String UrlResponse,String StationID)
    {
        // When there are no data rows, errorResult and errorType are the only fields set; every
        // reading and list keeps whatever weatherData gives it on construction.
        weatherData result = new weatherData();
        //-----------温度----------
        //摄氏度
        List<dataEntry> tempMHist = new ArrayList<>();
        //华氏度
        List<dataEntry> tempIHist = new ArrayList<>();
        //-----------露点----------
        //摄氏度
        List<dataEntry> dewPointMHist = new ArrayList<>();
        //华氏度
        List<dataEntry> dewPointIHist= new ArrayList<>();
        //-----------湿度------------
        List<dataEntry> humidityHist= new ArrayList<>();
        //-----------气压------------
        //公制
        List<dataEntry> pressMHist= new ArrayList<>();
        //英制
        List<dataEntry> pressIHist= new ArrayList<>();
        //-----------风向------------
        List<dataEntry> windDirDHist= new ArrayList<>();
        //-----------风速-----------
        //公里每小时——公制
        List<dataEntry> windSpeedMHist= new ArrayList<>();
        //阵风——公制
        List<dataEntry> windGustMHist= new ArrayList<>();
        //英里每小时——英制
        List<dataEntry> windSpeedIHist= new ArrayList<>();
        //阵风——英制
        List<dataEntry> windGustIHist= new ArrayList<>();
        //-----------降雨-----------
        //小时降雨率——公制
        List<dataEntry> rainRateMHist= new ArrayList<>();
        //全天总降雨率——公制
        List<dataEntry> totalRainMHist= new ArrayList<>();
        //小时降雨率——英制
        List<dataEntry> rainRateIHist= new ArrayList<>();
        //全天总降雨率——英制
        List<dataEntry> totalRainIHist= new ArrayList<>();
        //-----------太阳辐射-----------
        List<dataEntry> solarRadHist= new ArrayList<>();
        //-----------紫外线指数-----------
        List<dataEntry> UVIHist= new ArrayList<>();
        //-----------计数器-----------
        int counter = 0;
        //-----------------------------------------------------------------------

        //处理返回的http数据
        ArrayList<String> response = formatter(UrlResponse);

        //---------------提前确保字符串数字精度----------
        DecimalFormat dfOne = new DecimalFormat("#.#");
        // "#.#" keeps at most one decimal and "#.##" at most two, dropping trailing zeros, so 68.0
        // prints as "68" and 29.9139 as "29.91".
        DecimalFormat dfTwo = new DecimalFormat("#.##");

        //---------------处理当前（最新）数据---------
        if (response.size()==0) {
            //返回没有历史数据（向前一天检查数据）
            result.errorResult = true;
            result.errorType = "checkPreviousDay";

            // Only ever set to true here, and nothing in this class sets it back to false, so
            // after one empty day it stays true for later calls as well.
            isPreviousDay = true;

        }else {

            //------------公用的------------
            //获取最后一条数据/当前数据
            String last = response.get(response.size() - 1);
            //返回数据有效
            result.errorResult = false;
            //解析存放所有数组值得   数组
            String[] currentData = parser(last);

            //当前的时间
            String currentTimeWhole = currentData[titpositon[0]];
            // The time column holds a date and a time separated by one space: year-month-day, then
            // hours:minutes with any further parts.
            String[] currentTimeSplit = currentTimeWhole.split(" ");
            //---------------------------------------------------------------------下面几行是*当前*数据----
            //日期
            String currentDate = currentTimeSplit[0];
            String[] currentDateSplit = currentDate.split("-");
            // Reorders the three dash-separated parts from year, month, day into month/day/year.
            String recombinedDate = currentDateSplit[1] + "/" + currentDateSplit[2] + "/" + currentDateSplit[0];
            //时间
            String currentTime = currentTimeSplit[1];
            String[] currentTimeParts = currentTime.split(":");
            // Keeps only hours and minutes, so 13:45:00 becomes 13:45.
            String shortTime = currentTimeParts[0] + ":" + currentTimeParts[1];

            //--当前数值（摄氏）温度
            String currentTempM;
            // A column is read only when its index is positive. indexOf gives -1 for a missing
            // title, and so does index 0 by this test; in those cases the text "-99" is used,
            // which still parses as a number below.
            if (titpositon[1] > 0) {
                currentTempM = currentData[titpositon[1]];
            } else {
                currentTempM = "-99";
            }
            //独立字符串映射成float类型现在的数值（摄氏）温度
            float currentTempMFloat = Float.parseFloat(currentTempM);
            //根据摄氏度算出华氏度的值
            float currentTempIFloat = (9 * currentTempMFloat / 5) + 32;
            //独立字符串映射成float类型现在的半精度数值（华氏）温度
            String currentTempI = dfOne.format(currentTempIFloat);

            //--当前数值（摄氏）露点
            String currentDewPoint;
            // Dew point follows the temperature pattern: the Celsius text is kept and Fahrenheit
            // comes from 9C/5 + 32, so 20 gives 68, printed "68", while the -99 fallback gives
            // -146.2.
            if (titpositon[2] > 0) {
                currentDewPoint= currentData[titpositon[2]];
            } else {
                currentDewPoint= "-99";
            }
            //独立字符串映射成float类型现在的数值（摄氏）露点
            float currentDewPointMFloat = Float.parseFloat(currentDewPoint);
            //根据摄氏度算出华氏度的值
            float currentDewPointIFloat = (9 * currentDewPointMFloat / 5) + 32;
            //独立字符串映射成float类型现在的半精度数值（华氏）露点
            String currentDewPointI = dfOne.format(currentDewPointIFloat);

            //-当前数值湿度
            String currentTempH;
            // Humidity comes from slot 8 and is kept as the raw text, with no conversion.
            if (titpositon[8] > 0) {
                currentTempH = currentData[titpositon[8]];
            } else {
                currentTempH= "-99";
            }

            //-当前数值气压
            String currentTempP;
            // Below, hPa times 0.029529987 gives inHg to two decimals: 1013 gives 29.9139, printed
            // "29.91".
            if (titpositon[3] > 0) {
                currentTempP= currentData[titpositon[3]];
            } else {
                currentTempP= "-99";
            }
            //hPa转为英制（inHg）气压
            String currentTempPI= dfTwo.format(0.029529987F*Float.parseFloat(currentTempP));

            //-当前风向
            String currentWindDir;
            // The current reading takes slot 4, the WindDirection column, and keeps it as unparsed
            // text, while the history loop charts slot 5, WindDirectionDegrees.
            if (titpositon[4] > 0) {
                currentWindDir= currentData[titpositon[4]];
            } else {
                currentWindDir= "-99";
            }

            //-当前风速
            String currentWindSpeed;
            if (titpositon[6] > 0) {
                currentWindSpeed= currentData[titpositon[6]];
            } else {
                currentWindSpeed= "-99";
            }
            //-当前风速英制
            float currentWindSpeedFloatI=Float.parseFloat(currentWindSpeed)/1.609F;
            // The line above divides km/h by 1.609 to get mph, so 16.09 gives 10.0, printed "10".
            // The gust below uses the same divisor.
            String currentWindSpeedI =dfOne.format(currentWindSpeedFloatI);

            //-当前风速阵风
            String currentWindGust;
            if (titpositon[7] > 0) {
                currentWindGust = currentData[titpositon[7]];
            } else {
                currentWindGust = "-99";
            }
            //-当前风速阵风英制
            float currentWindGustFloatI=Float.parseFloat(currentWindGust)/1.609F;
            String currentWindGustI =dfOne.format(currentWindGustFloatI);

            //-当前太阳辐射
            String currentSolarRad;
            if (titpositon[13] > 0) {
                currentSolarRad= currentData[titpositon[13]];
            } else {
                currentSolarRad= "-99";
            }

            //-当前雨量
            String currentRainRate;
            if (titpositon[9] > 0) {
                currentRainRate = currentData[titpositon[9]];
            } else {
                currentRainRate = "-99";
            }
            //-当前雨量英制
            float currentRainRateFloatI=Float.parseFloat(currentRainRate)/25.4F;
            // The line above divides millimetres by 25.4 to get inches to two decimals, so 12.7
            // gives "0.5". Daily total rain is converted the same way.
            String currentRainRateI =dfTwo.format(currentRainRateFloatI);

            //-当前总雨量
            String currentTotalRain;
            if (titpositon[12] > 0) {
                currentTotalRain = currentData[titpositon[12]];
            } else {
                currentTotalRain= "-99";
            }
            //-当前总雨量英制
            float currentTotalRainFloatI=Float.parseFloat(currentTotalRain)/25.4F;
            String currentTotalRainI =dfTwo.format(currentTotalRainFloatI);

            //------------现在的数据----------
            result.stationId = StationID;//数据来源电台编号
            result.date = recombinedDate;
            result.time = shortTime;
            result.temperatureC = currentTempM;
            result.temperatureF = currentTempI;//现在的数值（华氏）温度
            result.dewPointC = currentDewPoint;
            result.dewPointF = currentDewPointI;//现在的数值（华氏）露点
            result.relHumidity = currentTempH;//现在的湿度
            result.pressureMb = currentTempP;
            result.pressureIn = currentTempPI;//现在的气压
            result.windDir = currentWindDir;//现在的风向
            result.windSpeedKph = currentWindSpeed;
            result.windSpeedMph=currentWindSpeedI;
            result.windGustKph = currentWindGust;
            result.windGustMph=currentWindGustI;//现在的阵风
            result.solarRad = currentSolarRad;

            result.rainRateM = currentRainRate;
            result.rainRateI=currentRainRateI;
            result.rainDayM = currentTotalRain;
            result.rainDayI=currentTotalRainI;
            //---------------------------------------------------上面这几行是*当前*数据-----
            //
            //
            //---------------------------------------------------------------------下面几行是*历史*数据-----
            //------------for循环把数据压到曲线组
            for (String line : response) {
                //解析存放所有数组值得   数组
                String[] tempData = parser(line);

                //-------------------时间----------
                float totalTime = timeParser(tempData[0]);

                //-----------温度----------
                //-摄氏温度
                //拿出摄氏温度（摄氏度）
                String tempM;
                // Each row's time always comes from column 0 through timeParser rather than
                // through the Time slot, so column 0 must hold a date and a time separated by a
                // space, or parsing fails.
                if (titpositon[1] > 0) {
                    tempM = tempData[titpositon[1]];
                } else {
                    tempM = "-99";
                }
                //转float温度摄氏度
                float tempMFloat = Float.parseFloat(tempM);
                //放入tempMHist---摄氏度 （摄氏历史温度）
                dataEntry tempPoint = new dataEntry(counter, tempMFloat, totalTime);
                // counter is the row position starting at 0, so points from one row share one
                // counter value and one time across all lists; the third row, for example, gives
                // counter 2.
                tempMHist.add(tempPoint);

                //-华氏温度
                //转float温度华氏度
                float tempIFloat = (9 * tempMFloat / 5) + 32;
                //放入tempIHist---华氏度 （华氏历史温度）
                dataEntry tempIPoint = new dataEntry(counter, tempIFloat, totalTime);
                tempIHist.add(tempIPoint);

                //-------------露点------------摄氏
                //拿出露点摄氏（摄氏）
                String dewPoint;
                if (titpositon[2] > 0) {
                    dewPoint = tempData[titpositon[2]];
                } else {
                    dewPoint = "-99";
                }
                //转float露点摄氏度
                float dewPointFloatM = Float.parseFloat(dewPoint);
                //放入dewPointMHist---摄氏度 （历史露点）
                dataEntry dewPointMPoint = new dataEntry(counter, dewPointFloatM, totalTime) ;
                dewPointMHist.add(dewPointMPoint);

                //-华氏露点-----
                //转float露点华氏度
                float dewPointFloatI = (9*dewPointFloatM / 5) + 32;
                //放入dewPointIHist---华氏度 （历史露点）
                dataEntry dewPointIPoint = new dataEntry( counter,dewPointFloatI, totalTime);
                dewPointIHist.add(dewPointIPoint);

                //-------------湿度---------
                //拿出湿度
                String tempH;
                if (titpositon[8] > 0) {
                    tempH= tempData[titpositon[8]];
                } else {
                    tempH= "-99";
                }
                //转float湿度
                float humFloat = Float.parseFloat(tempH);
                //放hum （历史湿度）
                dataEntry humPoint = new dataEntry( counter,humFloat, totalTime);
                humidityHist.add(humPoint);

                //-------------气压---------公制
                //拿出公制气压
                String tempP;
                if (titpositon[3] > 0) {
                    tempP= tempData[titpositon[3]];
                } else {
                    tempP= "-99";
                }

                //转float气压
                float pressFloat = Float.parseFloat(tempP);
                // The pressure history keeps hPa as a float and derives inHg with the same factor
                // used for the current value.
                dataEntry pressPoint = new dataEntry( counter,pressFloat, totalTime);
                pressMHist.add(pressPoint);

                // hPa 转 inHg
                float pressIFloat = 0.029529987f*pressFloat;
                //放入历史气压（英制）
                dataEntry pressIPoint = new dataEntry( counter,pressIFloat, totalTime);
                pressIHist.add(pressIPoint);

                //----------------风向----------------
                //拿出风向（度）
                String tempWindDir;
                // A missing degree column becomes "-32768", the same text the skip test checks, so
                // rows without a direction add nothing to windDirDHist; that list can be shorter
                // than the others, with gaps in its counter values.
                if (titpositon[5] > 0) {
                    tempWindDir= tempData[titpositon[5]];
                } else {
                    tempWindDir= "-32768";
                }

                // The comparison is on exact text, so a value such as "-32768.0" is not skipped
                // and is charted.
                if (tempWindDir.equals("-32768")) {
                    //do nothing with NaN data
                } else {
                    //转float风向
                    float windDirFloat = Float.parseFloat(tempWindDir);
                    //放入风向
                    dataEntry windDirPoint = new dataEntry( counter,windDirFloat, totalTime);
                    windDirDHist.add(windDirPoint);
                }

                //-----------风速------------公制
                //拿出风速公制
                String tempWindSpeed;
                if (titpositon[6] > 0) {
                    tempWindSpeed= tempData[titpositon[6]];
                } else {
                    // Here a missing column becomes "-32768", which nothing skips, so it is
                    // charted as -32768 km/h and about -20365 mph.
                    tempWindSpeed= "-32768";
                }
                //转float风速
                float windSpeedFloat = Float.parseFloat(tempWindSpeed);
                dataEntry windSpeedPoint = new dataEntry( counter,windSpeedFloat, totalTime);
                windSpeedMHist.add(windSpeedPoint);

                //-----------风速-----英制
                //------算出风速 英制-------
                float windSpeedFloatI = windSpeedFloat/1.609f;
                //放入风速 英制
                dataEntry windSpeedIPoint = new dataEntry( counter,windSpeedFloatI, totalTime);
                windSpeedIHist.add(windSpeedIPoint);

                //-----------风速 阵风-----公制
                //拿出阵风
                String tempWindGust;
                if (titpositon[7] > 0) {
                    tempWindGust = tempData[titpositon[7]];
                } else {
                    // A missing gust column gives "-99", which passes the test below and is
                    // charted; only rows whose gust text equals one of the two literals compared
                    // next are left out.
                    tempWindGust = "-99";
                }

                //如果不是 NaN----放入风速 阵风公制
                if (tempWindGust.equals("-1608.8") || tempWindGust.equals("-1607.4")) {
                    //无效数据，跳过
                } else {
                    //转float风速
                    float windGustFloat = Float.parseFloat(tempWindGust);
                    //放入风速 阵风公制
                    dataEntry windGustPoint = new dataEntry( counter,windGustFloat, totalTime);
                    // Gust points are added in pairs, metric then imperial, so windGustMHist and
                    // windGustIHist always have equal length and matching counters.
                    windGustMHist.add(windGustPoint);

                    //-----------风速 阵风-----英制
                    //------算出风速 阵风 英制-------
                    float windGustFloatI = windGustFloat/1.609f;
                    //放入风速 阵风 英制
                    dataEntry windGustPointI = new dataEntry( counter,windGustFloatI, totalTime);
                    windGustIHist.add(windGustPointI);
                }

                //---------------------太阳辐射---------
                //拿出太阳辐射
                String tempSolarRad;
                if (titpositon[13] > 0) {
                    tempSolarRad= tempData[titpositon[13]];
                } else {
                    tempSolarRad= "-99";
                }
                //转float太阳辐射
                float solarRadFloat = Float.parseFloat(tempSolarRad);
                //放入太阳辐射
                dataEntry solarRadPoint = new dataEntry(counter,solarRadFloat, totalTime);
                solarRadHist.add(solarRadPoint);

                //-----------每小时雨量---------公制
                //拿出雨量公制
                String tempRainRate;
                if (titpositon[9] > 0) {
                    tempRainRate = tempData[titpositon[9]];
                } else {
                    tempRainRate = "-99";
                }

                //转float雨量
                float rainRateFloat = Float.parseFloat(tempRainRate);
                //放入雨量
                dataEntry rainRatePoint =  new dataEntry(counter, rainRateFloat, totalTime);
                // Hourly rain is charted as given in millimetres, and its inch series divides by
                // 25.4.
                rainRateMHist.add(rainRatePoint);

                //---------------------雨量------英制
                //------算出雨量-------
                float rainRateFloatI = rainRateFloat/25.4f;
                //放入雨量 英制
                dataEntry rainRatePointI = new dataEntry( counter,rainRateFloatI, totalTime);
                rainRateIHist.add(rainRatePointI);

                //-------------一天的总降雨-------------公制
                //拿出总雨量公制
                String totalRain;
                if (titpositon[12] > 0) {
                    totalRain = tempData[titpositon[12]];
                } else {
                    totalRain= "-99";
                }

                //转float雨量
                float totalRainFloat = Float.parseFloat(totalRain);
                //放入雨量
                dataEntry totalRainPoint =  new dataEntry(counter, totalRainFloat, totalTime);
                // The daily total is charted per row as given, and its inch series uses the same
                // 25.4 divisor.
                totalRainMHist.add(totalRainPoint);

                //---------------------雨量------英制
                //------算出雨量-------
                float totalRainFloatI = totalRainFloat/25.4f;
                //放入总雨量 英制
                dataEntry totalRainPointI = new dataEntry( counter,totalRainFloatI, totalTime);
                totalRainIHist.add(totalRainPointI);

                // Incremented once per row even when direction or gust points were skipped, so
                // counter keeps matching the row position.
                counter++;
            }

            // Set again after the loop; it is already false from the start of this branch.
            result.errorResult = false;

            result.solarRadData = solarRadHist;
            // UVIHist gets no entries in this method, so UVIData is assigned an empty list.
            result.UVIData = UVIHist;
            result.humidityData = humidityHist;

            // Lists are assigned as built; windDirData has no imperial twin because degrees need
            // no conversion.
            result.tempDataM = tempMHist;
            result.dewPointDataM = dewPointMHist;
            result.pressDataM = pressMHist;
            result.windDirData = windDirDHist;
            result.windSpeedDataM = windSpeedMHist;
            result.windGustDataM = windGustMHist;
            result.rainRateDataM = rainRateMHist;
            result.totalRainDataM = totalRainMHist;

            result.tempDataI = tempIHist;
            result.dewPointDataI = dewPointIHist;
            result.pressDataI = pressIHist;
            result.windSpeedDataI = windSpeedIHist;
            result.windGustDataI = windGustIHist;
            result.rainRateDataI = rainRateIHist;
            result.totalRainDataI = totalRainIHist;

            //---------------------------------------------------上面这几行是*历史*数据-----
        }

        // For an empty body the returned object carries errorResult true and errorType
        // "checkPreviousDay" and nothing else set here.
        return result;
    }

    /**
     * Removes the first line and the header row from the data and records the column positions
     */
    //去掉头部，记录各列标题的位置
    public static ArrayList<String> formatter(String UrlResponse) {

        //去掉没用的<br>符号
        String cleanedResponse = UrlResponse.replaceAll("\n<br>\n", "\n").replaceAll("<br>", "");

        //按行切割
        String[] lines = cleanedResponse.split(System.getProperty("line.separator"));

        //转化为ArrayList，通过list.remove(0)去除第一行
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(lines));
        // Lines were split on the platform line separator after <br> removal, so the body must use
        // that separator. The first line is dropped unread and the next is taken as the title row;
        // a body with fewer than two lines makes list.get(0) throw IndexOutOfBoundsException.
        list.remove(0);

        //标题行，记录各列的位置（找不到为-1）
        String[] tit = list.get(0).split(",");
        // indexOf compares whole comma-separated fields exactly, so titles must match case and
        // carry no surrounding spaces. A duplicated title resolves to its first position, and a
        // missing one to -1.
        ArrayList<String> list1 = new ArrayList<String>(Arrays.asList(tit));
        // Sixteen slots in a fixed order; getWeatherData reads slots 0 to 9, 12 and 13, and the
        // rest are filled but not read in this class.
        titpositon = new int[16];
        // The array is static and replaced on every call, so it describes only the most recently
        // formatted response, and concurrent calls on different threads share it.
        titpositon[0] = list1.indexOf("Time");
        titpositon[1] = list1.indexOf("TemperatureC");
        titpositon[2] = list1.indexOf("DewpointC");
        titpositon[3] = list1.indexOf("PressurehPa");
        titpositon[4] = list1.indexOf("WindDirection");
        titpositon[5] = list1.indexOf("WindDirectionDegrees");
        titpositon[6] = list1.indexOf("WindSpeedKMH");
        titpositon[7] = list1.indexOf("WindSpeedGustKMH");
        titpositon[8] = list1.indexOf("Humidity");
        titpositon[9] = list1.indexOf("HourlyPrecipMM");
        titpositon[10] = list1.indexOf("Conditions");
        titpositon[11] = list1.indexOf("Clouds");
        titpositon[12] = list1.indexOf("dailyrainMM");
        titpositon[13] = list1.indexOf("SolarRadiationWatts/m^2");
        titpositon[14] = list1.indexOf("SoftwareType");
        titpositon[15] = list1.indexOf("DateUTC");

        //去掉标题行
        list.remove(0);
        // After this second removal the list holds only data rows in the order received; trailing
        // empty lines are already gone because String.split drops trailing empty strings.
        return list;
    }

    /**
     * Parses a line of comma separated data into a String[] of the items
     */
    //解析字符串的数据，按逗号切割成数组
    public static String[] parser(String input) {

        // A plain split on commas with no quote handling. Trailing empty fields are dropped, so a
        // row ending in empty columns is shorter and a high index into it throws
        // ArrayIndexOutOfBoundsException.
        String[] results = input.split(",");

        return results;
    }


    /**
     * Converts the time part of a "date time" value to a float
     * (hour * 100 + minutes as a fraction of 100)
     */
    //转换时间到float
    public static float timeParser(String input) {

        // Expects "date time" with one space, then hours:minutes, and ignores seconds. Minutes are
        // scaled to hundredths of an hour, so 13:45 gives 1300 + 45/60*100 = 1375 and 00:30 gives
        // 50, keeping values increasing through the day.
        float totalTime;

        //------根据空格区分日期和时间
        String[] fullDate = input.split(" ");

        //------根据：区分时分秒
        String[] timeParts = fullDate[1].split(":");

        //-----小时转float
        float hourFloat = Float.parseFloat(timeParts[0]);

        //-----分钟转为一百的比例
        float minFloat = (((Float.parseFloat(timeParts[1]))/ 60f) * 100f);

        //小时乘100加分钟
        totalTime = hourFloat * 100f + minFloat;

        return totalTime;
    }

    //比较当前UTC时间与传入的URL时间，判断是否需要查下一天
    public static  String checkURLDate(String urlLocalDate,String urlUTCDate){

        Date date = new Date();
        // Returns either "checkNextDay" or this default. Both inputs must be a date, one space,
        // then an hour followed by a colon, or the splits and parseInt calls throw.
        String resultCheckURLDate = "none";

        //格式：2019-04-02 13
        SimpleDateFormat timeUTCFormatter = new SimpleDateFormat("yyyy-MM-dd HH");
        // Formats the current moment in UTC as "yyyy-MM-dd HH", so the date part can be compared
        // as text with the passed UTC date, which must therefore use the same zero-padded
        // year-month-day layout.
        timeUTCFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeUTCString = timeUTCFormatter.format(new Date());

        String[] urlUTCDateTemp = timeUTCString.split(" ");
        String urlUTCDateDate = urlUTCDateTemp[0];
        String urlUTCDateTime = urlUTCDateTemp[1];

        // The current UTC hour, from 0 to 23, taken from the second part of that string.
        int timeHourInt = Integer.parseInt(urlUTCDateTime);

        //——————————————传进来的UTC时间
        String[] urlUTCDateTemp1 =  urlUTCDate.split(" ");
        String urlUTCDateDate1 = urlUTCDateTemp1[0];
        String url = urlUTCDateTemp1[1];
        String[] urlUTCDateTemp2 =  url.split(":");
        String urlUTCDateTime1 = urlUTCDateTemp2[0];
        int urlUTCHourInt = Integer.parseInt(urlUTCDateTime1);

        //——————————————传进来的本地时间
        String[] urlLocalDateSplit = urlLocalDate.split(" ");
        String urlLocalDateDate = urlLocalDateSplit[0];
        String urlLocalTime = urlLocalDateSplit[1];
        String[] urlLocalTimeSplit = urlLocalTime.split(":");
        String urlLocalHour = urlLocalTimeSplit[0];
        int urlLocalHourInt = Integer.parseInt(urlLocalHour);

        // Any textual difference in the date part, whether earlier or later, gives "checkNextDay"
        // without looking at hours.
        if (!urlUTCDateDate.equals(urlUTCDateDate1)){

            resultCheckURLDate = "checkNextDay";

        }else{
            //判断时间，遵从时差的概念
            if (timeHourInt>urlUTCHourInt) {
                int timeHourDiff;
                int urlLocalHour1;
                // With equal dates and UTC ahead, the same number of hours is added to the local
                // hour, and a sum past 23 means the local day has rolled over. For example,
                // current UTC hour 15, passed UTC hour 10 and local hour 20 give 20 + 5 = 25, so
                // "checkNextDay"; an equal or later passed hour leaves "none".
                timeHourDiff = timeHourInt-urlUTCHourInt;
                urlLocalHour1 = urlLocalHourInt+timeHourDiff;
                if ( urlLocalHour1 > 23) {
                    resultCheckURLDate = "checkNextDay";
                }
            }
        }

        return resultCheckURLDate;
    }

}
