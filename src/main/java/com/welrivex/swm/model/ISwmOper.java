package com.welrivex.swm.model;

import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;

import java.util.List;

/**
 * Most operations report their outcome as an int, and some also declare ProcMgrException, so
 * callers have to handle both.
 */
public interface ISwmOper {

	
	
	public boolean isSoftInstalled(int procId,String appName,String serverName,String softVersion);
	/**
	 * Takes the same procId, appName, serverName and softVersion as isSoftInstalled and
	 * getInstallSoftwareProgress, plus proSwitch and isForced.
	 */
	public int installSoftware(int procId,String appName,String serverName,String softVersion,String proSwitch,boolean isForced)
			throws ProcMgrException;
		

	
	public int getInstallSoftwareProgress(int procId,String appName,String serverName,String softVersion);

		

	/**
	 * Shares the four identifying arguments with installSoftware and getUninstallSoftwarePorgress,
	 * plus retainConf and isForced.
	 */
	public int uninstallSoftware(int procId,String appName,String serverName,String softVersion,boolean retainConf,boolean isForced)
			throws ProcMgrException;

		
	public int getUninstallSoftwarePorgress(int procId,String appName,String serverName,String softVersion);
	
	public int updateInstGress(int procId,String serverName, String userName, String pwd, int instGress);
	
	public int updateUninstGress(int procId,String serverName, String userName, String pwd, int instGress);
	
	
	public int addPmaxAndSwmagt(int procId,String serverName, String appname)
			throws ProcMgrException ;

	
	public int addPmapAndSwmpagt(String serverName, int appid) throws ProcMgrException ;
	
	public List<SoftWarePkgInfo> getInstallSft(int procId,String serverName, String userName, String pwd);
	
	public List<SoftWarePkgInfo> getAllInstallSft();


	/**
	 * Unlike addPmaxAndSwmagt, no app name is passed here, only procId and serverName.
	 */
	public int rmvPmaxAndSwmagt(int procId, String serverName)
			throws ProcMgrException ;

	

	/**
	 * Counterpart of addPmapAndSwmpagt, but only serverName is passed and no appid.
	 */
	public int rmvPmapAndSwmpagt(String serverName) throws ProcMgrException ;
	
	
	public int updateServerAppKey(int procId,String serverName)throws ProcMgrException; 
	
	
	public List<SoftWarePkgInfo> getSoftListInfo(int procId,
			String userName, String password);
	

	public int formatCMData();

	
	public int updatePmaAppSvr(int procId, String serverName, String appname,
			boolean isAppExist) throws ProcMgrException;
	
	public int updatePatchFlag(int procId,String serverName, String patchName,boolean flag);

	public int submitPmaFormat(String serverName, int appid) throws ProcMgrException;

	
	public void reloadSftData();
	
	/**
	 * Declared without public, but interface methods are implicitly public anyway.
	 */
	List<String> getAllServerName();
	
	
	public int getSWMModuleNo(int procId, String appName, String softName);
	
	public int getProgrss(String serverCode, int procID, int type);

	public String getVersionByAppID(int appID);

	public int notifySvrAppUpdate(int appID, String appName, String serverName);

	public void reloadProcessData();
	
	public boolean isFirstAddSft(int appID, String serverName);
	public String  getTimeFromTbl(String serverCode,String pkgID);

	public void softwareListSynchro();

	public int getSoftPkgCount(int procid, String serverName);

	public int getAppNums(String serverName);
	
}
