/*
 * Stand-in for the client interface of the configuration-management server (not available
 * here): tables changed are registered, then committed.
 */
package com.welrivex.extern.cm;

public interface IConfigService
{
    boolean regOperateTable(String tableName, int operType, String condition, int sessionId, int taskId);

    boolean commitTable(int sessionId, int taskId) throws EcmCMException;

    /** 0 when the last commit went through, 1 when it must be committed again. */
    int checkLastCommitResult();
}
