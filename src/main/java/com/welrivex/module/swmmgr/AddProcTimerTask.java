/*
 * Timer task that, on the omecm webapp, finds servers known to hardware management but missing
 * from the software deployment tables, and adds PMAP and SWMP records for them. handleAutoAdd
 * fetches the hardware server list and the deployed server names, then calls addPmapByUrl for
 * every hardware server whose identifier is not among those names. run() cancels the task as soon
 * as handleAutoAdd returns normally, so the pass happens once; only an exception, such as a failed
 * hardware query, keeps it scheduled for another try.
 */
package com.welrivex.module.swmmgr;

import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.util.Log4jUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 本列类实现了定时任务抽象类,将没有部署进程资源的服务器获取出来,并自动下发
 * */
public class AddProcTimerTask extends TimerTask {
	
	private static final Log4jUtil logger = Log4jUtil.getLogger(AddProcTimerTask.class);
	
	private RestTemplate restTemplate = null;
	
	@Autowired
	public void setRestTemplate(RestTemplate restTemplate){
		this.restTemplate = restTemplate;
	}
	
	public void run() {
		try
		{
			handleAutoAdd();
		}
		catch(Exception e)
		{
			logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:run: auto add PMAP exception, need retry, msg(%s).", e.toString()));
			// 不取消定时器，继续执行
			return;
		}
		
		// Reached on every normal return, including the early returns for a non-omecm webapp or an
		// empty hardware list and passes where single adds failed, so none of those cases is
		// retried.
		if(!cancel()){
			logger.error("[websvrprocmgr-s]:AddProcTimerTask:run: cancel the timer task failed.");
		}
	}

	/**
	 * 处理自动下发的任务
	 * 从硬件服务获取所有的服务器信息，查询是否有新增的服务器
	 * 增加新增的服务器和服务器上待安装的软件包之间的关系
	 * */
	private void handleAutoAdd(){
		//获取当前的实例名字
		String curWeb = WebappManager.getInstance().getCurrentWebapp();

		//判断当前的实例名字，如果不是omecm的 则return
		if(!"omecm".equalsIgnoreCase(curWeb))
		{
			// The name check ignores case, and this return is normal, so run() still cancels the
			// task after this single check.
			logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:handleAutoAdd: current webapp(%s) is not omecm", curWeb));
			return;
		}
		
		//从硬件服务获取所有的服务器信息
		Collection<Item> srvHwmLst = getServerFromHwm();
		// Returning normally still lets run() cancel the task. A failed hardware query throws
		// instead and is retried.
		if((null == srvHwmLst) || (srvHwmLst.isEmpty()))
		{
			logger.error("[websvrprocmgr-s]:AddProcTimerTask:handleAutoAdd: server from HWM is empty.");
			return;
		}
		
		//从软件部署表中获取到所有的服务器列表
		Collection<Item> srvProcLst = getServerFromSft(curWeb);
		
		// If the software query failed and returned null, this list stays empty, and every
		// hardware server is treated as new and posted to addPmapAndSwmp.
		List<String> svrNameLst = new ArrayList<String>();
		if((null != srvProcLst) && (!srvProcLst.isEmpty()))
		{//简化数据，只保留serverName信息
			Iterator<Item> it = srvProcLst.iterator();
			while(it.hasNext())
			{
				// Only the serverName field of each deployment row is kept; the lookup below is an
				// exact, case-sensitive List.contains.
				svrNameLst.add(it.next().get("serverName"));
			}
		}
		
		Iterator<Item> iterator = srvHwmLst.iterator();
	
		Item item        = null;
		String strServer = "";
		int serverID     = 0;
	    
	    int result = -1;
	        
	    while(iterator.hasNext())
	    {	
	    	item = iterator.next();
	    	
	    	strServer = item.get("srv_identifiers");
	    	serverID  = item.getInt("srv_id");
	    	
	    	// For example, with hardware servers srvA and srvB and deployment names [srvA], only
	    	// srvB is sent; the hardware srv_identifiers value is matched against those names.
	    	if(!svrNameLst.contains(strServer)){
	    	    //serverId is not exist, add it
	    	    result = addPmapByUrl(curWeb, strServer, serverID);
	    		// A failed add is only logged; the loop goes on with the next server.
	    		if (0 != result){
	    			logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:handleAutoAdd: add PMAP on server(%s) failed.", strServer));
	    		}
	    		else
	    		{
	    			logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:handleAutoAdd: add PMAP on server(%s) success.", strServer));
	    		}
	    	}
	    	else
	    	{
	    		logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:handleAutoAdd: PMAP on server(%s) is exsit.", strServer));
	    	}
	    }
	}
	
	/**
     * 调用web-swmmgr中pmap与swmp的表查询方法，将数据库所有的服务器信息查询出来
     * 
     * @param curWeb 当前的实例名字
     * @return 来自软件管理表的资源列表信息
     */
	private Collection<Item> getServerFromSft(String curWeb)
	{
		//send to swmMgr interface
        String strUrl = WebappManager.getInstance().getUrl(curWeb, "/swmMgr/getAllServerName");
        
        logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:getServerFromSft: URL(%s).", strUrl));
 
        BasicRequest bRequest = new  BasicRequest();
     
        MapListResponse response = null;
        
        try
    	{
        	// A RestClientException becomes null here, unlike in getServerFromHwm, so a failed
        	// deployment query does not stop the pass.
        	response = restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
    	}
    	catch(RestClientException e)
    	{
    		logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:getServerFromSft: getServerFromSft Exception (%s) ,url (%s).", e.toString(), strUrl));
    	    return null;
    	}
        
        return response.getItems();
	}
	
	
	/**
     * 调用硬件管理中的查询方法，将当前系统下，所有的服务器信息都查询出来
     * 
     * @return 来自硬件管理表的资源列表信息
     */
	private Collection<Item> getServerFromHwm()
	{
		//send to web-hardware interface
        String strUrl = WebappManager.getInstance().getUrl("hardware", "/hardware/serverconf/server/query");
  
        logger.error(String.format("[websvrprocmgr-s]: AddProcTimerTask:getServerFromHwm: URL(%s).", strUrl));
        
        BasicRequest bRequest = new  BasicRequest();
        // The hardware service is asked with cmd=queryserver for all servers of the system.
        bRequest.put("cmd", "queryserver");

        MapListResponse response = null;
        
        try
    	{
        	response = restTemplate.postForObject(strUrl, bRequest, MapListResponse.class);
    	}
    	catch(RestClientException e)
    	{
    		logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:getServerFromHwm: getServerFromHwm Exception (%s) , url (%s).", e.toString(), strUrl));
    	    // Thrown on to run(), which keeps the task scheduled so the query is tried again.
    	    throw e;
    	}
        
        // handleAutoAdd reads each row through its srv_identifiers and srv_id fields.
        return response.getItems();
	}
	
	/**
     * 调用web-swmmgr的addPmapAndSwmp接口，为指定服务器增加pmap与swmp
     * 
     * @param curWeb    当前的实例名字
     * @param strServer 服务器标识
     * @param serverID  服务器ID
     * @return 0 成功,  其他 失败
     */
    private int addPmapByUrl(String curWeb, String strServer, int serverID)
    {
    	//send to swmMgr interface
        String strUrl = WebappManager.getInstance().getUrl(curWeb, "/swmMgr/addPmapAndSwmp");
        
        logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:addPmapByUrl: URL(%s).", strUrl));
 
        BasicRequest bRequest = new  BasicRequest();
        // The request carries the server identifier and the numeric hardware ID, both taken from
        // the hardware row.
        bRequest.put("srv_identifiers", strServer);
        bRequest.put("srv_id", serverID);
        
        BasicResponse bResponse = null;
        
        int result = 0;
        
        try
    	{
        	bResponse = restTemplate.postForObject(strUrl, bRequest, BasicResponse.class);
    	}
    	catch(RestClientException e)
    	{
    		logger.error(String.format("[websvrprocmgr-s]:AddProcTimerTask:addPmapByUrl: addPmapByUrl Exception (%s) , url (%s).", e.toString(), strUrl));
    	    // -1 marks a transport failure; otherwise the service's own result code is returned,
    	    // and the caller takes 0 as success.
    	    return -1;
    	}

    	result = bResponse.getResult();
        
        return result;
    }
}
