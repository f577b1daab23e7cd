/*
 * Keeps software package records for applications on servers and drives their install and
 * uninstall life cycle. An in-memory Hashtable of run info, keyed by app ID, server, software type
 * and package name, is loaded from the DAO at construction and replaced wholesale by
 * reloadSftData. Install and uninstall change the package table through ISwmDao and register the
 * change with the configuration service through commmitCMFormat. Install then hands the work to a
 * pooled thread, while uninstall marks the cached entry as uninstalling. Progress reports enter
 * through updateInstGress and updateUninstGress: a finished install marks the table row installed,
 * a finished uninstall drops matching cache entries, and softwareListSynchro prunes stale
 * uninstalling entries. Registered changes are committed by formatCMData, which a background
 * runnable retries and, in the omecm webapp, a scheduled task re-runs when the last commit result
 * asks for it.
 */
package com.welrivex.swm.model.impl;

import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.comm.CommMgr;
import com.welrivex.extern.comm.MsgHeader;
import com.welrivex.extern.comm.ResponseMessage;
import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.log.EcmLogLevel;
import com.welrivex.module.procmgr.ModuleInfo;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.module.swmmgr.AddDisposePKGTask;
import com.welrivex.module.swmmgr.SoftInfoKey;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;
import com.welrivex.module.swmmgr.SoftwareRunInfo;
import com.welrivex.procmgr.model.IProcMgrOper;
import com.welrivex.swm.dao.ISwmDao;
import com.welrivex.swm.model.ISwmOper;
import com.welrivex.swm.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.io.StringReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.xml.sax.SAXException;

/**
 * 软件管理（FPM：Forence Poperty Manager）
 * 
 * 
 */
public class SwmOperImpl
    implements ISwmOper
{
    /** 配置管理接口 */
    private IConfigService confServer = null;

    /**
     * Shared with the inner runnables and the anonymous dispatch task, which all log through this
     * outer instance.
     */
    private Log4jUtil logger = Log4jUtil.getLogger(getClass());

    /** Dao管理接口 */
    private ISwmDao swmMgrDao = null;

    /** 软件管理公共接口 */
    private IDependIface swmMgrDepend = null;

    /** 进程管理对外提供的接口 */
    private IProcMgrOper procOperation = null;

    /** 保存所有的软件相关信息 */
    private Hashtable<SoftInfoKey, SoftwareRunInfo> hashInfos;

    /**
     * Injected by the qualifier name swmMgrOperTimer; startTimer schedules disponsePKFTask on it
     * after injection completes.
     */
    private Timer swmMgrOperTimer = null;

    /** 处理软件包的定时任务 */
    private AddDisposePKGTask disponsePKFTask = null;

    /** 发送指令的线程池 */
    private ExecutorService service = null;

    /** 提交PMA数据到CM确认 */
    private ScheduledExecutorService commitDataTimer = null;

    /**
     * 注入AddDisposePKGTask
     * 
     * 
     */
    @Autowired
    public void setDisponsePKFTask(AddDisposePKGTask disponsePKFTask)
    {
        // The @PostConstruct method startTimer schedules this task, and Spring finishes setter
        // injection before calling it, so the field is set by the time it is scheduled.
        this.disponsePKFTask = disponsePKFTask;
    }

    /**
     * 注入Timer
     * 
     * 
     */
    @Autowired
    @Qualifier("swmMgrOperTimer")
    public void setSwmMgrOperTimer(Timer swmMgrOperTimer)
    {
        // Used only by startTimer; if this timer has been cancelled elsewhere, scheduling fails
        // there and is only logged.
        this.swmMgrOperTimer = swmMgrOperTimer;
    }

    /**
     * 注入IProcMgrOper
     * 
     * 
     */
    @Autowired
    public void setProcOperation(IProcMgrOper procOperation)
    {
        // procOperation handles process records (add, remove, module lookup, patch flag, process
        // reload); this class asks it for those steps instead of touching process tables itself.
        this.procOperation = procOperation;
    }

    /**
     * 注入配置管理接口
     * 
     * 
     */
    @Autowired
    public void setConfServer(IConfigService confServer)
    {
        // The scheduled task started inside the constructor first reads confServer when it runs,
        // one minute after scheduling, while this setter is called after the constructor has
        // returned.
        this.confServer = confServer;
    }

    /**
     * 注入软件管理公共访问接口
     * 
     * 
     */
    @Autowired
    public void setSwmMgrDepend(IDependIface swmMgrDepend)
    {
        // swmMgrDepend sends the package dispatch message, server-app add and remove requests,
        // patch notices and HTTP requests; most of the outbound work in this class goes through
        // it.
        this.swmMgrDepend = swmMgrDepend;
    }

    /**
     * 注入Dao管理接口 这里还需要进行软件列表的确认，
     * 
     * 
     */
    @Autowired
    public SwmOperImpl(ISwmDao swmMgrDao)
    {
        // 获取所有的软件相关信息
        this.swmMgrDao = swmMgrDao;
        // getAllSoftware loads the whole package table as a keyed map, and this map becomes the
        // progress cache that installSoftware, updateProgress and getProgress read and write.
        hashInfos = this.swmMgrDao.getAllSoftware();
        // A null load falls back to an empty table sized by HASH_INIT_NUMBER, so later get, put
        // and iteration calls on hashInfos do not meet a null map.
        if (null == hashInfos)
        {
            hashInfos = new Hashtable<SoftInfoKey, SoftwareRunInfo>(Constant.HASH_INIT_NUMBER);
        }
        
        // Called from the constructor, so the scheduled commit check exists as soon as the bean is
        // built, but only when the current webapp is omecm.
        startCommitDataTimer();
    }

    /**
     * 判断软件是否已经安装
     * 
     * @param iAppID
     *            应用ID
     * @param strServer
     *            服务器名称
     * @param strSftType
     *            软件类型 {PMAX, SWM-AGT}
     * @param strPkgName
     *            软件安装包名称
     * @return true/false 是/否 安装
     * 
     */
    public boolean isSoftInstalled(int iAppID, String strServer, String strSftType, String strPkgName)
    {
        // Answers from the DAO's table, not from hashInfos, so a cached entry in uninstalling
        // state does not affect the result.
        return swmMgrDao.isSoftInstalled(iAppID, strServer, strSftType, strPkgName);
    }

    /**
     * 安装软件入口函数 FPM调用，这里需要放到单独的线程中
     * 
     * @param iAppID
     *            应用ID
     * @param strServerName
     *            服务器名称
     * @param strSoftwareType
     *            软件类型
     * @param strSoftwarePkgName
     *            软件安装包名称
     * @param strInstallParam
     *            安装参数：由检查规则接口返回
     * @param bPatchFlag
     *            安装补丁标识：true--是补丁安装，否则，非补丁安装
     * @return <ul>
     *         <li>0   - 成功</li>
     *         <li>-1  - 失败</li>
     *         <li>-15 - 软件已经安装</li>
     *         <li>-12 - 应用不存在</li>
     *         <li>-16 - PMAX或SWM-AGT未安装</li>
     *         <li>-17 - 进程不存在</li>
     *         </ul>
     * @exception ProcMgrException
     *                commit to cm faield
     * 
     */
    public int installSoftware(int iAppID, String strServerName, String strSoftwareType,
        String strSoftwarePkgName, String strInstallParam,
        boolean bPatchFlag)
        throws ProcMgrException
    {
        //如果在没有安装PMAX和SWM-AGT之前，不受理安装其他软件，并且iAppID不为0

        // 参数检查，如果任一参数为空，返回失败
        if (null == strServerName || null == strSoftwareType || null == strSoftwarePkgName
            || null == strInstallParam)
        {
            // Null checks cover only the string arguments; iAppID is validated later through
            // isAppIDExist.
            this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: paramter is null.");
            // -1 is the generic failure code shared by the null check, the version lookup and the
            // table insert.
            return -1;
        }

        // 查看软件是否已经安装
        if (isSoftInstalled(iAppID, strServerName, strSoftwareType, strSoftwarePkgName))
        {
         // 如果已经安装，返回软件已经安装
            this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: the software is installed.");
            // Checked before the app ID, so an already installed package yields ERROR_SFT_EXIST
            // even if its app record no longer exists.
            return Constant.ERROR_SFT_EXIST;
        }
        
        //判断APPID是否在appmgrtbl中存在
        if(!swmMgrDao.isAppIDExist(iAppID))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:installSoftware: the app ID (%s) is not exist.", iAppID));
        	           
        	// The returned code is the one the javadoc lists for an unknown application.
        	return Constant.ERROR_APPID_NOTEXIST;
        }
        //安装软件的时候首先查看是否已经安装PMAX和SWMAGT
        if (!strSoftwareType.equals("PMAX")
        		&& !strSoftwareType.equals("SWM-AGT") 
        		&& Constant.APPID_ECM != iAppID)
        {
            //如果没有安装PMAX和SWMAGT
        	if (!swmMgrDao.isSoftInstalled(iAppID, strServerName, "PMAX", "")
                || !swmMgrDao.isSoftInstalled(iAppID, strServerName, "SWM-AGT", ""))
            {
                // 如果没有安装PMAX和SWMAGT，返回PMAX不存在
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: PMAX or SWM-AGT is not installed.");
                // For any app other than APPID_ECM and any type other than PMAX or SWM-AGT, both
                // agents must already be in the table for this app and server. Example: installing
                // type X for app 5 on server S with PMAX recorded but SWM-AGT missing returns
                // ERROR_SFT_PMAXSWM_NOTEXIST before anything is written.
                return Constant.ERROR_SFT_PMAXSWM_NOTEXIST;
            }
        }

        // 获取应用的版本号
        String sVersion = this.swmMgrDao.getAppVersion(iAppID);
        // The version is needed later by handlePatchInfoBySftType to build the patch lookup key,
        // so an app without one cannot be installed.
        if (null == sVersion)
        {
            // 如果获取应用版本号失败，返回失败
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: get app version failed.");
            return -1;
        }

        //将字符串标准化
        sVersion = Normalizer.normalize(sVersion, Normalizer.Form.NFKC);

        //首先判定是否首次添加软件，之后才可以添加进程
        if (this.swmMgrDao.isFirstAddSft(iAppID, strServerName)
        		&& Constant.APPID_ECM != iAppID)
        {
            // Applies only to the first software added for this app and server and never to
            // APPID_ECM; isNotProcExist returning true for either agent means its process record
            // is missing, so the install stops before any table write.
            if (this.swmMgrDao.isNotProcExist(iAppID, strServerName,
                "PMAX", "")
                || this.swmMgrDao.isNotProcExist(iAppID, strServerName,
                    "SWM-AGT", ""))
            {
                // 如果没有PMAX和SWMAGT进程，返回进程不存在
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: PMAX or SWM-AGT process is not exist.");
                // At this point nothing has been written, so no rollback is needed for this or any
                // earlier return.
                return Constant.ERROR_MOD_PMAXSWM_NOTEXIST;
            }
        }

        // 向表TBL_PLA_APPLDSFPKG中插入纪录
        int iRet = this.swmMgrDao.addSoftToTbl(iAppID, strServerName, strSoftwareType, strSoftwarePkgName, strInstallParam, "/");
        // Inserts the package row with the caller's install parameter; handlePatchInfoBySftType
        // inserts patch rows through the same call with an empty parameter.
        if (0 != iRet)
        {
            // 如果插入失败，返回失败
            this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: add software to table failed.");
            // The row insert is the first write; failing here leaves the table, cache and CM
            // registration untouched.
            return -1;
        }

        // 如果不是补丁安装，则插入补丁安装包信息
        if (!bPatchFlag)
        {
            // For a normal install, looks up the app's current patch for this software type and,
            // if one exists, adds that patch row and cache entry as well.
            iRet = this.handlePatchInfoBySftType(iAppID, sVersion, strServerName, strSoftwareType);
            // A nonzero patch result is only logged, so the main install still proceeds to the CM
            // registration and dispatch.
            if (0 != iRet)
            {
                // 如果插入失败，不处理，TBL_PLA_APPLDSFPKG表中数据不一致情况，可以在升级补丁时进行处理
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: add patch info to table failed.");
            }
        }

        // 将数据提交到CM中，然后发送安装请求到服务器
        if (!commmitCMFormat("TBL_PLA_APPLDSFPKG", Constant.OPER_ADD))
        {
            // CM提交失败，更新失败
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:installSoftware: commit to cm failed.");
            // Throwing here leaves the inserted table row in place, while no cache entry has been
            // added yet, so getProgress would return -1 for this package.
            throw new ProcMgrException("commit to cm failed");
        }

        // 记录当前需要安装的软件信息
        SoftInfoKey sKey = new SoftInfoKey(iAppID, strServerName, strSoftwareType, strSoftwarePkgName);

        // 添加一个软件信息节点
        SoftwareRunInfo sRunInfo = new SoftwareRunInfo();
        // The new cache entry starts in SFT_UNINSTALL state with both install and uninstall
        // progress at 0; updateInstGress later raises install progress and, at the finished value,
        // marks the table row installed.
        sRunInfo.setiAPPid(iAppID);
        sRunInfo.setStrSoftwareType(strSoftwareType);
        sRunInfo.setStrServerName(strServerName);
        sRunInfo.setStrSoftwarePkgName(strSoftwarePkgName);
        sRunInfo.setStrInstallParam(strInstallParam);
        sRunInfo.setiInstallStatus(Constant.SFT_UNINSTALL);
        sRunInfo.setiInstGress(0);
        sRunInfo.setiUninstGress(0);

        // put replaces any entry with an equal key, which resets progress for a reinstall of the
        // same package.
        hashInfos.put(sKey, sRunInfo);

        // 添加执行发送指令的线程
        if (null == this.service)
        {
            // The pool is created on the first install and shut down with shutdownNow in stop; a
            // cached pool reuses idle threads between installs.
            service = Executors.newCachedThreadPool();
        }

        // The dispatch runs asynchronously, so installSoftware returns 0 as soon as the task is
        // queued, before any package message has been sent.
        service.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    // 发送指令到管控中心
                    swmMgrDepend.sendMsgToDisposePKG();
                }
                catch (Exception e)
                {
                    // A failure inside sendMsgToDisposePKG is only logged on the pool thread and
                    // never reaches the caller of installSoftware.
                    logger.error(String.format("[websvrprocmgr-s]:run: sendMsgToDisponsePKG exception msg(%s).", e));
                }
            }
        });

        // 返回成功
        return 0;
    }

    /**
     * 将补丁安装包插入到hashtable中 windows如果升级pmap软件，调用此接口进行更新
     * 
     * @param iAppID
     * @param strServerName
     * @param strSoftwareType
     * @param strPatchPkgName
     * @return 0成功
     * 
     */
    public int addPatchInfoToHashTable(int iAppID, String strServerName, String strSoftwareType, String strPatchPkgName)
    {
        // Unlike installSoftware, patch entries are cached as already installed with install
        // progress at the finished value, so getProgress reports them complete without any
        // progress report arriving.
        SoftInfoKey sKey = new SoftInfoKey(iAppID, strServerName, strSoftwareType, strPatchPkgName);

        // 添加一个软件信息节点
        SoftwareRunInfo sRunInfo = new SoftwareRunInfo();
        sRunInfo.setiAPPid(iAppID);
        sRunInfo.setStrServerName(strServerName);
        sRunInfo.setStrSoftwareType(strSoftwareType);
        sRunInfo.setStrSoftwarePkgName(strPatchPkgName);
        sRunInfo.setStrInstallParam("");
        // Setting SFT_INSTALLED also keeps the entry out of softwareListSynchro, which only
        // examines SFT_UNINSTALL entries.
        sRunInfo.setiInstallStatus(Constant.SFT_INSTALLED);
        sRunInfo.setiInstGress(Constant.OPER_PROCESS_FINISH);
        // PATCH
        sRunInfo.setiReserve1(String.valueOf(1));

        // Reserve1 holds "1" on this entry; getAllInstallSft keeps only items whose reserve1 is
        // "0", the marker that separates patch packages from regular ones.
        hashInfos.put(sKey, sRunInfo);

        // Always returns 0; the table insert, which can fail, is done by the caller
        // handlePatchInfoBySftType.
        return 0;
    }

    /**
     * 将补丁安装包插入到TBL_PLA_APPLDSFPKG表 安装pmap或swmagt后调用其安装补丁
     * 
     * @param iAppID
     * @param strVersion
     * @param strServerName
     * @param strSoftwareType
     * @return 0成功，非0失败
     * 
     */
    public int handlePatchInfoBySftType(int iAppID, String strVersion, String strServerName,
        String strSoftwareType)
    {
        // Empty arguments are logged here, and the method goes on to the patch lookup with the
        // values it was given.
        if (StringUtils.isEmpty(strServerName) || StringUtils.isEmpty(strSoftwareType)
            || StringUtils.isEmpty(strVersion))
        {
            this.logger.error("[websvrprocmgr-s]:SwmOperImpl:handlePatchInfoBySftType: paramter is null.");
        }

        // 获取补丁信息
        String strPatchPkgName = getPatchVerBySftType(iAppID, strVersion, strSoftwareType);
        // The patch name comes from getPatchVerBySftType, which returns the empty string both when
        // the app has no patch ID and when no package matches the built key.
        if (StringUtils.isEmpty(strPatchPkgName))
        {
            // 如果补丁为空，直接返回成功。主要为适配新安装的场景。没有补丁安装信息
            this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:handlePatchInfoBySftType: can not get patch info for App(%d)"
                + " software(%s).", iAppID, strSoftwareType));
            // Returning 0 instead of -1 keeps installSoftware from logging a patch failure when
            // there is simply no patch to add.
            return 0;
        }

        // 将软件信息插入到表TBL_PLA_APPLDSFPKG中
        int retCode = this.swmMgrDao.addSoftToTbl(iAppID, strServerName, strSoftwareType, strPatchPkgName, "", "/");
        // The table row is written before the cache and the notice, so a failed insert leaves both
        // the cache and the patch version untouched.
        if (0 != retCode)
        {
            // 如果插入失败，不处理，TBL_PLA_APPLDSFPKG表中数据不一致情况，可以在升级补丁时进行处理.
            this.logger.error("[websvrprocmgr-s]:SwmOperImpl:handlePatchInfoBySftType: insert patch info into table failed.");
            return -1;
        }

        // 刷新内存
        addPatchInfoToHashTable(iAppID, strServerName, strSoftwareType, strPatchPkgName);

        // 通知更新补丁版本号
        String[] arrPkgName = strPatchPkgName.split("\\.");
        // The patch version is the tail of the first dot-separated segment starting at its last
        // SPC; for example, fooSPC02.tar.gz splits into fooSPC02, tar and gz, and the substring
        // from the last SPC of fooSPC02 is SPC02.
        String strPatchVersion =
            arrPkgName[0].substring(arrPkgName[0].lastIndexOf("SPC"));

        // The notice goes out only after both the table row and the cache entry exist, with the
        // full package name and the derived patch version.
        this.swmMgrDepend.notifySwmUpdatePatchInfo(iAppID, strServerName, strSoftwareType, strPatchPkgName,
            strPatchVersion);

        // 返回成功
        return 0;
    }

    /**
     * getPatchID
     * 
     * @param iAppID
     *            应用ID
     * 
     * @return 应用补丁号
     * 
     */
    public String getPatchIdByAppId(int iAppID)
    {
        // The patch ID comes straight from the DAO; getPatchVerBySftType treats an empty result as
        // no patch installed.
        return swmMgrDao.getPatchIdByAppId(iAppID);
    }

    public String getPatchPkgName(int iAppID, String strVersion, String strSftType)
    {
    	// Both lookup keys are NFKC-normalized, so full-width or compatibility characters compare
    	// equal to their plain forms, matching the normalization installSoftware applies to the
    	// app version.
    	strVersion = Normalizer.normalize(strVersion, Normalizer.Form.NFKC);
    	strSftType = Normalizer.normalize(strSftType, Normalizer.Form.NFKC);
    	
        // The DAO result is normalized as well, so later SPC searches and dot splits in
        // handlePatchInfoBySftType work on the same character forms.
        return Normalizer.normalize(swmMgrDao.getPatchPkgName(iAppID, strVersion, strSftType), Normalizer.Form.NFKC);
    }

    /**
     * 根据软件类型获取补丁版本信息 将应用版本号与补丁号拼接，然后使用此接口获取补丁包信息
     * 
     * @param iAppID
     * @param strVersion
     * @param strSoftwareType
     * @return 补丁包名称
     * 
     */
    public String getPatchVerBySftType(int iAppID, String strVersion, String strSoftwareType)
    {
        // Empty arguments are logged here and the method goes on; the patch ID lookup below
        // depends only on iAppID.
        if (StringUtils.isEmpty(strVersion) || StringUtils.isEmpty(strSoftwareType))
        {
            this.logger.error("[websvrprocmgr-s]:SwmOperImpl:getPatchVerBySftType: paramter is null.");
        }

        String strPatchPkgName = "";

        // 获取补丁ID
        String strPatchID = getPatchIdByAppId(iAppID);
        // StringUtils.isEmpty treats null and the empty string alike, so either means the app has
        // no installed patch.
        if (StringUtils.isEmpty(strPatchID))
        {
            // 如果补丁ID为空，则直接返回
            strPatchPkgName = "";
            this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:getPatchVerBySftType:Patch has not been installed for App(%d).",
                iAppID));
            // Returning the empty string rather than null lets handlePatchInfoBySftType treat this
            // as the no-patch case.
            return strPatchPkgName;
        }

        // substring(startindex,endIndex) startIndex代表开始位置，endIndex代表结束位置(不包含在内)
        // 拼接要获取的补丁信息
        String strFullPatchID = "";
        if (strVersion.contains("SPC"))
        {
            // Keeps the part of the version before its last SPC and appends the patch ID: version
            // ABCSPC01 with patch ID SPC02 gives ABCSPC02, and a version without SPC, such as ABC,
            // gives ABCSPC02 by plain concatenation.
            strFullPatchID = strVersion.substring(0, strVersion.lastIndexOf("SPC")) + strPatchID;
        }
        else
        {
            strFullPatchID = strVersion + strPatchID;
        }

        // 获取数据库存储的补丁包信息
        strPatchPkgName = getPatchPkgName(iAppID, strFullPatchID, strSoftwareType);

        // A nonempty package name found for the built key is returned as is; anything else falls
        // through to the empty result below.
        if (!StringUtils.isEmpty(strPatchPkgName) && !"".equalsIgnoreCase(strPatchPkgName))
        {
            return strPatchPkgName;
        }

        strPatchPkgName = "";
        this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:getPatchVerBySftType:Patch has not been installed for App(%d).",
            iAppID));
        // Both failure paths return the empty string and log the same message, so callers cannot
        // tell a missing patch ID from a missing package row.
        return strPatchPkgName;
    }

    /**
     * Runs on bean destruction; each shutdown has its own try so a SecurityException on one still
     * lets the other run.
     */
    @PreDestroy
    public void stop()
    {
        try
        {
	        //停止定时器线程
	        if (null != commitDataTimer)
	        {
	            // shutdown lets a scheduled commit check that is already running finish, and
	            // prevents further runs.
	            commitDataTimer.shutdown();
	            logger.info("[SwmOperImpl] stop commitDataTimer scheduled thread success");
	        }
        }
        catch(SecurityException e)
        {
        	 logger.error("[SwmOperImpl] shutdown commitDataTimer  error :" + e.toString());
        }
        
        try
        {
	        //停止任务线程
	        if (null != service)
	        {
	            // shutdownNow interrupts running dispatch tasks and drops queued ones, so an
	            // install started just before shutdown may never reach sendMsgToDisposePKG.
	            service.shutdownNow();
	        }
        }
        catch(SecurityException e)
        {
       	 logger.error("[SwmOperImpl] shutdown service  error :" + e.toString());
       }

        
    }

    /**
     * 查询进度信息
     * 
     * @param iAppID
     *            应用ID
     * @param strServerName
     *            服务器名称
     * @param strSoftwareType
     *            软件类型：{PMAX， SWM-AGT}
     * @param strSoftwarePkgName
     *            软件安装包名称
     * @return 返回进度信息 [0，100], 非法状态返回-1
     * 
     */

    public int getInstallSoftwareProgress(int iAppID, String strServerName, String strSoftwareType,
        String strSoftwarePkgName)
    {
        // 1表示安装,2表示卸载
        return getProgress(iAppID, strServerName, strSoftwareType, strSoftwarePkgName,
            Constant.OPER_INSTALL);
    }

    /**
     * 卸载软件，删除表中的软件记录并提交到CM
     * 
     * @param iAppID
     *            应用ID
     * @param strServerName
     *            服务器名称
     * @param strSoftwareType
     *            安装软件名称
     * @param strSoftwarePkgName
     *            安装软件包名称
     * @param isPatch
     *            是否为了升级而卸载
     * @param isNotifyHost
     *            是否通知主机更新
     * @return <ul>
     *         <li>0   - 成功</li>
     *         <li>-1  - 失败</li>
     *         <li>-18 - 主机进程还存在，不允许卸载软件包</li>
     *         <li>-19 - 本主机还有应用进程，不允许卸载PMAX和SWM-AGT</li>
     *         </ul>
     * @exception ProcMgrException
     *                commit to cm faield
     * 
     */
    public int uninstallSoftware(int iAppID, String strServerName, String strSoftwareType,
        String strSoftwarePkgName, boolean isPatch, boolean isNotifyHost)
        throws ProcMgrException
    {
        // 参数为空，返回失败
        if (null == strServerName || null == strSoftwareType || null == strSoftwarePkgName)
        {
        	// Unlike installSoftware, the install parameter is not needed here, so only the three
        	// names are checked.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: paramter is null.");
            return -1;
        }

        // 获取应用的版本号
        String sVersion = this.swmMgrDao.getAppVersion(iAppID);
        // The version is read first because every rollback below re-adds the server-app record
        // with this version.
        if (null == sVersion)
        {
            // 如果获取应用版本号失败，返回失败
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: get app version failed.");
            return -1;
        }

        // 如果检查到软件相关的进程存在，不允许卸载
        if (!this.swmMgrDao.isNotProcExist(iAppID, strServerName, strSoftwareType, strSoftwarePkgName))
        {
            // 进程存在，不允许卸载软件包
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: the process is exist.");
            // A remaining process for this exact package blocks the uninstall for every type,
            // before the patch and agent branches.
            return Constant.ERROR_SFT_PROCEXIST;
        }

        // 是否需要卸载server App
        boolean isUninstall = false;
        // A patch-driven uninstall skips both the agent safeguard and the server-app removal.
        if (!isPatch)
        {
            //卸载PMAX和SWMAGT的时候首先查看是否还有其他进程
            if (strSoftwareType.equals("PMAX")
                || strSoftwareType.equals("SWM-AGT"))
            {
                // isNotAllProc returning false means some process of this app still runs on the
                // server, so the agents that manage it must stay.
                if (!swmMgrDao.isNotAllProc(iAppID, strServerName))
                {
                    // 还有进程存在，不允许卸载PMAX和SWMAGT
                	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: can not remove PMAX or SWM-AGT.");
                    // Returned before any write, so no rollback is needed.
                    return Constant.ERROR_SFT_ALLEXIST;
                }
            }

            // 如果为pmax或swmagt，通知appmgr，直接从servetrapps中删除对应的Server信息
            if (strSoftwareType.equals("PMAX")
                || strSoftwareType.equals("SWM-AGT"))
            {
                // The server-app record is removed only while the agent type is still in the
                // package table; isUninstall then records that later failures must restore it.
                if (this.swmMgrDao.isExistSoft(iAppID, strServerName, strSoftwareType, ""))
                {
                    // 从servetrapps中删除该server
                    if (0 != swmMgrDepend.rmvAppServer(iAppID, strServerName))
                    {
                        // 如果删除服务器失败，返回失败
                    	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: isExistSoft() remove PMAX and swm-agt failed.");
                        // If removal fails nothing else has been changed, so -1 is returned with
                        // no rollback.
                        return -1;
                    }

                    // 表示成功删除appListTbl表，之后如果出现失败，需要重新添加恢复到appListTbl表
                    isUninstall = true;
                    logger.error("[websvrprocmgr-s]:wmOperImpl:uninstallSoftware: isExistSoft() remove PMAX and swm-agt OK");
                }
            }
        }

        // 删除表TBL_PLA_APPLDSFPKG中对应纪录
        int iRet = this.swmMgrDao.rmvSoftFromTbl(iAppID, strServerName, strSoftwareType, strSoftwarePkgName);
        // A failed delete returns the DAO's own code unchanged, so callers such as
        // rmvPmapAndSwmpagt can accept -2 from here.
        if (0 != iRet)
        {
            // 如果删除失败，返回失败
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: delete record from table failed, the retcode is (%d).", iRet));
            if (isUninstall)
            {
                // Rollback re-adds the server-app record with the version read at the start; its
                // result is not checked.
                swmMgrDepend.addAppServer(iAppID, strServerName, sVersion);
            }
            return iRet;
        }

        // 删除成功，向CM提交数据
        if (!commmitCMFormat("TBL_PLA_APPLDSFPKG", Constant.OPER_DEL))
        {
            // CM提交失败，更新失败
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: commit to CM format failed.");
            // At this point the table row is already deleted; only the server-app record is
            // restored before throwing.
            if (isUninstall)
            {
                swmMgrDepend.addAppServer(iAppID, strServerName, sVersion);
            }
            throw new ProcMgrException("commit to CM format failed");
        }

        // 修改主机版本信息
        if (isNotifyHost)
        {
            // notifySvrAppUpdate returns 0 without sending anything for types other than PMAX and
            // SWM-AGT, so in practice this step only affects the agents.
            if (0 != notifySvrAppUpdate(iAppID, strServerName, strSoftwareType))
            {
                // 通知主机更新失败
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: update server app failed.");
                if (isUninstall)
                {
                    swmMgrDepend.addAppServer(iAppID, strServerName, sVersion);
                }
                // The table row deletion and CM registration are not undone; only the server-app
                // record is restored.
                throw new ProcMgrException("update server app failed");
            }
        }

        // 记录当前需要卸载的软件信息
        SoftInfoKey sKey = new SoftInfoKey(iAppID, strServerName, strSoftwareType, strSoftwarePkgName);
        // The cache entry is kept rather than removed: it is marked uninstalling and stamped with
        // the current time, and later either updateUninstGress removes it on completion or
        // softwareListSynchro drops it once isTimeout holds and the table no longer lists it.
        SoftwareRunInfo sRunInfo = this.hashInfos.get(sKey);
        if (null != sRunInfo)
        {
            sRunInfo.setiInstallStatus(Constant.SFT_UNINSTALL);
            sRunInfo.setReceiveTime(System.currentTimeMillis());
            // get returns the stored object, already changed in place; the put reinserts it under
            // the same key.
            hashInfos.put(sKey, sRunInfo);

            logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: software info[%s].",
                sRunInfo.toString()));
        }
        else
        {
        	// A missing cache entry is only logged; the uninstall still returns 0 because the
        	// table change and CM registration have succeeded. rmvPmapAndSwmpagt passes an empty
        	// package name, so its key seldom matches a cached entry.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:uninstallSoftware: software info is null.");
        }

        // Success here means the table and CM registration are updated; the host side of the
        // uninstall is tracked through progress reports afterwards.
        return 0;
    }

    /**
     * 查询卸载软件的进度信息
     * 
     * @param iAppID
     *            应用ID
     * @param strServerName
     *            服务器名称
     * @param strSoftwareType
     *            软件类型：{PMAX， SWM-AGT}
     * @param strSoftwarePkgName
     *            软件安装包名称
     * @return 返回进度信息 [0，100], 非法状态返回-1
     * 
     */

    public int getUninstallSoftwarePorgress(int iAppID, String strServerName, String strSoftwareType,
        String strSoftwarePkgName)
    {
        // 1表示安装,2表示卸载
        return getProgress(iAppID, strServerName, strSoftwareType, strSoftwarePkgName,
            Constant.OPER_UNINSTALL);
    }

    /**
     * 软件信息在内存中hashTable中进度的比较
     * 
     * @param iAppID
     * @param strServerName
     * @param strSoftwareType
     * @param strSoftwarePkgName
     * @param iOperType
     * @return getProgress
     * 
     */
    public int getProgress(int iAppID, String strServerName, String strSoftwareType, String strSoftwarePkgName,
        int iOperType)
    {
        // The null checks return -1, the same value used for a missing install entry.
        if ((null == strServerName) || (null == strSoftwareType) || (null == strSoftwarePkgName))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:installSoftware: paramter is null. [ID:%d, Type:%d].",
                iAppID, iOperType));
            return -1;
        }

        // Logged at info on entry; the success line below is logged at error level.
        this.logger.info(String.format("[websvrprocmgr-s]:[SwmOperImpl:getProgress]: "
            + "Enter, iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s], Type[%d].", iAppID,
            strServerName, strSoftwareType, strSoftwarePkgName, iOperType));

        // 获取当前需要安装的软件进度信息
        SoftInfoKey sKey = new SoftInfoKey(iAppID, strServerName, strSoftwareType, strSoftwarePkgName);
        // Lookup is a single keyed get on a key built from all four arguments, with none of the
        // empty-string wildcard matching that equalsElement gives rmvDataFromList.
        SoftwareRunInfo sRunInfo = this.hashInfos.get(sKey);
        if (null != sRunInfo)
        {
            // 如果找到，直接返回进度信息
            int iGetProcess = 0;
            // The stored progress for the requested operation type is returned as is, with no
            // range check.
            iGetProcess = sRunInfo.getOperGress(iOperType);

            logger.error(String.format("[websvrprocmgr-s]:[SwmOperImpl:getProgress]: "
                + "Success, iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s], Type[%d], " + "iProgress[%d].",
                iAppID, strServerName, strSoftwareType, strSoftwarePkgName, iOperType, iGetProcess));

            return iGetProcess;
        }
        else
        {
            // A missing uninstall entry reports the finished value, because updateUninstGress
            // removes entries once they reach it; absence after an uninstall is therefore taken as
            // done.
            if (Constant.OPER_UNINSTALL == iOperType)
            {
                logger.info(String.format("[websvrprocmgr-s]:[SwmOperImpl:getProgress]: get "
                    + "uninstall progress failed and return 100, iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s].",
                    iAppID, strServerName, strSoftwareType, strSoftwarePkgName));

                // 查询卸载进度未找到
                return Constant.OPER_PROCESS_FINISH;
            }
            else
            {
                // A missing install entry, for example after reloadSftData or a failed CM
                // registration in installSoftware, is reported as -1.
                logger.error(String.format("[websvrprocmgr-s]:[SwmOperImpl:getProgress]: "
                    + "failed, iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s], Type[%d].", iAppID,
                    strServerName, strSoftwareType, strSoftwarePkgName, iOperType));

                // 返回失败
                return -1;
            }
        }
    }

    /**
     * 原接口：修改操作进度信息，这里对外提供接口，进度为0/100时进行相关的处理 指令返回的上报进度信息
     * 
     * @param iAppID
     *            安装包ID
     * @param strServer
     *            服务器名称
     * @param strSftType
     *            安装软件名称
     * @param strPkgName
     *            安装软件包名称
     * @param iOperType
     *            操作类型
     * @param iProgress
     *            进度信息
     * @return 0成功 非0表示失败
     * 
     */
    public int updateProgress(int iAppID, String strServer, String strSftType, String strPkgName,
        int iOperType, int iProgress)
    {
        // All three names are required because they form the cache key together with the app ID.
        if ((null == strServer) || (null == strSftType) || (null == strPkgName))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:[SwmOperImpl:updateGress] paramter is null, "
                + "[ID:%d, Type:%d].", iAppID, iOperType));
            return -1;
        }

        logger.info(String.format("[websvrprocmgr-s]:[SwmOperImpl:updateGress]: "
            + "Enter, iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s], Type[%d], iProgress[%d].",
            iAppID, strServer, strSftType, strPkgName, iOperType, iProgress));

        // 获取当前需要安装的软件信息
        SoftInfoKey sKey = new SoftInfoKey(iAppID, strServer, strSftType, strPkgName);
        // Only the cached entry is updated here; the table is changed by the callers
        // updateInstGress and updateUninstGress.
        SoftwareRunInfo sRunInfo = this.hashInfos.get(sKey);
        if (null != sRunInfo)
        {
            // 成功获取到了软件信息
            logger.info(String.format("[websvrprocmgr-s]:[SwmOperImpl:updateGress]: Success,"
                + " iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s], Type[%d], " + "iProgress[%d].",
                iAppID, strServer, strSftType, strPkgName, iOperType, iProgress));

            // 如果已经完成了，不再接收信息
            int iProgressTemp = sRunInfo.getOperGress(iOperType);

            // 查看进度信息是否等于100,不需要设置，如果40需要等到上一次成功后再重新设置进度-40-100-10-100
            if (iProgressTemp < Constant.OPER_PROCESS_FINISH)
            {
                // Once the stored value reaches the finished value it is frozen: stored 40 and
                // report 100 stores 100, and a later report of 10 is ignored. Below that value any
                // report is taken, so stored 60 and report 30 stores 30.
                sRunInfo.setOperGress(iOperType, iProgress);
                // The put reinserts the same object; the change was already made in place by
                // setOperGress.
                hashInfos.put(sKey, sRunInfo);
            }
        }
        else
        {
            // 未找到该安装包的信息
            logger.error(String.format("[websvrprocmgr-s]:[SwmOperImpl:updateGress]: failed, "
                + "iAppID[%d], strServer[%s], strSftType[%s], strPkgName[%s], Type[%d], iProgress[%d].",
                iAppID, strServer, strSftType, strPkgName, iOperType, iProgress));

            // An unknown key returns -1, so updateInstGress and updateUninstGress skip their
            // completion actions.
            return -1;
        }

        // Returns 0 also when the report was ignored because progress had already finished.
        return 0;
    }

    /**
     * 修改操作进度信息，这里对外提供接口，进度为0/100时进行相关的处理 指令返回的上报进度信息
     * 
     * @param 由回调函数中指定
     * @return 0success; other failed
     * 
     */
    public int updateInstGress(int iAppID, String strServer, String strSftType, String strPkgName,
        int iProgress)
    {
        // iReturn carries updateProgress's result back to the caller unchanged.
        int iReturn = 0;

        if ((null == strServer) || (null == strSftType) || (null == strPkgName))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:[SwmOperImpl:updateUninstGress] paramter is null, "
                + "[ID:%d, Prg:%d].", iAppID, iProgress));
            return -1;
        }

        // Updates the install progress in the cache first; the table is only touched when that
        // succeeds.
        iReturn =
            updateProgress(iAppID, strServer, strSftType, strPkgName,
                Constant.OPER_INSTALL, iProgress);
        // Completion is judged from the reported value rather than the stored one, so a repeated
        // finished report for an entry that is already complete calls setInstallStatus again.
        if ((0 == iReturn) && (Constant.OPER_PROCESS_FINISH == iProgress))
        {
            // 安装完成，表中置为已安装
            this.swmMgrDao.setInstallStatus(iAppID, strServer, strSftType, strPkgName);
        }

        return iReturn;
    }

    /**
     * 修改操作进度信息，这里对外提供接口，进度为0/100时进行相关的处理 指令返回的上报进度信息
     * 
     * @param 由回调函数中指定
     * @return 0success; other failed
     * 
     */
    public int updateUninstGress(int iAppID, String strServer, String strSftType, String strPkgName,
        int iProgress)
    {
        // Mirrors updateInstGress, with removal from the cache as the completion action instead of
        // a table status change.
        int iReturn = 0;

        if ((null == strServer) || (null == strSftType) || (null == strPkgName))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]: [SwmOperImpl:updateUninstGress] paramter is null. "
                + "[ID:%d, Prg:%d].", iAppID, iProgress));
            return -1;
        }

        // The uninstall progress is stored first so getProgress can see it before the entry is
        // removed.
        iReturn =
            updateProgress(iAppID, strServer, strSftType, strPkgName,
                Constant.OPER_UNINSTALL, iProgress);

        // Removal happens only for a finished report on a known entry; after that, getProgress for
        // the uninstall reports the finished value because the entry is absent.
        if ((0 == iReturn) && (Constant.OPER_PROCESS_FINISH == iProgress))
        {
            // 表明卸载命令已经返回成功，需要从list中删除对应的数据
            rmvDataFromList(iAppID, strServer, strSftType, strPkgName);
        }

        // Returns -1 for an unknown entry even if the host reports the uninstall finished.
        return iReturn;
    }

    /**
     * 修改AppSvrTbl表中的字段,pmax软件安装成功后执行此处实现
     * 
     * @param iAppID
     * @param strServer
     * @param strVersion
     * @return 0 success
     * 
     */
    public int addPmaxAndSwmagt(int iAppID, String strServer, String strVersion)
        throws ProcMgrException
    {
        // Unlike updateServerAppKey, a negative app ID is not rejected here.
        if ((null == strServer) || (null == strVersion))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmaxAndSwmagt: paramter is null.");
            return -1;
        }

        // 将数据添加到servertrapps表
        if (0 != swmMgrDao.addDataToAppSvr(iAppID, strServer, strVersion))
        {
        	// A failed insert returns before anything is registered with CM.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmaxAndSwmagt: add pmax and swm-agt failed.");
            return -1;
        }

        // Registration alone does not commit; the thread started below runs formatCMData.
        if (!commmitCMFormat("TBL_PMA_SERVERAPPS", Constant.OPER_ADD))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmaxAndSwmagt: commit to cm failed.");
            // The server-app row is already inserted when this throws.
            throw new ProcMgrException("commit to cm failed");
        }

        // 为了保证提交数据一直提交到了CM格式化中，这里启动线程保证其成功提交到CM
        Thread th = new Thread(new CommitFormatDataRunnable(strServer, iAppID));
        // The thread runs formatCMData and, if that fails, retries once after ten seconds.
        logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmaxAndSwmagt: Thread");
        // The method returns 0 without waiting for the thread, so the commit's outcome is seen
        // only in the log.
        th.start();

        logger.info("[websvrprocmgr-s]:SwmOperImpl:addPmaxAndSwmagt: format success.");

        // Success here means the row is inserted and registered; the commit itself happens on the
        // background thread.
        return 0;
    }

    /**
     * 该流程可以在节点添加之前被执行，但是需要维护界面获取服务是否添加。 首先进行添加操作，添加pmap和swm-agt的信息到TBL_PLA_APPLDSFPKG
     * 然后发送安装命令到服务器 安装成功后修改pmax，swmagt和pmap和swmagt的进程表和服务器表
     * 
     * 
     */

    public int addPmapAndSwmpagt(String strServer, int srvIndex)
        throws ProcMgrException
    {
        // The steps below run in a fixed order: PMAP package, PMAP process, SWMP-AGT package,
        // SWMP-AGT process, server-app row, CM registration, then commit.
        if (null == strServer)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: paramter is null.");
            return -1;
        }

        // 获取平台应用的版本信息
        String sVersion = swmMgrDao.getAppVersion(0);
        // App ID 0 is passed to getAppVersion for the platform version, which also selects the
        // agent package names.
        if (null == sVersion)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: get app version failed.");
            return -1;
        }

        // 通过版本信息获取PMAP，SWMP-AGT安装包名称
        HashMap<String, String> hm = swmMgrDepend.getSftPkgName(sVersion);
        // An empty map counts as failure as well as null.
        if (null == hm || 0 == hm.size())
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: get PMAP or SWMP-AGT package name failed.");
            return -1;
        }

        // 获取PMAP和SWMAGT的名称
        String strPmapPkgName = hm.get("PMAP");
        // The SWMP-AGT package name is stored under the map key SWMAP.
        String strSwmpPkgName = hm.get("SWMAP");

        // Both names must be present and nonempty before any install starts, so a half-filled map
        // writes nothing.
        if (null == strPmapPkgName || 0 == strPmapPkgName.length() || null == strSwmpPkgName
            || 0 == strSwmpPkgName.length())
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: PMAP or SWMP-AGT package name is null.");
            return -1;
        }

        // Logged at error level although it reports success.
        logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: get PMAP and "
            + "SWMP-AGT package name is[%s]:::[%s]", strPmapPkgName, strSwmpPkgName));

        // 首先发送安装指令安装PMAP
        if (0 != installSoftware(Constant.APPID_ECM, strServer,
            "PMAP", strPmapPkgName, "", false))
        {
        	// installSoftware with APPID_ECM skips the PMAX and SWM-AGT prerequisite and the
        	// first-add process check, so the platform agents can be installed on a bare server.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: install PMAP software failed.");
            // Only this first step returns -1; every later failure throws ProcMgrException and
            // leaves the earlier steps in place.
            return -1;
        }

        // 添加PMAP进程
        // 获取初始参数
        String strInitParam =
            swmMgrDepend.getInitParam(Constant.APPID_ECM, strServer,
                "PMAP");
        // 添加进程
        if (0 > procOperation.addMouleOper(Constant.APPID_ECM, "PMAP",
            "Process Monit Agent of Platform", strServer, strPmapPkgName, strInitParam, srvIndex))
        {
        	// addMouleOper signals failure with a negative value; zero or a positive value counts
        	// as success.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: add PMAP process failed.");
            // The PMAP package row and cache entry from the step above remain when this throws.
            throw new ProcMgrException("add PMAP process failed");
        }

        // 发送安装SWMP-AGT指令
        if (0 != installSoftware(Constant.APPID_ECM, strServer,
            "SWMP-AGT", strSwmpPkgName, "", false))
        {
        	// A nonzero result from installSoftware, including ERROR_SFT_EXIST for an already
        	// installed package, throws here.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: install SWMP-AGT software failed.");
            throw new ProcMgrException("install SWMP-AGT software failed");
        }

        // 添加SWMP-AGT进程
        // 获取初始参数
        strInitParam =
            swmMgrDepend.getInitParam(Constant.APPID_ECM, strServer,
                "SWMP-AGT");
        // 添加进程
        if (0 > procOperation.addMouleOper(Constant.APPID_ECM, "SWMP-AGT",
            "Software Management Agent of Platform", strServer, strSwmpPkgName, strInitParam, srvIndex))
        {
        	// Both agent packages and the PMAP process are already recorded when this throws.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: add SWMP-AGT process failed.");
            throw new ProcMgrException("add SWMP-AGT process failed");
        }

        // 将数据添加到TBL_PMA_SERVERAPPS表
        if (0 != swmMgrDao.addDataToAppSvr(Constant.APPID_ECM, strServer,
            sVersion))
        {
        	// The exception text differs from the log text, although both describe the same
        	// server-app insert.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: add data to table(TBL_PMA_SERVERAPPS) failed.");
            throw new ProcMgrException("get date to appsvr failed");
        }

        // Registers the server-app change; the agent package rows were registered one by one
        // inside installSoftware.
        if (!commmitCMFormat("TBL_PMA_SERVERAPPS", Constant.OPER_ADD))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: commit data to cm failed.");
            throw new ProcMgrException("commit data to cm failed");
        }

        // formatCMData runs synchronously here, unlike addPmaxAndSwmagt, and the method returns 0
        // whatever it returns.
        formatCMData();

        logger.info("[websvrprocmgr-s]:SwmOperImpl:addPmapAndSwmpagt: format success.");

        return 0;

    }

    /**
     * 获取正在安装的软件信息列表
     * 
     * @param iAppID
     *            应用ID
     * @param strServer
     *            服务器名称
     * @param strSftType
     *            软件类型 {PMAX, SWM-AGT}
     * @param strPkgName
     *            软件安装包名称
     * 
     * @return 返回软件信息列表
     * 
     */
    public List<SoftWarePkgInfo> getInstallSft(int iAppID, String strServer, String strSftType,
        String strPkgName)
    {
        // Returns null rather than an empty list for null arguments, while a null DAO result gives
        // an empty list.
        if (null == strServer || null == strSftType || null == strPkgName)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:getInstallSft: paramter is null.");
            return null;
        }

        // 获取所有的软件列表
        Hashtable<SoftInfoKey, SoftwareRunInfo> sfwList = this.swmMgrDao.getAllSoftware();
        // An empty list is returned both when the DAO has no data and when nothing matches.
        List<SoftWarePkgInfo> lInfo = new ArrayList<SoftWarePkgInfo>();
        if (null == sfwList)
        {
            // 如果数据为空，直接返回
            return lInfo;
        }

        // 临时的软件相关信息
        SoftwareRunInfo runInfo = null;
        SoftWarePkgInfo sftInfo = null;

        // Results come from a fresh DAO snapshot rather than hashInfos, so in-memory progress and
        // uninstalling marks are not reflected.
        Enumeration<SoftwareRunInfo> em = sfwList.elements();
        while (em.hasMoreElements())
        {
            runInfo = em.nextElement();
            // The app ID must match exactly, while an empty server, type or package matches any
            // value. Example: app 3, server S, empty type and empty package lists every package of
            // app 3 on S.
            if ((iAppID == runInfo.getiAPPid()) && equalsElement(strServer, runInfo.getStrServerName())
                && equalsElement(strSftType, runInfo.getStrSoftwareType())
                && equalsElement(strPkgName, runInfo.getStrSoftwarePkgName()))
            {
                // A new SoftWarePkgInfo is built for each match, copying six fields; progress and
                // reserve fields are not carried over.
                sftInfo = new SoftWarePkgInfo();

                // 将获取到的数据存储到List中
                sftInfo.setiAPPid(runInfo.getiAPPid());
                sftInfo.setiInstallStatus(runInfo.getiInstallStatus());
                sftInfo.setStrInstallParam(runInfo.getStrInstallParam());
                sftInfo.setStrServerName(runInfo.getStrServerName());
                sftInfo.setStrSoftwarePkgName(runInfo.getStrSoftwarePkgName());
                sftInfo.setStrSoftwareType(runInfo.getStrSoftwareType());

                lInfo.add(sftInfo);
            }
        }

        // The list order follows the Hashtable enumeration and is not specified.
        return lInfo;
    }

    // 参数为空串时视为匹配任意值
    private boolean equalsElement(String strParam, String strInfo)
    {
        // An empty strParam acts as a wildcard that matches any stored value, so callers that pass
        // "" for server, type or package match every entry on that field. strParam must not be
        // null, because its length is read first; every caller checks for null before calling.
        return (0 == strParam.length() || strParam.equals(strInfo));
    }

    /**
     * 从AppSvrTbl表中删除pmax和swm-agt对应的服务器信息
     * 
     * @param iAppID
     * @param strServer
     * @return 0 sucess
     * 
     */
    public int rmvPmaxAndSwmagt(int iAppID, String strServer)
        throws ProcMgrException
    {
        // Unlike updateServerAppKey, a negative app ID is not rejected here.
        if (null == strServer)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmaxAndSwmagt: paramter is null.");
            return -1;
        }

        // 从servertrapps表中删除服务器，不存在(-2)也视为成功
        int iRet = swmMgrDao.rmvDataFromAppSvr(iAppID, strServer);
        // The DAO's -2 means there was nothing to remove, so a repeated removal still goes on to
        // the CM registration.
        if ((0 != iRet) && (-2 != iRet))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmaxAndSwmagt: remove pmax and swm-agt failed.");
            return -1;
        }

        // 提交数据到CM表中
        if (!commmitCMFormat("TBL_PMA_SERVERAPPS", Constant.OPER_DEL))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmaxAndSwmagt: commit to cm failed.");
            // The server-app row is already removed when this throws.
            throw new ProcMgrException("commit to cm failed");
        }

        // 为了保证提交数据一直提交到了CM格式化中，这里启动线程保证其成功提交到CM
        Thread th = new Thread(new CommitFormatDataRunnable(strServer, iAppID));
        // The same retrying commit thread as in addPmaxAndSwmagt, started after registration.
        logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmaxAndSwmagt: Thread");
        // Returns 0 without waiting for the commit thread.
        th.start();

        logger.info("[websvrprocmgr-s]:SwmOperImpl:rmvPmaxAndSwmagt: format success.");

        return 0;
    }

    /**
     * 该流程可以在节点删除之后被执行，但是需要维护界面获取服务是否删除掉。 首先删除服务器信息，然后删除pmap和swmp-agt的进程并卸载软件
     * 最后向CM提交数据
     * 
     * 
     */
    public int rmvPmapAndSwmpagt(String strServer)
        throws ProcMgrException
    {
        // Removal runs in reverse of addPmapAndSwmpagt: server-app row, SWMP-AGT process and
        // package, PMAP process and package, then CM registration and commit.
        if (null == strServer)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: paramter is null.");
            return -1;
        }

        // 首先删除对应的服务器信息
        int iRet = -1;
        // The server-app row is removed first; -2 means it was already gone and counts as success.
        iRet = swmMgrDao.rmvDataFromAppSvr(Constant.APPID_ECM, strServer);
        if ((0 != iRet) && (-2 != iRet))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: delete table(TBL_PMA_SERVERAPPS) failed.");
            return -1;
        }

        // 删除SWMAGT进程
        iRet =
            procOperation.rmvModuleOper(Constant.APPID_ECM, strServer,
                "SWMP-AGT", "", "");
        // -2 from rmvModuleOper is accepted like a success, so a missing process does not stop the
        // removal.
        if ((0 != iRet) && (-2 != iRet))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: remove SWMP-AGT process failed.");
            throw new ProcMgrException("remove SWMP-AGT process failed");
        }

        // 卸载SWMAGT软件
        iRet =
            uninstallSoftware(Constant.APPID_ECM, strServer, "SWMP-AGT", "",
                false, false);
        // uninstallSoftware receives an empty package name and isNotifyHost false; the type
        // SWMP-AGT is not PMAX or SWM-AGT, so its agent checks and server-app removal are skipped,
        // and -2 from its table delete is accepted.
        if ((0 != iRet) && (-2 != iRet))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: uninstall SWMP-AGT software failed.");
            throw new ProcMgrException("uninstall SWMP-AGT software failed");
        }

        // 删除PMAP进程
        iRet =
            procOperation.rmvModuleOper(Constant.APPID_ECM, strServer,
                "PMAP", "", "");
        // Runs only after SWMP-AGT is gone, so the PMAP removal comes last.
        if ((0 != iRet) && (-2 != iRet))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: remove PMAP process failed.");
            throw new ProcMgrException("remove PMAP process failed");
        }

        // 卸载PMAP软件
        iRet =
            uninstallSoftware(Constant.APPID_ECM, strServer,
                "PMAP", "", false, false);
        // Any result other than 0 or -2, including the blocking code for a remaining process,
        // throws and leaves the earlier removals in place.
        if ((0 != iRet) && (-2 != iRet))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: uninstall PMAP software failed.");
            throw new ProcMgrException("uninstall PMAP software failed");
        }

        // 提交所有改动的数据信息到CM格式化.
        if (!commmitCMFormat("TBL_PMA_SERVERAPPS", Constant.OPER_DEL))
        {
        	// The log text names the PMAP uninstall although this branch handles the CM
        	// registration.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: uninstall PMAP software failed.");
            throw new ProcMgrException("commit to cm failed");
        }

        // The commit runs synchronously, and the method returns 0 whatever it returns.
        formatCMData();

        logger.info("[websvrprocmgr-s]:SwmOperImpl:rmvPmapAndSwmpagt: format success.");

        return 0;
    }

    /**
     * 更新pma的appSvr表中的服务器名称
     * 
     * @param iAppID
     *            应用ID
     * @param serverDest
     *            新的服务器名称
     * @param serverSrc
     *            原服务器名称
     * @param isFormat
     *            是否刷新CM表
     * @return int 0 success
     * 
     */
    public int updatePmaAppSvr(int iAppID, String serverDest, String serverSrc, boolean isFormat)
        throws ProcMgrException
    {
        // StringUtils.isEmpty rejects both null and the empty string for either name.
        if (StringUtils.isEmpty(serverDest) || StringUtils.isEmpty(serverSrc))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:updatePmaAppSvr: parameter is null.");
            return -1;
        }

        // 更新从表appSvr的内存信息
        if (0 != this.swmMgrDao.updatePmaServer(iAppID, serverDest, serverSrc))
        {
        	// The rename touches only the server-app data; package rows are not renamed here.
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:updatePmaAppSvr: update server name failed.");
            return -1;
        }

        // With isFormat false the rename stays in the DAO only; no CM registration or commit is
        // made.
        if (isFormat)
        {
            // 提交修改的数据到CM中
            if (!commmitCMFormat("TBL_PMA_SERVERAPPS", Constant.OPER_MOD))
            {
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:updatePmaAppSvr: commit to cm failed.");
                throw new ProcMgrException("commit to cm failed");
            }

            // 刷新CM数据
            formatCMData();
        }

        // Logged as format success even when isFormat is false and no commit ran.
        logger.info("[websvrprocmgr-s]:SwmOperImpl:updatePmaAppSvr: format success.");
        return 0;
    }

    /**
     * 提交数据到CM表中,包括提交到CM表格式化的版本号
     * 
     * @param strTblName
     *            表名：包括{TBL_PMA_SERVERAPPS, TBL_PLA_APPLDSFPKG}
     * @param iOperType
     *            操作类型{增：1， 删：2，修改：0}
     * @return 成功：true 失败：false
     * 
     */
    private boolean commmitCMFormat(String strTblName, int iOperType)
    {
        // The log text names the session and task as -1; the call below passes the
        // CONFIURE_COMMITTABLE constants.
        logger.info(String.format("[websvrprocmgr-s]:Submit data to cm, "
            + "Paramter: tableName[%s]; operType[%d]; ''; -1; -1", strTblName, iOperType));

        // Registers the table and operation under fixed commit session and task IDs; formatCMData
        // commits under the same IDs, so the two places must keep using matching constants.
        return confServer.regOperateTable(strTblName, iOperType, "", Constant.CONFIURE_COMMITTABLE_SESSION_ID,
            Constant.CONFIURE_COMMITTABLE_TASK_ID);
    }

    /**
     * 通知格式化数据：提交提交到CM表中所有的数据
     * 
     * @return 成功：0 失败：-1
     * 
     */
    public int formatCMData()
    {
        // Entry and exit are logged at error level.
        logger.error("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format enter.");

        // Every failure path, whether false from commitTable or any exception, ends in -1, so
        // callers see only the return code.
        try
        {
            // 这里需要进行异常的处理
            if (confServer.commitTable(Constant.CONFIURE_COMMITTABLE_SESSION_ID, Constant.CONFIURE_COMMITTABLE_TASK_ID))
            {
            	// 0 is returned only when commitTable returns true.
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format success.");
                return 0;
            }
            else
            {
            	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format failed.");
            }
        }
        catch (EcmCMException e)
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format EcmCMException(%s).", e.toString()));
        }
        catch (Exception e)
        {
        	// Any other exception is also turned into -1, so CommitFormatDataRunnable and
        	// CommitFormatDataTask never see it.
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format catch not EcmCMException(%s).", e.toString()));
        }

        logger.error("[websvrprocmgr-s]:SwmOperImpl:formatCMData: format leave.");
        // Reached after a false result or a caught exception.
        return -1;
    }

    /**
     * 清空原有的软件数据，从数据中重新加载
     * 
     * 
     * 
     */
    public void reloadSftData()
    {
        logger.info("[websvrprocmgr-s]:wmDaoImpl:reloadSftData: reload the software data begin.");

        // Replaces the map reference wholesale, so progress and status changes held only in memory
        // since the last load give way to the DAO's current view.
        this.hashInfos = this.swmMgrDao.getAllSoftware();
        if (null == this.hashInfos)
        {
            // Same empty fallback as the constructor, so hashInfos stays non-null after a reload.
            this.hashInfos = new Hashtable<SoftInfoKey, SoftwareRunInfo>(Constant.HASH_INIT_NUMBER);
        }

        logger.info("[websvrprocmgr-s]:SwmDaoImpl:reloadSftData: reload the software data success.");
    }

    /**
     * 将软件从内存管理的hashtable中删除
     * 
     * @param iAppID
     * @param strServer
     * @param strSftType
     * @param strPkgName
     * 
     */
    // 是否需要定时删除数据：数据是否由于系统重启而导致不一致，该接口可以修改为定时删除数据
    private void rmvDataFromList(int iAppID, String strServer, String strSftType, String strPkgName)
    {
        // Null checks matter because equalsElement reads the length of each argument.
        if ((null == strServer) || (null == strSftType) || (null == strPkgName))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromList: the paramter is null.");
            return;
        }

        // 遍历所有的内存数据，删除所有匹配的数据
        Enumeration<SoftInfoKey> em = hashInfos.keys();
        // Matching uses each entry's stored fields rather than its key object.
        SoftwareRunInfo sInfo = null;
        SoftInfoKey sKey = null;

        // Every matching entry is removed, not just the first, so wildcard arguments can clear
        // many entries at once.
        while (em.hasMoreElements())
        {
            sKey = em.nextElement();
            // The value is fetched through the key just enumerated; the Hashtable keys enumeration
            // is walked while entries are removed.
            sInfo = hashInfos.get(sKey);

            // An empty server, type or package matches every value for that field, while the app
            // ID always has to match exactly.
            if ((iAppID == sInfo.getiAPPid()) && equalsElement(strServer, sInfo.getStrServerName())
                && equalsElement(strSftType, sInfo.getStrSoftwareType())
                && equalsElement(strPkgName, sInfo.getStrSoftwarePkgName()))
            {
                logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:rmvDataFromList: "
                    + "AppID(%d), Server(%s), SoftType(%s), PkgName(%s).", iAppID, strServer, strSftType,
                    strPkgName));

                // 删除该数据
                hashInfos.remove(sKey);
            }
        }
    }

    /**
     * 更新serverApp表方法
     * 
     * @param iAppID
     * @param strServer
     * @return 0 success
     * 
     */
    public int updateServerAppKey(int iAppID, String strServer)
        throws ProcMgrException
    {
        // A negative app ID is rejected along with a null server.
        if ((0 > iAppID) || (null == strServer))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmDaoImpl:updateServerAppKey: the paramter is null.");
            return -1;
        }

        // 修改Server的版本信息
        int iRet = swmMgrDao.updateServerAppKey(iAppID, strServer);
        // Any nonzero DAO result becomes -1, so its specific code is not passed on.
        if (0 != iRet)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmDaoImpl:updateServerAppKey: update serverApp table failed.");
            return -1;
        }

        // Logged at error level although it reports success.
        logger.error("[websvrprocmgr-s]:SwmDaoImpl:updateServerAppKey: update serverApp table success.");

        // Registers the change only; no formatCMData here, so it is committed by the next
        // formatCMData call elsewhere.
        if (!commmitCMFormat("TBL_PMA_SERVERAPPS", Constant.OPER_MOD))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmDaoImpl:updateServerAppKey: commit serverApp table to CM failed.");
            throw new ProcMgrException("commit serverApp table to CM failed");
        }

        // Success means the DAO update and CM registration both succeeded.
        return 0;
    }

    // 为了保证数据的提交，启动线程，保证其提交到CM中
    private class CommitFormatDataRunnable
        implements Runnable
    {
        /**
         * Pause in milliseconds, ten seconds, between the first failed commit and the single
         * retry.
         */
        private static final long SLEEP_TIME = 10000L;

        /**
         * Server and app ID are kept only for the log lines; the commit itself covers everything
         * registered under the fixed session and task IDs.
         */
        private String strServer;

        private int iAppID;

        /**
         * 构造函数
         * 
         * @param strServer
         * @param iAppID
         */
        private CommitFormatDataRunnable(String strServer, int iAppID)
        {
            this.strServer = strServer;
            this.iAppID = iAppID;
        }

        /**
         * Two attempts at most: a failed formatCMData is followed by a sleep and one more try
         * whose result is not checked.
         */
        public void run()
        {
        	try
        	{
        		// 首先格式化CM
        		logger.error("[websvrprocmgr-s]:SwmOperImpl:Thread start...strServer:" + strServer
        				+ ",iAppID:" + iAppID);
        		// formatCMData already catches its own exceptions, so the outer catch mainly
        		// receives an InterruptedException from the sleep, which skips the retry.
        		if (0 != formatCMData())
        		{
        			// 休眠10s
        			Thread.currentThread();
        			// The sleep blocks only this dedicated thread, not the caller of
        			// addPmaxAndSwmagt or rmvPmaxAndSwmagt.
        			Thread.sleep(SLEEP_TIME);

        			logger.error("[websvrprocmgr-s]:SwmOperImpl:commit data again...strServer:" + strServer
        					+ ",iAppID:" + iAppID);
        			formatCMData();
        		}
        	}catch(Exception e)
        	{
        	    logger.error(e.toString());
        	}
        }
    }
    
    /**
     * Called from the constructor, before the setters run, so this method itself does not use
     * confServer.
     */
    private void startCommitDataTimer()
    {
        /**通知格式化数据的线程，防止格式化命令失败**/
        String webappName = WebappManager.getInstance().getCurrentWebapp();
        logger.error("[websvrprocmgr-s]:SwmOperImpl:startCommitDataTimer():CurrentWebapp: " + webappName);
        // The name from getCurrentWebapp is the receiver of equals, so it must be non-null; other
        // webapps get no scheduled check.
        if (webappName.equals("omecm"))
        {
            // A single-threaded scheduler, so runs never overlap; with scheduleWithFixedDelay the
            // three-minute wait counts from the end of each run.
            commitDataTimer = Executors.newSingleThreadScheduledExecutor(); 
            //首次延迟1分钟，上次任务结束后间隔3分钟
            commitDataTimer.scheduleWithFixedDelay(new CommitFormatDataTask(), 
            //分钟级别
               1,3,TimeUnit.MINUTES);  
        }
    }
    
    private final class CommitFormatDataTask implements Runnable
    {
        /**
         * Each run asks the configuration service for the last commit result and commits again
         * only for one value.
         */
        public void run()
        {
            logger.info("[websvrprocmgr-s]:SwmOperImpl:CommitFormatDataTask start...");
        	try
            {
        	   // Here confServer has been injected by the time the first run starts, one minute
        	   // after the constructor.
        	   int result = confServer.checkLastCommitResult();
       	       logger.info("[websvrprocmgr-s]:SwmOperImpl:CommitFormatDataTask LastCommitResult: " + result);  
       	       // Result 1 triggers a full formatCMData; any other value is only logged.
       	       if (result == 1) //CM crash, commit table again!
       		   {
       		      formatCMData();
       		   }
        	 }catch(Exception e)
        	 {
        	     // Exceptions are caught inside run because an exception escaping a
        	     // scheduleWithFixedDelay task stops all later runs.
        	     logger.error("[websvrprocmgr-s]:SwmOperImpl:CommitFormatDataTask: run() exception:" + e.toString());
        	 } 
        }
    }

    /**
     * 获取满足要求的软件信息
     * 
     * @param iAppID
     * @param strServer
     * @param strSftType
     * @return
     * 
     */
    public List<SoftWarePkgInfo> getSoftListInfo(int iAppID, String strServer, String strSftType)
    {
        // The app ID is not validated; the DAO gets it as passed.
        if ((null == strSftType) || (null == strServer))
        {
        	this.logger.error("[websvrprocmgr-s]:ProcMgrOperImpl:getModuleInfo: paramter is null.");
            // Returns null for null arguments; the log text names a different method.
            return null;
        }

        // 临时变量,用于保存要查找的数据
        List<SoftWarePkgInfo> listInfo = swmMgrDao.getInstallPkgName(iAppID, strServer, strSftType);

        // The list comes from the DAO, not from hashInfos.
        return listInfo;
    }

    /**
     * 更新补丁标记
     * 
     * @param iAppId
     * @param strServer
     * @param strSftType
     * @param isPatching
     * @return
     * 
     */
    public int updatePatchFlag(int iAppId, String strServer, String strSftType, boolean isPatching)
    {
        // Only PMAX is accepted; an empty, null or other type returns -1 without reaching
        // procOperation.
        if (StringUtils.isEmpty(strSftType) || !strSftType.equals("PMAX"))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmDaoImpl:updatePatchFlag: the software type(%s) is null or not "
                + "PMAX.", strSftType));
            // procOperation's result is returned as is.
            return -1;
        }

        // 同步更新内存中的标记信息
        return this.procOperation.updatePatchFlag(iAppId, strServer, strSftType, isPatching);
    }

    /**
     * 提交数据到CM表中，并格式化
     * 
     * @param table
     * @param operType
     * @return
     * @throws ProcMgrException
     * 
     */
    public int submitPmaFormat(String table, int operType)
        throws ProcMgrException
    {
        // Only an empty table name is rejected; operType is passed on unchecked.
        if (StringUtils.isEmpty(table))
        {
            return -1;
        }

        // A registration failure is only logged; formatCMData still runs.
        if (!commmitCMFormat(table, operType))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:submitPmaFormat: commit to cm failed.");
        }

        formatCMData();
        // Returns 0 whatever the registration and commit results were.
        return 0;
    }

    /**
     * 获取当前所有服务器的名称
     * 
     * 
     * @return 服务器的list列表
     * 
     */
    public List<String> getAllServerName()
    {
        SoftwareRunInfo sRunInfo = null;
        List<String> lstServer = new ArrayList<String>();
        String strServer = "";

        // Built from the in-memory cache rather than the DAO, so servers known only through cached
        // entries are included.
        Enumeration<SoftwareRunInfo> em = this.hashInfos.elements();
        while (em.hasMoreElements())
        {
            sRunInfo = em.nextElement();
            if (null != sRunInfo)
            {
                strServer = sRunInfo.getStrServerName();
                // Deduplicates with a linear contains scan, keeping the first occurrence; the
                // order follows the Hashtable enumeration.
                if (!lstServer.contains(strServer))
                {
                    lstServer.add(strServer);
                }
                else
                {
                	this.logger.info(String.format("[websvrprocmgr-s]:SwmDaoImpl:getAllServerName: server(%s) is in list.",
                        strServer));
                }
            }
            else
            {
            	// Hashtable never stores null values, so this branch is only defensive.
            	this.logger.error("[websvrprocmgr-s]:SwmDaoImpl:getAllServerName: software info is null.");
            }
        }

        return lstServer;
    }

    /**
     * 获得MOUDULE号
     * 
     * @param iAppID
     * @param strServerName
     * @param strSoftType
     * @return int 模块号或-1 失败
     * 
     */
    public int getSWMModuleNo(int iAppID, String strServerName, String strSoftType)
    {
        logger.debug("[websvrprocmgr-s]:SwmOperImpl:getSWMModuleNo enter.");

        // The software type is passed as the module name to procOperation's lookup.
        ModuleInfo moduleInfo = this.procOperation.getModuleInfo(iAppID, strServerName, strSoftType);
        if (null == moduleInfo)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:getSWMModuleNo the module info is null.");
            // -1 marks a missing module; a real module ID is returned otherwise.
            return -1;
        }

        return moduleInfo.getiModuleID();
    }

    /**
     * 获得进度
     * 
     * @param strXml
     * @param iAppID
     * @param moduleNo
     * @return int 操作进度，失败时返回0
     * 
     */
    public int getProgrss(String strXml, int iAppID, int moduleNo)
    {
        // The message is addressed to the fixed PROCDSWM process ID on the given module.
        final int pid = Constant.ProcStatus.PROCDSWM_PID;
        CommMgr comm = CommMgr.getInstance();
        ResponseMessage responseMessage = new ResponseMessage();
        // The same header is used for sending and attached to the response object that receives
        // the reply.
        MsgHeader msgHeader = comm.getMsgHeader(iAppID, moduleNo, pid);
        responseMessage.setHeader(msgHeader);
        logger.info(String.format("[websvrprocmgr-s]:SwmControl:snd msg to host fro query inst progrss,"
            + "params info:appid:[%d], moduleNo:[%d], pid:[%d]", iAppID, moduleNo, pid));
        logger.info(String.format("[websvrprocmgr-s]:SwmControl:snd xml(%s) msg to host fro query inst progrss."
            , strXml));
        // A synchronous send bounded by SEND_COMMONDTOSOUTH_TIMEOUT; 0 means a reply arrived, and
        // its XML is parsed.
        int iRet = comm.sendMessage(msgHeader, strXml, responseMessage, Constant.SEND_COMMONDTOSOUTH_TIMEOUT);
        String xmlMessage = null;
        if (0 == iRet)
        {
            xmlMessage = responseMessage.getXmlMessage();
            return this.getProgressFromXml(xmlMessage);
        }
        else
        {
            logger.error("[websvrprocmgr-s]:SwmControl:snd msg to host,iRet = " + iRet);
            // A failed send returns 0, the same value the parser returns for its failures and for
            // a report of zero progress.
            return 0;
        }
    }

    /**
     * 从xml文本在获取进度信息
     * 
     * @param xmlMsg
     *            xml文本
     * @return int 操作进度
     * 
     */
    private int getProgressFromXml(String xmlMsg)
    {
        // Empty or null XML gives 0 before any parsing.
        if (StringUtils.isEmpty(xmlMsg))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmControl:the rsp msg is null.");
            return 0;
        }

        logger.error("[websvrprocmgr-s]:SwmControl:getModuleIdFromXml,xmlRspMsg = " + xmlMsg);

        Element root = null;
        try
        {
            // 禁止DOCTYPE声明，防止外部实体注入
            SAXReader reader = new SAXReader();
            // Rejects DOCTYPE declarations; setFeature can itself throw SAXException, which the
            // same catch handles.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Parses from a StringReader, so no file or network source is opened.
            root = reader.read(new StringReader(xmlMsg)).getRootElement();
        }
        catch (DocumentException | SAXException e)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmControl:parse xml occurs exception:" + e.toString());
            return 0;
        }

        // The root is checked for null before its attributes are read.
        if (null == root)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmControl:the root element is null.");
            return 0;
        }

        // The result attribute must parse as an integer; only 0 lets the progress be read.
        int returnState = Integer.parseInt(root.attributeValue("result"));

        if (0 != returnState)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmControl:the xml content result =" + returnState);
            return 0;
        }

        // Progress values are read from the children of each item inside the items element.
        Element items = root.element("items");
        if (null == items)
        {
        	this.logger.error("[websvrprocmgr-s]:SwmControl:the items element is null.");
            return 0;
        }

        Element ele = null;
        Element item = null;
        int iProcess = 0;
        Attribute attrKey = null;
        Attribute attrValue = null;

        // Walks each item under items and each child of each item; the value of every key=progress
        // child is parsed, so the last one in document order wins. Example: one item whose child
        // has key progress and value 60 returns 60.
        for (Iterator iterator = items.elementIterator(); iterator.hasNext();)
        {
            item = (Element) iterator.next();
            if (null == item)
            {
            	this.logger.error("[websvrprocmgr-s]:SwmControl:the item element is null.");
                return 0;
            }

            for (Iterator it = item.elementIterator(); it.hasNext();)
            {
                ele = (Element) it.next();
                attrKey = ele.attribute("key");
                attrValue = ele.attribute("value");

                // A child missing either key or value stops the scan with 0, even if progress was
                // already found.
                if ((null == attrKey) || (null == attrValue))
                {
                	this.logger.error("[websvrprocmgr-s]:SwmControl:the attribute(key or value) element is null.");
                    return 0;
                }

                if (attrKey.getValue().equals("progress"))
                {
                    iProcess = Integer.parseInt(attrValue.getValue());
                }
            }
        }

        logger.info("[websvrprocmgr-s]:SwmControl:the progress is: " + iProcess);
        // Returns 0 when no child has key progress.
        return iProcess;
    }

    /**
     * 获取应用版本号
     * 
     * @param iAppID
     *            应用ID
     * @return 版本号(String)
     * 
     */
    public String getVersionByAppID(int iAppID)
    {
        // 获取应用版本号
        String sVersion = this.swmMgrDao.getAppVersion(iAppID);
        // May be null when the DAO has no version for the app; no fallback is applied.
        return sVersion;
    }

    /**
     * 安装软件更新服务信息
     * 
     * @param iAppID
     * @param strServer
     * @param strSftType
     * @return 0成功 非0失败
     * 
     */
    public int notifySvrAppUpdate(int iAppID, String strServer, String strSftType)
    {
        // Both null and empty names give -1.
        if (StringUtils.isEmpty(strServer) || StringUtils.isEmpty(strSftType))
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:notifySvrAppUpdate: paramter is null.");
            return -1;
        }

        // 如果不是PMAX或SWMAGT，不需要进行操作
        if ((!"PMAX".equals(strSftType))
            && (!"SWM-AGT".equals(strSftType)))
        {
            // Types other than PMAX and SWM-AGT need no host update, and count as success.
            return 0;
        }

        // 更新RecKey软件类型信息在主机端
        String reqUrl = WebappManager.getInstance().getUrl("omecm", "/swmMgr/updateAppRecKey");
        // The request goes to the updateAppRecKey path of the omecm webapp.
        logger.info(String.format("[websvrprocmgr-s]:SwmControl:installSoftware: Sending URL is (%s).", reqUrl));

        // The request carries only the app ID and server name; the software type is not sent.
        BasicRequest bRequest = new BasicRequest();
        bRequest.put("appID", iAppID);
        bRequest.put("serverName", strServer);

        BasicResponse msgResponse = this.swmMgrDepend.sendUrlOfHttp(reqUrl, bRequest);
        logger.info(String.format("[websvrprocmgr-s]:SwmControl:updateAppRecKey: Response is (%s).", msgResponse));

        // A null response and a nonzero result both become -1, so the specific result code is not
        // passed on.
        if ((null == msgResponse) || (0 != msgResponse.getResult()))
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmControl:updateAppRecKey: update reckey failed, url(%s).", reqUrl));
            return -1;
        }

        // Always 0 here, since any nonzero result already returned -1.
        return msgResponse.getResult();
    }

    /**
     * reload process data in memory
     * 
     * 
     */
    public void reloadProcessData()
    {
        // Delegates to procOperation; the software cache is reloaded separately by reloadSftData.
        this.procOperation.reloadProcData();

    }

    /**
     * 判断是否首次添加该软件
     * 
     * @param iAppID
     *            应用ID
     * @param strServer
     *            服务器名称
     * 
     * @return 首次则true，否则，false
     * 
     */
    public boolean isFirstAddSft(int iAppID, String strServer)
    {
    	// Asked from the DAO, the same check installSoftware uses before requiring agent
    	// processes.
    	return this.swmMgrDao.isFirstAddSft(iAppID, strServer);
    }

    /**
     * 获取表中软件的时间信息
     * 
     * @param strServerName
     * @param strSoftType
     * @return 软件添加的时间信息
     */
    public String getTimeFromTbl(String strServerName, String strSoftType)
    {
    	// The time string comes from the DAO as stored.
    	return this.swmMgrDao.getSoftTime(strServerName, strSoftType);
    }

    /**
     * 软件列表同步,进行定时检查
     * 
     */
    public void softwareListSynchro()
    {
        logger.info("[websvrprocmgr-s]:softwareListSynchro: Software info synch begin");
        SoftwareRunInfo info = null;
        Iterator<SoftwareRunInfo> iter = null;
        // 如果为空，直接返回
        if (!this.hashInfos.isEmpty())
        {
            // Iterates values so removal can go through iter.remove, which deletes the mapping
            // from the Hashtable; calling hashInfos.remove inside the loop would break the
            // iterator.
            iter = this.hashInfos.values().iterator();
            // Reassigned for each candidate before it is read.
            boolean isSoftExist = true;

            while (iter.hasNext())
            {
                info = iter.next();
                // Candidates are entries in SFT_UNINSTALL state, which covers both packages being
                // uninstalled and new installs added by installSoftware.
                if (Constant.SFT_UNINSTALL == info.getiInstallStatus())
                {
                    // 如果卸载信息已经超时，删除软件卸载信息
                    if (info.isTimeout())
                    {
                    	this.logger.error(String.format("[websvrprocmgr-s]:softwareListSynchro: The software[%s] of unInstall timeout",
                            info.toString()));
                        // 查询表中的信息，表示如果已经修改，再进行删除
                        isSoftExist = this.swmMgrDao.isSoftInstalled(info.getiAPPid(), info.getStrServerName(),
                            info.getStrSoftwareType(), info.getStrSoftwarePkgName());
                        // An entry whose row is still installed in the table is kept for a later
                        // pass.
                        if (!isSoftExist)
                        {
                            // 删除数据
                        	this.logger.error(String.format("[websvrprocmgr-s]:softwareListSynchro: Delete software[%s] of unInstall timeout",
                                info.toString()));
                            // Removes the stale entry from the cache only; the table is left as it
                            // is.
                            iter.remove();
                        }
                    }
                }
            }
        }

        logger.info("[websvrprocmgr-s]:softwareListSynchro: Software info synch end");
    }

    /**
     * 查看表中软件的数量
     * 
     * @param iAppID
     *            应用ID
     * @param strServer
     *            服务器名
     * @return 返回软件数量
     * 
     */
    public int getSoftPkgCount(int iAppID, String strServer)
    {
        // Counts come from the DAO table, not from hashInfos.
        return this.swmMgrDao.getSoftPkgCount(iAppID, strServer);
    }

    /**
     * 获得机器上,节点的个数
     * 
     * @param strServer
     * @return int 数量
     * 
     */
    public int getAppNums(String strServer)
    {
        // Null and empty server names both return -1.
        if (null == strServer || 0 == strServer.length())
        {
        	this.logger.error("[websvrprocmgr-s]:SwmOperImpl:getAppNums: the server name is null,param check failed.");
            return -1;
        }

        int iRet = this.swmMgrDao.getAppNum(strServer);
        // 0 is passed through; ERROR_DB_EXCEPTION and -1 come back unchanged; any other nonzero
        // value, for example 3, becomes ERROR_APP_PROC_EXIST.
        if (0 != iRet)
        {
        	this.logger.error(String.format("[websvrprocmgr-s]:SwmOperImpl:getAppNums:"
                + "servers(%s),iRet(%d).", strServer, iRet));
            if (Constant.ERROR_DB_EXCEPTION == iRet || -1 == iRet)
            {
                return iRet;
            }

            // Every other nonzero DAO value is reported as ERROR_APP_PROC_EXIST.
            return Constant.ERROR_APP_PROC_EXIST;
        }

        // Reached only when iRet is 0.
        return iRet;
    }

    /**
     * 获取已安装的所有软件信息
     * 
     * @return {@link java.util.List<SoftWarePkgInfo>} 软件信息列表
     * 
     */
    public List<SoftWarePkgInfo> getAllInstallSft()
    {
    	this.logger.debug("[websvrprocmgr-s]:getAllInstallSft: Get software info list begin.");

        // 获取所有的软件列表
        Hashtable<SoftInfoKey, SoftwareRunInfo> sfwList = this.swmMgrDao.getAllSoftware();
        // An empty list is returned both when the DAO has no data and when every entry is a patch.
        List<SoftWarePkgInfo> lInfo = new ArrayList<SoftWarePkgInfo>();
        SoftWarePkgInfo tempInfo = null;
        if (null == sfwList)
        {
            // 如果数据为空，直接返回
            return lInfo;
        }

        // Reads a fresh DAO snapshot rather than hashInfos.
        Enumeration<SoftwareRunInfo> em = sfwList.elements();
        while (em.hasMoreElements())
        {
            // SoftwareRunInfo is assignable to SoftWarePkgInfo, so the DAO objects are used
            // directly rather than copied.
            tempInfo = em.nextElement();

            // 只返回非补丁的软件信息
            if (tempInfo.getiReserve1().equals(String.valueOf(0)))
            {
                // Only entries whose reserve1 is "0" are kept, which excludes patch entries marked
                // "1".
                lInfo.add(tempInfo);
            }
        }

        this.logger.debug("[websvrprocmgr-s]:getAllInstallSft: Get software info list end.");
        // The order follows the Hashtable enumeration and is not specified.
        return lInfo;
    }

    /**
     * 初始化计时器
     * 
     * @param none
     * @return none
     * 
     */
    @PostConstruct
    public void startTimer()
    {
        // Runs after construction and setter injection, so both the timer and the task are set.
        logger.log(EcmLogLevel.NOTICE_LEVEL, "=====disponsePKFTask startTimer enter.=====");
        // The delay and period come from TIME_DELAY_DISPOSEPKG and TIME_SEND_DISPOSEPKG; with
        // scheduleAtFixedRate, a late run is followed by catch-up runs.
        try
        {
            // 120秒后开始执行，之后每10分钟执行一次
        	this.swmMgrOperTimer.scheduleAtFixedRate(this.disponsePKFTask, Constant.TIME_DELAY_DISPOSEPKG,
                     Constant.TIME_SEND_DISPOSEPKG);
        }
        catch (Exception e)
        {
            // A scheduling failure, such as an IllegalStateException from a cancelled timer or an
            // already scheduled task, is only logged, and the bean still starts.
            logger.error("[websvrprocmgr-s]: startTimer task error.");
        }
    }
}
