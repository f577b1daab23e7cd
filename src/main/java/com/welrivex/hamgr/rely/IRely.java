package com.welrivex.hamgr.rely;

import java.util.Map;

/**
 *HA管控模块依赖接口实现类的接口
 */
public interface IRely
{
    /**
     * @Title: getEcmProcStatus
     * @Description: 获取ECM进程的运行状态
     * @param iAppID 应用ID
     * @param strSftType 软件类型
     * @return Map<String,Integer>,其中key:ECM进程名
     */
    Map<String, Integer> getEcmProcStatus(int iAppID, String strSftType);
    
    /**
     * @Title: updatePmaAppSvr
     * @Description: 更新P&A，通知拉起进程
     * @param iAppID 应用ID
     * @param serverDest 目的服务器名称
     * @param serverSrc 源服务器名称
     * @param tagFormat 格式化标识
     */
    int updatePmaAppSvr(int iAppID, String serverDest, String serverSrc, int tagFormat);

    /**
     * 
     * @Description: pma通知状态时，对进程的状态进行校验，失败应反馈给pma
     *@param iAppID
     *@param server
     *@param moduleID
     */
    int checkPmaxStatus(int iAppID, String server, int moduleID,int status);
    
    /**
     * 
     * @Title: reloadSftData
     * @Description: 重新加载ECM应用整网的数据
     * @return: int
     */
    int reloadSftData();

    /**
     * 
     * @Title: reloadProcData
     * @Description: 重新加载进程配置信息
     * @return: int
     */
    int reloadProcData();

    /**
     * 
     * @Title: rmvAppSvrData
     * @Description:  删除P&A中进程、进程文件、应用信息
     * @param appID 应用ID
     * @param svrName 服务器名称
     * @return: int
     */
    int rmvAppSvrData(int appID, String svrName);

    /**
     * 
     * @Title: addAppSvrData
     * @Description: 刷新代理信息，使删除迁移的表示生效
     * @param appID 应用ID
     * @param svrName 服务器名称
     * @return: int
     */
    int addAppSvrData(int appID, String svrName);

    /**
     * 
     * @Title: sendResumeAlarm
     * @Description: 发送进程恢复告警
     * @param appID
     *          应用ID
     * @param server
     *          服务器名称
     * @param softType
     *          软件类型
     */
    void sendResumeAlarm(int appID, String server, String softType);

    /**
     * @Title: notifyTransfer
     * @Description: 触发迁移
     * @param iCurAppID
     *          应用ID
     * @param strTarAppID
     *          被通知的应用ID
     * @param iOperType
     *          转移还是转回
     */
    void notifyTransfer(int iCurAppID, String strTarAppID, int iOperType, String strServerSrc, String strServerDest);
    
    /**
     * @Title: checkAmuProcStatus
     * @Description: 检查进程状态
     * @param iAppID
     *          应用ID
     * @param serverName
     *          服务器名称
     * @param softType
     *            软件类型
     */
    int checkAmuProcStatus(int iAppID, String serverName, String softType, int state);

}
