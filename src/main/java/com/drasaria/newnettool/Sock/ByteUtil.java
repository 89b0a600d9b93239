package com.drasaria.newnettool.Sock;

// functions to convert bytes to ints and shorts
public class ByteUtil {

  //4 byte hex to int
  public static int hex4toint( byte[] recv_buff )
  {
    int i;
    // Big-endian: byte 0 is the most significant. & 0xff stops sign extension, so
    // {0x00,0x00,0x01,0xFF} gives 511. Only the first four bytes are read, and a shorter array
    // throws ArrayIndexOutOfBoundsException.
    i = ((recv_buff[0]&0xff)<<24) + ((recv_buff[1]&0xff)<<16) + ((recv_buff[2]&0xff)<<8) + (recv_buff[3]&0xff);
    return i;
  }

  //2 byte hex to short
  public static short hex2toshort( byte[] recv_buff )
  {
    short i;
    // The cast keeps the sign: {0xFF,0xFE} gives -2.
    i = (short)( ((recv_buff[0]&0xff)<<8) + (recv_buff[1]&0xff) );
    return i;
  }

  //2 byte hex to int (unsigned)
  public static int hex2toint( byte[] recv_buff )
  {
    int i;
    // The same bytes read unsigned give 65534. The range is 0–65535.
    i = ((recv_buff[0]&0xff)<<8) + (recv_buff[1]&0xff);
    return i;
  }
}
