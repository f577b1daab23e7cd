/*
 * Reads and writes HA server configuration rows in TBL_PLA_APPSERVERCFG, and reads transfer
 * sources from TBL_PLA_CLUSTERDYN, through a SimpleJdbcTemplate built from the injected
 * DataSource. Each method checks its arguments, formats a readable copy of its SQL for logging,
 * then runs a parameterized statement and catches DataAccessException so it does not escape.
 * Failures are reported in the return value: the int methods return 0 or a value on success and -1
 * or a Constant error code otherwise, while the String and List methods return null. setDataSource
 * must run before any query method, because jdbcTemplate starts as null.
 */
package com.welrivex.hamgr.dao.impl;

import com.welrivex.hamgr.dao.IHASerConfigDao;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class HASerConfigDao implements IHASerConfigDao
{
	// formatted versions of the statements, used only for logging
	private static final String SQL_ADD_SERVER_CFG = "INSERT INTO TBL_PLA_APPSERVERCFG(I_APPID,SV_SERVERNAME,I_GROUPID,I_REDUNDANCEMASK) "
			+ " values(%d,'%s',%d,%d) ";

	private static final String SQL_RMV_SERVER_CFG = "DELETE FROM TBL_PLA_APPSERVERCFG "
			+ " WHERE I_APPID = %d AND SV_SERVERNAME = '%s' ";

	private static final String SQL_QUERY_SERVER_ACTOR = "SELECT I_REDUNDANCEMASK FROM TBL_PLA_APPSERVERCFG "
			+ " WHERE I_APPID = %d AND SV_SERVERNAME = '%s'";

	private static final String SQL_QUERY_SERVER_NAME = "SELECT SV_TRANSFER_FROM FROM TBL_PLA_CLUSTERDYN "
			+ " WHERE I_APPID = %d AND SV_TRANSFER_TO = '%s' ";

	private static final String SQL_QUERY_SERVER_LIST = "SELECT SV_SERVERNAME FROM TBL_PLA_APPSERVERCFG "
			+ " WHERE I_REDUNDANCEMASK = %d AND I_APPID = %d";

	private Log4jUtil logger = Log4jUtil.getLogger(this.getClass());
	/**
	 * Built once in setDataSource and shared by every method below.
	 */
	private SimpleJdbcTemplate jdbcTemplate = null;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}

	@Override
	public int addServerCfg(int appID, String strServerName, int groupID,
			int actor) {
		logger.debug("[websvrprocmgr-s]:HASerConfigDao:addServerCfg enter.");

		// StringUtils.isEmpty rejects both null and the empty string, so neither reaches the
		// database.
		if (StringUtils.isEmpty(strServerName)) {
			logger.error("[websvrprocmgr-s]:the strServerName param is null,param check failed");
			return -1;
		}
		// Only masks 0 and 1 are ever stored; getServerActor applies the same range check when
		// reading.
		if (0 != actor && 1 != actor) {
			logger.error("[websvrprocmgr-s] the param actor is not equals 0 or 1,param check failed");
			return -1;
		}
		String strAddSrvCfgSql = String.format(SQL_ADD_SERVER_CFG, appID,
				strServerName, groupID, actor);
		logger.info("[websvrprocmgr-s] add server cfg sql:" + strAddSrvCfgSql);
		int iCount = 0;
		try {
			// The values are bound as parameters; the formatted string above is only logged, never
			// executed.
			iCount = jdbcTemplate.update(
					"INSERT INTO TBL_PLA_APPSERVERCFG(I_APPID,SV_SERVERNAME,I_GROUPID,I_REDUNDANCEMASK) values(?,?,?,?) ",
					appID, strServerName, groupID, actor);
		} catch (DataAccessException e) {
			logger.error(String.format(
					"[websvrprocmgr-s] exec sql('%s') occurs exception:'%s'",
					strAddSrvCfgSql, e.toString()));
			return -1;
		}
		// update returns the affected row count. An INSERT that reports no row is treated like an
		// exception, and both yield -1.
		if (0 >= iCount) {
			logger.error(String.format(
					"[websvrprocmgr-s] exec sql('%s') failed,return = %d,",
					strAddSrvCfgSql, iCount));
			return -1;
		}
		return 0;
	}

	@Override
	public int rmvServerCfg(int appID, String strServerName) {
		logger.debug("[websvrprocmgr-s]:HASerConfigDao:rmvServerCfg enter.");
		if (StringUtils.isEmpty(strServerName)) {
			logger.error("[websvrprocmgr-s]:the strServerName param is null,param check failed");
			return -1;
		}

		String strDelServerSql = String.format(SQL_RMV_SERVER_CFG, appID,
				strServerName);
		logger.info("[websvrprocmgr-s] rmv server cfg sql:" + strDelServerSql);
		int iRmvServerCfgCount = 0;

		try {
			iRmvServerCfgCount = jdbcTemplate.update(
					"DELETE FROM TBL_PLA_APPSERVERCFG  WHERE I_APPID = ? AND SV_SERVERNAME = ? ",
					appID, strServerName);
		} catch (DataAccessException e) {
			logger.error(String.format(
					"[websvrprocmgr-s] exec sql('%s') occurs exception:'%s'",
					strDelServerSql, e.toString()));
			return -1;
		}

		logger.info("[websvrprocmgr-s] rmv TBL_PLACLUSTERDYN data count:"
				+ iRmvServerCfgCount);

		// Zero deleted rows is reported with Constant.ERROR_SERVER_NOTEXIST rather than -1, so a
		// caller can tell a missing row from a database error. HaServerMgrControl.rmvServer tests
		// for this same constant.
		if (0 >= iRmvServerCfgCount) {
			logger.error(String
					.format("[websvrprocmgr-s] exec sql('%s') failed,return = %d",
							strDelServerSql, iRmvServerCfgCount));
			// -10: no matching row was deleted
			return Constant.ERROR_SERVER_NOTEXIST;
		}

		return 0;
	}

	@Override
	public int getServerActor(int appID, String strServerName) {
		logger.debug("[websvrprocmgr-s]:HASerConfigDao:getServerActor enter.");
		if (StringUtils.isEmpty(strServerName)) {
			logger.error("[websvrprocmgr-s]:the strServerName param is null,param check failed");
			return -1;
		}
		String strQuerySql = String.format(SQL_QUERY_SERVER_ACTOR, appID,
				strServerName);
		logger.info("[websvrprocmgr-s] query server actor sql:" + strQuerySql);
		List<Integer> serverActorList = null;
		try {
			serverActorList = jdbcTemplate.query(
					"SELECT I_REDUNDANCEMASK FROM TBL_PLA_APPSERVERCFG  WHERE I_APPID = ? AND SV_SERVERNAME = ? ",
					new RowMapper<Integer>() {
						@Override
						public Integer mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							// getInt yields 0 for a SQL NULL, so a NULL mask reads as actor 0.
							return rs.getInt("I_REDUNDANCEMASK");
						}
					}, appID, strServerName);
		} catch (DataAccessException e) {
			logger.error(String.format(
					"[websvrprocmgr-s] exec sql('%s') occurs exception:'%s'",
					strQuerySql, e.toString()));
			return -1;
		}
		// No matching row gives HA_NOT_EXIST_DATA. That is distinct from -1, which covers bad
		// input, database errors, duplicate rows and out-of-range masks.
		if (null == serverActorList || serverActorList.isEmpty()) {
			logger.error(String
					.format("[websvrprocmgr-s] query server actor(sql:'%s') resultset is null or empty.",
							strQuerySql));
			return Constant.HA_NOT_EXIST_DATA;
		}
		// Several rows for one app and server name are treated as an error instead of picking one
		// of them.
		if (1 < serverActorList.size()) {
			logger.error(String.format(
					"[websvrprocmgr-s] query server actor(sql:'%s') resultset is not equals 1.",
					strQuerySql));
			return -1;
		}
		int iActor = serverActorList.get(0);
		logger.info("[websvrprocmgr-s] the server actor is :" + iActor);

		// Together with the checks above, this means callers only ever receive 0, 1, -1 or
		// HA_NOT_EXIST_DATA.
		if (0 != iActor && 1 != iActor) {
			logger.error("[websvrprocmgr-s] the server actor  is not equals 0 or 1");
			return -1;
		}

		return iActor;
	}

	@Override
	public String getBeforeTransferedServerName(int appID, String strServerName) {
		logger.debug("[websvrprocmgr-s]:HASerConfigDao:getBeforeTransferedServerName enter.");
		if (StringUtils.isEmpty(strServerName)) {
			logger.error("[websvrprocmgr-s]:the strServerName param is null,param check failed");
			return null;
		}
		String strQuerySql = String.format(SQL_QUERY_SERVER_NAME, appID,
				strServerName);
		logger.info("[websvrprocmgr-s] query server name sql:" + strQuerySql);
		List<String> serverNameList;
		try {
			// Selects the SV_TRANSFER_FROM of rows whose SV_TRANSFER_TO is the given server, that
			// is, the server that was moved onto it.
			serverNameList = jdbcTemplate.query(
					"SELECT SV_TRANSFER_FROM FROM TBL_PLA_CLUSTERDYN  WHERE I_APPID = ? AND SV_TRANSFER_TO = ? ",
					new RowMapper<String>() {
						@Override
						public String mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							return rs.getString("SV_TRANSFER_FROM");
						}
					}, appID, strServerName);
		} catch (DataAccessException e) {
			logger.error(String
					.format("[websvrprocmgr-s] exec sql '%s' occurs exception:'%s'",
							strQuerySql, e.toString()));
			return null;
		}
		if (null == serverNameList || serverNameList.isEmpty()) {
			logger.error(String
					.format("[websvrprocmgr-s] query server name resultset is null or empty,sql is:%s",
							strQuerySql));
			return null;
		}
		// Only the first row is used. The query has no ORDER BY, so when several transfers point
		// to this server, the database's row order decides which one is returned.
		String strTransferServerName = serverNameList.get(0);
		// An empty or NULL source column counts as not found, which keeps null as the single
		// failure value.
		if (StringUtils.isEmpty(strTransferServerName)) {
			logger.error("[websvrprocmgr-s] the server name is null.");
			return null;
		}
		logger.info("[websvrprocmgr-s] before transfer server name is:"
				+ strTransferServerName);
		return strTransferServerName;
	}

	@Override
	public List<String> getServerByActor(int appID, int actor) {
		logger.debug("[websvrprocmgr-s]:HASerConfigDao: Get server by actor begin.");
		// Non-positive IDs return null, the same value used for a database error.
		if (appID <= 0) {
			logger.error("[websvrprocmgr-s]:(getServerByActor) Illegal appID[" + appID + "] parameter.");
			return null;
		}
		// The format arguments go actor first, matching the order of the WHERE clause and of the
		// bound parameters below.
		String strQuerySql = String.format(SQL_QUERY_SERVER_LIST, actor, appID);
		logger.debug("[websvrprocmgr-s]:(getServerByActor) Query server name sql:" + strQuerySql);
		List<String> serverNameList;
		try {
			serverNameList = jdbcTemplate.query(
					"SELECT SV_SERVERNAME FROM TBL_PLA_APPSERVERCFG  WHERE I_REDUNDANCEMASK = ? AND I_APPID = ? ",
					new RowMapper<String>() {
						@Override
						public String mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							return rs.getString("SV_SERVERNAME");
						}
					}, actor, appID);
		} catch (DataAccessException e) {
			logger.error(String.format("[websvrprocmgr-s]:exec sql '%s' occurs exception:'%s'", strQuerySql, e.toString()));
			return null;
		}
		if (null == serverNameList) {
			logger.error(String.format("[websvrprocmgr-s]:get server name list is null."));
		}
		logger.debug("[websvrprocmgr-s]:HASerConfigDao: Get server by actor end.");
		// An empty list is a normal result, so callers can tell "no servers with this actor"
		// (empty) from failure (null).
		return serverNameList;
	}
}
