package com.welrivex.hamgr.dao;

import com.welrivex.extern.frm.model.Item;
import com.welrivex.module.hamgr.TransFailRecord;

import java.util.Collection;
import java.util.List;

/**
 * HA 管理Dao
 * 
 */
public interface IHaMgrDao
{
	/**
	 * 获取冗余服务
	 * 
	 * @param appId
	 * @param srvName
	 * @return
	 */
	List<String> getRedunServer(int appId, String srvName);

	/**
	 * 添加部署失败服务器记录
	 * @param appId
	 * @param srvName
	 * @return
	 */
	int addTranFailSvr(int appId, String srvName);
	
	/**
	 * 删除部署失败服务器记录
	 * @param appId
	 * @param srvName
	 * @return
	 */
	int rmvTransFailSvr(int appId, String srvName);
	
	/**
	 * 判断WEB服务器记录是否存在
	 * @param appId
	 * @param srvName
	 * @return
	 */
	boolean isTransFailExsit(int appId, String srvName);
	
	/**
	 * 更新部署失败服务器记录数量
	 * @param appId
	 * @param srvName
	 * @return
	 */
	int updateTransFailSvr(int appId, String srvName);
	
	/**
	 * 置软件状态为无效
	 * @param appId
	 * @param srvName
	 * @return
	 */
	int modiflyStatusOfSoftwareInvalid(int appId, String srvName);
	
	/**
	 * 置进程状态为无效状态
	 * @param appId
	 * @param srvName
	 * @return
	 */
	int modiflyStatusOfProcessInvalid(int appId, String srvName);
	
	/**
	 * 更新软件表中的服务器
	 * @param iAppID
	 * @param serverDest
	 * @param serverSrc
	 * @return
	 */
	int updateSeverOfSoftware(int iAppID, String serverDest, String serverSrc);
	
	/**
	 * 更新进程表中的服务器
	 * @param iAppID
	 * @param serverDest
	 * @param serverSrc
	 * @return
	 */
	int updateServerOfProcess(int iAppID, String serverDest, String serverSrc);
	
	/**
	 * 获取所有部署失败服务器
	 * @return
	 */
	List<TransFailRecord> getAllTransFail();
	
	/**
	 * 判断应用标识是否存在
	 * @param appID
	 * @param srvName
	 * @return
	 */
	boolean isAppExist(int appID, String srvName);
	
	/**
	 * 获取对应应用下的所有服务器名
	 * @param appId
	 * @return
	 */
	Collection<Item> getAllServer(int appId);
	
	/**
	 * 获取对应服务器下的所有进程ID
	 * @param appId
	 * @param serName
	 * @return
	 */
	Collection<Item> getAllProc(int appId, String serName);
	
	/**
	 * 获取所有应用的标识
	 * @return
	 */
	List<String> getAllAppID();
}
