/*
 * Stand-in for the software (patch) management server (not available here), served by omecm's
 * own Jetty: it logs the patch installs it is told of.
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
public class SoftwareServer
{
    private static final Logger LOG = Logger.getLogger(SoftwareServer.class);

    @RequestMapping("/patch/updateSoftTblInfo")
    @ResponseBody
    public BasicResponse updateSoftTblInfo(@RequestBody BasicRequest request)
    {
        LOG.info("software stand-in: patch installed " + request.getParams());
        return new BasicResponse();
    }
}
