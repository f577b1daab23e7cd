/*
 * Timer task that retries registration with hardware management. Each run calls registToHwm, and
 * once it returns 0 the task cancels itself so no more attempts follow. A nonzero result or an
 * exception leaves it scheduled for the next period.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.swm.rely.IDependIface;
import com.welrivex.util.Log4jUtil;

import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class RegistTimerTask extends TimerTask {

	private static final Log4jUtil logger = Log4jUtil.getLogger(RegistTimerTask.class);
	
	private IDependIface swmMgrDepend = null;
	
	@Autowired
	public void setSwmMgrDepend(IDependIface swmMgrDepend)
	{
		this.swmMgrDepend = swmMgrDepend;
	}
	
	public void run()
	{
		// With no dependency injected, the task returns without cancelling, so it keeps firing and
		// logging every period.
		if(null == swmMgrDepend)
		{
			logger.info("[websvrprocmgr-s]:RegistTimerTask:run: swmMgrDepend is null.");
			return;
		}
		
		try
		{
			logger.error("[websvrprocmgr-s]:RegistTimerTask:run:begin===");
			if(0 == swmMgrDepend.registToHwm())
			{
				logger.error("[websvrprocmgr-s]:RegistTimerTask:run: register to HWM success.");
				if(!cancel())
				{
					logger.error("[websvrprocmgr-s]:RegistTimerTask:run: cancel the timertask failed.");
				}
			}
			else
			{
				logger.error("[websvrprocmgr-s]:RegistTimerTask:run: register to HWM failed.");
			}
		}
		catch(Exception e)
		{
			logger.error(String.format("[websvrprocmgr-s]RegistTimerTask: run() exception (%s).", e.toString()));
		}
	}
}
