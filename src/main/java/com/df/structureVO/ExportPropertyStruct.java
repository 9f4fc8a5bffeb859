/*
 * JNA mapping of a native structure made of four ints followed by a 120-byte inline buffer. The
 * getters and setters touch only the Java fields; JNA copies them to and from native memory when
 * the structure is written or read.
 */
package com.df.structureVO;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ExportPropertyStruct extends Structure {
    /**
     * Where JNA finds this subclass as a parameter or field type, it passes a pointer to the
     * structure rather than the structure inline.
     */
    public static class ByReference extends ExportPropertyStruct implements Structure.ByReference {}

    public int nIsRun;
    public int nControlFlag;
    public int nIsDebug;
    public int nBypass;
    /**
     * The length of 120 sets the size of the inline buffer in the native layout.
     */
    public byte[] szRealIP = new byte[120];

    public int getnIsRun() {
        return nIsRun;
    }

    public void setnIsRun(int nIsRun) {
        this.nIsRun = nIsRun;
    }

    public int getnControlFlag() {
        return nControlFlag;
    }

    public void setnControlFlag(int nControlFlag) {
        this.nControlFlag = nControlFlag;
    }

    public int getnIsDebug() {
        return nIsDebug;
    }

    public void setnIsDebug(int nIsDebug) {
        this.nIsDebug = nIsDebug;
    }

    public int getnBypass() {
        return nBypass;
    }

    public void setnBypass(int nBypass) {
        this.nBypass = nBypass;
    }

    public byte[] getSzRealIP() {
        return szRealIP;
    }

    public void setSzRealIP(byte[] szRealIP) {
        this.szRealIP = szRealIP;
    }

    @Override
    protected List getFieldOrder() {
        // This list fixes the native layout: each name must match a field name exactly, and the
        // order must match the native declaration.
        return Arrays.asList("nIsRun", "nControlFlag", "nIsDebug", "nBypass", "szRealIP");
    }
}
