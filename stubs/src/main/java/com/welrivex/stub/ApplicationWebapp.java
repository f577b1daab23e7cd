/*
 * Stand-in for the webapps of the managed applications (not available here), served by omecm's
 * own Jetty: it logs the HA transfers it is notified of.
 */
package com.welrivex.stub;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;

@Controller
public class ApplicationWebapp
{
    private static final Logger LOG = Logger.getLogger(ApplicationWebapp.class);

    @RequestMapping("/haNotifyController/clusterMigrateNotify")
    @ResponseBody
    public BasicResponse clusterMigrateNotify(@RequestBody BasicRequest request)
    {
        LOG.info("application stand-in: transfer notified " + request.getParams());
        return new BasicResponse();
    }
}
