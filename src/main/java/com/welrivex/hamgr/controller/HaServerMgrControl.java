/*
 * Exposes HTTP endpoints under /HaSrvCfgMgr that read appID, serverName and related fields from a
 * BasicRequest body and pass them to three injected operation objects, which handle HA server
 * configuration, transfer logs and installed-server lookup. Every endpoint returns a response
 * object whose result field carries the status, with -1 for a null request body, and the two list
 * endpoints return -2 when the lookup yields null. Spring fills the three operation fields through
 * setter injection, and the handlers read them without further checks. Removal is the only handler
 * that touches two stores: it deletes the configuration row first and then the transfer log.
 */
package com.welrivex.hamgr.controller;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.hamgr.model.IHAServerConfigOper;
import com.welrivex.hamgr.model.IHaMgrOper;
import com.welrivex.hamgr.model.IHaTransferLogOper;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/** 
 * HA服务器配置服务控制
 * 
 */
@Controller("ecm_HaServerCfgMgr_Controller")
@RequestMapping("/HaSrvCfgMgr")
public class HaServerMgrControl
{
	/**
	 * HA模块日志对象
	 */
	private static final Log4jUtil logger = Log4jUtil.getLogger(HaServerMgrControl.class);

	/**
	 * Backs every handler except getAllServer and rmvServer's log step; it stays null until Spring
	 * calls setHaServerCfgOper.
	 */
	private IHAServerConfigOper  	haServerCfgOper = null;
	/**
	 * Used only by rmvServer, to delete the transfer log once the configuration row is gone.
	 */
	private IHaTransferLogOper      haTransferLogOper = null;
	/**
	 * Used only by getAllServer.
	 */
	private IHaMgrOper              haMgrOper = null;

	@Autowired
	public void setHaTranserLogOper(IHaTransferLogOper aTransferLogOper)
	{
		this.haTransferLogOper = aTransferLogOper;
	}
	
	@Autowired
	public void setHaServerCfgOper(IHAServerConfigOper haServerCfgOper)
	{
		this.haServerCfgOper = haServerCfgOper;
	}

	@Autowired
	public void setHaMgrOper(IHaMgrOper haMgrOper) {
		this.haMgrOper = haMgrOper;
	}
	
	@RequestMapping("/addServer")
	public @ResponseBody Object addServer(@RequestBody BasicRequest request)
	{
		logger.debug("[websvrprocmgr-s]:HaServerMgrControl:addServer enter.");

		BasicResponse response = new BasicResponse();
		
		// A missing body yields result -1 in every handler of this controller, before any
		// operation object is touched.
		if(null == request)
		{
			logger.error("[websvrprocmgr-s]:the request param is null");
			response.setResult(-1);
			response.setResultDesc("the request param is null");
			return response;
		}
		
		// No field is validated here; the values are passed to configServer exactly as read from
		// the request.
		int iAppID = request.getInt("appID");
		String strServerName = request.get("serverName");
		int iGroupID = request.getInt("groupID");
		int iActor = request.getInt("serverActor");
		
		logger.info(String.format("[websvrprocmgr-s:addServer] Add server configuration params(APPID:%d; SERVER:%s; GROUPID:%d; ACTOR:%d).", 
				   iAppID,strServerName,iGroupID,iActor));
		
		// last argument 1: add configuration
		int iRet = haServerCfgOper.configServer(iAppID, strServerName, iGroupID, iActor, Constant.HA_CONFIG_OPER_ADD);
		// The operation's status is copied into the response unchanged, so callers see the exact
		// failure code rather than a generic -1.
		response.setResult(iRet);
		
		if( 0 != iRet )
		{
			logger.error("[websvrprocmgr-s]:add server configuration failed, iRet ="+iRet);
			response.setResultDesc("add server configuration failed");
			return response;
		}
		else 
		{
			response.setResultDesc("add server configuration success");
			return response;
		}
		
	}
	
	@RequestMapping("/rmvServer")
	public @ResponseBody Object rmvServer(@RequestBody BasicRequest request) throws ProcMgrException
	{
		logger.debug("[websvrprocmgr-s]:HaServerMgrControl:rmvServer enter.");
		
		BasicResponse response = new BasicResponse();
		
		if(null == request)
		{
			logger.error("[websvrprocmgr-s]:the request param is null");
			response.setResult(-1);
			response.setResultDesc("the request param is null");
			return response;
		}
		
		int iAppID = request.getInt("appID");
		String strServerName = request.get("serverName");
		
		// last argument 0: remove configuration
		int iRet= haServerCfgOper.configServer(iAppID, strServerName, 0, 0, Constant.HA_CONFIG_OPER_DEL);
		// A missing configuration row counts as success, so removing a server twice does not
		// report an error. This is the same constant that HASerConfigDao.rmvServerCfg returns when
		// its DELETE matches no row. This branch returns before delTransferLog, so the transfer
		// log is left untouched in that case.
		if( Constant.ERROR_SERVER_NOTEXIST == iRet )
		{
			response.setResult(0);
			logger.error(String.format("[websvrprocmgr-s]:no data in TBL_PLA_APPSERVERCFG for APPID(%d) and servername('%s').",iAppID,strServerName));
    		response.setResultDesc("remove server configuration success.");
    		return response;
		}
		else if (0 != iRet)
		{
			response.setResult(iRet);
			logger.error(String.format("[websvrprocmgr-s]:rmv server configuration(Appid:%d,server name:'%s') failed, iRet = %d",iAppID,strServerName,iRet));
			response.setResultDesc("remove server configuration failed.");
    		return response;
		}
		
		// Runs only after the configuration row has been deleted. If it fails, the exception below
		// propagates in place of a response, and this method does not restore the already-deleted
		// configuration.
		iRet = haTransferLogOper.delTransferLog(iAppID, strServerName);
		logger.error("[websvrprocmgr-s]:invoke delTransferLog iRet=" + iRet);
		response.setResult(iRet);
		if (0 != iRet)
		{
			logger.error(String.format("[websvrprocmgr-s]:rmv transfer log (appid:%d,server:'%s') failed. iRet = %d",iAppID,strServerName,iRet) );
			throw new ProcMgrException("remove server transfer log failed.");
		}
		
		response.setResultDesc("rmv server success.");
		return response;

	}
	
	@RequestMapping("/getActor")
	public @ResponseBody Object getServerActor(@RequestBody BasicRequest request)
	{
		logger.debug("[websvrprocmgr-s]:HaServerMgrControl:getServerActor enter.");
		
		BasicResponse response = new BasicResponse();
		
		if(null == request)
		{
			logger.error("[websvrprocmgr-s]:the request param is null");
			response.setResult(-1);
			response.setResultDesc("the request param is null");
			return response;
		}
		
		int iAppID = request.getInt("appID");
		String strServerName = request.get("serverName");
		
		int iActor = haServerCfgOper.getServerActor(iAppID, strServerName);
		// The result field holds the actor itself. Both 0 and 1 count as success, so a result of 1
		// is not a failure here as it would be in the other handlers. Any other value is the
		// lookup's error code, passed through unchanged.
		response.setResult(iActor);
		
		if(0 != iActor && 1 != iActor)
		{
			logger.error("[websvrprocmgr-s]:get server actor failed or not exist data, iRet ="+iActor);
			response.setResultDesc("get server actor failed.");
			return response;
		}
		else 
		{
			response.setResultDesc("get server actor success.");
			return response;
		}
		
	}
	
	@RequestMapping("/getSrvName")
	public @ResponseBody Object getBeforeTranserServer(@RequestBody BasicRequest request)
	{
		logger.debug("[websvrprocmgr-s]:HaServerMgrControl:getBeforeTranserServer enter.");
		BasicResponse response = new BasicResponse();
		
		if(null == request)
		{
			logger.error("[websvrprocmgr-s]:the param request is null");
			response.setResult(-1);
			response.setResultDesc("the request param is null");
			return response;
		}
		
		int iAppID = request.getInt("appID");
		String strServerName = request.get("serverName");
		
		String strBeforeTransferSrvName = haServerCfgOper.getServerName(iAppID, strServerName);
		// A null name is the only failure signal checked, so any cause of a missing name becomes
		// result -1.
		if( null == strBeforeTransferSrvName )
		{
			logger.error("[websvrprocmgr-s]:before transfer server name is null");
			response.setResult(-1);
			response.setResultDesc("get server name failed.");
			return response;
		}
	   
		response.setResult(0);
		// The found source server is returned under serverName, the same key the request used for
		// the target server.
		response.put("serverName", strBeforeTransferSrvName);
		response.setResultDesc("get server name success.");
		return response;
	}
	
	/**
	 * 通过角色，获得服务器列表
	 * 
	 * @param request
	 * @return MapListResponse 结构
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/getCfgServer")
	public @ResponseBody Object getConfigServer(@RequestBody BasicRequest request)
	{
		logger.debug("[websvrprocmgr-s]:(getCfgServer) Get config server begin.");
		MapListResponse lResponse = new MapListResponse();
		
		if (null == request) {
			logger.error("[websvrprocmgr-s]:Request parameter object is null.");
			lResponse.setResult(-1);
			lResponse.setResultDesc("Request parameter object is null");
			return lResponse;
		}
		
		int iAppID = request.getInt("appID");
		int actor  = request.getInt("serverActor");
		
		List<String> serNameList = haServerCfgOper.getServerByActor(iAppID, actor);
		// A null list means the lookup failed and gives -2. An empty list is a valid answer that
		// gives result 0 with an empty item list, so clients can tell "no servers with this actor"
		// from an error.
		if (null == serNameList) {
			logger.error("[websvrprocmgr-s]:Get server name by actor is failed.");
			lResponse.setResult(-2);
			lResponse.setResultDesc("Get server name by actor is failed");
			return lResponse;
		}
		else {
			if (serNameList.isEmpty()) {
				logger.error("[websvrprocmgr-s]:Get server name by actor is empty.");
				lResponse.setResult(0);
				lResponse.setResultDesc("Get server name by actor is empty");
				lResponse.setItems(new ArrayList<Item>());
				return lResponse;
			}
			else {
				logger.debug("[websvrprocmgr-s]: Get config server size:" + serNameList.size());
				Item item = null;
				// Each name becomes its own Item under the key serverName. For example, names a
				// and b produce two items, {serverName:a} then {serverName:b}, in list order.
				Iterator<String> iterator = serNameList.iterator();
				while (iterator.hasNext()) {
					item = new Item();
					item.put("serverName", iterator.next());
					lResponse.addItem(item);
				}
			}
		}
		lResponse.setResult(0);
		lResponse.setResultDesc("Get server name by actor is success.");
		logger.debug("[websvrprocmgr-s]:(getCfgServer) Get config server end");
		return lResponse;
	}
	
	/**
	 * 通过应用ID将已安装服务的信息拿到
	 * 
	 * @param request
	 * @return
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/getAllServer")
	public @ResponseBody Object getAllServer(@RequestBody BasicRequest request)
	{
		logger.debug("[websvrprocmgr-s]:(getAllServer) Get install of server by appid begin.");
		MapListResponse lResponse = new MapListResponse();
		
		if (null == request) {
			logger.error("[websvrprocmgr-s]:Request parameter object is null.");
			lResponse.setResult(-1);
			lResponse.setResultDesc("Request parameter object is null");
			return lResponse;
		}
		
		int iAppID = request.getInt("appID");
		
		// Items are passed through as haMgrOper builds them, without being reshaped into
		// serverName items as getConfigServer does.
		Collection<Item> serNameItem = haMgrOper.getAllServerByAppID(iAppID);
		if (null == serNameItem) {
			logger.error("[websvrprocmgr-s]:Get server name is failed.");
			lResponse.setResult(-2);
			lResponse.setResultDesc("Get server name is failed");
			return lResponse;
		}
		else {
			if (serNameItem.isEmpty()) {
				logger.error("[websvrprocmgr-s]:Get server name is empty.");
				lResponse.setResult(0);
				lResponse.setResultDesc("Get server name is empty");
				lResponse.setItems(new ArrayList<Item>());
			}
		}
		// Both empty and non-empty collections end with result 0; only null counts as failure.
		lResponse.setItems(serNameItem);
		lResponse.setResult(0);
		lResponse.setResultDesc("Get server name by appid is success.");
		logger.debug("[websvrprocmgr-s]:(getAllServer) Get install of server by appid end.");
		return lResponse;
	}
}
