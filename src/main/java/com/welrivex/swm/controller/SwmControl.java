/*
 * Exposes software-management operations over HTTP under /swmMgr. Each handler reads named fields
 * from a BasicRequest and calls the injected ISwmOper for package state. It calls IDependIface for
 * server checks, app-server links, format-data messages, FTP lookup and platform progress, then
 * maps the integer return code into a BasicResponse or MapListResponse, where 0 means success.
 * Installation chains several calls: a server check, the install, a first-time app-server link for
 * PMAX or SWM-AGT, and an update notice for patches, uninstalling to roll back when a later step
 * fails. Install progress is refreshed from the host while unfinished, and a per-server
 * load-status table is kept in memory across requests.
 */
package com.welrivex.swm.controller;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.module.procmgr.ProcMgrException;
import com.welrivex.module.swmmgr.RegisterThread;
import com.welrivex.module.swmmgr.SoftWarePkgInfo;
import com.welrivex.swm.model.ISwmOper;
import com.welrivex.swm.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 软件服管控制器
 * 
 */
@Controller("ecm_swmMgr_Controller")
@RequestMapping("/swmMgr")
public class SwmControl
{
  /** log */
  private Log4jUtil logger = Log4jUtil.getLogger(getClass());

  /** 软件服管业务操作 */
  private ISwmOper swmMgrOper = null;

  /** 软件服管依赖 */
  private IDependIface swmMgrDepend = null;

  /** 注册的线程 */
  private RegisterThread registThread = null;

  /** 存加载状态的表 */
  private Hashtable<String, Integer> hashLoad = new Hashtable<String, Integer>();

  /**
   * set软件服管操作
   * 
   * @param swmMgrOper
   *          信息
   */
  @Autowired
  public void setSwmMgrOper(ISwmOper swmMgrOper)
  {
    // Injected by Spring through this setter. Most handlers dereference this field without a
    // check, so the bean must be wired before any request is served.
    this.swmMgrOper = swmMgrOper;
  }

  /**
   * set软件服务依赖
   * 
   * @param swmMgrDepend
   *          信息
   */
  @Autowired
  public void setSwmMgrDepend(IDependIface swmMgrDepend)
  {
    // Supplies the server-existence check, the App-to-server link, the format-data message, the
    // FTP lookup and platform install progress used by the handlers below.
    this.swmMgrDepend = swmMgrDepend;
  }

  /**
   * set注册线程
   * 
   * @param registThread
   *          信息
   */
  @Autowired
  public void setRegistThread(RegisterThread registThread)
  {
    // The thread is only stored here; startThread names and starts it once injection has finished.
    this.registThread = registThread;
  }

  /** 启动线程 */
  @PostConstruct
  public void startThread()
  {
    // @PostConstruct runs after the setters above, so registThread is already assigned when this
    // block starts it. Thread.start on a thread that was already started throws
    // IllegalThreadStateException, which the catch turns into a log line.
    try
    {
      // 启动ecm-procThread-RegisterThread
      registThread.setName("ecm-procThread-RegisterThread");
      registThread.start();
    }
    catch(Exception e)
    {
      // A failure is only logged, so bean creation still succeeds and the controller serves
      // requests even when the registration thread did not start.
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:startThread: start regester thread exception(%s).",
                  e.toString()));
    }
  }

  /**
   * 安装软件
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/addSoftware")
  @ResponseBody
  public Object installSoftware(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    // Most handlers below open with this guard, answering a missing body with -1 before touching
    // any dependency.
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:installSoftware: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // 服务器名称验证
    String strServer = bRequest.get("serverName");
    // The server name must be known to the dependency layer before anything is installed; an
    // unknown name is answered with Constant.ERROR_SERVER_NOTEXIST rather than -1, so callers can
    // tell the two failures apart.
    if(!swmMgrDepend.isServerExist(strServer))
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:installSoftware: server name (%s) is not exist.",
                  strServer));
      bResponse.setResult(Constant.ERROR_SERVER_NOTEXIST);
      bResponse.setResultDesc("server name is not exist");
      return bResponse;
    }
    // Patch mode is opt-in: only a patchFlag equal to 1 sets it. If reading the flag throws, the
    // catch below logs it and isPatch stays false, so the request proceeds as a normal install.
    boolean isPatch = false;
    try
    {
      if(1 == bRequest.getInt("patchFlag"))
      {
        isPatch = true;
        logger
            .info("[websvrprocmgr-s]:SwmControl:installSoftware: Is patch install.");
      }
      else
      {
        logger
            .info("[websvrprocmgr-s]:SwmControl:installSoftware: Isn't patch install.");
      }
    }
    catch(Exception e)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:installSoftware: Get patch flag exception["
              + e.toString() + "]");
    }
    // These four fields go to the operation layer unchecked; only the server name was validated
    // above.
    int iAppID = bRequest.getInt("appID");
    String strSftType = bRequest.get("softType");
    String strPkgName = bRequest.get("softName");
    String strStartParam = bRequest.get("initParam");
    // -1 stays in iRet when installSoftware throws, so both catch branches report -1 as the result
    // code.
    int iRet = -1;
    try
    {
      iRet = swmMgrOper.installSoftware(iAppID, strServer, strSftType,
          strPkgName, strStartParam, isPatch);
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:installSoftware: install software exception(%s).",
                  e.toString()));
      bResponse.setResult(iRet);
      bResponse.setResultDesc("install software exception");
      return bResponse;
    }
    catch(Exception e)
    {
      // Any other exception is answered the same way as ProcMgrException, so nothing thrown by the
      // install call escapes this handler.
      logger.error("[websvrprocmgr-s]:SwmControl:installSoftware: Exception:"
          + e.toString());
      bResponse.setResult(iRet);
      bResponse.setResultDesc("install software exception");
      return bResponse;
    }
    // A non-zero code from the operation layer is passed straight back; for example a return of 5
    // gives result 5 with the failure text.
    if(0 != iRet)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:installSoftware: install software failed, retcode is (%d).",
                  iRet));
      bResponse.setResult(iRet);
      bResponse.setResultDesc("install software failed");
      return bResponse;
    }
    // 安装PMAX或者SWM-AGT（非补丁）时，需要添加App到服务器
    if(("PMAX".equals(strSftType) || "SWM-AGT"
        .equals(strSftType)) && !isPatch)
    {
      // 首次安装软件， 添加App到服务器
      if(swmMgrOper.isFirstAddSft(iAppID, strServer))
      {
        // 获取版本号
        String strVersion = swmMgrOper.getVersionByAppID(iAppID);
        // 增加App和服务器的关联关系
        if(StringUtils.isEmpty(strVersion)
            || 0 != swmMgrDepend.addAppServer(iAppID, strServer, strVersion))
        {
          // Reached when the App has no version or linking it to the server returns non-zero.
          // Because isEmpty short-circuits, addAppServer is never called for an empty version. The
          // package just installed is removed with both flags false to undo the install, and only
          // a ProcMgrException from that removal is caught.
          logger
              .error(String
                  .format(
                      "[websvrprocmgr-s]:SwmControl:installSoftware: get version of App(%d) failed.",
                      iAppID));
          try
          {
            swmMgrOper.uninstallSoftware(iAppID, strServer, strSftType,
                strPkgName, false, false);
          }
          catch(ProcMgrException e)
          {
            logger
                .error(String
                    .format(
                        "[websvrprocmgr-s]:SwmControl:installSoftware: uninstall software exception(%s).",
                        e.toString()));
          }
          // The rollback's own return code is not reported; the caller gets -1 on this path
          // whatever uninstallSoftware returned.
          bResponse.setResult(-1);
          bResponse.setResultDesc("install software failed");
          return bResponse;
        }
        else
        {
          logger
              .info("[websvrprocmgr-s]:SwmControl:installSoftware: add server App failed.");
        }
      }
    }
    // Patch installs need a second step: the server App is told about the update, and a non-zero
    // answer undoes the patch before returning.
    if(isPatch)
    {
      int result = swmMgrOper.notifySvrAppUpdate(iAppID, strServer, strSftType);
      if(0 != result)
      {
        try
        {
          // This rollback passes isPatch, which is true here, as the patch flag and false as the
          // last flag. The normal-install rollback above passes false for both.
          swmMgrOper.uninstallSoftware(iAppID, strServer, strSftType, strPkgName,
              isPatch, false);
        }
        catch(ProcMgrException e)
        {
          logger
              .error(String
                  .format(
                      "[websvrprocmgr-s]:SwmControl:installSoftware: uninstall software exception(%s).",
                      e.toString()));
        }
        logger
            .error(String
                .format(
                    "[websvrprocmgr-s]:SwmControl:installSoftware: install patch operate failed, retcode is (%d).",
                    result));
        // The result is the notification's own code rather than -1, so the caller can see why the
        // update step failed.
        bResponse.setResult(result);
        bResponse.setResultDesc("install software failed");
        return bResponse;
      }
      if("PMAX".equals(strSftType)
          || "SWM-AGT".equals(strSftType))
      {
        // For PMAX or SWM-AGT patches a format-data message follows; a non-zero answer is only
        // logged at info level and the install is still reported as successful.
        iRet = swmMgrDepend.sendMsgToFmtData();
        if(0 != iRet)
        {
          logger
              .info("[websvrprocmgr-s]:send msg to omecm for format data iRet ="
                  + iRet);
        }
      }
    }
    logger.info("[websvrprocmgr-s]:Install software success!");
    // Result 0 is reached for normal installs of any type and for patches whose update notice
    // returned 0.
    bResponse.setResult(0);
    bResponse.setResultDesc("install software success");
    return bResponse;
  }

  /**
   * 安装软件之后更新RECKEY
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/updateAppRecKey")
  @ResponseBody
  public Object updateAppRecKey(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:updateAppRecKey: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // Negative App IDs are rejected; 0 and above are accepted.
    int iAppID = bRequest.getInt("appID");
    if(0 > iAppID)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:updateAppRecKey: The id is wrong of applications.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("The id is wrong of applications");
      return bResponse;
    }
    String strServer = bRequest.get("serverName");
    // Only a non-null, non-empty server name leads to the update. Otherwise control falls through
    // to the error response at the end of the method.
    if(null != strServer && !"".equals(strServer))
    {
      int iRet = -1;
      try
      {
        // Any non-zero return is flattened to -1 below, unlike installSoftware, which passes codes
        // through.
        iRet = swmMgrOper.updateServerAppKey(iAppID, strServer);
      }
      catch(ProcMgrException e)
      {
        logger
            .error(String
                .format(
                    "[websvrprocmgr-s]:SwmControl:updateAppRecKey: Update recKey to table exception(%s).",
                    e.toString()));
        bResponse.setResult(-1);
        bResponse.setResultDesc("Update recKey to table exception");
        return bResponse;
      }
      if(0 != iRet)
      {
        logger
            .error("[websvrprocmgr-s]:SwmControl:updateAppRecKey: Update recKey to table failed.");
        bResponse.setResult(-1);
        bResponse.setResultDesc("Update recKey to table failed");
        return bResponse;
      }
      logger
          .info("[websvrprocmgr-s]:SwmControl:updateAppRecKey: Update recKey to table success.");
      bResponse.setResult(0);
      bResponse.setResultDesc("update recKey to table success");
      return bResponse;
    }
    // Reached only when serverName was null or empty.
    logger
        .error("[websvrprocmgr-s]:SwmControl:updateAppRecKey: The name is null of server.");
    bResponse.setResult(-1);
    bResponse.setResultDesc("The name is null of server");
    return bResponse;
  }

  /**
   * 获取软件安装进度
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getInsProgress")
  @ResponseBody
  public Object getInsSftProgress(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getInsSftProgress: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // Stored progress is read first. A negative value marks a failed lookup and skips the host
    // query below.
    int iRet = swmMgrOper.getInstallSoftwareProgress(bRequest.getInt("appID"),
        bRequest.get("serverName"), bRequest.get("softType"),
        bRequest.get("softName"));
    
    // 判断返回值，当为负数或者100时，直接返回结果;
    // 否则从主机侧获取进度;
   logger
   .info("[websvrprocmgr-s]:SwmControl:getInsSftProgress: iRet = " + iRet
       + " modtype = " + bRequest.get("softType") + " sftname = "
       + bRequest.get("softName"));
   // The host is asked only while the stored value is non-negative and not
   // Constant.OPER_PROCESS_FINISH, so finished or failed installs are answered from stored data
   // alone. The host query is made with operType 1.
   if(0 <= iRet && iRet != Constant.OPER_PROCESS_FINISH)
   {
    // 从插件获得进度，插件未给出进度(0)时保留已存进度
    int iHostGress = getInstallProgressFromHost(bRequest.getInt("appID"),
              bRequest.get("serverName"), bRequest.get("softType"),
              bRequest.get("softName"), 1);
    // Worked example: stored 40 and host 65 gives 65, which the helper has also written back to
    // the table. Stored 40 and host 0 keeps 40, because the helper also returns 0 for empty
    // parameters or an invalid module.
    iRet = (0 != iHostGress) ? iHostGress : iRet;
    
    logger
            .info("[websvrprocmgr-s]:SwmControl:getInsSftProgress: iRet in = " + iRet );
   }
   // The progress value itself becomes the result code, so the caller reads progress from result.
   // Only a negative value gets the failure description.
   if(0 > iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getInsSftProgress: get software install progress failed.");
      bResponse.setResultDesc("get install progress failed");
    }
    else
    {
      bResponse.setResultDesc("get install progress success");
    }
    bResponse.setResult(iRet);
    return bResponse;
  }

  /**
   * 获取软件卸载进度
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getUninsProgress")
  @ResponseBody
  public Object getUninsSftProgress(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getUninsSftProgress: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // Uninstall progress comes from stored data only; unlike the install query there is no host
    // refresh.
    int iRet = swmMgrOper.getUninstallSoftwarePorgress(bRequest.getInt("appID"),
        bRequest.get("serverName"), bRequest.get("softType"),
        bRequest.get("softName"));
    // Same mapping as the install query: a negative value is described as a failure, and any other
    // value is returned as the progress.
    if(0 > iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getUninsSftProgress: get software uninstall progress failed.");
      bResponse.setResultDesc("get uninstall progress failed");
    }
    else
    {
      bResponse.setResultDesc("get uninstall progress success");
    }
    bResponse.setResult(iRet);
    return bResponse;
  }

  /**
   * 卸载软件
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/rmvSoftware")
  @ResponseBody
  public Object uninsSoftware(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:uninsSoftware: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // As in installSoftware, only patchFlag equal to 1 selects patch removal.
    boolean isPatch = false;
    try
    {
      if(1 == bRequest.getInt("patchFlag"))
      {
        isPatch = true;
        logger
            .info("[websvrprocmgr-s]:SwmControl:uninsSoftware: Is patch uninstall.");
      }
      else
      {
        logger
            .info("[websvrprocmgr-s]:SwmControl:uninsSoftware: Is software uninstall.");
      }
    }
    catch(Exception e)
    {
      // An unreadable flag is logged at info level, and isPatch stays false, so the request is
      // handled as a normal uninstall.
      logger
          .info("[websvrprocmgr-s]:SwmControl:uninsSoftware: Isn't patch uninstall.["
              + e.toString() + "]");
    }
    int iRet = -1;
    String moduleType = bRequest.get("softType");
    try
    {
      // isPatch is passed for both boolean arguments, so a patch removal sets both flags and a
      // normal removal clears both. The install rollbacks above pass false for the second flag.
      iRet = swmMgrOper.uninstallSoftware(bRequest.getInt("appID"),
          bRequest.get("serverName"), moduleType, bRequest.get("softName"),
          isPatch, isPatch);
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:uninsSoftware: Uninstall software exception(%s).",
                  e.toString()));
      // Only ProcMgrException is caught here, and the result stays -1 because uninstallSoftware
      // did not return a value.
      bResponse.setResult(iRet);
      bResponse.setResultDesc("uninstall software exception");
      return bResponse;
    }
    if(0 != iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:uninsSoftware: Uninstall software failed.");
      bResponse.setResult(iRet);
      bResponse.setResultDesc("uninstall software failed");
      return bResponse;
    }
    // After a successful patch removal for PMAX or SWM-AGT, the same format-data message as on
    // patch install is sent, and its failure is likewise only logged.
    if(isPatch
        && ("PMAX".equals(moduleType) || "SWM-AGT"
            .equals(moduleType)))
    {
      iRet = swmMgrDepend.sendMsgToFmtData();
      if(0 != iRet)
      {
        logger
            .info("[websvrprocmgr-s]:send msg to omecm for format data iRet ="
                + iRet);
      }
    }
    logger.info("[websvrprocmgr-s]:uninstall software success");
    bResponse.setResult(0);
    bResponse.setResultDesc("uninstall software success");
    return bResponse;
  }

  /**
   * 判断软件是否安装
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/isSftExist")
  @ResponseBody
  public Object isSoftExist(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:isSoftExist: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // A package that is not installed is reported with Constant.ERROR_SOFT_NOTINSTALL rather than
    // -1, so callers can tell it apart from a missing body.
    if(!swmMgrOper.isSoftInstalled(bRequest.getInt("appID"),
        bRequest.get("serverName"), bRequest.get("softType"),
        bRequest.get("softName")))
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:isSoftExist: the software is not installed.");
      bResponse.setResult(Constant.ERROR_SOFT_NOTINSTALL);
      bResponse.setResultDesc("the software is not installed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("the software is installed");
    }
    return bResponse;
  }

  /**
   * 修改软件安装数据
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/updateInsGress")
  @ResponseBody
  public Object updateInstProgress(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:updateInstProgress: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // progress is stored as given, with no range check here. A non-zero return code is passed back
    // unchanged. getInstallProgressFromHost writes host progress through the same updateInstGress
    // call.
    int iRet = swmMgrOper.updateInstGress(bRequest.getInt("appID"),
        bRequest.get("serverName"), bRequest.get("softType"),
        bRequest.get("softName"), bRequest.getInt("progress"));
    if(0 != iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:updateInstProgress: update install progress failed.");
      bResponse.setResult(iRet);
      bResponse.setResultDesc("update install progress failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("update install progress success");
    }
    return bResponse;
  }

  /**
   * 修改软件卸载数据
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/updateUninsGress")
  @ResponseBody
  public Object updateUninsProgress(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:updateUninsProgress: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // Mirror of updateInstProgress for uninstall progress, with the same pass-through of non-zero
    // codes.
    int iRet = swmMgrOper.updateUninstGress(bRequest.getInt("appID"),
        bRequest.get("serverName"), bRequest.get("softType"),
        bRequest.get("softName"), bRequest.getInt("progress"));
    if(0 != iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:updateUninsProgress: update uninstall progress failed.");
      bResponse.setResult(iRet);
      bResponse.setResultDesc("update uninstall progress failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("update uninstall progress success");
    }
    return bResponse;
  }

  /**
   * 添加pmax的同时要把swm-agt添加到进程
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/addPmax")
  @ResponseBody
  public Object addPmaxAndSwmagt(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:addPmaxAndSwmagt: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    int iRet = -1;
    try
    {
      // PMAX and SWM-AGT are added together inside addPmaxAndSwmagt. This handler only forwards
      // appID, serverName and softVersion and maps the result.
      iRet = swmMgrOper.addPmaxAndSwmagt(bRequest.getInt("appID"),
          bRequest.get("serverName"), bRequest.get("softVersion"));
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:addPmaxAndSwmagt: add pmax and swm-agt exception(%s).",
                  e.toString()));
      // On exception the result is the initial -1, since addPmaxAndSwmagt never returned.
      bResponse.setResult(iRet);
      bResponse.setResultDesc("add pmax and swm-agt exception");
      return bResponse;
    }
    if(0 != iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:addPmaxAndSwmagt: add pmax and swm-agt failed.");
      bResponse.setResult(iRet);
      bResponse.setResultDesc("add pmax and swm-agt failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("add pmax and swm-agt success");
    }
    return bResponse;
  }

  /**
   * 
   * 已安装软件列表
   * 
   * @param bRequest
   *          请求
   * 
   * @return 软件列表
   */
  @RequestMapping(value = "/lstInstallSft")
  @ResponseBody
  public Object getInstallSft(@RequestBody BasicRequest bRequest)
  {
    MapListResponse bResponse = new MapListResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getInstallSft: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // All four filter fields are forwarded as read. A null list means the query failed, while an
    // empty list gives result 0 with no items.
    List<SoftWarePkgInfo> list = swmMgrOper.getInstallSft(
        bRequest.getInt("appID"), bRequest.get("serverName"),
        bRequest.get("softType"), bRequest.get("softName"));
    if(null == list)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getInstallSft: get installed software failed.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("get installed software failed");
      return bResponse;
    }
    bResponse.setResult(0);
    bResponse.setResultDesc("get installed software success");
    Iterator<SoftWarePkgInfo> it = list.iterator();
    SoftWarePkgInfo sInfo = null;
    while(it.hasNext())
    {
      // Each package record becomes one Item of strings. The App ID and install status are
      // converted with String.valueOf; the other four values are put as returned.
      sInfo = it.next();
      Item item = new Item();
      // appID
      item.put("appID", String.valueOf(sInfo.getiAPPid()));
      // 安装参数
      item.put("initParam", sInfo.getStrInstallParam());
      // 服务器名称
      item.put("serverName", sInfo.getStrServerName());
      // 软件包名称
      item.put("softName", sInfo.getStrSoftwarePkgName());
      // 软件类型
      item.put("softType", sInfo.getStrSoftwareType());
      // 安装状态
      item.put("sftStatus", String.valueOf(sInfo.getiInstallStatus()));
      bResponse.addItem(item);
    }
    return bResponse;
  }

  /**
   * 
   * 已安装软件列表
   * 
   * @param bRequest
   *          请求
   * 
   * @return 软件列表
   */
  @RequestMapping(value = "/installSftList")
  @ResponseBody
  public Object getInstallSftList(@RequestBody BasicRequest bRequest)
  {
    MapListResponse bResponse = new MapListResponse();
    // The request body is not read; every installed package is listed, and an empty list returns
    // result 0 with no items.
    List<SoftWarePkgInfo> list = swmMgrOper.getAllInstallSft();
    bResponse.setResult(0);
    bResponse.setResultDesc("get installed software success");
    Item item = null;
    if(list.isEmpty())
    {
      return bResponse;
    }
    // Keyed by package name, so records sharing a name collapse into one item. With (a.zip, App 1)
    // followed by (a.zip, App 2), only a.zip with appId 2 remains, because the later put
    // overwrites the earlier one.
    Map<String, String> pkgNames = new HashMap<String, String>();
    String appid = null;
    for(SoftWarePkgInfo sInfo : list)
    {
      appid = String.valueOf(sInfo.getiAPPid());
      pkgNames.put(sInfo.getStrSoftwarePkgName(), appid);
    }
    // HashMap iteration order is unspecified, so the order of items in the response can differ
    // from the order of the source list.
    for(Map.Entry<String, String> entry : pkgNames.entrySet())
    {
      item = new Item();
      // The keys here are appId and pkgFileName, unlike the appID and softName keys that
      // getInstallSft returns.
      item.put("appId", entry.getValue());
      item.put("pkgFileName", entry.getKey());
      bResponse.addItem(item);
    }
    return bResponse;
  }

  /**
   * 删除pmax的同时要把swm-agt删除
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/rmvPmax")
  @ResponseBody
  public Object rmvPmaxAndSwmagt(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:rmvPmaxAndSwmagt: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    int iRet = -1;
    try
    {
      // Only appID and serverName are forwarded; PMAX and SWM-AGT are removed together inside
      // rmvPmaxAndSwmagt. Non-zero codes are passed through unchanged below.
      iRet = swmMgrOper.rmvPmaxAndSwmagt(bRequest.getInt("appID"),
          bRequest.get("serverName"));
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:rmvPmaxAndSwmagt: remove pmax and swm-agt exception(%s).",
                  e.toString()));
      bResponse.setResult(iRet);
      bResponse.setResultDesc("remove pmax and swm-agt exception");
      return bResponse;
    }
    if(0 != iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:rmvPmaxAndSwmagt: remove pmax and swm-agt failed.");
      bResponse.setResult(iRet);
      bResponse.setResultDesc("remove pmax and swm-agt failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("remove pmax and swm-agt success");
    }
    return bResponse;
  }

  /**
   * 添加PMAP的同时要把SWMP-AGT添加到进程
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/addPmapAndSwmp")
  @ResponseBody
  public Object addPmapAndSwmpagt(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:addPmapAndSwmpagt: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // The server comes from srv_identifiers and its numeric ID from srv_id, not from the
    // serverName field read by the other handlers.
    String strServer = bRequest.get("srv_identifiers");
    if(null == strServer || 0 == strServer.length())
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:addPmapAndSwmpagt: get server name failed.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("get server name failed");
      return bResponse;
    }
    int iServerID = bRequest.getInt("srv_id");
    logger
        .info(String
            .format(
                "[websvrprocmgr-s]:SwmControl:addPmapAndSwmpagt: server id is (%d).",
                iServerID));
    try
    {
      // Any non-zero result is flattened to -1. A ProcMgrException also yields -1 but additionally
      // triggers the reload below, which the plain failure branch does not.
      if(0 != swmMgrOper.addPmapAndSwmpagt(strServer, iServerID))
      {
        logger
            .error("[websvrprocmgr-s]:SwmControl:addPmapAndSwmpagt: add pmap and swmp-agt failed.");
        bResponse.setResult(-1);
        bResponse.setResultDesc("add pmap and swmp-agt failed");
      }
      else
      {
        bResponse.setResult(0);
        bResponse.setResultDesc("add pmap and swmp-agt success");
      }
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:addPmapAndSwmpagt: add pmap and swmp-agt exception(%s).",
                  e.toString()));
      bResponse.setResult(-1);
      bResponse.setResultDesc("add pmap and swmp-agt exception");
      // 重新加载数据
      swmMgrOper.reloadSftData();
      swmMgrOper.reloadProcessData();
    }
    return bResponse;
  }

  /**
   * 删除Ｐｍａｐ的同时要把Swmp—agt删除
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/rmvPmapAndSwmp")
  @ResponseBody
  public Object rmvPmapAndSwmpagt(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:rmvPmapAndSwmpagt: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    String strServer = bRequest.get("srv_identifiers");
    if(null == strServer || 0 == strServer.length())
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:rmvPmapAndSwmpagt: get server name failed.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("get server name failed");
      return bResponse;
    }
    int iRet = -1;
    try
    {
      // Unlike the add handler, a non-zero code here is passed back as is rather than flattened to
      // -1.
      iRet = swmMgrOper.rmvPmapAndSwmpagt(strServer);
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:rmvPmapAndSwmpagt: remove pmap and swmp-agt exception(%s).",
                  e.toString()));
      bResponse.setResult(-1);
      bResponse.setResultDesc("remove pmap and swmp-agt exception");
      // 重新加载数据
      swmMgrOper.reloadSftData();
      swmMgrOper.reloadProcessData();
      return bResponse;
    }
    if(0 != iRet)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:rmvPmapAndSwmpagt: remove pmap and swmp-agt failed, iRet(%d).",
                  iRet));
      bResponse.setResult(iRet);
      bResponse.setResultDesc("remove pmap and swmp-agt failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("remove pmap and swmp-agt success");
    }
    return bResponse;
  }

  /**
   * 设置软件自动卸载标志，原值为空或与当前状态不同时写错误日志
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/softLoadStatus")
  @ResponseBody
  public Object setUnloadStatus(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:setUnloadStatus: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    String strServer = bRequest.get("serverName");
    // LoadStatus is read before the server name is checked, so it is fetched even for requests
    // that are then rejected.
    int iLoadStatus = bRequest.getInt("LoadStatus");
    if(null == strServer || 0 == strServer.length())
    {
      logger.error("[websvrprocmgr-s]:SwmControl:setUnloadStatus: server name is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("server name is null");
      return bResponse;
    }
    // 保存新状态并取得原值
    Integer iValueBefore = hashLoad.put(strServer, iLoadStatus);
    // 打印cmd传递信息
    if(null != iValueBefore && iLoadStatus == iValueBefore.intValue())
    {
      // Hashtable.put returns the previous value, so the first call for a server sees null and
      // logs at error level. Worked example: setting 0 for server A logs an error, setting 0 again
      // logs info, and then setting 1 logs an error again. The new value is stored in every case,
      // and the response is 0.
      logger
          .info(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:setUnloadStatus: Server(%s), LoadStatus(%d).",
                  strServer, iLoadStatus));
    }
    else
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:setUnloadStatus: Server(%s), LoadStatus(%d).",
                  strServer, iLoadStatus));
    }
    bResponse.setResult(0);
    bResponse.setResultDesc("set software unload status success");
    return bResponse;
  }

  /**
   * 获取软件自动卸载标志
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getLoadStatus")
  @ResponseBody
  public Object getUnloadStatus(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    Map<String, String> map = new HashMap<String, String>();
    String strServer = bRequest.get("serverName");
    int iLoadStatus = 1;
    // Servers never set through /softLoadStatus read as 1. The table lives only in this
    // controller's memory, so every server reads as 1 again after the process restarts.
    if(hashLoad.containsKey(strServer))
    {
      iLoadStatus = hashLoad.get(strServer);
    }
    else
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:getUnloadStatus: Server(%s) is not exist.",
                  strServer));
    }
    // The status travels as a string in params under LoadStatus, and the result is 0 whether or
    // not the server was found.
    map.put("LoadStatus", String.valueOf(iLoadStatus));
    logger
        .error(String
            .format(
                "[websvrprocmgr-s]:SwmControl:getUnloadStatus: Server(%s), LoadStatus(%d).",
                strServer, iLoadStatus));
    bResponse.setResult(0);
    bResponse.setResultDesc("get software unload status success");
    bResponse.setParams(map);
    return bResponse;
  }

  /**
   * 查询ftp用户名和密码
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/queryftp")
  @ResponseBody
  public Object queryftp(@RequestBody BasicRequest bRequest)
  {
    logger
        .info("[websvrprocmgr-s]:SwmControl:queryftp: query userName and password is start.");
    BasicResponse bResponse = new BasicResponse();
   
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:queryftp: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null.");
      return bResponse;
    }
    String serverIP = bRequest.get("serverIP");
    logger.info("[websvrprocmgr-s]:SwmControl:queryftp: serverIP :"+serverIP);
    // The dependency's MapListResponse is returned unchanged, so its result code, description and
    // items come entirely from queryftp.
    MapListResponse msgResponse = swmMgrDepend.queryftp(serverIP);
    return msgResponse;
  }

  /**
   * 服务器名称修改
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/updateAppSvr")
  @ResponseBody
  public Object modPmaAppSvr(@RequestBody BasicRequest bRequest)
  {
    BasicResponse bResponse = new BasicResponse();
    if(null == bRequest)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:modPmaAppSvr: parameter is null.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    // 是否格式化标志，默认格式化
    boolean isTag = true;
    try
    {
      // Formatting stays on unless tagFormat is exactly 0. A missing or unreadable flag lands in
      // the catch and keeps the default.
      if(bRequest.getInt("tagFormat") == 0)
      {
        isTag = false;
      }
    }
    catch (Exception e)
    {
      logger.error("[websvrprocmgr-s]:Tag format is null! default is format. Exception:"+e.getMessage());      
    }
    int iRet = -1;
    try
    {
      // Both server names and the format flag are forwarded unchecked. Non-zero codes pass through
      // below, while an exception leaves the result at -1.
      iRet = swmMgrOper.updatePmaAppSvr(bRequest.getInt("appID"),
          bRequest.get("svrNameDest"), bRequest.get("svrNameSrc"),isTag);
    }
    catch(ProcMgrException e)
    {
      logger
          .error(String
              .format(
                  "SwmControl:modPmaAppSvr: update server name exception(%s).",
                  e.toString()));
      bResponse.setResult(iRet);
      bResponse.setResultDesc("update server name exception");
      return bResponse;
    }


    if(0 != iRet)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:modPmaAppSvr: update server name failed.");
      bResponse.setResult(iRet);
      bResponse.setResultDesc("update server name failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("update server name success");
    }
    return bResponse;
  }
  
  /**
   * 根据模块类型获取模块信息
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getSftPkgName")
  @ResponseBody
  public Object getSftPkgName(@RequestBody BasicRequest bRequest)
  {
    logger.error("[websvrprocmgr-s]:ProcMgrControl:getSftPkgName: enter.");
    MapListResponse bResponse = new MapListResponse();
    // The result starts at -1, so the null-body return below reports failure without setting it
    // again.
    bResponse.setResult(-1);

    if(null == bRequest)
    {
      logger.error("[websvrprocmgr-s]:ProcMgrControl:getSftPkgName: parameter is null.");
      bResponse.setResultDesc("parameter is null");
      return bResponse;
    }
    
    // A null list means the lookup failed; an empty list gives result 0 with no items.
    List<SoftWarePkgInfo> mList = swmMgrOper.getSoftListInfo(
        bRequest.getInt("appID"), bRequest.get("serverName"),
        bRequest.get("softType"));
    
    if(null == mList)
    {
      bResponse.setResult(-1);
      logger
          .error("[websvrprocmgr-s]:ProcMgrControl:getSftPkgName: get module info failed.");
      bResponse.setResultDesc("get module info failed");
    }
    else
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("get module info success");

     
      if(!mList.isEmpty())
      {     
        Iterator<SoftWarePkgInfo > ite = mList.iterator();
        SoftWarePkgInfo sftPkgInfo = null;
        String strRes1 = null;
        while(ite.hasNext())
        {
          sftPkgInfo = ite.next();
          Item item = new Item();
          item.put("softName", sftPkgInfo.getStrSoftwarePkgName());
          item.put("srvPath", sftPkgInfo.getStrSoftPath());
          // moduleID
          item.putInt("moduleID", 3);
          // A null or empty reserve value is normalised to an empty string, so I_RESERVE1 is
          // present in every item. moduleID, set just above, is the same constant for every item.
          strRes1 = sftPkgInfo.getiReserve1();
          if(null == strRes1 || strRes1.isEmpty())
          {
            strRes1 = "";
          }
          // 保留字段
          item.put("I_RESERVE1", strRes1);
          bResponse.addItem(item);
        }
        
      }    
    }
    logger.error("[websvrprocmgr-s]:ProcMgrControl:getSftPkgName: leave.");
    return bResponse;
  }
  
  
  /**
   * 格式化CM数据
   * 
   * @return 返回结果
   */
  @RequestMapping(value = "/submitSoftOper")
  @ResponseBody
  public Object submitSoftOper()
  {
    logger
        .info("[websvrprocmgr-s]:SwmControl:formatCMData: Format data begin.");
    BasicResponse bResponse = new BasicResponse();
    // formatCMData takes no input. Only 0 counts as success, and every other code is reported as
    // -1, so the specific code does not reach the caller.
    int iRet = swmMgrOper.formatCMData();
    if(0==iRet)
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("The submit is success with software operation.");
    }
    else
    {
      bResponse.setResult(-1);
      bResponse.setResultDesc("The submit is failed with software operation.");
    }
    logger
        .info("[websvrprocmgr-s]:SwmControl:formatCMData: Format CM data end.");
    return bResponse;
  }

  /**
   * 格式化PMA数据
   * 
   * @return 返回结果
   */
  @RequestMapping(value = "/submitPmaFormat")
  @ResponseBody
  public Object submitPmaFormat()
  {
    logger
        .info("[websvrprocmgr-s]:SwmControl:submitPmaFormat: Format data begin.");
    BasicResponse bResponse = new BasicResponse();
    int iRet = -1;
    try
    {
      // A fixed table name and 0 are passed. If submitPmaFormat throws, iRet stays -1 and the
      // handler answers with the failure text.
      iRet = swmMgrOper.submitPmaFormat("TBL_PMA_SERVERAPPS", 0);
    }
    catch(ProcMgrException e)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:submitPmaFormat: Submit PMA format data Exception:"+e.getMessage());    
    }
    if(0==iRet)
    {
      bResponse.setResult(0);
      bResponse.setResultDesc("The submit is success with format data.");
    }
    else
    {
      bResponse.setResult(-1);
      bResponse.setResultDesc("The submit is failed with format data.");
    }
    logger
        .info("[websvrprocmgr-s]:SwmControl:formatCMData: Format data end.");
    return bResponse;
  }

  /**
   * 重新加载内存中的软件数据
   * 
   * @return 返回结果
   */
  @RequestMapping(value = "/reloadSftData")
  @ResponseBody
  public Object reloadSftData()
  {
    logger
        .info("[websvrprocmgr-s]:SwmControl:reloadSftData: reload software data begin.");
    BasicResponse bResponse = new BasicResponse();
    // reloadSftData returns nothing, so the handler answers 0 unless the reload throws.
    swmMgrOper.reloadSftData();
    bResponse.setResult(0);
    bResponse.setResultDesc("reload software data success");
    logger
        .info("[websvrprocmgr-s]:SwmControl:reloadSftData: reload software data success.");
    return bResponse;
  }

  /**
   * 获取所有服务器的名称
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getAllServerName")
  @ResponseBody
  public Object getAllServerName(@RequestBody BasicRequest bRequest)
  {
    logger
        .info("[websvrprocmgr-s]:SwmControl:getAllServerName: get server name function enter.");
    MapListResponse bResponse = new MapListResponse();
    // The result is 0 even when the server list is null or empty; the caller then simply gets no
    // items.
    bResponse.setResult(0);
    List<String> serverList = swmMgrOper.getAllServerName();
    bResponse.setResultDesc("get list of server success");
    if(null != serverList && !serverList.isEmpty())
    {
      Iterator<String> ite = serverList.iterator();
      while(ite.hasNext())
      {
        Item item = new Item();
        // 服务器名称
        item.put("serverName", ite.next());
        bResponse.addItem(item);
      }
    }
    else
    {
      logger
          .info("[websvrprocmgr-s]:SwmControl:getAllServerName: the list of server is null or empty.");
    }
    logger
        .info("[websvrprocmgr-s]:SwmControl:getAllServerName: get server name function leave.");
    return bResponse;
  }

  /**
   * 获取平台软件安装进度
   *
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getPlaSoftInstProgress")
  @ResponseBody
  public Object getPlaProcessInstProgress(@RequestBody BasicRequest bRequest)
  {
    logger
        .debug("[websvrprocmgr-s]:SwmControl:getPlaProcessInstProgress enter.");
    BasicResponse bResponse = new BasicResponse();

    int iAppID = bRequest.getInt("appID");
    String strServerName = bRequest.get("serverName");
    String strSoftType = bRequest.get("softType");
    String strPkgName = bRequest.get("softName");
    // operType comes from the request and is forwarded into the XML query, unlike
    // getInsSftProgress, which always passes 1.
    int operType = bRequest.getInt("operType");

    logger.info(String.format(
        "[websvrprocmgr-s]:SwmControl:getPlaProcessInstProgress params info:appid(%d),serverName(%s),softType(%s),softName(%s),operType(%d)",iAppID,strServerName,strSoftType,strPkgName,operType));

    // The SWMP-AGT module is looked up under Constant.APPID_ECM rather than the request's appID.
    // The progress query therefore always goes through that App's agent on the named server, and a
    // negative module number ends the request with -1.
    int iSWMAgtModuleNo = swmMgrOper.getSWMModuleNo(Constant.APPID_ECM,strServerName,"SWMP-AGT");
    if(iSWMAgtModuleNo < 0)
    {
      // 模块号无效
      logger
          .error("[websvrprocmgr-s]:SwmControl:getPlaProcessInstProgress  the moduleNo is not valid.");
      bResponse.setResult(-1);
      bResponse.setResultDesc("query progress failed.");
      return bResponse;
    }
    // The request's own appID, type, package and operType go into the XML, even though the module
    // lookup above used Constant.APPID_ECM.
    String reqXmlString = getReqXml(iAppID,strServerName,strSoftType,strPkgName,operType);

    // 使用对应moduleno,连接上swmp-agt查询进度
    int progress = swmMgrOper.getProgrss(reqXmlString,0,iSWMAgtModuleNo);
    // The agent query above passes 0 as its App ID argument, unlike getInstallProgressFromHost.
    // Whatever value comes back is reported with result 0 and is not written to stored progress.
    bResponse.setResult(0);
    bResponse.setResultDesc("query progress success.");
    Map<String, String> resultMap = new HashMap<String, String>();

    // Progress travels in params under progress as a string, rather than in the result code as
    // getInsSftProgress does.
    resultMap.put("progress",String.valueOf(progress));

    bResponse.setParams(resultMap);
    return bResponse;
  }

  /**
   * 从插件中获取安装进度
   * 
   * @param iAppID
   *          应用ID
   * @param strServerName
   *          服务器名称
   * @param strSoftwareType
   *          应用类型
   * @param strSoftwarePkgName
   *          包名称
   * @param operType
   *          操作类型
   * 
   * @return 进度
   */
  private int getInstallProgressFromHost(int iAppID,String strServerName,
      String strSoftwareType, String strSoftwarePkgName,int operType)
  {
    // 参数检查
    if(StringUtils.isEmpty(strServerName)
        || StringUtils.isEmpty(strSoftwareType)
        || StringUtils.isEmpty(strSoftwarePkgName))
    {
      // 参数为空
      logger
          .error("[websvrprocmgr-s]:SwmControl:getInstallProgressFromHost  the param is null,params check failed.");
      // 0 doubles as the no-answer value, so the caller in getInsSftProgress keeps its stored
      // progress when a parameter is empty.
      return 0;
    }

    int progress = 0;
    //判断是否是平台软件
    if(isEcmProcess(strSoftwareType)){
      // PMAP, SWMP-AGT, PMAX and SWM-AGT are asked through the dependency layer; every other type
      // is asked through the App's SWM-AGT module below.
      progress = swmMgrDepend.getPlaProgress(iAppID,strServerName, strSoftwareType, strSoftwarePkgName,operType);
    } else {
      // The module is looked up under the request's own appID, and a negative module number ends
      // the query with 0.
      int moduleNo = swmMgrOper.getSWMModuleNo(iAppID,strServerName,"SWM-AGT");
      if(moduleNo < 0)
      {
        // 模块号无效
        logger
            .error("[websvrprocmgr-s]:SwmControl:getInstallProgressFromHost  the moduleNo is not valid.");
        return 0;
      }
      String strReqXml = getReqXml(iAppID,strServerName, strSoftwareType, strSoftwarePkgName,operType);
      // The request's appID is passed along with the XML, unlike the platform endpoint above,
      // which passes 0.
      progress = swmMgrOper.getProgrss(strReqXml, iAppID,moduleNo);
    }

    // Only a non-zero answer is stored, so a query that returned 0 leaves the table untouched. A
    // failed store is logged, and the progress is still returned to the caller.
    if(0 != progress)
    {
      // 更新表中安装进度
      int iRet = swmMgrOper.updateInstGress(iAppID, strServerName,
          strSoftwareType, strSoftwarePkgName, progress);
      if(0 != iRet)
      {
        logger
            .error("[websvrprocmgr-s]:SwmControl:getInstallProgressFromHost: modify software data failed.");
      }
      logger
          .info(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:getInstallProgressFromHost modify software data appid[%d], servername[%s], softtype[%s], softpkgname[%s], instprogress[%d]",
                  iAppID, strServerName, strSoftwareType,
                  strSoftwarePkgName, progress));
    }
    return progress;
  }

  /**
   * 根据软件类型判断是否为平台软件
   * @param strSoftType
   *          软件类型
   * @return 是平台软件时为true
   */
  private boolean isEcmProcess(String strSoftType){
    // Null or empty types are never treated as platform software.
    if(StringUtils.isEmpty(strSoftType))
      return false;
    // Matches are exact and case-sensitive, so lowercase pmax falls through to false and is
    // queried through SWM-AGT instead.
    if(strSoftType.equals("PMAP") || strSoftType.equals("SWMP-AGT") ||
            strSoftType.equals("PMAX") || strSoftType.equals("SWM-AGT")){
      return true;
    }
    return false;
  }

  /**
   * 生成查询进度需要使用的xml数据包
   * @param iAppID
   *          应用ID
   * @param strServerName
   *          服务器名称
   * @param strSoftType
   *          软件类型
   * @param strPkgName
   *          包名称
   * @param operType
   *          操作类型
   * @return xml请求串
   */
  private String getReqXml(int iAppID,String strServerName, String strSoftType, String strPkgName,int operType){
    // itemcount is fixed at 1 and itemtype carries operType. The two ints are appended as digits,
    // while the three strings go through escapeXml, so a server name a&b is written as a&amp;b and
    // a quote cannot end the attribute early.
    StringBuffer strReqXml = new StringBuffer();
    strReqXml.append("<?xml version='1.0' ?><map-list-request><items itemcount=\"1\" itemtype= \"");
    strReqXml.append(operType);
    strReqXml.append("\">");
    strReqXml.append("<item><param key=\"appID\" value=\"");
    strReqXml.append(iAppID);
    strReqXml.append("\"/><param key=\"serverName\" value=\"");
    strReqXml.append(StringEscapeUtils.escapeXml(strServerName));
    strReqXml.append("\"/><param key=\"softType\" value=\"");
    strReqXml.append(StringEscapeUtils.escapeXml(strSoftType));
    strReqXml.append("\"/><param key=\"pkgName\" value=\"");
    strReqXml.append(StringEscapeUtils.escapeXml(strPkgName));
    strReqXml.append("\"/></item></items><params /></map-list-request>");
    logger.info("[websvrprocmgr-s]:SwmControl:getReqXml: reqxml:"
        + strReqXml.toString());
    return strReqXml.toString();
  }

  /**
   * 根据AppID获取版本号
   * 
   * @param bRequest
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/getVersionByApp")
  @ResponseBody
  public Object getVersionByApp(@RequestBody BasicRequest bRequest){
    logger
        .info("[websvrprocmgr-s]:SwmControl:getVersionByApp: get version by AppID function enter.");
    BasicResponse bResponse = new BasicResponse();
    bResponse.setResult(0);
    // The result is 0 whether or not a version is found. appVersion is set only for a non-empty
    // version, so callers must check for the key rather than the result.
    String strVer = swmMgrOper.getVersionByAppID(bRequest.getInt("appID"));
    if(!StringUtils.isEmpty(strVer)){
      bResponse.put("appVersion", strVer);
      logger
          .info(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:getVersionByApp: the version is (%s).",
                  strVer));
    }
    else
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:getVersionByApp: the version to get is null.");
    }
    logger
        .info("[websvrprocmgr-s]:SwmControl:getVersionByApp: get version by AppID function leave.");
    return bResponse;
  }
  
  /**
   * 根据服务名和软件类型名获取最后操作时间
   * 
   * @param bRequest
   *          参数
   * @return 结果信息
   */
  @RequestMapping(value = "/getSoftTime")
  @ResponseBody
  public Object getSoftTime(@RequestBody BasicRequest bRequest)
  {
    logger.debug("[websvrprocmgr-s]:SwmControl:getSoftTime enter");
    BasicResponse response = new BasicResponse();
    String strServerName = bRequest.get("serverName");
    String strSoftType = bRequest.get("softType");
    // Both fields must be non-empty before the table lookup. A null time then gives -1, while any
    // non-null string, even an empty one, is returned as success.
    if(StringUtils.isEmpty(strServerName) || StringUtils.isEmpty(strSoftType))
    {
      logger.error("websvrprocmgr-s]:SwmControl:getSoftTime the params is null,params check failed.");
      response.setResult(-1);
      response.setResultDesc("get time failed.");
      return response;
    }
    logger.info(String.format(
        "[websvrprocmgr-s]:SwmControl:getSoftTime params info:severName(%s),softType(%s)",strServerName,strSoftType));
    
    String time = swmMgrOper.getTimeFromTbl(strServerName,strSoftType);
    if(time == null){
      logger.error("[websvrprocmgr-s]:SwmControl:getSoftTime the time is null.");
      response.setResult(-1);
      response.setResultDesc("get time failed.");
      return response;
    }
    logger.info(String.format("[websvrprocmgr-s]:SwmControl:getSoftTime the rusult is:(%s)",time));
    response.setResult(0);
    response.setResultDesc("get time success.");

    Map<String, String> resultMap = new HashMap<String, String>();

    // The time is returned under the key reckey rather than in the result code.
    resultMap.put("reckey",time);

    response.setParams(resultMap);

    return response;
  }
  /**
   * 删除Pmap,swmp-agt前检查
   * 
   * @param request
   *          参数
   * @return 返回结果
   */
  @RequestMapping(value = "/preRmvPmapAndSwap")
  @ResponseBody
  public Object preRmvPmapAndSwap(@RequestBody BasicRequest request)
  {
    logger.debug("[websvrprocmgr-s]:SwmControl:preRmvPmapAndSwap enter");
    BasicResponse response = new BasicResponse();
    if(null == request)
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:preRmvPmapAndSwap parameter is null.");
      response.setResult(-1);
      response.setResultDesc("parameter is null");
      return response;
    }
    String strServer = request.get("srv_identifiers");
    if(null == strServer || 0 == strServer.length())
    {
      logger
          .error("[websvrprocmgr-s]:SwmControl:preRmvPmapAndSwap: get server name failed.");
      response.setResult(-1);
      response.setResultDesc("get server name failed");
      return response;
    }
    logger
        .info(String.format("[websvrprocmgr-s]:SwmControl:preRmvPmapAndSwap: param strServer is:%s",strServer));
    // 获取应用组件数量
    int iRet = swmMgrOper.getAppNums(strServer);
    // The value from getAppNums becomes the result directly. For example, 3 gives result 3. Any
    // value other than 0 is logged as an error, and no description is set in either case.
    if(0 != iRet)
    {
      logger
          .error(String
              .format(
                  "[websvrprocmgr-s]:SwmControl:preRmvPmapAndSwap: get app nums iRet=%d,handle failed.",
                  iRet));
    }
    response.setResult(iRet);
    return response;
  }

}
