/*
 * Plain holder for one switch log entry: the app, the source and target servers, the group and the
 * switch time kept as a string.
 */
package com.welrivex.module.hamgr;

import com.welrivex.util.Constant;

public class TransferLogInfo {
	private int 	appID;
	private String 	fromServer;
	private String 	toServer;
	private int 	groupID;
	private String 	transferTime;
	
	public int getAppID() {
		return appID;
	}
	
	public void setAppID(int appID) {
		this.appID = appID;
	}
	
	public String getFromServer() {
		return fromServer;
	}
	public void setFromServer(String fromServer) {
		this.fromServer = fromServer;
	}
	
	public String getToServer() {
		return toServer;
	}
	public void setToServer(String toServer) {
		this.toServer = toServer;
	}
	
	public int getGroupID() {
		return groupID;
	}
	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	
	public String getTransferTime() {
		return transferTime;
	}
	public void setTransferTime(String transferTime) {
		this.transferTime = transferTime;
	}
	
	/**
	 * Writes every field in declaration order on one line. The buffer starts at STRING_MAX_LEN
	 * capacity but grows if the text is longer.
	 */
	public String toString() {
		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("Class name:TransferLogInfo, members are");
		sBuffer.append(" appID = " + appID);
		sBuffer.append(", fromServer = " + fromServer);
		sBuffer.append(", toServer = " + toServer);
		sBuffer.append(", groupID = " + groupID);
		sBuffer.append(", transferTime = " + transferTime);
		
		return sBuffer.toString();
	}
}
