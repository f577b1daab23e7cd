/*
 * Wraps IHaTransferLogDao with argument checks and error translation for recording, deleting and
 * querying HA transfer log entries. The two write methods reject a non-positive appID or an empty
 * server string with Constant error codes before touching the DAO. They turn a DataAccessException
 * into a ProcMgrException that carries a fixed message, while the DAO's own message goes only to
 * the log. The read methods never throw for data access problems and return null instead, so a
 * null result can mean invalid input or a failed query.
 */
package com.welrivex.hamgr.model.impl;

import com.welrivex.hamgr.dao.IHaTransferLogDao;
import com.welrivex.hamgr.model.IHaTransferLogOper;
import com.welrivex.module.hamgr.TransferLogInfo;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

public class HaTransferLogOperImpl implements IHaTransferLogOper
{
    private Log4jUtil logger =Log4jUtil.getLogger(HaTransferLogOperImpl.class);
    
    /**
     * Injected by Spring; every method delegates to it after its checks.
     */
    private IHaTransferLogDao haTransferLogDao = null;
    
    /**
     * @param haTransferLogDao the haTransferLogDao to set
     */
    @Autowired
    public void setHaTransferLogDao(IHaTransferLogDao haTransferLogDao)
    {
        this.haTransferLogDao = haTransferLogDao;
    }

    /* (non-Javadoc)
     * @see com.welrivex.hamgr.model.IHaTransferLogOper#addTransferLog(int, java.lang.String, java.lang.String)
     */
    @Override
    public int addTransferLog(int appID,
                                   String srcServerStr,
                                   String redServerStr) throws ProcMgrException
    {
        logger.debug("[websvrprocmgr-s]:(addTransferLog) Add transfer log begin.");
        // Bad input is reported as a return code, not an exception; for example, appID 0 returns
        // Constant.ERROR_APPID_NOTEXIST.
        if (appID <= 0)
         {
             logger.error("[websvrprocmgr-s]: Illegal appID[" + appID + "] parameter.");
             return Constant.ERROR_APPID_NOTEXIST;
         }
         
         // Only emptiness is checked, with null or "" rejected; unlike the server config class,
         // whether the server exists is not looked up.
         if (StringUtils.isEmpty(srcServerStr))
         {
             logger.error("[websvrprocmgr-s]: Illegal srcServerStr[" + srcServerStr + "] parameter.");
             return Constant.ERROR_SERVER_NOTEXIST;
         }
         
         if (StringUtils.isEmpty(redServerStr))
         {
             logger.error("[websvrprocmgr-s]: Illegal redServerStr[" + redServerStr + "] parameter.");
             return Constant.ERROR_SERVER_NOTEXIST;
         }
        int log = -1;
        try
        {
            // Only DataAccessException is caught, so any other runtime exception from the DAO
            // propagates unchanged.
            log = haTransferLogDao.addTransferLog(appID, srcServerStr, redServerStr);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrprocmgr-s]: Data access exception("+e.getMessage()+")");
            // The thrown exception carries a fixed text and does not chain the cause, so the
            // details survive only in the log line above.
            throw new ProcMgrException("Data access exception");
        }
        logger.debug("[websvrprocmgr-s]:(addTransferLog) Add transfer log end.");
        return log;
    }

    /* (non-Javadoc)
     * @see com.welrivex.hamgr.model.IHaTransferLogOper#delTransferLog(int, java.lang.String)
     */
    @Override
    public int delTransferLog(int appID,  String serverStr) throws ProcMgrException
    {
        logger.debug("[websvrprocmgr-s]:(delTransferLog) Delete transfer log begin.");
        if (appID <= 0)
         {
             logger.error("[websvrprocmgr-s]: Illegal appID[" + appID + "] parameter.");
             return Constant.ERROR_APPID_NOTEXIST;
         }
         
         // An empty serverStr returns Constant.ERROR_SERVER_NOTEXIST before any delete is tried.
         if (StringUtils.isEmpty(serverStr))
         {
             logger.error("[websvrprocmgr-s]: Illegal serverStr[" + serverStr + "] parameter.");
             return Constant.ERROR_SERVER_NOTEXIST;
         }
        int log = -1;
        try
        {
            // The DAO's result is returned as-is; -1 remains only if the call threw, and that path
            // throws rather than returns.
            log = haTransferLogDao.delTransferLog(appID, serverStr);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrprocmgr-s]: Data access exception("+e.getMessage()+")");
            throw new ProcMgrException("Data access exception");
        }
        logger.debug("[websvrprocmgr-s]:(delTransferLog) Delete transfer log end.");
        return log;
    }

    /* (non-Javadoc)
     * @see com.welrivex.hamgr.model.IHaTransferLogOper#getSrcServerName(int, java.lang.String)
     */
    @Override
    public String getSrcServerName(int appID,  String redServerStr)
    {
        logger.debug("[websvrprocmgr-s]:(getSrcServerName) Get src server name begin.");
        if (appID <= 0)
         {
             logger.error("[websvrprocmgr-s]: Illegal appID[" + appID + "] parameter.");
             return null;
         }
         
         if (StringUtils.isEmpty(redServerStr))
         {
             logger.error("[websvrprocmgr-s]: Illegal redServerStr[" + redServerStr + "] parameter.");
             return null;
         }
        // The initial "" is always overwritten, either by the DAO result or by null on failure.
        String serverName = "";
        try
        {
            serverName = haTransferLogDao.getSrcServerName(appID, redServerStr);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrprocmgr-s]: Data access exception("+e.getMessage()+")");
            // A data access failure returns null, the same value as invalid input, so callers
            // cannot tell the two apart.
            serverName=null;
        }
        logger.debug("[websvrprocmgr-s]:(getSrcServerName) Get src server name end.");

        return serverName;
    }

    /* (non-Javadoc)
     * @see com.welrivex.hamgr.model.IHaTransferLogOper#getTransferLogInfo(int, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public List<TransferLogInfo> getTransferLogInfo(int appID,  String serverStr, String beginDate,
        String endDate)
    {
        logger.debug("[websvrprocmgr-s]:(getTransferLogInfo) Get transfer log begin.");
        List<TransferLogInfo> infoList = null;
        try
        {
            // Unlike the other methods, this one passes appID, serverStr and both date strings to
            // the DAO without any check.
            infoList = haTransferLogDao.getTransferLogInfo(appID, serverStr, beginDate, endDate);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrprocmgr-s]: Data access exception("+e.getMessage()+")");
        }catch(Exception e)
        {
            // This catch-all means any failure, not only data access, leaves infoList null.
            logger.error("[websvrprocmgr-s]: Query transfer log exception("+e.getMessage()+")");
        }
        logger.debug("[websvrprocmgr-s]:(getTransferLogInfo) Get transfer log end.");
        // null means the query failed, while a successful query returns whatever list the DAO
        // produced.
        return infoList;
    }

}
