/*
 * Starts the software-management background jobs on three Spring-injected timers: registration
 * with hardware management, the one-pass automatic PMAP/SWMP add, and periodic software
 * synchronisation. The setters must have run before run() is called, since run() only reads those
 * fields and schedules each task on its paired timer. Each job sits in its own try block, so a
 * null bean or an IllegalStateException for one job does not stop the others from being scheduled.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Timer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class RegisterThread extends Thread {
	
	private static final Log4jUtil logger = Log4jUtil.getLogger(RegisterThread.class);
	
	private Timer swmMgrTimer = null;
	private RegistTimerTask rTimerTask = null;
	
	private Timer autoAddProcTimer = null;
	private AddProcTimerTask addProcTimerTask = null;
	
	private Timer swmSynchTimer = null;
	private SoftWareSynchroTimerTask swmSynchTask = null;
	
	/**
	 * configure registering timer
	 * @param swmMgrTimer
	 */
	@Autowired
	@Qualifier("swmMgrTimer")
	public void setSwmMgrTimer(Timer swmMgrTimer){
		this.swmMgrTimer = swmMgrTimer;
	}
	
	/**
	 * configure registering task
	 * @param timerTask
	 */
	@Autowired
	public void setrTimerTask(RegistTimerTask timerTask){
		this.rTimerTask = timerTask;
	}
	
	/**
	 * configure auto add pmap and swmp 
	 * @param autoAddProcTimer
	 */
	@Autowired
	@Qualifier("autoAddProcTimer")
	public void setAutoAddProcTimer(Timer autoAddProcTimer){
		this.autoAddProcTimer = autoAddProcTimer;
	}
	
	/**
	 * configure AddProcTimerTask 
	 * @param addProcTimerTask
	 */
	@Autowired
	public void setAddProcTimerTask(AddProcTimerTask addProcTimerTask){
		this.addProcTimerTask = addProcTimerTask;
	}
	
	/**
	 * configure auto synchro pmap and swmp
	 * @param swmSynchTimer
	 */
	@Autowired
	@Qualifier("swmSynchTimer")
	public void setSwmSynchTimer(Timer swmSynchTimer){
		this.swmSynchTimer = swmSynchTimer;
	}
	
	/**
	 * configure SoftWareSynchroTimerTask 
	 * @param swmSynchTask
	 */
	@Autowired
	public void setSwmSynchTask(SoftWareSynchroTimerTask swmSynchTask){
		this.swmSynchTask = swmSynchTask;
	}
	
	public void run(){
		try
		{
			if((null == swmMgrTimer) || (null == rTimerTask))
			{
				logger.error("[websvrprocmgr-s]:RegisterThread:run: swmMgrTimer or rTimerTask is null.");
			}
			else
			{
				// Registration and the automatic add both first fire after one TIME_DELAY and
				// repeat at that period until their tasks cancel themselves on success.
				swmMgrTimer.scheduleAtFixedRate(rTimerTask, Constant.TIME_DELAY, Constant.TIME_DELAY);
			}
		}
		catch(IllegalStateException e)
		{
			logger.error("[websvrprocmgr-s]:RegisterThread:run: swmMgrTimer is over.");
		}
		
		try{
			// A timer refuses a task that is already scheduled or cancelled with
			// IllegalStateException, so a second run() on the same beans only logs in these catch
			// blocks.
			if((null == autoAddProcTimer) || (null == addProcTimerTask)){
				logger.error("[websvrprocmgr-s]:RegisterThread:run: autoAddProcTimer or addProcTimerTask is null.");
			}else{
				autoAddProcTimer.scheduleAtFixedRate(addProcTimerTask, Constant.TIME_DELAY, Constant.TIME_DELAY);
			}
		}catch(IllegalStateException e){
			logger.error("[websvrprocmgr-s]:RegisterThread:run: autoAddProcTimer is over.");
		}
		try{
			if((null==swmSynchTimer) || (null==swmSynchTask)) {
				logger.error("[websvrprocmgr-s]:RegisterThread:run: autoAddProcTimer or addProcTimerTask is null.");
			}else{
				// The synchronisation delay and period are fixed at 120000 ms, two minutes, and do
				// not follow Constant.TIME_DELAY.
				swmSynchTimer.scheduleAtFixedRate(swmSynchTask, 120000, 120000);
			}
		}catch(IllegalStateException e){
			logger.error("[websvrprocmgr-s]:RegisterThread:run: autoAddProcTimer is over.");
		}

	}
}
