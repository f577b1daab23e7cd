/*
 * Stand-in for the alarm of the fault-management server's client (not available here): its ids
 * and the fields appended to it, strings cut to the given length.
 */
package com.welrivex.extern.fm;

import java.util.LinkedHashMap;
import java.util.Map;

public class AlarmModel
{
    private final int appId;

    private final int alarmId;

    private final int alarmType;

    private final int level;

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public AlarmModel(int appId, int alarmId, int alarmType, int level)
    {
        this.appId = appId;
        this.alarmId = alarmId;
        this.alarmType = alarmType;
        this.level = level;
    }

    public void appendInt(String name, int value)
    {
        fields.put(name, String.valueOf(value));
    }

    public void appendEnum(String name, int value)
    {
        fields.put(name, String.valueOf(value));
    }

    public void appendString(String name, String value, int length)
    {
        fields.put(name, value == null || value.length() <= length ? value : value.substring(0, length));
    }

    @Override
    public String toString()
    {
        return String.format("AlarmModel[appId=%d, alarmId=%d, alarmType=%d, level=%d, fields=%s]", appId,
            alarmId, alarmType, level, fields);
    }
}
