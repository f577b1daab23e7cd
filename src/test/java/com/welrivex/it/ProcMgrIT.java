/*
 * Drives the process endpoints for application 1 on s1 and checks their answers against the
 * database, the lstModule listing and the webapp's log. setUpApplication adds the application with
 * its PMAX and SWM-AGT modules, installs APP and WEB packages and adds only the APP module, which
 * leaves WEB for the addModule test. listed reads modules back through lstModule. awaitStatus
 * polls it because a module's status is filled in by the periodic query, not at once. Tests that
 * need their own modules use their own types (WEB, TMP, SQL), so the shared modules keep their
 * setup.
 */
package com.welrivex.it;

import static com.welrivex.it.JobClient.addApplication;
import static com.welrivex.it.JobClient.awaitLog;
import static com.welrivex.it.JobClient.install;
import static com.welrivex.it.JobClient.module;
import static com.welrivex.it.JobClient.post;
import static com.welrivex.it.JobClient.query;
import static com.welrivex.it.JobClient.request;
import static com.welrivex.it.JobClient.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

/** The process jobs of /procMgr and /procStatMgr, for application 1 on server s1. */
public class ProcMgrIT
{
    /**
     * The raw XML bodies and the log texts below hard-code 1, so a change must be made there too.
     */
    private static final int APP = 1;

    @BeforeClass
    public static void setUpApplication() throws Exception
    {
        // Waits for the platform agents on s1, then adds the PMAX and SWM-AGT modules that the
        // later tests look up by type.
        addApplication(APP, "s1");
        assertEquals(0, install(APP, "s1", "APP"));
        assertEquals(0, install(APP, "s1", "WEB"));
        post("/procMgr/addModule", module(APP, "s1", "APP"), BasicResponse.class);
    }

    /** The lstModule item of a module type of application 1, or null. */
    private static Item listed(String type)
    {
        // moduleID -1 and empty filters list every module of the application; the first item whose
        // softType matches is answered.
        for (Item item : post("/procMgr/lstModule", request("appID", APP, "moduleID", -1, "serverName", "",
            "softType", "", "softName", "", "initParam", "", "isAutoQry", 0), MapListResponse.class).getItems())
        {
            if (type.equals(item.get("softType")))
            {
                return item;
            }
        }
        return null;
    }

    /** Lists the modules until the type shows the status, for up to 40 s. */
    private static Item awaitStatus(String type, String status) throws InterruptedException
    {
        // The type must be listed, because item.get is called on whatever listed answers.
        Item item = listed(type);
        // Rechecks up to 40 times, 1 s apart. The last item is answered even if it never reached
        // the status, so callers assert the status themselves.
        for (int i = 0; i < 40 && !status.equals(item.get("procStatus")); i++)
        {
            Thread.sleep(1000);
            item = listed(type);
        }
        return item;
    }

    @Test
    public void addModuleAddsTheProcessAndRefusesWhatItChecks() throws Exception
    {
        // On success the result is the new module number, which is greater than 0 and is used to
        // find its row.
        BasicResponse added = post("/procMgr/addModule", module(APP, "s1", "WEB"), BasicResponse.class);
        assertTrue(added.getResult() > 0);
        assertEquals("WEB", query("SELECT SV_SOFTWARETYPE FROM TBL_PLA_PROCESS WHERE I_APPID = ? AND I_MODULENO = ?",
            APP, added.getResult()));

        // Adding WEB a second time answers -14, an unknown server -10, and DB, a type with no
        // installed package, -11.
        assertEquals(-14, post("/procMgr/addModule", module(APP, "s1", "WEB"), BasicResponse.class).getResult());
        assertEquals(-10, post("/procMgr/addModule", module(APP, "nowhere", "WEB"), BasicResponse.class).getResult());
        assertEquals(-11, post("/procMgr/addModule", module(APP, "s1", "DB"), BasicResponse.class).getResult());
    }

    @Test
    public void rmvModuleRemovesTheRow() throws Exception
    {
        // TMP is installed and added only here, so removing it affects no other test.
        assertEquals(0, install(APP, "s1", "TMP"));
        post("/procMgr/addModule", module(APP, "s1", "TMP"), BasicResponse.class);

        assertEquals(0, post("/procMgr/rmvModule", module(APP, "s1", "TMP"), BasicResponse.class).getResult());
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = ? AND SV_SOFTWARETYPE = 'TMP'", APP));
        // Removing the same module again answers -2.
        assertEquals(-2, post("/procMgr/rmvModule", module(APP, "s1", "TMP"), BasicResponse.class).getResult());
    }

    @Test
    public void lstModuleListsTheModulesAndThePeriodicQueryFillsTheirStatus() throws Exception
    {
        Item pmax = listed("PMAX");
        assertEquals("s1", pmax.get("serverName"));
        // Only the presence of cpu is checked for PMAX, since its value depends on its heartbeats.
        assertNotNull(pmax.get("cpu"));

        // APP's status and load appear only after the periodic query has run, so the test waits
        // for status 1.
        Item app = awaitStatus("APP", "1");
        assertEquals("1", app.get("procStatus"));
        assertEquals("0.10", app.get("cpu"));
        assertEquals("0.20", app.get("mem"));
    }

    @Test
    public void updateStatusTakesAHeartbeat()
    {
        String moduleId = listed("PMAX").get("moduleID");
        String heartbeat = "<basic-request><params><param key=\"appID\" value=\"1\"/><param key=\"serverName\" "
            + "value=\"s1\"/><param key=\"moduleID\" value=\"%s\"/><param key=\"procStatus\" value=\"1\"/>"
            + "<param key=\"cpu\" value=\"12.5\"/><param key=\"mem\" value=\"7.5\"/></params></basic-request>";

        // The answer is read as raw text, and success shows as result="0".
        String answer = post("/procMgr/updateStatus", String.format(heartbeat, moduleId), String.class);
        assertTrue(answer, answer.contains("result=\"0\""));
        Item pmax = listed("PMAX");
        assertEquals("1", pmax.get("procStatus"));
        assertEquals("12.5", pmax.get("cpu"));
        assertEquals("7.5", pmax.get("mem"));

        // Module 999 is not a module of the application, so the heartbeat is not answered with
        // result="0".
        answer = post("/procMgr/updateStatus", String.format(heartbeat, 999), String.class);
        assertFalse(answer, answer.contains("result=\"0\""));
    }

    @Test
    public void lstSftTypeAndLstServersListTheApplicationsTypesAndServers()
    {
        String types = post("/procMgr/lstSftType", request("appID", APP), String.class);
        assertTrue(types, types.contains("<item>PMAX</item>") && types.contains("<item>APP</item>"));
        String servers = post("/procMgr/lstServers", request("appID", APP), String.class);
        // s1 must be the only server listed.
        assertTrue(servers, servers.contains("result=\"0\"><items><item>s1</item></items>"));
    }

    @Test
    public void queryProcInfoReadsTheModuleFromTheDatabase()
    {
        String moduleId = listed("APP").get("moduleID");
        // The lookup is by moduleID only, with the other filters empty; exactly one item is
        // expected.
        MapListResponse answer = post("/procMgr/queryProcInfo", request("appID", APP, "moduleID", moduleId,
            "serverName", "", "softType", "", "softName", "", "initParam", ""), MapListResponse.class);
        assertEquals(1, answer.getItems().size());
        assertEquals("APP.tar.gz", answer.getItems().iterator().next().get("softName"));
    }

    @Test
    public void queryProcStatusGivesTheStatusOfOneModule() throws Exception
    {
        // Waits for status 1 first, so the answer reflects a status the periodic query has already
        // filled in.
        String moduleId = awaitStatus("APP", "1").get("moduleID");
        BasicResponse answer = post("/procMgr/queryProcStatus", request("appID", APP, "moduleID", moduleId),
            BasicResponse.class);
        assertEquals("1", answer.get("status"));
    }

    @Test
    public void reloadProcDataTakesInARowWrittenBySql() throws Exception
    {
        // A row written straight to the table stays out of lstModule until reloadProcData reads it
        // in.
        sql("INSERT INTO TBL_PLA_PROCESS(SV_SERVER, I_APPID, I_MODULENO, SV_SOFTWARETYPE, SV_SOFTWAREDESC, "
            + "SV_SOFTWARENAME, SV_STARTPARAM, I_STATUS) VALUES ('s1', ?, 77, 'SQL', 'sql', 'sql.tar.gz', '-s', 1)", APP);
        assertNull(listed("SQL"));
        assertEquals(0, post("/procMgr/reloadProcData", request(), BasicResponse.class).getResult());
        assertEquals("77", listed("SQL").get("moduleID"));
    }

    @Test
    public void operFmtCommitsToConfigurationManagement() throws Exception
    {
        // The answer is not checked; only the commit in the log shows that the call worked.
        post("/procMgr/operFmt", request(), String.class);
        assertTrue(awaitLog("CM stand-in: commit of", 5));
    }

    @Test
    public void sendAlarmSendsAResumeAlarmWithItsFields() throws Exception
    {
        // The expected alarm fields include the module number of SWM-AGT, so it is read first.
        String moduleId = listed("SWM-AGT").get("moduleID");
        BasicResponse answer = post("/procMgr/sendAlarm", request("appID", APP, "serverName", "s1", "softType",
            "SWM-AGT"), BasicResponse.class);
        assertEquals(0, answer.getResult());
        assertTrue(awaitLog("alarmId=113, alarmType=1, level=2, fields={I_MODULENO=" + moduleId
            + ", SV_SERVER=s1, SV_SOFTWARENAME=SWM-AGT.tar.gz, SV_SOFTWARETYPE=SWM-AGT", 5));
    }

    @Test
    public void sendCmdToCepSendsThePackagesToEachModule() throws Exception
    {
        String pmax = listed("PMAX").get("moduleID");
        String swm = listed("SWM-AGT").get("moduleID");
        // The two file items and the two module items share one item list, and appID, srcPath and
        // desPath are params.
        String body = "<map-list-request><items><item><param key=\"fileName\" value=\"a.tar.gz\"/></item>"
            + "<item><param key=\"fileName\" value=\"b.tar.gz\"/></item><item><param key=\"moduleID\" value=\"" + pmax
            + "\"/></item><item><param key=\"moduleID\" value=\"" + swm + "\"/></item></items><params><param "
            + "key=\"appID\" value=\"1\"/><param key=\"srcPath\" value=\"/src\"/><param key=\"desPath\" "
            + "value=\"/dst\"/></params></map-list-request>";

        // No items come back. Each module must then log a two-item request whose first item is
        // a.tar.gz.
        assertTrue(post("/procMgr/sendCMDToCEP", body, MapListResponse.class).getItems().isEmpty());
        for (String module : new String[] {pmax, swm})
        {
            assertTrue(awaitLog("app 1 module " + module + " pid 218 received <?xml version='1.0' ?><map-list-request>"
                + "<items itemcount=\"2\" itemtype= \"4\"><item><param key=\"appid\" value=\"1\"/><param key=\"pkgName\" "
                + "value=\"a.tar.gz\"/>", 5));
        }
    }

    @Test
    public void sendUpdateCmdToCepSendsToTheSwmAgentsOfTheApplicationsOwnTable() throws Exception
    {
        // Rows of the PMS schema's own table, for application 10. Only the SWM-AGT modules 51 and
        // 52 should receive the command, not the PMAX module 53.
        sql("INSERT INTO PMS.TBL_PLA_PROCESS VALUES (51, 'SWM-AGT'), (52, 'SWM-AGT'), (53, 'PMAX')");
        BasicResponse answer = post("/procMgr/sendUpdateCMDToCEP", request("iAppID", 10, "strSoftwareType", "APP"),
            BasicResponse.class);
        // Here the result comes back as a param named result, not as the result code.
        assertEquals("0", answer.get("result"));
        assertTrue(awaitLog("app 10 module 51 pid 218", 5));
        assertTrue(awaitLog("app 10 module 52 pid 218", 5));
        assertFalse(JobClient.log().contains("app 10 module 53 pid"));
    }

    @Test
    public void mgrProcStatusStopsAndStartsAProcessThroughTheAgent() throws Exception
    {
        // operType 2 stops the process and status 2 is awaited; operType 1 then starts it again
        // and status 1 is awaited, which leaves APP running for other tests.
        String moduleId = awaitStatus("APP", "1").get("moduleID");
        BasicResponse stop = post("/procStatMgr/mgrProcStatus", request("appID", APP, "operType", 2, "operModuleID",
            moduleId, "serverName", "s1", "softType", "APP"), BasicResponse.class);
        assertEquals(0, stop.getResult());
        assertEquals("2", awaitStatus("APP", "2").get("procStatus"));

        BasicResponse start = post("/procStatMgr/mgrProcStatus", request("appID", APP, "operType", 1,
            "operModuleID", moduleId, "serverName", "s1", "softType", "APP"), BasicResponse.class);
        assertEquals(0, start.getResult());
        assertEquals("1", awaitStatus("APP", "1").get("procStatus"));
    }

    @Test
    public void mgrAgtStatusForwardsTheAgentsAndRefusesThePlatformAgents() throws Exception
    {
        // With operModuleID -1, the log shows mgrAgtProcStatus called with the listed PMAX
        // module's number.
        BasicResponse answer = post("/procStatMgr/mgrAgtStatus", request("appID", APP, "operModuleID", -1,
            "operType", 1, "serverName", "s1", "softType", "PMAX"), BasicResponse.class);
        assertEquals(0, answer.getResult());
        assertTrue(awaitLog("mgrAgtProcStatus: appID[1], operModuleID[" + listed("PMAX").get("moduleID")
            + "], operType[1], serverName[s1], softType[PMAX]", 5));

        // Both paths refuse the PMAP and SWMP-AGT types of application 0 with -1 and a fixed
        // description.
        for (String path : new String[] {"/procStatMgr/mgrAgtStatus", "/procStatMgr/mgrAgtProcStatus"})
        {
            for (String type : new String[] {"PMAP", "SWMP-AGT"})
            {
                answer = post(path, request("appID", 0, "operModuleID", -1, "operType", 1, "serverName", "s1",
                    "softType", type), BasicResponse.class);
                assertEquals(-1, answer.getResult());
                assertEquals("The type is wrong of software.", answer.getResultDesc());
            }
        }
    }

    @Test
    public void checkProcStatusComparesTheCachedStatus() throws Exception
    {
        String moduleId = awaitStatus("APP", "1").get("moduleID");
        // A matching status (1) answers 0, and a different one (2) answers -1.
        assertEquals(0, post("/procStatMgr/checkProcStatus", request("appID", APP, "operModuleID", moduleId,
            "checkStatus", 1, "serverName", "s1", "softType", "APP"), BasicResponse.class).getResult());
        assertEquals(-1, post("/procStatMgr/checkProcStatus", request("appID", APP, "operModuleID", moduleId,
            "checkStatus", 2, "serverName", "s1", "softType", "APP"), BasicResponse.class).getResult());
    }
}
