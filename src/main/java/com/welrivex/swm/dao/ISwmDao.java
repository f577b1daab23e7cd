package com.welrivex.swm.dao;

import com.welrivex.module.swmmgr.SoftInfoKey;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;
import com.welrivex.module.swmmgr.SoftwareRunInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * Most methods take the application ID and server name plus the software type and/or package
 * name, the type before the package name. Adjacent String arguments are easy to swap without any
 * compile error, so check each signature.
 */
public interface ISwmDao {

    public int addSoftToTbl(int iAppID, String strServer, String strSftType, String strPkgName, String strParam,
            String strPath);

    public String getAppVersion(int appId);

    public int getAppNum(String strServer);

    /**
     * A list is returned, so one app, server and type may match several package entries.
     */
    List<SoftWarePkgInfo> getInstallPkgName(int iAppID, String strServer, String strSftType);

    /**
     * 
     * @Title: getSftPkgName
     * @Description: Get Software PkgName By Parameters
     * @param @param strSftType
     * @param @return
     * @return String
     * @throws
     */

    public String getSftPkgName(String strSftType);

    /**
     * 
     * @Title: isSoftInstalled
     * @Description: this Software is Installed Or not by parameter
     * @param @param iAppID
     * @param @param strServer
     * @param @param strSftType
     * @param @param strPkgName
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isSoftInstalled(int iAppID, String strServer, String strSftType, String strPkgName);

    /**
     * Keyed by SoftInfoKey. Hashtable rejects null keys and null values, so an implementation
     * cannot put an entry with null run info into this map.
     */
    public Hashtable<SoftInfoKey, SoftwareRunInfo> getAllSoftware();

    /**
     * 
     * @Title: rmvSoftFromTbl
     * @Description: remove Software from Table
     * @param @param iAppID
     * @param @param strServer
     * @param @param strSftType
     * @param @param strPkgName
     * @param @return
     * @return int
     * @throws
     */

    public int rmvSoftFromTbl(int iAppID, String strServer, String strSftType, String strPkgName);

    /**
     * 
     * @Title: isNotProcExist
     * @Description: check rocess exist is Not Or
     * @param @param iAppID
     * @param @param strServer
     * @param @param strSftType
     * @param @param strSoftwarePkgName
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isNotProcExist(int iAppID, String strServer, String strSftType, String strSoftwarePkgName);

    public boolean isNotAllProc(int appID, String serverName);

    /**
     * 
     * @Title: addDataToAppSvr
     * @Description: add app basic info to process table
     * @param @param iAppID
     * @param @param strServer
     * @param @param strVersion
     * @param @return
     * @return int
     * @throws
     */
    public int addDataToAppSvr(int iAppID, String strServer, String strVersion);

    /**
     * 
     * @Title: isFirstAddSft
     * @Description: the package is first added at the server
     * @param @param appID
     * @param @param serverName
     * @param @return
     * @return boolean
     * @throws
     */
    public boolean isFirstAddSft(int appID, String serverName);

    /**
     * 
     * @Title: isLastRmvSft
     * @Description: the package is last removed from the server
     * @param @param appID
     * @param @param serverName
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isLastRmvSft(int appID, String serverName);

    public boolean isAppIDExist(int appID);

    /**
     * 
     * @Title: rmvDataFromAppSvr
     * @Description: remove data from application server table
     * @param @param appID
     * @param @param serverName
     * @param @return
     * @return int
     * @throws
     */

    public int rmvDataFromAppSvr(int appID, String serverName);

    /**
     * 
     * @Title: setInstallStatus
     * @Description: set install status
     * @param @param iAppID
     * @param @param strServer
     * @param @param strSwType
     * @param @param strPkgName
     * @param @return
     * @return int
     * @throws
     */

    public int setInstallStatus(int iAppID, String strServer, String strSwType, String strPkgName);

    /**
     * 
     * @Title: updatePmaServer
     * @Description: update pma server
     * @param @param iAppID
     * @param @param serverDest
     * @param @param serverSrc
     * @param @return
     * @return int
     * @throws
     */

    public int updatePmaServer(int iAppID, String serverDest, String serverSrc);

    /**
     * 
     * @Title: updateServerAppKey
     * @Description: update server appKey
     * @param @param appID
     * @param @param serverName
     * @param @return
     * @return int
     * @throws
     */

    public int updateServerAppKey(int appID, String serverName);

    /**
     * 
     * @Title: isExistSoft
     * @Description: check If the software is installed on the server
     * @param @param iAppID
     * @param @param strServer
     * @param @param strSftType
     * @param @param strPkgName
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isExistSoft(int iAppID, String strServer, String strSftType, String strPkgName);

    /**
     * 
     * @Title: getSoftTime
     * @Description: get server software install time
     * @param @param serverName
     * @param @param softType
     * @param @return
     * @return String
     * @throws
     */

    public String getSoftTime(String serverName, String softType);

    /**
     * 
     * @Title: getSoftPkgCount
     * @Description:get the count of install pakage. 0 -> no pakage,1 -> One,2 -> Two
     * @param @param appID
     * @param @param serverName
     * @param @return
     * @return int
     * @throws
     */

    public int getSoftPkgCount(int appID, String serverName);

    /**
     * 
     * @Title: getPatchIdByAppId
     * @Description: get patch id by appID
     * @param @param appID
     * @param @return
     * @return String
     * @throws
     */
    public String getPatchIdByAppId(int appID);

    /**
     * 
     * @Title: getPatchPkgName
     * @Description: get the package name
     * @param @param iAppID
     * @param @param strVersion
     * @param @param strSftType
     * @param @return
     * @return String
     * @throws
     */
    public String getPatchPkgName(int iAppID, String strVersion, String strSftType);
}
