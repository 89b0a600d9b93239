/*
 * Turns raw integer readings into display strings, packs integers into big-endian bytes and sums a
 * byte buffer. The five static unit fields are shared by every instance, so a setter changes how
 * all later To* calls render, and each converter reads them at call time. Most readings arrive in
 * tenths of a base unit: they are divided by 10, converted, and then either get a unit suffix
 * (ntype 0) or stay bare. A sentinel or out-of-range value becomes "--.-". Livedata initializes
 * its readings to the same sentinels these checks reject.
 */
package com.drasaria.newnettool.Sock;

import java.math.BigDecimal;

public class DataToString {
    /**
     * Unit selectors default to 0, the metric choice in each group (C, hPa, m/s, mm, lux); a value
     * outside the listed constants falls to each converter's final else branch.
     */
    public static int Tempunit = 0;
    public static  int Pressureunit = 0;
    public static int Windunit = 0;
    public static int Rainunit = 0;
    public static int Lightunit = 0;
    public static final int TEMP_UNIT_C        = 0;
    public static final  int TEMP_UNIT_F        = 1;
    public static final  int BARO_UNIT_HPA      = 0;
    public static final  int BARO_UNIT_INHG     = 1;
    public static final  int BARO_UNIT_MMHG     = 2;
    public static final  int WIND_UNIT_MS       = 0;
    public static final  int WIND_UNIT_KMH      = 1;
    public static final  int WIND_UNIT_KNOT     = 2;
    public static final  int WIND_UNIT_MPH      = 3;
    public static final  int WIND_UNIT_BFT      = 4;
    public static final  int WIND_UNIT_FTS      = 5;
    public static final  int RAIN_UNIT_MM       = 0;
    public static final  int RAIN_UNIT_IN       = 1;
    public static final  int SOLAR_UNIT_LUX     = 0;
    public static final  int SOLAR_UNIT_FC      = 1;
    public static final  int SOLAR_UNIT_WM2     = 2;
    /**
     * 0xffff marks a missing 16-bit reading, and 0x7fff is what ToTemp and ToWind (ntype 0)
     * reject. 0xff marks a missing byte, and INVALID_DATA_32 is -1 as a Java int.
     */
    public static final  int INVALID_DATA 		 = 0xffff;
    public static final  int INVALID_DATA_T 		 = 0x7fff;
    public static final  int INVALID_DATA_32     = 0xffffffff;
    public static final  int INVALID_DATA_8 = 0xff;
    public static final int CMD_READ_FIRMWARE_VERSION = 0x50;
    public static final int CMD_READ_LIVEDATA       = 0x32;
    public static final int CMD_READ_SSSS           = 0x30;
    public static final int CMD_READ_CALIBRATION   = 0x38;
    public static final int CMD_READ_RAINDATA       = 0x34;
    public static final int CMD_READ_GAIN           = 0x36;
    public static final int CMD_WRITE_SSSS          = 0x31;
    public static final int CMD_WRITE_LIVEDATA      = 0x33;
    public static final int CMD_WRITE_CALIBRATION  = 0x39;
    public static final int CMD_WRITE_RAINDATA      = 0x35;
    public static final int CMD_WRITE_GAIN          = 0x37;
    public static final int CMD_READ_WUNDERGROUND   = 0x20;
    public static final int CMD_READ_WEATHERBUG     = 0x22;
    public static final int CMD_READ_WEATHERCLOUD   = 0x24;
    public static final int CMD_WRITE_REBOOT       = 0x40;
    public static final int CMD_WRITE_RESET        = 0x41;
    public static final int CMD_WRITE_SMARTCONF    = 0x42;
    public static final int CMD_WRITE_UPDATE         = 0x43;
    public DataToString()
    {
    }
    public static int getTempunit() {
        return Tempunit;
    }

    public static int getPressureunit() {
        return Pressureunit;
    }

    public static int getWindunit() {
        return Windunit;
    }

    public static int getRainunit() {
        return Rainunit;
    }

    public static int getLightunit() {
        return Lightunit;
    }
    public static void setTempunit(int tempunit) {
        Tempunit = tempunit;
    }

    public static void setPressureunit(int pressureunit) {
        Pressureunit = pressureunit;
    }

    public static void setWindunit(int windunit) {
        Windunit = windunit;
    }

    public static void setRainunit(int rainunit) {
        Rainunit = rainunit;
    }

    public static void setLightunit(int lightunit) {
        Lightunit = lightunit;
    }

    /**
     * Keeps only the low byte and renders it as uppercase hex without padding, so 0x1A5 gives "A5"
     * and 10 gives "A".
     */
    public String tosid(int ndata){
            return Integer.toHexString(ndata&0xff).toUpperCase();
    }
    /**
     * ndata is tenths of a degree Celsius, accepted from -400 to 600 (-40.0 to 60.0). ntype 0
     * appends the unit, 1 gives the bare number, and any other ntype treats the value as a
     * difference.
     */
    public String ToTemp(int ndata,int ntype){
    	String strUnit;
    	String strData;
    	if((ndata==INVALID_DATA_T)||((ndata<-400)||(ndata>600)))
    	{
    		strData = "--.-";
    	}
		else
    	{
			if(ntype == 0)
			{
				if( Tempunit == TEMP_UNIT_C)
				{
					strData = String.valueOf((float) (ndata/10.0));
					strUnit = " °C";
				}
				else
				{
					// For 250 this is 25.0 * 1.8 + 32 = 77.0 °F.
					strData = String.valueOf((float) (((float) (ndata/10.0)) * 1.8 + 32));
					strUnit = " °F";
				}
				strData += strUnit;
			}
			else if(ntype == 1)
			{
				if( Tempunit == TEMP_UNIT_C)
				{
					strData = String.valueOf((float) (ndata/10.0));
				}
				else
				{
					strData = String.valueOf((float)(((float) (ndata/10.0)) * 1.8 + 32));
				}
			}	
			else
			{
				if( Tempunit == TEMP_UNIT_C)
				{
					strData = String.valueOf((float) (ndata/10.0));
				}
				else
				{
					// There is no +32 here, so a difference of 100 (10.0 °C) renders as 18.0.
					strData = String.valueOf((float)(((float) (ndata/10.0)) * 1.8));
				}
			}
    	}
    	return strData;
    }
    /**
     * Converts before validating, so the range check uses the raw value. ntype 0 needs 3000 to
     * 20000 tenths of hPa and adds the unit; any other ntype allows -8000 to 8000 and stays bare.
     */
    public String ToPressure(int ndata,int ntype){

    	String strUnit ;
    	String strData ;

    	if((Pressureunit)==BARO_UNIT_HPA)
    	{
    		strData = String.valueOf((float) (ndata/10.0));
    		strUnit = " hpa";
    	}
    	else if((Pressureunit)==BARO_UNIT_INHG)
    	{
    		float f = (float) (((float) (ndata/10.0)) / 33.86388);
    		// new BigDecimal(float) keeps the float's exact binary value, and setScale then rounds
    		// it half-up to two decimals; 10132 gives 1013.2 / 33.86388 ≈ 29.92.
    		BigDecimal b = new BigDecimal(f);
    		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    		strUnit = " inhg";
    	}
    	else
    	{
    		float f = (float) (((float) (ndata/10.0)) / 1.33322);
    		BigDecimal b = new BigDecimal(f);
    		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    		strUnit = " mmhg";
    	}
    	if(ntype==0)
    	{
    		if((ndata==INVALID_DATA)||((ndata<3000)||(ndata>20000)))
    		{
    			strData = "--.-";
    		}
    		else
    		{
    			strData += strUnit;
    		}
    	}
    	else
    	{
    		if((ndata==INVALID_DATA)||((ndata<-8000)||(ndata>8000)))
    		{
    			strData = "--.-";
    		}    		
    	}	
    	return strData;
    }

    /**
     * ndata is tenths of m/s. ntype 0 rejects 0x7fff and negatives and adds the unit; other ntypes
     * reject only 0xffff, so a negative value is still formatted.
     */
    public String ToWind(int ndata,int ntype){
    	String strUnit ;
    	String strData ;
    	if((Windunit)==WIND_UNIT_MS)
    	{
    		strData = String.valueOf((float) (ndata/10.0));
    		strUnit = " m/s";
    	}
    	else if((Windunit)==WIND_UNIT_KMH)
    	{
    		// 100 gives 10.0 * 3.6 = 36.00 km/h.
    		float f = (float) (((float) (ndata/10.0)) * 3.6);
    		BigDecimal b = new BigDecimal(f);
    		strData =  b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    		strUnit = " km/h";
    	}
    	else if((Windunit)==WIND_UNIT_KNOT)
    	{
    		float f = (float) (((float) (ndata/10.0)) * 1.943844);
    		BigDecimal b = new BigDecimal(f);
    		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    		strUnit = " knot";
    	}
        else if((Windunit)==WIND_UNIT_MPH)
        {
            float f = (float) (((float) (ndata/10.0)) * 2.236936);
            BigDecimal b = new BigDecimal(f);
            strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            strUnit = " mph";
        }
    	else if((Windunit)==WIND_UNIT_BFT)
    	{
			// Beaufort scale thresholds on the raw value (0.1 m/s steps)
			if(ndata<3)
			{
				strData ="0";
			}
			else if(ndata<15)
			{
				strData ="1";
			}
			else if(ndata<34)
			{
				strData ="2";
			}
			else if(ndata<54)
			{
				// Each bound is an exclusive upper limit: 50 (5.0 m/s) fails <34 and passes <54,
				// giving force 3.
				strData ="3";
			}
			else if(ndata<79)
			{
				strData ="4";
			}	
			else if(ndata<107)
			{
				strData ="5";
			}
			else if(ndata<138)
			{
				strData ="6";
			}
			else if(ndata<171)
			{
				strData ="7";
			}
			else if(ndata<207)
			{
				strData ="8";
			}
			else if(ndata<244)
			{
				strData ="9";
			}
			else if(ndata<284)
			{
				strData ="10";
			}
			else if(ndata<326)
			{
				strData ="11";
			}
			else 
			{
				strData ="12";
			}
    		strUnit = " bft";

    	}
    	else
    	{
    		// This final else covers WIND_UNIT_FTS and any unknown unit value.
    		float f = (float) (((float) (ndata/10.0)) * 3.2808);
    		BigDecimal b = new BigDecimal(f);
    		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    		strUnit = " ft/s";
    	}
    	if(ntype==0)
    	{
    		if((ndata==INVALID_DATA_T)||(ndata<0))
    		{
    			strData = "--.-";
    		}
    		else
    		{
    			strData += strUnit;
    		}
    	}
    	else
    	{
    		if(ndata==INVALID_DATA)
    		{
    			strData = "--.-";
    		}
    	}	
    	return strData;
    }

    /**
     * ndata is tenths of mm, valid from 0 to 99999; the sentinel check comes first, and ntype 0
     * adds the unit. In inches, 254 gives 25.4 / 25.4 = 1.00.
     */
    public String ToRain(int ndata,int ntype){

    	String strUnit ;
    	String strData ;
    	if((ndata==INVALID_DATA_32)||((ndata<0)||(ndata>99999)))
    	{
    		strData = "--.-";
    	}
    	else
    	{        
    		if((Rainunit)==RAIN_UNIT_MM)
    		{
    			strData = String.valueOf((float) (ndata/10.0));
    			strUnit = " mm";
    		}
    		else
    		{
    			float f = (float) (((float) (ndata/10.0)) /  25.4);
    			BigDecimal b = new BigDecimal(f);
    			strData =  b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    			strUnit = " inch";
    		}
        	if(ntype==0)
        	{
        		strData += strUnit;
        	}
    	}
    	return strData;
    }

    /**
     * ndata is tenths of lux, accepted from 0 to 11184810. Lux output is rounded to two places
     * too, so 1000 gives 100.00 lux, and the W/m² branch divides lux by 126.7.
     */
    public String ToLight(int ndata,int ntype){
    	float f;
    	String strUnit ;
    	String strData ;
    	if((ndata==INVALID_DATA)||((ndata<0)||(ndata>11184810)))
    	{
    		strData = "--.-";
    	}
    	else
    	{        
    		if(Lightunit == SOLAR_UNIT_LUX)
    		{
        		f = (float) (ndata/10.0);		
        		BigDecimal b = new BigDecimal(f);
        		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    			strUnit = " lux";
    		}
    		else if((Lightunit) == SOLAR_UNIT_FC)
    		{
        		f = (float) ((float) (ndata/10.0) / 10.76391);
        		BigDecimal b = new BigDecimal(f);
        		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    			strUnit = " fc";
    		}
    		else
    		{
        		f = (float) (((float) (ndata/10.0)) / 126.7);	
        		BigDecimal b = new BigDecimal(f);
        		strData = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    			strUnit = " w/m2";
    		}	

        	if(ntype==0)
        	{
        		strData += strUnit;
        	}
    	}
    	return strData;
    }
    /**
     * Maps a status byte: 0xff is missing and 0 is "Normal". Every other value, including 0xffff,
     * is "Low".
     */
    public String getbs(int ndata)
    {
		String strData;
		if(ndata==INVALID_DATA_8)
			strData ="--";
		else if(ndata==0)
			strData ="Normal";
		else 
			strData ="Low";
		return 	strData;
    }
    /**
     * 0xffff is rejected for every ntype, and 0xff for every ntype but 1, where 255 is a direction.
     * ntype 0 is a percentage from 1 to 99, 1 is degrees from 0 to 360, and 2 is a bare value from
     * 0 to 15. Any other ntype returns the plain number.
     */
    public String ToInt(int ndata,int ntype)
    {
    	String strUnit ;
    	String strData ;
    	if((ndata==INVALID_DATA_8 && ntype != 1)||(ndata==INVALID_DATA))
    	{
    		strData = "--.-";
    	}
    	else
    	{        
        	// ntype 2 checks its range but adds no unit; other ntypes skip the range checks
        	// entirely.
        	strData = String.valueOf(ndata);
    		if(ntype == 0)
    		{
    			if((ndata<1)||(ndata>99))
    			{
    				strData = "--.-";
    			}
    			else
    			{
					strUnit = " %";		
    				strData += strUnit;
    			}	
    		}
    		else if((ntype == 1))
    		{
    			if((ndata<0)||(ndata>360))
    			{
    				strData = "--.-";
    			}
    			else
    			{
					strUnit = " °";		
    				strData += strUnit;
    			}
    		}		
    		else if((ntype == 2))
    		{
    			if((ndata<0)||(ndata>15))
    			{
    				strData = "--.-";
    			}
    		}		
    		
		}	
    	return strData;
    }
    /**
     * ndata is in hundredths, so 150 gives "1.5"; nothing is checked beyond the 0xffff sentinel.
     */
    public String Calgain(int ndata){
    	String strData;
    	if(ndata==INVALID_DATA)
    	{
    		strData = "--.-";
    	}
    	else
    	{        
    		strData = String.valueOf((float) (ndata/100.0));
    	}	
    	return strData;
    }
    /**
     * Works like Calgain but in tenths, so 125 gives "12.5".
     */
    public String Cal1wm2(int ndata){
    	String strData;
    	if(ndata==INVALID_DATA)
    	{
    		strData = "--.-";
    	}
    	else
    	{        

    		strData = String.valueOf((float) (ndata/10.0));
    	}	
    	return strData;
    }
    /**
     * Writes buff big-endian into a new array of length len. Only lengths 2 and 4 are filled; for
     * example, 0x1234 with len 2 gives {0x12, 0x34}. Any other non-negative len returns zeros, and
     * a negative len throws NegativeArraySizeException.
     */
    public byte[] DatatoByte(int buff,int len){
    	byte[] tobyte = new byte[len];
    	if(len == 2)
    	{
    		tobyte[0]=(byte) (buff>>8); 
    		tobyte[1]=(byte) (buff); 
    	}
    	else if(len == 4)
    	{
    		tobyte[0]=(byte) (buff>>24); 
    		tobyte[1]=(byte) (buff>>16); 
    		tobyte[2]=(byte) (buff>>8); 
    		tobyte[3]=(byte) (buff); 
    	}
    	return tobyte;    	
    }
    /**
     * Adds buff[2] through buff[len-1], so len must not exceed buff.length. The byte total is
     * sign-extended on return: a sum of 0xF0 comes back as -16 and matches an unsigned byte only
     * after masking with 0xff.
     */
    public int checksum(byte [] buff,int len){
    	// single-byte sum, wraps around
    	byte nsum=0;
    	for(int i=2;i<len;i++){
    		nsum +=buff[i];
    	}

    	return nsum;
    }


    /**
     * ntype is ignored: the value is always tenths with the suffix, so 355 gives "35.5 ug/m³".
     * Only 0xffff is rejected.
     */
    public String Topm(int ndata,int ntype){
    	String strUnit ;
    	String strData ;
    	strUnit = " ug/m³";
    	if((ndata==INVALID_DATA))
    	{
    		strData = "--.-";
    	}
    	else
    	{        
    		strData = String.valueOf((float) (ndata/10.0));
    		strData += strUnit;
		
    	}	
    	return strData;
    }
    /**
     * ntype is ignored. Values above 100 and 0xffff become "--.-", while lower values, negatives
     * included, get " %".
     */
    public String Tointmkii(int ndata,int ntype){
    	String strUnit ;
    	String strData ;
    	strUnit = " %";
    	if((ndata==INVALID_DATA)||(ndata>100))
    	{
    		strData = "--.-";
    	}
    	else
    	{        
    		strData = String.valueOf(ndata);
    		strData += strUnit;
		
    	}	
    	return strData;
    }

}
