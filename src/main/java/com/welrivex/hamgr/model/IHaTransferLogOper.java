package com.welrivex.hamgr.model;

import com.welrivex.module.hamgr.TransferLogInfo;
import com.welrivex.module.procmgr.ProcMgrException;

import java.util.List;

/**
 * Service-level view of the transfer log. addTransferLog and delTransferLog report database
 * failures as ProcMgrException rather than DataAccessException. getSrcServerName and
 * getTransferLogInfo declare no checked exception. Return codes follow the same convention: 0
 * means success, anything else means failure.
 */
public interface IHaTransferLogOper
{    
    /**
     * <p>method	: addTransferLog</p>
     * <p>Description		: 在转移表里记入一笔日志</p>
     * @param appID		应用服务号
     * @param srcServerStr		转移前服务器
     * @param redServerStr		转移后服务器
     * @return			0 成功，其它失败
     * @throws ProcMgrException
     *
     */
    public int addTransferLog(int appID, String srcServerStr, String redServerStr) throws ProcMgrException;
    
    /**
     * <p>method	: delTransferLog</p>
     * <p>Description		: 从转移表删除指定服务器的数据</p>
     * @param appID		应用ID
     * @param serverStr	指定服务器名称
     * @return			0 正常； -1 失败
     * @throws ProcMgrException
     *
     */
    public int delTransferLog(int appID, String serverStr) throws ProcMgrException;
    
    /**
     * <p>method	: getSrcServerName</p>
     * <p>Description		: 获取指定服务器转移前的服务器名称</p>
     * @param appID			应用ID
     * @param redServerStr	指定服务器名称
     * @return				重定向之前的服务器名称
     *
     */
    public String getSrcServerName(int appID, String redServerStr);
    
    /**
     * <p>method	: getTransferLogInfo</p>
     * <p>Description		: 获取转移信息</p>
     * @param appID		应用服务ID
     * @param serverStr			服务器名称
     * @param beginDate		开始日期
     * @param endDate			结束日期
     * @return						转移信息列表
     *
     */
    List<TransferLogInfo> getTransferLogInfo(int appID, String serverStr, String beginDate,
            String endDate);
    
}
