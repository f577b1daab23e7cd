/*
 * Stand-in for the framework's message header of the link to the agents on the managed servers
 * (not available here).
 */
package com.welrivex.extern.comm;

public class MsgHeader
{
    int appid;

    int moduleId;

    int pid;

    int requestId;

    int result = -1;

    public int getAppid()
    {
        return appid;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public int getPid()
    {
        return pid;
    }

    public int getRequestId()
    {
        return requestId;
    }

    public int getResult()
    {
        return result;
    }
}
