package com.welrivex.procmgr.dao;

import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ModuleKey;

import java.util.Hashtable;
import java.util.List;

/**
 * Table access for module registrations, addressed by application ID together with server name,
 * software type, package name or start parameters.
 */
public interface IProcMgrDao {

    int addMouleToTbl(int iAppID, int iModuleID, String strModType, String strModTypeDesc, String strServer,
            String strPackageName, int iAsynID, String strStartParam, String strPkgTime);

    int rmvModuleFromTbl(int iAppID, String strServer, String strSftType, String strPackageName, String strStartParam);

    List<ModuleBaseInfo> queryModuleFromTbl(int iAppID, int iModuleID, String strServer, String strSftType,
            String strPackageName, String strStartParam);

    int getProcessID(int iAppID, String strSftType, int iServerID);

    int getAspnByServer(int iAppID, String strSftType);

    boolean isAppIDExist(int appID);

    /**
     * Returns every registered module keyed by ModuleKey. Hashtable rejects null keys and values.
     */
    Hashtable<ModuleKey, ModuleInfo> getAllModules();

    List<String> getSoftType(int appID);

    List<String> getServers(int appID);

    /**
     * Sets or clears the patching flag for one software type on one server. getProcPatching
     * returns these Boolean flags of one software type, keyed by server.
     */
    int updatePatchFlag(int iAppID, String strServer, String strSftType, boolean isPatching);

    Hashtable<String, Boolean> getProcPatching(String strSftType);

    String getAppName(int iAppID);

    int getProBySftType(int appID, String strServer, String strSftType);

    List<Integer> getModuleListByAppid(int appID);
}
