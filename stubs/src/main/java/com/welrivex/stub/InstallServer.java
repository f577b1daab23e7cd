/*
 * Stand-in for the install server (not available here), served by omecm's own Jetty: the FTP
 * account and the package files of servers.properties, and the installed package lists it is
 * sent.
 */
package com.welrivex.stub;

import java.io.IOException;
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
import com.welrivex.extern.frm.model.MapListRequest;
import com.welrivex.extern.frm.model.MapListResponse;

@Controller
public class InstallServer
{
    private static final Logger LOG = Logger.getLogger(InstallServer.class);

    @RequestMapping("/install")
    @ResponseBody
    public MapListResponse install(@RequestBody BasicRequest request) throws IOException
    {
        LOG.info("install stand-in: " + request.getParams());
        MapListResponse response = new MapListResponse();
        if (!"queryftpinfo".equals(request.get("cmd")))
        {
            response.setResult(-1);
            response.setResultDesc("unknown cmd");
            return response;
        }
        Properties settings = PropertiesLoaderUtils.loadAllProperties("servers.properties");
        response.getParams().put("sv_ftpip", settings.getProperty("ftp.ip"));
        response.getParams().put("sv_username", settings.getProperty("ftp.user"));
        response.getParams().put("sv_password", settings.getProperty("ftp.password"));
        return response;
    }

    /** The PMAP and SWMAP package files of a version. */
    @RequestMapping("/pkg/pkgRetrieve")
    @ResponseBody
    public MapListResponse retrieve(@RequestBody BasicRequest request) throws IOException
    {
        LOG.info("install stand-in: package query " + request.getParams());
        Properties settings = PropertiesLoaderUtils.loadAllProperties("servers.properties");
        MapListResponse response = new MapListResponse();
        for (String name : new String[] {"PMAP", "SWMAP"})
        {
            String file = settings.getProperty("package." + request.get("pkgVersion") + "." + name);
            if (file != null)
            {
                Item item = new Item();
                item.put("pkgName", name);
                item.put("pkgFile", file);
                response.addItem(item);
            }
        }
        return response;
    }

    @RequestMapping("/pkg/disposePkg")
    @ResponseBody
    public BasicResponse dispose(@RequestBody MapListRequest request)
    {
        StringBuilder packages = new StringBuilder();
        for (Item item : request.getItems())
        {
            packages.append(' ').append(item.get("pkgFileName"));
        }
        LOG.info("install stand-in: installed packages of " + request.get("appId") + ":" + packages);
        return new BasicResponse();
    }
}
