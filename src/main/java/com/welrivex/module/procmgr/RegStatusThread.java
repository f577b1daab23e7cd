/*
 * Starts three periodic jobs on Spring-injected timers: status collection, the auto-query watchdog
 * and the ECM alarm sender. Spring fills the timer and task fields through the setters, and run()
 * must come after that, because it only reads those fields and hands each task to its paired
 * timer. The thread does nothing once run() returns; the tasks then execute on their timers' own
 * threads. Each job is scheduled in its own try block, so a missing bean or a timer refusing one
 * task does not stop the next job from being scheduled.
 */
package com.welrivex.module.procmgr;

import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Timer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class RegStatusThread extends Thread {
	
	private static final Log4jUtil logger = Log4jUtil.getLogger(RegStatusThread.class);
	
	/**
	 * Each timer pairs with the task field in the same position below; a null in either half of a
	 * pair skips that job.
	 */
	private Timer tStatusTimer = null;
	private Timer watchAutoQryProcTimer = null;
	private Timer sendEcmAlarmTimer = null;
	
	private RegStatusTimerTask rStatusTask = null;
	private WatchAutoRunTask watchAutoRunTask = null;
	private SendEcmAlarmTask sendEcmAlarmTask = null;
	
	/**
	 * configure periodic status collecting  timer
	 * @param statusTimer
	 */
	@Autowired
	@Qualifier("tStatusTimer")
	public void setSwmMgrTimer(Timer statusTimer){
		this.tStatusTimer = statusTimer;
	}
	
	/**
	 * configure periodic status collecting task
	 * @param statusTask
	 */
	@Autowired
	public void setrTimerTask(RegStatusTimerTask statusTask){
		this.rStatusTask = statusTask;
	}
	
	/**
	 * configure auto query watching timer
	 * @param watchAutoQryProcTimer
	 */
	@Autowired
	@Qualifier("watchAutoQryProcTimer")
	public void setWatchAutoQryProcTimer(Timer watchAutoQryProcTimer){
		this.watchAutoQryProcTimer = watchAutoQryProcTimer;
	}
	
	/**
	 * configure auto query watching task
	 * @param watchAutoRunTask
	 */
	@Autowired
	public void setWatchAutoRunTask(WatchAutoRunTask watchAutoRunTask){
		this.watchAutoRunTask = watchAutoRunTask;
	}
	
	/**
	 * configure ECM alarm sending timer
	 * @param sendEcmAlarmTimer
	 */
	@Autowired
	@Qualifier("sendEcmAlarmTimer")
	public void setSendEcmAlarmTimer(Timer sendEcmAlarmTimer){
		this.sendEcmAlarmTimer = sendEcmAlarmTimer;
	}
	
	/**
	 * configure ECM alarm sending task
	 * @param sendEcmAlarmTask
	 */
	@Autowired
	public void setSendEcmAlarmTask(SendEcmAlarmTask sendEcmAlarmTask){
		this.sendEcmAlarmTask = sendEcmAlarmTask;
	}
	
	public void run(){
		try
		{
			// Timer.scheduleAtFixedRate throws IllegalStateException when the timer or task has
			// been cancelled or the task is already scheduled, so a second run() on the same beans
			// lands in the catch blocks below.
			if((null == tStatusTimer) || (null == rStatusTask))
			{
				logger.error("[websvrprocmgr-s]:RegStatusThread:run: tStatusTimer or rTimerTask is null.");
			}
			else
			{
				// The first run comes after 180000 ms (three minutes), then every 5000
				// ms. Fixed-rate timing runs late executions back to back to catch up.
				tStatusTimer.scheduleAtFixedRate(rStatusTask, Constant.TIME_CHECKPROC_DELAY, Constant.TIME_DELAY);
			}
		}
		catch(IllegalStateException e)
		{
			logger.error("[websvrprocmgr-s]:RegStatusThread:run: tStatusTimer is over.");
		}
		
		try
		{
			logger.error("[websvrprocmgr-s]:RegStatusThread:run: watchAutoRunTask begin");
			if((null == watchAutoQryProcTimer) || (null == watchAutoRunTask))
			{
				logger.error("[websvrprocmgr-s]:RegStatusThread:run: watchAutoQryProcTimer or watchAutoRunTask is null.");
			}
			else
			{
				// The watchdog and the alarm sender both start after one TIME_DELAY and repeat at
				// that period, without the longer initial wait of the status job.
				watchAutoQryProcTimer.scheduleAtFixedRate(watchAutoRunTask, Constant.TIME_DELAY, Constant.TIME_DELAY);
			}
		}
		catch(IllegalStateException e)
		{
			logger.error("[websvrprocmgr-s]:RegStatusThread:run: watchAutoQryProcTimer is over.");
		}
		
		try
		{
			logger.error("[websvrprocmgr-s]:RegStatusThread:run: sendEcmAlarmTimer begin.");
			if((null == sendEcmAlarmTimer) || (null == sendEcmAlarmTask))
			{
				logger.error("[websvrprocmgr-s]:RegStatusThread:run: sendEcmAlarmTimer or sendEcmAlarmTask is null.");
			}
			else
			{
				sendEcmAlarmTimer.scheduleAtFixedRate(sendEcmAlarmTask, Constant.TIME_DELAY, Constant.TIME_DELAY);
			}
		}
		catch(IllegalStateException e)
		{
			logger.error("[websvrprocmgr-s]:RegStatusThread:run: sendEcmAlarmTimer is over.");
		}
	}
}
