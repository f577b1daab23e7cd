/*
 * Keeps high-availability bookkeeping in the database through one SimpleJdbcTemplate, which
 * setDataSource must build before any other call. Failed-server records live in
 * TBL_PLA_CLUSTER_FAIL as rows with I_STATUS 1, and those rows can be inserted, counted,
 * re-timestamped, deleted and listed. Software-package and process rows are either deactivated for
 * a server or moved from a source server to a destination server, with their '-s <server>'
 * parameter rewritten. Read helpers list redundant peers, servers, processes and application IDs.
 * Every data method catches DataAccessException itself and reports failure through its return
 * value: -1 for int methods, false for checks and null for queries.
 */
package com.welrivex.hamgr.dao.impl;

import com.welrivex.extern.frm.model.Item;
import com.welrivex.hamgr.dao.IHaMgrDao;
import com.welrivex.module.hamgr.TransFailRecord;
import com.welrivex.util.Log4jUtil;
import com.welrivex.util.ProcUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class HaMgrDaoImpl implements IHaMgrDao {
	/**
	 * Finds servers with redundancy mask 1 (bound by getRedunServer) in any group that the given
	 * application/server pair belongs to. The given server is not excluded, so it appears in the
	 * result too when its own mask is 1.
	 */
	private static final String STR_RE_DUNSVR="SELECT SV_SERVERNAME FROM TBL_PLA_APPSERVERCFG WHERE I_REDUNDANCEMASK = ? AND I_GROUPID IN "
											                +"(SELECT I_GROUPID FROM TBL_PLA_APPSERVERCFG WHERE I_APPID = ? AND SV_SERVERNAME = ?)";
	/*stl*/
	private static final String STR_ADD_FAILSVR="INSERT INTO TBL_PLA_CLUSTER_FAIL(I_APPID, SV_SERVERNAME, SV_FAIL_TIME, I_STATUS) VALUES(?, ?, ?, 1)";
	/**
	 * This and the next three statements touch only active (I_STATUS 1) rows, which is the status
	 * the insert writes.
	 */
	private static final String STR_RMV_FAILSVR="DELETE FROM TBL_PLA_CLUSTER_FAIL WHERE I_APPID = ?  AND SV_SERVERNAME = ? AND I_STATUS = 1";
	private static final String STR_JUDGE_FAILSVR="SELECT COUNT(1) FROM TBL_PLA_CLUSTER_FAIL WHERE  I_APPID = ? AND SV_SERVERNAME = ? AND I_STATUS = 1";
	private static final String STR_UPD_FAILSVR="UPDATE TBL_PLA_CLUSTER_FAIL SET SV_FAIL_TIME = ? WHERE I_APPID = ? AND SV_SERVERNAME = ? AND I_STATUS = 1";
	private static final String STR_ALL_TRANSFAIL="SELECT I_APPID, SV_SERVERNAME, SV_FAIL_TIME FROM TBL_PLA_CLUSTER_FAIL WHERE I_STATUS = 1";
	/*ldsf*/
	private final static String STR_MOD_STATUS_OFSFT = "UPDATE TBL_PLA_APPLDSFPKG as a SET  a.I_STATUS = 0 WHERE a.SV_SERVERNAME = ? "
														+"AND a.I_APPID = ? AND a.SV_SOFTWARETYPE <> ? AND a.SV_SOFTWARETYPE <> ? AND a.I_STATUS = 1";
	/*process*/
	private final static String STR_MOD_STATUS_OFPROC = "UPDATE TBL_PLA_PROCESS as p SET p.SV_RECKEY = ?, p.I_STATUS = 0 WHERE p.SV_SERVER = ? "
														+"AND p.I_APPID = ? AND p.SV_SOFTWARETYPE <> ? AND p.SV_SOFTWARETYPE <> ? AND p.I_STATUS = 1";
	/*ldsf*/
	private final static String STR_UPD_SFT_TBL = "UPDATE TBL_PLA_APPLDSFPKG as a SET a.SV_SERVERNAME = ?, "
													+ "a.SV_INSTALLPARAM = replace(a.SV_INSTALLPARAM,?,?), a.I_STATUS = 1 WHERE a.SV_SERVERNAME = ? AND a.I_APPID = ?";
	/*process*/
	private final static String STR_UPD_PROCTBL = "UPDATE TBL_PLA_PROCESS as p SET p.SV_SERVER = ?, p.SV_RECKEY = ?, "
				+ "p.SV_STARTPARAM = replace(p.SV_STARTPARAM,?,?), p.I_STATUS = 1 WHERE p.SV_SERVER = ? AND p.I_APPID = ?";
	/*find*/
	private final static String STR_APP_SVREXIST = "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? AND I_STATUS = 1";
	/**
	 * getAllServer appends an I_APPID condition to this text, so it must keep ending in a WHERE
	 * condition.
	 */
	private final static String STR_ALL_SERVER = "SELECT DISTINCT SV_SERVER FROM TBL_PLA_PROCESS WHERE I_STATUS = 1";
	/*find*/
	private final static String STR_ALLPROC = "SELECT I_MODULENO, SV_SOFTWARETYPE FROM TBL_PLA_PROCESS WHERE "
			                                  +"I_APPID = ? AND SV_SERVER = ? AND I_STATUS = 1";
	/**
	 * Reads from a view in the PORTAL schema rather than a TBL_PLA table, and leaves out
	 * application ID 0.
	 */
	private final static String STR_ALL_APPID = "SELECT I_APPID FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID <> 0";
	/**
	 * Prefix of the server option in install and start parameters. The two update methods build
	 * '-s src' and '-s dest' from it and pass both to the SQL replace().
	 */
	private final static String STR_START_PARAM_SERVER = "-s ";
	private Log4jUtil logger = Log4jUtil.getLogger(getClass());
	/**
	 * Stays null until Spring injects a DataSource, so every DAO method depends on setDataSource
	 * having run first.
	 */
	private SimpleJdbcTemplate jdbcTemplate = null;
	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new SimpleJdbcTemplate(dataSource);
	}
	
	@Override
	public List<String> getRedunServer(int iAppID,String serverName){
		// Returns the redundant peers of serverName for iAppID. The result is an empty list when
		// none match and null when the query fails, so callers must tell those two cases apart.
		logger.debug("[websvrprocmgr-s]: HaMgrDaoImpl:getRedunServer enter.");
		logger.info(String.format("[websvrprocmgr-s]: sql about get redundance server is (%s).",STR_RE_DUNSVR));
		try{
			// Arguments bind in SQL order: the mask 1 first, then iAppID and serverName for the
			// group subquery.
			List<String> serverLst = jdbcTemplate.query(STR_RE_DUNSVR,
                    new RowMapper<String>(){
				   @Override
				   public String mapRow(ResultSet rs, int rowNum)throws SQLException {
                	   return rs.getString("SV_SERVERNAME");
                   }
                    }, new Object[]{1, iAppID, serverName});
			return serverLst;
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: aget redundance server exception(%s), SQL(%s).",e.toString(),STR_RE_DUNSVR));
			return null;
		}
	}
	
	/*stl*/
	@Override
	public int addTranFailSvr(int iAppID, String serverName){
		logger.debug("[websvrprocmgr-s]: HaMgrDaoImpl:addTranFailSvr enter.");
		// Rejects null or empty names before touching the database; -1 is the failure value for
		// every int method here.
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: serverName is empty.");
			return -1;
		}
		logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).", STR_ADD_FAILSVR));
		int iRet = -1;
		try{
			// Inserts unconditionally with the current time from ProcUtils and status 1. No
			// existence check is made, so isTransFailExsit is what tells whether an active row is
			// already there.
			iRet = jdbcTemplate.update(STR_ADD_FAILSVR, new Object[]{iAppID, serverName, ProcUtils.getCurrentTime()});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: add fail record exception(%s), sql(%s).",e.toString(),STR_ADD_FAILSVR));
			return -1;
		}
		
		// One inserted row gives iRet 1 and a return of 0; 0 affected rows is treated as a
		// failure.
		if(iRet <= 0){
			logger.error(String.format("[websvrprocmgr-s]: add to table failed, sql(%s), iRet(%d).",STR_ADD_FAILSVR, iRet));
			return -1;
		}else{
			logger.info(String.format("[websvrprocmgr-s]: add to table success, sql(%s), iRet(%d).",STR_ADD_FAILSVR, iRet));
		}
		return 0;
	}
	
	@Override
	public int rmvTransFailSvr(int iAppID, String serverName){
		logger.debug("[websvrprocmgr-s]: HaMgrDaoImpl:rmvTransFailSvr enter.");
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: serverName is empty.");
			return -1;
		}
		logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).", STR_RMV_FAILSVR));
		int iRet = -1;
		try{
			iRet = jdbcTemplate.update(STR_RMV_FAILSVR, new Object[]{iAppID, serverName});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: delete fail record exception(%s), sql(%s).",e.toString(),STR_RMV_FAILSVR));
			return -1;
		}
		
		// Unlike the update methods, a delete that matches no row (iRet 0) still returns 0, so
		// removing an absent record is not an error.
		if(iRet < 0){
			logger.error(String.format("[websvrprocmgr-s]: delete from table failed, sql(%s), iRet(%d).",STR_RMV_FAILSVR, iRet));
			return -1;
		}else{
			logger.info(String.format("[websvrprocmgr-s]: delete from table success, sql(%s), iRet(%d).",STR_RMV_FAILSVR, iRet));
		}
		return 0;
	}
	
	@Override
	public boolean isTransFailExsit(int iAppID, String serverName){
		logger.debug("[websvrprocmgr-s]: HaMgrDaoImpl:isTransFailExsit enter.");
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: serverName is empty.");
			return false;
		}
		logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).",STR_JUDGE_FAILSVR));
		int iRet = -1;
		try{
			// COUNT(1) of active rows for the pair; any count above 0, such as 2 after two
			// inserts, yields true.
			iRet = jdbcTemplate.queryForInt(STR_JUDGE_FAILSVR, new Object[]{iAppID, serverName});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: judge fail record exception(%s), sql(%s).",e.toString(),STR_JUDGE_FAILSVR));
			return false;
		}
		// A count of 0 is logged at error level but only means no record exists; it returns false,
		// exactly as a query failure does.
		if(iRet <= 0){
			logger.error(String.format("[websvrprocmgr-s]: select from table failed, sql(%s), iRet(%d).", STR_JUDGE_FAILSVR, iRet));
			return false;
		}else{
			logger.info(String.format("[websvrprocmgr-s]: select from table success, sql(%s), iRet(%d).",STR_JUDGE_FAILSVR, iRet));
		}
		return true;
	}
	
	@Override
	public int updateTransFailSvr(int iAppID, String serverName){
		logger.debug("[websvrprocmgr-s]: HaMgrDaoImpl:updateTransFailSvr enter.");
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: serverName is empty.");
			return -1;
		}
		logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).",STR_UPD_FAILSVR));
		int iRet = -1;
		try{
			// Refreshes SV_FAIL_TIME of the matching active rows. If none exists, iRet is 0 and -1
			// is returned, so this method never creates a record.
			iRet = jdbcTemplate.update(STR_UPD_FAILSVR, new Object[]{ProcUtils.getCurrentTime(), iAppID, serverName});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: update fail record exception(%s), sql(%s).",e.toString(),STR_UPD_FAILSVR));
			return -1;
		}
		if(iRet <= 0){
			logger.error(String.format("[websvrprocmgr-s]: update table failed, sql(%s), iRet(%d).", STR_UPD_FAILSVR, iRet));
			return -1;
		}else{
			logger.info(String.format("[websvrprocmgr-s]: update table success, sql(%s), iRet(%d).", STR_UPD_FAILSVR, iRet));
		}
		return 0;
	}
	
	/*ldsf*/
	@Override
	public int modiflyStatusOfSoftwareInvalid(int iAppID, String serverName){
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: Server name is empty.");
			return -1;
		}
		logger.error(String.format("[websvrprocmgr-s]: Modify sql is (%s).", STR_MOD_STATUS_OFSFT));
		int iRet = -1;
		try{
			// Marks the server's active package rows inactive, except rows whose software type is
			// PMAX or SWM-AGT; those stay at status 1.
			iRet = jdbcTemplate.update(STR_MOD_STATUS_OFSFT, new Object[]{serverName, iAppID, "PMAX", "SWM-AGT"});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: Modify status of softwar exception(%s), sql(%s).",
					e.toString(), STR_MOD_STATUS_OFSFT));
			return -1;
		}
		// Zero affected rows counts as success here, whereas modiflyStatusOfProcessInvalid returns
		// -1 when nothing matched.
		if(iRet < 0){
			logger.error(String.format("[websvrprocmgr-s]: Modify status of software failed, Return(%d).", iRet));
			return -1;
		}else{
			logger.error(String.format("[websvrprocmgr-s]: Modify status of software success, Return(%d).", iRet));
		}
		return 0;
	}
	/*process*/
	@Override
	public int modiflyStatusOfProcessInvalid(int iAppID, String serverName){
		logger.error("[websvrprocmgr-s]: Modify status of process begin.");
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: Server name is empty.");
			return -1;
		}
		logger.error(String.format("[websvrprocmgr-s]: Modify sql is (%s).", STR_MOD_STATUS_OFPROC));
		int iRet = -1;
		try{
			// Applies the same exclusion of the two software types as for packages. Each
			// deactivated row also gets a fresh SV_RECKEY from ProcUtils.getRecordKeyStr().
			iRet = jdbcTemplate.update(STR_MOD_STATUS_OFPROC, new Object[]{ProcUtils.getRecordKeyStr(), serverName,
						iAppID, "PMAX", "SWM-AGT"});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: Modify status of process exception(%s), sql(%s).",e.toString(), STR_MOD_STATUS_OFPROC));
			return -1;
		}
		// Requires at least one deactivated process row. A server with only excluded types, or
		// with no active processes, gives -1.
		if(iRet <= 0){
			logger.error(String.format("[websvrprocmgr-s]: Modify status of process failed, Return(%d).", iRet));
			return -1;
		}else{
			logger.error(String.format("[websvrprocmgr-s]: Modify status of process success, Return(%d).", iRet));
		}
		return 0;
	}
	/*ldsf*/
	@Override
	public int updateSeverOfSoftware(int iAppID, String serverDest, String serverSrc){
		logger.error("[websvrprocmgr-s]: Udate severName of software begin.");
		if(StringUtils.isEmpty(serverDest) || StringUtils.isEmpty(serverSrc)){
			logger.error("[websvrprocmgr-s]: serverDest or serverSrc is empty.");
			return -1;
		}
		// the "-s <server>" option inside the install parameters is switched to the new server
		String strStartParamServerSrc = STR_START_PARAM_SERVER + serverSrc;
		String strStartParamServerDest = STR_START_PARAM_SERVER + serverDest;
		logger.error(String.format("[websvrprocmgr-s]: Update sql is (%s).", STR_UPD_SFT_TBL));
		int iRet = -1;
		try{
			// Binding follows the SQL order: new server name, the replace() search and replacement
			// strings, then source server and app for the WHERE clause. For serverSrc 'A' and
			// serverDest 'B', SV_INSTALLPARAM '... -s A ...' becomes '... -s B ...', and the row
			// moves to B with status 1 whatever its prior status was.
			iRet = jdbcTemplate.update(STR_UPD_SFT_TBL, new Object[]{serverDest, strStartParamServerSrc, strStartParamServerDest,
					serverSrc, iAppID});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: Update serverName of software exception(%s), sql(%s).",
					e.toString(), STR_UPD_SFT_TBL));
			return -1;
		}
		// Returns -1 when no package row exists for the source server and application.
		if(iRet <= 0){
			logger.error(String.format("[websvrprocmgr-s]: Update serverName of software failed, Return(%d).", iRet));
			return -1;
		}else{
			logger.error(String.format("[websvrprocmgr-s]: Update serverName of software success, Return(%d).", iRet));
		}
		return 0;
	}
	/*process*/
	@Override
	public int updateServerOfProcess(int iAppID, String serverDest, String serverSrc){
		logger.debug("[websvrprocmgr-s]: Update serverName of process begin.");
		if(StringUtils.isEmpty(serverDest) || StringUtils.isEmpty(serverSrc)){
			logger.error("[websvrprocmgr-s]: serverDest or serverSrc is empty.");
			return -1;
		}
		// Performs the same '-s' rewrite as updateSeverOfSoftware, applied here to SV_STARTPARAM.
		String strStartParamServerSrc = STR_START_PARAM_SERVER + serverSrc;
		String strStartParamServerDest = STR_START_PARAM_SERVER + serverDest;
		logger.error(String.format("[websvrprocmgr-s]: Update sql is (%s).", STR_UPD_PROCTBL));
		int iRet = -1;
		try{
			// Each moved process row also gets a new SV_RECKEY. The WHERE clause ignores status,
			// so rows of any status on serverSrc are moved and set back to 1, including rows
			// deactivated by modiflyStatusOfProcessInvalid.
			iRet = jdbcTemplate.update(STR_UPD_PROCTBL, new Object[]{serverDest, ProcUtils.getRecordKeyStr(), strStartParamServerSrc,
						   strStartParamServerDest, serverSrc, iAppID});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: Update serverName of process exception(%s), sql(%s).",
					e.toString(), STR_UPD_PROCTBL));
			return -1;
		}
		if(iRet <= 0){
			logger.error(String.format("[websvrprocmgr-s]: Update serverName of process failed, Return(%d).", iRet));
			return -1;
		}else{
			logger.error(String.format("[websvrprocmgr-s]: Update serverName of process success, Return(%d).", iRet));
		}
		return 0;
	}
	/*stl*/
	@Override
	public List<TransFailRecord> getAllTransFail(){
		logger.debug("[websvrprocmgr-s]: HaMgrDaoImpl:getAllTransFail enter.");
		logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).", STR_ALL_TRANSFAIL));
		try{
			// Each active fail row becomes a TransFailRecord, and its time is kept as the stored
			// string.
			List<TransFailRecord> transList = jdbcTemplate.query(STR_ALL_TRANSFAIL,
                 new RowMapper<TransFailRecord>(){
				@Override
				public TransFailRecord mapRow(ResultSet rs, int rowNum)throws SQLException {
					TransFailRecord transRecord = new TransFailRecord();
						transRecord.setAppID(rs.getInt("I_APPID"));
				    	transRecord.setServerName(rs.getString("SV_SERVERNAME"));
				    	transRecord.setFailTime(rs.getString("SV_FAIL_TIME"));
				    	return transRecord;
				      }
				}, new Object[]{});   
			return transList;
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: get transfer fail record exception(%s), sql(%s).",e.toString(),STR_ALL_TRANSFAIL));
			return null;
		}catch(Exception e){
			logger.error(String.format("[websvrprocmgr-s]: get transfer fail record  exception2 (%s) ,url (%s).", 
					e.toString(),STR_ALL_TRANSFAIL));
			return null;
		}
	}
	/*find*/
	@Override
	public boolean isAppExist(int iAppID, String serverName){
		logger.debug("[websvrprocmgr-s]:(isAppExist) Find apps begin.");
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: Server name is empty.");
			return false;
		}
		logger.debug(String.format("[websvrprocmgr-s]: Parameter appID[%d] server[%s].", iAppID, serverName));
		logger.info(String.format("[websvrprocmgr-s]: The sql is (%s).", STR_APP_SVREXIST));
		int iRet = -1;
		try{
			// Counts only active package rows, so a server whose packages were all deactivated by
			// modiflyStatusOfSoftwareInvalid reports false unless it has PMAX or SWM-AGT rows.
			iRet = jdbcTemplate.queryForInt(STR_APP_SVREXIST, new Object[]{iAppID, serverName});
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: judge AppID exist exception(%s), sql(%s).",e.toString(),STR_APP_SVREXIST));
			return false;
		}
		if(0 < iRet){
			return true;
		}else{
			logger.error(String.format("[websvrprocmgr-s]: judge AppID exist failed, sql(%s) iRet(%d).",STR_APP_SVREXIST, iRet));
		}
		return false;
	}
	/*findserver*/
	@Override
	public Collection<Item> getAllServer(int appID){
		logger.debug("[websvrprocmgr-s]:(getAllServer) Query server name begin.");
		StringBuffer sBuffer = new StringBuffer(HaMgrDaoImpl.STR_ALL_SERVER);
		// Only a positive appID narrows the query. For appID 7 the SQL becomes '... WHERE I_STATUS
		// = 1 AND I_APPID = 7', while 0 or a negative value lists servers of all applications.
		if(0 < appID){
			sBuffer.append(" AND I_APPID = ");
			sBuffer.append(appID);
		}
		// The logged text is the base statement, without the appended filter.
		logger.info(String.format("[websvrprocmgr-s]:(getAllServer) Query of sql(%s).", HaMgrDaoImpl.STR_ALL_SERVER));
		try{
			Collection<Item> sList = jdbcTemplate.query(sBuffer.toString(),
                                                        new RowMapper<Item>(){
				                                           @Override
				                                           public Item mapRow(ResultSet rs, int rowNum)throws SQLException {
				                                        	   Item item = new Item();
				                                        	   // Each distinct server is wrapped in an Item under
				                                        	   // the key 'serverName'.
				                                        	   item.put("serverName", rs.getString("SV_SERVER"));
				                                        	   return item;
				                                           }
			                                            }, new Object[]{});   
			logger.debug("[websvrprocmgr-s]:(getAllServer) Query server name end.");
			return sList;
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: Query server name exception(%s), sql(%s).",e.toString(),sBuffer.toString()));
			return null;
		}
	}
	/*findprocess*/
	@Override
	public Collection<Item> getAllProc(int appID, String serverName){
		logger.debug("[websvrprocmgr-s]:(getAllProc) Query all process begin.");
		// A negative appID is rejected, but 0 is accepted and queried like any other ID.
		if(0 > appID){
			logger.error("[websvrprocmgr-s]:(getAllProc) Paramter appID is wrong.");
			return null;
		}
		if(StringUtils.isEmpty(serverName)){
			logger.error("[websvrprocmgr-s]: Server name is empty.");
			return null;
		}
		logger.debug(String.format("[websvrprocmgr-s]:(getAllProc) Query of sql(%s).", HaMgrDaoImpl.STR_ALLPROC));
		try{
			Collection<Item> sList = jdbcTemplate.query(HaMgrDaoImpl.STR_ALLPROC,
                    new RowMapper<Item>(){
				       @Override
				       public Item mapRow(ResultSet rs, int rowNum)throws SQLException {
				    	   Item item = new Item();
				    	   // Each active process on the server is returned as an Item with the int
				    	   // key 'moduleID' and the string key 'softType'.
				    	   item.putInt("moduleID", rs.getInt("I_MODULENO"));
				    	   item.put("softType", rs.getString("SV_SOFTWARETYPE"));
				    	   return item;
				       }
                     }, new Object[]{appID, serverName});
		    logger.debug("[websvrprocmgr-s]:(getAllProc) Query all process end.");
			return sList;
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: Query all process exception(%s), sql(%s).",e.toString(),HaMgrDaoImpl.STR_ALLPROC));
			return null;
		}
	}
	
	/**
	 * get all AppID in DB
	 * @return List
	 */
	@Override
	public List<String> getAllAppID(){
		logger.debug("[websvrprocmgr-s]:HaMgrDaoImpl:getAllAppID enter.");
		logger.info(String.format("[websvrprocmgr-s]: the sql is (%s).", STR_ALL_APPID));
		try{
			List<String> lstAppID = jdbcTemplate.query(STR_ALL_APPID,
                    new RowMapper<String>(){
				       @Override
				       public String mapRow(ResultSet rs, int rowNum)throws SQLException {
                	       // I_APPID is read with getString, so the IDs come back in string form.
                	       return rs.getString("I_APPID");
                       }
                    }, new Object[]{});   
			return lstAppID;
		}catch(DataAccessException e){
			logger.error(String.format("[websvrprocmgr-s]: get all AppID exception(%s), SQL(%s).",e.toString(), STR_ALL_APPID));
			return null;
		}
	}
}
