/*
 * Stores and reads process-module records in TBL_PLA_PROCESS: inserts, filtered deletes and
 * queries, patch-flag updates and free module-number allocation, plus application lookups against
 * PORTAL.VIEW_APPINSTANCE. Every method goes through one SimpleJdbcTemplate built in
 * setDataSource, which must run before any other call. Many methods render a format-string copy of
 * their SQL just for log lines and execute a positional or named-parameter version instead. SQL
 * that carries only integers is executed directly as formatted text. Most queries see only rows
 * with I_STATUS = 1, and both inserts write that value. Most failures are logged and turned into
 * sentinel returns (-1, null, false or 0), but getAllModules and getProcPatching rethrow database
 * errors other than an empty result.
 */
package com.welrivex.procmgr.dao.impl;

import com.welrivex.module.procmgr.ModuleBaseInfo;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ModuleKey;
import com.welrivex.procmgr.dao.IProcMgrDao;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;
import com.welrivex.util.ProcUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * <p/>
 * Summary: the implement of handle module item from DB implement.
 * 对表TBL_PLA_PROCESS中的数据进行数据库操作
 *
 */

public class ProcMgrDaoImpl implements IProcMgrDao {
    private final static Log4jUtil logger = Log4jUtil.getLogger(ProcMgrDaoImpl.class);

    /**
     * Formatted with the application ID and executed as literal text; getProcessID scans the
     * module numbers it returns to find an unused one.
     */
    private final static String STRPROCSQL = "SELECT I_MODULENO FROM TBL_PLA_PROCESS WHERE I_APPID = %d AND I_STATUS = 1";
    /**
     * Rendered with String.format only to show the insert in log messages; the statement executed
     * is STRADDMODSQL_BIND with the same arguments in the same order, and I_STATUS is written as
     * the literal 1.
     */
    private final static String STRADDMODSQL = "INSERT INTO TBL_PLA_PROCESS(SV_SERVER, I_APPID, I_MODULENO, SV_SOFTWARETYPE, "
            + "SV_SOFTWAREDESC, SV_SOFTWARENAME, SV_STARTPARAM, I_ASPN, SV_RECKEY, SV_PKGTIME,I_STATUS) VALUES('%s', %d, %d, "
            + "'%s', '%s', '%s', '%s', %d, '%s','%s', 1)";
    /**
     * Positional twin of STRADDMODSQL with ten placeholders filled in the listed column order,
     * I_STATUS fixed at 1.
     */
    private final static String STRADDMODSQL_BIND = "INSERT INTO TBL_PLA_PROCESS(SV_SERVER, I_APPID, I_MODULENO, SV_SOFTWARETYPE, "
            + "SV_SOFTWAREDESC, SV_SOFTWARENAME, SV_STARTPARAM, I_ASPN, SV_RECKEY, SV_PKGTIME,I_STATUS) VALUES(?, ?, ?, "
            + "?, ?, ?, ?, ?, ?,?, 1)";
    /**
     * Log-text form of the insert used when no ASPN is given; I_ASPN is absent from the column
     * list, so the row takes the column's default.
     */
    private final static String STRADDMODSQL_NOASPN = "INSERT INTO TBL_PLA_PROCESS(SV_SERVER, I_APPID, I_MODULENO, SV_SOFTWARETYPE, "
        + "SV_SOFTWAREDESC, SV_SOFTWARENAME, SV_STARTPARAM, SV_RECKEY, SV_PKGTIME,I_STATUS) VALUES('%s', %d, %d, "
        + "'%s', '%s', '%s', '%s', '%s','%s', 1)";
    /**
     * Executed form of the no-ASPN insert, with nine positional placeholders in the listed column
     * order.
     */
    private final static String STRADDMODSQL_NOASPN_BIND = "INSERT INTO TBL_PLA_PROCESS(SV_SERVER, I_APPID, I_MODULENO, SV_SOFTWARETYPE, "
        + "SV_SOFTWAREDESC, SV_SOFTWARENAME, SV_STARTPARAM, SV_RECKEY, SV_PKGTIME,I_STATUS) VALUES(?, ?, ?, "
        + "?, ?, ?, ?, ?, ?, 1)";
    /**
     * Named-parameter base for deletes; the trailing space lets rmvModuleFromTbl append its
     * optional " AND ..." clauses directly.
     */
    private final static String STRRMVSQL = "DELETE FROM TBL_PLA_PROCESS WHERE I_APPID = :iAppID AND I_STATUS = 1 ";
    /**
     * Named-parameter base for queryModuleFromTbl; its column list matches exactly what that
     * method's row mapper reads.
     */
    private final static String QRYMODSQL = "SELECT I_MODULENO, SV_SERVER, I_APPID, SV_SOFTWARETYPE, SV_SOFTWARENAME, "
        + "SV_SOFTWAREDESC, SV_STARTPARAM  FROM TBL_PLA_PROCESS WHERE I_APPID = :iAppID AND I_STATUS = 1 ";
    /**
     * COUNT always yields one row, so isAppIDExist gets a number even when the ID is absent.
     */
    private final static String QRYAPPIDSQL = "SELECT COUNT(1) FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID = %d";
    /**
     * Rows with I_STATUS = 1 for all applications, loaded by getAllModules into a table keyed by
     * application and module number.
     */
    private final static String STRQRYALLMOD = "SELECT I_MODULENO, I_APPID, SV_SERVER, SV_SOFTWARETYPE, "
            + "SV_SOFTWARENAME, SV_SOFTWAREDESC, SV_STARTPARAM FROM TBL_PLA_PROCESS WHERE I_STATUS = 1";
    /**
     * DISTINCT returns each software type of the application once, however many modules share it.
     */
    private final static String STRQRYTYPE = "SELECT DISTINCT SV_SOFTWARETYPE FROM TBL_PLA_PROCESS WHERE I_APPID = %d AND I_STATUS = 1";
    /**
     * Same as STRQRYTYPE, but over servers.
     */
    private final static String STRQRYSERVER = "SELECT DISTINCT SV_SERVER FROM TBL_PLA_PROCESS WHERE I_APPID = %d AND I_STATUS = 1";
    /**
     * Named-parameter base for updatePatchFlag; I_RESERVE1 receives the patching flag as 1 or 0,
     * and optional server and type filters are appended after it.
     */
    private final static String STRSETPATCH = "UPDATE TBL_PLA_PROCESS SET I_RESERVE1 = :iReserv1 WHERE I_APPID = :iAppID AND I_STATUS = 1 ";
    /**
     * Log-text form of the per-server patch query; NVL turns a NULL sum into 0, so a server whose
     * I_RESERVE1 values are all NULL still yields a row reading 0.
     */
    private final static String STRQRYPROCPTCH = "SELECT NVL(SUM(I_RESERVE1), 0) AS I_COUNT, SV_SERVER FROM TBL_PLA_PROCESS "
            + "WHERE SV_SOFTWARETYPE = '%s' AND I_STATUS = 1 GROUP BY SV_SERVER";
    /**
     * Executed form of STRQRYPROCPTCH, with the software type bound as its single parameter.
     */
    private final static String STRQRYPROCPTCH_BIND = "SELECT NVL(SUM(I_RESERVE1), 0) AS I_COUNT, SV_SERVER FROM TBL_PLA_PROCESS "
            + "WHERE SV_SOFTWARETYPE = ? AND I_STATUS = 1 GROUP BY SV_SERVER";
    /**
     * Run through queryForObject, so anything other than exactly one matching row ends in a
     * DataAccessException.
     */
    private final static String STRQRYAPPNAME = "SELECT SV_APPNAME FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID = ?";
    /**
     * Log-text form of the count in getProBySftType; unlike most queries here it has no I_STATUS
     * filter.
     */
    private final static String STRQRYPROCMSG = "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = %d AND SV_SOFTWARETYPE = '%s'"
            + " AND SV_SERVER = '%s'";
    /**
     * Executed form; parameters are bound in the order application ID, software type, server.
     */
    private final static String STRQRYPROCMSG_BIND = "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = ? AND SV_SOFTWARETYPE = ?"
            + " AND SV_SERVER = ?";

    /**
     * Stays null until setDataSource runs, and every method dereferences it, so a call made before
     * injection throws NullPointerException.
     */
    private SimpleJdbcTemplate jdbcTemplate = null;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        // SimpleJdbcTemplate accepts both positional varargs and a MapSqlParameterSource, which
        // lets this class mix ? and :name SQL.
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }

    /**
     * Summary: add item of module to the DB. This method will call insert data item into DB method which is related.
     *
     * @return 0:success; -1:failed
     */
    public int addMouleToTbl(int iAppID, int iModuleID, String strModType, String strModTypeDesc, String strServer,
                             String strPackageName, int iAsynID, String strStartParam, String strPkgTime) {
        //参数合法性验证
        if (null == strModType || null == strModTypeDesc || null == strServer ||
                null == strPackageName || null == strStartParam || null == strPkgTime) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:addMouleToTbl: paramter is null.");
            return -1;
        }

        // Holds rendered SQL text for log lines; it is never executed.
        String strSql = "";
        int iCount = -1;

        // An iAsynID of -1 selects the insert without I_ASPN; any other value, 0 included, is
        // stored in I_ASPN. Each branch fills strSql first so the catch block can log it.
        if (-1 != iAsynID) {
            strSql = String.format(STRADDMODSQL, strServer, iAppID, iModuleID, strModType,
                strModTypeDesc, strPackageName, strStartParam, iAsynID, ProcUtils.getRecordKeyStr(), strPkgTime);
            try {
                // update returns the affected row count; a DataAccessException is converted to -1
                // here instead of reaching the caller.
                iCount = this.jdbcTemplate.update(STRADDMODSQL_BIND, strServer, iAppID, iModuleID, strModType,
                    strModTypeDesc, strPackageName, strStartParam, iAsynID, ProcUtils.getRecordKeyStr(), strPkgTime);
            } catch (DataAccessException e) {
                logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:addMouleToTbl: add process date exception(%s), SQL(%s).", e.toString(), strSql));
                return -1;
            }
        } else {
            strSql = String.format(STRADDMODSQL_NOASPN, strServer, iAppID, iModuleID, strModType,
                strModTypeDesc, strPackageName, strStartParam, ProcUtils.getRecordKeyStr(), strPkgTime);
            try {
                iCount = this.jdbcTemplate.update(STRADDMODSQL_NOASPN_BIND, strServer, iAppID, iModuleID, strModType,
                    strModTypeDesc, strPackageName, strStartParam, ProcUtils.getRecordKeyStr(), strPkgTime);
            } catch (DataAccessException e) {
                logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:addMouleToTbl: add process date exception(%s), SQL(%s).", e.toString(), strSql));
                return -1;
            }
        }

        // Reached after either branch completes without an exception; it logs the rendered insert.
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:addMouleToTbl: sql is (%s).", strSql));

        // A plain single-row insert normally reports 1; zero or a negative count is treated as
        // failure.
        if (iCount <= 0) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:addMouleToTbl: add module process failed. "
                + "the sql is (%s), the retcode is (%d).", strSql, iCount));
            return -1;
        }

        return 0;
    }

    /**
     * Summary: remove module process information which record in DB table(TBL_PLA_PROCESS). <br>
     * 删除模块信息包<br>
     *
     * @return 0: success;
     * -2: the module is not exist;
     * -1:failed
     */
    public int rmvModuleFromTbl(int iAppID, String strServer, String strSftType, String strPackageName, String strStartParam) {
        //参数合法性验证
        if (null == strSftType || null == strServer || null == strPackageName || null == strStartParam) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:rmvModuleFromTbl: paramter is null.");
            return -1;
        }
        // Filter values go into named parameters next to the growing SQL text, so they are bound
        // rather than written into the statement.
        MapSqlParameterSource sqlParam = new MapSqlParameterSource();

        StringBuffer strBuffer = new StringBuffer(STRRMVSQL);
        sqlParam.addValue("iAppID", iAppID);

        // An empty string means "no filter on this column", not "match an empty value". With all
        // four strings empty, every I_STATUS = 1 row of the application is deleted. Example:
        // strServer "a" and the rest empty yields the base WHERE clause plus " AND SV_SERVER =
        // :strServer ".
        if (0 != strServer.length()) {
            strBuffer.append(" AND SV_SERVER = :strServer ");
            sqlParam.addValue("strServer", strServer);
        }
        if (0 != strSftType.length()) {
            strBuffer.append(" AND SV_SOFTWARETYPE = :strSftType ");
            sqlParam.addValue("strSftType", strSftType);
        }
        if (0 != strPackageName.length()) {
            strBuffer.append(" AND SV_SOFTWARENAME = :strPackageName ");
            sqlParam.addValue("strPackageName", strPackageName);
        }
        if (0 != strStartParam.length()) {
            strBuffer.append(" AND SV_STARTPARAM = :strStartParam ");
            sqlParam.addValue("strStartParam", strStartParam);
        }

        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:rmvModuleFromTbl: the sql about remove process is (%s).", strBuffer.toString())
                    + "params: " + sqlParam.toString());

        int iCount = -1;
        try {
            // Returns the number of rows deleted, which can exceed one when filters are left
            // empty.
            iCount = this.jdbcTemplate.update(strBuffer.toString(), sqlParam);
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:rmvModuleFromTbl: remove process date exception(%s), SQL(%s).", e.toString(), strBuffer.toString())
                    + "params: " + sqlParam.toString());
            return -1;
        }

        // Any positive count counts as success, whether one row or many were removed.
        if (0 < iCount) {
            logger.info("[websvrprocmgr-s]:ProcMgrDaoImpl:rmvModuleFromTbl: remove the process success.");
            return 0;
        } else if (0 == iCount) {
            // No row matched: a distinct code lets callers tell "nothing to remove" apart from a
            // database failure.
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:rmvModuleFromTbl: the process is not exist, the sql is (%s).", strBuffer.toString())
                    + "params: " + sqlParam.toString());
            return Constant.ERROR_MOD_NOEXIST;
        } else {
            // A negative count from update is treated like an exception and returns -1.
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:rmvModuleFromTbl: remove the process failed, the sql is (%s), the retcode is (%d)."
                , strBuffer.toString(), iCount) + "params: " + sqlParam.toString());
            return -1;
        }
    }

    /**
     * Summary: query module process information item which record in DB. <br>
     * 按非空参数拼出where子句<br>
     *
     * @return list(module information):success; null : failed
     */
    public List<ModuleBaseInfo> queryModuleFromTbl(int iAppID, int iModuleID, String strServer,
                                                   String strSftType, String strPackageName,String strStartParam) {

        //参数合法性验证
        if (null == strSftType || null == strServer || null == strPackageName || null == strStartParam) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:addMouleToTbl: paramter is null.");
            return null;
        }
        // Uses the same optional-filter scheme as rmvModuleFromTbl: an empty string skips a column
        // and the application ID is always bound.
        StringBuffer strBuffer = new StringBuffer(QRYMODSQL);
        MapSqlParameterSource sqlParam = new MapSqlParameterSource();
        sqlParam.addValue("iAppID", iAppID);
        if (0 != strServer.length()) {
            strBuffer.append(" AND SV_SERVER = :strServer");
            sqlParam.addValue("strServer",strServer);
        }
        if (0 != strSftType.length()) {
            strBuffer.append(" AND SV_SOFTWARETYPE = :strSftType ");
            sqlParam.addValue("strSftType",strSftType);
        }
        if (0 != strPackageName.length()) {
            strBuffer.append(" AND SV_SOFTWARENAME = :strPackageName ");
            sqlParam.addValue("strPackageName",strPackageName);
        }
        if (0 != strStartParam.length()) {
            strBuffer.append(" AND SV_STARTPARAM = :strStartParam ");
            sqlParam.addValue("strStartParam",strStartParam);
        }
        // An iModuleID of -1 means any module number; any other value, 0 included, adds an exact
        // match.
        if (-1 != iModuleID) {
            strBuffer.append(" AND I_MODULENO = :iModuleID ");
            sqlParam.addValue("iModuleID",iModuleID);
        }
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:queryModuleFromTbl: the sql of query module is (%s).", strBuffer.toString())
                    + "params: " + sqlParam.toString());
        List<ModuleBaseInfo> lstInfos;
        try {
            // The mapper builds one ModuleBaseInfo per row; when nothing matches the result is an
            // empty list, so a null return means null input or a database error.
            lstInfos = jdbcTemplate.query(strBuffer.toString(), new RowMapper<ModuleBaseInfo>() {
                @Override
                public ModuleBaseInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                    ModuleBaseInfo mInfo = new ModuleBaseInfo();
                    mInfo.setAppID(rs.getInt("I_APPID"));
                    mInfo.setStrServerName(rs.getString("SV_SERVER"));
                    mInfo.setStrPkgName(rs.getString("SV_SOFTWARENAME"));
                    mInfo.setStrSoftwareDesc(rs.getString("SV_SOFTWAREDESC"));
                    mInfo.setStrSoftwareType(rs.getString("SV_SOFTWARETYPE"));
                    mInfo.setStrStartParam(rs.getString("SV_STARTPARAM"));
                    mInfo.setModuleID(rs.getInt("I_MODULENO"));
                    return mInfo;

                }
            }, sqlParam);
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:queryModuleFromTbl: query process infomation exception(%s), SQL(%s).", e.toString(), strBuffer.toString())
                    + "params: " + sqlParam.toString());
            return null;
        }

        return lstInfos;
    }


    /**
     * Summary: get process ID. <br>
     * 将本appID对应的服务器的模块列表获取,再找出一个没有使用的模块号码
     *
     * @param iAppID, strSftType, iServerID
     * @return ~=-1: success(ModuleID); -1 : failed
     */
    public int getProcessID(int iAppID, String strSftType, int iServerID) {
        //参数有效性检测
        if (StringUtils.isEmpty(strSftType)) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcessID: strSftType is null.");
            return -1;
        }
        // For Constant.APPID_ECM, PMAP and SWMP-AGT module numbers are computed instead of looked
        // up: iServerID times MODULEID_BASE_MULTI plus a base per type, which puts each server in
        // its own range. No query is run on this path.
        if (Constant.APPID_ECM == iAppID && strSftType.equals("PMAP")) {
          return iServerID * Constant.MODULEID_BASE_MULTI + Constant.MODULEID_BASE_PMAP;
        }
        if (Constant.APPID_ECM == iAppID && strSftType.equals("SWMP-AGT")){
        return iServerID * Constant.MODULEID_BASE_MULTI + Constant.MODULEID_BASE_SWMP;
        }

        // All other types share one number space per application: every module number on its
        // I_STATUS = 1 rows, whatever the server or type.
        String strSql = String.format(STRPROCSQL, iAppID);
        logger.info(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcessID: the sql about query process ID is (%s).", strSql));

        List<String> retList = null;
        // 获取该应用的现有进程ID
        try {
            retList = this.jdbcTemplate.query(strSql, new RowMapper<String>() {
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {

                    // Read as strings so the search below can compare them with
                    // String.valueOf(idx).
                    return rs.getString("I_MODULENO");
                }
            });
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcessID: get process ID exception(%s), SQL(%s).", e.toString(), strSql));
            return -1;
        }

        if (null == retList) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcessID: retList is null.");
            return -1;
        }

        // 从现有进程id中找到最小的可用id
        for (int idx = 1; idx < Integer.MAX_VALUE; idx++) {
            if (-1 == retList.lastIndexOf(String.valueOf(idx))) {
                return idx;
            }
        }

        // Reached only if every value from 1 to Integer.MAX_VALUE - 1 is taken.
        return -1;
    }

    /**
     * Summary: get the aspn value according to the module type. <br>
     * 根据服务器类型返回相应的异步进程号<br>
     * PMAP-3,PMAX-3,SWM-AGT&SWMP-AGT-4
     *
     * @param iAppID, strSftType
     * @return ~=-1: success(aspn); -1 : failed
     */
    public int getAspnByServer(int iAppID, String strSftType) {
        if (null == strSftType) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:getAspnByServer: paramter is null.");
            return -1;
        }

        // Matches are exact and case-sensitive. The two PM types share one ASPN and the two agent
        // types share another. Any other type gives -1, the same value addMouleToTbl reads as "no
        // ASPN".
        if (strSftType.equals("PMAP") || strSftType.equals("PMAX")) {
            return Constant.ASPN.ASPN_PM;
        } else if (strSftType.equals("SWM-AGT") || strSftType.equals("SWMP-AGT")) {
            return Constant.ASPN.ASPN_AGT;
        } else {
            return -1;
        }

    }

    /**
     * Summary: to know the AppID exist or not. <br>
     *
     * @param iAppID
     * @return true: the AppID is exist; false : the AppIS is not exist.
     */
    public boolean isAppIDExist(int iAppID) {
        String strSql = String.format(QRYAPPIDSQL, iAppID);
        logger.info(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:isAppIDExist: the sql about query app ID is (%s).", strSql));

        int iRet = -1;
        try {
            // The value is how many view rows carry this application ID.
            iRet = this.jdbcTemplate.queryForInt(strSql);
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:isAppIDExist: judge AppID exist exception(%s), SQL(%s).", e.toString(), strSql));
            return false;
        }

        // A count of 0 means the ID is absent; a count of 1 or more returns true.
        if (iRet <= 0) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:isAppIDExist: query app ID failed, the sql is (%s), the retcode is (%d).", strSql, iRet));
            return false;
        }

        return true;
    }

    /**
     * Summary: get all software table.
     * The row mapper walks the whole result set itself so that a single object is returned.
     *
     * @return hashtable: success; null: no records
     */
    @SuppressWarnings("unchecked")
    public Hashtable<ModuleKey, ModuleInfo> getAllModules() {

        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getAllModules: the sql is (%s).", STRQRYALLMOD));
        // This empty table is replaced by the query result, or abandoned if an exception leaves
        // the method.
        Hashtable<ModuleKey, ModuleInfo> hashInfos = new Hashtable<ModuleKey, ModuleInfo>();
        try {
            // queryForObject expects exactly one mapped object. The mapper is therefore called on
            // the first row and then advances the ResultSet itself to the end, so Spring sees one
            // result holding every row. With no rows the mapper never runs and Spring throws
            // EmptyResultDataAccessException, handled below.
            hashInfos = jdbcTemplate.queryForObject(STRQRYALLMOD, new RowMapper<Hashtable<ModuleKey, ModuleInfo>>() {
                public Hashtable<ModuleKey, ModuleInfo> mapRow(ResultSet rs, int rowNum) throws SQLException {
                    Hashtable<ModuleKey, ModuleInfo> hashtable = new Hashtable<ModuleKey, ModuleInfo>(Constant.HASH_INIT_NUMBER);
                    while (true) {
                        // getRow returns 0 when the cursor is not on a row, which ends the loop
                        // with whatever has been collected so far.
                        if (0 == rs.getRow()) {
                            logger.info("[websvrprocmgr-s]:ProcMgrDaoImpl:getAllModules: there is no more value.");
                            return hashtable;
                        }

                        ModuleInfo mInfo = new ModuleInfo();
                        mInfo.setAppID(rs.getInt("I_APPID"));
                        mInfo.setiModuleID(rs.getInt("I_MODULENO"));
                        mInfo.setServerName(rs.getString("SV_SERVER"));
                        mInfo.setPkgName(rs.getString("SV_SOFTWARENAME"));
                        mInfo.setSoftwareDesc(rs.getString("SV_SOFTWAREDESC"));
                        mInfo.setSoftwareType(rs.getString("SV_SOFTWARETYPE"));
                        mInfo.setStartParam(rs.getString("SV_STARTPARAM"));
                        //所有模块都是启动状态0:停止; 1:启动;
                        mInfo.setiModStatus(Constant.SWM_STATE_NORMAL);

                        // Keyed by application ID plus module number; a later row whose key equals
                        // an earlier one replaces that entry.
                        ModuleKey mKey = new ModuleKey(rs.getInt("I_APPID"), rs.getInt("I_MODULENO"));
                        hashtable.put(mKey, mInfo);

                        // Moves to the next row; false means the set is exhausted and the
                        // collected table becomes the single result.
                        if (!rs.next()) {
                            return hashtable;
                        }
                    }
                }
            });
        } catch (EmptyResultDataAccessException e) {
            // An empty table yields null rather than an empty Hashtable, so callers must test for
            // null.
            logger.info("[websvrprocmgr-s]:ProcMgrDaoImpl:getAllModules: there is no modules.");
            return null;
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getAllModules: get all software exception(%s), SQL(%s).", e.toString(), STRQRYALLMOD));
            // Unlike most methods here, other database errors are logged and then rethrown to the
            // caller.
            throw e;
        }
        return hashInfos;
    }

    /**
     * Summary: get the software types of the app. <br>
     *
     * @return list: success; null: failed
     */
    public List<String> getSoftType(int iAppID) {
        // The application ID is an int, so formatting it into the text produces plain digits.
        String strSql = String.format(STRQRYTYPE, iAppID);
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getSoftType: the sql is (%s).", strSql));

        List<String> retList = null;
        try {
            // An application with no rows gives an empty list; null is returned only after a
            // database error.
            retList = this.jdbcTemplate.query(strSql, new RowMapper<String>() {
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // only return SV_SOFTWARETYPE field
                    return rs.getString("SV_SOFTWARETYPE");
                }
            });
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getSoftType: get software type exception(%s), SQL(%s).", e.toString(), strSql));
            return null;
        }
        return retList;
    }

    /**
     * Summary: get the servers of the app. <br>
     *
     * @return list: success; null: failed
     */
    public List<String> getServers(int iAppID) {
        String strSql = String.format(STRQRYSERVER, iAppID);
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getServers: the sql is (%s).", strSql));

        List<String> retList = null;
        try {
            // Each distinct SV_SERVER becomes one list entry; the list is empty when the
            // application has no rows, and null is returned after an error.
            retList = this.jdbcTemplate.query(strSql, new RowMapper<String>() {
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // only return SV_SERVER field
                    return rs.getString("SV_SERVER");
                }
            });
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getServers: get servers list exception(%s).", e.toString()));
            return null;
        }
        return retList;
    }

    /**
     * Summary: update patch flag <br>
     *
     * @return 0: success; -1: failed
     */
    public int updatePatchFlag(int iAppID, String strServer, String strSftType, boolean isPatching) {

        StringBuffer strBuffer = new StringBuffer(STRSETPATCH);
        MapSqlParameterSource sqlParam = new MapSqlParameterSource();
        // true writes 1 and false writes 0 into I_RESERVE1, the column getProcPatching sums per
        // server.
        sqlParam.addValue("iReserv1", isPatching ? 1 : 0);
        sqlParam.addValue("iAppID", iAppID);
        // A null or empty server or type widens the update; with both empty, every I_STATUS = 1
        // row of the application gets the flag.
        if(!StringUtils.isEmpty(strServer)){
            strBuffer.append(" AND SV_SERVER = :strServer ");
            sqlParam.addValue("strServer",strServer);
        }
        if(!StringUtils.isEmpty(strSftType)){
            strBuffer.append(" AND SV_SOFTWARETYPE = :strSftType ");
            sqlParam.addValue("strSftType",strSftType);
        }
        logger.info(String.format("[websvrprocmgr-s]: ProcMgrDaoImpl:updatePatchFlag: the sql is (%s).", strBuffer.toString())
                    + "params: " + sqlParam.toString());

        int iRet = -1;
        try {
            // Returns the number of rows changed.
            iRet = this.jdbcTemplate.update(strBuffer.toString(),sqlParam);
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:updatePatchFlag: update patch flag exception(%s), SQL(%s).", e.toString(), strBuffer.toString())
                + "params: " + sqlParam.toString());
            return -1;
        }

        // Zero matched rows is reported as -1, the same return as a database error.
        if (iRet > 0) {
            logger.info(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:updatePatchFlag: update success, sql(%s), iRet(%d).", strBuffer.toString(), iRet)
                    + "params: " + sqlParam.toString());
            return 0;
        } else {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:updatePatchFlag: update failed, sql(%s), iRet(%d).", strBuffer.toString(), iRet)
                    + "params: " + sqlParam.toString());
            return -1;
        }
    }

    /**
     * Summary: get the patching flag of each server for the software type. <br>
     *
     * @return server to patching flag hashtable: success; null: empty type or no records
     */
    @SuppressWarnings("unchecked")
    public Hashtable<String, Boolean> getProcPatching(String strSftType) {

        if (StringUtils.isEmpty(strSftType)) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:isProcPatching: paramter is empty.");
            return null;
        }
        // Rendered only for log lines; the query itself runs with STRQRYPROCPTCH_BIND.
        String strSql = String.format(STRQRYPROCPTCH, strSftType);
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcPatching: the sql is (%s).", strSql));
        Hashtable<String, Boolean> hashInfos = new Hashtable<String, Boolean>();
        try {
            // Uses the same single-object approach as getAllModules: the mapper walks every
            // grouped row and returns one table from server name to patching flag.
            hashInfos = jdbcTemplate.queryForObject(STRQRYPROCPTCH_BIND, new RowMapper<Hashtable<String, Boolean>>() {
                public Hashtable<String, Boolean> mapRow(ResultSet rs, int rowNum) throws SQLException {
                    Hashtable<String, Boolean> hashtable = new Hashtable<String, Boolean>(Constant.HASH_INIT_NUMBER);
                    while (true) {
                        if (0 == rs.getRow()) {
                            logger.info("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcPatching: there is no more value.");
                            return hashtable;
                        }
                        String strSvr = rs.getString("SV_SERVER");
                        // A server counts as patching when the sum of its I_RESERVE1 values is
                        // non-zero. Example: a server with rows flagged 1 and 0 sums to 1 and maps
                        // to true; one with 0 and 0 maps to false.
                        boolean isPatch = (0 != rs.getInt("I_COUNT"));
                        hashtable.put(strSvr, isPatch);

                        if (!rs.next()) {
                            return hashtable;
                        }
                    }
                }
            }, strSftType);
        } catch (EmptyResultDataAccessException e) {
            // No row exists for this software type, so null is returned instead of an empty table.
            logger.info("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcPatching: there is no modules.");
            return null;
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getProcPatching: get patch flag exception(%s), SQL(%s).", e.toString(), strSql));
            // Other database errors are rethrown after logging.
            throw e;
        }
        return hashInfos;
    }

    /**
     * Returns SV_APPNAME for the ID, or null when the lookup fails. Both no matching row and
     * several matching rows raise DataAccessException subclasses from queryForObject and end in
     * the catch.
     */
    public String getAppName(int appID) {
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getAppName: the sql is (%s) appID is (%d).", STRQRYAPPNAME, appID));
        String appName = null;
        try {
            // String.class makes Spring read the single selected column as a String.
            appName = this.jdbcTemplate.queryForObject(STRQRYAPPNAME, String.class, appID);
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getAppName: get appName exception(%s), SQL(%s).", e.toString(), STRQRYAPPNAME));
            return null;
        }
        return appName;
    }

    /**
     * Counts rows for the application, software type and server at every I_STATUS. Zero comes back
     * alike for a missing argument, a database error or no match.
     */
    public int getProBySftType(int appID, String strServer, String strSftType) {

        if (StringUtils.isEmpty(strServer)||StringUtils.isEmpty(strSftType)) {
            logger.error("[websvrprocmgr-s]:ProcMgrDaoImpl:igetProBySftType: paramter is empty.");
            return 0;
        }
        String strSql = String.format(STRQRYPROCMSG, appID, strSftType, strServer);
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getProBySftType: the sql is (%s).", strSql));
        int proCount = 0;
        try {
            // A COUNT query always yields one row, so queryForInt returns a number even when
            // nothing matches.
            proCount = this.jdbcTemplate.queryForInt(STRQRYPROCMSG_BIND, appID, strSftType, strServer);
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getAppName: get getProBySftType exception(%s), SQL(%s).", e.toString(), strSql));
            return 0;
        }
        return proCount;
    }

    //查询应用对应schema中SWM-AGT的模块号列表
    public List<Integer> getModuleListByAppid(int iAppID) {
        String schema = null;
        // Fixed mapping from application ID to schema: 10 to PMS, 22 to DSI, 25 to CSS_CONFIG. Any
        // other ID returns null before a query is run.
        if (iAppID == 10) {
            schema = "PMS";
        } else if (iAppID == 22) {
            schema = "DSI";
        } else if (iAppID == 25) {
            schema = "CSS_CONFIG";
        }
        if (schema == null) {
            logger.error("[websvrprocmgr-i]:ProcServerImpl: schema is null");
            return null;
        }

        // Qualifying the table with the schema reads that schema's tbl_pla_process rather than the
        // one the connection resolves by default.
        String tblHostInfo = new StringBuilder().append(schema).append('.').append("tbl_pla_process").toString();
        // Includes SWM-AGT rows at every I_STATUS.
        String moduleIdSQL = "select i_moduleno from " + tblHostInfo + " WHERE sv_softwaretype='SWM-AGT'";
        List<Integer> retList = null;
        try {
            retList = this.jdbcTemplate.query(moduleIdSQL, new RowMapper<Integer>() {
                public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // getInt turns a NULL module number into 0.
                    return rs.getInt("i_moduleno");
                }
            });
        } catch (DataAccessException e) {
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getModuleListByAppid: get Module list exception(%s).", e.toString()));
            // Null after a database error; an empty list when the schema table holds no SWM-AGT
            // rows.
            return null;
        }
        return retList;
    }
}
