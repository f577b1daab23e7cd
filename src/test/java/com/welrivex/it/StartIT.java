/*
 * Checks that the running webapp answers: a software-type listing gives result 0 in its raw XML, a
 * software-data reload gives 0, and start-up work logs TransferTimerTask within the limit passed
 * to awaitLog.
 */
package com.welrivex.it;

import static com.welrivex.it.JobClient.post;
import static com.welrivex.it.JobClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welrivex.extern.frm.model.BasicResponse;

public class StartIT
{
    @Test
    public void theStartedWebappAnswersAndItsStartUpWorkRuns() throws Exception
    {
        String types = post("/procMgr/lstSftType", request("appID", 0), String.class);
        assertTrue(types, types.contains("<string-list-response result=\"0\""));

        assertEquals(0, post("/swmMgr/reloadSftData", request(), BasicResponse.class).getResult());

        assertTrue(JobClient.awaitLog("TransferTimerTask", 35));
    }
}
