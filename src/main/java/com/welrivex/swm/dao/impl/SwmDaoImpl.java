/*
 * Implements the ISwmDao data access layer over a Spring SimpleJdbcTemplate. It reads and writes
 * software package rows in TBL_PLA_APPLDSFPKG and application server rows in TBL_PMA_SERVERAPPS,
 * counts processes in TBL_PLA_PROCESS, and looks up install, portal and patch tables. The template
 * is built in setDataSource, which must run before any other method, and it is the only shared
 * state besides the logger. Most public methods format a copy of their SQL for the log, run a
 * parameterized statement and map outcomes to result codes such as -1, false, null or an empty
 * string; isSoftInstalled and getAllSoftware rethrow some database errors instead. addDataToAppSvr
 * calls the private getAspnValue to choose a free ASPN before it inserts.
 */
package com.welrivex.swm.dao.impl;

import com.welrivex.module.swmmgr.SoftInfoKey;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;
import com.welrivex.module.swmmgr.SoftwareRunInfo;
import com.welrivex.swm.dao.ISwmDao;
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
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/***
 * <p><b>描述：</b>Swm模块数据库操作类</p>
 */
public class SwmDaoImpl implements ISwmDao
{
    //logger日志类对象
    private Log4jUtil logger = Log4jUtil.getLogger(getClass());
    
    /**
     * Matches active package rows of the app on the server whose type differs from the given one.
     * Like every %d/%s template in this block, it is filled by String.format only to build log
     * text, while isExistSoft runs a separate copy with ? placeholders. A change to a query must
     * be made in both places for the logs to match what runs.
     */
    private static final String STRSFTCHECK = "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = %d AND SV_SERVERNAME = '%s' AND SV_SOFTWARETYPE <> '%s'   AND I_STATUS = 1";
    
    /**
     * The statements run straight from this block are STRQRYALLSFT, STRRMVSFT and STRQRYPROC (the
     * last two use :named parameters and are extended at run time) and GET_TIME_SQL (?
     * parameters). STRADDPMAX and the %-templates only appear in log messages.
     */
    private static final String STRQRYAPPVER= "SELECT SV_VERSION FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID = %d";

    /** 查询软件包名称 **/
    private static final String STR_QRYSFT_NAME = "SELECT SV_FILENAME FROM INSTALL.TBL_INS_PACKAGELIST WHERE SV_SOFTWARENAME = '%s'";

    /** 判断软件是否存在 **/
    private static final String STRSFTEXSIST = 
        "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = %d AND SV_SERVERNAME = '%s'   AND SV_SOFTWARETYPE = '%s' AND I_STATUS = 1";

    /** 安装软件到数据库的SQL **/
    private static final String STRINSTSFT =
        "INSERT INTO TBL_PLA_APPLDSFPKG(I_APPID, SV_SERVERNAME, SV_SOFTWARETYPE, SV_PKGNAME, SV_SRVPATH, SV_INSTALLPARAM, I_INSTALLSTATUS, "
        + "SV_RECKEY, I_STATUS, I_RESERVE1) VALUES (%d, '%s', '%s', '%s', '%s', '%s', %d, '%s', 1, NVL((SELECT (MAX(I_RESERVE1) + 1) FROM "
        + "TBL_PLA_APPLDSFPKG WHERE I_APPID = %d AND SV_SERVERNAME = '%s' AND SV_SOFTWARETYPE = '%s' AND I_STATUS = 1), 0))";

    /** 查询所有的软件 **/
    private static final String STRQRYALLSFT = "SELECT I_APPID, SV_SERVERNAME, SV_SOFTWARETYPE, SV_PKGNAME, SV_INSTALLPARAM, I_INSTALLSTATUS, I_RESERVE1 FROM TBL_PLA_APPLDSFPKG WHERE I_STATUS = 1";

    /** 删除软件的SQL **/
    private static final String STRRMVSFT = "DELETE FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = :iAppID AND I_STATUS = 1 ";

    /** 查询进程的SQL **/
    private static final String STRQRYPROC =
        "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = :iAppID AND SV_SERVER = :strServer  AND SV_SOFTWARETYPE = :strSftType AND I_STATUS = 1 ";

    /** 查询全部进程 **/
    private static final String STRALLPROC = "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = %d AND SV_SERVER = '%s'  AND SV_SOFTWARETYPE <> '%s' " 
    		+ "AND SV_SOFTWARETYPE <> '%s' AND I_STATUS = 1";

    /** 新增应用服务器记录 **/
    private static final String STRADDPMAX = "INSERT INTO TBL_PMA_SERVERAPPS(I_APPID, SV_SERVER, SV_APPVER,  I_ISRUNNING, I_ASPN, SV_RECKEY, I_STATUS) "
        + "VALUES (?, ?, ?, 0, ?, ?, 1)";

    /** 查询应用服务器是否存在 **/
    private static final String STRQRYPMAX = "SELECT COUNT(1) FROM TBL_PMA_SERVERAPPS WHERE I_APPID = %d AND SV_SERVER = '%s' AND SV_APPVER = '%s' AND I_STATUS = 1";

    /** 获取APSN值 **/
    private static final String STRQRYASPN = "SELECT I_ASPN FROM TBL_PMA_SERVERAPPS WHERE SV_SERVER = '%s' AND I_STATUS = 1";

    /** 查询服务器上软件类型数量 **/
    private static final String STRFIRSTSFT =
        "SELECT COUNT(1) FROM (SELECT DISTINCT(SV_SOFTWARETYPE) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = %d AND SV_SERVERNAME = '%s' AND I_STATUS = 1) A";

    /** 查询应用软件是否存在 **/
    private static final String QRYAPPIDSQL = "SELECT COUNT(1) FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID = %d";

    /** 删除应用服务器记录的SQL **/
    private static final String STRRMVPMAX = "DELETE FROM TBL_PMA_SERVERAPPS WHERE I_APPID = %d AND SV_SERVER = '%s' AND I_STATUS = 1";
    
    /** 更新软件表中安装状态 **/
    private static final String STRUPDATEINST = "UPDATE TBL_PLA_APPLDSFPKG SET I_INSTALLSTATUS = 1 where I_APPID = %d AND SV_SERVERNAME = '%s'   " 
		+ "AND SV_SOFTWARETYPE = '%s' AND SV_PKGNAME = '%s' AND I_STATUS = 1";
    
    /** 重设应用服务器KEY **/
    private static final String STRUPDATESERVERAPPKEY = "UPDATE TBL_PMA_SERVERAPPS SET SV_RECKEY = '%s' where I_APPID = %d AND SV_SERVER = '%s' ";
	
    /** 通过安装软件类型查询软件包名及路径的SQL */
    private static final String STRGETPKGNAME 
    	= "SELECT DISTINCT(SV_PKGNAME),SV_SRVPATH, I_RESERVE1 FROM TBL_PLA_APPLDSFPKG WHERE  I_APPID = %d AND SV_SERVERNAME = '%s' AND SV_SOFTWARETYPE = '%s'";

    /** 更新应用服务器记录表中应用服务器名称 */
    private static final String STRUPDPMASVR = "UPDATE TBL_PMA_SERVERAPPS SET SV_SERVER = '%s', SV_RECKEY = '%s' WHERE I_APPID = %d " 
    		+ "AND SV_SERVER = '%s' AND I_STATUS = 1";
    
    /** 服务器名称存在 **/
    private static final String STRAPPSVREXSIT = "SELECT COUNT(1) FROM TBL_PMA_SERVERAPPS WHERE SV_SERVER = '%s' AND I_APPID <> %d AND I_STATUS = 1";
    
    /** 查询软件记录KEY **/
    private static final String GET_TIME_SQL = "SELECT SV_RECKEY FROM TBL_PLA_APPLDSFPKG WHERE SV_SERVERNAME = ? "
    		+"AND SV_SOFTWARETYPE = ? AND i_reserve1 = 0";

    /** 获取软件包数量 **/
    private static final String STRGETSFTCOUNT = "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE SV_SERVERNAME = '%s' AND I_APPID = %d AND I_STATUS = 1";

    /** 查询应用服务器补丁版本 **/
    private static final String STR_GET_PATCH_ID = "SELECT MAX(SV_CURPNAME) SV_CURPNAME FROM SOFTWARE.TBL_SWM_CPATCHOPRDESC WHERE I_APPID = %d AND I_STATUS IN (2,3)";
    
    /** 查询补丁软件包名 **/
    private static final String STR_GET_PATCH_PKG_NAME = "SELECT SV_FILENAME FROM INSTALL.TBL_INS_PACKAGELIST A,PORTAL.VIEW_APPINSTANCE B "
    		+ "WHERE A.SV_SOFTWARETYPE = 'patch' AND A.SV_PARENTSFTVERSION = '%s' AND B.I_APPID = %d AND A.SV_PARENTSFTNAME = B.SV_APPNAME AND SV_SOFTWARENAME = '%s'"; 
    
    
    //jdbc配置
    private SimpleJdbcTemplate jdbcTemplate = null;
    
    /***
     * <p><b>描述：</b>初始化配置信息</p>
     * @param dataSource      数据源
     * @see
     */
    @Autowired
    public void setDataSource(DataSource dataSource)
    {
        // Every other method dereferences jdbcTemplate, so calling any of them before this
        // injection has run would throw a NullPointerException.
        jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }
    
    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#getAppVersion(int)
     * 通过AppID查询appserver版本信息
     */
    @Override
    public String getAppVersion(int iAppID)
    {
        // The formatted text only feeds the log lines; the query below binds iAppID as a parameter
        // instead.
        String strSql = String.format(STRQRYAPPVER, iAppID);
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAppVersion: the query SQL is (%s).", strSql));
        try
        {
            // queryForObject demands exactly one row. Zero rows raise
            // EmptyResultDataAccessException and several rows raise
            // IncorrectResultSizeDataAccessException, and both are DataAccessException subclasses
            // caught below. An app ID absent from VIEW_APPINSTANCE therefore ends in null, just
            // like a database failure.
            String sVersion = jdbcTemplate.queryForObject(
                "SELECT SV_VERSION FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID = ? ", new RowMapper<String>()
                {
                    @Override
                    public String mapRow(ResultSet rs, int rowNum) throws SQLException
                    {
                        return rs.getString("SV_VERSION");
                    }
                }, new Object[]{iAppID});
            
            return sVersion;
        }
        catch (DataAccessException e)
        {
            logger.error(String.format(
                "[websvrprocmgr-s]:SwmDaoImpl:getAppVersion: get App version Exception(%s), SQL(%s).",
                e.toString(),
                strSql));
        }
        
        // Callers get null for a missing row, an ambiguous result and a query error alike, so null
        // alone does not tell these cases apart.
        return null;
    }
    
    /***
     * <p><b>描述：</b>获取软件包名称</p>
     * @param strSftType      软件类型
     * @return 软件包名称
     */
    @Override
    public String getSftPkgName(String strSftType)
    {
        // A null type is rejected before String.format, which would otherwise print it as the text
        // null. The method returns null here just as it does for a missing row.
        if(null == strSftType)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getSftPkgPath: the paramter is null.");
            return null;
        }
        
        String strSql = String.format(STR_QRYSFT_NAME, strSftType);
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:getSftPkgName: the query SQL is (%s).", strSql));
        
        try
        {
            // Looks up the package file name by software name and expects one row; no row or
            // several rows both land in the catch and give null.
            String sVersion = jdbcTemplate.queryForObject(
                "SELECT SV_FILENAME FROM INSTALL.TBL_INS_PACKAGELIST WHERE SV_SOFTWARENAME = ? ", new RowMapper<String>()
                {
                    @Override
                    public String mapRow(ResultSet rs, int rowNum) throws SQLException
                    {
                        return rs.getString("SV_FILENAME");
                    }
                }, new Object[]{strSftType});
            
            return sVersion;
        }
        catch (DataAccessException e)
        {
            logger.error(String.format(
                "[websvrprocmgr-s]:SwmDaoImpl:getSftPkgName: get softeware pkgname Exception(%s), SQL(%s).",
                e.toString(),
                strSql));
        }
        
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isSoftInstalled(int, java.lang.String,
     * java.lang.String, java.lang.String)
     * 查询软件是否已经安装
     */
    @Override
    public boolean isSoftInstalled(int iAppID, String strServer, String strSftType, String strPkgName)
    {
    	
        // strSql is built for the log only. When a package name is given it is extended below so
        // the logged text shows the same extra filter the executed query uses.
        String strSql = String.format(STRSFTEXSIST, iAppID, strServer, strSftType);
        int iRet = -1;
        try
        {
        	// StringUtils.isEmpty treats null and the empty string alike. With no package name,
        	// the count covers every active package of the type on the server rather than one
        	// package.
        	if(!StringUtils.isEmpty(strPkgName))
        	{
        		strSql += " AND SV_PKGNAME = '" + strPkgName + "'";
        		iRet = jdbcTemplate.queryForInt(
                        "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? " 
                        + "  AND SV_SOFTWARETYPE = ? AND I_STATUS = 1 AND SV_PKGNAME = ? ", new Object[]{iAppID, strServer, strSftType, strPkgName});
            	logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isSoftInstalled: the query SQL is (%s).", strSql));
        	}
        	else
        	{
        		iRet = jdbcTemplate.queryForInt(
                    "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? " 
                    + "  AND SV_SOFTWARETYPE = ? AND I_STATUS = 1", new Object[]{iAppID, strServer, strSftType});
        		logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isSoftInstalled: the query SQL is (%s).", strSql));
        	}
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isSoftInstalled: judge software is installed Exception(%s), SQL(%s).", e.toString(), strSql));
            // Unlike most methods here, a database failure is logged and rethrown, so callers see
            // the DataAccessException instead of a false result.
            throw e;
        }
        
        // 返回值判断
        if (0 >= iRet)
        {
            // COUNT(1) cannot be negative, so only a count of 0 reaches this branch. Any count of
            // 1 or more, such as 2 rows for the same package, answers true.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isSoftInstalled: the software is not exist, SQL(%s), retcode(%d).", strSql, iRet));
            return false;
        }
        
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#addSoftToTbl(int, java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String,
     * java.lang.String)
     * 新增软件记录到数据表中
     */
    @Override
    public int addSoftToTbl(int iAppID, String strServer, String strSftType,
            String strPkgName, String strParam, String strPath)
    {
        // 参数判断
        if (null == strServer || null == strSftType || null == strPkgName
                || null == strParam)
        {
            // Null input returns the same -1 as a failed or zero-row insert, so callers see a
            // single failure code.
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:addSoftToTbl: the paramter is null.");
            return -1;
        }
        
        // 格式化插入的SQL
        String strSql = String.format(STRINSTSFT, iAppID, strServer, strSftType,
                strPkgName, strPath, strParam, 0, ProcUtils.getRecordKeyStr(),
                iAppID, strServer, strSftType);
        // The logged SQL is a formatted copy of the insert. I_INSTALLSTATUS is fixed at 0 here and
        // is set to 1 only later through setInstallStatus.
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addSoftToTbl: the install SQL is (%s).", strSql));
        
        // 执行插入
        int iRet = -1;
       
        try
        {
        	// The NVL subquery numbers packages per app, server and type among active rows. With
        	// no earlier row MAX is null and the new row gets 0; with existing numbers 0 and 1 it
        	// gets MAX + 1 = 2. getSoftTime later reads the key of a row numbered 0.
        	iRet = jdbcTemplate
			.update(
			    "INSERT INTO TBL_PLA_APPLDSFPKG(I_APPID, SV_SERVERNAME, SV_SOFTWARETYPE, SV_PKGNAME, SV_SRVPATH, SV_INSTALLPARAM, I_INSTALLSTATUS, " 
			        + "SV_RECKEY, I_STATUS, I_RESERVE1) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 1, NVL((SELECT (MAX(I_RESERVE1) + 1) FROM "
			        + "TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? AND SV_SOFTWARETYPE = ? AND I_STATUS = 1), 0))", new Object[]{iAppID, strServer, strSftType,
			        strPkgName, strPath, strParam, 0, ProcUtils.getRecordKeyStr(),
			        iAppID, strServer, strSftType });
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addSoftToTbl: install software Exception(%s), SQL(%s).", e.toString(), strSql));
            return -1;
        }
        
        // 返回值判断
        if (0 >= iRet)
        {
            // update returns the affected row count. A count of 0 means nothing was inserted and
            // is reported as -1, while success returns 0 rather than the count.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addSoftToTbl: install software failed, the SQL is (%s), the recode is (%d).", strSql, iRet));
            return -1;
        }

        return 0;
    }
    
    /**
     * Loads every active package row into a Hashtable keyed by SoftInfoKey, built from app ID,
     * server, type and package name. It returns null when no row exists and rethrows any other
     * database error after logging it.
     */
    @Override
    public Hashtable<SoftInfoKey, SoftwareRunInfo> getAllSoftware()
    {
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAllSoftware: the sql is (%s).", STRQRYALLSFT));
        
        try
        {
            // The mapper consumes the whole result set in its first call, so Spring's row
            // extractor collects a single mapped object and queryForObject's single-result check
            // passes. With no rows at all, mapRow never runs and EmptyResultDataAccessException is
            // thrown, which is handled below as null.
            Hashtable<SoftInfoKey, SoftwareRunInfo> lstInfos = jdbcTemplate.queryForObject(
                STRQRYALLSFT , new RowMapper<Hashtable<SoftInfoKey, SoftwareRunInfo>>()
                {
                    @Override
                    public Hashtable<SoftInfoKey, SoftwareRunInfo> mapRow(ResultSet rs, int rowNum) throws SQLException
                    {
                        // Sized by Constant.HASH_INIT_NUMBER. Rows whose keys are equal under
                        // SoftInfoKey's equals replace one another, so the later row wins.
                        Hashtable<SoftInfoKey, SoftwareRunInfo> hashInfo = new 
                                Hashtable<SoftInfoKey, SoftwareRunInfo>(Constant.HASH_INIT_NUMBER);
                        while (true)
                        {
                            // Spring has already moved the cursor to the first row before calling
                            // mapRow, so a driver that tracks row numbers reports 1 on entry. This
                            // guard ends the loop only when the driver reports no current row.
                            if (0 == rs.getRow())
                            {
                                logger.info("[websvrprocmgr-s]:SwmDaoImpl:getAllModules: there is no more value.");
                                
                                break;
                            }
                            
                            SoftInfoKey sKey = new SoftInfoKey(rs.getInt("I_APPID"), rs.getString("SV_SERVERNAME"),
                                    rs.getString("SV_SOFTWARETYPE"), rs.getString("SV_PKGNAME"));
                            SoftwareRunInfo sRunInfo = new SoftwareRunInfo();
                            sRunInfo.setiAPPid(rs.getInt("I_APPID"));
                            sRunInfo.setStrServerName(rs.getString("SV_SERVERNAME"));
                            sRunInfo.setStrSoftwareType(rs.getString("SV_SOFTWARETYPE"));
                            sRunInfo.setStrSoftwarePkgName(rs.getString("SV_PKGNAME"));
                            sRunInfo.setStrInstallParam(rs.getString("SV_INSTALLPARAM"));
                            // An install status other than Constant.SFT_INSTALLED is stored as
                            // SFT_UNINSTALL with progress 0. An installed row gets progress
                            // OPER_PROCESS_FINISH.
                            if(Constant.SFT_INSTALLED == rs.getInt("I_INSTALLSTATUS"))
                            {
                            	sRunInfo.setiInstallStatus(Constant.SFT_INSTALLED);
                            	sRunInfo.setiInstGress(Constant.OPER_PROCESS_FINISH);
                            }
                            else
                            {
                            	sRunInfo.setiInstallStatus(Constant.SFT_UNINSTALL);
                            	sRunInfo.setiInstGress(0);
                            }
                            
                            // I_RESERVE1 is read with getInt, so a SQL NULL becomes 0, and it is
                            // stored as a decimal string; for example 2 becomes "2".
                            sRunInfo.setiReserve1(String.valueOf(rs.getInt("I_RESERVE1")));
                            
                            hashInfo.put(sKey, sRunInfo);
                            
                            // Advancing the cursor here is what walks the remaining rows. Once
                            // next returns false the cursor is past the end, so Spring's own next
                            // call after mapRow also returns false.
                            if (!rs.next())
                            {
                                break;
                            }
                        }
                       
                        
                        return hashInfo; 
                    }
                }, new Object[]{});
            
            return lstInfos;
        }
        catch(EmptyResultDataAccessException e)
        {
            // Reached only when the query matched no row, so callers must handle null rather than
            // an empty table.
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getAllSoftware: there is no installed software.");
            return null;
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAllSoftware: get all software exception(%s), SQL(%s).", 
                e.toString(), STRQRYALLSFT));
            // Any other database failure propagates to the caller after logging.
            throw e;
        }
    }
   
    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#rmvSoftFromTbl(int, java.lang.String,
     * java.lang.String, java.lang.String)
     * 从数据表中移除安装软件
     */
    @Override
    public int rmvSoftFromTbl(int iAppID, String strServer, String strSftType, String strPkgName)
    {
        // 参数判断
        if (null == strServer || null == strSftType|| null == strPkgName)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:rmvSoftFromTbl: the paramter is null.");
            return -1;
        }
		
		// Builds a DELETE with named parameters on the app's active rows and adds one filter for
		// each non-empty argument, so an empty string widens the delete. For example, server "s1"
		// with an empty type and package deletes every active package row of the app on s1, and
		// three empty strings delete every active row of the app.
		MapSqlParameterSource sqlParam = new MapSqlParameterSource();
		StringBuffer strBuffer = new StringBuffer(STRRMVSFT);
		sqlParam.addValue("iAppID", iAppID);	  
		if(0 != strServer.length())
		{
			strBuffer.append(" AND SV_SERVERNAME = :strServer ");
			sqlParam.addValue("strServer", strServer);
		}
		
		if(0 != strSftType.length())
		{
			strBuffer.append(" AND SV_SOFTWARETYPE = :strSftType ");	 
			sqlParam.addValue("strSftType", strSftType);
		}
		
		if(0 != strPkgName.length())
		{
			strBuffer.append(" AND SV_PKGNAME = :strPkgName ");
			sqlParam.addValue("strPkgName", strPkgName);
		}
		
		logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvSoftFromTbl: the sql about remove software is (%s).", strBuffer.toString()) 
			+ "params: " + sqlParam.toString());
		
		// 删除软件数据
        int iCount = -1;
        try
		{
			// Because a SqlParameterSource is passed, the template resolves the :name placeholders
			// through its named-parameter support.
			iCount = jdbcTemplate.update(strBuffer.toString(), sqlParam);
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvSoftFromTbl: remove software Exception(%s), SQL(%s).", e.toString(), strBuffer.toString())
                + "params: " + sqlParam.toString());
            
            return -1;
		}
        
        // 返回值判断
        if(0 < iCount)
        {
            logger.info("[websvrprocmgr-s]:SwmDaoImpl:rmvSoftFromTbl: remove the process success.");
            return 0;
        }
        else if(0 == iCount)
        {
            // Deleting nothing still returns 0, so callers treat an absent row as removed. Only an
            // exception or a negative count yields -1.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvSoftFromTbl: the process is not exist, the sql is (%s).", strBuffer.toString()) 
                + "params: " + sqlParam.toString());
            return 0;
        }
        
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvSoftFromTbl: remove the process failed, the sql is (%s), the retcode is (%d).", 
            strBuffer.toString(), iCount) + "params: " + sqlParam.toString());
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isNotProcExist(int, java.lang.String,
     * java.lang.String, java.lang.String)
     * 判断进程是否存在
     */
    @Override
    public boolean isNotProcExist(int iAppID, String strServer, String strSftType, String strSoftwarePkgName)
    {
        //参数判断
        if (null == strServer || null == strSftType || null == strSoftwarePkgName)
        {
            // Null input returns false, the same answer as when processes exist, so false alone
            // does not show that a process is present.
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:isNotProcExist: the paramter is null.");
            return false;
        }
        
		StringBuffer strBuffer = new StringBuffer(STRQRYPROC);
		MapSqlParameterSource sqlParam = new MapSqlParameterSource();

		sqlParam.addValue("iAppID", iAppID);
		sqlParam.addValue("strServer", strServer);
		sqlParam.addValue("strSftType", strSftType);
		
		// The package name is matched against SV_SOFTWARENAME in TBL_PLA_PROCESS. An empty name
		// drops this filter and counts every active process of the type on the server. Calling
		// isEmpty here relies on the null check above.
		if (!strSoftwarePkgName.isEmpty())
		{
		    strBuffer.append(" AND SV_SOFTWARENAME = :strSoftwarePkgName ");
		    sqlParam.addValue("strSoftwarePkgName", strSoftwarePkgName);
		}
		
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:isNotProcExist: the sql is (%s).", strBuffer.toString())
			+ "params: " + sqlParam.toString());
		
        //执行语句
        int iRet = -1;
		try
		{
			// The named placeholders are resolved from sqlParam; the result is the count of
			// matching active process rows.
			iRet = jdbcTemplate.queryForInt(strBuffer.toString(), sqlParam);
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isNotProcExist: judge process exist Exception(%s), SQL(%s).", e.toString(), strBuffer.toString())
            	+ "params: " + sqlParam.toString());
            
            // A query failure answers false, the same as when processes are found.
            return false;
		}
       
        //判断是否有进程存在
        if (iRet > 0)
        {
            // A count of 1 or more means processes exist and answers false. Only a count of 0
            // reaches the true result below.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isNotProcExist: query failed, the sql is (%s), retcode is (%d).", 
                strBuffer.toString(), iRet) + "params: " + sqlParam.toString());
            return false;
        }
        
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isNotAllProc(int, java.lang.String)
     * 判断指定的appserver进程是否有进程
     */
    @Override
    public boolean isNotAllProc(int iAppID, String strServer)
    {
        //参数判断
        if (null == strServer)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:isNotAllProc: the paramter is null.");
            return false;
        }
        
        //格式化SQL
        String strSql = 
            String.format(STRALLPROC, iAppID, strServer, "PMAX", "SWM-AGT");
        // Counts the app's active processes on the server whose type is neither PMAX nor SWM-AGT;
        // the same two literals are bound in the executed query.
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:isNotAllProc: the sql is (%s).", strSql));
		
		//执行语句
		int iRet = -1;
		try
		{
			iRet =  jdbcTemplate
				.queryForInt(
			            "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = ? AND SV_SERVER = ?  AND SV_SOFTWARETYPE <> ? " 
			            + "AND SV_SOFTWARETYPE <> ? AND I_STATUS = 1", new Object[]{iAppID, strServer, "PMAX", "SWM-AGT" });
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isNotAllProc: calculate process number Exception(%s), SQL(%s).",
                e.toString(), strSql));
            
            return false;
		}
        
        // Any nonzero count, for example 1 remaining process of another type, gives false. True
        // needs a count of exactly 0.
        if(0 != iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isNotAllProc: query failed, the sql is (%s), retcode is (%d).", strSql, iRet));
            return false;
        }
        
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#addDataToAppSvr(int, java.lang.String,
     * java.lang.String)
     * 新增应用服务器相关信息
     */
    @Override
    public int addDataToAppSvr(int iAppID, String strServer, String strVersion)
    {
        //参数判断
        if (null == strServer || null == strVersion)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: the paramter is null.");
            return -1;
        }
        
        //格式化查询的SQL
        String strQrySql = String.format(STRQRYPMAX, iAppID, strServer, strVersion);
        // The duplicate check covers app, server and version together, so the same app and server
        // with a different version passes and gets a second row.
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: query pmax sql is (%s).", strQrySql));
        
        int iRet = -1;
        try
        {
            iRet = jdbcTemplate.queryForInt(
	            "SELECT COUNT(1) FROM TBL_PMA_SERVERAPPS WHERE I_APPID = ? AND SV_SERVER = ?  AND SV_APPVER = ? AND I_STATUS = 1", 
	            new Object[]{iAppID, strServer, strVersion});
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: judge App server exist exception(%s), SQL(%s).",
                e.toString(), strQrySql));
            return -1;
        }
        
        //判断返回值，避免添加相同记录
        if (0 != iRet)
        {
            // An existing active row with this app, server and version returns -1, the same code
            // as a query or insert failure.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: the record is exist,  AppID(%d), Server(%s),Version(%s).", 
                iAppID, strServer, strVersion));
            return -1;
        }
        
        //获取当前应用服务器APSN值
        int iApsn = getAspnValue(iAppID, strServer);
        // getAspnValue returns -1 when its query fails or when all 128 values from 128 to 255 are
        // taken on the server.
        if (-1 == iApsn)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: get APSN failed, AppID(%d), server(%s).", iAppID, strServer));
            return -1;
        }
        
        logger.error(String.format("[websvrprocmgr-s]: SwmDaoImpl:addDataToAppSvr: the sql is (%s).", STRADDPMAX));
        
        try
        {
        	// The new row starts with I_ISRUNNING 0 and I_STATUS 1 and carries the chosen ASPN and
        	// a fresh record key from ProcUtils.
        	iRet = jdbcTemplate
			.update(
			    "INSERT INTO TBL_PMA_SERVERAPPS(I_APPID, SV_SERVER, SV_APPVER,  I_ISRUNNING, I_ASPN, SV_RECKEY, I_STATUS) "
			        + "VALUES (?, ?, ?, 0, ?, ?, 1)", 
			    new Object[]{iAppID, strServer, strVersion, iApsn, ProcUtils.getRecordKeyStr() });
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: add App server exception(%s), SQL(%s).", e.toString(), strQrySql));
            return -1;
        }
        
        //判断返回值
        if (0 >= iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:addDataToAppSvr: insert failed, the sql is (%s), retcode is (%d).",
                STRADDPMAX, iRet));
            return -1;
        }
        
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isFirstAddSft(int, java.lang.String)
     */
    @Override
    public boolean isFirstAddSft(int iAppID, String strServer)
    {
        //参数判断
        if (null == strServer)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:isFirstAddSft: the paramter is null.");
            return false;
        }
        
        // Counts distinct software types among the app's active package rows on the server.
        String strSql = String.format(STRFIRSTSFT, iAppID, strServer);
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:isFirstAddSft: the sql is (%s).", strSql));
		
		int iRet = -1;
		try
		{
			iRet =  jdbcTemplate
				.queryForInt("SELECT COUNT(1) FROM (SELECT DISTINCT(SV_SOFTWARETYPE) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? " 
			            + "AND I_STATUS = 1) A", new Object[]{iAppID, strServer});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isFirstAddSft: judge the first software exception(%s), SQL(%s).",
                e.toString(), strSql));
            
            return false;
		}
        
        // True only when exactly 2 distinct types exist. Counts of 0, 1, 3 or more, query errors
        // and a null server all give false.
        if(2 != iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isFirstAddSft: query failed, the sql is (%s), retcode is (%d).", strSql, iRet));
            return false;
        }
        
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isLastRmvSft(int, java.lang.String)
     */
    @Override
    public boolean isLastRmvSft(int iAppID, String strServer)
    {
        //参数判断
        if (null == strServer)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:isLastRmvSft: the paramter is null.");
            return false;
        }
        
        // Uses the same distinct-type count as isFirstAddSft, both for the log text and for the
        // executed query.
        String strSql = String.format(STRFIRSTSFT, iAppID, strServer);
        logger.info(String.format("[websvrprocmgr-s]: SwmDaoImpl:isLastRmvSft: the sql is (%s).", strSql));
		
		int iRet = -1;
		try
		{
			iRet =  jdbcTemplate.queryForInt("SELECT COUNT(1) FROM (SELECT DISTINCT(SV_SOFTWARETYPE) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? "
			    + "AND SV_SERVERNAME = ? AND I_STATUS = 1) A", new Object[]{iAppID, strServer});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isLastRmvSft: judge the last software exception(%s), SQL(%s).",
                e.toString(), strSql));
            
            return false;
		}
        
        // True only for exactly 3 distinct types, so for any one count at most one of
        // isFirstAddSft and isLastRmvSft is true. With 2 types, that method answers true and this
        // one false.
        if(3 != iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isLastRmvSft: query failed, the sql is (%s), retcode is (%d).", strSql, iRet));
            return false;
        }
        
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isAppIDExist(int)
     * 查询某个应用软件ID是否存在
     */
    @Override
    public boolean isAppIDExist(int iAppID)
    {
        //格式化SQL
        String strSql = String.format(QRYAPPIDSQL, iAppID);
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:isAppIDExist: the sql about query app ID is (%s).", strSql));
        
        int iRet = -1;
		try
		{
			// Counts rows for the ID in the PORTAL.VIEW_APPINSTANCE view; a count of 1 or more
			// answers true.
			iRet = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM PORTAL.VIEW_APPINSTANCE WHERE I_APPID = ? ", new Object[]{iAppID});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isAppIDExist: query the app ID exception(%s), SQL(%s).",
                e.toString(), strSql));
            
            // A query failure is reported as false, the same as an unknown ID.
            return false;
		}
        
        //判断返回值
        if(iRet <= 0)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isAppIDExist: query app ID failed, sql is (%s), retcode is (%d).", strSql, iRet));
            return false;
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#rmvDataFromAppSvr(int, java.lang.String)
     */
    @Override
    public int rmvDataFromAppSvr(int iAppID, String strServer)
    {
        //参数判断
        if (null == strServer)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromAppSvr: the paramter is null.");
            return -1;
        }
        
        //格式化要执行的SQL
        String strSql = String.format(STRRMVPMAX, iAppID, strServer);
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromAppSvr: the sql is (%s).", strSql));
		
        int iRet = -1;
		try
		{
			// Deletes every active server-app row of the app on the server, whatever its version.
			iRet = jdbcTemplate.update("DELETE FROM TBL_PMA_SERVERAPPS WHERE I_APPID = ? AND SV_SERVER = ? AND I_STATUS = 1", new Object[]{iAppID, strServer});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromAppSvr: remove pmax and swm-agt exception(%s), SQL(%s).",
                e.toString(), strSql));
            
            return -1;
		}
        
        //判断返回值
        if(0 == iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromAppSvr: remove pmax and swm-agt failed, sql is (%s), retcode is (%d).",
                strSql, iRet));
            // Zero deleted rows returns Constant.ERROR_MOD_NOEXIST rather than -1, so callers can
            // tell a missing record from a failure.
            return Constant.ERROR_MOD_NOEXIST;
        }
        else if(0 > iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromAppSvr: remove pmax and swm-agt failed, sql is (%s), retcode is (%d).",
                strSql, iRet));
            return -1;
        }

        return 0;
    }

    /**
     * Marks matching active package rows as installed by setting I_INSTALLSTATUS to 1, replacing
     * the 0 written by addSoftToTbl. It returns 0 when at least one row changed, and -1 for null
     * input, a database error or no matching row.
     */
    @Override
    public int setInstallStatus(int iAppID, String strServer, String strSwType, String strPkgName)
    {
        //参数判断
        if (null == strServer || null == strSwType || null == strPkgName)
        {
            logger.error(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateInstallStatus] the paramter is null. [AppId:%d]",iAppID));
            return -1;
        }
        
        logger.info(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateInstallStatus] Enter. [AppId:%d, Ser:%s, Type:%s, Pkg:%s]",
        		iAppID, strServer, strSwType, strPkgName));
        
        //格式化要执行的SQL
        String strSql = String.format(STRUPDATEINST, iAppID, strServer, strSwType, strPkgName);
        logger.info(String.format("[websvrprocmgr-s]:[SwmDaoImpl:setInstallStatus] the sql is (%s).", strSql));
		
        int iRet = -1;
		try
		{
			iRet = jdbcTemplate.update("UPDATE TBL_PLA_APPLDSFPKG SET I_INSTALLSTATUS = 1 where I_APPID = ? AND SV_SERVERNAME = ? " 
		        + " AND SV_SOFTWARETYPE = ? AND SV_PKGNAME = ? AND I_STATUS = 1",new Object[]{iAppID, strServer, strSwType, strPkgName});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:updateInstallStatus: Set install status exception(%s), SQL(%s).",
                e.toString(), strSql));
            return -1;
		}
        
        //判断返回值
        if(0 >= iRet)
        {
            logger.error(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateInstallStatus] Set install status failed. sql is (%s), retcode is (%d).",
                strSql, iRet));
            return -1;
        }

        return 0;
    }

    /**
     * Renames the server on the app's active server-app rows from serverSrc to serverDest and
     * gives them a new record key. StringUtils.isEmpty rejects empty names as well as null ones.
     */
    @Override
    public int updatePmaServer(int iAppID, String serverDest, String serverSrc)
    {
        // 参数判断
    	if ((StringUtils.isEmpty(serverDest)) || (StringUtils.isEmpty(serverSrc)))
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:updatePmaServer: the parameter is null.");
            return -1;
        }
        
        // 格式化SQL
        String strSql = String.format(STRUPDPMASVR, serverDest, ProcUtils.getRecordKeyStr(), iAppID, serverSrc);
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:updatePmaServer: the sql is (%s).", strSql));
        
        // 执行SQL更新数据
        int iRet = -1;
        try
        {
        	// Only TBL_PMA_SERVERAPPS is changed here; package rows in TBL_PLA_APPLDSFPKG keep the
        	// old server name.
        	iRet = jdbcTemplate
        		.update("UPDATE TBL_PMA_SERVERAPPS SET SV_SERVER = ?, SV_RECKEY = ? " 
	            + " WHERE I_APPID = ? AND SV_SERVER = ? AND I_STATUS = 1", new Object[]{serverDest, ProcUtils.getRecordKeyStr(), iAppID, serverSrc});
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:updatePmaServer: update App server exception(%s), SQL(%s).", e.toString(), strSql));
            return -1;
        }
        
        // 判断返回值 
        if(0 >= iRet)
        {
            // No active row for serverSrc returns -1. Success returns 0 whatever the number of
            // rows renamed.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:updatePmaServer: update TBL_PMA_SERVERAPPS server failed, sql(%s), retcode(%d).", 
                strSql, iRet));
            return -1;
        }
        return 0;
    }

    /**
     * 查询服务器上应用的数量
     * @param strServer
     * @return 应用数量
     */
    @Override
    public int getAppNum(String strServer)
    {
        //参数判断
		if (StringUtils.isEmpty(strServer))
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getAppNum: the parameter is null.");
            return -1;
        }
        
        //执行查询SQL
        String strSql = String.format(STRAPPSVREXSIT, strServer, 0);
        // Counts active server-app rows on the server whose app ID is not 0; the literal 0 is
        // bound as the excluded ID.
        logger.info(String.format("[websvrprocmgr-s]: SwmDaoImpl:getAppNumt: the sql is (%s).", strSql));
		
		int iRet = -1;
		try
		{
			iRet = jdbcTemplate.queryForInt("SELECT COUNT(1) FROM TBL_PMA_SERVERAPPS WHERE SV_SERVER = ? " 
					+ " AND I_APPID <> ? AND I_STATUS = 1", new Object[]{strServer, 0});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAppNum: query application on server exception(%s), SQL(%s).",
                e.toString(), strSql));
            
            // A database error returns Constant.ERROR_DB_EXCEPTION, while -1 is kept for an empty
            // server name.
            return Constant.ERROR_DB_EXCEPTION;
		}
        
        //判断返回值
        if(0 < iRet)
        {
            logger.error(String.format(
                "[websvrprocmgr-s]:SwmDaoImpl:getAppNum: there are application on server, sql(%s), retcode(%d).", strSql, iRet));
            // A positive count is returned as it is; for example, 3 apps on the server return 3.
            // Only the logging differs from the zero case.
            return iRet;
        }
        return 0;
    }

    /**
     * 获取当前应用服务器APSN值
     * @param iAppID, strServer
     * @return APSN值
     */
    private int getAspnValue(int iAppID, String strServer)
    {
        //参数判断
        if (null == strServer)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getAspnValue: paramter is null.");
            return -1;
        }
        
        // The query filters by server alone, so it collects the ASPN of every active row on that
        // server across all apps.
        String strSql = String.format(STRQRYASPN, strServer);
        logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAspnValue: the sql is (%s).", strSql));
		
		List<Integer> list = null;
		try
		{
			list = jdbcTemplate
				.query("SELECT I_ASPN FROM TBL_PMA_SERVERAPPS WHERE SV_SERVER = ? AND I_STATUS = 1", 
			        new RowMapper<Integer>()
	            {
	                @Override
	                public Integer mapRow(ResultSet rs, int rowNum) throws SQLException
                    {
	                    return rs.getInt("I_ASPN");
                    }
	            }, new Object[]{strServer});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAspnValue: get ASPN exception(%s), SQL(%s).", e.toString(), strSql));
            return -1;
		}
        
        if(null == list)
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getAspnValue: the list is null.");
            return -1;
        }
        
        // 在128~255范围内取第一个未被占用的APSN值
        int iMin = 128;
        int iMax = 255;
        int iApsn = 0;
        
        // A linear scan finds the lowest free value. With 128, 129 and 131 in use, 130 is the
        // first missing value and is returned. indexOf boxes iApsn to Integer and compares with
        // equals, so values in use outside the range never block a choice.
        for (iApsn = iMin; iApsn <= iMax; iApsn++)
        {
            if (-1 == list.indexOf(iApsn))
            {
                break;
            }
        }
        
        // If all 128 values are taken, the loop leaves iApsn at 256, past iMax, and -1 signals
        // that no ASPN is free.
        if (iApsn <= iMax)
        {
            return iApsn;
        }
        
        return -1;
    }

    @Override
    public int updateServerAppKey(int iAppID, String strServer)
    {
        //参数判断
        if (null == strServer || 0 > iAppID)
        {
            // A negative app ID is rejected together with a null server; an app ID of 0 passes.
            logger.error(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateServerAppKey] the server is null. [AppId:%d]",
            		iAppID));
            return -1;
        }
        
        logger.info(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateServerAppKey] Enter. [Ser:%s, AppId:%d]", 
        		strServer, iAppID));
        
        //格式化要执行的SQL
        String strSql = String.format(STRUPDATESERVERAPPKEY, ProcUtils.getRecordKeyStr(), iAppID, strServer);
        logger.error(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateServerAppKey] the sql is (%s).", strSql));
		
        int iRet = -1;
		try
		{
			// This statement has no I_STATUS filter, so rows of any status for the app and server
			// receive the new key.
			iRet = jdbcTemplate.update("UPDATE TBL_PMA_SERVERAPPS SET SV_RECKEY = ? " 
				+ " where I_APPID = ? AND SV_SERVER = ? ", new Object[]{ProcUtils.getRecordKeyStr(), iAppID, strServer});
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:updateServerAppKey: update App server key exception(%s), SQL(%s).",
                e.toString(), strSql));
            return -1;
		}
        
        //判断返回值
        if(0 >= iRet)
        {
            // Zero updated rows returns -1. Success returns 0 whatever the number of rows updated.
            logger.error(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateServerAppKey] set key failed. sql is (%s), retcode is (%d).", 
                strSql, iRet));
            return -1;
        }
        
        logger.info(String.format("[websvrprocmgr-s]:[SwmDaoImpl:updateServerAppKey] set key success. sql is (%s), retcode is (%d).", 
            strSql, iRet));

        return 0;
    }

	@Override
	public List<SoftWarePkgInfo> getInstallPkgName(int iAppID, String strServer, String strSftType) 
	{	
		//参数判断
		if(StringUtils.isEmpty(strServer) || StringUtils.isEmpty(strSftType))
		{
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getInstallPkgName: the paramter is null.");
			return null;
		}
		
		//记录日志
		String strSql = String.format(STRGETPKGNAME, iAppID, strServer, strSftType);
        logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getInstallPkgName: the sql is (%s).",strSql));
		
		//查询SQL
		try
		{
            // DISTINCT applies to the whole selected row of name, path and sequence number, so one
            // package name can appear several times. No I_STATUS filter is applied, so inactive
            // rows are included. No match gives an empty list, while a database error or empty
            // input gives null.
            List<SoftWarePkgInfo> lstName = jdbcTemplate
				.query("SELECT DISTINCT(SV_PKGNAME),SV_SRVPATH, I_RESERVE1 FROM TBL_PLA_APPLDSFPKG WHERE  I_APPID = ? "
				    + "AND SV_SERVERNAME = ? AND SV_SOFTWARETYPE = ?", 
				    new RowMapper<SoftWarePkgInfo>()
				{
					@Override
					public SoftWarePkgInfo mapRow(ResultSet rs, int rowNum) throws SQLException
					{
					    SoftWarePkgInfo softPkgInfo = new SoftWarePkgInfo();
					    softPkgInfo.setStrSoftwarePkgName(rs.getString("SV_PKGNAME"));
					    softPkgInfo.setStrSoftPath(rs.getString("SV_SRVPATH"));
					    // I_RESERVE1 is read with getString, so the sequence number from
					    // addSoftToTbl arrives as text such as "0", and a SQL NULL arrives as
					    // null, unlike getAllSoftware, which reads it as an int.
					    softPkgInfo.setiReserve1(rs.getString("I_RESERVE1"));
					    return softPkgInfo;
					}
					
				}, new Object[]{iAppID, strServer, strSftType});
	
            return lstName;
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:ProcMgrDaoImpl:getInstallPkgName: get pkg name exception(%s), SQL(%s).",
                e.toString(), strSql));
            return null;
		}
	}
	
    /*
     * (non-Javadoc)
     * @see com.welrivex.swm.dao.ISwmDao#isExistSoft(int, java.lang.String,
     * java.lang.String, java.lang.String)
     * 查询相关软件是否存在
     */
    @Override
    public boolean isExistSoft(int iAppID, String strServer, String strSftType, String strPkgName)
    {
        // Counts the app's active package rows on the server whose type differs from strSftType.
        String strSql = String.format(STRSFTCHECK, iAppID, strServer, strSftType);
        logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isExistSoft: the query SQL is (%s).", strSql));
        
        int iRet = -1;
        try
        {
        	iRet = jdbcTemplate
				.queryForInt("SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? " 
			        + " AND SV_SOFTWARETYPE <> ?   AND I_STATUS = 1", new Object[]{iAppID, strServer, strSftType});
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isExistSoft: Exception(%s), SQL(%s).", e.toString(), strSql));
            
            return false;
        }
        
        // 返回值判断
        if (0 != iRet)
        {
            // Any row of another type answers false. True means the server holds only this type
            // for the app, or nothing at all. Query errors also answer false.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:isExistSoft: the software is not exist, SQL(%s), retcode(%d).", strSql, iRet));
            return false;
        }
        
        return true;
    }

    /**
     * Returns the SV_RECKEY of a package row numbered 0 for the server and type. addSoftToTbl
     * assigns 0 when no active row of that type existed. The query filters neither by app ID nor
     * by I_STATUS.
     */
    @Override
    public String getSoftTime(String strServerName, String strSoftType) 
    {
    	//参数判断
    	if(StringUtils.isEmpty(strServerName) || StringUtils.isEmpty(strSoftType))
    	{
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getSoftTime: the paramter is null.");
    		return null;
    	}
    	
        // 执行SQL
        List<String> timeList = null;
		try
		{
			// The query has no ORDER BY, so when several rows match, the row taken below is
			// whichever the database returns first.
			timeList = jdbcTemplate.query(GET_TIME_SQL, 
			        new RowMapper<String>()
			{
				@Override
				public String mapRow(ResultSet rs, int rowNum) throws SQLException
				{
					return rs.getString("SV_RECKEY");
				}
			}, new Object[]{strServerName, strSoftType });
		}
		catch (DataAccessException e)
		{
            logger.error(String.format("[websvrprocmgr-s]:exec sql '%s' occurs exception:'%s'", GET_TIME_SQL, e.toString()));
            return null;
		}
        

        // 结果
        if ((timeList == null) || (timeList.isEmpty()))
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getSoftTime the time list is null,sql(%s).", GET_TIME_SQL));

            return null;
        }

        // A null or empty key is treated like no row and gives null.
        String time = timeList.get(0);
        if (StringUtils.isEmpty(time))
        {
            logger.error("[websvrprocmgr-s] the time is null.");
            return null;
        }
        logger.info("[websvrprocmgr-s] the time is:" + time);
        return time;
    }
    
	@Override
	public int getSoftPkgCount(int iAppID, String strServer)
    {
        // 参数判断
    	if (StringUtils.isEmpty(strServer))
        {
            logger.error("[websvrprocmgr-s]:SwmDaoImpl:getSoftPkgCount: the parameter is null.");
            return -1;
        }
        
        // 格式化SQL
        String strSql = String.format(STRGETSFTCOUNT, strServer, iAppID);
        // Counts the app's active package rows on the server. A count of 0 is a normal result, and
        // -1 marks empty input or a query error.
        logger.info(String.format("[websvrprocmgr-s]: SwmDaoImpl:getSoftPkgCount: the sql is (%s).", strSql));
        
        int iRet = -1;
        try
        {
        	iRet = jdbcTemplate
        		.queryForInt("SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE SV_SERVERNAME = ? " 
			            + " AND I_APPID = ? AND I_STATUS = 1", new Object[]{strServer, iAppID});
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getSoftPkgCount: query software count exception(%s), SQL(%s).", e.toString(), strSql));
        	return -1;
        }
        
        return iRet;
    }
	
    @Override
    public String getPatchIdByAppId(int iAppID)
    {
        // 格式化SQL
        String strSql = String.format(STR_GET_PATCH_ID, iAppID);
        logger.info(String.format("[websvrprocmgr-s]: SwmDaoImpl:getPatchIdByAppid: the sql is (%s).", strSql));
        
        // Starts as the empty string, which every failure path returns.
        String strPatchId = "";
        try
        {
        	// MAX yields one row even when nothing matches, so queryForObject normally succeeds
        	// and maps a null column, which becomes "" below. On a text column MAX picks the
        	// greatest string by the database's ordering.
        	strPatchId = jdbcTemplate
        		.queryForObject("SELECT MAX(SV_CURPNAME) SV_CURPNAME FROM SOFTWARE.TBL_SWM_CPATCHOPRDESC " +
        		        "WHERE I_APPID = ? AND I_STATUS IN (2,3)", new RowMapper<String>()
	            {
	                @Override
	                public String mapRow(ResultSet rs, int rowNum) throws SQLException
	                {
		                return rs.getString("SV_CURPNAME");
	                }
	            }, new Object[]{iAppID});
        	
        	if (strPatchId == null)
        	{
        	    strPatchId = "";
        	}
        }
        catch(IncorrectResultSizeDataAccessException e)
        {
            // This catch must stay before the DataAccessException one because its exception is a
            // subclass. Both catches return the empty string and differ only in the log text.
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getPatchIdByAppId: query patch version number IncorrectResultSizeDataAccessException(%s), SQL(%s).", e.toString(), strSql));
            return strPatchId;
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getPatchIdByAppId: query patch version number exception(%s), SQL(%s).", e.toString(), strSql));
            return strPatchId;
        }
        
        return strPatchId;
    }
    
    @Override
    public String getPatchPkgName(int iAppID, String strVersion, String strSftType)
    {
        // 格式化SQL
        String strSql = String.format(STR_GET_PATCH_PKG_NAME, strVersion, iAppID, strSftType);
        // Joins the package list with the app instance view. A patch row qualifies when its parent
        // software name equals the app's SV_APPNAME, its parent version equals strVersion and its
        // software name equals strSftType.
        logger.info(String.format("[websvrprocmgr-s]: SwmDaoImpl:getPatchPkgName: the sql is (%s).", strSql));
        
        String strPatchPkgName = "";
        try
        {
        	// No match raises EmptyResultDataAccessException, a subclass of
        	// IncorrectResultSizeDataAccessException, and two or more matches raise the latter.
        	// Both land in the first catch and return "".
        	strPatchPkgName = jdbcTemplate
        		.queryForObject("SELECT SV_FILENAME FROM INSTALL.TBL_INS_PACKAGELIST A,PORTAL.VIEW_APPINSTANCE B " +
        		        "WHERE A.SV_SOFTWARETYPE = 'patch' AND A.SV_PARENTSFTVERSION = ? AND B.I_APPID = ? AND A.SV_PARENTSFTNAME " + 
        		        "= B.SV_APPNAME AND SV_SOFTWARENAME = ? ", new RowMapper<String>()
	            {
	                @Override
	                public String mapRow(ResultSet rs, int rowNum) throws SQLException
	                {
		                return rs.getString("SV_FILENAME");
	                }
	            }, new Object[]{strVersion, iAppID, strSftType});
        	
        	// A row with a null SV_FILENAME also maps to "", so callers see one empty result for
        	// missing, ambiguous, null and failed lookups.
        	if (strPatchPkgName == null)
        	{
        	    strPatchPkgName = "";
        	}
        }
        catch(IncorrectResultSizeDataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getPatchPkgName: query patch software name IncorrectResultSizeDataAccessException(%s), SQL(%s).", e.toString(), strSql));
        	return strPatchPkgName;
        }
        catch (DataAccessException e)
        {
            logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:getPatchPkgName: query patch software name exception(%s), SQL(%s).", e.toString(), strSql));
        	return strPatchPkgName;
        }
        
        return strPatchPkgName;
    }
    
}
