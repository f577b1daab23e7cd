/*
 * Holds the baseline data of one module: its ID, app, server, software type and description,
 * package and start parameters. A default instance uses -1 for both IDs and empty strings for the
 * text fields, so its getters give no null until a setter stores one.
 */
package com.welrivex.module.procmgr;

/** 
* @ClassName: ModuleBaseInfo 
* @Description: 模块基准数据信息
*/
public class ModuleBaseInfo {
	private int 	iModuleID;		// 模块ID
	private int		iAppID;			// 业务标识
	private String	strServerName;	// 服务器名称
	private String	strSoftwareType;// 进程类型
	private String	strSoftwareDesc;// 进程描述
	private String	strPkgName;		// 对应程序包的名称
	private String	strStartParam;	// 进程启动的参数
	
	/**
	 * The -1 IDs and empty strings mark an instance that has not been filled in.
	 */
	public ModuleBaseInfo() {
		this.iAppID		 	 = -1;
		this.iModuleID	 	 = -1;
		this.strServerName	 = "";
		this.strSoftwareType = "";
		this.strPkgName      = "";
		this.strSoftwareDesc = "";
		this.strStartParam   = "";		
	}
	
	/**
	 * The module ID comes before the app ID here, the reverse of ModuleKey's constructor, so check
	 * the order when passing ints.
	 */
	public ModuleBaseInfo(int iModuleID, int iAppID, String strServerName,
			String strSoftwareType, String strSoftwareDesc,
			String strPkgName, String strStartParam) {
		this.iModuleID		 = iModuleID;
		this.iAppID		 	 = iAppID;
		this.strServerName	 = strServerName;
		this.strSoftwareType = strSoftwareType;
		this.strSoftwareDesc = strSoftwareDesc;
		this.strPkgName		 = strPkgName;
		this.strStartParam	 = strStartParam;
	}

	public int getModuleID() {
		return iModuleID;
	}

	public void setModuleID(int moduleID) {
		this.iModuleID = moduleID;
	}

	public int getAppID() {
		return iAppID;
	}

	public void setAppID(int appID) {
		this.iAppID = appID;
	}

	public String getStrServerName() {
		return strServerName;
	}

	public void setStrServerName(String strServerName) {
		this.strServerName = strServerName;
	}

	public String getStrSoftwareType() {
		return strSoftwareType;
	}

	public void setStrSoftwareType(String strSoftwareType) {
		this.strSoftwareType = strSoftwareType;
	}

	public String getStrSoftwareDesc() {
		return strSoftwareDesc;
	}

	public void setStrSoftwareDesc(String strSoftwareDesc) {
		this.strSoftwareDesc = strSoftwareDesc;
	}

	public String getStrPkgName() {
		return strPkgName;
	}

	public void setStrPkgName(String strPkgName) {
		this.strPkgName = strPkgName;
	}

	public String getStrStartParam() {
		return strStartParam;
	}

	public void setStrStartParam(String strStartParam) {
		this.strStartParam = strStartParam;
	}
	
	/**
	 * This buffer uses the default capacity, unlike the other beans here; it grows as needed, so
	 * the output is the same.
	 */
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("Class name:ModuleBaseInfo, members are");
		sBuffer.append(" iModuleID = " + iModuleID);
		sBuffer.append(", iAppID = " + iAppID);
		sBuffer.append(", strServerName = " + strServerName);
		sBuffer.append(", strSoftwareType = " + strSoftwareType);
		sBuffer.append(", strSoftwareDesc = " + strSoftwareDesc);
		sBuffer.append(", strPkgName = " + strPkgName);
		sBuffer.append(", strStartParam = " + strStartParam);
		
		return sBuffer.toString();
	}
}
