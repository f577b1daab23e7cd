/*
 * Checks that DependIfaceImpl treats an HTTP 204 answer with no body as a failure: isServerExist
 * and isSoftwareExist give false, and getTimeFromSoftwareTbl gives null.
 */
package com.welrivex.procmgr.rely.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.anything;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;

import org.junit.Test;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

public class DependIfaceImplTest
{
    @Test
    public void answersWithoutABodyAreFailures()
    {
        RestTemplate rest = new RestTemplate();
        MockRestServiceServer server = MockRestServiceServer.createServer(rest);
        // One expectation per call. The mock rejects a fourth request, and verify fails if fewer
        // than three were made, so the three calls together must make exactly three requests.
        for (int i = 0; i < 3; i++)
        {
            server.expect(anything()).andRespond(withNoContent());
        }
        DependIfaceImpl depend = new DependIfaceImpl();
        depend.setRestTemplate(rest);

        assertFalse(depend.isServerExist("s1"));
        assertFalse(depend.isSoftwareExist(1, "s1", "APP", "APP.tar.gz"));
        assertNull(depend.getTimeFromSoftwareTbl("s1", "APP"));
        server.verify();
    }
}
