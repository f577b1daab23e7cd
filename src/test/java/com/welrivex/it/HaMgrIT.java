/*
 * Runs the HA endpoints of the started webapp for application 3 and checks their answers, the rows
 * they leave in the database and the lines they write to the log. setUpApplication runs once
 * before all tests. It adds the application with an APP module on s1, configures s1 and s2 in
 * group 1 with actors 0 and 1, and posts a running heartbeat for every PMAP module of application
 * 0 so both servers count as up. The tests share this state. Each test that moves the application
 * to s2 ends by posting a type 2 transferBack from s2, and rows a test inserts by SQL are deleted
 * again.
 */
package com.welrivex.it;

import static com.welrivex.it.JobClient.addApplication;
import static com.welrivex.it.JobClient.awaitLog;
import static com.welrivex.it.JobClient.install;
import static com.welrivex.it.JobClient.log;
import static com.welrivex.it.JobClient.module;
import static com.welrivex.it.JobClient.post;
import static com.welrivex.it.JobClient.query;
import static com.welrivex.it.JobClient.request;
import static com.welrivex.it.JobClient.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

/**
 * The HA jobs of /haMgr and /HaSrvCfgMgr: application 3 runs on s1, with s2 as its redundant
 * server. Each transfer test leaves the application on s1 again.
 */
public class HaMgrIT
{
    /**
     * Used in the JSON-free requests built here; the SQL literals, TRANSFER_XML and the raw XML
     * bodies hard-code 3, so a change must be made there too.
     */
    private static final int APP = 3;

    /**
     * %s takes the server and %d the transfer type. The text is posted as a String so the XML
     * answer can be searched as text.
     */
    private static final String TRANSFER_XML = "<basic-request><params><param key=\"appID\" value=\"3\"/>"
        + "<param key=\"serverName\" value=\"%s\"/><param key=\"transferType\" value=\"%d\"/></params></basic-request>";

    /**
     * Expects 3 on the server that holds the application and 0 on the other. The three processes
     * are the PMAX and SWM-AGT added by addApplication plus the APP module added in
     * setUpApplication.
     */
    private static final String PROCESSES_ON = "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = 3 AND I_STATUS = 1 "
        + "AND SV_SERVER = ?";

    @BeforeClass
    public static void setUpApplication() throws Exception
    {
        // Waits up to 30 s for the PMAP of s1 to be logged, then adds the portal row and the PMAX
        // and SWM-AGT packages and modules.
        addApplication(APP, "s1");
        assertEquals(0, install(APP, "s1", "APP"));
        post("/procMgr/addModule", module(APP, "s1", "APP"), BasicResponse.class);
        // s1 gets actor 0 and s2 actor 1; theConfiguredServersAreQueried expects these two values
        // back.
        assertEquals(0, configure("s1", 1, 0));
        assertEquals(0, configure("s2", 1, 1));
        // the platform agents of both servers report that they run
        for (Item item : post("/procMgr/lstModule", request("appID", 0, "moduleID", -1, "serverName", "", "softType",
            "PMAP", "softName", "", "initParam", "", "isAutoQry", 0), MapListResponse.class).getItems())
        {
            // Raw XML, read as a String so the answer is not parsed. procStatus 1 is the running
            // status, the same value lstModule later shows for running modules.
            post("/procMgr/updateStatus", "<basic-request><params><param key=\"appID\" value=\"0\"/><param key=\""
                + "serverName\" value=\"" + item.get("serverName") + "\"/><param key=\"moduleID\" value=\""
                + item.get("moduleID") + "\"/><param key=\"procStatus\" value=\"1\"/><param key=\"cpu\" value=\"1\"/>"
                + "<param key=\"mem\" value=\"1\"/></params></basic-request>", String.class);
        }
    }

    /**
     * Answers the result code of addServer; 0 is expected on success.
     */
    private static int configure(String server, int group, int actor)
    {
        return post("/HaSrvCfgMgr/addServer", request("appID", APP, "serverName", server, "groupID", group,
            "serverActor", actor), BasicResponse.class).getResult();
    }

    /**
     * Answers the raw XML, whose params use single quotes, e.g. <param key='result' value='0'/>.
     */
    private static String transfer(String path, String server, int type)
    {
        return post(path, String.format(TRANSFER_XML, server, type), String.class);
    }

    @Test
    public void addServerAndRmvServerKeepTheConfiguration() throws Exception
    {
        // s3 goes into its own group 2, so it cannot be a transfer target for application 3 in
        // group 1.
        assertEquals(0, configure("s3", 2, 1));
        assertEquals("1", query("SELECT I_REDUNDANCEMASK FROM TBL_PLA_APPSERVERCFG WHERE I_APPID = 3 AND SV_SERVERNAME = 's3'"));
        // A transfer record from s3, so the test can see that rmvServer clears it together with
        // the configuration row.
        sql("INSERT INTO TBL_PLA_CLUSTERDYN VALUES (3, 's3', 's9', '2026-01-01 00:00:00', 1)");

        BasicResponse removed = post("/HaSrvCfgMgr/rmvServer", request("appID", APP, "serverName", "s3"), BasicResponse.class);
        assertEquals(0, removed.getResult());
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_APPSERVERCFG WHERE I_APPID = 3 AND SV_SERVERNAME = 's3'"));
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_CLUSTERDYN WHERE SV_TRANSFER_FROM = 's3'"));
        // Removing a server that is no longer configured still answers 0.
        assertEquals(0, post("/HaSrvCfgMgr/rmvServer", request("appID", APP, "serverName", "s3"), BasicResponse.class)
            .getResult());
    }

    @Test
    public void theConfiguredServersAreQueried() throws Exception
    {
        // getActor gives the actor in the result field, not in a param: 1 for s2.
        assertEquals(1, post("/HaSrvCfgMgr/getActor", request("appID", APP, "serverName", "s2"), BasicResponse.class)
            .getResult());
        MapListResponse sources = post("/HaSrvCfgMgr/getCfgServer", request("appID", APP, "serverActor", 0),
            MapListResponse.class);
        // s1 is the only server configured with actor 0.
        assertEquals("s1", sources.getItems().iterator().next().get("serverName"));
        MapListResponse running = post("/HaSrvCfgMgr/getAllServer", request("appID", APP), MapListResponse.class);
        assertEquals("s1", running.getItems().iterator().next().get("serverName"));

        // Records a move from s3 to s2; getSrvName for s2 should answer s3, the server it came
        // from.
        sql("INSERT INTO TBL_PLA_CLUSTERDYN VALUES (3, 's3', 's2', '2026-01-01 00:00:00', 1)");
        BasicResponse from = post("/HaSrvCfgMgr/getSrvName", request("appID", APP, "serverName", "s2"), BasicResponse.class);
        // Deleted before the assertion, so a failed check does not leave the row behind for other
        // tests.
        sql("DELETE FROM TBL_PLA_CLUSTERDYN WHERE SV_TRANSFER_FROM = 's3'");
        assertEquals("s3", from.get("serverName"));
    }

    @Test
    public void transferMovesTheApplicationToTheRedundantServer() throws Exception
    {
        MapListResponse answer = post("/haMgr/transferSvrByRequestBody", request("appID", APP, "serverName", "s1",
            "transferType", 1), MapListResponse.class);
        assertEquals(0, answer.getResult());
        // s2 is the only other server in group 1, so it is the expected destination.
        assertEquals("s2", answer.getItems().iterator().next().get("svrNameDest"));
        // The module number of application 3's APP process is read from the database to build the
        // expected log text for operType 2.
        assertTrue(awaitLog("<param key=\"operAppID\" value=\"3\"/><param key=\"operModuleID\" value=\""
            + query("SELECT I_MODULENO FROM TBL_PLA_PROCESS WHERE I_APPID = 3 AND SV_SOFTWARETYPE = 'APP'")
            + "\"/><param key=\"operType\" value=\"2\"/>", 5));
        // After the move, all three processes run on s2, and the package, transfer record and
        // server-apps rows all name s2.
        assertEquals("0", query(PROCESSES_ON, "s1"));
        assertEquals("3", query(PROCESSES_ON, "s2"));
        assertEquals("s2", query("SELECT SV_SERVERNAME FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = 3 AND SV_SOFTWARETYPE = 'APP'"));
        assertEquals("s2", query("SELECT SV_TRANSFER_TO FROM TBL_PLA_CLUSTERDYN WHERE I_APPID = 3 AND SV_TRANSFER_FROM = 's1'"));
        assertEquals("s2", query("SELECT SV_SERVER FROM TBL_PMA_SERVERAPPS WHERE I_APPID = 3"));
        assertTrue(awaitLog("application stand-in: transfer notified {appID=3, transferType=1, svrNameSrc=s1, "
            + "svrNameDest=s2}", 5));

        // A second transfer from s1, after the application has left it, answers 101. A transfer
        // from s3, which is not configured at this point, answers 107.
        assertTrue(transfer("/haMgr/transferSvr", "s1", 1).contains("<param key='result' value='101'/>"));
        assertTrue(transfer("/haMgr/transferSvr", "s3", 1).contains("<param key='result' value='107'/>"));
        // Moves the application back to s1 for the next tests; the answer is not checked.
        transfer("/haMgr/transferBack", "s2", 2);
    }

    @Test
    public void transferBackMovesTheApplicationBack() throws Exception
    {
        String there = transfer("/haMgr/transferSvr", "s1", 1);
        // The answer is passed as the assertion message so a failure shows it.
        assertTrue(there, there.contains("<param key='svrNameDest' value='s2'/><param key='result' value='0'/>"));

        String back = transfer("/haMgr/transferBack", "s2", 2);
        // transferBack reports success in a <result> element, not in a result param.
        assertTrue(back, back.contains("<result>0</result>"));
        assertEquals("3", query(PROCESSES_ON, "s1"));
        // The transfer back deletes the record of the move from s1.
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_CLUSTERDYN WHERE I_APPID = 3 AND SV_TRANSFER_FROM = 's1'"));
        // With nothing transferred, a further transfer back answers 103.
        assertTrue(transfer("/haMgr/transferBack", "s2", 2).contains("<param key='result' value='103'/>"));

        // type 2 of the transferSvr requests is a transfer back too, and is notified as one
        for (String path : new String[] {"/haMgr/transferSvr", "/haMgr/transferSvrByRequestBody"})
        {
            // Each round first moves the application to s2 through transferSvr, so the type 2
            // request on the path under test has something to move back.
            transfer("/haMgr/transferSvr", "s1", 1);
            // Only log text written after this mark counts, so the notice from an earlier round
            // cannot satisfy the check. For example, with 5000 characters logged, a match must
            // start at index 5000 or later.
            int from = log().length();
            transfer(path, "s2", 2);
            assertTrue(path, awaitLog("application stand-in: transfer notified {appID=3, transferType=2, "
                + "svrNameSrc=s2, svrNameDest=s1}", 5, from));
            assertEquals("3", query(PROCESSES_ON, "s1"));
        }
    }

    @Test
    public void restartAppsRestartsEachServersProcesses()
    {
        // One item per server; each answer item pairs a serverName with its own result.
        String both = "<map-list-request><items><item><param key=\"serverName\" value=\"s1\"/></item><item><param "
            + "key=\"serverName\" value=\"s2\"/></item></items><params><param key=\"appID\" value=\"3\"/></params>"
            + "</map-list-request>";
        Map<String, String> results = new HashMap<String, String>();
        for (Item item : post("/haMgr/restartApps", both, MapListResponse.class).getItems())
        {
            results.put(item.get("serverName"), item.get("result"));
        }
        // The results are kept per server: s1 answers 0 while s2 answers -1 in the same call.
        assertEquals("0", results.get("s1"));
        assertEquals("-1", results.get("s2"));

        // With no items at all, the call still answers 0 and lists s1 first.
        MapListResponse all = post("/haMgr/restartApps", "<map-list-request><params><param key=\"appID\" value=\"3\"/>"
            + "</params></map-list-request>", MapListResponse.class);
        assertEquals(0, all.getResult());
        assertEquals("s1", all.getItems().iterator().next().get("serverName"));
    }

    @Test
    public void getTransferLogListsTheRangeAndDelTransferFailLogRemovesARecord() throws Exception
    {
        // Uses the same pattern as transferTime, so the value read back can be compared as a
        // string.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        sql("INSERT INTO TBL_PLA_CLUSTERDYN VALUES (3, 's7', 's9', ?, 1)", now);
        // One range contains the inserted time and one ends before it; only the first should list
        // the record.
        MapListResponse inRange = post("/haMgr/getTransferLog", request("appID", APP, "serverName", "s7", "beginDate",
            "2020-01-01 00:00:00", "endDate", "2099-01-01 00:00:00"), MapListResponse.class);
        MapListResponse before = post("/haMgr/getTransferLog", request("appID", APP, "serverName", "s7", "beginDate",
            "2020-01-01 00:00:00", "endDate", "2020-01-02 00:00:00"), MapListResponse.class);
        // Deleted before the assertions, so a failed check does not leave the row behind.
        sql("DELETE FROM TBL_PLA_CLUSTERDYN WHERE SV_TRANSFER_FROM = 's7'");
        assertEquals(now, inRange.getItems().iterator().next().get("transferTime"));
        assertTrue(before.getItems().isEmpty());

        sql("INSERT INTO TBL_PLA_CLUSTER_FAIL VALUES (3, 's7', ?, 1)", now);
        assertEquals(0, post("/haMgr/delTransferFailLog", request("appID", APP, "serverName", "s7"), BasicResponse.class)
            .getResult());
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_CLUSTER_FAIL WHERE SV_SERVERNAME = 's7'"));
        // The same server under appID 0 answers -1.
        assertEquals(-1, post("/haMgr/delTransferFailLog", request("appID", 0, "serverName", "s7"), BasicResponse.class)
            .getResult());
    }

    @Test
    public void aFailedTransferIsRetriedInTheBackground() throws Exception
    {
        // the process view is open, so the periodic status query sees the processes stop
        post("/procMgr/lstModule", request("appID", APP, "moduleID", -1, "serverName", "", "softType", "",
            "softName", "", "initParam", "", "isAutoQry", 0), MapListResponse.class);
        // The background retry acts on this fail record for s1. The loop polls once a second, for
        // up to 60 s, until a transfer record from s1 appears.
        sql("INSERT INTO TBL_PLA_CLUSTER_FAIL VALUES (3, 's1', '2026-01-01 00:00:00', 1)");
        String transferred = "SELECT COUNT(1) FROM TBL_PLA_CLUSTERDYN WHERE I_APPID = 3 AND SV_TRANSFER_FROM = 's1'";
        for (int i = 0; i < 60 && "0".equals(query(transferred)); i++)
        {
            Thread.sleep(1000);
        }
        assertEquals("1", query(transferred));
        // A retry that succeeds also removes every fail record of application 3.
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_CLUSTER_FAIL WHERE I_APPID = 3"));
        // Moves the application back to s1 for the next tests.
        transfer("/haMgr/transferBack", "s2", 2);
    }

    @Test
    public void theSwitchesOfHamgrPropertiesForbidTransfers() throws Exception
    {
        // The file lies in the source tree, relative to the working directory; the test expects
        // the running webapp to apply a change to it on the next requests.
        Path switches = Paths.get("src/main/webapp/WEB-INF/conf/hamgr.properties");
        // The original bytes are written back in finally even if an assertion fails, because the
        // other transfer tests need transfers to be allowed.
        byte[] allowed = Files.readAllBytes(switches);
        try
        {
            // With both switches at 0, a transfer and a transfer back each answer 110.
            Files.write(switches, "allowMigration=0\nallowBackMigration=0\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(transfer("/haMgr/transferSvr", "s1", 1).contains("<param key='result' value='110'/>"));
            assertTrue(transfer("/haMgr/transferBack", "s2", 2).contains("<param key='result' value='110'/>"));
        }
        finally
        {
            Files.write(switches, allowed);
        }
        // Neither refused request left a transfer record.
        assertEquals("0", query("SELECT COUNT(1) FROM TBL_PLA_CLUSTERDYN WHERE I_APPID = 3"));
    }
}
