/*
 * Holds one failed switch to retry: the app ID, the server name and the fail time as a string,
 * which TransFailCompare sorts on.
 */
package com.welrivex.module.hamgr;

import com.welrivex.util.Constant;

public class TransFailRecord {
	private int 	iAppID;			// 重试进程的appID
	private String 	strServerName;	// 重试进程的服务器名称
	private String 	strFailTime;	// 倒换失败时间
	
	public int getAppID() {
		return iAppID;
	}
	public void setAppID(int appID) {
		this.iAppID = appID;
	}
	public String getServerName() {
		return strServerName;
	}
	public void setServerName(String stServerName) {
		this.strServerName = stServerName;
	}
	public String getFailTime() {
		return strFailTime;
	}
	public void setFailTime(String stFailTime) {
		this.strFailTime = stFailTime;
	}
	
	/**
	 * Builds a one-line debug dump of all three fields, with the buffer presized to
	 * STRING_MAX_LEN.
	 */
	public String toString() {
		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("Class name:TransFailRecord, members are");
		sBuffer.append(" iAppID = " + iAppID);
		sBuffer.append(", strServerName = " + strServerName);
		sBuffer.append(", strFailTime = " + strFailTime);
	
		return sBuffer.toString();
	}
}
