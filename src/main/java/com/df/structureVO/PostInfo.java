/*
 * JNA mapping of a native structure that holds timing, size and boundary fields, a pointer to a
 * separate data buffer, and an embedded PostFormData.
 */
package com.df.structureVO;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class PostInfo extends Structure{
    public static class ByReference extends PostInfo implements Structure.ByReference {}

    public int nStartSec;
    public int nStartUSec;
    public int nPostAttackCheck;
    public int nCurRecvLen;
    /**
     * A single byte maps to a native char; JNA adds alignment padding after it before the next
     * int.
     */
    public byte cContentType;
    public int nContentSize;
    public byte[] szBoundary = new byte[256];
    public int nBoundarySize;
    /**
     * Only the address is mapped; the bytes it points to are read through the Pointer.
     */
    public Pointer pPostData;
    public int nPostDataSize;
    public int nReadCount;
    public int nWriteCount;
    /**
     * The plain type, not ByReference, so JNA lays PostFormData out inline inside this structure.
     */
    public PostFormData FormData;

    @Override
    protected List getFieldOrder() {
        return Arrays.asList("nStartSec", "nStartUSec", "nPostAttackCheck", "nCurRecvLen", "cContentType", "nContentSize", "szBoundary", "nBoundarySize", "pPostData", "nPostDataSize", "nReadCount", "nWriteCount", "FormData");
    }

}
