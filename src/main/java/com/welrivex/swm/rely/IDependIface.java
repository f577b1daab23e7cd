package com.welrivex.swm.rely;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.MapListResponse;

import java.util.HashMap;

/**
 * Calls the swm module depends on; most of them report their outcome as an int.
 */
public interface IDependIface {

	/**
	 * 根据服务器名称，在服务器信息表判断服务器是否存在
	 * 
	 * @param serverName
	 *            服务器名称
	 * @return	存在：true 不存在：false
	 */
	public boolean isServerExist(String serverName);
	
	/**
	 * 根据应用ID，判断应用是否存在
	 * 
	 * @param appID 应用ID
	 * @return 存在：true 不存在：false
	 */
	public boolean isAppIDExist(int appID);
	

	/**
	 * swm模块向app表和server表添加信息
	 * 
	 * @param iAppID
	 *            应用ID
	 * @param strServer
	 *            服务器名称
	 * @param strVersion
	 *            应用版本
	 */
	public int addAppServer(int iAppID,String strServer, String strVersion);

	/**
	 * 清空pma管理的信息
	 * @param iAppID
	 * @param strServer
	 */
	public int rmvAppServer(int iAppID,String strServer);

	/**
	 * addProcess and rmvProcess take the same four arguments, so a removal can be made with the
	 * values used to add.
	 */
	public int addProcess(int iAppID, String strServer, String strSftType,
			String strSftName);

	public int rmvProcess(int iAppID, String strServer, String strSftType,
			String strSftName);
	
	public int registToHwm();
	
	public String getInitParam(int iAppID, String strServer, String strSftType);

	public MapListResponse queryftp(String serverIP);
	
	public BasicResponse sendUrlOfHttp(
			String url,
			BasicRequest httpRequest);
	/**
	 * 软件安装使用查询进度
	 * @param iAppID 
	 * @param strServerName
	 * @param strSoftwareType
	 * @param strSoftwarePkgName
	 * @param operType
	 */
	public int getPlaProgress(int iAppID, String strServerName, String strSoftwareType, String strSoftwarePkgName, int operType);
	
	/**
	 * 给format模块发送消息
	 */
	public int sendMsgToFmtData();
	
	
	/**
	 * 通知更新补丁信息
	 */
	public int notifySwmUpdatePatchInfo(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName,String strVersion);

	/**
	 * Returns the concrete HashMap type, which permits null keys and values.
	 */
	public HashMap<String, String> getSftPkgName(String strSoftVersion);

	public int sendMsgToDisposePKG();
}
