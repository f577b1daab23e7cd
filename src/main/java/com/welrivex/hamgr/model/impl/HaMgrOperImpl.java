/*
 * Moves one application between its configured server and a redundant server, in either direction,
 * and offers helpers to start, stop, restart and look up its processes. haTransfer fills a
 * response Item and checks the input. transfer checks that the operation is allowed and takes the
 * injected lock without waiting, then calls handleTransfer or backTransfer. Both run the same
 * sequence: stop the ordinary processes and poll until they stop, uninstall on one server, install
 * on the other, write or delete the transfer log row, then send resume alarms and a transfer
 * alarm. Outcomes come back in the Item's "result" key (0 on success, an error code otherwise).
 * Failures after the stop step are raised as ProcMgrException.
 */
package com.welrivex.hamgr.model.impl;

import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.comm.CommMgr;
import com.welrivex.extern.comm.MsgHeader;
import com.welrivex.extern.comm.ResponseMessage;
import com.welrivex.extern.fm.AlarmModel;
import com.welrivex.extern.fm.IAlarmSender;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.hamgr.dao.IHASerConfigDao;
import com.welrivex.hamgr.dao.IHaMgrDao;
import com.welrivex.hamgr.dao.IHaTransferLogDao;
import com.welrivex.hamgr.model.IHaMgrOper;
import com.welrivex.hamgr.rely.IRely;
import com.welrivex.module.hamgr.PropertiesRead;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * ha管理实现类
 * 
 */
public class HaMgrOperImpl implements IHaMgrOper {
	/**
	 * 日志
	 */
	private Log4jUtil logger = Log4jUtil.getLogger(this.getClass());

	/**
	 * 配置服务器
	 */
	private IConfigService confServer = null;

	/**
	 * 接口haManage
	 */
	private IHaMgrDao haMgrDao = null;
	/**
	 * ha配置数据库
	 */
	private IHASerConfigDao serverCfgDao = null;
	/**
	 * 转移日志数据库
	 */
	private IHaTransferLogDao haTransferLogDao = null;
	/**
	 * ha转移迁移
	 */
	private IRely haMgrIRely = null;
	/**
	 * 锁
	 */
	private Lock haLock = null;
	/**
	 * 读取配置
	 */
	private PropertiesRead propertiesRead = null;
	/**
	 * 告警
	 */
	private IAlarmSender haMgrAlarmSender = null;

	/**
	 * @param confServer
	 *            the confServer to set
	 */
	@Autowired
	public void setConfServer(IConfigService confServer) {
		this.confServer = confServer;
	}

	/**
	 * @param haMgrDao
	 *            the haMgrDao to set
	 */
	@Autowired
	public void setHaMgrDao(IHaMgrDao haMgrDao) {
		this.haMgrDao = haMgrDao;
	}

	/**
	 * @param haConfigDao
	 *            the serverCfgDao to set
	 */
	@Autowired
	public void setServerCfgDao(IHASerConfigDao haConfigDao) {
		this.serverCfgDao = haConfigDao;
	}

	/**
	 * @param haTransferLogDao
	 *            the haTransferLogDao to set
	 */
	@Autowired
	public void setHaTransferLogDao(IHaTransferLogDao haTransferLogDao) {
		this.haTransferLogDao = haTransferLogDao;
	}

	/**
	 * @param haMgrIRely
	 *            the haMgrIRely to set
	 */
	@Autowired
	public void setHaMgrIRely(IRely haMgrIRely) {
		this.haMgrIRely = haMgrIRely;
	}

	/**
	 * @param haLock
	 *            the haLock to set
	 */
	@Autowired
	@Qualifier("haLock")
	public void setHaLock(Lock haLock) {
		// transfer takes this lock only with tryLock, so while anything else holds the same bean
		// every transfer is refused at once instead of waiting.
		this.haLock = haLock;
	}

	/**
	 * @param propertiesRead
	 *            the propertiesRead to set
	 */
	@Autowired
	public void setPropertiesRead(PropertiesRead propertiesRead) {
		this.propertiesRead = propertiesRead;
	}

	/**
	 * @param mgrAlarmSender
	 *            the haMgrAlarmSender to set
	 */
	@Autowired
	@Qualifier("procMgrAlarmSender")
	public void setProcMgrAlarmSender(IAlarmSender mgrAlarmSender) {
		// The sender injected under the "procMgrAlarmSender" qualifier is kept as haMgrAlarmSender
		// and used for the transfer alarms sent at the end of handleTransfer and backTransfer.
		this.haMgrAlarmSender = mgrAlarmSender;
	}

	/**
	 * 判断参数iTransType是否有效
	 * 
	 * @param iTransType
	 * @return 有效时返回iTransType; -1:wrong type.
	 */
	private int isTypeValid(int iTransType) {
		// Returns the type itself for the three known transfer types and -1 for any other value;
		// haTransfer only compares the result with -1.
		int iValid = -1;
		switch (iTransType) {
		case Constant.HA_TRANSTYPE_AUTO:
			iValid = Constant.HA_TRANSTYPE_AUTO;
			break;
		case Constant.HA_TRANSTYPE_MANUAL:
			iValid = Constant.HA_TRANSTYPE_MANUAL;
			break;
		case Constant.HA_TRANSTYPE_BACK:
			iValid = Constant.HA_TRANSTYPE_BACK;
			break;
		default:
			iValid = -1;
			break;
		}
		return iValid;
	}

	/**
	 * 迁移
	 * 
	 * @param iAppID
	 * @param serverName
	 * @param iTransType
	 * @throws ProcMgrException
	 */
	private Item handleTransfer(int iAppID, String serverName, int iTransType,
			Item item) throws ProcMgrException {
		// serverName is the application's current host; the destination is chosen inside this
		// method from the redundant servers.
		logger.error(String
				.format("[websvrprocmgr-s]:(HaMgrOperImpl:handleTransfer) The Parameter iAppID[%d] "
						+ "serverName[%s] iTransType[%d].",
						iAppID, serverName, iTransType));

		/** 判断传入的管理服务器是不是该应用的配置服务器 */
		int actor = this.getServerActor(iAppID, serverName);
		// getServerActor returns -1 for a non-positive appID, so that case also ends here; this
		// exit and the two checks that follow return without calling recordTransferFail.
		if (Constant.HA_APP_SERVER != actor) {
			logger.error("[websvrprocmgr-s]: paramter serverName is not config"
					+ " srcServer. Server actor[" + actor + "]");
			item.putInt("result", Constant.ERR_HA_NOT_SRCSERVER);
			return item;
		}
		/** 是否转移过 */
		if (Constant.HA_STATE_UNTRANSFERED != haTransferLogDao.isTransfered(iAppID,
				serverName)) {
			// Reached when the transfer log does not report HA_STATE_UNTRANSFERED for this pair; a
			// source is refused until backTransfer deletes its log row.
			logger.error(String.format("[websvrprocmgr-s]: the server is transfered, "
					+ "APPID(%d), server(%s).", iAppID, serverName));
			item.putInt("result", Constant.ERR_HA_TRANSFERED);
			return item;
		}

		/** 迁移到哪个冗余服务器 */
		List<String> svrNameLst = haMgrDao.getRedunServer(iAppID, serverName);
		// From here on, a missing target leads to recordTransferFail, which stores the pair for
		// auto transfers but not for manual ones.
		if ((null == svrNameLst) || (svrNameLst.isEmpty())) {
			logger.error(String
					.format("[websvrprocmgr-s]: can not find redundance server to use, "
							+ "APPID(%d).",
							iAppID));
			this.recordTransferFail(iAppID, serverName, iTransType);
			item.putInt("result", Constant.ERR_HA_NORANDSERVER);
			return item;
		}

		/** 判断传入的管理服务器是不是冗余服务器 */
		if (svrNameLst.contains(serverName)) {
			// The requested source appears in its own list of redundant servers, so it cannot be
			// moved onto them.
			logger.error(String.format("[websvrprocmgr-s]: the server is rundserver, "
					+ "APPID(%d), server(%s).", iAppID, serverName));
			item.putInt("result", Constant.ERR_HA_SRC_RANDSERVER);
			return item;
		}
		/** 剔除已经存在该应用程序的服务器 */
		svrNameLst = filterServerByApp(svrNameLst, iAppID);
		// filterServerByApp removes servers that already host this application from the list it is
		// given and returns that same list; an empty result means every candidate already runs the
		// app.
		if ((null == svrNameLst) || (svrNameLst.isEmpty())) {
			logger.error(String
					.format("[websvrprocmgr-s]: can not find redundance server to use, "
							+ "APPID(%d).",
							iAppID));
			this.recordTransferFail(iAppID, serverName, iTransType);
			item.putInt("result", Constant.ERR_HA_APP_EXIST);
			return item;
		}
		// Takes the first candidate, in list order, whose PMAP state is 1; for example ["r1","r2"]
		// with states {r1:0, r2:1} selects "r2", and no match gives "".
		String strNewSvr = getRunningServer(svrNameLst);
		if (StringUtils.isEmpty(strNewSvr)) {
			logger.error("[websvrprocmgr-s]: get running redundance server failed.");
			this.recordTransferFail(iAppID, serverName, iTransType);
			item.putInt("result", Constant.ERR_HA_STATE_RANDSERVER);
			return item;
		}

		/** 迁移后的服务器增加到item中 */
		item.put("svrNameDest", strNewSvr);

		/** 停止amu应用程序 */
		this.mgrAmuProcOper(iAppID, serverName, Constant.ProcStatus.PROC_OPER_STOP);
		this.checkAmuProcStatus(iAppID, serverName);

		/** 修改迁移的表并提交到CM */
		/** 卸载原先主机上的相关应用 */
		try {
			// ProcMgrException passes through unchanged and any other exception is wrapped. Either
			// way, transfer rethrows it, and the Item is not returned.
			this.uninstallApp(iAppID, serverName);
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:Uninstall apps is exception on the server"
					+ "[%s]. ProcMgrException[%s]",
					serverName,
					e.getMessage()));
			throw e;
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]:Uninstall apps is exception on the server"
					+ "[%s]. Excepton[%s]",
					serverName,
					e.getMessage()));
			throw new ProcMgrException(e.getMessage());
		}

		/** 检查PMAX状态 */
		if (Constant.HA_TRANSTYPE_MANUAL == iTransType) {
			try {
				this.isPmaxRunning(iAppID, serverName);
			} catch (Exception e) {
				logger.error("[websvrprocmgr-s]: Check PMAX status is exception:" + e.getMessage());
				throw new ProcMgrException(String.format("The PMAX is running on server[%s], uninstall apps[%s] is failed.",
						serverName,
						iAppID));
			}
		}

		/** 安装应用程序 */
		try {
			// installApp points the software and process rows from serverName to strNewSvr,
			// commits them to the configuration service and adds the app-server entry for
			// strNewSvr.
			this.installApp(iAppID, serverName, strNewSvr);
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:install apps is exception on the server"
					+ "[%s]. ProcMgrException[%s]",
					strNewSvr,
					e.getMessage()));
			throw e;
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]:install apps is exception on the server"
					+ "[%s]. Exception[%s]",
					strNewSvr,
					e.getMessage()));
			throw new ProcMgrException(e.getMessage());
		}

		/** 记录到数据库 */
		if (0 != haTransferLogDao.addTransferLog(iAppID, serverName, strNewSvr)) {
			// The log row (app, source, destination) is what isTransfered checks and what
			// getSrcServerName reads in backTransfer. If the write fails, the install has already
			// been committed when the exception is raised.
			logger.error("[websvrprocmgr-s]: add transfer record failed.");
			throw new ProcMgrException("add transfer record failed");
		}

		/** 恢复相关子服务的告警 */
		haMgrIRely.sendResumeAlarm(iAppID, serverName, "PMAX");
		// Resume alarms are sent for the PMAX and SWM-AGT subservices of the source server.
		haMgrIRely.sendResumeAlarm(iAppID, serverName, "SWM-AGT");

		/** 生成Alarm */
		AlarmModel alarmInfo = new AlarmModel(Constant.APPID_ECM, Constant.SERVER_TRANSFER_ALARM_ID, 0, 1);
		try {
			// An exception while appending fields is only logged, so the alarm is still sent with
			// whatever fields were added before it.
			alarmInfo.appendInt("CATEGORY", 1);
			alarmInfo.appendString("OBJECT", serverName, Constant.ALARM_SERVER_LEN);
			alarmInfo.appendString("SOURCE_SERVER", serverName, Constant.ALARM_SERVER_LEN);
			alarmInfo.appendString("REDUNANT_SERVER", strNewSvr, Constant.ALARM_SERVER_LEN);
		} catch (Exception e) {
			logger.error(e.toString());
		}
		/** 发送Alarm */
		int iReturn = -1;
		try {
			// A failed or throwing send is only logged; the transfer still reports result 0.
			iReturn = haMgrAlarmSender.sendAlarm(alarmInfo);
			if (0 == iReturn) {
				logger.error("[websvrprocmgr-s]: Sending alarm is successful. iReturn=" + iReturn);
			}
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]: Sending alarm is exception(%s), AlarmType[%d],"
					+ "AlarmID[%d],Return[%d].",
					e.toString(),
					0,
					Constant.SERVER_TRANSFER_ALARM_ID,
					iReturn));
		}

		// Result 0 is reached only after the install and the transfer log write have both
		// succeeded.
		item.putInt("result", 0);
		return item;
	}

	/**
	 * 迁移回来
	 * 
	 * @param iAppID
	 * @param redServer
	 * @throws ProcMgrException
	 */
	private Item backTransfer(int iAppID, String redServer, Item item)
			throws ProcMgrException {
		// redServer is the redundant server that currently hosts the application; the original
		// host is found from the transfer log.
		logger.error(String.format("[websvrprocmgr-s]:(HaMgrOperImpl:backTransfer) "
				+ "The Parameter iAppID[%d] redServer[%s].",
				iAppID,
				redServer));

		// The log row whose destination is redServer gives the original source; with no such row
		// the application was never transferred there.
		String srcServer = haTransferLogDao.getSrcServerName(iAppID, redServer);
		if (StringUtils.isEmpty(srcServer)) {
			logger.error(String.format("[websvrprocmgr-s]: Applications[%d] does not transfer to "
					+ "server[%s].",
					iAppID,
					redServer));
			item.putInt("result", Constant.ERR_HA_NOT_TRANSFER);
			return item;
		}

		/** 将转移迁移前的服务器增加到item中 */
		item.put("svrNameSrc", srcServer);

		// The application must not already be present on the original source, or installing it
		// there again would duplicate it.
		if (this.isAppExist(iAppID, srcServer)) {
			logger.error(String.format("[websvrprocmgr-s]: The applications[%d] already exists on "
					+ "the server[%s].",
					iAppID,
					srcServer));
			item.putInt("result", Constant.ERR_HA_APP_EXIST);
			return item;
		}

		int state = this.getPmapStateOfServer(srcServer);
		// getPmapStateOfServer returns SWM_STATE_TIMEOUT when the server or the state map is
		// missing, so an unknown server fails this check as well.
		if (Constant.SWM_STATE_NORMAL != state) {
			logger.error(String.format("[websvrprocmgr-s]: The state[%d] is wrong of target server[%s]",
					state,
					srcServer));
			item.putInt("result", Constant.ERR_HA_STATE_RANDSERVER);
			return item;
		}

		/** 停止amu应用程序 */
		this.mgrAmuProcOper(iAppID, redServer, Constant.ProcStatus.PROC_OPER_STOP);
		// The processes are stopped on redServer, the server the application is leaving.
		this.checkAmuProcStatus(iAppID, redServer);

		/** 修改迁移的表并提交到CM */
		/** 卸载冗余服务器上的相关应用 */
		try {
			// In this direction the rows are invalidated on redServer and its app-server entry is
			// removed.
			this.uninstallApp(iAppID, redServer);
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:Uninstall apps is exception on the server"
					+ "[%s]. ProcMgrException[%s]",
					redServer,
					e.getMessage()));
			throw e;
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]:Uninstall apps is exception on the server"
					+ "[%s]. Excepton[%s]",
					redServer,
					e.getMessage()));
			throw new ProcMgrException(e.getMessage());
		}

		/** 检查PMAX状态 */
		try {
			// Unlike handleTransfer, a back transfer always runs the PMAX check, whatever the
			// type.
			this.isPmaxRunning(iAppID, redServer);
		} catch (Exception e) {
			logger.error("[websvrprocmgr-s]: Check PMAX status is exception:" + e.getMessage());
			throw new ProcMgrException(String.format("The PMAX is running on server[%s], uninstall app[%s] is failed.",
					redServer,
					iAppID));
		}

		/** 安装应用程序 */
		try {
			// installApp takes (source, destination), so the rows move from redServer back to
			// srcServer.
			this.installApp(iAppID, redServer, srcServer);
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:install apps is exception on the server"
					+ "[%s]. ProcMgrException[%s]",
					srcServer,
					e.getMessage()));
			throw e;
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]:install apps is exception on the server"
					+ "[%s]. Exception[%s]",
					srcServer,
					e.getMessage()));
			throw new ProcMgrException(e.getMessage());
		}

		/** 从数据库删除转移记录 */
		if (0 != haTransferLogDao.delTransferLog(iAppID, redServer)) {
			// Deleting the log row makes isTransfered report the source as untransferred again, so
			// handleTransfer will accept a new transfer.
			logger.error("[websvrprocmgr-s]: delete transfer record failed.");
			throw new ProcMgrException("add transfer record failed");
		}

		/** 恢复相关子服务的告警 */
		haMgrIRely.sendResumeAlarm(iAppID, redServer, "PMAX");
		haMgrIRely.sendResumeAlarm(iAppID, redServer, "SWM-AGT");

		/** 生成Alarm */
		AlarmModel alarmInfo = new AlarmModel(Constant.APPID_ECM,
				Constant.SERVER_TRANSFER_ALARM_ID,
				1,
				1);
		// Both OBJECT and SOURCE_SERVER name the original server, and REDUNANT_SERVER names the
		// server the application left.
		try {
			alarmInfo.appendInt("CATEGORY", 1);
			alarmInfo.appendString("OBJECT", srcServer, Constant.ALARM_SERVER_LEN);
			alarmInfo.appendString("SOURCE_SERVER", srcServer, Constant.ALARM_SERVER_LEN);
			alarmInfo.appendString("REDUNANT_SERVER", redServer, Constant.ALARM_SERVER_LEN);
		} catch (Exception e) {
			logger.error(e.toString());
		}
		/** 发送Alarm */
		int iReturn = -1;
		try {
			iReturn = haMgrAlarmSender.sendAlarm(alarmInfo);
			if (0 == iReturn) {
				logger.error("[websvrprocmgr-s]: Sending alarm is successful. iReturn=" + iReturn);
			}
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]: Sending alarm is"
					+ " exception(%s), AlarmType[%d],AlarmID[%d],Return[%d].",
					e.toString(),
					0,
					Constant.SERVER_TRANSFER_ALARM_ID,
					iReturn));
		}

		// Result 0 is reached only after install and log deletion have succeeded; alarm failures
		// do not change it.
		item.putInt("result", 0);
		return item;
	}

	/**
	 * 应用程序迁移(UI自动调用、界面手动调用)
	 * 
	 * @param iAppID
	 * @param iServerName
	 * @param iTransType
	 *            自动迁移、手工迁移、反向迁移
	 * @throws ProcMgrException
	 */
	private Item transfer(int iAppID, String iServerName, int iTransType,
			Item item) throws ProcMgrException {

		/** 是否允许迁移 */
		int iConfTranType = iTransType == Constant.HA_TRANSTYPE_BACK ? Constant.HA_OPTYPE_TRANBACK
				: Constant.HA_OPTYPE_TRANSFEER;
		// Back transfers are checked as HA_OPTYPE_TRANBACK and auto or manual transfers as
		// HA_OPTYPE_TRANSFEER; a forbidden operation returns before the lock is touched.
		boolean flag = propertiesRead.isOperationAllow(iConfTranType);
		if (!flag) {
			logger.error("[websvrprocmgr-s]: The operation is forbidden.");
			item.putInt("result", Constant.ERR_HA_OPER_FORBID);
			return item;
		}

		/** 是否被锁 */
		flag = haLock.tryLock();
		// tryLock does not wait, so a concurrent holder makes this call return ERR_HA_OPER_CONFIG
		// at once.
		if (!flag) {
			logger.error(String.format("[websvrprocmgr-s]:HaMgrOperImpl:Ha(iAppID:%d,serverName:%s,"
					+ "iTransType:%d) transfer failed,[Already Locked].",
					iAppID,
					iServerName,
					iTransType));
			item.putInt("result", Constant.ERR_HA_OPER_CONFIG);
			return item;
		}

		// The try starts only after the lock is held, so the finally block never unlocks a lock
		// this call did not take.
		try {
			logger.error("[websvrprocmgr-s]:(HaMgrOperImpl:transfer) "
					+ "Transfer start,[Locked].");

			// For HA_TRANSTYPE_BACK the server name is the redundant host; for auto and manual it
			// is the source host.
			if (iTransType == Constant.HA_TRANSTYPE_BACK) {
				item = backTransfer(iAppID, iServerName, item);
			} else {
				item = handleTransfer(iAppID, iServerName, iTransType, item);
			}
		} catch (ProcMgrException e) {
			logger.error(String.format("[websvrprocmgr-s]:HaMgrOperImpl:"
					+ "Ha(iAppID:%d,serverName:%s,iTransType:%d) transfer occurs exception:%s.",
					iAppID,
					iServerName,
					iTransType,
					e.toString()));
			throw e;
		} catch (Exception e) {
			logger.error(String.format("[websvrprocmgr-s]:HaMgrOperImpl:"
					+ "Ha(iAppID:%d,serverName:%s,iTransType:%d) transfer occurs exception:%s.",
					iAppID,
					iServerName,
					iTransType,
					e.toString()));
			throw new ProcMgrException(e.getMessage());
		} finally {
			// Unlocking in finally releases the lock after a normal return and after every
			// rethrown exception.
			haLock.unlock();
			logger.error(String.format("[websvrprocmgr-s]:HaMgrOperImpl:"
					+ "Ha(iAppID:%d,serverName:%s,iTransType:%d) transfer complete,[Unlocking].",
					iAppID,
					iServerName,
					iTransType));
		}
		// The returned Item is the one the branch filled in, or the one from an early return.
		return item;
	}

	/**
	 * Ha转移迁移
	 * 
	 * @param iAppID
	 * @param strServerName
	 * @param iTransType
	 *            自动迁移、手工迁移、反向迁移
	 * @throws ProcMgrException
	 */
	@Override
	public synchronized Item haTransfer(int iAppID, String strServerName,
			int iTransType) throws ProcMgrException {
		// synchronized keeps calls on this instance one at a time; the lock in transfer also
		// covers other holders of the same lock bean.
		logger.error(String
				.format("[websvrprocmgr-s]:(HaMgrOperImpl:haTransfer) Ha(iAppID:%d,"
						+ "serverName:%s,iTransType:%d) transfer begin.",
						iAppID,
						strServerName,
						iTransType));
		/** 响应websvrprocmgr */
		Item item = new Item();
		// The Item is filled in before validation, so every early return still carries appID,
		// result -1 and both server keys.
		item.putInt("appID", iAppID);
		item.putInt("result", -1);

		// For a back transfer the given server is where the app now runs, so it is the destination
		// in the report; backTransfer later sets svrNameSrc from the log.
		if (iTransType == Constant.HA_TRANSTYPE_BACK) {
			item.put("svrNameSrc", "");
			item.put("svrNameDest", strServerName);
		} else {
			item.put("svrNameSrc", strServerName);
			item.put("svrNameDest", "");
		}

		// Non-positive application IDs are rejected before any lookup.
		if (iAppID <= 0) {
			logger.error("[websvrprocmgr-s]: The appID[" + iAppID + "] is wrong.");
			item.putInt("result", -1);
			return item;
		}

		// StringUtils.isEmpty treats both null and "" as empty.
		if (StringUtils.isEmpty(strServerName)) {
			logger.error("[websvrprocmgr-s]: The iServerName[" + strServerName + "] is empty.");
			item.putInt("result", -1);
			return item;
		}

		// Unknown transfer types are rejected here, so transfer only ever sees auto, manual or
		// back.
		if (-1 == isTypeValid(iTransType)) {
			logger.error("[websvrprocmgr-s]: The iTransType[" + iTransType + "] is wrong.");
			item.putInt("result", -1);
			return item;
		}

		/** 迁移 */
		item = transfer(iAppID, strServerName, iTransType, item);

		return item;
	}

	/**
	 * 应用程序卸载
	 * 
	 * @param iAppID
	 * @param serverName
	 * @throws ProcMgrException
	 */
	private void uninstallApp(int iAppID, String serverName)
			throws ProcMgrException {
		/** 修改TBL_PLA_PROCESS表的状态为无效 */
		if (0 != haMgrDao.modiflyStatusOfProcessInvalid(iAppID, serverName)) {
			// The process table is marked invalid before the software table; a failure on either
			// stops before anything is committed.
			logger.error("[websvrprocmgr-s]: Modify status of table(TBL_PLA_PROCESS) failed.");
			throw new ProcMgrException("Modify status of table(TBL_PLA_PROCESS) failed");
		}

		/** 修改TBL_PLA_APPLDSFPKG表的状态为无效 */
		if (0 != haMgrDao.modiflyStatusOfSoftwareInvalid(iAppID, serverName)) {
			logger.error("[websvrprocmgr-s]: Modify status of table(TBL_PLA_APPLDSFPKG) failed.");
			throw new ProcMgrException("Modify status of table(TBL_PLA_APPLDSFPKG) failed");
		}

		// Because && short-circuits, a failed registration for TBL_PLA_APPLDSFPKG skips the
		// TBL_PLA_PROCESS registration and throws.
		if (!(commitCmTable("TBL_PLA_APPLDSFPKG",
				Constant.OPER_DEL) && commitCmTable("TBL_PLA_PROCESS",
				Constant.OPER_DEL))) {
			logger.error("[websvrprocmgr-s]: commit table(TBL_PLA_PROCESS or TBL_PLA_APPLDSFPKG)"
					+ " to CM failed.");
			throw new ProcMgrException("commit table to CM failed");
		}

		// formatCMData only logs its failures, so the uninstall continues even when the commit
		// fails.
		formatCMData();

		/** 从AppServerTab中删除该条应用程序数据 */
		if (0 != haMgrIRely.rmvAppSvrData(iAppID, serverName)) {
			// The app-server entry is removed last, after the table changes have been committed.
			logger.error("[websvrprocmgr-s]:(uninstallApp) Remove appserver from"
					+ " table failed.");
			throw new ProcMgrException("Remove appserver from table failed");
		}
	}

	/**
	 * 应用程序安装
	 * 
	 * @param iAppID
	 * @param serverSrc
	 * @param serverDest
	 * @throws ProcMgrException
	 */
	private void installApp(int iAppID, String serverSrc, String serverDest)
			throws ProcMgrException {
		/** 修改TBL_PLA_APPLDSFPKG表的处理主机 */
		if (0 != haMgrDao.updateSeverOfSoftware(iAppID, serverDest, serverSrc)) {
			// The DAO takes the destination before the source, the reverse of this method's
			// parameters.
			logger.error("[websvrprocmgr-s]: update table(TBL_PLA_APPLDSFPKG) failed.");
			throw new ProcMgrException("update table(TBL_PLA_APPLDSFPKG) failed");
		}

		/** 修改TBL_PLA_PROCESS表的处理主机 */
		if (0 != haMgrDao.updateServerOfProcess(iAppID, serverDest, serverSrc)) {
			logger.error("[websvrprocmgr-s]: update table(TBL_PLA_PROCESS) failed.");
			throw new ProcMgrException("update table(TBL_PLA_PROCESS) failed");
		}

		// The tables are registered as OPER_ADD here, where uninstallApp registers them as
		// OPER_DEL; the same short-circuit applies.
		if (!(commitCmTable("TBL_PLA_APPLDSFPKG", Constant.OPER_ADD) && commitCmTable("TBL_PLA_PROCESS",
				Constant.OPER_ADD))) {
			logger.error("[websvrprocmgr-s]: commit table(TBL_PLA_PROCESS or TBL_PLA_APPLDSFPKG)"
					+ " to CM failed.");
			throw new ProcMgrException("commit table to CM failed");
		}

		// As in uninstallApp, a failed commit is only logged and does not stop the install.
		this.formatCMData();

		/** 向AppServerTab中增加该条应用程序数据 */
		if (0 != haMgrIRely.addAppSvrData(iAppID, serverDest)) {
			// Only the destination gets an app-server entry; uninstallApp has already removed the
			// source's entry.
			logger.error("[websvrprocmgr-s]:(installApp) Add appserver from table failed.");
			throw new ProcMgrException("Add appserver from table failed");
		}
	}

	/**
	 * 获取服务器所属角色
	 * 
	 * @param appID
	 * @param serverName
	 * @return 主服务器、冗余服务器
	 */
	private int getServerActor(int appID, String serverName) {
		// A non-positive appID gives -1, which never equals HA_APP_SERVER in handleTransfer's
		// comparison.
		if (appID <= 0) {
			logger.error("[websvrprocmgr-s]:getServerActor: The appID[" + appID + "] is wrong of application.");
			return -1;
		}
		// The role comes from the HA server configuration DAO.
		return serverCfgDao.getServerActor(appID, serverName);
	}

	/**
	 * 判断pmax是否运行
	 * 
	 * @param appID
	 * @param serverName
	 * @return
	 */
	private boolean isPmaxRunning(int appID, String serverName) {
		logger.debug(String.format("[websvrprocmgr-s]: (isPmaxRunning) Check PMAX status begin. parameter:"
				+ " AppID[%d] ServerName[%s].",
				appID,
				serverName));
		// The PMAX module ID comes from the app's process list on that server.
		Collection<Item> pItem = haMgrDao.getAllProc(appID, serverName);
		int moduleID = this.getModuleID(pItem, "PMAX");
		// If no PMAX entry is found, the method reports PMAX as running without querying it.
		if (0 > moduleID) {
			logger.error("[websvrprocmgr-s]: PMAX moduleID is %d." + moduleID);
			return true;
		}

		/** 判断PMAX是否运行 */
		int num = 0;
		int result = -1;
		// The do-while always checks at least once and stops at the first nonzero result. It
		// returns true only if every one of HA_TRANSFER_CHECK_PMAX_TIMES checks returns 0; with 3
		// tries and results 0, 0, 5 it returns false on the third. There is no delay between
		// checks.
		do {
			num++;
			result = haMgrIRely.checkPmaxStatus(appID,
					serverName,
					moduleID,
					1);
			logger.error(String.format("[websvrprocmgr-s]: Check PMAX status result(%d) [%d times].",
					result,
					num));
			if (0 != result) {
				logger.error(String.format("[websvrprocmgr-s]: PMAX (App:%d; server:%s; module:%d) is not running.",
						appID,
						serverName,
						moduleID));
				logger.error("[websvrprocmgr-s]: (isPmaxRunning) Check PMAX status end.");
				return false;
			}
		} while (num < Constant.HA_TRANSFER_CHECK_PMAX_TIMES);

		logger.error(String.format("[websvrprocmgr-s]: PMAX (App:%d; server:%s; module:%d) is running.",
				appID,
				serverName,
				moduleID));
		logger.debug("[websvrprocmgr-s]: (isPmaxRunning) Check PMAX status end.");

		return true;
	}

	/**
	 * 剔除列表中已经存在应用程序的主机
	 * 
	 * @param serverList
	 * @param appID
	 * @return
	 */
	private List<String> filterServerByApp(List<String> serverList, int appID) {
		String serverName = "";
		Collection<Item> items = haMgrDao.getAllServer(appID);
		// With no servers recorded for the app, the candidate list comes back unchanged.
		if ((null == items) || (items.isEmpty())) {
			logger.error("[websvrprocmgr-s]: the list of server is empty.");
			return serverList;
		}

		Iterator<Item> iter = items.iterator();
		while (iter.hasNext()) {
			serverName = iter.next().get("serverName");
			// List.remove(Object) drops only the first equal entry, so a name listed twice among
			// the candidates keeps one copy.
			if (serverList.contains(serverName)) {
				serverList.remove(serverName);
			}
		}

		return serverList;
	}

	/**
	 * 根据冗余服务器列表获取正常运行的服务器
	 * 
	 * @param serverLst
	 * @return
	 */
	private String getRunningServer(List<String> serverLst) {
		logger.error("[websvrprocmgr-s]: HaMgrOperImpl:getRunningServer enter.");

		if ((null == serverLst) || (serverLst.isEmpty())) {
			logger.error("[websvrprocmgr-s]: parameter serverLst is empty.");
			return "";
		}

		// One status map of PMAP processes under the ECM application gives every server's state in
		// a single query.
		Map<String, Integer> svrStateLst = haMgrIRely.getEcmProcStatus(Constant.APPID_ECM,
				"PMAP");
		if ((null == svrStateLst) || (svrStateLst.isEmpty())) {
			logger.error("[websvrprocmgr-s]: get server status failed.");
			return "";
		}

		int iCount = serverLst.size();
		String serverTmp = "";
		for (int idx = 0; idx < iCount; idx++) {
			serverTmp = serverLst.get(idx);
			if (svrStateLst.containsKey(serverTmp)) {
				// Only state 1 counts as running; servers missing from the map are skipped.
				if (1 == svrStateLst.get(serverTmp).intValue()) {
					logger.error(String.format("[websvrprocmgr-s]: get running redundance "
							+ "server success. server(%s)",
							serverTmp));
					return serverTmp;
				}
			}
		}

		logger.error(String.format("[websvrprocmgr-s]: get running redundance server failed, "
				+ "result(%s)",
				serverLst.toString()));
		// "" signals that no candidate is running, and handleTransfer tests for it with
		// StringUtils.isEmpty.
		return "";
	}

	/**
	 * 判断应用程序是否存在
	 * 
	 * @param iAppID
	 * @param serverName
	 * @return
	 */
	@Override
	public boolean isAppExist(int iAppID, String serverName) {
		// Invalid input gives false, which a caller cannot tell apart from "app not present".
		if (iAppID <= 0) {
			logger.error("[websvrprocmgr-s]: The appID[" + iAppID + "] is wrong of application.");
			return false;
		}

		if (StringUtils.isEmpty(serverName)) {
			logger.error("[websvrprocmgr-s]: The server name is empty.");
			return false;
		}
		return haMgrDao.isAppExist(iAppID, serverName);
	}

	/**
	 * 查询服务器的状态
	 * 
	 * @param serverName
	 * @return
	 */
	@Override
	public int getPmapStateOfServer(String serverName) {

		// A missing name, a missing map or a missing entry all give SWM_STATE_TIMEOUT rather than
		// an error.
		if (StringUtils.isEmpty(serverName)) {
			logger.error("[websvrprocmgr-s]: paramter serverName is empty.");
			return Constant.SWM_STATE_TIMEOUT;
		}

		Map<String, Integer> svrStateLst = haMgrIRely.getEcmProcStatus(Constant.APPID_ECM,
				"PMAP");
		if ((null == svrStateLst) || (svrStateLst.isEmpty())) {
			logger.error("[websvrprocmgr-s]: Query the state of all server failed, "
					+ "state list is empty.");
			return Constant.SWM_STATE_TIMEOUT;
		}

		// The Integer is unboxed on return; the null check above covers the case where the server
		// has no entry.
		Integer stateObj = svrStateLst.get(serverName);
		if (null != stateObj) {
			logger.error(String.format("[websvrprocmgr-s]: Server[%s] state is [%d].",
					serverName,
					stateObj));
			return stateObj;
		} else {
			logger.error(String.format("[websvrprocmgr-s]: The state is null of Server[%s].",
					serverName));
			return Constant.SWM_STATE_TIMEOUT;
		}
	}

	/**
	 * 提交CM表
	 * 
	 * @param strTblName
	 * @param iOperType
	 * @return 为真表示成功
	 */
	@Override
	public boolean commitCmTable(String strTblName, int iOperType) {
		logger.error("[websvrprocmgr-s]: HaMgrOperImpl:commitCmTable enter.");
		// This only registers the table operation under the fixed session and task IDs.
		// formatCMData must then call commitTable with the same IDs to apply the registered
		// changes.
		return confServer.regOperateTable(strTblName, iOperType, "", Constant.CONFIURE_COMMITTABLE_SESSION_ID,
				Constant.CONFIURE_COMMITTABLE_TASK_ID);
	}

	/**
	 * 向CM发送格式化配置请求
	 */
	@Override
	public void formatCMData() {

		logger.error("[websvrprocmgr-s]: HaMgrOperImpl:formatCMData enter.");

		try {
			// Neither a false return nor an exception reaches the caller; both are only logged.
			if (!confServer.commitTable(Constant.CONFIURE_COMMITTABLE_SESSION_ID, Constant.CONFIURE_COMMITTABLE_TASK_ID)) {
				logger.error("[websvrprocmgr-s]: format failed.");
			} else {
				logger.error("[websvrprocmgr-s]: format success.");
			}
		} catch (EcmCMException e) {
			logger.error(String.format("[websvrprocmgr-s]: format EcmCMException(%s).",
					e.toString()));
		} catch (Exception e) {

			logger.error(String.format("[websvrprocmgr-s]: format catch not EcmCMException(%s).",
					e.toString()));
		}
		logger.error("[websvrprocmgr-s]: HaMgrOperImpl:formatCMData end.");
	}

	/**
	 * 记录转移失败的服务器，当冗余服务器运行后转移失败的服务进行自动迁移
	 * 
	 * @param iAppID
	 * @param serverName
	 * @param iTransType
	 */
	private void recordTransferFail(int iAppID, String serverName,
			int iTransType) {
		logger.error("[websvrprocmgr-s]: HaMgrOperImpl:recordTransferFail enter.");

		// Empty server names are ignored, so nothing is written for them.
		if (StringUtils.isEmpty(serverName)) {
			logger.error("[websvrprocmgr-s]: parameter is empty.");
			return;
		}

		// Manual transfers are never recorded, so only auto transfers that find no target get a
		// failure row.
		if (Constant.HA_TRANSTYPE_MANUAL == iTransType) {
			logger.error("[websvrprocmgr-s]: transfer by manual not need record.");
			return;
		}

		// Checking first keeps at most one failure row per app and server from this method.
		if (haMgrDao.isTransFailExsit(iAppID, serverName)) {
			logger.error("[websvrprocmgr-s]: the record about transfer failed is exsit.");
			return;
		}

		// The return value of addTranFailSvr is not checked.
		haMgrDao.addTranFailSvr(iAppID, serverName);
	}

	/**
	 * 删除转移失败的服务器
	 * 
	 * @param iAppID
	 * @param serverName
	 * @return
	 */
	@Override
	public int delTransFailSvr(int iAppID, String serverName) {

		// -1 is returned for an empty name; otherwise the DAO's own result is passed on.
		if (StringUtils.isEmpty(serverName)) {
			logger.error("[websvrprocmgr-s]: paramter serverName is empty.");
			return -1;
		}

		// 0 from the DAO means the failure row was removed.
		int result = haMgrDao.rmvTransFailSvr(iAppID, serverName);

		if (0 == result) {
			logger.error(String.format("[websvrprocmgr-s]: Delete transfer failLog success, appid[%d],"
					+ " server[%s].",
					iAppID,
					serverName));
		} else {
			logger.error(String.format("[websvrprocmgr-s]: Delete transfer failLog failed, appid[%d],"
					+ " server[%s].",
					iAppID,
					serverName));
		}

		return result;
	}

	/**
	 * 查询应用程序对应的服务器
	 * 
	 * @param iAppID
	 * @return
	 */
	@Override
	public Collection<Item> getAllServerByAppID(int iAppID) {
		// Returns null, not an empty collection, for an invalid ID.
		if (iAppID <= 0) {
			logger.error("[websvrprocmgr-s]: The appID[" + iAppID + "] is wrong.");
			return null;
		}
		return haMgrDao.getAllServer(iAppID);
	}

	/**
	 * 重启应用程序
	 * 
	 * @param iAppID
	 */
	@Override
	public int restartApps(int iAppID, String serverName, int operType) {
		int result = 0;
		int procModuleID = -1;
		String softType = null;
		Item item = null;

		// Both helper IDs come from this app's process list on the given server.
		Collection<Item> pItem = haMgrDao.getAllProc(iAppID, serverName);
		int pmaxModuleID = getModuleID(pItem, "PMAX");
		int swmAgtModuleID = getModuleID(pItem, "SWM-AGT");

		logger.debug("[websvrprocmgr-s]: PMAX module id:" + pmaxModuleID);
		logger.debug("[websvrprocmgr-s]: SWM-AGT module id:" + swmAgtModuleID);

		// Every ordinary process is addressed through the PMAX module, so without both PMAX and
		// SWM-AGT nothing is sent.
		if ((-1 == pmaxModuleID) || (-1 == swmAgtModuleID)) {
			logger.error("[websvrprocmgr-s]: PMAX or SWM-AGT module id is invalid.");
			return -1;
		}
		try {
			if (null == pItem || pItem.isEmpty()) {
				return 0;
			} else {
				/** 先操作除pmax和swm-agt以外的模块 */
				Iterator<Item> iterator = pItem.iterator();
				// First pass: every process except PMAX and SWM-AGT is sent the operation, with
				// PMAX as the header module. The first nonzero result is returned at once, so
				// later processes are left untouched.
				while (iterator.hasNext()) {
					item = iterator.next();
					softType = item.get("softType");
					if ("PMAX".equals(softType)
							|| "SWM-AGT".equals(softType)) {
						continue;
					}

					procModuleID = item.getInt("moduleID");
					result = mgrSingleProc(iAppID,
							serverName,
							procModuleID,
							pmaxModuleID,
							softType,
							operType);
					if (0 != result) {
						return result;
					}
				}

				/** 最后操作pmax和swm-agt */
				iterator = pItem.iterator();
				while (iterator.hasNext()) {
					item = iterator.next();
					softType = item.get("softType");
					if ("PMAX".equals(softType)) {
						result = mgrSingleProc(iAppID,
								serverName,
								pmaxModuleID,
								pmaxModuleID,
								softType,
								operType);
						if (0 != result) {
							return result;
						}
					}
					if ("SWM-AGT".equals(softType)) {
						result = mgrSingleProc(iAppID,
								serverName,
								swmAgtModuleID,
								swmAgtModuleID,
								softType,
								operType);
						if (0 != result) {
							return result;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("[websvrprocmgr-s]: restart app is exception("
					+ e.getMessage()
					+ ")");
			return -1;
		}
		return 0;
	}

	/**
	 * 应用程序管理
	 * 
	 * @param iAppID
	 * @param serverName
	 * @param operModuleID
	 * @param headModuleID
	 * @param softType
	 * @param operType
	 *            启动、停止
	 */
	private int mgrSingleProc(int iAppID, String serverName, int operModuleID,
			int headModuleID, String softType, int operType) {
		// The PID is a fixed constant for all these requests.
		int pid = Constant.ProcStatus.PROCDATA_PID;
		int returnState = -1;
		CommMgr comm = CommMgr.getInstance();
		ResponseMessage responseMessage = new ResponseMessage();
		// The header uses headModuleID. Callers pass the PMAX module for ordinary processes, and
		// the process's own ID for PMAX and SWM-AGT.
		MsgHeader msgHeader = comm.getMsgHeader(iAppID, headModuleID, pid);
		responseMessage.setHeader(msgHeader);
		logger.error(String.format("[websvrprocmgr-s]: (mgrSingleProc) Message header: AppID[%d],"
				+ "ModuleID[%d],PID[%d]",
				iAppID,
				headModuleID,
				pid));
		StringBuffer sBuffer = new StringBuffer();
		// A single-item request; for example, app 7, module 12, operType 1 and softType "X" give
		// params operAppID=7, operModuleID=12, operType=1, SoftType=X.
		sBuffer.append("<?xml version='1.0' ?><map-list-request><items itemcount=\"1\">");
		sBuffer.append("<item><param key=\"operAppID\" value=\"");
		sBuffer.append(iAppID);
		sBuffer.append("\"/><param key=\"operModuleID\" value=\"");
		sBuffer.append(operModuleID);
		sBuffer.append("\"/><param key=\"operType\" value=\"");
		sBuffer.append(operType);
		sBuffer.append("\"/><param key=\"SoftType\" value=\"");
		sBuffer.append(softType);
		sBuffer.append("\"/></item>");
		sBuffer.append("</items><params /></map-list-request>");
		logger.error("[websvrprocmgr-s]: (mgrSingleProc) Sending content: " + sBuffer.toString());
		// The send status is returned as is; callers treat 0 as success.
		returnState = comm.sendMessage(msgHeader,
				sBuffer.toString(),
				responseMessage,
				Constant.SOUTH_SEND_TIMEOUT);
		logger.error(String.format("[websvrprocmgr-s]: (mgrSingleProc) Sent message result[%d] ",
				returnState));
		return returnState;
	}

	/**
	 * 获取特定程序的ModuleID
	 * 
	 * @param items
	 * @param softType
	 * @return
	 */
	private int getModuleID(Collection<Item> items, String softType) {
		// Null or empty collections and a missing softType all give -1. The first matching entry
		// wins, and softType must not be null.
		if (null == items) {
			return -1;
		}
		Item item = null;
		if (!items.isEmpty()) {
			Iterator<Item> ite = items.iterator();
			while (ite.hasNext()) {
				item = ite.next();
				if (softType.equals(item.get("softType"))) {
					return item.getInt("moduleID");
				}
			}
		} else {
			return -1;
		}
		return -1;
	}

	/**
	 * 新的应用程序增加到AppSvrMap中
	 * 
	 * @param iAppID
	 * @param strServer
	 * @return
	 */
	@Override
	public int addAppSvrData(int iAppID, String strServer) {
		// Empty server names are rejected with -1 before the dependency is called.
		if (StringUtils.isEmpty(strServer)) {
			logger.error("[websvrprocmgr-s]:(addAppSvrData) server is empty.");
			return -1;
		}

		int result = -1;
		try {
			// An exception leaves result at -1, so callers see a plain failure code.
			result = haMgrIRely.addAppSvrData(iAppID, strServer);
		} catch (Exception e) {
			logger.error("[websvrprocmgr-s]:(addAppSvrData) is exception:" + e.getMessage());
		}
		logger.debug("[websvrprocmgr-s]:(addAppSvrData) return result:" + result);
		return result;
	}

	/**
	 * 重新加载内存的表
	 */
	@Override
	public void reloadMemoryData() {
		/** 更新内存进程表 */
		haMgrIRely.reloadProcData();

		/** 更新内存软件表 */
		haMgrIRely.reloadSftData();
	}

	/**
	 * 转移或者转移回来后通知相关模块
	 * 
	 * @param iAppID
	 * @param iTranType
	 * @param strServerSrc
	 * @param strServerDest
	 */
	@Override
	public void notifyTransfered(int iAppID, int iTranType, String strServerSrc,
			String strServerDest) {
		// Only transfer and transfer-back operations are passed on; any other type is logged and
		// ignored.
		if ((Constant.HA_OPTYPE_TRANSFEER != iTranType)
				&& (Constant.HA_OPTYPE_TRANBACK != iTranType)) {
			logger.error(String.format("[websvrprocmgr-s]: HA operation is (%d), not transfer or transfer back.",
					iTranType));
			return;
		}

		// Every known application ID is notified, each with the same transferred app and servers.
		List<String> lstAppID = haMgrDao.getAllAppID();
		if ((null == lstAppID) || (lstAppID.isEmpty())) {
			logger.error("[websvrprocmgr-s]: application ID list is null or empty.");
			return;
		}

		Iterator<String> it = lstAppID.iterator();
		while (it.hasNext()) {
			// Each string ID from the list is sent alongside the transferred iAppID.
			haMgrIRely.notifyTransfer(iAppID,
					it.next(),
					iTranType,
					strServerSrc,
					strServerDest);
		}
	}

	/**
	 * 应用程序管理
	 * 
	 * @param iAppID
	 * @param serverName
	 * @param softType
	 * @param operType
	 *            启动、停止
	 */
	@Override
	public int mgrEcmProcOper(int iAppID, String serverName, String softType,
			int operType) {
		int result = 0;
		int pmaxModuleID = -1;
		int swmAgtModuleID = -1;

		// As in restartApps, both module IDs must be found even when only one of them will be
		// operated.
		Collection<Item> pItem = haMgrDao.getAllProc(iAppID, serverName);
		pmaxModuleID = getModuleID(pItem, "PMAX");
		swmAgtModuleID = getModuleID(pItem, "SWM-AGT");

		logger.debug("[websvrprocmgr-s]: PMAX module id:" + pmaxModuleID);
		logger.debug("[websvrprocmgr-s]: SWM-AGT module id:" + swmAgtModuleID);

		if ((-1 == pmaxModuleID) || (-1 == swmAgtModuleID)) {
			logger.error("[websvrprocmgr-s]: PMAX or SWM-AGT module id is invalid.");
			return -1;
		}
		try {
			// "PMAX" sends one request to PMAX and then returns 0 at the next check, because it is
			// not "SWM-AGT". "SWM-AGT" sends one request to SWM-AGT. Any other softType sends
			// nothing and returns 0.
			if ("PMAX".equals(softType)) {
				result = mgrSingleProc(iAppID,
						serverName,
						pmaxModuleID,
						pmaxModuleID,
						softType,
						operType);
				if (0 != result) {
					return result;
				}
			}

			if (!"SWM-AGT".equals(softType)) {
				return 0;
			}

			result = mgrSingleProc(iAppID,
					serverName,
					swmAgtModuleID,
					swmAgtModuleID,
					softType,
					operType);
			if (0 != result) {
				return result;
			}

		} catch (Exception e) {
			logger.error("[websvrprocmgr-s]: restart app is exception("
					+ e.getMessage()
					+ ")");
			return -1;
		}

		// Reached only for SWM-AGT after a successful send, so the value here is 0.
		return result;
	}

	/**
	 * 对pmax和swm-agt以外的程序执行operType操作
	 * 
	 * @param iAppID
	 * @param serverName
	 * @param operType
	 */
	private void mgrAmuProcOper(int iAppID, String serverName, int operType) {
		logger.info(String.format("[websvrprocmgr-s]:mgrAmuProcOper: Paramter AppID[%d], "
				+ "Server[%s], OperType[%d]",
				iAppID,
				serverName,
				operType));

		int procModuleID = -1;
		String softType = null;
		Item item = null;

		// Only the PMAX module is needed, because every request goes out with PMAX as the header
		// module.
		Collection<Item> pItem = haMgrDao.getAllProc(iAppID, serverName);
		int pmaxModuleID = getModuleID(pItem, "PMAX");

		logger.debug("[websvrprocmgr-s]: PMAX module id:" + pmaxModuleID);

		// Without a PMAX entry nothing is sent, and the caller is not told.
		if (-1 == pmaxModuleID) {
			logger.error("[websvrprocmgr-s]: PMAX module id is invalid.");
			return;
		}
		try {
			if (null == pItem || pItem.isEmpty()) {
				return;
			} else {
				/** 操作除pmax和swm-agt以外的模块 */
				Iterator<Item> iterator = pItem.iterator();
				while (iterator.hasNext()) {
					item = iterator.next();
					softType = item.get("softType");
					if ("PMAX".equals(softType)
							|| "SWM-AGT".equals(softType)) {
						continue;
					}
					logger.error(String.format("[websvrprocmgr-s]:Oper process AppID[%d] Server[%s] SoftwareType[%s]"
							+ " OperType[%d] begin.",
							iAppID,
							serverName,
							softType,
							operType));
					procModuleID = item.getInt("moduleID");
					// Each send result is ignored, so one failed stop does not keep the other
					// processes from being stopped.
					mgrSingleProc(iAppID,
							serverName,
							procModuleID,
							pmaxModuleID,
							softType,
							operType);
				}

			}
		} catch (Exception e) {
			// An exception ends the loop early and is only logged; the remaining processes are not
			// sent the operation.
			logger.error("[websvrprocmgr-s]:mgrAmuProcOper: Stop amu"
					+ " process is exception("
					+ e.toString()
					+ ")");
			return;
		}
	}

	/**
	 * 检查应用程序的状态
	 * 
	 * @param iAppID
	 * @param serverName
	 */
	private void checkAmuProcStatus(int iAppID, String serverName) {
		logger.info(String.format("[websvrprocmgr-s]:checkAmuProcStatus: Paramter AppID[%d], Server[%s]",
				iAppID,
				serverName));
		int timeNum = 1; // 关闭AMU进程时，最多检查9次
		int result = -1;
		int stopTag = 0;
		String strSftType = "";

		// The process list is read once and reused in every polling round.
		Collection<Item> pItem = haMgrDao.getAllProc(iAppID, serverName);
		/** 判断AMU进程是否关闭,[最多检查9次] */
		while (timeNum < Constant.HA_TRANSFER_CHECK_AMU_TIMES) {
			Item item = null;
			Iterator<Item> iter = pItem.iterator();
			while (iter.hasNext()) {
				item = iter.next();
				strSftType = item.get("softType");
				if ("PMAX".equals(strSftType)
						|| "SWM-AGT".equals(strSftType)) {
					continue;
				}
				// Each non-PMAX, non-SWM-AGT process is checked by softType with argument 2; 0
				// counts as stopped.
				result = haMgrIRely.checkAmuProcStatus(iAppID,
						serverName,
						strSftType,
						2);
				logger.info(String.format("[websvrprocmgr-s]:Check AMU Process(%s) status "
						+ "result(%d) [%d times].",
						strSftType,
						result,
						timeNum));

				// Any single nonzero result marks the whole round as not stopped, so every process
				// is checked again in the next round.
				if (0 != result) {
					stopTag = -1;
				}
			}

			logger.error(String.format("[websvrprocmgr-s]:Check AMU status result(%d) [%d times].",
					stopTag,
					timeNum));
			// Returns as soon as a round finds every process stopped. If the rounds run out, the
			// loop ends without an error and the caller goes on.
			if (stopTag == 0) {
				logger.error("[websvrprocmgr-s]:Check AMU status already stop."
						+ " Cycle is over.");
				return;
			} else {
				timeNum += 1;
				stopTag = 0;
				try {
					logger.info("[websvrprocmgr-s]:Check AMU status sleep 5 seconds.");
					// The pause between rounds gives the stop requests time to take effect.
					Thread.sleep(Constant.HA_TRANSFER_SLEEP_TIME);
				} catch (InterruptedException e) {
					logger.error("[websvrprocmgr-s]:checkProcStatus: is exception["
							+ e.toString()
							+ "]");
					// Setting the interrupt flag again lets callers see the interruption; the
					// method then returns without further checks.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
