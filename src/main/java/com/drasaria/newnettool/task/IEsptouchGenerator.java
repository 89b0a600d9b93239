package com.drasaria.newnettool.task;

public interface IEsptouchGenerator {
    /**
     * Guide codes come back as an array of byte arrays, in the same shape as getDCBytes2.
     */
    public byte[][] getGCBytes2();

    // every character will be represent by special guide code
    // we call it as Data Code guide code
    public byte[][] getDCBytes2();
}
