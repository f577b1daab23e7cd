/*
 * Validates and applies HA server configuration: it adds or removes a server's configuration for
 * an application and answers read queries about server actors and names. configServer is
 * synchronized and sends each write to addServerCfg or rmvServerCfg. Each of those takes the
 * injected haLock with a non-blocking tryLock, validates its arguments inside the lock, calls
 * serverCfgDao, and releases the lock in a finally block. The read methods run the same
 * isParamValid checks but take no lock, so they can run while a write is in progress. All four
 * collaborators come from Spring setter injection and stay null until wiring is done.
 */
package com.welrivex.hamgr.model.impl;

import com.welrivex.hamgr.dao.IHASerConfigDao;
import com.welrivex.hamgr.model.IHAServerConfigOper;
import com.welrivex.procmgr.dao.IProcMgrDao;
import com.welrivex.procmgr.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.List;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class HAServerConfigOperImpl implements IHAServerConfigOper
{
    private static final Log4jUtil logger = Log4jUtil.getLogger(HAServerConfigOperImpl.class);

    /**
     * Target of every write and of each read query in this class.
     */
    private IHASerConfigDao serverCfgDao = null;

    /**
     * Used here only to check whether an appID exists.
     */
    private IProcMgrDao svrPrcDao = null;

    /**
     * Used here only to check whether a server name exists.
     */
    private IDependIface dependIface = null;

    /**
     * Guards add and remove; whenever it is already held, those writes fail at once instead of
     * waiting.
     */
    private Lock haLock = null;

    /**
     * 
     * @Title: setSrvPrcDao
     * @Description: 依赖注入DAO接口
     * @param svrPrcDao
     */
    @Autowired
    public void setSrvPrcDao(IProcMgrDao svrPrcDao)
    {
        this.svrPrcDao = svrPrcDao;
    }

    @Autowired
    public void setDependIface(IDependIface dependIface)
    {
        this.dependIface = dependIface;
    }
    
    @Autowired
    public void setServerCfgDao(IHASerConfigDao serverCfgDao) {
        this.serverCfgDao = serverCfgDao;
    }

  
    
    /**
     * The qualifier selects the Lock bean named haLock rather than matching on type alone.
     */
    @Autowired
    @Qualifier("haLock")
    public void setHaLock(Lock haLock) {
        this.haLock = haLock;
    }

    /**
     * 
     * @param appID 应用ID
     * @return 应用是否存在
     */
    private boolean isExistAppId(int appID)
    {
        return svrPrcDao.isAppIDExist(appID);
    }
    
    /**
     * 
     * @param strServerName 服务器名称
     * @return 服务器是否存在
     */
    private boolean isExistServer(String strServerName)
    {
        return dependIface.isServerExist(strServerName);
    }

    /**
     * 
     * @param 应用ID，服务器名称
     * @return 参数是否合法
     */
    private boolean isParamValid(int appID, String strServerName)
    {
        // The cheap range check runs before the existence lookup, so a non-positive appID never
        // reaches the process DAO.
        if (appID <= 0)
        {
            logger.error("[websvrprocmgr-s]: Illegal appID[" + appID + "] parameter.");
            return false;
        }
        
        if (!isExistAppId(appID))
        {
            logger.error("[websvrprocmgr-s]:not exist the appID:" + appID);
            return false;
        }
        
        // StringUtils.isEmpty rejects both null and "", but a blank string such as " " passes and
        // goes on to the existence lookup.
        if (StringUtils.isEmpty(strServerName))
        {
            logger.error("[websvrprocmgr-s]:the strServerName param is null,param check failed");
            return false;
        }
        
        if (!isExistServer(strServerName))
        {
            logger.error("[websvrprocmgr-s]:not exist the server,param check failed");
            return false;
        }

        return true;
    }
    
    private int addServerCfg(int appID, String strServerName, int groupID, int actor)
    {
        logger.error("[websvrprocmgr-s]:(HAServerConfigOperImpl:addServerCfg) begin.");
        // Contention does not block; it returns Constant.ERR_CONFIG_OPER_HA, which lets the caller
        // tell a busy lock apart from a -1 validation or exception failure.
        if (haLock.tryLock()) //非阻塞，获取失败则返回错误
        {
            try 
            {
                logger.error("[websvrprocmgr-s]:(addServerCfg) Add server config start,[Locked].");
                //参数校验
                if (!isParamValid(appID, strServerName))
                {
                    logger.error("[websvrprocmgr-s]:(addServerCfg) the param is not valid,param check failed");
                    return -1;
                }
                
                // Only actor 0 or 1 is accepted, while groupID is passed to the DAO unchecked; for
                // example, actor 2 returns -1 before any write.
                if (0 != actor && 1 != actor)
                {
                    logger.error("[websvrprocmgr-s]:(addServerCfg) the param actor is not equals 0 or 1,param check failed");
                    return -1;
                }

                // The DAO's result is returned unchanged, and the finally block releases the lock
                // only after the DAO call has returned or thrown.
                return serverCfgDao.addServerCfg(appID, strServerName, groupID, actor);
            }
            catch (Exception e) {
                logger.error("[websvrprocmgr-s]:(addServerCfg) Add ha config is exception: " + e.toString());
                return  -1;
            } finally {
                // This finally is reached only inside the branch where tryLock succeeded, so
                // unlock is never called on a lock this thread does not hold.
                haLock.unlock();
                logger.error("[websvrprocmgr-s]:(addServerCfg) Add ha config complete,[Unlocking].");
            }
         }
         else {
                 logger.error("[websvrprocmgr-s]:(addServerCfg) Add ha config is failed.[Already Locked]");
                 // No validation or DAO call happens on this path.
                 return Constant.ERR_CONFIG_OPER_HA;
         }
     }  
        
    private int rmvServerCfg(int appID, String strServerName)
     {
         logger.error("[websvrprocmgr-s]:(HAServerConfigOperImpl:rmvServerCfg) begin.");
         if (haLock.tryLock()) //非阻塞，获取失败则返回错误
         {
             try 
             {
                 logger.error("[websvrprocmgr-s]:(rmvServerCfg) Delete server config start,[Locked].");
                 
                 // Uses the same checks as add but without the actor check, since removal is keyed
                 // only by appID and server name.
                 if (!isParamValid(appID, strServerName))
                 {
                     logger.error("[websvrprocmgr-s]:(rmvServerCfg) The param is not valid,param check failed");
                     return -1;
                 }     
                 return serverCfgDao.rmvServerCfg(appID, strServerName);
             }
             catch (Exception e) {
                 logger.error("[websvrprocmgr-s]:(rmvServerCfg) Delete ha config is exception: " + e.toString());
                 return  -1;
             } finally {
                 haLock.unlock();
                 logger.error("[websvrprocmgr-s]:(rmvServerCfg) Delete ha config complete,[Unlocking].");
             }
         }
         else {
                  logger.error("[websvrprocmgr-s]:(rmvServerCfg) Delete ha config is failed.[Already Locked]");
                  return Constant.ERR_CONFIG_OPER_HA;
         }
     }  
    
    /**
     * 
     * @Title: configServer
     * @Description: 配置服务器
     * @return: int
     */
    @Override
    public synchronized int configServer(int appID, String strServerName, int groupID, int actor, int operType)
    {
        logger.info("[websvrprocmgr-s]:(HAServerConfigOperImpl:configServer) begin.");
        
        int result = -1;

            // operType 0 or 3 removes and 1 adds; any other value returns -1 without touching haLock.
            // synchronized only orders calls on this instance, so haLock still decides whether the
            // write goes ahead.
            switch(operType)
            {
            
            case Constant.HA_CONFIG_OPER_DEL:
            case 3:
                result = rmvServerCfg(appID, strServerName);
                break;
                
            case Constant.HA_CONFIG_OPER_ADD:
                result = addServerCfg(appID, strServerName, groupID, actor);
                break;
                
            default:
                result = -1;
                break;
            }
            
            logger.info("[websvrprocmgr-s]:(HAServerConfigOperImpl:configServer) end.");
            return result;
    }
    
    /**
     * 
     * @Title: getServerActor
     * @Description: 获取服务器类型
     * @param appID 应用ID
     * @param strServerName 服务器名称
     * @return:
     */
    @Override
    public int getServerActor(int appID, String strServerName)
    {
        logger.debug("[websvrprocmgr-s]:HAServerConfigOperImpl:getServerActor enter.");

        // Runs without haLock, so it may read while an add or remove is under way.
        if (!isParamValid(appID, strServerName))
        {
            logger.error("[websvrprocmgr-s] the param is not valid,param check failed");
            // -1 signals invalid input here; any other value comes straight from the DAO.
            return -1;
        }
        
        return serverCfgDao.getServerActor(appID, strServerName);
    }   
    
    /**
     * 
     * @Title: getServerName
     * @Description: 根据传入的服务器组名，如果迁移，则返回迁移前的服务器名
     * @param appID 应用ID
     * @param strServerName 服务器名称
     * @return:
     */
    @Override
    public String getServerName(int appID, String strServerName)
    {
        logger.debug("[websvrprocmgr-s]:HAServerConfigOperImpl:getServerName enter.");

        if (!isParamValid(appID, strServerName))
        {
            logger.error("[websvrprocmgr-s] the param is not valid,param check failed");
            // null means invalid input; a null from the DAO itself looks the same to the caller.
            return null;
        }
        
        // Asks the DAO for the server name held before a transfer, keyed by the given server name.
        return serverCfgDao.getBeforeTransferedServerName(appID, strServerName);
    }   

    /**
     * @Title: getServerByActor
     * @Description: 依据服务类型（主服务/备份服务）获取对应应用部署的服务器列表
     * @param appID 应用ID
     * @param actor 0:主服务器; 1:备用服务器
     * @return List<String> 服务器列表
     */
    @Override
    public List<String> getServerByActor(int appID, int actor)
    {
         logger.debug("[websvrprocmgr-s]:(getServerByActor) Get server by actor begin.");
              
         //参数校验
         if (appID <= 0)
         {
             logger.error("[websvrprocmgr-s]: Illegal appID[" + appID + "] parameter.");
             return null;
         }
         
         // Only the appID is validated here, because this query takes no server name.
         if (!isExistAppId(appID))
         {
             logger.error("[websvrprocmgr-s]:not exist the appID:" + appID);
             return null;
         }
         
         //传入的服务类型不满足规格，返回默认服务类型主服务器
         if (0 != actor && 1 != actor)
         {
             logger.error(String.format("[websvrprocmgr-s]:Illegal server actor[%d] parameter, "+ 
                          "Set default server actor[%d].", actor, 0));
             // An out-of-range actor is coerced rather than rejected; for example, actor 5 is
             // logged and the query runs with actor 0.
             actor = 0;
         }
 
         // A bad appID returns null, while any other outcome is whatever list the DAO returns.
         List<String> serList = serverCfgDao.getServerByActor(appID, actor);
         logger.debug("[websvrprocmgr-s]:(getServerByActor) Get server by actor end.");
         return serList;
    }
}
