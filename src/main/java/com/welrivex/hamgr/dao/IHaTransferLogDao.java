package com.welrivex.hamgr.dao;

import com.welrivex.module.hamgr.TransferLogInfo;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * DataAccessException is unchecked, so these throws clauses document failures rather than force
 * handling. getTransferLogInfo declares checked Exception, which callers must catch or declare.
 */
public interface IHaTransferLogDao
{
	/**
	 * 增加一条转移日志
	 * @param AppID
	 * @param strSrcSvrName
	 * @param strDestSvrName
	 * @return
	 * @throws DataAccessException
	 */
	int addTransferLog(int AppID, String strSrcSvrName, String strDestSvrName) throws DataAccessException;

	/**
	 * 删除一条转移日志
	 * @param AppID
	 * @param strSrcSvrName
	 * @return
	 * @throws DataAccessException
	 */
	int delTransferLog(int AppID, String strSrcSvrName) throws DataAccessException;

	/**
	 * 查找服务器是否被转移
	 * 
	 * @param AppID
	 * @param strDestSvrName
	 * @return
	 * @throws DataAccessException
	 */
	String getSrcServerName(int AppID, String strDestSvrName) throws DataAccessException;
	
	/**
	 * 服务器是否被转移
	 * @param iAppID
	 * @param strSrvName
	 * @return
	 * @throws DataAccessException
	 */
	int isTransfered(int iAppID, String strSrvName) throws DataAccessException;
	
	/**
	 * 获取转移记录详细信息
	 * @param AppID
	 * @param strSrcSvrName
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	List<TransferLogInfo> getTransferLogInfo(int AppID, String strSrcSvrName, String startTime, String endTime) throws Exception;
}
