/*
 * JNA mapping of a large native request record. It holds ints for sizes and status, fixed-size
 * byte buffers for values such as domain, method and URIs, C-string pointers for body, cookie,
 * query and raw header, pointer tables for header names and values, and flat header buffers.
 * getFieldOrder lists every field in native order.
 */
package com.df.structureVO;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class RequestInfoStruct extends Structure {

    /**
     * These row and column sizes set the flat tables below: 5 × 20 = 100 bytes for names and 5 ×
     * 100 = 500 bytes for values.
     */
    public static final int NAME_ROW = 5;
    public static final int NAME_COL = 20;
    public static final int VAL_ROW = 5;
    public static final int VAL_COL = 100;

    public static class ByReference extends RequestInfoStruct implements Structure.ByReference {}

    public int nUrlLineSize;
    public int nCheckResponseChunkData;
    public int nProcCommand;
    public int nDomainGroupID;
    public byte cMethod;
    public byte[] szDomain = new byte[128];
    public byte[] szRemoteIP = new byte[21];
    public byte[] szMethod = new byte[16];
    public byte[] szFixedURI = new byte[2560];
    public byte[] szRealFileName = new byte[1024];
    public byte[] szContentType = new byte[256];
    public byte[] szRequestURI = new byte[4096];
    public byte[] szReferer = new byte[1024];
    public byte[] szRedirPg01 = new byte[256];
    public byte[] szRedirPg02 = new byte[256];
    public byte[] szRedirPg03 = new byte[256];
    public byte[] szRedirArgs = new byte[1024];
    /**
     * Starts at 200, so a structure written to native memory with no status set carries 200.
     */
    public int nHttpStatus = 200;
    public int nContentSize;
    public int nResponseBodySize;
    /**
     * JNA maps a String field to a native char pointer. When the structure is written, JNA writes
     * a NUL-terminated copy; a null String becomes a null pointer.
     */
    public String szResponseBody;
    public String szCookie;
    public String szQueryString;
    public String szRawHeader;
    public int nHeaderCount;
    /**
     * 5 × 20 gives 100 pointer slots, the same as szHeaderValue; each slot is a native address and
     * is null until it is set.
     */
    public Pointer[] szHeaderName = new Pointer[RequestInfoStruct.NAME_COL * RequestInfoStruct.NAME_ROW];
    public Pointer[] szHeaderValue = new Pointer[100];
    public byte[] szExHeadName = new byte[RequestInfoStruct.NAME_ROW * RequestInfoStruct.NAME_COL];
    public byte[] szExHeadValue = new byte[RequestInfoStruct.VAL_ROW * RequestInfoStruct.VAL_COL];

    @Override
    protected List getFieldOrder() {
        // Any field added to or renamed in the class must also go into this list at its native
        // position, or the layout no longer matches.
        return Arrays.asList("nUrlLineSize", "nCheckResponseChunkData", "nProcCommand", "nDomainGroupID", "cMethod", "szDomain", "szRemoteIP", "szMethod",
                "szFixedURI", "szRealFileName", "szContentType", "szRequestURI", "szReferer", "szRedirPg01", "szRedirPg02", "szRedirPg03", "szRedirArgs", "nHttpStatus",
                "nContentSize", "nResponseBodySize", "szResponseBody", "szCookie", "szQueryString", "szRawHeader", "nHeaderCount", "szHeaderName", "szHeaderValue", "szExHeadName", "szExHeadValue");
    }
}
