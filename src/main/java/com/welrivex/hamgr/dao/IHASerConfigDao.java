package com.welrivex.hamgr.dao;

import java.util.List;

/**
 * In HASerConfigDao these report failure through negative codes or null, never through exceptions.
 * Actor values are 0 or 1.
 */
public interface IHASerConfigDao{

	/**
	 * 增加一条服务器配置
	 * @param appID
	 * @param strServerName
	 * @param groupID
	 * @param actor
	 * @return
	 */
	int addServerCfg(int appID, String strServerName, int groupID, int actor);
	
	/**
	 * 删除一条服务器配置
	 * @param appID
	 * @param strServerName
	 * @return
	 */
	int rmvServerCfg(int appID, String strServerName);
	
	/**
	 * 获取服务器的角色
	 * @param appID
	 * @param strServerName
	 * @return
	 */
	int getServerActor(int appID, String strServerName);
	
	/**
	 * 获取转移至strServerName的服务器名字
	 * @param appID
	 * @param strServerName
	 */
	String getBeforeTransferedServerName(int appID, String strServerName);
	
	/**
	 * 通过角色，获取服务器名称
	 * 
	 * @param appID
	 * @param actor
	 * @return
	 */
	List<String> getServerByActor(int appID, int actor);
}
