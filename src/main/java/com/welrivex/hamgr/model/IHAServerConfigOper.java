package com.welrivex.hamgr.model;

import java.util.List;

/**
 * HaMgr模块服务器配置接口
 */
public interface IHAServerConfigOper
{
    /**
     * 配置应用服务所用的服务器
     * 
     * @param appID
     *            应用号
     * @param strServerName
     *            服务器名
     * @param groupID
     *            HA组ID
     * @param actor
     *            主备：0 主，1 备
     * @param operType
     * 		新增或者修改或者删除   1 新增  2   修改   3 删除
     * @return 0成功，其它失败
     */
    int configServer(int appID, String strServerName, int groupID, int actor, int operType);
    
    /**
     * <p>method	: getServerActor</p>
     * <p>Description		: 获取相应服务器在应用服务内的主备状态</p>
     * @param appID		应用服务ID
     * @param serverName		服务器名称
     * @return					状态：0 主，1 备，-1 错误，-2 未配置
     *
     */
    int getServerActor(int appID, String serverName);
    
    /**
     * <p>method	: getServerName</p>
     * <p>Description		: 获取服务器名称</p>
     * @param appID			应用服务ID
     * @param strServerName		服务器名
     * @return				服务器名称
     *
     */
    String getServerName(int appID, String strServerName);
    
    /**
     * <p>method	: getServerByActor</p>
     * <p>Description		: 获取某个应用服务的主或者备的所有服务器</p>
     * @param iAppId	应用服务ID
     * @param iActor			主备状态：0 主，1 备（其它值按主）
     * @return					服务器列表
     *
     */
    List<String> getServerByActor(int iAppId, int iActor);
}
