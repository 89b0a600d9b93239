package com.drasaria.newnettool.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

/**
 * 访问Wunderground历史数据：一天的CSV（DataParser.formatter读取的格式）
 */
public class NetworkUtils {

    /**
     * One day of the station's readings, as comma separated rows.
     */
    public static URL buildUrl(String id, String day, String month, String year) {
        String query = "?ID=" + id + "&day=" + day + "&month=" + month + "&year=" + year
                + "&graphspan=day&format=1";
        try {
            // The system property newnettool.history.url points a run at another history service.
            return new URL(System.getProperty("newnettool.history.url",
                    "https://www.wunderground.com/weatherstation/WXDailyHistory.asp") + query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the whole body of the response, or null when it is empty.
     */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = urlConnection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8");
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : null;
        } finally {
            urlConnection.disconnect();
        }
    }
}
