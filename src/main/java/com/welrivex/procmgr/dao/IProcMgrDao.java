package com.welrivex.procmgr.dao;

import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ModuleKey;

import java.util.Hashtable;
import java.util.List;

/**
 * Table access for module registrations, addressed by application ID together with server name,
 * software type, process name or operator.
 */
public interface IProcMgrDao {

    int addMouleToTbl(int appID, int moduleID, String serverName, String softType, String processName,
            String appDirectory, int authority, String operator, String description);

    int rmvModuleFromTbl(int appID, String operator, String processName, String softType, String serverName);

    List<ModuleBaseInfo> queryModuleFromTbl(int appID, int authority, String operator, String processName,
            String softType, String serverName);

    int getProcessID(int appId, String host, int processId);

    int getAspnByServer(int iAppID, String serverName);

    boolean isAppIDExist(int appID);

    /**
     * Returns every registered module keyed by ModuleKey. Hashtable rejects null keys and values.
     */
    Hashtable<ModuleKey, ModuleInfo> getAllModules();

    List<String> getSoftType(int appID);

    List<String> getServers(int appID);

    /**
     * Sets or clears the patching flag for one software type on one server. getProcPatching
     * returns these Boolean flags for a server.
     */
    int updatePatchFlag(int iAppID, String serverName, String softwareType, boolean flag);

    Hashtable<String, Boolean> getProcPatching(String serverName);

    String getAppName(int iAppID);

    int getProBySftType(int appID, String operator, String processName);

    List<Integer> getModuleListByAppid(int appID);
}
