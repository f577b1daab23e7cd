/*
 * Stand-in for the configuration-management server (not available here): it records the tables
 * registered for commit and logs them; each commit succeeds and empties the record.
 */
package com.welrivex.extern.cm;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigService implements IConfigService
{
    private static final Logger LOG = Logger.getLogger(ConfigService.class);

    private final List<String> registered = new ArrayList<String>();

    @Override
    public synchronized boolean regOperateTable(String tableName, int operType, String condition, int sessionId,
        int taskId)
    {
        registered.add(tableName + "/" + operType);
        LOG.info(String.format("CM stand-in: registered table %s, operation %d", tableName, operType));
        return true;
    }

    @Override
    public synchronized boolean commitTable(int sessionId, int taskId)
    {
        LOG.info("CM stand-in: commit of " + registered);
        registered.clear();
        return true;
    }

    @Override
    public int checkLastCommitResult()
    {
        return 0;
    }
}
