package com.welrivex.procmgr.model;

import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ProcMgrException;

import java.util.List;

/**
 * Module operations built on the table access, plus state reload, timed queries and alarms.
 */
public interface IProcMgrOper {

    int addMouleOper(int appID, String operator, String processName, String softType, String serverName,
            String appDirectory, int authority) throws ProcMgrException;

    int rmvModuleOper(int appID, String operator, String processName, String softType, String serverName)
            throws ProcMgrException;

    List<ModuleInfo> queryModuleOper(int appID, int authority, String operator, String processName, String softType,
            String serverName, boolean isUseAppID);

    /**
     * Locates the process by application ID, host and process ID.
     */
    int updateProcStatus(int appId, int iStatus, String host, int processId, String softType, String processName);

    /**
     * Locates the process by module ID and process ID instead.
     */
    int updateProcStatus(int moduleID, int process_id, int iStatus, String softType, String serverName);

    boolean isProcExist(int appID, String operator, String softType, String serverName, String processName);

    /**
     * ProcMgrStateImpl passes the server name as operator and treats a null return as no matching
     * module.
     */
    ModuleInfo getModuleInfo(int appID, String operator, String softType);

    List<String> getSoftTypeOper(int appID);

    List<String> getServersByID(int appID);

    void cmFormat();

    void handleTimeout();

    int getOperModuleID(int iAppID, String serverName, String scanWany);

    /**
     * ProcMgrStateImpl calls this when the server name is empty or operModuleID is -1. It sends
     * one state request per returned module, in list order.
     */
    List<ModuleInfo> filtrateModuleInfo(int iAppID, String serverName, int operModuleID, String softType);

    List<ModuleBaseInfo> getModuleBaseInfo(int moduleID, int authority, String operator, String softType,
            String processName, String serverName);

    int updatePatchFlag(int iAppID, String serverName, String softwareType, boolean flag);

    void reloadProcData();

    void qryModuleOnTime();

    boolean isAutoQryRun();

    void setAutoQryRun(boolean autoQryRun);

    void setAutoRunTimeOut(int autoRunTimeOut);

    int getAutoRunTimeOut();

    void increaseRunTimeOut();

    int sendEcmAlarm();

    int sendResumeAlarm(int resultCode, String processName, String resultMsg);

    int getProBySftType(int appID, String operator, String processName);

    int formatCMData();

    int getModuleStatus(int iAppID, int iModuleID);

    List<Integer> getModuleListByAppid(int appID);
}
