/*
 * Reports whether a file's last-modified time differs from the one last recorded in
 * DfGlobalStored, and records the new time when it does. Paths ending in "jar" use a slot separate
 * from all other paths.
 */
package com.df.utils;

import java.io.File;

public class FileCheckUtil {
	public boolean modifyDateChk(String filePath){
		boolean isNew = false;
		File file = new File(filePath);
		// File.lastModified gives 0 for a missing file. Since both stored times start at 0, a
		// missing file checked first reports false.
		long lastModified = file.lastModified();
		if(filePath.endsWith("jar")){
			if(DfGlobalStored.getInstance().getJarFileModifyDate() != lastModified){
				DfGlobalStored.getInstance().setJarFileModifyDate(lastModified);
				isNew = true;
			}
		}else{
			if(DfGlobalStored.getInstance().getFileModifyDate() != lastModified){
				DfGlobalStored.getInstance().setFileModifyDate(lastModified);
				isNew = true;
			}
		}
		return isNew;
	}
}
