/*
 * Timer task that, on each run, asks the injected ISwmOper to synchronize the software list.
 * Spring supplies the operation through the setter. If it is still null, the run logs an error and
 * returns.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.swm.model.ISwmOper;
import com.welrivex.util.Log4jUtil;

import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;

public class SoftWareSynchroTimerTask extends TimerTask {

    private final static Log4jUtil logger = Log4jUtil.getLogger(SoftWareSynchroTimerTask.class);
    private ISwmOper swmMgrOper = null;

    public SoftWareSynchroTimerTask() {

    }

    @Autowired
    public void setSwmMgrOper(ISwmOper swmOper) {

        swmMgrOper = swmOper;
    }

    @Override
    public void run() {

        if (null == swmMgrOper) {
            logger.error("[websvrprocmgr-s]:SoftWareSynchroTimerTask:run: swmMgrOper is null.");
            return;
        }

        // If the task is scheduled on a java.util.Timer, an exception escaping run would end the
        // timer thread and stop all later runs, so it is logged here instead.
        try {

            swmMgrOper.softwareListSynchro();

        } catch (Exception e) {
            logger.error("[websvrprocmgr-s]SoftWareSynchroTimerTask: run() exception.", e);
        }
    }
}
