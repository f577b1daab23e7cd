/*
 * Records and reads application server transfers in TBL_PLA_CLUSTERDYN through a Spring
 * SimpleJdbcTemplate that is built when the data source is injected, so setDataSource must run
 * before any other method. Inserted rows always carry I_STATUS 1, and every delete, lookup and
 * count here only considers rows with that status. Each single-record method checks its server
 * name first and returns -1 or null without touching the database when it is empty. Every
 * DataAccessException is logged and rethrown. getTransferLogInfo builds its WHERE clause from
 * whichever filters are supplied.
 */
package com.welrivex.hamgr.dao.impl;

import com.welrivex.hamgr.dao.IHaTransferLogDao;
import com.welrivex.module.hamgr.TransferLogInfo;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;
import com.welrivex.util.ProcUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The only instance state is jdbcTemplate, which every method shares; it stays null until
 * setDataSource is called.
 */
public class HaTransferLogDaoImpl implements IHaTransferLogDao
{
    /**
     * ADD_TRANSFER_LOG_SQL
     */
    private static final String ADD_TRANSFER_LOG_SQL = "INSERT INTO TBL_PLA_CLUSTERDYN"
            + "(I_APPID, SV_TRANSFER_FROM, SV_TRANSFER_TO, SV_TRANSFER_TIME, I_STATUS)"
            + " VALUES(?, ?, ?, ?, 1)";
    
    /**
     * DEL_TRANSFER_LOG_SQL
     */
    private static final String DEL_TRANSFER_LOG_SQL = "DELETE FROM TBL_PLA_CLUSTERDYN"
            + " WHERE I_APPID = ? AND ( SV_TRANSFER_FROM = ? OR SV_TRANSFER_TO = ?)"
            + " AND I_STATUS = 1";
    
    /**
     * QUERY_SERVER_FROM_SQL
     */
    private static final String QUERY_SERVER_FROM_SQL = "SELECT SV_TRANSFER_FROM FROM TBL_PLA_CLUSTERDYN "
            + "WHERE I_APPID = ? AND SV_TRANSFER_TO = ? AND I_STATUS = 1";
    
    /**
     * STR_JUDGE_TRAN
     */
    private static final String STR_JUDGE_TRAN = "SELECT COUNT(1) FROM TBL_PLA_CLUSTERDYN WHERE " 
        + "SV_TRANSFER_FROM = ? AND I_APPID = ? AND I_STATUS = 1";
    
    /**
     * QUERY_ALL_TRANSFER_SQL
     */
    private static final String QUERY_ALL_TRANSFER_SQL = "SELECT I_APPID, SV_TRANSFER_FROM, "
            + "SV_TRANSFER_TO, SV_TRANSFER_TIME FROM TBL_PLA_CLUSTERDYN "
            + " WHERE I_STATUS = 1 ";
    
    /**
     * logger
     */
    private static final Log4jUtil logger = Log4jUtil.getLogger(HaTransferLogDaoImpl.class);
    
    /**
     * jdbcTemplate
     */
    private SimpleJdbcTemplate jdbcTemplate = null;
    
    /**
     * 设置数据源
     *
     * @param  dataSource  数据源
     */
    @Autowired
    public void setDataSource(DataSource dataSource)
    {   
        // Each DAO method dereferences jdbcTemplate, so calling one before this injection fails
        // with a NullPointerException.
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }
    
    /**
     * <p>method	: addTransferLog</p>
     * <p>Description		: 在转移表里记入一笔日志</p>
     * @param appID		应用服务号
     * @param srcServerStr		转移前服务器
     * @param redServerStr		转移后服务器
     * @return			0 成功，其它失败
     * @throws DataAccessException
     *
     */
    @Override
    public int addTransferLog(int appID, String srcServerStr, String redServerStr) throws DataAccessException
    {
        // 检查转移前服务器是否为空
        if (StringUtils.isEmpty(srcServerStr))
        {
            logger.error("[websvrprocmgr-s]: srcServer is empty(Add Transfer info to DB).");
            // A -1 here means the insert was never attempted; on success callers get 0, never the
            // row count.
            return -1;
        }

        // 检查转移后服务器是否为空
        if (StringUtils.isEmpty(redServerStr))
        {
            logger.error("[websvrprocmgr-s]: redServer is empty(Add Transfer info to DB).");
            return -1;
        }

        // Only the SQL text with its placeholders is logged, not the bound values.
        logger.info("[websvrprocmgr-s]: Add transfer log sql is: " + ADD_TRANSFER_LOG_SQL);
        int iRet = -1;
        // Values bind in placeholder order: appID, source server, target server, then the current
        // time from ProcUtils.getCurrentTime(). The status is fixed to 1 in the SQL, so the new
        // row becomes visible to the delete, lookup and count queries.
        try
        {
            // 执行sql语句，获取影响到的数目值
            iRet = jdbcTemplate.update(ADD_TRANSFER_LOG_SQL, new Object[] { appID, srcServerStr,
                    redServerStr, ProcUtils.getCurrentTime() });
        }
        catch (DataAccessException e)
        {
            // 执行sql语句异常，抛出
            logger.error("[websvrprocmgr-s] Add transfer log to TBL_PLA_CLUSTERDYN exception:" + e.getMessage());
            // The exception is rethrown rather than mapped to -1, so -1 only means invalid input
            // or no inserted row.
            throw e;
        }
        // update returns the number of affected rows; a single-row insert normally yields 1, and 0
        // or less is reported as -1.
        if (0 >= iRet)
        {
            logger.error("[websvrprocmgr-s]: Add transfer log to table failed, iRet: " + iRet);
            return -1;
        }
        logger.info("[websvrprocmgr-s]: Add transfer log to table success, iRet: " + iRet);
        return 0;
    }
    
    /**
     * <p>method	: delTransferLog</p>
     * <p>Description		: 从转移表删除指定服务器的数据</p>
     * @param appID		应用ID
     * @param serverStr	指定服务器名称
     * @return			0 正常； -1 失败
     * @throws DataAccessException
     *
     */
    @Override
    public int delTransferLog(int appID, String serverStr) throws DataAccessException
    {
        // 指定服务器为空，直接返回失败
        if (StringUtils.isEmpty(serverStr))
        {
            logger.error("[websvrprocmgr-s]: srcServer or redServer is empty(Delete Transfer log from DB).");
            return -1;
        }

        logger.info("[websvrprocmgr-s]: Delete transfer log sql is: " + DEL_TRANSFER_LOG_SQL);
        int iRet = -1;
        // serverStr is bound twice because the delete matches rows where the server is either
        // source or target. For example, deleting "B" for one appID removes both A→B and B→C rows
        // that have status 1.
        try
        {
            // 执行sql语句，获取影响到的数目值
            iRet = jdbcTemplate.update(DEL_TRANSFER_LOG_SQL, new Object[] { appID, serverStr, serverStr });
        }
        catch (DataAccessException e)
        {
            // 执行sql语句异常，抛出
            logger.error("[websvrprocmgr-s] Delete transfer log from TBL_PLA_CLUSTERDYN exception:" + e.getMessage());
            throw e;
        }
        // Only a negative count fails. Deleting when no matching row exists returns 0, which
        // differs from addTransferLog, where 0 rows means failure.
        if (0 > iRet)
        {
            logger.error("[websvrprocmgr-s]: Delete transfer log from table failed, iRet: " + iRet);
            return -1;
        }
        logger.info("[websvrprocmgr-s]: Delete transfer log from table success, iRet: " + iRet);
        return 0;
    }
    
    /**
     * <p>method	: getSrcServerName</p>
     * <p>Description		: 获取指定服务器转移前的服务器名称</p>
     * @param appID			应用ID
     * @param redServerStr	指定服务器名称
     * @return				重定向之前的服务器名称
     * @throws DataAccessException
     *
     */
    @Override
    public String getSrcServerName(int appID, String redServerStr) throws DataAccessException
    {
        // 转移后的服务器为空，直接返回null
        if (StringUtils.isEmpty(redServerStr))
        {
            logger.error("[websvrprocmgr-s]: redServer is empty(Get srcServer from DB).");
            // Empty input yields null, while a valid name with no matching row yields "" below, so
            // callers can tell the two cases apart.
            return null;
        }

        logger.info("[websvrprocmgr-s]: Get srcServer sql is: " + QUERY_SERVER_FROM_SQL);
        List<String> serverNameList = null;
        // The parameters bind as appID and then redServerStr, matching the order of I_APPID and
        // SV_TRANSFER_TO in the SQL.
        try
        {
            // 执行sql语句，查询转移前的服务器名称
            serverNameList = this.jdbcTemplate.query(QUERY_SERVER_FROM_SQL, 
                    new RowMapper<String>()
                                              {
                                                  @Override
                                                  public String mapRow(ResultSet rs, int rowNum) throws SQLException
                                                  {
                                                      return rs.getString("SV_TRANSFER_FROM");
                                                  }
                                              }, new Object[]{appID, redServerStr});
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrprocmgr-s]: Execute query sql exception: " + e.toString());
            throw e;
        }
        if (null == serverNameList || serverNameList.isEmpty())
        {
            logger.error("[websvrprocmgr-s]: This applications not transfered log.");
            return "";
        }
        // When several status-1 rows point to the same target, only the first is returned. The
        // query has no ORDER BY, so the database decides which row comes first.
        String serverNameStr = serverNameList.get(0);
        logger.debug("[websvrprocmgr-s]: The server name of before transfer:" + serverNameStr);
        return serverNameStr;
    }
    
    /**
     * 判断一个服务器是否被重定向已经指定的应用服务.
     * @param iAppID 应用ID
     * @param strSrvName 服务器名称
     * @return 是:1 否:2 错误:-1
     * @throws DataAccessException 
     **/
    @Override
    public int isTransfered (int iAppID,String strSrvName) throws DataAccessException
    {
        logger.debug("[websvrprocmgr-s]: HaTransferLogDaoImpl:isTransfered begin.");
        if (StringUtils.isEmpty(strSrvName))
        {
            logger.error("[websvrprocmgr-s]: strSrvName is empty.");
            // Returns -1 without querying, which is distinct from both state constants returned
            // below.
            return -1;
        }
        
        logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).",STR_JUDGE_TRAN));
        int iRet = -1;
        try
        {
           // The bind order is strSrvName then iAppID, because SV_TRANSFER_FROM comes before
           // I_APPID in STR_JUDGE_TRAN. The count only covers rows where this server is the
           // source.
           iRet = this.jdbcTemplate.queryForInt(STR_JUDGE_TRAN, new Object[]{strSrvName,iAppID});
        }
        catch(DataAccessException e)
        {
            logger.error("[websvrprocmgr-s] Execute query sql exception:" + e.getMessage());
            throw e;
        }
        
        // Any positive count, whether 1 or several duplicate rows, is treated as transferred; a
        // count of 0 gives the untransferred constant.
        if (0 < iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]: the server has transfered, sql(%s), iRet(%d).",STR_JUDGE_TRAN,iRet));
            return Constant.HA_STATE_TRANSFERED;
        }
        logger.debug(String.format("[websvrprocmgr-s]: the server has not transfered, sql(%s), iRet(%d).",STR_JUDGE_TRAN,iRet));
        return Constant.HA_STATE_UNTRANSFERED;
    }
    
    /**
     * getTransferLogInfo
     * @param appID
     * @param serverStr
     * @param beginDate
     * @param endDate
     * @return
     * @throws Exception
     */
    @Override
    public List<TransferLogInfo> getTransferLogInfo(int appID, String serverStr,
            String beginDate, String endDate) throws Exception
    {
        // The base query already ends in WHERE I_STATUS = 1, so every optional filter below is
        // appended as an AND clause.
        StringBuffer strBuffer = new StringBuffer(QUERY_ALL_TRANSFER_SQL);
        
        // 构造查询sql的查询条件
        MapSqlParameterSource sqlParam = new MapSqlParameterSource();
        // An appID of 0 or below disables the application filter. With appID 0 and all strings
        // empty, the query returns every status-1 row.
        if (0 < appID)
        {
            strBuffer.append(" AND I_APPID = :appID ");
            sqlParam.addValue("appID", appID);
        }
        if (!StringUtils.isEmpty(serverStr))
        {
            // The server filter matches the source column only, so transfers into serverStr are
            // not returned.
            strBuffer.append(" AND SV_TRANSFER_FROM = :serverStr ");
            sqlParam.addValue("serverStr", serverStr);
        }

        if (!StringUtils.isEmpty(beginDate))
        {
            // Both the stored text and beginDate are parsed with the same to_date pattern, so
            // beginDate must use that layout. The comparison is inclusive.
            strBuffer.append(" AND to_date(SV_TRANSFER_TIME,'yyyy-mm-dd hh24:mi:ss') "
                    + ">= to_date(:beginDate,'yyyy-mm-dd hh24:mi:ss') ");
            sqlParam.addValue("beginDate", beginDate);
        }

        if (!StringUtils.isEmpty(endDate))
        {
            // The upper bound is inclusive too. A row whose time equals endDate to the second is
            // included.
            strBuffer.append(" AND to_date(SV_TRANSFER_TIME,'yyyy-mm-dd hh24:mi:ss') "
                    + "<= to_date(:endDate,'yyyy-mm-dd hh24:mi:ss') ");
            sqlParam.addValue("endDate", endDate);
        }
        logger.debug(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:queryModuleFromTbl: "
                + "the query sql of transferLog is (%s).",
                strBuffer.toString()) + "params: " + sqlParam.toString());
        List<TransferLogInfo> lstInfos = null;
        // The named placeholders :appID, :serverStr, :beginDate and :endDate must match the keys
        // added to sqlParam. A placeholder appended without its value would fail at execution.
        try
        {
            // 执行sql方法
            lstInfos = this.jdbcTemplate.query(strBuffer.toString(), 
                    new RowMapper<TransferLogInfo>(){
                        @Override
                        public TransferLogInfo mapRow(ResultSet rs, int rowNum) throws SQLException
                        {
                            // One TransferLogInfo is built per row, and the transfer time is kept
                            // as the raw stored string.
                            TransferLogInfo mInfo = new TransferLogInfo();
                            mInfo.setAppID(rs.getInt("I_APPID"));
                            mInfo.setFromServer(rs.getString("SV_TRANSFER_FROM"));
                            mInfo.setToServer(rs.getString("SV_TRANSFER_TO"));
                            mInfo.setTransferTime(rs.getString("SV_TRANSFER_TIME"));
                            return mInfo;
                        }
                    },
                    sqlParam);
        }
        catch (DataAccessException e)
        {
            logger.error("[websvrprocmgr-s] Execute query sql exception:" + e.getMessage());
            throw e;
        }
        catch(Exception e)
        {
            logger.error("[websvrprocmgr-s] Execute query sql exception:" + e.getMessage());
            throw e;
        }
        // When no row matches, this is the list the template returns from the query, which is
        // normally empty rather than null.
        return lstInfos;
    }
    
}
