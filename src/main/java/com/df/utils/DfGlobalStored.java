/*
 * Holds process-wide filter settings and counters in one lazily created shared instance, which
 * callers read and write through getters and setters. getInstance uses double-checked locking on a
 * volatile field, so concurrent first calls still produce a single instance. FileCheckUtil keeps
 * its last-seen file timestamps here so it can detect changes. NativeLoader stores here the three
 * IP strings it decodes from the native default properties.
 */
package com.df.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 전역 설정값 보관용 싱글톤 클래스
 */
public class DfGlobalStored {
	
	private static volatile DfGlobalStored singleton = null;

    /**
     * The unlocked first check lets calls after creation skip the lock. The second check inside
     * the lock covers a thread that waited while another thread created the instance.
     */
    public static final DfGlobalStored getInstance() {
        if ( singleton != null )
            return singleton;
        synchronized (DfGlobalStored.class) {
            if ( singleton != null )
                return singleton;
            singleton = new DfGlobalStored();
        }
        return singleton;
    }
	/**
	 * nBypass / nControlflag 및 전역변수 저장 
	 */
	// 설정파일 수정일
	private long fileModifyDate;
	
	//파일체크 jar
	private long jarFileModifyDate;
	
	private int nIsRun;
	private int nControlFlag;
	private int nIsDebug;
	private int nBypass;
	private String encoding;
	private String encoding2;
	private boolean debugMod;
	/**
	 * Starts at 0. Only addMaxCall raises it, and only resetMaxCall returns it to 0.
	 */
	private int maxCall=0;
	
    private Class clazz;
    private String classname;
    private String redirectURL;
    private String r_type;
    private String resplcyYn;
    private String spring_m_resolve_type;
    
    private List<String> except_ext = new ArrayList<String>();
    
	// szRealIP
	private String szRealIP[] = new String[3];
	
	
	public long getFileModifyDate() {
		return fileModifyDate;
	}
	public void setFileModifyDate(long fileModifyDate) {
		this.fileModifyDate = fileModifyDate;
	}
	public long getJarFileModifyDate() {
		return jarFileModifyDate;
	}
	public void setJarFileModifyDate(long jarFileModifyDate) {
		this.jarFileModifyDate = jarFileModifyDate;
	}	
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
	/**
	 * Returns the stored array itself, so writes into it change the shared value.
	 */
	public String[] getSzRealIP() {
		return szRealIP;
	}
	public void setSzRealIP(String[] szRealIP) {
		this.szRealIP = szRealIP;
	}
	public String getEncoding(){
		return encoding;
	}
	public void setEncoding(String encoding){
		this.encoding = encoding;
	}
	public String getEncoding2(){
		return encoding2;
	}
	public void setEncoding2(String encoding2){
		this.encoding2 = encoding2;
	}
	public boolean isDebugMod() {
		return debugMod;
	}
	public void setDebugMod(boolean debugMod) {
		this.debugMod = debugMod;
	}
	public int getMaxCall() {
		return maxCall;
	}
	public void addMaxCall() {
		this.maxCall++;
	}
	public void resetMaxCall() {
		this.maxCall = 0;
	}
	public Class getClazz() {
		return clazz;
	}
	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	/**
	 * Returns the live list. Because clearExceptExt swaps in a new list, a reference taken before
	 * a clear keeps the old entries.
	 */
	public List<String> getExceptExt() {
		return except_ext;
	}
	/**
	 * Appends one entry rather than replacing the list, and keeps duplicates.
	 */
	public void setExceptExt(String ext) {
		except_ext.add(ext);
	}
	public void clearExceptExt(){
		except_ext = new ArrayList<String>();
	}
	public String getRedirectURL() {
		return redirectURL;
	}
	public void setRedirectURL(String redirectURL) {
		// Calls equals on the argument, so a null argument throws NullPointerException. When the
		// value equals the current one, the assignment is skipped, which leaves the same result.
		if(!redirectURL.equals(this.redirectURL)){
			this.redirectURL=redirectURL;
		}
	}
	public String getR_type() {
		return r_type;
	}
	public void setR_type(String r_type) {
		this.r_type = r_type;
	}
	public String getResplcyYn() {
		return resplcyYn;
	}
	public void setResplcyYn(String resplcyYn) {
		this.resplcyYn = resplcyYn;
	}
	public String getSpring_m_resolve_type() {
		return spring_m_resolve_type;
	}
	public void setSpring_m_resolve_type(String spring_m_resolve_type) {
		this.spring_m_resolve_type = spring_m_resolve_type;
	}
}
