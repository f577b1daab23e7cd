/*
 * Timer task that limits how long the auto query may stay on. While the operation's auto-query
 * flag is set, each tick raises a timeout count, and once that count reaches
 * Constant.AUTO_QUERY_TIMEOUT the task clears the flag. The task never cancels itself, so with the
 * flag off each tick only logs and returns.
 */
package com.welrivex.module.procmgr;

import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class WatchAutoRunTask extends TimerTask {

	private static final Log4jUtil logger = Log4jUtil.getLogger(WatchAutoRunTask.class);
	
	private IProcMgrOper procOperation = null;
	
	@Autowired
	public void setProcOperation(IProcMgrOper procOperation)
	{
		this.procOperation = procOperation;
	}

	@Override
	public void run() {
		try
		{
			//auto qry is not running
			if(!procOperation.isAutoQryRun()){
				logger.info("[websvrprocmgr-s]:WatchAutoRunTask:run: the auto query task is not running.");
				return;
			}
			
			//stop the auto query after 12 watch periods
			if(procOperation.getAutoRunTimeOut() >= Constant.AUTO_QUERY_TIMEOUT){
				// A tick that finds the count already at or past the limit clears the flag without
				// raising the count further.
				logger.debug("[websvrprocmgr-s]:WatchAutoRunTask:run: watch time out, stop auto query.");
				procOperation.setAutoQryRun(false);
			}else{
				logger.info("[websvrprocmgr-s]:WatchAutoRunTask:run: time out times increased.");
				procOperation.increaseRunTimeOut();
			}
		}catch(Exception e){
			logger.error(String.format("[websvrprocmgr-s]WatchAutoRunTask: run() exception (%s).", e.toString()));
		}
		
	}

}
