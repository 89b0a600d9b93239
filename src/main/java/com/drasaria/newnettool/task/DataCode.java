package com.drasaria.newnettool.task;

/**
 * One byte of the datum with its index: the data and its CRC8 split into nibbles, sent as three
 * packet lengths (high nibbles, sequence, low nibbles).
 */
public class DataCode implements ICodeData {

    private final byte mDataHigh, mDataLow, mCrcHigh, mCrcLow, mSeqHeader;

    public DataCode(char u8, int index) {
        mDataHigh = (byte) ((u8 >> 4) & 0x0F);
        mDataLow = (byte) (u8 & 0x0F);
        int crc = crc8(new byte[]{(byte) u8, (byte) index});
        mCrcHigh = (byte) ((crc >> 4) & 0x0F);
        mCrcLow = (byte) (crc & 0x0F);
        mSeqHeader = (byte) index;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{0x00, (byte) (mCrcHigh << 4 | mDataHigh), 0x01, mSeqHeader,
                0x00, (byte) (mCrcLow << 4 | mDataLow)};
    }

    @Override
    public char[] getU8s() {
        byte[] bytes = getBytes();
        char[] u8s = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            u8s[i] = (char) (bytes[i] & 0xFF);
        }
        return u8s;
    }

    /**
     * CRC8 with the reflected polynomial 0x8C, as the device checks it.
     */
    public static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return crc;
    }
}
