package com.drasaria.newnettool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasaria.newnettool.Data.deviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores saved devices in a single table. Every lookup, update and delete is keyed by device name,
 * though the column is not declared unique.
 */
public class DBHandler  extends SQLiteOpenHelper {

    //Information of database and table
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "savedDevices.db";
    private static final String TABLE_SAVEDDEVICES = "saveddevices";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DEVICENAME = "devicename";
    public static final String COLUMN_STATIONID = "stationid";
    public static final String COLUMN_IP = "ip";

    //Name and version are fixed; the passed ones are ignored
    public DBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        // Every instance opens the same file, whatever name or version the caller passes.
        super(context,DATABASE_NAME,factory,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_SAVEDDEVICES + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_DEVICENAME + " TEXT, " +
                COLUMN_STATIONID + " TEXT, " +
                COLUMN_IP + " TEXT " +
                ");";
        db.execSQL(query);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS");
        onCreate(db);
    }

    //add device to the database, or update it if the name is already saved
    public void addDevice(deviceInfo device){
        SQLiteDatabase db = getWritableDatabase();

        // The existence check and the write are separate statements. Names match exactly, so names
        // differing only in case become separate rows.
        if(verification(device.getDeviceName())){
            String query = "UPDATE " + TABLE_SAVEDDEVICES + " SET " + COLUMN_STATIONID + " = ? , "
                    + COLUMN_IP + " = ? WHERE " + COLUMN_DEVICENAME + " = ?;";
            db.execSQL(query, new Object[]{device.getStationID(), device.getIpAdd(), device.getDeviceName()});
            db.close();
        }else{
            ContentValues values = new ContentValues();
            values.put(COLUMN_DEVICENAME, device.getDeviceName());
            values.put(COLUMN_STATIONID, device.getStationID());
            values.put(COLUMN_IP, device.getIpAdd());
            db.insert(TABLE_SAVEDDEVICES, null, values);
            db.close();
        }
    }


    //Delete a device from the database
    public void deleteSavedDevice(String _deviceName){
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this name.
        db.execSQL("DELETE FROM " + TABLE_SAVEDDEVICES + " WHERE " + COLUMN_DEVICENAME +
                "=?;", new Object[]{_deviceName});
    }

    //Print out the database as a string
    public String dbToString(){
        String dbString = "";
        SQLiteDatabase db = getWritableDatabase();
        // WHERE 1 matches every row.
        String query = "SELECT * FROM " + TABLE_SAVEDDEVICES + " WHERE 1";

        //cursor point to a location in your results
        Cursor c = db.rawQuery(query, null);
        //Move to the first row in your results
        c.moveToFirst();
        while(!c.isAfterLast()){
            // Rows with a null name are skipped. A null station ID still yields "name : " followed
            // by a newline.
            if(c.getString(c.getColumnIndex("devicename")) != null){
                dbString += c.getString(c.getColumnIndex("devicename"));
                dbString += " : ";
                if(c.getString(c.getColumnIndex("stationid")) != null){
                    dbString += c.getString(c.getColumnIndex("stationid"));
                    dbString += "\n";
                }else{
                    dbString += "\n";
                }
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return dbString;
    }

    /**
     * There is no ORDER BY, so the list follows whatever order SQLite returns.
     */
    public List<String> dbToList(){
        List<String> dbList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_SAVEDDEVICES + " WHERE 1";

        //cursor point to a location in your results
        Cursor c = db.rawQuery(query, null);
        //Move to the first row in your results
        c.moveToFirst();
        while(!c.isAfterLast()){
            if(c.getString(c.getColumnIndex("devicename")) != null){
                dbList.add(c.getString(c.getColumnIndex("devicename")));
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return dbList;
    }

    //Verify if a device saved in database
    public boolean verification(String _deviceName){
        SQLiteDatabase db = getWritableDatabase();
        boolean exist = false;

        Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE_SAVEDDEVICES + " WHERE "
                + COLUMN_DEVICENAME + "=?" , new String[]{_deviceName});

        // moveToFirst is true only when at least one row matched.
        exist = cursor.moveToFirst();
        cursor.close();

        return exist;
    }

    //get the stationID of the device from the database
    public String getStationIdFromDB(String _deviceName){
        SQLiteDatabase db = getWritableDatabase();
        //get the stationId from the database
        String query = "SELECT * FROM " + TABLE_SAVEDDEVICES + " WHERE " + COLUMN_DEVICENAME + " = ?";
        //cursor point to a location in your results
        Cursor c = db.rawQuery(query, new String[]{_deviceName});
        //Move to the first row in your results
        c.moveToFirst();
        // The name must already be saved: with no match the cursor has no row and getString
        // throws. If several rows share the name, the first returned wins.
        String stationId = c.getString(c.getColumnIndex("stationid"));
        c.close();

        return stationId;
    }

    //get the IP of the device from the database
    public String getIpFromDB(String _deviceName){
        SQLiteDatabase db = getWritableDatabase();
        //get the IP from the database
        String query = "SELECT * FROM " + TABLE_SAVEDDEVICES + " WHERE " + COLUMN_DEVICENAME + " = ?";
        //cursor point to a location in your results
        Cursor c = db.rawQuery(query, new String[]{_deviceName});
        //Move to the first row in your results
        c.moveToFirst();
        // Same precondition as getStationIdFromDB: an unsaved name makes getString throw.
        String ip = c.getString(c.getColumnIndex("ip"));
        c.close();

        return ip;
    }

}
