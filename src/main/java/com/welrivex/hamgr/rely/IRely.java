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
     * @param appID 应用ID
     * @param strServerName 服务器名称
     * @return Map<String,Integer>,其中key:ECM进程名
     */
    Map<String, Integer> getEcmProcStatus(int appID, String strServerName);
    
    /**
     * @Title: updatePmaAppSvr
     * @Description: 更新P&A，通知拉起进程
     * @param appID 应用ID
     * @param svrName 服务器名称
     * @param procName 进程名
     * @param state 状态
     */
    int updatePmaAppSvr(int appID, String svrName, String procName, int state);

    /**
     * 
     * @Description: pma通知状态时，对进程的状态进行校验，失败应反馈给pma
     *@param appID
     *@param svrName
     *@param process
     */
    int checkPmaxStatus(int appID, String svrName, int process,int state);
    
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
     * @param svrGrpName
     *          服务器组名
     * @param svrPriIp
     *          服务器IP
     */
    void sendResumeAlarm(int appID, String svrGrpName, String svrPriIp);

    /**
     * @Title: notifyTransfer
     * @Description: 触发迁移
     * @param appID
     *          应用ID
     * @param beforeGrpName
     *          服务器组名
     * @param isAutoTransfer
     *          增加标识位是自动迁移还是手动迁移
     */
    void notifyTransfer(int appID, String beforeGrpName, int isAutoTransfer, String afterGrpName, String afterSvrIp);
    
    /**
     * @Title: checkAmuProcStatus
     * @Description: 检查进程状态
     * @param appID
     *          应用ID
     * @param svrName
     *          服务器组名
     * @param procName
     *            进程名
     */
    int checkAmuProcStatus(int appID, String svrName, String procName, int status);

}
