package com.drasaria.newnettool.Data;

//this is to store a device's details
public class deviceInfo {
    //device name
    private String deviceName = "";
    //stationID
    private String stationID = "";
    //IP address
    private String ipAdd = "";

    /**
     * All three values are stored as given. A null argument replaces the "" default, so the
     * matching getter then returns null.
     */
    public deviceInfo(String name, String ID, String ip){
        deviceName = name;
        stationID = ID;
        ipAdd = ip;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public String getStationID(){
        return stationID;
    }

    public String getIpAdd(){
        return ipAdd;
    }
}
