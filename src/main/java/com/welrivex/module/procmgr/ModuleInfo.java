/*
 * Holds the live state of one module. It carries the same base fields as ModuleBaseInfo plus a
 * status, a timeout counter with its alarm limit, an alarm field, and CPU and memory strings. The
 * copy constructor duplicates every field. addiTimeCount drives the timeout: each call counts one
 * tick unless the module is stopped, and reports -1 once the limit is reached.
 */
package com.welrivex.module.procmgr;

import com.welrivex.util.Constant;

import org.apache.log4j.Logger;

public class ModuleInfo {
	private static final Logger logger = Logger.getLogger(ModuleInfo.class);
	
	private int			iModuleID;
	private int			iModStatus;
	private int			iTimeCount;
	private int			iSendAlarm;
	private int			iAppID;
	private String		strServerName;
	private String		strSoftwareType;
	private String		strSoftwareDesc;
	private String		strPkgName;
	private String		strStartParam;	
	private int			alarmTimeCount;
	/**
	 * cpu and mem start as "0" so that a new instance prints and copies a value rather than null.
	 */
	private String		cpu = "0";
	private String		mem = "0";
	
	/**
	 * A new module starts in the error state with a zero counter, and its alarm limit defaults to
	 * ALARM_TIMEOUT_COUNT.
	 */
	public ModuleInfo() {
		this.iAppID			 = -1;
		this.iModuleID		 = -1;
		this.strServerName	 = "";
		this.strSoftwareType = "";
		this.strPkgName      = "";
		this.strSoftwareDesc = "";
		this.strStartParam   = "";		
		this.iModStatus		 = Constant.SWM_STATE_ERROR;
		this.iTimeCount		 = 0;
		this.iSendAlarm		 = 2;
		this.alarmTimeCount	= Constant.ALARM_TIMEOUT_COUNT;
	}
	
	/**
	 * Copies every field of the source, including the counter and alarm limit, so the copy
	 * continues counting from the same point.
	 */
	public ModuleInfo(ModuleInfo moduleInfo) {
		this.iAppID		 	 = moduleInfo.getAppID();
		this.iModuleID	 	 = moduleInfo.getiModuleID();
		this.strServerName	 = moduleInfo.getServerName();
		this.strSoftwareType = moduleInfo.getSoftwareType();
		this.strPkgName       = moduleInfo.getPkgName();
		this.strSoftwareDesc = moduleInfo.getSoftwareDesc();
		this.strStartParam   = moduleInfo.getStartParam();
		this.iModStatus      = moduleInfo.getiModStatus();
		this.iTimeCount		 = moduleInfo.getiTimeCount();
		this.iSendAlarm		 = moduleInfo.getiSendAlarm();
		this.alarmTimeCount	 = moduleInfo.getAlarmTimeCount();
		
		setCpu(moduleInfo.getCpu());
		setMem(moduleInfo.getMem());
	}
	
	public int getAppID() {
		return iAppID;
	}
	public void setAppID(int appID) {
		this.iAppID = appID;
	}
	public String getServerName() {
		return strServerName;
	}
	public void setServerName(String serverName) {
		this.strServerName = serverName;
	}
	public String getSoftwareType() {
		return strSoftwareType;
	}
	public void setSoftwareType(String softwareType) {
		this.strSoftwareType = softwareType;
	}
	public String getSoftwareDesc() {
		return strSoftwareDesc;
	}
	public void setSoftwareDesc(String softwareDesc) {
		this.strSoftwareDesc = softwareDesc;
	}
	public String getPkgName() {
		return strPkgName;
	}
	public void setPkgName(String pkgName) {
		this.strPkgName = pkgName;
	}
	public String getStartParam() {
		return strStartParam;
	}
	public void setStartParam(String startParam) {
		this.strStartParam = startParam;
	}
	public int getiModuleID() {
		return iModuleID;
	}
	public void setiModuleID(int moduleID) {
		this.iModuleID = moduleID;
	}
	public int getiModStatus() {
		return iModStatus;
	}
	public void setiModStatus(int modStatus) {
		this.iModStatus = modStatus;
	}
	
	public void setiTimeCount(int timeCount) {
		this.iTimeCount = timeCount;
	}
	
	public int getiTimeCount() {
		return iTimeCount;
	}
	
	public int getiSendAlarm() {
		return iSendAlarm;
	}
	public void setiSendAlarm(int sendAlarm) {
		this.iSendAlarm = sendAlarm;
	}
	
	public int getAlarmTimeCount() {
		return alarmTimeCount;
	}
	public void setAlarmTimeCount(int alarmTimeCount) {
		this.alarmTimeCount = alarmTimeCount;
	}
	
	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMem() {
		return mem;
	}

	public void setMem(String mem) {
		this.mem = mem;
	}
	
	// 计数加一，达到告警计数时返回-1，状态为2时不计数
	public int addiTimeCount() {
		if (Constant.SWM_STATE_STOPPED == this.iModStatus) {
			return 0;
		}
		
		this.iTimeCount++;
		logger.info("#######################");
		logger.info("count:" + this.iTimeCount + "  alarmTimeCount:" + alarmTimeCount);
		logger.info("#######################");
		
		// Using <= rather than == still reports -1 if a setter has pushed the counter past the
		// limit.
		if (this.alarmTimeCount <= this.iTimeCount) {
			this.iTimeCount = this.alarmTimeCount;
			return -1;
		}
		
		return 0;
	}
	
	public String toString() {
		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("Class name:ModuleInfo, members are");
		sBuffer.append(" iModuleID = " + iModuleID);
		sBuffer.append(", iAppID = " + iAppID);
		sBuffer.append(", strServerName = " + strServerName);
		sBuffer.append(", strSoftwareType = " + strSoftwareType);
		sBuffer.append(", strSoftwareDesc = " + strSoftwareDesc);
		sBuffer.append(", strPkgName = " + strPkgName);
		sBuffer.append(", strStartParam = " + strStartParam);
		sBuffer.append(", iModStatus = " + iModStatus);
		sBuffer.append(", iTimeCount = " + iTimeCount);
		sBuffer.append(", iSendAlarm = " + iSendAlarm);
		sBuffer.append(", cpu = " + cpu);
		sBuffer.append(", mem = " + mem);
		
		return sBuffer.toString();
	}
}
