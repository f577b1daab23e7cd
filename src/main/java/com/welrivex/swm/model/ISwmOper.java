/*
 * Declares operations on software packages, each mostly keyed by an application ID, a server name,
 * a software type and a package name. They check, install and uninstall packages, read and set
 * progress, list installed packages, add and remove per-server pairings, and reload or synchronise
 * data. Several of them declare ProcMgrException.
 */
package com.welrivex.swm.model;

import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;

import java.util.List;

public interface ISwmOper {

	
	
	/**
	 * Takes the same four key values as getInstallSft. There they are named strServer, strSftType
	 * and strPkgName.
	 */
	public boolean isSoftInstalled(int iAppID,String strServer,String strSftType,String strPkgName);
	/**
	 * Takes the same iAppID, strServerName, strSoftwareType and strSoftwarePkgName as
	 * isSoftInstalled and getInstallSoftwareProgress, plus strInstallParam and bPatchFlag.
	 */
	public int installSoftware(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName,String strInstallParam,boolean bPatchFlag)
			throws ProcMgrException;
		

	
	/**
	 * Uses the same four key arguments as installSoftware and reports the result as an int.
	 */
	public int getInstallSoftwareProgress(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName);

		

	/**
	 * Shares the four identifying arguments with installSoftware and getUninstallSoftwarePorgress,
	 * plus isPatch and isNotifyHost.
	 */
	public int uninstallSoftware(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName,boolean isPatch,boolean isNotifyHost)
			throws ProcMgrException;

		
	public int getUninstallSoftwarePorgress(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName);
	
	/**
	 * Takes the install progress key plus iProgress. updateUninstGress below has the same shape
	 * for uninstall progress.
	 */
	public int updateInstGress(int iAppID,String strServer, String strSftType, String strPkgName, int iProgress);
	
	public int updateUninstGress(int iAppID,String strServer, String strSftType, String strPkgName, int iProgress);
	
	
	/**
	 * Unlike its removal counterpart, this also takes a version string.
	 */
	public int addPmaxAndSwmagt(int iAppID,String strServer, String strVersion)
			throws ProcMgrException ;

	
	/**
	 * Keyed by server name and srvIndex only, with no application ID.
	 */
	public int addPmapAndSwmpagt(String strServer, int srvIndex) throws ProcMgrException ;
	
	public List<SoftWarePkgInfo> getInstallSft(int iAppID,String strServer, String strSftType, String strPkgName);
	
	/**
	 * Takes no arguments, unlike getInstallSft, which takes the four key values.
	 */
	public List<SoftWarePkgInfo> getAllInstallSft();


	/**
	 * Unlike addPmaxAndSwmagt, no version is passed here, only iAppID and strServer.
	 */
	public int rmvPmaxAndSwmagt(int iAppID, String strServer)
			throws ProcMgrException ;

	

	/**
	 * Counterpart of addPmapAndSwmpagt, but only serverName is passed and no srvIndex.
	 */
	public int rmvPmapAndSwmpagt(String serverName) throws ProcMgrException ;
	
	
	public int updateServerAppKey(int iAppID,String strServer)throws ProcMgrException; 
	
	
	public List<SoftWarePkgInfo> getSoftListInfo(int iAppID,
			String strServer, String strSftType);
	

	public int formatCMData();

	
	public int updatePmaAppSvr(int iAppID, String serverDest, String serverSrc,
			boolean isFormat) throws ProcMgrException;
	
	public int updatePatchFlag(int iAppId,String strServer, String strSftType,boolean isPatching);

	public int submitPmaFormat(String table, int operType) throws ProcMgrException;

	
	public void reloadSftData();
	
	/**
	 * Has no public modifier, but interface methods are implicitly public, so it is as visible as
	 * the rest.
	 */
	List<String> getAllServerName();
	
	
	public int getSWMModuleNo(int iAppID, String strServerName, String strSoftType);
	
	/**
	 * The only method here that takes an XML string along with an application ID and a module
	 * number.
	 */
	public int getProgrss(String strXml, int iAppID, int moduleNo);

	public String getVersionByAppID(int appID);

	public int notifySvrAppUpdate(int iAppID, String strServer, String strSftType);

	public void reloadProcessData();
	
	public boolean isFirstAddSft(int appID, String serverName);
	public String  getTimeFromTbl(String strServerName,String strSoftType);

	public void softwareListSynchro();

	public int getSoftPkgCount(int iAppID, String strServer);

	public int getAppNums(String serverName);
	
}
