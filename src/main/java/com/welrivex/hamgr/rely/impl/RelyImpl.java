/*
 * Calls other webapps over REST on behalf of the HA process manager. Each method fills a
 * BasicRequest parameter map, resolves a URL through the WebappManager singleton (either the
 * "omecm" webapp or the current one), posts it with the injected RestTemplate and turns the reply
 * into a return value. A RestClientException is caught and logged, then mapped to a sentinel:
 * null, -1 or -2. addAppSvrData chains two calls, first fetching the app version and then writing
 * the record with it. notifyTransfer starts one thread per target webapp and returns without
 * waiting for any of them.
 */
package com.welrivex.hamgr.rely.impl;

import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.hamgr.rely.IRely;
import com.welrivex.util.Log4jUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RelyImpl implements IRely {

	/**
	 * One logger per concrete class, shared by every method and by the notify threads.
	 */
	private Log4jUtil logger = Log4jUtil.getLogger(getClass());
	/**
	 * Stays null until setRestTemplate runs, so any method that reaches its post before injection
	 * fails with a NullPointerException.
	 */
	private RestTemplate restTemplate = null;
	/**
	 * Spring injects the template through this setter, so the instance must be built as a Spring
	 * bean before use.
	 */
	@Autowired
	public void setRestTemplate(RestTemplate restTemplate){
		
		this.restTemplate = restTemplate;
		 
	}
	/*
	 * 获取指定软件类型在各服务器上的进程状态
	 */
	@Override
	public Map<String, Integer> getEcmProcStatus(int iAppID, String strSftType) {
		logger.debug("[websvrprocmgr-s]: RelyImpl:getAgtProcStatus enter.");
		if (StringUtils.isEmpty(strSftType))
		{
			logger.error("[websvrprocmgr-s]: paramter is empty or null.");
			return null;
		}

		// 拼装请求
		BasicRequest request = new BasicRequest();
		// Only softType carries caller input; the other keys are sent with fixed values.
		request.put("appID", 0);
		request.put("moduleID", -1);
		request.put("serverName", "");
		request.put("softType", strSftType);
		request.put("softName", "");
		request.put("initParam", "");

		String url = null;
		 
		// Module listing is resolved against the "omecm" webapp, unlike the reload calls, which
		// target the current webapp.
		url = WebappManager.getInstance().getUrl("omecm", "/procMgr/lstModule");
		
		logger.info(String.format("[websvrprocmgr-s]: the request url is (%s).", url));
		MapListResponse respList = null;
		try {
			// The reply is converted into MapListResponse, whose items hold one map per module
			// record.
			respList = restTemplate.postForObject(url, request, MapListResponse.class);
			if (null == respList)
			{
				logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", url));
				return null;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: request exception(%s) , URL(%s).", e.toString(), url));
			return null;
		}

		// Both a nonzero remote result and an empty item list yield null, so callers see the same
		// value for failure and for no modules.
		if (0 != respList.getResult() || respList.getItems().isEmpty())
		{
			logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", url));
			return null;
		}

		Map<String, Integer> stateMap = new HashMap<String, Integer>();
		Collection<Item> items = respList.getItems();
		if (null != items)
		{
			Iterator<Item> it = items.iterator();
			Item item = null;
			while (it.hasNext())
			{
				item = it.next();
				// The map is keyed by serverName, so a later item overwrites an earlier one for
				// the same server; items (srvA, 1) then (srvA, 0) leave {srvA=0}.
				stateMap.put(item.get("serverName"), item.getInt("procStatus"));
			}
		}

		logger.info(String.format("[websvrprocmgr-s]: get ecm process status success, URL(%s).", url));
		return stateMap;
	}
	/*
	 * 通过AppID，目标服务器和源服务器来更新应用服务器
	 */
	@Override
	public int updatePmaAppSvr(int iAppID, String serverDest, String serverSrc, int tagFormat) {
		// Both server names are required; an empty one returns -1 before any request is built.
		if (StringUtils.isEmpty(serverDest) || StringUtils.isEmpty(serverSrc))
		{
			logger.error("[websvrprocmgr-s]: paramter is empty or null.");
			return -1;
		}

		BasicRequest request = new BasicRequest();
		request.put("appID", iAppID);
		request.put("svrNameDest", serverDest);
		request.put("svrNameSrc", serverSrc);
		// tagFormat is forwarded unchanged; this class gives it no meaning.
		request.put("tagFormat", tagFormat);

		String strUrl = null;
		 
		strUrl = WebappManager.getInstance().getUrl("omecm", "/swmMgr/updateAppSvr");
		
		 
		logger.info(String.format("[websvrprocmgr-s]: the request url is (%s).", strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, request, BasicResponse.class);
			// A nonzero remote result is collapsed to -1, so this method only ever returns 0 or
			// -1, unlike rmvAppSvrData, which passes the remote code through.
			if (null == bResponse || 0 != bResponse.getResult())
			{
				logger.error(String.format("[websvrprocmgr-s]: request for update server failed, URL(%s).", strUrl));
				return -1;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: request for update server exception, URL(%s), msg(%s).", strUrl, e.toString()));
			return -1;
		}

		return 0;
	}
	/*
	 * 重新载入软件数据
	 */
	@Override
	public int reloadSftData() {
		logger.debug("[websvrprocmgr-s]: RelyImpl:reloadSftData enter.");
		BasicRequest request = new BasicRequest();
		

		// Resolved against the webapp this code runs in, not "omecm".
		String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/swmMgr/reloadSftData");
		
		logger.info(String.format("[websvrprocmgr-s]: the request url is (%s).", strUrl));

		try
		{
			// The reply is discarded, so 0 only means no RestClientException was raised, whatever
			// result the remote side reported.
			restTemplate.postForObject(strUrl, request, BasicResponse.class);
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: reload software exception (%s) , url (%s).", e.toString(), strUrl));
			return -1;
		}

		return 0;
	}
	/*
	 * 重新载入进程数据
	 */
	@Override
	public int reloadProcData() {
			
		logger.debug("[websvrprocmgr-s]: RelyImpl:reloadProcData enter.");
		BasicRequest request = new BasicRequest();
		 
		// Same pattern as reloadSftData, but against the process manager path; the reply is
		// likewise ignored.
		String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/procMgr/reloadProcData");
		 
		logger.info(String.format("[websvrprocmgr-s]: the request url is (%s).", strUrl));

		try
		{
			restTemplate.postForObject(strUrl, request, BasicResponse.class);
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: reload process exception (%s) , url (%s).", e.toString(), strUrl));
			return -1;
		}

		return 0;
	}
	/*
	 * 检查PMAX进程状态
	 */
	@Override
	public int checkPmaxStatus(int iAppID, String server, int moduleID, int status) {
		logger.error("[websvrprocmgr-s]: RelyImpl: CheckPmaxStatus enter.");

		BasicRequest baRequest = new BasicRequest();
		baRequest.put("appID", iAppID);
		baRequest.put("serverName", server);
		baRequest.put("operModuleID", moduleID);
		baRequest.put("checkStatus", status);
		// softType is fixed to "PMAX" and the module ID comes from the caller, whereas
		// checkAmuProcStatus sends moduleID -1 and a caller-given softType to the same endpoint.
		baRequest.put("softType", "PMAX");
		

		String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/procStatMgr/checkProcStatus");
		

		logger.info(String.format("[websvrprocmgr-s]: the request url is (%s).", strUrl));
		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, baRequest, BasicResponse.class);
			if (null == bResponse)
			{
				logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", strUrl));
				return -2;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: checkPmaxStatus exception (%s) , url (%s).", e.toString(), strUrl));
			// -2 separates a transport failure or an empty answer from the remote result codes
			// returned below.
			return -2;
		}

		// Any result the remote side reports is returned unchanged, including 0 for success.
		return bResponse.getResult();
	}
	/*
	 * 移除应用服务器的软件配置记录
	 */
	@Override
	public int rmvAppSvrData(int iAppID, String strServer) {
		logger.info("[websvrprocmgr-s]: RelyImpl: rmvAppSvrData enter.");

		// No argument check is made here; strServer goes out as given, even if it is empty.
		BasicRequest bRequest = new BasicRequest();
		bRequest.put("appID", iAppID);
		bRequest.put("serverName", strServer);
		 
		String strUrl = WebappManager.getInstance().getUrl("omecm", "/swmMgr/rmvPmax");
		 
		logger.info(String.format("[websvrprocmgr-s]: the request url is (%s).", strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			if (null == bResponse)
			{
				logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", strUrl));
				return -1;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: remove AppServer data exception (%s) , url (%s).", e.toString(), strUrl));
			return -1;
		}

		// The remote result is passed through as is. Only a transport exception or an empty answer
		// maps to -1.
		return bResponse.getResult();
	}
	/*
	 * 添加应用服务器软件配置记录
	 */
	@Override
	public int addAppSvrData(int iAppID, String strServer) {
		logger.info("[websvrprocmgr-s]: RelyImpl: addAppSvrData enter.");

		// An empty server is rejected before either of the two network calls.
		if (StringUtils.isEmpty(strServer))
		{
			logger.error("[websvrprocmgr-s]:(AddAppSvrData) server is empty.");
			return -1;
		}

		// 请求APP版本号
		BasicRequest bReqVer = new BasicRequest();
		// The first request carries only appID, as an int; the second request sends it as a
		// String.
		bReqVer.put("appID", iAppID);

		String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/swmMgr/getVersionByApp");
		
		logger.info(String.format("[websvrprocmgr-s]: the request url to get APP version is (%s).", strUrl));
		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bReqVer, BasicResponse.class);
			if (null == bResponse)
			{
				logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", strUrl));
				return -1;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: get App Version exception(%s).", e.toString()));
			return -1;
		}

		// The result code of the version call is not checked; only a non-empty appVersion in the
		// reply lets the method go on.
		String strVer = bResponse.get("appVersion");
		if (StringUtils.isEmpty(strVer))
		{
			logger.error("[websvrprocmgr-s]: get App Version failed.");
			return -1;
		}

		// 写记录
		bReqVer.getParams().clear();
		bReqVer.put("appID", String.valueOf(iAppID));
		bReqVer.put("serverName", strServer);
		bReqVer.put("softVersion", strVer);
		 
		// The record is written through "omecm", while the version came from the current webapp.
		strUrl = WebappManager.getInstance().getUrl("omecm", "/swmMgr/addPmax");
		 
		logger.info(String.format("[websvrprocmgr-s]: the request url to get add App Version is (%s).", strUrl));

		try
		{
			bResponse = restTemplate.postForObject(strUrl, bReqVer, BasicResponse.class);
			if (null == bResponse)
			{
				logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", strUrl));
				return -1;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: add AppServer exception (%s) ,url (%s).", e.toString(), strUrl));
			return -1;
		}

		// Any nonzero result from addPmax becomes -1, so callers get only 0 or -1.
		if (0 != bResponse.getResult())
		{
			logger.error("[websvrprocmgr-s]: add AppServer failed.");
			return -1;
		}

		logger.info("[websvrprocmgr-s]: addAppSvrData success.");
		return 0;
	}
	/*
	 * 发送恢复告警
	 */
	@Override
	public void sendResumeAlarm(int appID, String server, String softType) {
		// Returns nothing; a failed send is only logged and the caller cannot tell it happened.
		logger.error("[websvrprocmgr-s]: RelyImpl: sendResumeAlarm begin.");

		BasicRequest bReqVer = new BasicRequest();
		bReqVer.put("appID", appID);
		bReqVer.put("serverName", server);
		bReqVer.put("softType", softType);

		 
		String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/procMgr/sendAlarm");
		 
		logger.info(String.format("[websvrprocmgr-s]: the request url to send resume alarm is (%s).", strUrl));

		try
		{
			// The reply is ignored, so a send the remote side reports as failed still counts as
			// done.
			restTemplate.postForObject(strUrl, bReqVer, BasicResponse.class);
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]: Sending resume alarm is exception(%s).", e.toString()));
		}

		logger.error("[websvrprocmgr-s]: RelyImpl: sendResumeAlarm end.");
	}
	
	/*
	 * 异步通知目标应用的各webapp进行集群迁移
	 */
	@Override
	public void notifyTransfer(int iCurAppID, final String strTarAppID, int iOperType, String strServerSrc, String strServerDest) {
		
		logger.info("[websvrprocmgr-s]: RelyImpl:notifyTransfer enter.");
		// Each call has its own request, shared only by the notify threads that it starts.
		final BasicRequest bRequest = new BasicRequest();
		bRequest.put("appID", iCurAppID);
		bRequest.put("transferType", iOperType);
		bRequest.put("svrNameSrc", strServerSrc);
		bRequest.put("svrNameDest", strServerDest);
		logger.error(bRequest.getParams());
		// The target app ID is resolved to its webapp names; a null or empty array ends the call
		// without notifying anyone.
		String[] webApps = WebappManager.getInstance().getWebApp(strTarAppID);
		if(null==webApps || webApps.length ==0){
			logger.error(String.format("[websvrprocmgr-s]: webapp name is null or empty, AppID(%s).", strTarAppID));
			return;
		}	
		// One thread per webapp; strApp and bRequest are final so that the anonymous thread can
		// capture them.
		for(final String strApp:webApps){
			Thread thread = new Thread() {
	            @Override
	            public void run()
	            {
	            	String strUrl = null;
	                try {
	                	// URL resolution sits inside the try, so a failure there is caught and
	                	// logged with strUrl still null.
	                	strUrl = WebappManager.getInstance().getUrl(strApp,"/haNotifyController/clusterMigrateNotify");
						logger.info(String.format("[websvrprocmgr-s]: the url about notify transfer exception is(%s).", strUrl));					
						restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
					} catch (Exception e) {
						logger.error(String.format("[websvrprocmgr-s]: notify transfer exception(%s), url(%s).", e.toString(), strUrl));
						return;
					}	           
	            }
	        };
	        // The threads are started but never joined, so notifyTransfer returns at once, the
	        // caller gets no outcome and the webapps may be notified in any order.
	        thread.start();
		}
	}
	/*
	 * 检查指定软件类型的进程状态
	 */
	@Override
	public int checkAmuProcStatus(int iAppID, String serverName, String softType, int state) {
		logger.error("[websvrprocmgr-s]: RelyImpl: CheckPmaxStatus enter.");

		BasicRequest baRequest = new BasicRequest();
		baRequest.put("appID", iAppID);
		baRequest.put("serverName", serverName);
		// moduleID is fixed at -1 here; the process is picked by softType and serverName instead.
		baRequest.put("operModuleID", -1);
		baRequest.put("checkStatus", state);
		baRequest.put("softType", softType);
		 
		String strUrl = WebappManager.getInstance().getUrlCurentWebapp("/procStatMgr/checkProcStatus");
		 
		logger.error(String.format("[websvrprocmgr-s]: the request url is (%s).", strUrl));
		logger.error(baRequest.getParams());
		BasicResponse bResponse = null;
		try {
			bResponse = restTemplate.postForObject(strUrl, baRequest, BasicResponse.class);
			if (null == bResponse) {
				logger.error(String.format("[websvrprocmgr-s]: the response is null, URL(%s).", strUrl));
				return -2;
			}
		} catch (RestClientException e) {
			logger.error(String.format("[websvrprocmgr-s]: checkPmaxStatus exception (%s) , url (%s).", e.toString(),strUrl));
			// -2 means a transport failure or an empty answer, matching checkPmaxStatus.
			return -2;
		}

		// The remote result passes through unchanged, as in checkPmaxStatus.
		return bResponse.getResult();
	}

}
