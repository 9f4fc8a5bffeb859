/*
 * Declares a print operation and a test operation that receives the native filter binding.
 */
package com.df.utils;

public interface LeeTestI {
	void print();
	
	void libfiltertest(LibFilterI libfilterInstance);
}
