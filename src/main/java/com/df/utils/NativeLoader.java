/*
 * Loads the native filter library once per process, choosing the path from the OS name and the JVM
 * bitness, then initializes it and hands it out through getInstance. The first load also asks for
 * default properties and, on success, decodes three 40-byte IP regions into strings stored in
 * DfGlobalStored. singleton is assigned only after this setup, so threads taking the unlocked path
 * never get an uninitialized library.
 */
package com.df.utils;

import com.df.structureVO.ExportPropertyStruct;
import com.sun.jna.Native;

public class NativeLoader {
	
	private static volatile LibFilterI singleton = null;

    public static final LibFilterI getInstance() {
        if ( singleton != null )
            return singleton;
        synchronized (NativeLoader.class) {
            if ( singleton != null )
                return singleton;
            String modulePath = "";
            
            
            // If the JVM does not report this property, osBit is null and the equals calls below
            // throw NullPointerException on Windows.
            String osBit = System.getProperty("sun.arch.data.model");
            
            if (System.getProperty("os.name").toLowerCase().startsWith("window")) {
            	if(osBit.equals("64")){
            		modulePath = "C:\\DeepFinder\\bin\\libfilter64";
            	}else if(osBit.equals("32")){
            		modulePath = "C:\\DeepFinder\\bin\\libfilter32";
            	}
            	
            } else { //Linux, Unix
            	modulePath = "/usr/local/deepfinder/lib/libfilter.so";
            }
            // A load failure throws out of getInstance with singleton still null, so a later call
            // tries again.
            LibFilterI libFilter = Native.loadLibrary(modulePath, LibFilterI.class);
            // Init and ThreadStart run before any other library call.
            libFilter.LIBFILTER_Init(null, null);
            libFilter.LIBFILTER_ThreadStart(0);
            
            libFilter.LIBFILTER_WriteFilterLogMsg("NativeLoader[Singleton] START !");
            
        	ExportPropertyStruct.ByReference exportProperty = new ExportPropertyStruct.ByReference(); // 0~119
        	exportProperty.setnIsRun(0);
        	exportProperty.setnBypass(0);
        	exportProperty.setnControlFlag(0);
        	exportProperty.setnIsDebug(0);
        	// 120 bytes laid out as three 40-byte regions at offsets 0, 40 and 80, matching the
        	// three decode loops below.
        	byte realIpBytes[] = new byte[120];

        	// 세 개의 40바이트 IP 영역을 0으로 초기화
        	for ( int i=0; i<40; i++)		
        	{
        		realIpBytes[i] = 0x00;		        
        	}

        	for ( int t=40; t<80; t++)
        	{
        		realIpBytes[t] = 0x00;
        	}

        	for ( int t=80; t<120; t++)
        	{
        		realIpBytes[t] = 0x00;
        	}
        	exportProperty.setSzRealIP(realIpBytes);
        	
        	
        	int property_rtn = libFilter.LIBFILTER_GetDefaultProperty(exportProperty);
        	// A return of 1 is treated as success. On any other value, DfGlobalStored keeps its
        	// previous IP array, which is initially three nulls.
        	if(property_rtn==1){
        		libFilter.LIBFILTER_WriteFilterLogMsg("LIBFILTER_GetDefaultProperty:: success");
        		
        		libFilter.LIBFILTER_WriteFilterLogMsg("nBypass : "+exportProperty.nBypass);
        		libFilter.LIBFILTER_WriteFilterLogMsg("nIsRun : "+exportProperty.nIsRun);
        		libFilter.LIBFILTER_WriteFilterLogMsg("nControlFlag : "+exportProperty.nControlFlag);
        		libFilter.LIBFILTER_WriteFilterLogMsg("nIsDebug : "+exportProperty.nIsDebug);
            
        		String realIpList[] = new String[3];
        		// Each byte above 0 is appended as a char. Zero bytes, and bytes above 127
        		// (negative in Java), are skipped rather than ending the string. For example,
        		// bytes 49, 48, 0, 55 yield "107". A region with no positive byte leaves its slot
        		// null, not empty.
        		for ( int i=0; i<40; i++) {	
        			if( exportProperty.szRealIP[i] > 0 ){
        				realIpList[0] = (realIpList[0] == null ? "" : realIpList[0]) + (char)exportProperty.szRealIP[i];
        			}
        		}
        		for ( int i=40; i<80; i++) {	
        			if( exportProperty.szRealIP[i] > 0 ){
        				realIpList[1] = (realIpList[1] == null ? "" : realIpList[1]) + (char)exportProperty.szRealIP[i];
        			}
        		}
        		for ( int i=80; i<120; i++) {	
        			if( exportProperty.szRealIP[i] > 0 ){
        				realIpList[2] = (realIpList[2] == null ? "" : realIpList[2]) + (char)exportProperty.szRealIP[i];
        			}
        		}
        		DfGlobalStored.getInstance().setSzRealIP(realIpList);
        	}else{
        		libFilter.LIBFILTER_WriteFilterLogMsg("LIBFILTER_GetDefaultProperty:: failed");
        	}
            
            // Published only after init and the property query finish.
            singleton = libFilter;
            libFilter.LIBFILTER_WriteFilterLogMsg("NativeLoader[Singleton] END !");
        }
        return singleton;
    }

}
