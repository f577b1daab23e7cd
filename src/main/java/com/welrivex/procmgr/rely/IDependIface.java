package com.welrivex.procmgr.rely;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;

/**
 * Operations this module needs from other webapps: existence checks for servers and software,
 * posting a request to any URL, and the server transfer calls. In the implementation, int results
 * are the remote result code or -1 for bad input and transport failure, and String lookups return
 * null on any failure.
 */
public interface IDependIface {
    
    /**
     * 
     * @Title: isServerExist
     * @Description: check the server is exists
     * @param @param serverName
     * @param @return
     * @return boolean
     * @throws
     */
    public boolean isServerExist(String serverName);
    
    /**
     * 
     * @Title: isSoftwareExist
     * @Description: check the software is exists
     * @param @param appID
     * @param @param serverName
     * @param @param softType
     * @param @param softName
     * @param @return
     * @return boolean
     * @throws
     */
    public boolean isSoftwareExist(int appID, String serverName, String softType, String softName);
    
    /**
     * 
     * @Title: isAppExsit
     * @Description: check the app is exist
     * @param @param appID
     * @param @return
     * @return boolean
     * @throws
     */
    public boolean isAppExsit(int appID);
    
    /**
     * 
     * @Title: sendUrlOfHttp
     * @Description: post the request to the url
     * @param @param url
     * @param @param reqParam
     * @param @return
     * @return BasicResponse
     * @throws
     */
    public BasicResponse sendUrlOfHttp(String url, BasicRequest reqParam);
    /**
     * 
     * @Title: delTransferFailLog
     * @Description: del localTransfer failLog
     * @param @param appID
     * @param @param serverSrc
     * @param @return
     * @return int
     * @throws
     */
    public int delTransferFailLog(int appID, String serverSrc);
    
    /**
     * 
     * @Title: transferServer
     * @Description: transfer the server
     * @param @param appId
     * @param @param serverSrc
     * @param @return
     * @return int
     * @throws
     */
    public int transferServer(int appId, String serverSrc);
    /**
     * 
     * @Title: getTimeFromSoftwareTbl
     * @Description: get the software time of the server
     * @param @param serverName
     * @param @param softType
     * @param @return
     * @return String
     * @throws
     */
    public String getTimeFromSoftwareTbl(String serverName, String softType);
    
    
}
