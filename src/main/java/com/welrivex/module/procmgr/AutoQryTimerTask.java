/*
 * Timer task that asks the process manager to run its periodic module query on each tick.
 */
package com.welrivex.module.procmgr;

import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.util.Log4jUtil;

import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class AutoQryTimerTask extends TimerTask {
	private static final Log4jUtil logger = Log4jUtil.getLogger(AutoQryTimerTask.class);
	
	private IProcMgrOper procOperation = null;
	
	@Autowired
	public void setProcOperation(IProcMgrOper procOperation) {
		this.procOperation = procOperation;
	}
	
	public AutoQryTimerTask() {
	}
	
	@Override
	public void run() {
		logger.info("[websvrprocmgr-s]:AutoQryTimerTask");
		try {
			procOperation.qryModuleOnTime();
		} catch (Exception e) {
            logger.error("[websvrprocmgr-s]AutoQryTimerTask: run() exception.", e);
        }
	}

}
