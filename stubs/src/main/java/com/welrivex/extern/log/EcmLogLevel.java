/*
 * Stand-in for the framework's log level (not available here): NOTICE, between INFO and WARN.
 */
package com.welrivex.extern.log;

import org.apache.log4j.Level;

public class EcmLogLevel extends Level
{
    private static final long serialVersionUID = 1L;

    public static final EcmLogLevel NOTICE_LEVEL = new EcmLogLevel(25000, "NOTICE", 5);

    protected EcmLogLevel(int level, String name, int syslogLevel)
    {
        super(level, name, syslogLevel);
    }
}
