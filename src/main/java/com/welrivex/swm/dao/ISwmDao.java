package com.welrivex.swm.dao;

import com.welrivex.module.swmmgr.SoftInfoKey;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;
import com.welrivex.module.swmmgr.SoftwareRunInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * Most methods take appID and serverName plus softName and/or softType. The order of softName and
 * softType differs between methods, for example isSoftInstalled versus isExistSoft. Adjacent
 * String arguments are easy to swap without any compile error, so check each signature.
 */
public interface ISwmDao {

    /**
     * softName comes before softType here, the reverse of isNotProcExist and isExistSoft.
     */
    public int addSoftToTbl(int appID, String serverName, String softName, String softType, String softVersion,
            String pkgName);

    public String getAppVersion(int appId);

    public int getAppNum(String appName);

    /**
     * A list is returned, so one app, server and type may match several package entries.
     */
    List<SoftWarePkgInfo> getInstallPkgName(int appId, String serverName, String softType);

    /**
     * 
     * @Title: getSftPkgName
     * @Description: Get Software PkgName By Parameters
     * @param @param patchId
     * @param @return
     * @return String
     * @throws
     */

    public String getSftPkgName(String patchId);

    /**
     * 
     * @Title: isSoftInstalled
     * @Description: this Software is Installed Or not by parameter
     * @param @param appID
     * @param @param serverName
     * @param @param softName
     * @param @param softType
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isSoftInstalled(int appID, String serverName, String softName, String softType);

    /**
     * Keyed by SoftInfoKey. Hashtable rejects null keys and null values, so an implementation
     * cannot put an entry with null run info into this map.
     */
    public Hashtable<SoftInfoKey, SoftwareRunInfo> getAllSoftware();

    /**
     * 
     * @Title: rmvSoftFromTbl
     * @Description: remove Software from Table
     * @param @param appID
     * @param @param serverName
     * @param @param softName
     * @param @param softType
     * @param @return
     * @return int
     * @throws
     */

    public int rmvSoftFromTbl(int appID, String serverName, String softName, String softType);

    /**
     * 
     * @Title: isNotProcExist
     * @Description: check rocess exist is Not Or
     * @param @param appID
     * @param @param serverName
     * @param @param softType
     * @param @param softName
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isNotProcExist(int appID, String serverName, String softType, String softName);

    public boolean isNotAllProc(int appID, String serverName);

    /**
     * 
     * @Title: addDataToAppSvr
     * @Description: add app basic info to process table
     * @param @param appID
     * @param @param serverName
     * @param @param appKey
     * @param @return
     * @return int
     * @throws
     */
    public int addDataToAppSvr(int appID, String serverName, String appKey);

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
     * @param @param appID
     * @param @param serverName
     * @param @param softName
     * @param @param installStatus
     * @param @return
     * @return int
     * @throws
     */

    public int setInstallStatus(int appID, String serverName, String softName, String installStatus);

    /**
     * 
     * @Title: updatePmaServer
     * @Description: update pma server
     * @param @param appID
     * @param @param serverName
     * @param @param hostName
     * @param @return
     * @return int
     * @throws
     */

    public int updatePmaServer(int appID, String serverName, String hostName);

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
     * @param @param appID
     * @param @param serverName
     * @param @param softType
     * @param @param softName
     * @param @return
     * @return boolean
     * @throws
     */

    public boolean isExistSoft(int appID, String serverName, String softType, String softName);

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
     * @param @param appID
     * @param @param serverName
     * @param @param softName
     * @param @return
     * @return String
     * @throws
     */
    public String getPatchPkgName(int appID, String serverName, String softName);
}
