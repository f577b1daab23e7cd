/*
 * Builds applications 4 and 7 on s2, stops their SWM-AGT and PMAX agents, and starts uninstalling
 * a SYN package. It then waits on the log and the database for the background jobs to react.
 * Application 7 is configured for HA with s2 as actor 0 and s1 as actor 1 in group 7, and s1's
 * PMAP gets a running heartbeat, so s1 can receive the stopped PMAX's application. Both tests
 * depend on the state set up here and take minutes to run.
 */
package com.welrivex.it;

import static com.welrivex.it.JobClient.addApplication;
import static com.welrivex.it.JobClient.awaitLog;
import static com.welrivex.it.JobClient.install;
import static com.welrivex.it.JobClient.module;
import static com.welrivex.it.JobClient.post;
import static com.welrivex.it.JobClient.query;
import static com.welrivex.it.JobClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

/**
 * The process watch in the background: an agent module that sends no heartbeat and does not
 * answer its search raises an alarm once its timeout count runs out (3 min after the start, then
 * 72 checks of 5 s), or for a PMAX starts an HA transfer; and the periodic query goes idle a
 * minute after the last lstModule.
 */
public class ProcMgrBackgroundIT
{
    /**
     * Used for rmvSoftware and for every getUninsProgress call, so all of them name the same
     * package.
     */
    private static final BasicRequest SYN_PACKAGE = request("appID", 4, "serverName", "s2", "softType", "SYN",
        "softName", "SYN.tar.gz", "patchFlag", 0);

    /**
     * Read before the stop so the expected log and alarm texts can name the module.
     */
    private static String swmAgent;

    /**
     * Answers the moduleID of the first module that lstModule lists for the application, server
     * and type, or null if none is listed.
     */
    private static String moduleId(int appId, String server, String type)
    {
        for (Item item : post("/procMgr/lstModule", request("appID", appId, "moduleID", -1, "serverName", server,
            "softType", type, "softName", "", "initParam", "", "isAutoQry", 0), MapListResponse.class).getItems())
        {
            return item.get("moduleID");
        }
        return null;
    }

    /** Stops a module through the agents, as the platform does when it is not being patched. */
    private static void stop(int appId, String server, String type)
    {
        // operType 2 goes through mgrAgtProcStatus, and 0 is expected back.
        assertEquals(0, post("/procStatMgr/mgrAgtProcStatus", request("appID", appId, "operType", 2,
            "operModuleID", moduleId(appId, server, type), "serverName", server, "softType", type),
            BasicResponse.class).getResult());
    }

    @BeforeClass
    public static void setUpSilentAgentsAndAnUninstalledPackage() throws Exception
    {
        addApplication(4, "s2");
        addApplication(7, "s2");
        // Application 7 also gets an APP module, which gives it three processes to move to s1.
        assertEquals(0, install(7, "s2", "APP"));
        post("/procMgr/addModule", module(7, "s2", "APP"), BasicResponse.class);
        for (Object[] server : new Object[][] {{"s2", 0}, {"s1", 1}})
        {
            assertEquals(0, post("/HaSrvCfgMgr/addServer", request("appID", 7, "serverName", server[0], "groupID", 7,
                "serverActor", server[1]), BasicResponse.class).getResult());
        }
        // Only s1's PMAP reports that it is running.
        post("/procMgr/updateStatus", "<basic-request><params><param key=\"appID\" value=\"0\"/><param key=\""
            + "serverName\" value=\"s1\"/><param key=\"moduleID\" value=\"" + moduleId(0, "s1", "PMAP") + "\"/><param"
            + " key=\"procStatus\" value=\"1\"/><param key=\"cpu\" value=\"1\"/><param key=\"mem\" value=\"1\"/>"
            + "</params></basic-request>", String.class);
        swmAgent = moduleId(4, "s2", "SWM-AGT");
        stop(4, "s2", "SWM-AGT");
        stop(7, "s2", "PMAX");

        assertEquals(0, install(4, "s2", "SYN"));
        // Right after the removal, getUninsProgress answers 0; the second test waits for it to
        // reach 100.
        assertEquals(0, post("/swmMgr/rmvSoftware", SYN_PACKAGE, BasicResponse.class).getResult());
        assertEquals(0, post("/swmMgr/getUninsProgress", SYN_PACKAGE, BasicResponse.class).getResult());
    }

    @Test
    public void silentAgentsRaiseAnAlarmOrTransferAndThePeriodicQueryGoesIdle() throws Exception
    {
        // The wait puts the window more than a minute after setup's last lstModule. In the 20 s
        // that follow, the periodic query must log its start but not report that it is running.
        Thread.sleep(70000);
        int mark = JobClient.log().length();
        Thread.sleep(20000);
        String idle = JobClient.log().substring(mark);
        assertTrue(idle.contains("qryModuleOnTime start"));
        assertFalse(idle.contains("qryModuleOnTime is running"));

        // Waits up to 660 s. The timeout runs out after 3 min plus 72 checks of 5 s, which is 540
        // s in all, so this leaves 120 s to spare.
        assertTrue(awaitLog("agent stand-in: module " + swmAgent + " is stopped and does not answer", 660));
        // Matches only the start of the alarm text: alarm 113, type 0, level 2 for application 4,
        // with the silent module and s2.
        assertTrue(awaitLog("FM stand-in: alarm AlarmModel[appId=4, alarmId=113, alarmType=0, level=2, "
            + "fields={I_MODULENO=" + swmAgent + ", SV_SERVER=s2", 60));
        String transferred = "SELECT SV_TRANSFER_TO FROM TBL_PLA_CLUSTERDYN WHERE I_APPID = 7 AND SV_TRANSFER_FROM = 's2'";
        // Polls once a second, for up to 120 s, for the transfer record of application 7 from s2.
        for (int i = 0; i < 120 && query(transferred) == null; i++)
        {
            Thread.sleep(1000);
        }
        assertEquals("s1", query(transferred));
        // All three processes of application 7 must be running on s1.
        assertEquals("3", query("SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = 7 AND SV_SERVER = 's1' AND I_STATUS = 1"));
    }

    @Test
    public void theSynchroDropsAnUninstalledPackageAndTheCommitCheckRuns() throws Exception
    {
        int progress = 0;
        // Polls once a second, for up to 300 s, until the progress reads 100.
        for (int i = 0; i < 300 && progress != 100; i++)
        {
            Thread.sleep(1000);
            progress = post("/swmMgr/getUninsProgress", SYN_PACKAGE, BasicResponse.class).getResult();
        }
        assertEquals(100, progress);
        assertTrue(awaitLog("CommitFormatDataTask start", 60));
    }
}
