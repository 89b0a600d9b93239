/*
 * Holds one data point: an integer x position plus float y and time values, set by the constructor
 * and read through getters.
 */
package com.drasaria.newnettool.Data;

public class dataEntry {
    int xPos;
    float yPos;
    float time;
    
    public dataEntry (int x, float y, float t){
        xPos = x;
        yPos = y;
        time = t;
    }
    
    public int getxPos(){
        return xPos;
    }
    
    public float getyPos(){
        return yPos;
    }
    
    public float getTime(){
        return time;
    }
    
}
