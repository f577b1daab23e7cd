/*
 * Declares the module-registration operations: adding, removing and querying modules, updating
 * process status and patch flags, periodic querying with its timeout counter, alarms, and
 * reloading or formatting data. ProcMgrStateImpl uses two of them. It calls getModuleInfo to find
 * the module that handles a request and filtrateModuleInfo to list the modules that one request
 * goes out to.
 */
package com.welrivex.procmgr.model;

import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ProcMgrException;

import java.util.List;

public interface IProcMgrOper {

    int addMouleOper(int iAppID, String strModType, String strModTypeDesc, String strServer, String strPackageName,
            String strStartParam, int srvIndex) throws ProcMgrException;

    int rmvModuleOper(int iAppID, String strServer, String strSftType, String strPackageName, String strStartParam)
            throws ProcMgrException;

    List<ModuleInfo> queryModuleOper(int iAppID, int iModuleID, String strServer, String strSftType, String strPackageName,
            String strStartParam, boolean isAutoQry);

    /**
     * Locates the module by application ID and module ID, and checks that it is on strServer.
     */
    int updateProcStatus(int iModuleID, int iAppID, String strServer, int iStatus, String cpu, String mem);

    /**
     * Locates the module by module ID and application ID alone.
     */
    int updateProcStatus(int iModuleID, int iAppID, int iStatus, String cpu, String mem);

    boolean isProcExist(int iAppID, String strServer, String strSftType, String strPkgName, String strStartParam);

    /**
     * ProcMgrStateImpl treats a null return as no matching module.
     */
    ModuleInfo getModuleInfo(int iAppID, String strServer, String strSftType);

    List<String> getSoftTypeOper(int appID);

    List<String> getServersByID(int appID);

    void cmFormat();

    void handleTimeout();

    int getOperModuleID(int iAppID, String serverName, String softType);

    /**
     * ProcMgrStateImpl passes on the server name and module ID it received, which may be blank or
     * -1. It treats a null or empty result as nothing to do and returns 0.
     */
    List<ModuleInfo> filtrateModuleInfo(int iAppID, String serverName, int operModuleID, String softType);

    List<ModuleBaseInfo> getModuleBaseInfo(int iAppID, int iModuleID, String strServer, String strSftType,
            String strPackageName, String strStartParam);

    int updatePatchFlag(int iAppID, String strServer, String strSftType, boolean isPatching);

    void reloadProcData();

    void qryModuleOnTime();

    boolean isAutoQryRun();

    void setAutoQryRun(boolean autoQryRun);

    void setAutoRunTimeOut(int autoRunTimeOut);

    int getAutoRunTimeOut();

    void increaseRunTimeOut();

    int sendEcmAlarm();

    int sendResumeAlarm(int appID, String server, String softType);

    int getProBySftType(int appID, String server, String softType);

    int formatCMData();

    int getModuleStatus(int iAppID, int iModuleID);

    List<Integer> getModuleListByAppid(int appID);
}
