/*
 * JNA binding whose methods map by name to functions exported by the native filter library.
 * NativeLoader calls Init, then ThreadStart, then GetDefaultProperty. The CheckPolicy functions
 * take the request structure at different stages of handling a request. ByReference arguments are
 * passed as pointers, so native writes are copied back into the Java structure after the call.
 */
package com.df.utils;

import com.df.structureVO.ExportPropertyStruct;
import com.df.structureVO.PostInfo;
import com.df.structureVO.RequestInfoStruct;
import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * libfilterI정의서.
 */
public interface LibFilterI extends Library
{
	int LIBFILTER_WriteFilterLogMsg(String szDebugMsg);
	
	int LIBFILTER_Init(Pointer null1, Pointer null2);
	int LIBFILTER_ThreadStart(int argc);
	int LIBFILTER_GetDefaultProperty(ExportPropertyStruct.ByReference exportProperty);
	
	int LIBFILTER_CheckPolicyOnPreProc(RequestInfoStruct.ByReference requestInfo);
	int LIBFILTER_CheckPolicyOnPrePost(RequestInfoStruct.ByReference requestInfo, PostInfo.ByReference postInfo);
	/**
	 * Takes the plain PostInfo type rather than ByReference. JNA still passes a Structure argument
	 * as a pointer unless it implements ByValue.
	 */
	int LIBFILTER_CheckPolicyOnReadEntity(RequestInfoStruct.ByReference requestInfo, PostInfo postInfo);
	int LIBFILTER_CheckPolicyOnPostData(RequestInfoStruct.ByReference requestInfo, PostInfo.ByReference postInfo);
	int LIBFILTER_CheckPolicyOnSendResponse(RequestInfoStruct.ByReference requestInfo);
	int LIBFILTER_CheckPolicyOnSendRawData(RequestInfoStruct.ByReference requestInfo, int something);

	int LibFilter_Free();
}
