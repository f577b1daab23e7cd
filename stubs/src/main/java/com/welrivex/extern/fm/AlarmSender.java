/*
 * Stand-in for the fault-management server (not available here): it logs each alarm with its
 * fields and reports it sent.
 */
package com.welrivex.extern.fm;

import org.apache.log4j.Logger;

public class AlarmSender implements IAlarmSender
{
    private static final Logger LOG = Logger.getLogger(AlarmSender.class);

    @Override
    public int sendAlarm(AlarmModel alarm)
    {
        LOG.info("FM stand-in: alarm " + alarm);
        return 0;
    }
}
