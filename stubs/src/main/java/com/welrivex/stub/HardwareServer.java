/*
 * Stand-in for the hardware management server (not available here), served by omecm's own
 * Jetty: it lists the servers of servers.properties and keeps the callback URLs registered with
 * it.
 */
package com.welrivex.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

@Controller
@RequestMapping("/hardware")
public class HardwareServer
{
    private static final Logger LOG = Logger.getLogger(HardwareServer.class);

    private final List<String> callbacks = new ArrayList<String>();

    /** The servers, each with srv_identifiers and srv_id; only the one named when one is. */
    @RequestMapping("/serverconf/server/query")
    @ResponseBody
    public MapListResponse query(@RequestBody BasicRequest request) throws IOException
    {
        LOG.info("hardware stand-in: server query " + request.getParams());
        Properties settings = PropertiesLoaderUtils.loadAllProperties("servers.properties");
        String wanted = request.get("srv_identifiers");
        MapListResponse response = new MapListResponse();
        for (String key : settings.stringPropertyNames())
        {
            String name = key.replaceFirst("^server\\.", "");
            if (!name.equals(key) && (wanted == null || wanted.equals(name)))
            {
                Item item = new Item();
                item.put("srv_identifiers", name);
                item.put("srv_id", settings.getProperty(key));
                response.addItem(item);
            }
        }
        return response;
    }

    @RequestMapping("/serverntf/ntf/regiset")
    @ResponseBody
    public synchronized BasicResponse register(@RequestBody BasicRequest request)
    {
        for (String hook : new String[] {"afteraddserver", "prermvserver", "afterrmvserver"})
        {
            callbacks.add(request.get(hook));
        }
        LOG.info("hardware stand-in: callbacks of " + request.get("module_name") + ": " + callbacks);
        return new BasicResponse();
    }
}
