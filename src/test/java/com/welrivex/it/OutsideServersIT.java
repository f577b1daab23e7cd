/*
 * Checks, through the log and the database, what the webapp does by itself at start-up: it
 * registers, then adds the PMAP and SWMP-AGT packages and processes of application 0 on s1 and s2.
 * A further test asks queryftp directly for the install server's account.
 */
package com.welrivex.it;

import static com.welrivex.it.JobClient.awaitLog;
import static com.welrivex.it.JobClient.post;
import static com.welrivex.it.JobClient.query;
import static com.welrivex.it.JobClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

/** The start-up registration and auto-add through the hardware and install stand-ins. */
public class OutsideServersIT
{
    @Test
    public void registrationEndsAndThePlatformAgentsAreAddedOnEachServer() throws Exception
    {
        assertTrue(awaitLog("register to HWM success", 20));
        // Searched once without waiting, because registration, which comes before this log line,
        // has already been seen.
        assertTrue(JobClient.log().contains("/swmMgr/addPmapAndSwmp, http://localhost:"));
        assertTrue(awaitLog("add PMAP on server(s2) success", 20));
        assertTrue(awaitLog("add PMAP on server(s1) success", 20));
        // Each server must have exactly one PMAP and one SWMP-AGT package row and one process row
        // of each type, all with status 1.
        for (String server : new String[] {"s1", "s2"})
        {
            for (String type : new String[] {"PMAP", "SWMP-AGT"})
            {
                assertEquals("1", query("SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = 0 "
                    + "AND SV_SERVERNAME = ? AND SV_SOFTWARETYPE = ? AND I_STATUS = 1", server, type));
                assertEquals("1", query("SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = 0 "
                    + "AND SV_SERVER = ? AND SV_SOFTWARETYPE = ? AND I_STATUS = 1", server, type));
            }
        }
    }

    @Test
    public void queryftpAnswersTheInstallServersAccount()
    {
        // The first item of the answer holds the account's user name and the FTP address.
        MapListResponse answer = post("/swmMgr/queryftp", request("serverIP", "127.0.0.1"), MapListResponse.class);
        Item item = answer.getItems().iterator().next();
        assertEquals("ecmftp", item.get("userName"));
        assertEquals("127.0.0.1", item.get("ftpIP"));
    }
}
