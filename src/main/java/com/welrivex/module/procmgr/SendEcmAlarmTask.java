/*
 * Timer task that keeps calling the operation's sendEcmAlarm until it returns 0, then cancels
 * itself so the alarm is sent once. Any other return value, or an exception, leaves the task
 * scheduled, and it tries again next period.
 */
package com.welrivex.module.procmgr;

import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.util.Log4jUtil;

import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class SendEcmAlarmTask extends TimerTask {

	private static final Log4jUtil logger = Log4jUtil.getLogger(SendEcmAlarmTask.class);
	
	private IProcMgrOper procOperation = null;
	
	@Autowired
	public void setProcOperation(IProcMgrOper procOperation) {
		this.procOperation = procOperation;
	}
	
	public void run(){
		if(null == procOperation){
			logger.error("[websvrprocmgr-s]:SendEcmAlarmTask:run: procOperation is null.");
			return;
		}
		
		try{
			logger.error("[websvrprocmgr-s]:SendEcmAlarmTask:run::begin===========");
			//调用发送ECM告警接口
			if(0 == procOperation.sendEcmAlarm()){
				logger.error("[websvrprocmgr-s]:SendEcmAlarmTask:run: send ECM Alarm success.");
				// cancel() stops later runs of a repeating task; false means it was not scheduled
				// or had already been cancelled.
				if(!cancel()){
					logger.error("[websvrprocmgr-s]:SendEcmAlarmTask:run: cancel the timertask failed.");
				}else{
					logger.error("[websvrprocmgr-s]:SendEcmAlarmTask:run: cancel the timertask sucess.");
				}
			}else{
				logger.error("[websvrprocmgr-s]:SendEcmAlarmTask:run: send ECMAlarm failed.");
			}
		}catch(Exception e){
			logger.error("[websvrprocmgr-s]SendEcmAlarmTask: run() exception.", e);
		}
	}
}
