/*
 * Spring MVC controller under /haMgr that moves an application's processes from one server to
 * another or back, restarts them on servers, and lists or deletes transfer logs. The transfer
 * endpoints all call haMgrOper.haTransfer. On success they reload memory data and send a
 * notification. On a ProcMgrException they commit and reformat CM data, re-add the app/server data
 * and restart the process on the requested server. JSON endpoints return response objects
 * directly. The XML endpoints read the raw body with getXmlMsg, parse it with XmlParseUtil and
 * answer with the string built by parseXml. After injection, a shared Timer starts running the
 * transfer task periodically.
 */
package com.welrivex.hamgr.controller;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListRequest;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.hamgr.model.IHaMgrOper;
import com.welrivex.hamgr.model.IHaTransferLogOper;
import com.welrivex.module.hamgr.TransferLogInfo;
import com.welrivex.module.hamgr.TransferTimerTask;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;
import com.welrivex.util.MsgModel;
import com.welrivex.util.XmlParseUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Ha manager related interface.
 * Class:HaMgrControl.
 */
@Controller("ecm_haMgr_Controller")
@RequestMapping("/haMgr")
public class HaMgrControl {
	private static final Log4jUtil logger = Log4jUtil.getLogger(HaMgrControl.class);

	/**
	 * Core HA operations backend, set by setter injection and used by every transfer, restart and
	 * delete path.
	 */
	private IHaMgrOper haMgrOper = null;

	private IHaTransferLogOper transferLogOper = null;

	/**
	 * Periodic task handed to haMgrTimer in startTimer; both fields must be injected before that
	 * call.
	 */
	private TransferTimerTask transTimerTask = null;
	
	private Timer haMgrTimer = null;
	
	@Autowired
	@Qualifier("haMgrOper")
	public void setHaMgrOper(IHaMgrOper haMgrOper) {
		this.haMgrOper = haMgrOper;
	}
	
	@Autowired
	public void setTransferLogOper(IHaTransferLogOper transferOper) {
		this.transferLogOper = transferOper;
	}
	
	@Autowired
	public void setTransTimerTask(TransferTimerTask transTimerTask){
		this.transTimerTask = transTimerTask;
	}
	@Autowired
	@Qualifier("haMgrTimer")
	public void setHaMgrTimer(Timer haMgrTimer){
		this.haMgrTimer = haMgrTimer;
	}
	/**
	 * Runs once after all setters have been called, so both the timer and the task are non-null
	 * here. A TimerTask instance can be scheduled only once, so the task is not rescheduled
	 * anywhere else in this class. The first run waits Constant.TIME_DELAY ms, then the task
	 * repeats every Constant.HA_TIME_CHECK ms.
	 */
	@PostConstruct
	public void startTimer() {
		haMgrTimer.scheduleAtFixedRate(transTimerTask, Constant.TIME_DELAY, Constant.HA_TIME_CHECK);
	}

	/**
	 * 转移服务器（请求体中带入appID、serverName、transferType）
	 * 转移类型：2-回迁
	 */
	@RequestMapping("/transferSvrByRequestBody")
	@ResponseBody
	public Object transferServerByRequestBody(@RequestBody BasicRequest bRequest) throws ProcMgrException {
		logger.debug("[websvrprocmgr-s]:(HaMgrControl:transferSvrByRequestBody) [Enter].");
		MapListResponse bResponse = new MapListResponse();
		if (null == bRequest) {
			logger.error("[websvrprocmgr-s]: parameter is null.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("parameter is null");
			return bResponse;
		}
		// Values come from the JSON map; unlike the XML variant, this path does not reject an
		// appID of zero or below before calling haTransfer.
		int iAppID = bRequest.getInt("appID");
		String serverName = bRequest.get("serverName");
		int iTransType = bRequest.getInt("transferType");
		logger.info(String.format("[websvrprocmgr-s]: Parameter AppID(%s), server(%s), transferTYpe(%d).", iAppID,
				serverName, iTransType));
		try {
			// The returned item carries result, svrNameSrc and svrNameDest. It is added to the
			// response before the result check, so callers see it on both success and failure.
			Item item = haMgrOper.haTransfer(iAppID, serverName, iTransType);
			bResponse.addItem(item);
			int iRet = item.getInt("result");
			// Only result 0 counts as success. The notification target depends on the type: for
			// HA_TRANSTYPE_BACK (2) it uses the op type TRANBACK and the item's svrNameSrc; for
			// any other type it uses TRANSFEER and svrNameDest.
			if (0 == iRet) {
				// Get server name after transfer
				String redServer = item.get("svrNameDest");
				// Reload memory data
				haMgrOper.reloadMemoryData();
				// Notify transfered(Transfer 1, Back 2).
				haMgrOper.notifyTransfered(iAppID,
						iTransType == Constant.HA_TRANSTYPE_BACK ? Constant.HA_OPTYPE_TRANBACK : Constant.HA_OPTYPE_TRANSFEER,
						serverName,
						iTransType == Constant.HA_TRANSTYPE_BACK ? item.get("svrNameSrc") : redServer);
				bResponse.setResult(0);
				bResponse.setResultDesc("transfer server success");
				logger.debug("[websvrprocmgr-s]: transfer server success.");
			} else {
				bResponse.setResult(-1);
				bResponse.setResultDesc("transfer server failed");
				logger.error(String.format("[websvrprocmgr-s]: transfer server(iAppID:%d, serverName:%s, iTransType:%d) failed.", 
					iAppID, serverName, iTransType));
			}
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:Transfer server(iAppID:%d, serverName:%s, iTransType:%d) failed. Exception:%s", 
					iAppID, serverName, iTransType, e.toString()));
			// Recovery sequence: commit and reformat CM data, re-register the app on the requested
			// server, then restart its "PMAX" process there. Any ProcMgrException thrown by these
			// calls escapes the method, because nothing catches it.
			this.reformatData();
			haMgrOper.addAppSvrData(iAppID, serverName);
			haMgrOper.mgrEcmProcOper(iAppID, serverName, "PMAX", Constant.ProcStatus.PROC_OPER_RESTART);
			// Synthetic item for the exception case: the destination is empty and result is
			// EXCEPTION_NO, the same code placed on the overall response.
			Item item = new Item();
			item.putInt("appID", iAppID);
			item.put("svrNameSrc", serverName);
			item.put("svrNameDest", "");
			item.putInt("result", Constant.EXCEPTION_NO);
			bResponse.addItem(item);
			bResponse.setResult(Constant.EXCEPTION_NO);
			bResponse.setResultDesc("transfer server failed, Exception:" + e.getMessage());
		}
		logger.debug("[websvrprocmgr-s]:(HaMgrControl:transferServer) [Exit].");
		return bResponse;
	}

	/**
	 * 转移服务器（XML消息中带入appID、服务器名称和转移类型）
	 * 转移类型：2-回迁
	 */
	@RequestMapping("/transferSvr")
	@ResponseBody
	public Object transferServer(HttpServletRequest request, HttpServletResponse response) throws ProcMgrException {
		logger.debug("[websvrprocmgr-s]:(HaMgrControl:transferServer) [Enter].");
		// The XML body arrives as one concatenated string; it is "" if reading the body failed.
		String stringXmlMessage = getXmlMsg(request, response);
		Item item = null;
		MapListResponse bResponse = new MapListResponse();
		MsgModel model = XmlParseUtil.getMsg(stringXmlMessage);
		// Rejects both an unparsed message and an appID of zero or below. The item is still null
		// here, so parseXml emits only the result and result-desc elements.
		if (null == model || model.getAppID() <= 0) {
			logger.error("[websvrprocmgr-s]: parameter is null.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("parameter is null");
			return parseXml(bResponse, item);
		}
		int iAppID = model.getAppID();
		String serverName = model.getServerName();
		int iTransType = model.getTransType();
		logger.info(String.format("[websvrprocmgr-s]: Parameter AppID(%s), server(%s), transferTYpe(%d).", iAppID,
				serverName, iTransType));
		try {
			// The item is not added to bResponse; it reaches the caller only through parseXml
			// below.
			item = haMgrOper.haTransfer(iAppID, serverName, iTransType);
			int iRet = item.getInt("result");
			if (0 == iRet) {
				// Get server name after transfer
				String redServer = item.get("svrNameDest");
				// Reload memory data
				haMgrOper.reloadMemoryData();
				// Notify transfered(Transfer 1, Back 2).
				haMgrOper.notifyTransfered(iAppID,
						iTransType == Constant.HA_TRANSTYPE_BACK ? Constant.HA_OPTYPE_TRANBACK : Constant.HA_OPTYPE_TRANSFEER,
						serverName,
						iTransType == Constant.HA_TRANSTYPE_BACK ? item.get("svrNameSrc") : redServer);
				bResponse.setResult(0);
				bResponse.setResultDesc("transfer server success");
				logger.debug("[websvrprocmgr-s]: transfer server success.");
			} else {
				bResponse.setResult(-1);
				bResponse.setResultDesc("transfer server failed");
				logger.error(String.format("[websvrprocmgr-s]: transfer server(iAppID:%d, serverName:%s, iTransType:%d) failed.", 
					iAppID, serverName, iTransType));
			}
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:Transfer server(iAppID:%d, serverName:%s, iTransType:%d) failed. Exception:%s", 
					iAppID, serverName, iTransType, e.toString()));
			// Same recovery as the JSON variant, applied to the server named in the XML message.
			this.reformatData();
			haMgrOper.addAppSvrData(iAppID, serverName);
			haMgrOper.mgrEcmProcOper(iAppID, serverName, "PMAX", Constant.ProcStatus.PROC_OPER_RESTART);
			item = new Item();
			item.putInt("appID", iAppID);
			item.put("svrNameSrc", serverName);
			item.put("svrNameDest", "");
			item.putInt("result", Constant.EXCEPTION_NO);
			bResponse.setResult(Constant.EXCEPTION_NO);
			bResponse.setResultDesc("transfer server failed, Exception:" + e.getMessage());
		}
		logger.debug("[websvrprocmgr-s]:(HaMgrControl:transferServer) [Exit].");
		// Returns a String, not the response object, so the reply body is the hand-built XML.
		return parseXml(bResponse, item);
	}

	/**
	 * 回迁服务器（XML消息中带入appID和服务器名称）
	 */
	@RequestMapping("/transferBack")
	@ResponseBody
	public Object transferBack(HttpServletRequest request, HttpServletResponse response) throws ProcMgrException {
		// Back transfer only: the type is fixed to HA_TRANSTYPE_BACK, and the XML transferType is
		// ignored.
		logger.debug("[websvrprocmgr-s]:(HaMgrControl:transferBack) [Enter].");
		String stringXmlMessage = getXmlMsg(request, response);
		Item item = null;
		MapListResponse bResponse = new MapListResponse();
		MsgModel model = XmlParseUtil.getMsg(stringXmlMessage);
		if (null == model || model.getAppID() <= 0) {
			logger.error("[websvrprocmgr-s]: Request parameter object is null.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("Request parameter object is null.");
			return parseXml(bResponse, item);
		}
		int appIDInt = model.getAppID();
		// On a back transfer, the server named in the request is the one being moved away from.
		String redServer = model.getServerName();
		logger.info(String.format("[websvrprocmgr-s]: Parameters of backTransfer: APP-ID[%d], SERVER-NAME[%s].",
				appIDInt, redServer));
		try {
			item = haMgrOper.haTransfer(appIDInt, redServer, Constant.HA_TRANSTYPE_BACK);
			int result = item.getInt("result");
			// Read before the result check so the failure log can show both servers.
			String srcServer = item.get("svrNameSrc");
			if (0 == result) {
				haMgrOper.reloadMemoryData();
				// Notify transfered(Transfer 1, Back 2).
				haMgrOper.notifyTransfered(appIDInt, Constant.HA_OPTYPE_TRANBACK, redServer, srcServer);
				bResponse.setResult(0);
				bResponse.setResultDesc("Back transfer is success.");
				logger.info("[websvrprocmgr-s]: The applications[" + appIDInt + "] transferBack is success.");
			} else {
				bResponse.setResult(-1);
				bResponse.setResultDesc("Back transfer is failed.");
				logger.error(String.format("[websvrprocmgr-s]: The applications[%d] transferBack is failed(redServer:%s; srcServer:%s).", 
						appIDInt, redServer, srcServer));
			}
		} catch (ProcMgrException e) {
			logger.error("[websvrprocmgr-s]: Back transfer is exception, data rollback. Exception[" + e.getMessage() + "]");
			this.reformatData();
			haMgrOper.addAppSvrData(appIDInt, redServer);
			haMgrOper.mgrEcmProcOper(appIDInt, redServer, "PMAX", Constant.ProcStatus.PROC_OPER_RESTART);
			// Server roles are reversed compared with transferServer's exception item: svrNameSrc
			// is empty and the requested server is reported as svrNameDest.
			item = new Item();
			item.putInt("appID", appIDInt);
			item.put("svrNameSrc", "");
			item.put("svrNameDest", redServer);
			item.putInt("result", Constant.EXCEPTION_NO);
			bResponse.setResult(Constant.EXCEPTION_NO);
			bResponse.setResultDesc("Back transfer is exception.");
		}
		logger.debug("[websvrprocmgr-s]:(HaMgrControl:transferBack) [Exit].");
		return parseXml(bResponse, item);
	}

	/**
	 * 重新启动服务（未指定服务器时重启该appID下的所有服务器）
	 */
	@RequestMapping("/restartApps")
	@ResponseBody
	public Object restartApps(@RequestBody MapListRequest bRequest) throws ProcMgrException {
		// Progress messages in this method are all logged at error level.
		logger.error("[websvrprocmgr-s]:(restartApps) Restart apps is begin");
		MapListResponse bResponse = new MapListResponse();
		if (null == bRequest) {
			logger.error("[websvrprocmgr-s]: request parameter object is null.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("Request parameter object is null.");
			return bResponse;
		}
		int appIDInt = bRequest.getInt("appID");
		if (appIDInt <= 0) {
			logger.error("[websvrprocmgr-s]: appID[" + appIDInt + "] is wrong.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("AppID is wrong.");
			return bResponse;
		}
		// When the request lists no servers, every server of the appID is fetched. A lookup
		// exception is only logged; the empty check below then turns it into a "not find server"
		// reply.
		Collection<Item> items = bRequest.getItems();
		if (null == items || items.isEmpty()) {
			try {
				items = haMgrOper.getAllServerByAppID(appIDInt);
			} catch (Exception e) {
				logger.error("[websvrprocmgr-s]: get server name by appID is exception:" + e.getMessage());
			}
		}
		if (null == items || items.isEmpty()) {
			logger.error("[websvrprocmgr-s]: get server name is null or empty.");
			bResponse.setItems(new ArrayList<Item>());
			bResponse.setResult(-1);
			bResponse.setResultDesc("not find server");
			return bResponse;
		}
		logger.error(String.format("[websvrprocmgr-s]: request parameters of restartApps: APP-ID[%d], SERVER[%s].",
			appIDInt, items));
		Item item = null;
		String server = null;
		// Each request item is changed in place, gaining appID and result, and then added to the
		// response. A missing "serverName" key passes a null server to restartApps.
		Iterator<Item> ite = items.iterator();
		int result = 0;
		while (ite.hasNext()) {
			item = ite.next();
			server = item.get("serverName");
			logger.error(String.format("[websvrprocmgr-s]: restart appID[%d] on the server[%s] is begin.", appIDInt, server));
			int iRet = -1;
			try {
				// Exceptions are caught per server so one failure does not stop restarts on the
				// remaining servers.
				iRet = haMgrOper.restartApps(appIDInt, server, Constant.ProcStatus.PROC_OPER_RESTART);
			} catch (Exception e) {
				iRet = Constant.EXCEPTION_NO;
				logger.error(String.format("[websvrprocmgr-s]: restart app[%d] on the server[%s] is exception(%s)", appIDInt, server, e.getMessage()));
			}
			logger.error("[websvrprocmgr-s]: restart apps result:" + iRet);
			item.putInt("appID", appIDInt);
			item.putInt("result", iRet);
			bResponse.addItem(item);
			// The overall result is the last nonzero code seen. Example: server codes 0, -1, 0
			// give -1; -1 then EXCEPTION_NO give EXCEPTION_NO. The description says success in
			// every case.
			if (0 != iRet) {
				result = iRet;
			}
		}
		bResponse.setResult(result);
		bResponse.setResultDesc("Restart apps success");
		logger.error("[websvrprocmgr-s]: restartApps is success.");
		return bResponse;
	}

	/**
	 * 查询转移日志（按appID、服务器名称、开始时间、结束时间）
	 */
	@RequestMapping("/getTransferLog")
	@ResponseBody
	public Object getTransferLog(@RequestBody BasicRequest bRequest) {
		MapListResponse bResponse = new MapListResponse();
		if (null == bRequest) {
			logger.error("[websvrprocmgr-s]:(getTransferLog) Get parameters is null.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("Parameters is null");
			return bResponse;
		}
		int appIDInt = bRequest.getInt("appID");
		String serverStr = bRequest.get("serverName");
		String beginDateStr = bRequest.get("beginDate");
		String endDateStr = bRequest.get("endDate");
		logger.info(String.format("[websvrprocmgr-s]: Request parameters of getTransferLog: APP-ID[%d], "
			+ "SERVER-NAME[%s], BEGIN-DATE[%s], END-DATE[%s].", appIDInt, serverStr, beginDateStr, endDateStr));
		// Date strings are passed through unchecked, and a missing appID reads as whatever getInt
		// returns. A null list means the query failed; an empty list is a success with no items.
		List<TransferLogInfo> tList = transferLogOper.getTransferLogInfo(appIDInt, serverStr, beginDateStr, endDateStr);
		if (null == tList) {
			logger.error("[websvrprocmgr-s]: Get transfer log is failed.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("Get transfer log is failed.");
			return bResponse;
		}
		if (tList.isEmpty()) {
			logger.error("[websvrprocmgr-s]: Get transfer log is empty.");
			bResponse.setResult(0);
			bResponse.setResultDesc("Get transfer log is empty.");
			bResponse.setItems(new ArrayList<Item>());
			return bResponse;
		}
		logger.info("[websvrprocmgr-s]: (getTransferLog) Query result size:" + tList.size());
		Iterator<TransferLogInfo> iterator = tList.iterator();
		TransferLogInfo tLogInfo = null;
		// Each log row becomes one item with appID, source server, destination server and transfer
		// time.
		while (iterator.hasNext()) {
			tLogInfo = iterator.next();
			Item item = new Item();
			item.putInt("appID", tLogInfo.getAppID());
			item.put("svrNameSrc", tLogInfo.getFromServer());
			item.put("svrNameDest", tLogInfo.getToServer());
			item.put("transferTime", tLogInfo.getTransferTime());
			bResponse.addItem(item);
		}
		bResponse.setResult(0);
		bResponse.setResultDesc("Get transfer log is success.");
		logger.debug("[websvrprocmgr-s]: Get transfer log is success.");
		return bResponse;
	}
	
	@RequestMapping("/delTransferFailLog")
	@ResponseBody
	public Object delTransferFailLog(@RequestBody BasicRequest bRequest) {
		BasicResponse bResponse = new BasicResponse();
		if (null == bRequest) {
			logger.error("[websvrprocmgr-s]: Request parameter object is null.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("Request parameter object is null.");
			return bResponse;
		}
		int appIDInt = bRequest.getInt("appID");
		String serverStr = bRequest.get("serverName");
		logger.debug(String.format("[websvrprocmgr-s]: Delete transfer log parameters(APP-ID[%d], SERVER-NAME[%s]).",
				appIDInt, serverStr));
		// Validation order: appID must be positive, then the server name must be non-empty, before
		// any deletion is attempted.
		if (appIDInt <= 0) {
			logger.error("[websvrprocmgr-s]: AppID[" + appIDInt + "] is wrong.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("AppID is wrong.");
			return bResponse;
		}
		if (StringUtils.isEmpty(serverStr)) {
			logger.error("[websvrprocmgr-s]: The server name is empty.");
			bResponse.setResult(-1);
			bResponse.setResultDesc("The server name is empty.");
			return bResponse;
		}
		// The backend's status code is returned as the result unchanged, while the description
		// always reports completion.
		int state = haMgrOper.delTransFailSvr(appIDInt, serverStr);
		bResponse.setResult(state);
		bResponse.setResultDesc("Delete transfer log complete.");
		return bResponse;
	}

	/**
	 * Commit table to CM when transferred failed,then reformat CM Data.
	 */
	private void reformatData() {
		// The || short-circuits, so if committing TBL_PLA_APPLDSFPKG fails, TBL_PLA_PROCESS is not
		// committed. formatCMData still runs after either failure.
		if (!haMgrOper.commitCmTable("TBL_PLA_APPLDSFPKG", Constant.OPER_ADD)
				|| !haMgrOper.commitCmTable("TBL_PLA_PROCESS", Constant.OPER_ADD)) {
			logger.error("[websvrprocmgr-s]: commit table(TBL_PLA_PROCESS or TBL_PLA_APPLDSFPKG) to CM failed.");
		}
		haMgrOper.formatCMData();
	}

	/**
	 * 服务器间XML交互格式
	 */
	private String parseXml(MapListResponse bResponse, Item item) {
		// Every caller passes a non-null response, so the empty-string branch is not reached from
		// this class.
		if (null == bResponse) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		// With an item, the root result attribute comes from the item, not from bResponse.
		// Example: a failed haTransfer may return item result 3, giving result='3' on the root but
		// <result>-1</result> inside.
		if (null != item) {
			sb.append("<map-list-response result='");
			sb.append(item.get("result"));
			sb.append("'>");
			sb.append("<items>");
			sb.append("<item>");
			// appID and result are written unescaped. The server names and the description go
			// through escapeXml, which also escapes the apostrophe that would otherwise end these
			// single-quoted attributes.
			sb.append("<param key='appID' value='");
			sb.append(item.get("appID"));
			sb.append("'/>");
			sb.append("<param key='svrNameSrc' value='");
			sb.append(StringEscapeUtils.escapeXml(item.get("svrNameSrc")));
			sb.append("'/>");
			sb.append("<param key='svrNameDest' value='");
			sb.append(StringEscapeUtils.escapeXml(item.get("svrNameDest")));
			sb.append("'/>");
			sb.append("<param key='result' value='");
			sb.append(item.get("result"));
			sb.append("'/>");
			sb.append("</item>");
			sb.append("</items>");
		} else {
			sb.append("<map-list-response result='");
			sb.append(bResponse.getResult());
			sb.append("'>");
		}
		sb.append("<result>");
		sb.append(bResponse.getResult());
		sb.append("</result>");
		sb.append("<result-desc>");
		sb.append(StringEscapeUtils.escapeXml(bResponse.getResultDesc()));
		sb.append("</result-desc>");
		
		sb.append("</map-list-response>");
		return sb.toString();
	}

	/**
	 * 获取xml消息数据，带有业务数据
	 */
	private String getXmlMsg(HttpServletRequest request, HttpServletResponse response) {
		// These query parameters are read only for the log line; callers take the business values
		// from the parsed body.
		String strAppid = request.getParameter("appID");
		String strServerName = request.getParameter("serverName");
		String strTransType = request.getParameter("transferType");

		String strTmp = null;
		StringBuilder stringXmlMessage = new StringBuilder();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = request.getReader();
			if (bufferedReader != null) {
				// readLine strips line breaks, so a multi-line body is joined into one line.
				while ((strTmp = bufferedReader.readLine()) != null) {
					stringXmlMessage.append(strTmp);
				}
			}
			// The log text is built only when info logging is on, which avoids copying the body
			// for nothing.
			if (logger.isInfoEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("receive message:appid=");
				sb.append(strAppid);
				sb.append(",servername=");
				sb.append(strServerName);
				sb.append(",transtype=");
				sb.append(strTransType);
				sb.append(",message=");
				sb.append(stringXmlMessage.toString());
				logger.info("[websvrprocmgr-s]:HttpServletRequest is " + sb.toString());
			}
		} catch (IOException e) {
			// An I/O failure returns "", and the caller passes it on to XmlParseUtil.getMsg.
			logger.error("[websvrprocmgr-s]:bufferedReader has error! " + e.toString());
			return "";
		}
		return stringXmlMessage.toString();
	}
}
