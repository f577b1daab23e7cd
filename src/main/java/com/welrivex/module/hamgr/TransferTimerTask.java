/*
 * Runs on a timer to retry failed HA switches. It loads every failure record through the DAO and
 * retries them oldest first. On success it records the app on the destination server, deletes the
 * record, reloads memory data and sends a notification. On a ProcMgrException it rebuilds the
 * table data, puts the app back on its original server and restarts the process there. Both
 * collaborators must be injected, or each run exits at once.
 */
package com.welrivex.module.hamgr;

import com.welrivex.extern.frm.model.Item;
import com.welrivex.hamgr.dao.IHaMgrDao;
import com.welrivex.hamgr.model.IHaMgrOper;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class TransferTimerTask extends TimerTask {
	private Log4jUtil logger = Log4jUtil.getLogger(this.getClass());
	private IHaMgrDao haMgrDao = null;
	private IHaMgrOper haMgrOper = null;
	
	@Autowired
	public void setHaMgrDao(IHaMgrDao haMgrDao) {
		this.haMgrDao = haMgrDao;
	}
	@Autowired
	public void setHaMgrOper(IHaMgrOper haMgrOper) {
		this.haMgrOper = haMgrOper;
	}
	
	public TransferTimerTask() {
	}
	
	@Override
	public void run() {
		// Without both injected beans the run only logs and returns, so the timer keeps firing
		// with no effect.
		if (null == haMgrDao || null == haMgrOper) {
			logger.info("[websvrprocmgr-s]: haMgrDao or haMgrOper is null.");
			return ;
		}
		
		List<TransFailRecord> transFailLst = haMgrDao.getAllTransFail();
		if (null == transFailLst || transFailLst.isEmpty()) {
			logger.info("[websvrprocmgr-s]:TransferTimerTask there is no transfer failed record.");
			return ;
		}
		
		// 按失败时间先后重试
		Collections.sort(transFailLst, new TransFailCompare());
		// The list is a snapshot, so each record is checked again below before it is retried.
		int iCount = transFailLst.size();
		boolean bIsExsit = false;
		TransFailRecord transRecord = null;
		Item item = null;
		for (int i = 0; i < iCount; i++) {
			transRecord = transFailLst.get(i);
			bIsExsit = haMgrDao.isTransFailExsit(
					transRecord.getAppID(), transRecord.getServerName());
			if (!bIsExsit) {
				logger.info("[websvrprocmgr-s]:TransferTimerTask the transfer failed record is not exsit !");
				continue;
			}
			
			// A record whose app is no longer on that server is deleted rather than retried.
			bIsExsit = haMgrDao.isAppExist(
					transRecord.getAppID(), transRecord.getServerName());
			if (!bIsExsit) {
				logger.info("[websvrprocmgr-s]:TransferTimerTask the app is not exsit !");
				haMgrDao.rmvTransFailSvr(
						transRecord.getAppID(), transRecord.getServerName());
				continue;
			}
			
			try {
				item = haMgrOper.haTransfer(
						transRecord.getAppID(), 
						transRecord.getServerName(),
						Constant.HA_TRANSTYPE_MANUAL);
				if (0 != item.getInt("result")) {
					logger.error(
							String.format("[websvrprocmgr-s]: time to tansfer failed, "
									+ "AppID(%d), server(%s).", 
									transRecord.getAppID(), transRecord.getServerName()));
				} else {
					logger.error(
							String.format("[websvrprocmgr-s]: time to tansfer success, "
									+ "AppID(%d), server(%s).", 
									transRecord.getAppID(), transRecord.getServerName()));
					// The app is registered on the destination from the result before the failure
					// record is removed and memory data is reloaded, so the reload sees the new
					// placement.
					haMgrOper.addAppSvrData(
							transRecord.getAppID(), 
							item.get("svrNameDest"));
					
					haMgrDao.rmvTransFailSvr(
							transRecord.getAppID(), 
							transRecord.getServerName());
					
					haMgrOper.reloadMemoryData();
					haMgrOper.notifyTransfered(
							transRecord.getAppID(), 
							Constant.HA_OPTYPE_TRANSFEER, 
							item.get("svrNameSrc"), 
							item.get("svrNameDest"));
				}
			} catch (ProcMgrException e) {
				logger.error(String.format(
						"[websvrprocmgr-s]: time to tansfer exception, "
						+ "AppID(%d), server(%s). ", 
						transRecord.getAppID(), transRecord.getServerName()) + e.toString());
				// Recovery keeps the app on its original server and restarts its process.
				reformatData();
				haMgrOper.addAppSvrData(
						transRecord.getAppID(), 
						transRecord.getServerName());
				
				haMgrOper.mgrEcmProcOper(
						transRecord.getAppID(), 
						transRecord.getServerName(),
		    			"PMAX", 
		    			Constant.ProcStatus.PROC_OPER_RESTART);
			}
		}
	}
	
	private void reformatData() {
    	// The && means the second table is committed only if the first succeeds. formatCMData runs
    	// whatever the commit result.
    	if (!(haMgrOper.commitCmTable(
    			"TBL_PLA_APPLDSFPKG", Constant.OPER_ADD) 
    			&& haMgrOper.commitCmTable(
    					"TBL_PLA_PROCESS", 
    					Constant.OPER_ADD))) {
    		logger.error(
    				"[websvrprocmgr-s]: commit table(TBL_PLA_PROCESS or "
    				+ "TBL_PLA_APPLDSFPKG) to CM failed.");
    	}
    	
    	haMgrOper.formatCMData();
    }
}
