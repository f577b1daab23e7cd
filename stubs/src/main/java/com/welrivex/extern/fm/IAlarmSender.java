/*
 * Stand-in for the client interface of the fault-management server (not available here).
 */
package com.welrivex.extern.fm;

public interface IAlarmSender
{
    /** Returns 0 when the alarm was sent. */
    int sendAlarm(AlarmModel alarm);
}
