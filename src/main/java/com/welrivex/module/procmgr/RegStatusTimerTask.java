/*
 * Timer task that asks the injected process-manager operation to handle timeouts each period, and
 * only logs when no operation was set.
 */
package com.welrivex.module.procmgr;

import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.util.Log4jUtil;

import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class RegStatusTimerTask extends TimerTask {

	private static final Log4jUtil logger = Log4jUtil.getLogger(RegStatusTimerTask.class);
	
	private IProcMgrOper procOperation = null;
	
	@Autowired
	public void setProcOperation(IProcMgrOper procOperation){
		this.procOperation = procOperation;
	}
	
	public void run(){
		if(null == procOperation){
			logger.error("[websvrprocmgr-s]:RegStatusTimerTask:run: procOperation is null.");
			return;
		}
		
		// An exception escaping run() would end the java.util.Timer thread and cancel every task
		// on it, so all failures are logged here instead.
		try{
			procOperation.handleTimeout();
		}catch(Exception e){
			logger.error("[websvrprocmgr-s]:RegStatusTimerTask:run: handleTimeout exception.", e);
		}
	}

}
