/*
 * Static holder for upload settings: three id, password and auto-flag sets, an sanum string, and
 * the ambver, ambinterval and firmware-type values. Every member is static, so all callers share
 * one copy, and init resets part of it. Getters return the stored values directly; the auto-flag
 * setters turn a byte into a Boolean.
 */
package com.drasaria.newnettool.Sock;

public class Upload {
    private static String lu_id1,lu_id2,lu_id3,lu_psw1,lu_psw2,lu_psw3,lu_sanum;
    /**
     * Boxed, so getLu_auto1, getLu_auto2 and getLu_auto3 return null until init or a setter has
     * run, as the string getters do.
     */
    private static Boolean lu_auto1,lu_auto2,lu_auto3;
    private static boolean lu_isambver=false;
    private static int lu_ambinterval=0;
    /**
     * Starts at 0 and changes only through setFirmwareType.
     */
    private static int firmwareType = 0;
    /**
     * init resets only the ids, passwords, sanum and auto flags. lu_isambver, lu_ambinterval and
     * firmwareType keep their values.
     */
    public static void init(){
        lu_id1="";
        lu_id2="";
        lu_id3="";
        lu_psw1="";
        lu_psw2="";
        lu_psw3="";
        lu_sanum="";
        lu_auto1=false;
        lu_auto2=false;
        lu_auto3=false;
    }

    public static String getLu_id1() {
        return lu_id1;
    }

    public static void setLu_id1(String lu_id1) {
        Upload.lu_id1 = lu_id1;
    }

    public static String getLu_id2() {
        return lu_id2;
    }

    public static void setLu_id2(String lu_id2) {
        Upload.lu_id2 = lu_id2;
    }

    public static String getLu_id3() {
        return lu_id3;
    }

    public static void setLu_id3(String lu_id3) {
        Upload.lu_id3 = lu_id3;
    }

    public static String getLu_psw1() {
        return lu_psw1;
    }

    public static void setLu_psw1(String lu_psw1) {
        Upload.lu_psw1 = lu_psw1;
    }

    public static String getLu_psw2() {
        return lu_psw2;
    }

    public static void setLu_psw2(String lu_psw2) {
        Upload.lu_psw2 = lu_psw2;
    }

    public static String getLu_psw3() {
        return lu_psw3;
    }

    public static void setLu_psw3(String lu_psw3) {
        Upload.lu_psw3 = lu_psw3;
    }

    public static String getLu_sanum() {
        return lu_sanum;
    }

    public static void setLu_sanum(String lu_sanum) {
        Upload.lu_sanum = lu_sanum;
    }

    public static Boolean getLu_auto1() {
        return lu_auto1;
    }

    /**
     * Any nonzero byte, including 1 or -1, stores true and only 0 stores false; setLu_auto2 and
     * setLu_auto3 apply the same rule.
     */
    public static void setLu_auto1(byte lu_auto1) {
        if(lu_auto1==0)
            Upload.lu_auto1 = false;
        else
            Upload.lu_auto1 = true;
    }

    public static Boolean getLu_auto2() {
        return lu_auto2;
    }

    public static void setLu_auto2(byte lu_auto2) {
        if(lu_auto2==0)
            Upload.lu_auto2 = false;
        else
            Upload.lu_auto2 = true;
    }

    public static Boolean getLu_auto3() {
        return lu_auto3;
    }

    public static void setLu_auto3(byte lu_auto3) {
        if(lu_auto3==0)
            Upload.lu_auto3 = false;
        else
            Upload.lu_auto3 = true;
    }

    public static boolean isLu_isambver() {
        return lu_isambver;
    }

    public static void setLu_isambver(boolean lu_isambver) {
        Upload.lu_isambver = lu_isambver;
    }

    public static int getLu_ambinterval() {
        return lu_ambinterval;
    }

    public static void setLu_ambinterval(int lu_ambinterval) {
        Upload.lu_ambinterval = lu_ambinterval;
    }

    public static int getFirmwareType() {
        return firmwareType;
    }

    public static void setFirmwareType(int firmwareType) {
        Upload.firmwareType = firmwareType;
    }
}
