/*
 * Timer task that reports the current webapp's installed SFT/PKG list to the install service. Each
 * run asks the current webapp's /swmMgr/installSftList for its items, then posts them with the
 * webapp name to the install service's /pkg/disposePkg; the ECM webapp is skipped. run() never
 * cancels the task and ignores the 0/-1 result, so every scheduled period repeats the whole query
 * and post, and failures are only logged.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListRequest;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Collection;
import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AddDisposePKGTask extends TimerTask {

	private static final Log4jUtil logger = Log4jUtil.getLogger(AddDisposePKGTask.class);
	
	private RestTemplate restTemplate = null;
	/**
	 * update RestTemplate
	 * 
	 * @param restTemplate
	 */
	@Autowired
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public void run(){
		// Any exception from the exchange is logged here instead of escaping, since an uncaught
		// exception would end the java.util.Timer thread along with every task on it.
		try{
			sendMsgToDisposePKG();
		}catch(Exception e){
			logger.error(String.format("[websvrprocmgr-s]:AddDisposePKGTask:run: auto sendMsgToDisponsePKG exception, need retry, msg(%s).", e));
		}
	}
	
	/**
     * 查询当前实例已安装的SFT/PKG列表, 并发送给install的/pkg/disposePkg接口
     * 
     * @return 0 成功,  其他 失败
     */
    private int sendMsgToDisposePKG(){
        logger.debug("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG begin.");
        
        MapListRequest bRequest = new MapListRequest();
        String curWeb = WebappManager.getInstance().getCurrentWebapp();
        
        //check current webapp
        String appID = WebappManager.getInstance().getApp(curWeb);
        // The app ID from WebappManager is compared with Constant.APPID_ECM as a string, so a
        // current webapp mapped to the ECM ID returns -1 before any request is sent.
        if(String.valueOf(Constant.APPID_ECM).equals(appID)){
            logger.debug(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG: current webapp is (%s)", curWeb));
            return -1;
        }
        
      	Collection<Item> sftList =  getAllInstallSft(curWeb);
        
      	if (null == sftList)
      	{//query failed, retry on next run
      		logger.error("[websvrprocmgr-s]: sftList is null.");
      		return -1;
      	}
        
        logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG pakage sftList(%d).", sftList.size()));
        
        // The appId entry carries the webapp name curWeb, not the looked-up appID.
        bRequest.put("appId", curWeb);
        
        bRequest.setItems(sftList);
        //send to install service
        String strUrl = WebappManager.getInstance().getUrl("install", "/pkg/disposePkg");
        
        BasicResponse bResponse = null;
        
        int result = 0;
        try
    	{  
	        // A RestClientException from this post becomes -1; a nonzero result from the install
	        // service is logged with its description and returned as it is.
	        bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
	        
	        result = bResponse.getResult();
	        
	        if(result != 0){
	            logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG faild: url (%s) discription(%s).", strUrl, bResponse.getResultDesc()));
	        }else{
	            logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG success: url (%s) discription(%s).", strUrl, bResponse.getResultDesc()));
	        }
    	}
    	catch(RestClientException e)
    	{
    		 logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG exception:exception(%s), url (%s).", e.toString(), strUrl));
    		 return -1;
    	}
        logger.debug("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG end.");
         
        return result;
    }
    
    private Collection<Item> getAllInstallSft(String curWeb){
        logger.debug("[websvrprocmgr-s]:DependIfaceImpl:getAllInstallSft begin.");
        
        String strUrl = WebappManager.getInstance().getUrl(curWeb, "/swmMgr/installSftList");
        logger.info(String.format("[websvrprocmgr-s]:AddDisponsePKGTask:getAllInstallSft: URL(%s).", strUrl));
        BasicRequest bRequest = new  BasicRequest();
        // A RestClientException here is not caught, so it passes through sendMsgToDisposePKG to
        // run().
        MapListResponse response = restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
        
        logger.debug("[websvrprocmgr-s]:DependIfaceImpl:getAllInstallSft end.");
        
        // A null item collection from the response is returned as it is and makes the caller skip
        // the post.
        return response.getItems();
    }
}
