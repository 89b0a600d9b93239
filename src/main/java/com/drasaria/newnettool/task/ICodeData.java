/*
 * Declares two accessors, one returning a byte array and one a char array.
 */
package com.drasaria.newnettool.task;

public interface ICodeData {
    public byte[] getBytes();

    public char[] getU8s();
}
