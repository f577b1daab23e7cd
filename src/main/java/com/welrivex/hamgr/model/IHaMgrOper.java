package com.welrivex.hamgr.model;

import com.welrivex.extern.frm.model.Item;
import com.welrivex.module.procmgr.ProcMgrException;

import java.util.Collection;

/**
 * HaMgr模块对外服务接口
 */
public interface IHaMgrOper
{
    /**
     * 服务重定向接口
     * 
     * @param appID
     *            应用号
     * @param serverName
     *            服务器名
     * @param type
     *            服务类别
     * @throws ProcMgrException 
     */
    Item haTransfer(int appID, String serverName, int type) throws ProcMgrException;
    
    /**
     * 重启服务接口
     * @param appID
     * @param serverName
     * @param action
     * 		1：重启拉起进程重启接口（重启其相关的所有进程）；
     * 		2：只重启拉起进程；
     * 		3：只重启其相关的进程
     * @return
     * 		0：重启成功；-1：重启失败
     */
    int restartApps(int appID, String serverName, int action);
    
    /**
     * <p>method	: delTransFailSvr</p>
     * <p>Description		: 重定向失败情况下需要在转移表删除相关的记录</p>
     * @param appID	应用编号
     * @param serverName	服务器名称
     * @return
     *
     */
    int delTransFailSvr(int appID, String serverName);
    
    /**
     * <p>method	: isAppExist</p>
     * <p>Description		: 判断一个应用在指定的一个服务器上是否存在</p>
     * @param appID		应用ID
     * @param serverName		服务器名称
     * @return					true 成功，false 失败
     *
     */
    boolean isAppExist(int appID, String serverName);
    
    /**
     * <p>method	: getAllServerByAppID</p>
     * <p>Description		: 获取指定应用的所有服务器</p>
     * @param appID		应用ID
     * @return
     *
     */
    Collection<Item> getAllServerByAppID(int appID);
    
    /**
     * <p>method	: getPmapStateOfServer</p>
     * <p>Description		: 获取指定服务器拉起进程的状态</p>
     * @param serverName	服务器名
     * @return
     * 		0：正常；1：异常；
     * 		2：无该服务器；3：遇到其他异常
     *
     */
    int getPmapStateOfServer(String serverName);
    
    /**
     * <p>method	: commitCmTable</p>
     * <p>Description		: 切换数据</p>
     * @param strTblName
     * @param iOperType CM操作类型：0 修改，1 添加，2 删除
     * @return
     *
     */
    boolean commitCmTable(String strTblName, int iOperType);
    
    /**
     * formatCMData 描述 : "服务器故障"报警后格式化相关数据
     * method	: formatCMData
     */
    void formatCMData();
    
    /**
     * 添加新服务器到应用服务已有服务器列表
     * <p>method	: addAppSvrData</p>
     * @param iAppId
     * @param svrName
     * int -1:数据库操作异常 0:正常
     *
     */
    int addAppSvrData(int iAppId, String svrName);
    
    /**
     * <p>method	: reloadMemoryData</p>
     * <p>Description		: 重新加载内存数据</p>
     *
     */
    void reloadMemoryData();
    
    /**
     * <p>method	: notifyTransfered</p>
     * <p>Description		: 属性变更通知服务接口</p>
     * @param iAppID		应用服务ID
     * @param iTranType		1 转移，2 转回
     * @param strServerSrc		源服务器名
     * @param strServerDest		目的服务器名
     *
     */
    void notifyTransfered(int iAppID, int iTranType, String strServerSrc, String strServerDest);
    
    /**
     * <p>method	: mgrEcmProcOper</p>
     * <p>Description		: 操作指定服务器上的进程</p>
     * @param iAppID		应用号
     * @param serverName	服务器名
     * @param softType	进程类型
     * @param operType		操作类型
     * @return
     *
     */
    public int mgrEcmProcOper(int iAppID, String serverName, String softType, int operType);
}
