/*
 * JNA mapping of a native structure with four int counters followed by two 1024-byte inline
 * buffers, in the order getFieldOrder gives.
 */
package com.df.structureVO;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class PostFormData extends Structure {
    /**
     * Using this subclass makes JNA pass the structure by pointer.
     */
    public static class ByReference extends PostFormData implements Structure.ByReference {}

    public int nParamCount;
    public int nFileCount;
    public int nFileSize;
    public int nTotalSize;
    public byte[] szParamName = new byte[1024];
    public byte[] szFileName = new byte[1024];

    @Override
    protected List getFieldOrder() {
        return Arrays.asList("nParamCount", "nFileCount", "nFileSize", "nTotalSize", "szParamName", "szFileName");
    }
}
