/*
 * Checks dependencies and triggers remote actions by posting BasicRequest maps over HTTP through a
 * Spring-injected RestTemplate. URLs come from WebappManager: a server query in the "hardware"
 * webapp, and swmMgr or haMgr endpoints of the current webapp. Each remote method checks its
 * arguments, logs the URL, posts, and turns a null body, a RestClientException or a failing result
 * code into a failure value: false, -1 or null. The template must be injected through the setter
 * before any remote method is called, because the constructor leaves it null.
 */
package com.welrivex.procmgr.rely.impl;

import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.procmgr.rely.IDependIface;
import com.welrivex.util.Log4jUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class DependIfaceImpl implements IDependIface {
    private static final Log4jUtil logger = Log4jUtil
            .getLogger(DependIfaceImpl.class);
    /**
     * Stays null until Spring calls setRestTemplate; every method that sends a request
     * dereferences it without a check.
     */
    private RestTemplate restTemplate = null;
    
    @Autowired
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
    
    public DependIfaceImpl() {
        
    }
    
    @Override
    public boolean isServerExist(String serverName) {
        boolean bRtn = false;
        // Only null is rejected here; an empty serverName is still sent as the identifier.
        if ( null == serverName ) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: paramter is null.");
            bRtn = false;
        } else {
            BasicRequest bRequest = new BasicRequest();
            // The query command uses "flag" to name the key that holds the lookup value, so
            // "srv_identifiers" appears both as the flag value and as a key.
            bRequest.put("cmd", "queryserver");
            bRequest.put("flag", "srv_identifiers");
            bRequest.put("srv_identifiers", serverName);
            //获取url
            String strUrl =  WebappManager.getInstance().getUrl("hardware", "/hardware/serverconf/server/query");
            logger.info(String.format("[websvrprocmgr-s]: DependIfaceImpl:isServerExist: URL(%s).", strUrl));
            MapListResponse bResponse = null;
            try{
                //在hardware模块中查询服务器
                bResponse = this.restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
                if (null == bResponse) {
                    logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: bResponse is null, URL(%s).", strUrl));
                    return false;
                }
            } catch (RestClientException e) {
                logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: get server exception (%s) ,url (%s).", e.toString(), strUrl));
                return false;
            }
            
            // A negative result means the lookup failed; a result of zero or more still needs at
            // least one item, so result 0 with an empty or null item list returns false.
            if (0 > bResponse.getResult()) {
                logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: the server(%s) is not exist.", serverName));
                return false;
            } else {
                if ((null != bResponse.getItems()) && (!bResponse.getItems().isEmpty())) {
                    return true;
                } else {
                    logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: the server(%s) is not exist.", serverName));
                    return false;
                }
            }
        }
        
        // Reached only on the null-argument path, because every branch of the else block returns
        // directly.
        return bRtn;
    }
    
    @Override
    public boolean isSoftwareExist(int appID, String serverName, String softType, String softName) {
        boolean bRtn = false;
        // Only null arguments are rejected; empty strings are posted as they are.
        if ((null == serverName) || (null == softType) || (null == softName)) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:isSoftwareExist: the paramter is null.");
            bRtn = false;
        }else{
            BasicRequest bRequest = new BasicRequest();
            // appID is sent as a String here, while transferServer and delTransferFailLog put the
            // int itself into the request.
            bRequest.put("appID", String.valueOf(appID));
            bRequest.put("serverName", serverName);
            bRequest.put("softType", softType);
            bRequest.put("softName", softName);
            String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/swmMgr/isSftExist");
            logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:isSoftwareExist: URL(%s).", strUrl));
            BasicResponse bResponse = null;
            try{
              bResponse = this.restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
              if (null == bResponse) {
                  logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isSoftwareExist: bResponse is null, URL(%s).", strUrl));
                  return false;
              }
            } catch (RestClientException e) {
              logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isSoftwareExist: get softwareExist exception (%s) ,url (%s).", e.toString(), strUrl));
              return false;
            }
            
            // Only a result of exactly 0 counts as installed; any other value, positive or
            // negative, gives false.
            if (0 != bResponse.getResult()) {
                logger.error("[websvrprocmgr-s]:DependIfaceImpl:isSoftwareExist: the software is not installed.");
                bRtn = false;
            }else{
                bRtn = true;
            }
        }
        return bRtn;
    }
    
    @Override
    public boolean isAppExsit(int appID) {
        // Returns true for every appID without a remote call.
        return true;
    }

    @Override
    public BasicResponse sendUrlOfHttp(String url, BasicRequest reqParam){
        // This local response is returned only on the argument-error and exception paths; on a
        // successful post the caller gets the body exactly as postForObject returned it.
        BasicResponse bResponse = new BasicResponse();
        if (null == url) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:sendUrlToWebServer: paramter url is null.");
            bResponse.setResult(-1);
            bResponse.setResultDesc("URL is null.");
        }else if(null == reqParam){
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:sendUrlToWebServer: paramter is null.");
            bResponse.setResult(-1);
            bResponse.setResultDesc("Paramter is null.");
        }else{
            logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendUrlOfHttp: URL(%s).", url));
            try{
              bResponse = this.restTemplate.postForObject(url, reqParam, BasicResponse.class);
            } catch (RestClientException e) {
              logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isSoftwareExist: sendUrlOfHttp exception (%s),URL (%s).", e.toString(), url));
              // The assignment in the try block did not happen, so the locally built response is
              // the one marked -1 and returned; its description is left unset on this path.
              bResponse.setResult(-1);
            }
        }
        return bResponse;
    }
    
    @Override
    public int transferServer(int appID, String serverSrc) {
        // StringUtils.isEmpty rejects both null and "", unlike the null-only checks in
        // isServerExist and isSoftwareExist.
        if (StringUtils.isEmpty(serverSrc)) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:transferServer: serverSrc is null.");
            return -1;
        }
        BasicRequest bRequest = new BasicRequest();
        bRequest.put("appID", appID);
        bRequest.put("serverName", serverSrc);
        // The transfer type is always sent as 0 from this method.
        bRequest.put("transferType", 0);
        String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/haMgr/transferSvrByRequestBody");
        logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:transferServer: URL(%s).", strUrl));
        MapListResponse bResponse = null;
        try{
          bResponse = this.restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
          if (null == bResponse) {
              logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:transferServer: bResponse is null, URL(%s).", strUrl));
              return -1;
          }
        } catch (RestClientException e) {
          logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:transferServer: transferServer exception (%s), URL(%s).", e.toString(), strUrl));
          return -1;
        }
        // The server's result is passed through unchanged and a non-zero value is only logged, so
        // -1 can come either from a local failure or from the server itself.
        int iRet = bResponse.getResult();
        if (iRet != 0) {
            logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:transferServer: transfer server failed, URL(%s), iRet(%d).", strUrl, iRet));
        }
        
        return iRet;
    }
    
    @Override
    public int delTransferFailLog(int appID, String serverSrc) {
        if (StringUtils.isEmpty(serverSrc)) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:delTransferFailLog: serverSrc is null.");
            return -1;
        }
        BasicRequest bRequest = new BasicRequest();
        bRequest.put("appID", appID);
        bRequest.put("serverName", serverSrc);
        String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/haMgr/delTransferFailLog");
        logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:delTransferFailLog: URL(%s).", strUrl));
        BasicResponse bResponse = null;
        try{
          bResponse = this.restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
          if (null == bResponse) {
              logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:delTransferFailLog: bResponse is null, URL(%s).", strUrl));
              return -1;
          }
        } catch (RestClientException e) {
          logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:delTransferFailLog: Delete transfer failLog is exception(%s), url (%s).", e.toString(), strUrl));
          return -1;
        }
        logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:delTransferFailLog: The PMAX(%d) resume work on server(%s), Delete transfer faillog complete.", appID, serverSrc));
        
        // Any non-null response reaches this line, and its result is returned without being
        // checked.
        return bResponse.getResult();
    }
    
    @Override
    public String getTimeFromSoftwareTbl(String serverName, String softType) {
        logger.debug("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl enter");
        
        // Empty and null values are rejected, but a whitespace-only value passes this check and is
        // sent as "" after the trim below.
        if (StringUtils.isEmpty(serverName) || StringUtils.isEmpty(softType)) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl:the paras is null,paras check failed.");
            
            return null;
        }
        
        logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl paras info:serverName(%s),softType(%s)", serverName,softType));
        String strReqUrl = WebappManager.getInstance().getUrlCurentWebapp("/swmMgr/getSoftTime");
        BasicRequest bRequest = new BasicRequest();
        // Both values are trimmed before sending, so " web " is queried as "web".
        bRequest.put("serverName", serverName.trim());
        bRequest.put("softType", softType.trim());
        
        BasicResponse bResponse = null;
        try{           
           bResponse = this.restTemplate.postForObject(strReqUrl, bRequest, BasicResponse.class); 
           if (null == bResponse) {
               logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl: bResponse is null, URL(%s).", strReqUrl));
               return null;
           }
        }catch(RestClientException e){
            logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl send url(%s) occurs exception(%s)",strReqUrl, e.toString()));
            return null;
        }
        
        int iRet = bResponse.getResult();
        // Any non-zero result gives null, the same value as bad arguments or a transport failure,
        // so callers cannot tell these cases apart.
        if (0 != iRet) {
            logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl send url(%s) failed,iRet = (%d)",strReqUrl, iRet));
            
            return null;
        }
        
        // The time is read from the response's "reckey" entry; a missing or empty entry gives null
        // even though the call returned result 0.
        String strTime = bResponse.get("reckey");
        if (StringUtils.isEmpty(strTime)) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl the time is not valid.");
            
            return null;
        } else {
            logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:getTimeFromSoftwareTbl result(%s),iRet = (%d)", strTime,iRet));
            return strTime;
        }
    }
}
