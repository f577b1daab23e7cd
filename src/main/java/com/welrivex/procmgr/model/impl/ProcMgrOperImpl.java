package com.welrivex.procmgr.model.impl;

import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.comm.CommMgr;
import com.welrivex.extern.comm.MsgHeader;
import com.welrivex.extern.comm.ResponseMessage;
import com.welrivex.extern.fm.AlarmModel;
import com.welrivex.extern.fm.IAlarmSender;
import com.welrivex.extern.log.EcmLogLevel;
import com.welrivex.module.procmgr.DcmRspMessage;
import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ModuleKey;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.module.procmgr.SynObject;
import com.welrivex.procmgr.dao.IProcMgrDao;
import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.procmgr.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;
import com.welrivex.util.ProcUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.xml.sax.SAXException;

/**
 * The DAO is injected through the constructor, and the alarm sender, config service and dependency
 * interface are injected through setters afterwards; add, remove, update and timeout paths call
 * confServer and depIface, so those setters must have run before such calls.
 */
public class ProcMgrOperImpl implements IProcMgrOper {

	private static final Log4jUtil logger = Log4jUtil
			.getLogger(ProcMgrOperImpl.class);
	/**
	 * Value handed to each module through setAlarmTimeCount when it comes back to normal; it
	 * starts at 0, so the first initAlarmTimeoutCount falls back to Constant.ALARM_TIMEOUT_COUNT
	 * on any read error, and the minute timer replaces it whenever the file gives a different
	 * number.
	 */
	private int alarmTimeoutCount = 0;
	/**
	 * Properties file read by initAlarmTimeoutCount; only its "times" key is used.
	 */
	private String pathName = "/opt/webserver/workspaces/common/config/hamgr.properties";

	private IAlarmSender procMgrAlarmSender = null;
	private IProcMgrDao svrPrcDao = null;
	/**
	 * Cache of every known module keyed by ModuleKey(appID, moduleID); reloadProcData swaps in a
	 * whole new table, so an enumeration started before a reload keeps walking the old one.
	 */
	private Hashtable<ModuleKey, ModuleInfo> hashInfos = null;
	/**
	 * Responses gathered by handleDcmRspMsg during one periodic run; it is filled and cleared
	 * inside that call.
	 */
	private List<ResponseMessage> lstRspMsg = null;
	private ThreadPoolExecutor threadPool = null; // 发送消息线程池
	/**
	 * sendDcmTask appends here and handleDcmRspMsg waits on and then clears the list, so every
	 * batch of sendQueryMsg calls must be followed by handleDcmRspMsg in the same run.
	 */
	private List<FutureTask<ResponseMessage>> lstFutureTask = null; // 发送消息任务列表
	/**
	 * Filled by sendDcmTaskForAdd and drained and cleared by handleTimeout in each of its retry
	 * rounds.
	 */
	private List<FutureTask<ResponseMessage>> lstFutureTaskForAdd = null; // 查询应用消息线程列表
	/**
	 * Rebuilt from scratch by each splitListByServer call and then walked by batchQueryByList.
	 */
	private List<List<ModuleInfo>> lstSendList = null; // 按照服务器分类，获取的查询结果集合
	/**
	 * Created lazily on the first periodic run and reused afterwards; it holds copies of the cache
	 * entries, not the entries themselves.
	 */
	private List<ModuleInfo> lstmModuleInfos = null; // 定时消息保存状态信息列表
	private ScheduledExecutorService procMgrOperTimer = null; // 定时发送任务监测线程

	/**
	 * Lock held by qryModuleOnTime for the whole copy, send, wait and update cycle; no other
	 * method takes it, so it only keeps periodic runs from overlapping each other.
	 */
	private SynObject synObject = null;
	private IConfigService confServer = null;
	private IDependIface depIface = null;
	/**
	 * Patch-in-progress flag per server name for the PMAX process; autoTransferHandle skips a
	 * transfer while the flag is true.
	 */
	private Hashtable<String, Boolean> hashPmaxPatch = null; // PMAX的补丁标签
	/**
	 * Stays false until the first queryModuleOper call; qryModuleOnTime returns at once while it
	 * is false.
	 */
	private boolean isAutoQryRun = false;
	/**
	 * Counter that queryModuleOper resets to 0 and increaseRunTimeOut raises by one; in this class
	 * it is only read back through getAutoRunTimeOut.
	 */
	private int iAutoRunTimeOut = 0;
	/**
	 * Set to true by InitQueryFlagRunnable; handleTimeout transfers a silent PMAX only when it is
	 * true.
	 */
	private boolean isAutoQy = false;
	private ScheduledExecutorService autoRefeshIsAutoQyExecutor = null;
	private ScheduledExecutorService scheduleReadConfig = null;

	@Autowired
	public ProcMgrOperImpl(IProcMgrDao svrPrcDao) {
		// The alarm count is read and the minute refresh timer is started before the DAO field is
		// set; the refresh task first runs a minute later, by which time hashInfos has been
		// assigned.
		alarmTimeoutCount = initAlarmTimeoutCount();
		refreshAlarmTimeoutCount();
		this.svrPrcDao = svrPrcDao;
		this.synObject = new SynObject();
		this.lstRspMsg = new ArrayList<ResponseMessage>();
		this.lstFutureTask = new ArrayList<FutureTask<ResponseMessage>>();
		this.lstFutureTaskForAdd = new ArrayList<FutureTask<ResponseMessage>>();
		this.lstSendList = new ArrayList<List<ModuleInfo>>();
		// A cached pool starts a new thread whenever no idle one is free, so every query message
		// can be sent in parallel; the cast relies on the JDK returning a ThreadPoolExecutor from
		// this factory.
		this.threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		this.hashInfos = this.svrPrcDao.getAllModules();
		// A null table from the DAO becomes an empty one, so every later lookup can use hashInfos
		// without a null check.
		if (null == hashInfos) {
			hashInfos = new Hashtable<ModuleKey, ModuleInfo>(Constant.HASH_INIT_NUMBER);
		}
		// Patch flags for PMAX, keyed by server; a null result is replaced by an empty map for the
		// same reason as the module table.
		this.hashPmaxPatch = this.svrPrcDao.getProcPatching("PMAX");
		if (null == hashPmaxPatch) {
			hashPmaxPatch = new Hashtable<String, Boolean>(Constant.HASH_INIT_NUMBER);
		}
	}

	// 设置 IDependIface
	@Autowired
	public void setDepIface(IDependIface depIface) {
		this.depIface = depIface;
	}

	@Autowired
	@Qualifier("procMgrAlarmSender")
	public void setProcMgrAlarmSender(IAlarmSender procMgrAlarmSender) {
		this.procMgrAlarmSender = procMgrAlarmSender;
	}

	// 设置 IConfigService
	@Autowired
	public void setConfServer(IConfigService confServer) {
		this.confServer = confServer;
	}

	@Override
	public boolean isAutoQryRun() {
		return isAutoQryRun;
	}

	@Override
	public int getAutoRunTimeOut() {
		return iAutoRunTimeOut;
	}

	@Override
	public void setAutoRunTimeOut(int autoRunTimeOut) {
		this.iAutoRunTimeOut = autoRunTimeOut;
	}

	@Override
	public void increaseRunTimeOut() {
		++this.iAutoRunTimeOut;
	}

	@Override
	public void setAutoQryRun(boolean isAutoQryRuns) {
		this.isAutoQryRun = isAutoQryRuns;
	}

	/**
	 * 增加模块
	 */
	@Override
	public int addMouleOper(int iAppID, String strModType,
			String strModTypeDesc, String strServer, String strPackageName,
			String strStartParam, int srvIndex) throws ProcMgrException {
		// Every string argument must be non-null, though empty strings pass this check. The checks
		// run in a fixed order (app exists, single PMAX or SWM-AGT, no duplicate, ID allocation),
		// and the cache is touched only after the table insert and the CM registration both
		// succeed. A CM failure throws ProcMgrException after the row is already written. Success
		// returns the new process ID.
		if (null == strModType || null == strModTypeDesc || null == strServer
				|| null == strPackageName || null == strStartParam) {
			logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: paramter is null.");
			return -1;
		}

		logger.error(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: Start: AppId[%d], Type[%s]， Desc[%s], Server[%s], PkgName[%s], Start[%s].",
						iAppID, strModType, strModTypeDesc, strServer,
						strPackageName, strStartParam));

		// 查询应用id
		if (!svrPrcDao.isAppIDExist(iAppID)) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: the app ID (%s) is not exist.",
							iAppID));
			return Constant.ERROR_APPID_NOTEXIST;
		}

		// SWM_AGT进程和PMAX进程只能有一个
		if (isPmaxOrSwmExist(iAppID, strServer, strModType)) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: the PMAX or SWM-AGT is exist.");
			return Constant.ERROR_PMAXSWM_EXIST;
		}

		// Empty package name or start parameter act as wildcards in isProcExist, so adding with an
		// empty package name is refused if any process of this type already exists on the server.
		if (isProcExist(iAppID, strServer, strModType, strPackageName,
				strStartParam)) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: the process is exist.");
			return Constant.ERROR_MOD_EXIST;
		}

		// 获取进程ID
		int iProcessID = svrPrcDao.getProcessID(iAppID, strModType, srvIndex);
		if (-1 == iProcessID) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: get module ID failed, the value is -1.");
			return -1;
		}

		// 获取aspn
		int iASPN = svrPrcDao.getAspnByServer(iAppID, strModType);
		// 获取安装包日期
		String strSoftPkgTime = ProcUtils.getRecordKeyStr();
		if (!isPmapOrSwmpProcess(strModType)) {
			strSoftPkgTime = depIface.getTimeFromSoftwareTbl(strServer,
					strModType);
		}

		// 向表中添加记录
		if (0 != svrPrcDao.addMouleToTbl(iAppID, iProcessID, strModType,
				strModTypeDesc, strServer, strPackageName, iASPN,
				strStartParam, strSoftPkgTime)) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:addMouleOper: addMouleToTbl failed.");
			return -1;
		}

		// Registers the change to TBL_PLA_PROCESS with the CM session and task IDs that cmFormat
		// and formatCMData later commit.
		commmitCMFormat("TBL_PLA_PROCESS", Constant.OPER_ADD);

		// Status, cpu, memory, time count and alarm tag are not set here; they stay as the
		// ModuleInfo constructor leaves them until the first query or status update.
		ModuleInfo mInfo = new ModuleInfo();
		mInfo.setAppID(iAppID);
		mInfo.setiModuleID(iProcessID);
		mInfo.setPkgName(strPackageName);
		mInfo.setServerName(strServer);
		mInfo.setSoftwareDesc(strModTypeDesc);
		mInfo.setSoftwareType(strModType);
		mInfo.setStartParam(strStartParam);
		ModuleKey mKey = new ModuleKey(iAppID, iProcessID);
		// Uses the same (app ID, process ID) key as every other lookup, so status reports for the
		// new ID find this entry at once.
		hashInfos.put(mKey, mInfo);
		return iProcessID;
	}

	/**
	 * 删除模块
	 */
	@Override
	public int rmvModuleOper(int iAppID, String strServer, String strSftType,
			String strPackageName, String strStartParam) throws ProcMgrException {
		// The table row is removed first; a non-zero DAO code is returned as is and the cache is
		// left unchanged. In deleteDataFromList empty strings act as wildcards, so one call can
		// drop several cache entries.
		if (null == strSftType || null == strServer || null == strPackageName
				|| null == strStartParam) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:rmvModuleOper: paramter is null.");
			return -1;
		}

		int iRet = svrPrcDao.rmvModuleFromTbl(iAppID, strServer, strSftType,
				strPackageName, strStartParam);
		if (0 != iRet) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:rmvModuleOper: rmvModuleFromTbl failed.");
			return iRet;
		}

		commmitCMFormat("TBL_PLA_PROCESS", Constant.OPER_DEL);

		deleteDataFromList(iAppID, strServer, strSftType, strPackageName,
				strStartParam);
		return 0;
	}

	@Override
	public List<ModuleInfo> queryModuleOper(int iAppID, int iModuleID,
			String strServer, String strSftType, String strPackageName,
			String strStartParam, boolean isAutoQry) {
		// Reads only the cache and sends no message; the isAutoQry argument is only logged.
		// Calling it resets the run timeout counter to 0 and arms the periodic query, so status
		// values in the cache stay as loaded until the first call.
		if (null == strSftType || null == strServer || null == strPackageName
				|| null == strStartParam) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: paramter is null.");
			return null;
		}

		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: query process status enter, isAutoQry(%b).",
						isAutoQry));
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: begin....");

		this.setAutoRunTimeOut(0);
		if (!isAutoQryRun()) {
			setAutoQryRun(true);
		}
		// The list is built from the live cache objects, not copies, so changes a caller makes to
		// the returned entries show up in hashInfos.
		Enumeration<ModuleInfo> em = hashInfos.elements();

		logger.info("[websvrprocmgr-s]: ########### hashInfos.size = "
				+ hashInfos.size() + "######");
		ModuleInfo mInfo = null;
		List<ModuleInfo> lInfo = new ArrayList<ModuleInfo>();
		while (em.hasMoreElements()) {
			mInfo = em.nextElement();
			// A module ID of -1 and empty strings act as wildcards, and the package name matches
			// as a case-insensitive substring; see checkPara.
			if (checkPara(iAppID, iModuleID, strServer, strSftType,
					strPackageName, strStartParam, mInfo)) {
				lInfo.add(mInfo);
			}
		}

		// Hashtable order depends on key hashes, so the result is sorted by module ID to give
		// callers a stable order.
		orderListByIncrease(lInfo);
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: end...");
		return lInfo;
	}

	@Override
	public int updateProcStatus(int iModuleID, int iAppID, String strServer,
			int iStatus, String cpu, String mem) {
		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus: iAppID[%d], iModuleID[%d], strServer[%s], iStatus[%d], cpu[%s], mem[%s].",
						iAppID, iModuleID, strServer, iStatus, cpu, mem));
		// A null or empty server is refused, because the entry found by key must also belong to
		// this server.
		if (StringUtils.isEmpty(strServer)) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus: Server name[%s] is empty.",
							strServer));
			return -1;
		}
		ModuleInfo mInfo = null;
		ModuleKey mKey = new ModuleKey(iAppID, iModuleID);

		// The module is found by (appID, moduleID) alone, and the server name is checked
		// afterwards.
		mInfo = hashInfos.get(mKey);
		if (null != mInfo) {
			mInfo.setCpu(cpu);
			mInfo.setMem(mem);
			if (!strServer.equals(mInfo.getServerName())) {
				logger.error(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus: Server name(%s) is not find,moduleid=%d",
								strServer, iModuleID));
				return -1;
			}
		} else {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus:the process(iAppID:%d, iModuleID:%d, strServer:%s, iStatus:%d) is not exist in system.update process status failed.",
							iAppID, iModuleID, strServer, iStatus));
			return -1;
		}

		// 更新数据
		if (mInfo.getSoftwareType().equals("PMAP")
				|| mInfo.getSoftwareType().equals("PMAX")
				|| mInfo.getSoftwareType().equals("SWMP-AGT")
				|| mInfo.getSoftwareType().equals("SWM-AGT")) {
			logger.info(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus:current module status(%d)",
							mInfo.getiModStatus()));
			if (Constant.SWM_STATE_STOPPED == mInfo.getiModStatus() || Constant.SWM_STATE_ERROR == mInfo.getiModStatus()) {
				processSendAlarm(mInfo, 1);
				logger.error(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus: Send process resume alarm., APP ID is (%d), module ID is (%d).",
								iAppID, iModuleID));
				depIface.delTransferFailLog(iAppID, mInfo.getServerName());
			}
			mInfo.setiTimeCount(0);
			mInfo.setiModStatus(Constant.SWM_STATE_NORMAL);
			mInfo.setAlarmTimeCount(alarmTimeoutCount);
		} else {
			// Non-ECM processes take the reported status as given.
			mInfo.setiModStatus(iStatus);
		}
		return 0;
	}

	@Override
	public int updateProcStatus(int iModuleID, int iAppID, int iStatus,
			String cpu, String mem) {
		// This variant has no server check and is used by updateQryStatusLst for each parsed query
		// answer. It follows the same ECM rule as the server variant, except that the alarm count
		// is not reset and cpu and memory are written in both branches.
		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus: iModuleID[%d], iAppID[%d], iStatus[%d].",
						iModuleID, iAppID, iStatus));
		ModuleInfo mInfo = null;
		ModuleKey mKey = new ModuleKey(iAppID, iModuleID);

		mInfo = hashInfos.get(mKey);
		if (null != mInfo) {
			if (mInfo.getSoftwareType().equals("PMAP")
					|| mInfo.getSoftwareType().equals("PMAX")
					|| mInfo.getSoftwareType().equals("SWMP-AGT")
					|| mInfo.getSoftwareType().equals("SWM-AGT")) {
				if (Constant.SWM_STATE_STOPPED == mInfo.getiModStatus() || Constant.SWM_STATE_ERROR == mInfo.getiModStatus()) {
					processSendAlarm(mInfo, 1);
					depIface.delTransferFailLog(iAppID, mInfo.getServerName());
				}
				mInfo.setiTimeCount(0);
				mInfo.setiModStatus(Constant.SWM_STATE_NORMAL);
				mInfo.setCpu(cpu);
				mInfo.setMem(mem);
				// The entry was taken from this table, so the put only stores the same reference
				// under the same key again.
				hashInfos.put(mKey, mInfo);
			} else {
				mInfo.setiModStatus(iStatus);
				mInfo.setCpu(cpu);
				mInfo.setMem(mem);
				hashInfos.put(mKey, mInfo);
			}
			return 0;
		}

		logger.error(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateProcStatus: failed, APP ID is (%d), module ID is (%d).",
						iAppID, iModuleID));
		return -1;
	}

	@Override
	public boolean isProcExist(int iAppID, String strServer, String strSftType,
			String strPkgName, String strStartParam) {
		// App, server and type must match exactly, while an empty package name or start parameter
		// matches anything. Example: ("", "") matches any process of that type on the server;
		// ("pkg", "") matches only package "pkg" with any start parameter.
		if (null == strSftType || null == strServer || null == strPkgName
				|| null == strStartParam) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:isProcExist: paramter is null.");
			return false;
		}

		ModuleInfo mInfo = null;
		Enumeration<ModuleInfo> em = hashInfos.elements();
		while (em.hasMoreElements()) {
			mInfo = em.nextElement();
			if (mInfo.getAppID() == iAppID
					&& mInfo.getServerName().equals(strServer)
					&& mInfo.getSoftwareType().equals(strSftType)) {
				if ((0 == strPkgName.length())
						|| (mInfo.getPkgName().equals(strPkgName))) {
					if (0 == strStartParam.length()) {
						return true;
					} else if (mInfo.getStartParam().equals(strStartParam)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public ModuleInfo getModuleInfo(int iAppID, String strServer,
			String strSftType) {
		// Returns the first match in enumeration order; if a server holds several processes of the
		// same type, which one comes back depends on Hashtable order.
		if (null == strSftType || null == strServer) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:getModuleInfo: paramter is null.");
			return null;
		}

		Enumeration<ModuleInfo> em = hashInfos.elements();
		ModuleInfo mInfo = null;
		while (em.hasMoreElements()) {
			mInfo = em.nextElement();
			if (mInfo.getAppID() == iAppID
					&& mInfo.getServerName().equals(strServer)
					&& mInfo.getSoftwareType().equals(strSftType)) {
				return mInfo;
			}
		}

		logger.error(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:getModuleInfo: get module info failed, AppID(%d), ServerName(%s), SoftwareType(%s)",
						iAppID, strServer, strSftType));
		return null;
	}

	@Override
	public List<String> getSoftTypeOper(int iAppID) {
		return svrPrcDao.getSoftType(iAppID);
	}

	@Override
	public List<String> getServersByID(int iAppID) {
		List<String> servers = null;
		// Any DAO exception is logged and turned into a null return.
		try {
			servers = svrPrcDao.getServers(iAppID);
		} catch (Exception e) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:getServersByID: Query servers list by app id is failed.");
		}
		return servers;
	}

	@Override
	public List<ModuleBaseInfo> getModuleBaseInfo(int iAppID, int iModuleID,
			String strServer, String strSftType, String strPackageName,
			String strStartParam) {
		return svrPrcDao.queryModuleFromTbl(iAppID, iModuleID, strServer,
				strSftType, strPackageName, strStartParam);
	}

	@Override
	public int updatePatchFlag(int iAppID, String strServer, String strSftType,
			boolean isPatching) {
		// The database flag is written first, and the cached patch flag changes only when that
		// write returns 0.
		if (0 != svrPrcDao.updatePatchFlag(iAppID, strServer, strSftType,
				isPatching)) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:updatePatchFlag: update patach flag on database failed.");
			return -1;
		}

		// An empty type is treated like PMAX here, so the cached flag follows both; the server
		// must be non-empty because it is the map key.
		if ((StringUtils.isEmpty(strSftType) || strSftType.equals("PMAX"))
				&& !StringUtils.isEmpty(strServer)) {
			hashPmaxPatch.put(strServer, isPatching);
		}

		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:updatePatchFlag: update patach flag[%d, %s, %s, %b] on database sucess.",
						iAppID, strServer, strSftType, isPatching));
		return 0;
	}

	private boolean isPmaxOrSwmExist(int iAppID, String strServer,
			String strSftType) {
		if (null == strSftType || null == strServer) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:isPmaxOrSwmExist: paramter is null.");
			return false;
		}

		// Only these two types are limited, and every other type returns false without a scan.
		if (strSftType.equals("PMAX") || strSftType.equals("SWM-AGT")) {
			ModuleInfo mInfo = null;
			Enumeration<ModuleInfo> em = hashInfos.elements();
			while (em.hasMoreElements()) {
				mInfo = em.nextElement();
				if (mInfo.getAppID() == iAppID
						&& mInfo.getServerName().equals(strServer)
						&& mInfo.getSoftwareType().equals(strSftType)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	private boolean commmitCMFormat(String strTblName, int iOperType)
			throws ProcMgrException {
		// A false return from the config service is turned into ProcMgrException, so addMouleOper
		// and rmvModuleOper stop before touching the cache.
		if (!confServer.regOperateTable(strTblName, iOperType, "", Constant.CONFIURE_COMMITTABLE_SESSION_ID,
				Constant.CONFIURE_COMMITTABLE_TASK_ID)) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:commmitCMFormat: commit to cm failed.");
			throw new ProcMgrException("paramter is null");
		}

		return true;
	}

	private void deleteDataFromList(int iAppID, String strServer,
			String strSftType, String strPackageName, String strStartParam) {
		if (null == strSftType || null == strServer || null == strPackageName
				|| null == strStartParam) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:rmvDataFromList: paramter is null.");
			return;
		}

		ModuleInfo mInfo = null;
		ModuleKey mKey = null;
		// Entries are removed while walking keys(); a Hashtable key enumeration is not fail-fast,
		// so removing the current key does not throw.
		Enumeration<ModuleKey> emKeys = hashInfos.keys();
		while (emKeys.hasMoreElements()) {
			mKey = emKeys.nextElement();
			mInfo = hashInfos.get(mKey);
			if (checkPara2(iAppID, strServer, strSftType, strPackageName,
					strStartParam, mInfo)) {
				logger.error(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:rmvDataFromList: AppID(%d), Server(%s), SoftType(%s), PkgName(%s).",
								iAppID, strServer, strSftType, strPackageName));
				// Removing an ECM process first sends a clear alarm (type 1), so no raised alarm
				// is left behind for a module that no longer exists.
				if (strSftType.equals("PMAP")
						|| strSftType.equals("PMAX")
						|| strSftType.equals("SWMP-AGT")
						|| strSftType.equals("SWM-AGT")) {
					// 删除ECM进程，恢复告警
					processSendAlarm(mInfo, 1);
				}
				hashInfos.remove(mKey);
			} else {
				continue;
			}
		}

		return;
	}

	/**
	 * 如果进程类型为PMAP\PMAX\SWMP-AGT\SWM-AGT，则返回true，表示是ECM进程
	 */
	private boolean isEcmProcess(String strSftType) {
		// Null or empty types are not ECM types.
		if (StringUtils.isEmpty(strSftType)) {
			return false;
		}

		if (!strSftType.equals("PMAP")
				&& !strSftType.equals("PMAX")
				&& !strSftType.equals("SWM-AGT")
				&& !strSftType.equals("SWMP-AGT")) {
			return false;
		}

		return true;
	}

	@Override
	public int getOperModuleID(int iAppID, String strServer, String strSftType) {
		// Finds the module that carries the status query: ECM types resolve to themselves, and
		// every other type resolves to the PMAX of the same app and server. Example: a non-ECM
		// type "X" on S1 yields the module ID of the PMAX on S1, or -1 when S1 has no PMAX in the
		// cache.
		String strType = strSftType;
		if (!"PMAP".equals(strSftType)
				&& !"SWMP-AGT".equals(strSftType)
				&& !"PMAX".equals(strSftType)
				&& !"SWM-AGT".equals(strSftType)) {
			strType = "PMAX";
		}
		ModuleInfo mInfo = getModuleInfo(iAppID, strServer, strType);
		if (null != mInfo) {
			return mInfo.getiModuleID();
		}

		logger.error(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:getOperModuleID: get ID falied, AppID[%d],Server[%s],SoftType(%s).",
						iAppID, strServer, strSftType));
		return -1;
	}

	/**
	 * 向dcm发送查询消息
	 */
	private int sendQueryMsg(int iAppID, List<ModuleInfo> lstInfos) {
		if (null == lstInfos || lstInfos.isEmpty()) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:sendQueryMsg: lstInfos is empty.");
			return -1;
		}

		// The first entry decides the target, so the list must hold one server only;
		// splitListByServer builds it that way.
		int iPmaxID = getOperModuleID(iAppID, lstInfos.get(0).getServerName(),
				lstInfos.get(0).getSoftwareType());
		if (-1 == iPmaxID) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:sendQueryMsg: get module ID to send failed.");
			return -1;
		}

		MsgHeader msgHeader = null; // 发送消息头
		int pid = Constant.ProcStatus.PROCDATA_PID;
		CommMgr comm = CommMgr.getInstance();
		msgHeader = comm.getMsgHeader(iAppID, iPmaxID, pid);

		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendQueryMsg: MsgHeader: AppID[%d], ModuleID[%d], PID[%d].",
						msgHeader.getAppid(), msgHeader.getModuleId(),
						msgHeader.getPid()));
		// Builds one request covering every module in the list, addressed to the PMAX or the ECM
		// module found above.
		String strXml = getSendDcmXml(lstInfos);
		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendQueryMsg: send msg is (%s).",
						strXml));
		// Sending runs on the pool, so 0 means the task was queued, not that an answer came back.
		sendDcmTask(msgHeader, strXml);
		return 0;
	}

	/**
	 * 发送dcm任务
	 */
	private void sendDcmTask(final MsgHeader msgHeader,
			final String strXmlMsg) {
		// The callable never throws: send errors and exceptions are logged, and the response comes
		// back with only its header set, so handleModuleStatus finds an empty body and skips it.
		FutureTask<ResponseMessage> sendTask = new FutureTask<ResponseMessage>(
				new Callable<ResponseMessage>() {

					@Override
					public ResponseMessage call() throws Exception {
						ResponseMessage rspMsg = new ResponseMessage(); // 接收消息
						rspMsg.setHeader(msgHeader);
						try {
							int iRet = CommMgr.getInstance().sendMessage(
									msgHeader, strXmlMsg, rspMsg, Constant.PROCSTATUS_QUERY_TIMEOUT);
							if (0 != iRet) {
								logger.error(String
										.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTask: MsgHeader: AppID[%d],ModuleID[%d],PID[%d].",
												msgHeader.getAppid(),
												msgHeader.getModuleId(),
												msgHeader.getPid()));
								logger.error(String
										.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTask: send dcm messgae failed, request msg is (%s), retcode is (%d).",
												strXmlMsg, iRet));
							} else {
								logger.info(String
										.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTask: send dcm messgae success, return msg(%s).",
												rspMsg.getXmlMessage()));
							}
						} catch (Exception e) {
							logger.error(String
									.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTask: MsgHeader: AppID[%d],ModuleID[%d],PID[%d].",
											msgHeader.getAppid(),
											msgHeader.getModuleId(),
											msgHeader.getPid()));
							logger.error(String
									.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTask: send dcm messgae exception(%s).",
											e.toString()));
						}
						return rspMsg;
					}
				});

		// The task is recorded even when the pool is shut down; it then never runs, and the timed
		// get in handleDcmRspMsg gives up after PROCSTATUS_QUERY_TIMEOUT.
		lstFutureTask.add(sendTask);
		if (!threadPool.isShutdown()) {
			threadPool.execute(sendTask);
		}
	}

	/**
	 * 解析dcm的返回消息，并保存到结果列表
	 */
	private void handleDcmRspMsg(List<ModuleInfo> lstInfos, int iAppID) {
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: ####### rcvMessage start !! ###############");
		// Futures are waited on in send order, each for up to PROCSTATUS_QUERY_TIMEOUT
		// milliseconds, so the worst-case wait grows with the number of messages. A future that
		// times out or fails is skipped, and its modules keep the status qryModuleOnTime gave
		// their copies.
		for (FutureTask<ResponseMessage> sTask : lstFutureTask) {
			// 阻塞等待返回结果
			ResponseMessage rspMessage = null;
			try {
				rspMessage = sTask.get(Constant.PROCSTATUS_QUERY_TIMEOUT, TimeUnit.MILLISECONDS);
				lstRspMsg.add(rspMessage);
			} catch (Exception e) {
				logger.error(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: get response msg exception(%s).",
								e.toString()));
				continue;
			}
		}

		// 更新模块状态信息
		handleModuleStatus(lstInfos, iAppID);
		lstRspMsg.clear();
		lstFutureTask.clear();
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper:##### rcvMessage end !! ###############");
	}

	/**
	 * 解析每一个返回消息的内容，并更新到lInfos中
	 */
	private void handleModuleStatus(List<ModuleInfo> lInfos, int iAppID) {
		// The first pass applies each parsed item to the cache and to the list, keyed by the app
		// ID in the response header and the module ID in the item; a message that does not parse
		// is skipped as a whole.
		Iterator<ResponseMessage> it = lstRspMsg.iterator();
		ResponseMessage rspMsg = null;
		List<DcmRspMessage> lstDcmMsg = null;
		int iCount = 0;
		ModuleInfo moduleInfo = null;
		while (it.hasNext()) {
			rspMsg = it.next();

			// An empty body is only logged; parseXmlContent then returns null for it and the loop
			// moves on.
			if (rspMsg.getXmlMessage() == null
					|| rspMsg.getXmlMessage().trim().equals("")) {
				logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: rspMsg.getXmlMessage() == null");
				logger.info(String
						.format("####### AppID = %d, ModuleID = %d, result = %d, PID = %d, RequestID = %d ###",
								rspMsg.getHeader().getAppid(), rspMsg
										.getHeader().getModuleId(), rspMsg
										.getHeader().getResult(), rspMsg
										.getHeader().getPid(), rspMsg
										.getHeader().getRequestId()));
			}

			lstDcmMsg = parseXmlContent(rspMsg.getXmlMessage());
			if (null == lstDcmMsg || lstDcmMsg.isEmpty()) {
				// 解析出错
				continue;
			}

			iCount = lstDcmMsg.size();
			for (int idx = 0; idx < iCount; ++idx) {
				// 更新模块状态
				updateQryStatusLst(lInfos, rspMsg.getHeader().getAppid(),
						lstDcmMsg.get(idx).getModuleID(), lstDcmMsg.get(idx)
								.getProcStatus(), lstDcmMsg.get(idx).getCpu(),
						lstDcmMsg.get(idx).getMem());
			}
		}

		// This second pass takes every entry still at 10 (no usable response). It is marked 10 in
		// the cache with cpu and mem set to "0", unless the cache already holds status 2 or no
		// longer holds the module.
		iCount = lInfos.size();
		for (int index = 0; index < iCount; ++index) {
			if (Constant.SWM_STATE_TIMEOUT == lInfos.get(index).getiModStatus()) {
				ModuleKey mKey = new ModuleKey(lInfos.get(index).getAppID(), lInfos.get(index)
						.getiModuleID());
				logger.info(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:handleModuleStatus: set process status to timeout, MID[%d], STATUS[%d].",
								lInfos.get(index).getiModuleID(), lInfos.get(
										index).getiModStatus()));
				moduleInfo = hashInfos.get(mKey);
				if (null == moduleInfo) {
					// 模块已从缓存中删除
					continue;
				}
				if (Constant.SWM_STATE_STOPPED != moduleInfo.getiModStatus()) {
					moduleInfo.setiModStatus(Constant.SWM_STATE_TIMEOUT);
					moduleInfo.setCpu("0");
					moduleInfo.setMem("0");
				}
				hashInfos.put(mKey, moduleInfo);
			}
		}
		return;
	}

	/**
	 * 更新结果list中模块状态
	 */
	private void updateQryStatusLst(List<ModuleInfo> lInfos, int iAppID,
			int iModuleID, int iStatus, String cpu, String mem) {
		// The cache is updated first, through the status variant without a server check, and then
		// the first list entry with the same app and module ID. The list holds copies made by
		// qryModuleOnTime, so both writes are needed. The list receives the raw iStatus even for
		// ECM types, while the cache entry for those types is set to normal.
		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:updateQryStatusLst: AppID[%d],ModuleID[%d],iStatus[%d].",
						iAppID, iModuleID, iStatus));
		updateProcStatus(iModuleID, iAppID, iStatus, cpu, mem);

		int iCount = lInfos.size();
		ModuleInfo mInfo = null;
		for (int idx = 0; idx < iCount; ++idx) {
			mInfo = lInfos.get(idx);
			if (iAppID != mInfo.getAppID() || iModuleID != mInfo.getiModuleID()) {
				continue;
			}

			mInfo.setiModStatus(iStatus);
			mInfo.setCpu(cpu);
			mInfo.setMem(mem);
			lInfos.set(idx, mInfo);
			break;
		}
	}

	/**
	 * 解析输入的XML语句
	 */
	private List<DcmRspMessage> parseXmlContent(String strXmlMsg) {
		// Expects a root element with an "items" child whose item children hold elements with
		// "key" and "value" attributes; the root's own name is not checked. Any child element
		// missing either attribute makes the whole message return null.
		if (StringUtils.isEmpty(strXmlMsg)) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: paramter is null.");
			return null;
		}

		Document document = null;
		try {
			// 禁止DOCTYPE声明，防止外部实体注入
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = reader.read(new StringReader(strXmlMsg));
		} catch (DocumentException | SAXException e) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: parse XML(%s) falied. message is(%s).",
							strXmlMsg, e.toString()));
			return null;
		}

		Element root = document.getRootElement();
		if (null == root) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: the root node is null, XML(%s).",
							strXmlMsg));
			return null;
		}

		Element items = root.element("items");
		if (null == items) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: the items node is null, XML(%s).",
							strXmlMsg));
			return null;
		}

		List<DcmRspMessage> lstRspMsg = new ArrayList<DcmRspMessage>();

		Element ele = null;
		Element item = null;
		Iterator iterator = items.elementIterator();
		while (iterator.hasNext()) {
			item = (Element) iterator.next();
			if (null == item) {
				logger.error(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: the item node is null, XML(%s).",
								strXmlMsg));
				return null;
			}

			DcmRspMessage rspMessage;
			// Defaults for keys that are absent. Example: an item with only moduleID=5 gives (5,
			// SWM_STATE_TIMEOUT, "0.00", "0.00"), and one without moduleID gives module -1, which
			// matches no list entry and no cached key unless one uses -1.
			int moduleID = -1;
			int procStatus = Constant.SWM_STATE_TIMEOUT;
			String cpu = "0.00";
			String mem = "0.00";

			Iterator it = item.elementIterator();
			while (it.hasNext()) {
				ele = (Element) it.next();
				Attribute attrKey = ele.attribute("key");
				Attribute attrValue = ele.attribute("value");
				if (null == attrKey || null == attrValue) {
					logger.error(String
							.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: the attribute is null, XML(%s).",
									strXmlMsg));
					return null;
				}
				if (attrKey.getValue().equals("moduleID")) {
					// A value that is not a number throws NumberFormatException, which is not
					// caught in this method and leaves it through its callers.
					moduleID = Integer.parseInt(attrValue.getValue());
				}
				if (attrKey.getValue().equals("procStatus")) {
					procStatus = Integer.parseInt(attrValue.getValue());
				}
				if (attrKey.getValue().equals("fCpuSum")) {
					cpu = attrValue.getValue();
				}
				if (attrKey.getValue().equals("fMemSum")) {
					mem = attrValue.getValue();
				}
			}

			// A status other than normal is only logged; the item is still returned.
			if (Constant.SWM_STATE_NORMAL != procStatus) {
				logger.error(String
						.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: module ID is (%d), module status is (%d).",
								moduleID, procStatus));
			}
			rspMessage = new DcmRspMessage(moduleID, procStatus, cpu, mem);
			lstRspMsg.add(rspMessage);
		}

		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:parseXmlContent: response XML(%s).",
						strXmlMsg));
		return lstRspMsg;
	}

	@Override
	public void cmFormat() {
		// Commits the operations registered by commmitCMFormat under the same session and task
		// IDs; a false result or EcmCMException is only logged.
		try {
			if (!confServer.commitTable(Constant.CONFIURE_COMMITTABLE_SESSION_ID, Constant.CONFIURE_COMMITTABLE_TASK_ID)) {
				logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:CMFormat: excute function(commitTable) failed.");
			}
		} catch (EcmCMException e) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:CMFormat: format failed, msg is (%s)",
							e.toString()));
		}
	}

	/**
	 * 进程状态告警、恢复发送
	 */
	private int processSendAlarm(ModuleInfo inInfo, int inAlarmType) {
		// Callers here pass 0 to raise the alarm and 1 to clear it. iSendAlarm holds the last type
		// sent successfully, and sending the same type again is refused with -1, so raise and
		// clear alternate per module.
		int iReturn = -1;

		if (null == inInfo) {
			logger.error("[websvrprocmgr-s]:(ProcMgrOperImpl:ProcessSendAlarm) Parameter ModuleInfo is null.");
			return iReturn;
		}

		logger.info(String
				.format("[websvrprocmgr-s]:(ProcMgrOperImpl:ProcessSendAlarm) Parameter AlarmType[%d]; ModuleInfo[%s].",
						inAlarmType, inInfo.toString()));

		if (inAlarmType == inInfo.getiSendAlarm()) {
			logger.error(String
					.format("[websvrprocmgr-s]:(ProcMgrOperImpl:ProcessSendAlarm) The type[%d] of process alarm already sent, ProcessInfo[%d %d %s %s %s %s].",
							inAlarmType, inInfo.getAppID(),
							inInfo.getiModuleID(), inInfo.getServerName(),
							inInfo.getSoftwareType(), inInfo.getPkgName(),
							inInfo.getSoftwareDesc()));
			return iReturn;
		}

		AlarmModel alarmInfo = new AlarmModel(inInfo.getAppID(), Constant.SWM_PROCESS_ALARM_ID,
				inAlarmType, 2);
		// An error while adding fields is logged, and the alarm is still sent with the fields
		// added up to that point.
		try {
			alarmInfo.appendInt("I_MODULENO", inInfo.getiModuleID());
			alarmInfo.appendString("SV_SERVER", inInfo.getServerName(), Constant.ALARM_SERVERNAME_LEN);
			alarmInfo.appendString("SV_SOFTWARENAME", inInfo.getPkgName(),
					Constant.ALARM_SOFTWARENAME_LEN);
			alarmInfo.appendString("SV_SOFTWARETYPE",
					inInfo.getSoftwareType(), Constant.ALARM_SOFTWARETYPE_LEN);
			alarmInfo.appendString("SV_SOFTWAREDESC",
					inInfo.getSoftwareDesc(), Constant.ALARM_SOFTWAREDESC_LEN);
			String webserverName = inInfo.getServerName();
			logger.info("ProcMgrOperImpl:ProcessSendAlarm-------->:webserverName="
					+ webserverName);
			alarmInfo.appendString("OBJECT", webserverName, Constant.ALARM_SERVERNAME_LEN);
			logger.info("ProcMgrOperImpl:ProcessSendAlarm------->:alarmInfo="
					+ alarmInfo);
			alarmInfo.appendEnum("CATEGORY", 1);
		} catch (Exception e) {
			logger.error("ProcMgrOperImpl:ProcessSendAlarm------->:send alarm error!"
					+ e.toString());
		}
		try {
			iReturn = procMgrAlarmSender.sendAlarm(alarmInfo);
		} catch (Exception e) {
			logger.error(String
					.format("[websvrprocmgr-s]: Sending alarm is exception(%s), AlarmType[%d],AlarmID[%d],Return[%d],ProcessInfo[%d %d %s %s %s %s].",
							e.toString(), inAlarmType, Constant.SWM_PROCESS_ALARM_ID, iReturn,
							inInfo.getAppID(), inInfo.getiModuleID(),
							inInfo.getServerName(), inInfo.getSoftwareType(),
							inInfo.getPkgName(), inInfo.getSoftwareDesc()));
			return -1;
		}

		// The tag changes only on a 0 result, and the entry is stored again only if the cache
		// still holds this key for the same server, so a module removed meanwhile is not added
		// back.
		if (0 == iReturn) {
			ModuleKey mKey = new ModuleKey(inInfo.getAppID(),
					inInfo.getiModuleID());
			inInfo.setiSendAlarm(inAlarmType);
			if (isConainsModule(inInfo)) {
				hashInfos.put(mKey, inInfo);
			}
			logger.info("[websvrprocmgr-s]: Sent alarm succeed. Update alarm tag to ("
					+ inAlarmType + ") of process info.");
		}

		logger.error(String
				.format("[websvrprocmgr-s]: The Process alarm sent complete, AlarmType[%d],AlarmID[%d],ProcessInfo[%d %d %s %s %s %s],Return[%d].",
						inAlarmType, Constant.SWM_PROCESS_ALARM_ID, inInfo.getAppID(),
						inInfo.getiModuleID(), inInfo.getServerName(),
						inInfo.getSoftwareType(), inInfo.getPkgName(),
						inInfo.getSoftwareDesc(), iReturn));
		return iReturn;
	}

	/**
	 * PMAX进程超时后的自动切换流程
	 */
	private int autoTransferHandle(ModuleInfo inInfo) {
		// While the server's PMAX patch flag is true no transfer is tried and -1 is returned, so
		// handleTimeout goes on to raise the alarm. A 0 from transferServer tells handleTimeout
		// that the transfer took over and no alarm is sent.
		int iReturn = -1;

		// 当前服务器是否在打补丁
		Boolean isPatch = hashPmaxPatch.get(inInfo.getServerName());
		// 未在打补丁时执行切换
		if (null == isPatch || !isPatch) {
			try {
				// 执行切换流程
				iReturn = depIface.transferServer(inInfo.getAppID(),
						inInfo.getServerName());
			} catch (Exception e) {
				logger.error("[websvrprocmgr-s]:[ProcMgrOperImpl:autoTransferHandle] [%d | %d | %s] auto transfer exception:"
						+ e.toString());
				return iReturn;
			}
			logger.error(String
					.format("[websvrprocmgr-s]:[ProcMgrOperImpl:autoTransferHandle] [%d | %d | %s] auto transfer result[%d].",
							inInfo.getAppID(), inInfo.getiModuleID(),
							inInfo.getSoftwareType(), iReturn));
		}
		logger.error("[websvrprocmgr-s]:[ProcMgrOperImpl:autoTransferHandle]: Auto transfer end.");
		return iReturn;
	}

	/**
	 * ECM进程超时处理：超时的PMAP\PMAX\SWMP-AGT\SWM-AGT进程先发送查询消息，仍无响应则切换或发送告警
	 */
	@Override
	public void handleTimeout() {
		// The first phase picks ECM processes whose miss counter reports -1 and that are not
		// already stopped. The second re-queries them directly for up to three rounds and sets
		// those answering back to normal. The third transfers or alarms whatever is left.
		String procType = "";
		logger.info(String
				.format("[websvrprocmgr-s]:[ProcMgrOperImpl:handleTimeout] Handle Timeout %d",
						System.currentTimeMillis()));

		ModuleInfo mInfo = null;
		ModuleKey mKey = null;
		Enumeration<ModuleKey> emKeys = hashInfos.keys();
		List<ModuleInfo> mInfoInfos = new ArrayList<ModuleInfo>();
		while (emKeys.hasMoreElements()) {
			mKey = emKeys.nextElement();
			mInfo = hashInfos.get(mKey);
			procType = mInfo.getSoftwareType();

			if ((procType.equals("PMAP") || procType.equals("PMAX"))
					|| (procType.equals("SWMP-AGT") || procType
							.equals("SWM-AGT"))) {
				logger.info(String.format(
						"[websvrprocmgr-s]:[ProcMgrOperImpl:handleTimeout] %d %d %s %d %d", mInfo.getAppID(),
						mInfo.getiModuleID(),
						mInfo.getSoftwareType(), mInfo.getiModStatus(), mInfo.getiTimeCount()));
				// The && order calls addiTimeCount for every ECM entry, stopped ones included,
				// before the stopped check, so the counter advances on each handleTimeout call.
				if ((-1 == mInfo.addiTimeCount())
						&& (Constant.SWM_STATE_STOPPED != mInfo.getiModStatus())) {
					// 进程超时
					mInfoInfos.add(mInfo);
				}
			} else {
				continue;
			}
		}

		List<ModuleInfo> moduleInfoTemp = new ArrayList<ModuleInfo>();
		// Three rounds at most; the loop ends early once every selected process has answered.
		int count = 3;
		// 连续三次无响应发送告警，如果模块无响应，先发送应用查询消息在发告警
		while (mInfoInfos.size() > 0 && count > 0) {
			for (ModuleInfo moduleInfo : mInfoInfos) {
				sendAppSearchState(moduleInfo);
			}
			logger.info("+++++++++++++ lstFutureTaskForAdd = "
					+ lstFutureTaskForAdd.size());

			List<ResponseMessage> resList = new ArrayList<ResponseMessage>();

			for (FutureTask<ResponseMessage> sTask : lstFutureTaskForAdd) {
				// 阻塞等待返回结果
				ResponseMessage rspMessage = null;
				try {
					// The get has no timeout, so each round waits until every send task has
					// returned.
					rspMessage = sTask.get();
					resList.add(rspMessage);
				} catch (Exception e) {
					logger.error(String
							.format("[websvrprocmgr-s]:ProcMgrOperImpl:handleTimeout: get response msg exception(%s).",
									e.toString()));
					continue;
				}
			}
			lstFutureTaskForAdd.clear();
			logger.info("+++++++++++++ lstFutureTaskForAdd = "
					+ lstFutureTaskForAdd.size());
			for (ResponseMessage responseMessage : resList) {
				logger.info("+++++++++++++ responseMessage.getHeader().getResult() = "
						+ responseMessage.getHeader().getResult());
				// A header result of 0 counts as an answer; the body is not parsed here.
				if (responseMessage.getHeader().getResult() == 0) {
					int moduleId = responseMessage.getHeader().getModuleId();
					int appId = responseMessage.getHeader().getAppid();
					for (ModuleInfo moduleInfo : mInfoInfos) {
						if (moduleId == moduleInfo.getiModuleID()
								&& appId == moduleInfo.getAppID()) {
							moduleInfoTemp.add(moduleInfo);
							// These are the cached objects themselves, so the reset shows at once
							// in hashInfos and the next periodic query sends to them again.
							moduleInfo.setiTimeCount(0);
							moduleInfo.setiModStatus(Constant.SWM_STATE_NORMAL);
							moduleInfo.setAlarmTimeCount(alarmTimeoutCount);
						}
					}
				}
			}

			for (ModuleInfo moduleInfo : moduleInfoTemp) {
				logger.info(" ---------- moduleInfo = " + moduleInfo.getAppID()
						+ " " + moduleInfo.getiModuleID());
				mInfoInfos.remove(moduleInfo);
			}
			count--;
		}

		// 处理仍无响应的进程
		for (ModuleInfo moduleInfo : mInfoInfos) {

			// A transfer is tried only for PMAX and only after InitQueryFlagRunnable has set
			// isAutoQy; a 0 result skips the alarm for that process.
			if (moduleInfo.getSoftwareType().equals("PMAX") && isAutoQy) {
				// 对于PMAX进程进行切换
				int result = autoTransferHandle(moduleInfo);
				if (0 == result) {
					continue;
				}
			}

			// 发送告警
			if (isConainsModule(moduleInfo)) {
				processSendAlarm(moduleInfo, 0);
				moduleInfo.setiModStatus(Constant.SWM_STATE_STOPPED);
				logger.error(String
						.format("[websvrprocmgr-s]:[ProcMgrOperImpl:handleTimeout]: send alarm %d %d %s ",
								moduleInfo.getAppID(),
								moduleInfo.getiModuleID(),
								moduleInfo.getSoftwareType()));
			}
		}

	}

	/**
	 * Differs from sendDcmTask only in the send timeout, SEND_COMMONDTOSOUTH_TIMEOUT, and in
	 * recording into lstFutureTaskForAdd, which handleTimeout drains.
	 */
	private void sendDcmTaskForAdd(final MsgHeader msgHeader,
			final String strXmlMsg) {
		FutureTask<ResponseMessage> sendTask = new FutureTask<ResponseMessage>(
				new Callable<ResponseMessage>() {
					@Override
					public ResponseMessage call() throws Exception {
						ResponseMessage rspMsg = new ResponseMessage(); // 接收消息
						rspMsg.setHeader(msgHeader);
						try {
							int iRet = CommMgr.getInstance().sendMessage(
									msgHeader, strXmlMsg, rspMsg, Constant.SEND_COMMONDTOSOUTH_TIMEOUT);
							if (0 != iRet) {
								logger.error(String
										.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTaskForAdd: MsgHeader: AppID[%d],ModuleID[%d],PID[%d].",
												msgHeader.getAppid(),
												msgHeader.getModuleId(),
												msgHeader.getPid()));
								logger.error(String
										.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTaskForAdd: send dcm messgae failed, request msg is (%s), retcode is (%d).",
												strXmlMsg, iRet));
							} else {
								logger.info(String
										.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTaskForAdd: send dcm messgae success, return msg(%s).",
												rspMsg.getXmlMessage()));
							}
						} catch (Exception e) {
							logger.error(String
									.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTaskForAdd: MsgHeader: AppID[%d],ModuleID[%d],PID[%d].",
											msgHeader.getAppid(),
											msgHeader.getModuleId(),
											msgHeader.getPid()));
							logger.error(String
									.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendDcmTaskForAdd: send dcm messgae exception(%s).",
											e.toString()));
						}
						return rspMsg;
					}
				});

		lstFutureTaskForAdd.add(sendTask);
		if (!threadPool.isShutdown()) {
			threadPool.execute(sendTask);
		}
	}

	/**
	 * Addresses the ECM module by its own module ID, whereas sendQueryMsg goes through the module
	 * chosen by getOperModuleID. It returns 0 in every case, because the send happens on the pool.
	 */
	private int sendAppSearchState(ModuleInfo mInfo) {
		int appID = mInfo.getAppID();
		String softwareType = mInfo.getSoftwareType();
		final StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);

		int moduleID = mInfo.getiModuleID();

		int pid;
		// PMAP and PMAX use the PROCDATA_PID channel; SWMP-AGT and SWM-AGT fall through to
		// PROCDSWM_PID with a different request body.
		if ("PMAP".equals(softwareType) || "PMAX".equals(softwareType)) {
			pid = Constant.ProcStatus.PROCDATA_PID;
			sBuffer.append("<?xml version='1.0' ?><map-list-request><items itemcount=\"1\">");
			sBuffer.append("<item><param key=\"operType\" value=\"4\"/></item>");
			sBuffer.append("</items><params /></map-list-request>");
		} else {
			pid = Constant.ProcStatus.PROCDSWM_PID;
			sBuffer.append("<?xml version='1.0' ?><map-list-request><items itemcount=\"1\" itemtype= \"3\">");
			sBuffer.append("<item><param key=\"test\" value=\"1\"/></item>");
			sBuffer.append("</items><params /></map-list-request>");
		}

		MsgHeader msgHeader = null; // 发送消息头
		CommMgr comm = CommMgr.getInstance();
		ResponseMessage responseMessage = new ResponseMessage();
		final String requestString = sBuffer.toString();
		msgHeader = comm.getMsgHeader(appID, moduleID, pid);
		responseMessage.setHeader(msgHeader);
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:sendAppSearchState: sBuffer = "
				+ sBuffer.toString() + " softwareType = " + softwareType);
		sendDcmTaskForAdd(msgHeader, requestString);
		return 0;
	}

	/**
	 * 定时任务，起动5秒后开始，以后每隔对应间隔时间执行一次
	 */
	@Override
	public void qryModuleOnTime() {
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:qryModuleOnTime start");
		if (!isAutoQryRun()) {
			return;
		}
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:qryModuleOnTime is running");

		if (null == lstmModuleInfos) {
			lstmModuleInfos = new ArrayList<ModuleInfo>();
		}
		// The list is reused from the previous run, so it is cleared before new copies are added.
		lstmModuleInfos.clear();

		logger.info("[websvrprocmgr-s]:[ProcMgrOperImpl:qryModuleOnTime]: auto query process status enter.");

		synchronized (synObject) {
			Enumeration<ModuleInfo> em = hashInfos.elements();
			int iAppID = -1;
			while (em.hasMoreElements()) {
				// Works on copies, so marking every entry as timed out before the answers arrive
				// does not touch the cache; handleModuleStatus later moves the results into
				// hashInfos.
				ModuleInfo mInfo = new ModuleInfo(em.nextElement());
				iAppID = mInfo.getAppID();
				if (isEcmProcess(mInfo.getSoftwareType())
						&& (Constant.SWM_STATE_NORMAL != mInfo.getiModStatus())
						&& (Constant.SWM_STATE_TIMEOUT != mInfo.getiModStatus())) {
					// 已告警的ECM进程保持原状态加入列表
					lstmModuleInfos.add(mInfo);
				} else {
					// 其余进程先置为超时，收到响应后再更新
					mInfo.setiModStatus(Constant.SWM_STATE_TIMEOUT);
					lstmModuleInfos.add(mInfo);
					continue;
				}
			}

			// Each list is queried under the app ID of its own modules, and each answer updates the
			// cache under the app ID of its header.
			batchQueryByList(lstmModuleInfos, iAppID);
			handleDcmRspMsg(lstmModuleInfos, iAppID);
		}
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:qryModuleOnTime end");
		return;
	}

	/**
	 * 按照ID，从小到大排序
	 */
	private void orderListByIncrease(List<ModuleInfo> lstInfos) {
		// In-place exchange sort by module ID. Example: IDs [3, 1, 2] swap at (0,1) to give [1, 3,
		// 2], then at (1,2) to give [1, 2, 3]; equal IDs are never swapped.
		if (null == lstInfos || lstInfos.isEmpty()) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:orderListByIncrease: the module list is null.");
			return;
		}

		int iCount = lstInfos.size();
		ModuleInfo preInfo = null;
		ModuleInfo afterInfo = null;
		for (int iPre = 0; iPre < iCount - 1; ++iPre) {
			for (int iAfter = iPre + 1; iAfter < iCount; ++iAfter) {
				preInfo = lstInfos.get(iPre);
				afterInfo = lstInfos.get(iAfter);
				if (preInfo.getiModuleID() > afterInfo.getiModuleID()) {
					lstInfos.set(iPre, afterInfo);
					lstInfos.set(iAfter, preInfo);
				}
			}
		}
	}

	@Override
	public List<ModuleInfo> filtrateModuleInfo(int appID, String serverName,
			int operModuleID, String softType) {
		// App and type must match exactly, an empty server matches all servers and -1 matches
		// every module ID. Example: (7, "", -1, "PMAX") returns every PMAX of app 7, while (7,
		// "S1", 12, "PMAX") returns at most the entry with ID 12 on S1.
		if (null == serverName || null == softType) {
			logger.error("[websvrprocmgr-s]:rocMgrOperImpl:filtrateModuleInfo: paramter is null.");
			return null;
		}

		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:filtrateModuleInfo: Input paramter info: AppID(%d), ServerName(%s), operModuleID(%d), softType(%s)",
						appID, serverName, operModuleID, softType));
		List<ModuleInfo> mList = new ArrayList<ModuleInfo>();
		ModuleInfo mInfo = null;
		Enumeration<ModuleInfo> em = hashInfos.elements();
		while (em.hasMoreElements()) {
			mInfo = em.nextElement();
			if (mInfo.getAppID() == appID && softType.equals(mInfo.getSoftwareType())) {
				if ("".equals(serverName)) {
					if (-1 != operModuleID) {
						if (mInfo.getiModuleID() == operModuleID) {
							mList.add(mInfo);
							continue;
						} else {
							continue;
						}
					}
					mList.add(mInfo);
				} else if (mInfo.getServerName().equals(serverName)) {
					if (-1 != operModuleID) {
						if (mInfo.getiModuleID() == operModuleID) {
							mList.add(mInfo);
							continue;
						} else {
							continue;
						}
					}
					mList.add(mInfo);
				}
			}
		}
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:filtrateModuleInfo ModuleListSize:"
				+ mList.size());
		return mList;
	}

	@Override
	public void reloadProcData() {
		logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:reloadProcData: reload the process data begin.");
		// Only the status carries over from old entries with the same key; cpu, memory, time count
		// and alarm tag come from the new DAO objects. The table is swapped in one assignment, so
		// readers see either the old or the new table.
		Hashtable<ModuleKey, ModuleInfo> newHashInfos = svrPrcDao
				.getAllModules();
		ModuleInfo moduleInfo = null;
		// A null result from the DAO leaves the cache empty, so every module is unknown until the
		// next reload or add.
		if (null == newHashInfos) {
			this.hashInfos = new Hashtable<ModuleKey, ModuleInfo>(Constant.HASH_INIT_NUMBER);
		} else if (newHashInfos.size() != 0 && hashInfos != null
				&& hashInfos.size() != 0) {
			// 保留原有的进程状态
			for (Map.Entry<ModuleKey, ModuleInfo> module : newHashInfos
					.entrySet()) {
				moduleInfo = hashInfos.get(module.getKey());
				if (null != moduleInfo) {
					module.getValue().setiModStatus(
							moduleInfo.getiModStatus());
				} else {
					continue;
				}
			}
			this.hashInfos = newHashInfos;
		} else {
			this.hashInfos = newHashInfos;
		}

		logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:reloadProcData: reload the process data success.");
		return;
	}

	/**
	 * 根据input将服务器相同的进程信息放在一个链表中，并一起查询
	 */
	private void splitListByServer(List<ModuleInfo> lInfos) {
		// Cleared first so each call builds its groups from scratch, even when the input is empty.
		this.lstSendList.clear();
		if (null == lInfos || lInfos.isEmpty()) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:splitListByServer: paramter lInfos is empty.");
			return;
		}

		Iterator<ModuleInfo> it = lInfos.iterator();
		while (it.hasNext()) {
			ModuleInfo mInfo = it.next();
			// Non-ECM processes of one app on one server are grouped so one message covers them all. Each ECM
			// process gets its own list. For example, a and b on S1 plus PMAX p on S1 give the
			// lists [a, b] and [p].
			if (!isEcmProcess(mInfo.getSoftwareType())) {
				List<ModuleInfo> lstInfos = findLstByServer(mInfo);
				if (null == lstInfos) {
					lstInfos = new ArrayList<ModuleInfo>();
					lstInfos.add(mInfo);
					this.lstSendList.add(lstInfos);
				} else {
					lstInfos.add(mInfo);
				}
			} else {
				// 如果是ECM进程，则单独放在一个链表中，进程单独查询
				List<ModuleInfo> mList = new ArrayList<ModuleInfo>();
				mList.add(mInfo);
				this.lstSendList.add(mList);
			}
		}

		return;
	}

	/**
	 * 根据mInfo的ServerName，查找对应的非ECM进程list
	 */
	private List<ModuleInfo> findLstByServer(ModuleInfo mInfo) {
		// Returns the first non-ECM group whose head has the same server and app, or null when a
		// new group is needed.
		if (null == mInfo) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:findLstByServer: paramter lInfos is empty.");
			return null;
		}

		Iterator<List<ModuleInfo>> iterator = this.lstSendList.iterator();
		List<ModuleInfo> miInfos = null;
		while (iterator.hasNext()) {
			miInfos = iterator.next();
			if (miInfos.isEmpty()) {
				return miInfos;
			}
			if (miInfos.get(0).getServerName().equals(mInfo.getServerName())
					&& (miInfos.get(0).getAppID() == mInfo.getAppID())
					&& (!isEcmProcess(miInfos.get(0).getSoftwareType()))) {
				return miInfos;
			}
		}

		return null;
	}

	/**
	 * 根据input，获取发送的xml语句
	 */
	private String getSendDcmXml(List<ModuleInfo> lInfos) {
		// One item per module carries the query operType, module ID, app ID and type, and
		// itemcount equals the list size.
		if (null == lInfos || lInfos.isEmpty()) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:getSendDcmXml: paramter lInfos is empty.");
			return "";
		}

		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("<?xml version='1.0' ?><map-list-request><items itemcount=\"");
		sBuffer.append(lInfos.size());
		sBuffer.append("\">");

		Iterator<ModuleInfo> it = lInfos.iterator();
		ModuleInfo mInfo = null;
		while (it.hasNext()) {
			mInfo = it.next();
			sBuffer.append("<item>");
			sBuffer.append("<param key=\"operType\" value=\"");
			sBuffer.append(Constant.ProcStatus.PROC_OPER_QUERY);
			sBuffer.append("\"/>");

			sBuffer.append("<param key=\"operModuleID\" value=\"");
			sBuffer.append(mInfo.getiModuleID());
			sBuffer.append("\"/>");

			sBuffer.append("<param key=\"operAppID\" value=\"");
			sBuffer.append(mInfo.getAppID());
			sBuffer.append("\"/>");

			sBuffer.append("<param key=\"SoftType\" value=\"");
			sBuffer.append(mInfo.getSoftwareType());
			sBuffer.append("\"/>");
			sBuffer.append("</item>");
		}

		sBuffer.append("</items><params /></map-list-request>");
		logger.info(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:getSendDcmXml: xml is (%s).",
						sBuffer.toString()));
		return sBuffer.toString();
	}

	/**
	 * Builds the groups and sends one message per group, each under the app ID of the group's
	 * first module. An ECM group whose head is neither normal nor timed out is not sent, so that
	 * module keeps the alarmed status its copy carried.
	 */
	private void batchQueryByList(List<ModuleInfo> lstList, int iAppID) {
		splitListByServer(lstList);

		Iterator<List<ModuleInfo>> iterator = this.lstSendList.iterator();
		List<ModuleInfo> lstInfos = null;
		ModuleInfo mInfoTmp = null;
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper:####### this.lstSendList.size = "
				+ this.lstSendList.size() + "#####");
		while (iterator.hasNext()) {
			lstInfos = iterator.next();
			// Every group made by splitListByServer holds at least one module, so get(0) always
			// has an entry.
			mInfoTmp = lstInfos.get(0);
			if ((!isEcmProcess(mInfoTmp.getSoftwareType()))
					|| (Constant.SWM_STATE_NORMAL == mInfoTmp.getiModStatus())
					|| (Constant.SWM_STATE_TIMEOUT == mInfoTmp.getiModStatus())) {
				if (0 == sendQueryMsg(mInfoTmp.getAppID(), lstInfos)) {
					continue;
				} else {
					logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: send to dcm failed.");
				}
			}
		}

		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper:####### sendMessage end !!!! ##############");
	}

	/**
	 * 启动进程状态自动查询定时器和自动切换标志初始化任务
	 */
	@PostConstruct
	public void initAfterConstruct() {
		// scheduleWithFixedDelay counts the delay from the end of each run, so a slow query cycle
		// pushes the next run back instead of overlapping it.
		this.procMgrOperTimer = Executors.newSingleThreadScheduledExecutor();
		// 开启定时器，首次延迟5秒，之后间隔15秒
		this.procMgrOperTimer.scheduleWithFixedDelay(new AutoQryTimerTask(),
				Constant.TIME_DELAY, Constant.TIME_AUTO_QUERY, TimeUnit.MILLISECONDS);
		logger.info("[websvrprocmgr-s]:ProcMgrOperImpl:queryModuleOper: start auto query process status timer.");

		// The task runs at delay 0, sets isAutoQy and shuts its own executor down, which stops the
		// 600-second repeat from ever running.
		autoRefeshIsAutoQyExecutor = Executors
				.newSingleThreadScheduledExecutor();
		autoRefeshIsAutoQyExecutor.scheduleWithFixedDelay(
				new InitQueryFlagRunnable(), 0, 600, TimeUnit.SECONDS);
		logger.log(EcmLogLevel.NOTICE_LEVEL,
				"[websvrprocmgr-s] autoRefeshIsAutoQyExecutor start!");
	}

	/**
	 * 发送ECM进程恢复告警
	 */
	@Override
	public int sendEcmAlarm() {
		// Sends a clear (type 1) for each ECM process that is not stopped, and returns 0 if every
		// send returned 0, otherwise the last non-zero result. A module whose last sent type is
		// already 1 gets -1 from processSendAlarm, and that becomes the result.
		int iSendResult = 0;
		int iResult = 0;

		ModuleInfo mInfo = null;
		Enumeration<ModuleInfo> em = hashInfos.elements();
		while (em.hasMoreElements()) {
			mInfo = em.nextElement();
			if (isEcmProcess(mInfo.getSoftwareType())
					&& mInfo.getiModStatus() != Constant.SWM_STATE_STOPPED) {
				iSendResult = processSendAlarm(mInfo, 1);
				if (iSendResult != 0) {
					iResult = iSendResult;
				}
				logger.error(String
						.format("[websvrprocmgr-s]:[ProcMgrOperImpl:sendEcmAlarm]: send alarm info and result:AppID[%d] ModuleID[%d] SoftwareType[%s] ModStatus[%s] result[%d]",
								mInfo.getAppID(), mInfo.getiModuleID(),
								mInfo.getSoftwareType(), mInfo.getiModStatus(),
								iSendResult));
			} else {
				continue;
			}
		}

		return iResult;
	}

	/**
	 * 如果进程类型为PMAP\SWMP-AGT，则返回true
	 */
	private boolean isPmapOrSwmpProcess(String strSftType) {
		// Null or empty types return false.
		if (StringUtils.isEmpty(strSftType)) {
			return false;
		}

		if (!strSftType.equals("PMAP") && !strSftType.equals("SWMP-AGT")) {
			return false;
		}

		return true;
	}

	@Override
	public int sendResumeAlarm(int appID, String server, String softType) {
		// Returns -1 if the module is not in the cache, otherwise the processSendAlarm result.
		if (StringUtils.isEmpty(server) || StringUtils.isEmpty(softType)) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:sendResumeAlarm: Parameter(%d, %s, %s) is error",
							appID, server, softType));
			return -1;
		}

		int result = -1;
		ModuleInfo mInfo = getModuleInfo(appID, server, softType);
		if (null != mInfo) {
			result = processSendAlarm(mInfo, 1);
		}
		logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:sendResumeAlarm: Send result["
				+ result + "]");

		return result;
	}

	@Override
	public int getProBySftType(int appID, String server, String softType) {
		// Empty arguments give 0 without asking the DAO.
		if (StringUtils.isEmpty(server) || StringUtils.isEmpty(softType)) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:getProBySftType: Parameter(%d, %s, %s) is error",
							appID, server, softType));
			return 0;
		}
		return svrPrcDao.getProBySftType(appID, server, softType);
	}

	public void cancel() {
		// shutdown lets queued sends finish but accepts no new ones, and afterwards sendDcmTask
		// and sendDcmTaskForAdd record tasks without running them. The query timer and config
		// timer are stopped by stopSchedule, not here.
		try {
			threadPool.shutdown();
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:threadPool already shutdown().");
		} catch (SecurityException se) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:threadPool.shutdown(): exception(%s)["
					+ se + "]");
		}
		try {
			if (null != autoRefeshIsAutoQyExecutor) {
				autoRefeshIsAutoQyExecutor.shutdown();
			}
		} catch (Exception e) {
			logger.error("[websvrprocmgr-s]:autoRefeshIsAutoQyExecutor shutdown error",
					e);
		}
	}

	/**
	 * 判断内存中ModuleInfo是否满足查询条件
	 */
	private boolean checkPara(int iAppID, int iModuleID, String strServer,
			String strSftType, String strPackageName, String strStartParam,
			ModuleInfo mInfo) {
		// Callers must pass non-null strings. Example for the package test: the query " agent" is
		// trimmed and upper-cased to "AGENT", which is found inside "MYAGENT.JAR", so package
		// "MyAgent.jar" matches.
		return ((iAppID == mInfo.getAppID()))
				&& ((-1 == iModuleID) || (iModuleID == mInfo.getiModuleID()))
				&& ((strServer.isEmpty()) || (strServer.equals(mInfo
						.getServerName())))
				&& ((strSftType.isEmpty()) || (strSftType.equals(mInfo
						.getSoftwareType())))
				&& ((strPackageName.isEmpty()) || (mInfo.getPkgName()
						.toUpperCase().indexOf(
								strPackageName.toUpperCase().trim()) != -1))
				&& ((strStartParam.isEmpty()) || (strStartParam.equals(mInfo
						.getStartParam())));
	}

	/**
	 * 判断ModuleInfo是否与输入参数匹配
	 */
	private boolean checkPara2(int iAppID, String strServer, String strSftType,
			String strPackageName, String strStartParam, ModuleInfo mInfo) {
		// Same wildcard rule as checkPara, but the package name must match exactly and there is no
		// module ID filter.
		return (iAppID == mInfo.getAppID())
				&& ((0 == strServer.length()) || (strServer.equals(mInfo
						.getServerName())))
				&& ((0 == strSftType.length()) || (strSftType.equals(mInfo
						.getSoftwareType())))
				&& ((0 == strPackageName.length()) || (strPackageName
						.equals(mInfo.getPkgName())))
				&& ((0 == strStartParam.length()) || (strStartParam
						.equals(mInfo.getStartParam())));
	}

	@Override
	public int formatCMData() {
		// Same commit as cmFormat, but it returns 0 on success and -1 when the commit returns
		// false or throws any exception.
		logger.error("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format enter.");
		try {
			if (confServer.commitTable(Constant.CONFIURE_COMMITTABLE_SESSION_ID, Constant.CONFIURE_COMMITTABLE_TASK_ID)) {
				logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:formatCMData: format success.");
				return 0;
			} else {
				logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:formatCMData: format failed.");
			}
		} catch (EcmCMException e) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:formatCMData: format EcmCMException(%s).",
							e.toString()));
		} catch (Exception e) {
			logger.error(String
					.format("[websvrprocmgr-s]:ProcMgrOperImpl:formatCMData: format catch not EcmCMException(%s).",
							e.toString()));
		}

		logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:formatCMData: format leave.");
		return -1;
	}

	/**
	 * 内存中存在同一服务器上的相同模块
	 */
	private boolean isConainsModule(ModuleInfo oModuleInfo) {
		// True only if the cache holds the same (app, module) key and that entry is on the same
		// server.
		if (null == oModuleInfo) {
			return false;
		}
		ModuleKey mKey = new ModuleKey(oModuleInfo.getAppID(),
				oModuleInfo.getiModuleID());
		ModuleInfo tmpModuleInfo = hashInfos.get(mKey);
		if (null == tmpModuleInfo) {
			return false;
		}

		if (tmpModuleInfo.getServerName().equals(oModuleInfo.getServerName())) {
			return true;
		}

		return false;
	}

	// 初始化自动切换标志
	private final class InitQueryFlagRunnable implements Runnable {
		@Override
		public void run() {
			try {
				isAutoQy = true;
				autoRefeshIsAutoQyExecutor.shutdown();
			} catch (Exception e) {
				logger.error("autoRefeshIsAutoQyExecutor error", e);
			}
		}
	}

	/**
	 * A file value at or below Constant.ALARM_TIMEOUT_COUNT is raised to the constant, and a
	 * larger value is returned as is. A missing file, an IO error, or a missing or non-numeric
	 * "times" key (Integer.valueOf throws NumberFormatException on null) keeps the current count,
	 * or the constant when the current count is 0.
	 */
	private int initAlarmTimeoutCount() {
		File file = new File(pathName);
		if (null == file || !file.exists() || file.isDirectory()) {
			logger.error("File is not exist: " + pathName);
			if (alarmTimeoutCount == 0) {
				return Constant.ALARM_TIMEOUT_COUNT;
			}
			return alarmTimeoutCount;
		}
		FileInputStream fis = null;
		try {
			Properties pro = new Properties();
			fis = new FileInputStream(file);
			pro.load(fis);
			int timeoutCount = Integer.valueOf(pro.getProperty("times"));
			if (timeoutCount > Constant.ALARM_TIMEOUT_COUNT) {
				return timeoutCount;
			} else {
				return Constant.ALARM_TIMEOUT_COUNT;
			}
		} catch (IOException e) {
			logger.error("load hamgr.properties is error ! IOException = " + e);
			if (alarmTimeoutCount == 0) {
				return Constant.ALARM_TIMEOUT_COUNT;
			}
			return alarmTimeoutCount;
		} catch (NumberFormatException e) {
			logger.error("load hamgr.properties is error. " + e.toString());
			if (alarmTimeoutCount == 0) {
				return Constant.ALARM_TIMEOUT_COUNT;
			}
			return alarmTimeoutCount;
		} finally {
			// The stream is closed in every case once it was opened, whether loading succeeded or
			// not.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.error(e.toString());
				}
			}
		}
	}

	/**
	 * 定时刷新告警次数
	 */
	private void refreshAlarmTimeoutCount() {
		// First read one minute after construction, then one minute after each run ends.
		scheduleReadConfig = Executors.newSingleThreadScheduledExecutor();
		scheduleReadConfig.scheduleWithFixedDelay(
				new ScheduleGetAlarmTimeoutCount(), 1, 1, TimeUnit.MINUTES);
	}

	/**
	 * 定时读取配置并更新告警超时次数
	 */
	private final class ScheduleGetAlarmTimeoutCount implements Runnable {
		@Override
		public void run() {
			try {
				// Only a changed value is pushed into every cached module; an unchanged value
				// leaves the modules' alarm counts alone.
				int newAlarmTimeoutCount = initAlarmTimeoutCount();
				if (newAlarmTimeoutCount != alarmTimeoutCount) {
					alarmTimeoutCount = newAlarmTimeoutCount;
					ModuleInfo mInfo = null;
					Enumeration<ModuleInfo> em = hashInfos.elements();
					while (em.hasMoreElements()) {
						mInfo = em.nextElement();
						mInfo.setAlarmTimeCount(alarmTimeoutCount);
					}
				}
			} catch (Exception e) {
				logger.error("schedule load config info error :" + e.toString());
			}
		}
	}

	// 周期查询进程状态的定时任务
	private final class AutoQryTimerTask implements Runnable {
		@Override
		public void run() {
			logger.info("[websvrprocmgr-s]:AutoQryTimerTask start...");
			// Everything is caught here because an exception escaping a scheduleWithFixedDelay
			// task would cancel all later runs of the timer.
			try {
				qryModuleOnTime();
			} catch (Exception e) {
				logger.error(
						"[websvrprocmgr-s]AutoQryTimerTask: run() exception.",
						e);
			}
		}
	}

	@PreDestroy
	public void stopSchedule() {
		// Stops the config refresh and the query timer; shutdown does not interrupt a cycle
		// already running. The send pool and the flag executor are stopped by cancel.
		try {
			if (null != scheduleReadConfig) {
				scheduleReadConfig.shutdown();
				logger.info("[ProcMgrOperImpl] stop scheduled thread success");
			}
		} catch (Exception e) {
			logger.error("[ProcMgrOperImpl] shutdown scheduleReadConfig  error :"
					+ e.toString());
		}

		try {
			if (null != procMgrOperTimer) {
				procMgrOperTimer.shutdown();
				logger.info("[ProcMgrOperImpl] stop procMgrOperTimer scheduled thread success");
			}
		} catch (Exception e) {
			logger.error("[ProcMgrOperImpl] shutdown procMgrOperTimer  error :"
					+ e.toString());
		}
	}

	/**
	 * 根据appid和moduleid获取模块状态
	 * 
	 * @return 
	 *         -1:hashInfos为空/或者moduleInfo为空; 1:模块running; 0:模块stop/starting/timeout
	 */
	@Override
	public int getModuleStatus(int appID, int moduleID) {
		if (hashInfos == null) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:getModuleStatus  hashInfos is null.");
			return -1;
		}

		ModuleKey mKey = new ModuleKey(appID, moduleID);
		ModuleInfo moduleInfo = hashInfos.get(mKey);
		if (moduleInfo == null) {
			logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:getModuleStatus  moduleInfo is null.");
			return -1;
		}
		int status = moduleInfo.getiModStatus();
		logger.error(String
				.format("[websvrprocmgr-s]:ProcMgrOperImpl:getModuleStatus: , APP ID is (%d), module ID is (%d), moduleStatus is (%d).",
						appID, moduleID, status));
		// Compares with the literal 1, so timeouts, alarmed states and every other code collapse
		// to 0 for callers.
		if (status == 1) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 根据appid获取模块ID列表
	 */
	@Override
	public List<Integer> getModuleListByAppid(int iAppID) {
		return svrPrcDao.getModuleListByAppid(iAppID);
	}
}
