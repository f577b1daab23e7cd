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
	 * 根据服务器编号，在服务器信息表判断服务器是否存在
	 * 
	 * @param serverCode
	 *            服务器编号
	 * @return	存在：true 不存在：false
	 */
	public boolean isServerExist(String serverCode);
	
	/**
	 * 根据阶段编号，在阶段信息表判断阶段是否存在
	 * 
	 * @param appID 阶段编号
	 * @return 存在：true 不存在：false
	 */
	public boolean isAppIDExist(int appID);
	

	/**
	 * swm模块向app表和server表添加信息
	 * 
	 * @param appID
	 *            阶段编号
	 * @param appName
	 *            阶段名称
	 * @param serverCode
	 *            服务器编号
	 */
	public int addAppServer(int appID,String appName, String serverCode);

	/**
	 * 清空pma管理的信息
	 * @param appID
	 * @param serverCode
	 */
	public int rmvAppServer(int appID,String serverCode);

	/**
	 * addProcess and rmvProcess take the same four arguments, so a removal can be made with the
	 * values used to add.
	 */
	public int addProcess(int appID, String appName, String serverName,
			String serverCode);

	public int rmvProcess(int appID, String appName, String serverName,
			String serverCode);
	
	public int registToHwm();
	
	public String getInitParam(int appID, String appName, String param);

	public MapListResponse queryftp(String serversn);
	
	public BasicResponse sendUrlOfHttp(
			String url,
			BasicRequest httpRequest);
	/**
	 * 软件安装使用查询进度
	 * @param appid 
	 * @param serversn
	 * @param imagetype
	 * @param imagename
	 * @param imagever
	 */
	public int getPlaProgress(int appid, String serversn, String imagetype, String imagename, int imagever);
	
	/**
	 * 给format模块发送消息
	 */
	public int sendMsgToFmtData();
	
	
	/**
	 * 通知更新补丁信息
	 */
	public int notifySwmUpdatePatchInfo(int procID,String serverCode,String patchName,String patchVer,String imgType);

	/**
	 * Returns the concrete HashMap type, which permits null keys and values.
	 */
	public HashMap<String, String> getSftPkgName(String PkgID);

	public int sendMsgToDisposePKG();
}
