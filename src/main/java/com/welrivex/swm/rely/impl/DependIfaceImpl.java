/*
 * Wraps REST calls from this process manager to other webapps: a hardware service, "omecm",
 * "install" and "software". Each public remote method builds a BasicRequest or MapListRequest,
 * resolves the target URL through the WebappManager singleton from a webapp name and path, posts
 * it with the shared RestTemplate, and turns the reply into an int code (mostly 0 for success and
 * -1 for failure), a boolean, a map or a response object. addProcess builds its init parameter
 * with getInitParam before posting. sendMsgToDisposePKG first gathers the installed software
 * through getAllInstallSft and then forwards that list. The RestTemplate starts null and must be
 * injected through setRestTemplate before any remote call, and every RestClientException is caught
 * and logged rather than rethrown.
 */
package com.welrivex.swm.rely.impl;

import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListRequest;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.swm.rely.IDependIface;
import com.welrivex.util.Constant;
import com.welrivex.util.Log4jUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class DependIfaceImpl implements IDependIface {
	private static final Log4jUtil logger = Log4jUtil.getLogger(DependIfaceImpl.class);

	/**
	 * Shared by every remote method; it stays null until Spring calls the setter below.
	 */
	private RestTemplate restTemplate = null;
	/**
	 * Does no setup; the RestTemplate arrives later through setRestTemplate.
	 */
	public DependIfaceImpl(){	}

	@Autowired
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}


	/**
	 * Asks the hardware service's server query for entries that match serverName; the result is
	 * true only when the call returns a non-negative result and at least one item. A null name, a
	 * negative result, a transport error or a null or empty item list all give false.
	 */
	@Override
	public boolean isServerExist(String serverName)
	{
		

		if (null == serverName)
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: paramter is null.");

			return false;
		}

		BasicRequest bRequest = new BasicRequest();
		// The flag value is the key of the entry that carries serverName, so the query matches on
		// srv_identifiers.
		bRequest.put("cmd", "queryserver");
		bRequest.put("flag", "srv_identifiers");
		bRequest.put("srv_identifiers", serverName);

		// The URL is resolved on each call from a webapp name and a path, not cached in a field.
		String strUrl = WebappManager.getInstance().getUrl("hardware",
				"/hardware/serverconf/server/query");

		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: URL(%s).", strUrl));

		MapListResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
			// Any result of 0 or above passes this check, whereas the omecm add and remove calls
			// below require exactly 0.
			if (0 > bResponse.getResult())
			{
				logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: query server(%s) is failed.", serverName));

				return false;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: query server(%s) exception(%s), url (%s).",
					serverName, e.toString(), strUrl));

			return false;
		}

		// A successful result is not enough on its own: the server counts as existing only if at
		// least one item came back.
		Collection<Item> it = bResponse.getItems();
		if ((null == it) || (it.isEmpty()))
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: the server(%s) info is null.",
					serverName));

			return false;
		}
		logger.info("[websvrprocmgr-s]:DependIfaceImpl:isServerExist: query server is success.");
		return true;
	}

    /**
     * Makes no remote call and reports every app ID as existing, including zero and negative ones.
     */
    @Override
    public boolean isAppIDExist(int iAppID) {
        return true;
    }
    
	/**
	 * Registers a server and software version for the app through omecm's addPmax. Returns 0 only
	 * when the reply's result is exactly 0, and -1 for null arguments, any other result or a
	 * transport error.
	 */
	@Override
	public int addAppServer(int iAppID, String strServer, String strVersion)
	{

		
		if ((null == strServer) || (null == strVersion))
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:addAppServer: paramter is null.");

			return -1;
		}

		BasicRequest bRequest = new BasicRequest();
		// appID is sent as a String here, while addProcess and rmvProcess put the int itself.
		bRequest.put("appID", String.valueOf(iAppID));
		bRequest.put("serverName", strServer);
		bRequest.put("softVersion", strVersion);
		
		String strUrl = WebappManager.getInstance().getUrl("omecm",
				"/swmMgr/addPmax");

		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:addAppServer: URL(%s).", strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			if (0 == bResponse.getResult())
			{
				return 0;
			}

			logger.error("[websvrprocmgr-s]:DependIfaceImpl:addAppServer: add failed.");

			return -1;
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:addAppServer: add exception(%s) ,url (%s).",
					e.toString(), strUrl));

			return -1;
		}
	}


	/**
	 * Counterpart of addAppServer on rmvPmax, sending only appID and serverName, with the same
	 * mapping: 0 only for a result of 0, otherwise -1.
	 */
	@Override
	public int rmvAppServer(int iAppID, String strServer)
	{
		
		if (null == strServer)
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:rmvAppServer: paramter is null.");

			return -1;
		}

		BasicRequest bRequest = new BasicRequest();
		bRequest.put("appID", String.valueOf(iAppID));
		bRequest.put("serverName", strServer);
		
		String strUrl = WebappManager.getInstance().getUrl("omecm",
				"/swmMgr/rmvPmax");

		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:rmvAppServer: URL(%s).", strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			if (0 == bResponse.getResult())
			{
				return 0;
			}

			logger.error("[websvrprocmgr-s]:DependIfaceImpl:rmvAppServer: remove failed.");

			return -1;
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:rmvAppServer: remove exception (%s) ,url (%s).",
					e.toString(), strUrl));

			return -1;
		}
	}

	/**
	 * Adds a module for the software type on the server through omecm's addModule, after building
	 * its start arguments with getInitParam. Null arguments, an empty init string, a non-positive
	 * result or a transport error give -1.
	 */
	@Override
	public int addProcess(int iAppID, String strServer, String strSftType, String strSftName)
	{
		

		if ((null == strServer) || (null == strSftType) || (null == strSftName))
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:addProcess: paramter is null.");

			return -1;
		}

		// The init string is computed before the request is built, so a failure here stops the
		// method before any network call.
		String strInit = getInitParam(iAppID, strServer, strSftType);
		if ((null == strInit) || (0 == strInit.length()))
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:addProcess: get initial param failed.");

			return -1;
		}

		BasicRequest bRequest = new BasicRequest();
		bRequest.put("appID",iAppID);
		bRequest.put("serverName", strServer);
		bRequest.put("softType", strSftType);
		// softDesc reuses the software type as its value; no separate description is passed in.
		bRequest.put("softDesc", strSftType);
		bRequest.put("softName", strSftName);
		bRequest.put("initParam",strInit);
		
		String strUrl = WebappManager.getInstance().getUrl("omecm",
				"/procMgr/addModule");

		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:addProcess: URL(%s).", strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			// addModule reports success with a positive result
			if (0 < bResponse.getResult())
			{
				return 0;
			}

			logger.error("[websvrprocmgr-s]:DependIfaceImpl:addProcess: add process failed.");

			return -1;
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:addProcess: add process exception (%s) ,url (%s).",
					e.toString(), strUrl));

			return -1;
		}
	}

	/**
	 * Removes the module through rmvModule with the same identifying fields as addProcess except
	 * softDesc. Success here requires a result of exactly 0, not a positive one as for addModule.
	 */
	@Override
	public int rmvProcess(int iAppID, String strServer, String strSftType, String strSftName) 
	{
		
		if ((null == strServer) ||
			(null == strSftType)	||
			(null == strSftName))
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:rmvProcess: paramter is null.");

			return -1;
		}

		BasicRequest bRequest = new BasicRequest();
		bRequest.put("appID", iAppID);
		bRequest.put("serverName", strServer);
		bRequest.put("softType", strSftType);
		bRequest.put("softName", strSftName);	
		// initParam is sent as an empty string rather than built by getInitParam.
		bRequest.put("initParam", "");
 
		String strUrl = WebappManager.getInstance().getUrl("omecm",
				"/procMgr/rmvModule");

		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:rmvProcess: URL(%s).", strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			if (0 == bResponse.getResult())
			{
				return 0;
			}

			logger.error("[websvrprocmgr-s]:DependIfaceImpl:rmvProcess: remove failed.");

			return -1;
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:rmvProcess: remove process exception (%s) ,url (%s).",
					e.toString(), strUrl));

			return -1;
		}
	}

	/**
	 * Subscribes procmgr to server lifecycle notifications from the hardware service. Three omecm
	 * endpoints are resolved and passed as callback URLs for after-add, pre-remove and
	 * after-remove. Returns 0 on a result of 0 and -1 otherwise.
	 */
	@Override
	public int registToHwm()
	{
		String strAddUrl = WebappManager.getInstance().getUrl("omecm",
				"/swmMgr/addPmapAndSwmp");

		String strPreRmvServerUrl = WebappManager.getInstance().getUrl("omecm",
				"/swmMgr/preRmvPmapAndSwap");

		String strRmvUrl = WebappManager.getInstance().getUrl("omecm",
				"/swmMgr/rmvPmapAndSwmp");

		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:registToHwm: "
						+ "Procmgr URL(%s, %s,%s).", strAddUrl,
						strPreRmvServerUrl, strRmvUrl));

		// register the server add/remove callbacks with the hardware manager
		BasicRequest bRequest = new BasicRequest();
		// Keys for the hardware service use lowercase names, unlike the camelCase keys sent to
		// omecm.
		bRequest.put("cmd", "regserverntf");
		bRequest.put("module_name", "procmgr");
		// Empty values leave the pre-add, pre-modify and after-modify hooks without a callback
		// URL.
		bRequest.put("preaddserver", "");
		bRequest.put("afteraddserver", strAddUrl);
		bRequest.put("premodserver", "");
		bRequest.put("aftermodserver", "");
		bRequest.put("prermvserver", strPreRmvServerUrl);
		bRequest.put("afterrmvserver", strRmvUrl);

		String strUrl = WebappManager.getInstance().getUrl("hardware",
				"/hardware/serverntf/ntf/regiset");

		logger.info(String.format("[websvrprocmgr-s]: DependIfaceImpl:registToHwm: HWM URL(%s).",
				strUrl));

		BasicResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			if (0 == bResponse.getResult())
			{
				return 0;
			}

			logger.error("[websvrprocmgr-s]:DependIfaceImpl:registToHwm: regist to HWM failed.");

			return -1;
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:registToHwm: regist to HWM exception (%s) ,url (%s).",
					e.toString(), strUrl));

			return -1;
		}
	}

	/**
	 * Builds a command-line style string from the app ID, server and software type, with no remote
	 * call. Returns null only when server or type is null.
	 */
	@Override
	public String getInitParam(int iAppID, String strServer, String strSftType)
	{
		
		if ((null == strServer) || (null == strSftType))
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:addProcess: paramter is null.");

			return null;
		}

		// Constant.STRING_MAX_LEN only sets the initial capacity; longer values still grow the
		// buffer.
		StringBuffer sBuffer = new StringBuffer(Constant.STRING_MAX_LEN);
		sBuffer.append("-a ");
		sBuffer.append(iAppID);
		sBuffer.append(" -s ");
		sBuffer.append(strServer);
		sBuffer.append(" -t ");
		sBuffer.append(strSftType);

		// With appID 12, server "srvA" and type "web", the result is "-a 12 -s srvA -t web".
		return sBuffer.toString();
	}

    /**
     * Fetches the FTP address and credentials for a server from the install service and returns
     * them as one item in a MapListResponse. A null serverIP or a transport error yields a
     * response with result -1 and no items.
     */
    @Override
    public MapListResponse queryftp(String serverIP) {
        MapListResponse msgRsList = new MapListResponse();
        
        if (null == serverIP) {
            msgRsList.setResult(-1);
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:queryftp: serverIP is null.");
            return  msgRsList;
        }
        
        BasicRequest bRequest = new BasicRequest();
        bRequest.put("serverIP", serverIP);
        // The cmd key selects the operation at the single install endpoint resolved below.
        bRequest.put("cmd", "queryftpinfo");
        String url = WebappManager.getInstance().getUrl("install", "/install");
        MapListResponse response = null;
        try {
            response = restTemplate.postForObject(url, bRequest, MapListResponse.class);
        } catch (RestClientException e) {
            logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:queryftp: regist to queryftp exception (%s) ,url (%s).",
                    e.toString(), url));
            msgRsList.setResult(-1);
            return  msgRsList;
        }
        
        Map<String, String> ftpNP = response.getParams();
        Item item = new Item();
        // With no params from the install service, the item falls back to serverIP and the
        // default credentials instead of failing.
        if (null != ftpNP) {
            // 0.0.0.0 means the FTP service runs on the queried server itself
            if (ftpNP.get("sv_ftpip").equals("0.0.0.0")) {
                item.put("ftpIP", serverIP);
            } else {
                item.put("ftpIP", ftpNP.get("sv_ftpip"));
            }
            // User name and password are copied from the install reply exactly as they come.
            item.put("userName", ftpNP.get("sv_username"));
            item.put("passWord", ftpNP.get("sv_password"));

            logger.info("[websvrprocmgr-s]:SwmControl:queryftp: query userName and password is stop.");
            msgRsList.addItem(item);
            return msgRsList;
        } else {
            // The fallback item keeps the same three keys, so callers read it the same way as a
            // real answer.
            item.put("ftpIP", serverIP);
            item.put("userName", Constant.ProcStatus.FTP_NAME_PASS);
            item.put("passWord", "<FTP_PASSWORD>");
            logger.error("[websvrprocmgr-s]:SwmControl:queryftp: get ftp pwd failed form install.");
            msgRsList.addItem(item);
            return msgRsList;
        }
    }

    /**
     * Posts a caller-supplied request to a caller-supplied URL. A null url, a null request or a
     * transport error gives a fresh BasicResponse with result -1 and a short description;
     * otherwise the remote response is returned as received.
     */
    @Override
    public BasicResponse sendUrlOfHttp(String url, BasicRequest reqParam) {
        BasicResponse bResponse = new BasicResponse();
        if (null == url) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:sendUrlOfHttp:: paramter url is null.");
            bResponse.setResult(-1);
            bResponse.setResultDesc("URL is null.");
            return bResponse;
        }
        
        if (null == reqParam) {
            logger.error("[websvrprocmgr-s]:DependIfaceImpl:sendUrlOfHttp:: paramter is null.");
            bResponse.setResult(-1);
            bResponse.setResultDesc("Paramter is null.");
            return bResponse;
        }
        logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendUrlOfHttp: URL(%s).", url));

        try {
            // On success the locally built response is replaced by the remote one, so the -1
            // settings apply only on the early-return paths.
            bResponse = restTemplate.postForObject(url, reqParam, BasicResponse.class);
        } catch (RestClientException e) {
            logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendUrlOfHttp: regist to sendUrlOfHttp exception (%s) ,url (%s).",
                    e.toString(), url));
            bResponse.setResult(-1);
            bResponse.setResultDesc("sendUrlOfHttp exception.");
            return bResponse;
        }

        return bResponse;
    }

    /**
     * Asks omecm for the install progress of one software package on a server for the given
     * operation type. Returns the reply's "progress" value, and 0 when the call throws or the
     * result is -1 or lower.
     */
    @Override
    public int getPlaProgress(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName,int operType)
    {
    	logger.debug("[websvrprocmgr-s]:DependIfaceImpl getSWMPModuleNO enter");
    	String getProgressUrl= WebappManager.getInstance().getUrl("omecm",
    			"/swmMgr/getPlaSoftInstProgress");
    	BasicRequest request = new BasicRequest();
    	// appID and operType go in as ints, unlike the String appID sent by addAppServer.
    	request.put("appID", iAppID);
    	request.put("serverName", strServerName);
    	request.put("softType", strSoftwareType);
    	request.put("softName", strSoftwarePkgName);
    	request.put("operType", operType);    	
        BasicResponse response=null;
		try
		{   
			response = restTemplate.postForObject(getProgressUrl, request,BasicResponse.class);
		} 
		catch (RestClientException ex)
		{
			logger.error(String.format("[websvrprocmgr-s]: send url(%s)to query progress occurs exception:'%s'",
					getProgressUrl, ex.toString()));
			return 0;
		}
		int iRet = response.getResult();
		// Only results of -1 or below count as errors; 0 and positive results fall through to read
		// the progress value.
		if (iRet <= -1)
        {
			logger.error(String.format("[websvrprocmgr-s]: send url(%s)to query progress failed.iRet = %d",
					getProgressUrl, iRet));
			return 0;
        }
		
		return response.getInt("progress");
		
    }
    
	/**
	 * Triggers omecm's submitSoftOper with no request body and passes the remote result straight
	 * back. A nonzero result is logged as an error but still returned, and a transport error gives
	 * -1.
	 */
	@Override
	public int sendMsgToFmtData()
	{
		logger.debug("[websvrprocmgr-s]:DependIfaceImpl sendMsgToFmtData enter");
		String fmtDataUrl= WebappManager.getInstance().getUrl("omecm",
				"/swmMgr/submitSoftOper");
		
		BasicResponse response=null;
		try
		{
			// Passing null as the request sends the POST without a body.
			response = restTemplate.postForObject(fmtDataUrl, null,BasicResponse.class);
		} 
		catch (RestClientException ex)
		{
			logger.error(String.format("[websvrprocmgr-s]: send url(%s)to format data occurs exception:'%s'",
					fmtDataUrl, ex.toString()));
			return -1;
		}
		
		int iRet = response.getResult();
		if (iRet != 0)
		{
			logger.error(String.format("[websvrprocmgr-s]: send url(%s)to format data failed.iRet = %d",
					fmtDataUrl, iRet));
		}
		
		logger.info(String.format("[websvrprocmgr-s]: send url(%s)to format data iRet = %d",
				fmtDataUrl, iRet));
		return iRet;
	}
	
	/**
	 * Looks up the package files for a software version in the install service. Returns a map with
	 * at most two keys, "PMAP" and "SWMAP", each holding the pkgFile of its matching item. Returns
	 * null on null input, a negative result, a transport error or an empty item list.
	 */
	@Override
	public HashMap<String,String> getSftPkgName(String strSoftVersion)
	{	
		if (null == strSoftVersion)
		{
			logger.error("[websvrprocmgr-s]:DependIfaceImpl:getSftPkgName: paramter is null.");

			return null;
		}
		// Created before the call, so a successful lookup in which no item matches returns an
		// empty map, not null.
		HashMap<String,String> hm = new HashMap<String,String>();
		BasicRequest bRequest = new BasicRequest();
		bRequest.put("pkgVersion", strSoftVersion);
		String strUrl = WebappManager.getInstance().getUrl("install", "/pkg/pkgRetrieve");

		logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getSftPkgName: URL(%s).", strUrl));

		MapListResponse bResponse = null;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
			if (0 > bResponse.getResult())
			{
				logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getSftPkgName: getSftPkgName(%s) is failed.", strSoftVersion));

				return null;
			}
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getSftPkgName: getSftPkgName(%s) exception(%s), url (%s).",
					strSoftVersion, e.toString(), strUrl));

			return null;
		}

		Collection<Item> it = bResponse.getItems();
		if ((null == it) || (it.isEmpty()))
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getSftPkgName: the strSoftwarePkgName(%s) info is null.",
					strSoftVersion));

			return null;
		}
		
		for (Item ia : it)
		{
			
			// pkgName is matched case-insensitively, and items with any other name, or with no
			// name, are ignored. A later item with the same name overwrites the earlier pkgFile.
			// For example, items (pmap, a.tar) and (SWMAP, b.tar) give {PMAP=a.tar, SWMAP=b.tar}.
			if("PMAP".equalsIgnoreCase(ia.get("pkgName")))
			{
				hm.put("PMAP", ia.get("pkgFile"));
			}
			else if("SWMAP".equalsIgnoreCase(ia.get("pkgName")))
			{
				hm.put("SWMAP", ia.get("pkgFile"));
			}
		}
		return hm;
	}
	
	/**
	 * Collects the software installed in the current webapp and sends the list to the install
	 * service's disposePkg. Returns -1 when the current app ID equals Constant.APPID_ECM, when the
	 * list cannot be fetched, when the reply is null or when the call throws; otherwise it returns
	 * the remote result.
	 */
	@Override
	public int sendMsgToDisposePKG()
	{
		logger.debug("[websvrprocmgr-s]:sendMsgToDisposePKG: Send message to disponsePKG begin.");
		MapListRequest bRequest = new MapListRequest();
		String curWeb = WebappManager.getInstance().getCurrentWebapp();
		String appID = WebappManager.getInstance().getApp(curWeb);
		// The constant is converted to a String because getApp returns the app ID as a String.
		if(String.valueOf(Constant.APPID_ECM).equals(appID))
		{
			logger.debug(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG: current webapp is (%s)",
					curWeb));
			return -1;
		}
		Collection<Item> sftList = getAllInstallSft(curWeb);
		if (null == sftList) {
		    logger.error("[websvrprocmgr-s]: sftList is null.");
            return -1;
        }
		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG pakage sftList(%d).",sftList.size()));
		// appId carries the webapp name from getCurrentWebapp, not the numeric ID looked up above.
		bRequest.put("appId", curWeb);
		bRequest.setItems(sftList);
		String strUrl = WebappManager.getInstance().getUrl("install", "/pkg/disposePkg");
		BasicResponse bResponse = null;
		int result = 0;
		try
		{
			bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
			if (null == bResponse)
			{
				logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG: bResponse is null, url (%s).", strUrl));
				return -1;
			}
			result =bResponse.getResult();
			// A nonzero result is logged as an error but still returned to the caller.
			if(result != 0){
				logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG faild: url (%s) discription(%s).",
						strUrl,bResponse.getResultDesc()));
			}
			logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG success: url (%s) discription(%s).",
					strUrl,bResponse.getResultDesc()));
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG exception:exception(%s), url (%s).",
					e.toString(), strUrl));

			return -1;
		}
		logger.debug(String.format("[websvrprocmgr-s]:DependIfaceImpl:sendMsgToDisposePKG end."));
		return result;
	}
	
	/**
	 * Posts an empty request to installSftList on the given webapp itself rather than on a fixed
	 * service, and returns the reply's items. Returns null on a transport error or a null reply,
	 * and sendMsgToDisposePKG then stops with -1.
	 */
	private Collection<Item> getAllInstallSft(String curWeb)
	{
		logger.debug(String.format("[websvrprocmgr-s]:DependIfaceImpl:getAllInstallSft begin."));
		
		String strUrl = WebappManager.getInstance().getUrl(curWeb, "/swmMgr/installSftList");
		logger.info(String.format("[websvrprocmgr-s]:DependIfaceImpl:getAllInstallSft: URL(%s).", strUrl));
	
		BasicRequest bRequest = new BasicRequest();
		MapListResponse response = null; 
		try
		{
			response = restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
		}
		catch (RestClientException e)
		{
			logger.error(String.format("[websvrprocmgr-s]:DependIfaceImpl:getAllInstallSft exception:exception(%s), url (%s).",
					e.toString(), strUrl));
			return null;
		}
		
		logger.debug(String.format("[websvrprocmgr-s]:DependIfaceImpl:getAllInstallSft end."));
		return (null == response) ? null : response.getItems();
		
	}
    
    /**
     * Tells the software service to update its table entry for a package on a server with the new
     * version. Returns the remote result code unchanged, or -1 when the call throws.
     */
    @Override
    public int notifySwmUpdatePatchInfo(int iAppID,String strServerName,String strSoftwareType,String strSoftwarePkgName,String strVersion)
    {
    	logger.debug("[websvrprocmgr-s]:DependIfaceImpl:notifySwmUpdatePatchInfo begin.");
    	String getProgressUrl= WebappManager.getInstance().getUrl("software",
    			"/patch/updateSoftTblInfo");
    	BasicRequest request = new BasicRequest();
    	// appID is sent as a String here, as in addAppServer, while getPlaProgress sends it as an
    	// int.
    	request.put("appID", String.valueOf(iAppID).trim());
    	request.put("serverName", strServerName);
    	request.put("softType", strSoftwareType);
    	request.put("softName", strSoftwarePkgName);
    	request.put("softVersion", strVersion);  
        BasicResponse response=null;
		try
		{   
			response = restTemplate.postForObject(getProgressUrl, request,BasicResponse.class);
		} 
		catch (RestClientException ex)
		{
			logger.error(String.format("[websvrprocmgr-s]: send url(%s)to query progress occurs exception:'%s'",
					getProgressUrl, ex.toString()));
			return -1;
		}
		logger.debug("[websvrprocmgr-s]:DependIfaceImpl:notifySwmUpdatePatchInfo end.");
		return response.getResult();
		
    }
}
