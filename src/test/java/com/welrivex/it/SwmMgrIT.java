/*
 * Exercises the /swmMgr jobs over HTTP: each test posts requests through JobClient and checks the
 * result code of the answer. It then confirms the effect by reading tables with query, changing
 * them with sql, or waiting for a log line with awaitLog. The tests share one database and one
 * log. Each works on its own software types (APP, TMP, DB, LST, WEB) or applications (5, 6, 0), so
 * the counts one test asserts are not changed by another. Several tests rely on the rows that
 * setUpApplication leaves for application 2 on server s1, such as its PMAX package.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

/** The software jobs of /swmMgr, for application 2 on server s1. */
public class SwmMgrIT
{
    /**
     * Application used by most tests; tests that need a separate application or the platform use
     * 5, 6 or 0 instead.
     */
    private static final int APP = 2;

    /**
     * Parameters are application ID, server name and software type, in that order. Callers may
     * append further AND conditions, as the patch test does with the package name. query gives the
     * count back as a string, hence the comparisons with "0" and "1".
     */
    private static final String COUNT_PACKAGES =
        "SELECT COUNT(1) FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SERVERNAME = ? AND SV_SOFTWARETYPE = ?";

    /**
     * Runs once before all tests of the class, so its rows persist across them.
     * addSoftwareInstallsAndRefusesWhatItChecks asserts that afterwards application 2 has one PMAX
     * package and one TBL_PMA_SERVERAPPS row on s1.
     */
    @BeforeClass
    public static void setUpApplication() throws Exception
    {
        addApplication(APP, "s1");
    }

    /**
     * Builds a request for application 2 on s1 whose softName is the type plus ".tar.gz". The
     * array more holds key/value pairs with each value turned into a string, so packageOf("WEB",
     * "progress", 100) adds progress="100". An odd-length more throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static BasicRequest packageOf(String type, Object... more)
    {
        BasicRequest request = request("appID", APP, "serverName", "s1", "softType", type, "softName", type + ".tar.gz");
        for (int i = 0; i < more.length; i += 2)
        {
            request.put((String) more[i], String.valueOf(more[i + 1]));
        }
        return request;
    }

    /**
     * Gives back only the result code, for jobs whose other answer fields the test ignores.
     */
    private static int answer(String path, BasicRequest request)
    {
        return post(path, request, BasicResponse.class).getResult();
    }

    @Test
    public void addSoftwareInstallsAndRefusesWhatItChecks() throws Exception
    {
        assertEquals("1", query(COUNT_PACKAGES, APP, "s1", "PMAX"));
        assertEquals("1", query("SELECT COUNT(1) FROM TBL_PMA_SERVERAPPS WHERE I_APPID = ? AND SV_SERVER = 's1'", APP));

        // The first install of APP gives 0 and one package row. Repeating it gives -15, and
        // installing on a server the application does not have gives -10.
        assertEquals(0, install(APP, "s1", "APP"));
        assertEquals("1", query(COUNT_PACKAGES, APP, "s1", "APP"));
        assertEquals(-15, install(APP, "s1", "APP"));
        assertEquals(-10, install(APP, "nowhere", "APP"));
        // The log must hold no package-list line; the assertion message gives the reason.
        assertFalse("omecm sends no package list", JobClient.log().contains("installed packages of"));
    }

    @Test
    public void aPatchInstallsReKeysTheServerAndTheSoftwareServerIsTold() throws Exception
    {
        // The record key is read before the patch so the test can see that the patch replaced it.
        String key = query("SELECT SV_RECKEY FROM TBL_PMA_SERVERAPPS WHERE I_APPID = ? AND SV_SERVER = 's1'", APP);
        // patchFlag 1 marks this SWM-AGT install as a patch, and the package row is kept under the
        // patch file's name, which the next query checks.
        assertEquals(0, answer("/swmMgr/addSoftware", request("appID", APP, "serverName", "s1", "softType", "SWM-AGT",
            "softName", "SWMAGTSPC002.tar.gz", "initParam", "-p", "patchFlag", 1)));
        assertEquals("1", query(COUNT_PACKAGES + " AND SV_PKGNAME = 'SWMAGTSPC002.tar.gz'", APP, "s1", "SWM-AGT"));
        assertNotEquals(key, query("SELECT SV_RECKEY FROM TBL_PMA_SERVERAPPS WHERE I_APPID = ? AND SV_SERVER = 's1'", APP));

        // These rows describe patch SPC002 for application 2 and list DBSPC002.tar.gz as a DB
        // patch package. The test then expects the DB install to be logged as a patch of
        // DBSPC002.tar.gz with softVersion SPC002, not as DB.tar.gz.
        sql("INSERT INTO SOFTWARE.TBL_SWM_CPATCHOPRDESC VALUES (?, 'SPC002', 2)", APP);
        sql("INSERT INTO INSTALL.TBL_INS_PACKAGELIST VALUES ('DBSPC002.tar.gz', 'DB', 'patch', 'app2', 'V2.0SPC002')");
        assertEquals(0, install(APP, "s1", "DB"));
        assertTrue(awaitLog("software stand-in: patch installed {appID=2, serverName=s1, softType=DB, "
            + "softName=DBSPC002.tar.gz, softVersion=SPC002}", 5));
    }

    @Test
    public void rmvSoftwareUninstallsAndKeepsAnAgentWhileProcessesRemain() throws Exception
    {
        // A TMP package installed and then removed with patchFlag 0 leaves no row.
        assertEquals(0, install(APP, "s1", "TMP"));
        assertEquals(0, answer("/swmMgr/rmvSoftware", packageOf("TMP", "patchFlag", 0)));
        assertEquals("0", query(COUNT_PACKAGES, APP, "s1", "TMP"));

        // Application 5 on s2 gets its own APP package and APP module, so the PMAX refusals below
        // are tested apart from application 2.
        addApplication(5, "s2");
        assertEquals(0, install(5, "s2", "APP"));
        post("/procMgr/addModule", module(5, "s2", "APP"), BasicResponse.class);
        BasicRequest pmax = request("appID", 5, "serverName", "s2", "softType", "PMAX", "softName", "PMAX.tar.gz",
            "patchFlag", 0);
        // With the APP module still present, removing PMAX is refused with -18. After the PMAX
        // module is removed, it is refused with -19. In both cases the PMAX package row stays.
        assertEquals(-18, answer("/swmMgr/rmvSoftware", pmax));
        post("/procMgr/rmvModule", module(5, "s2", "PMAX"), BasicResponse.class);
        assertEquals(-19, answer("/swmMgr/rmvSoftware", pmax));
        assertEquals("1", query(COUNT_PACKAGES, 5, "s2", "PMAX"));
    }

    @Test
    public void isSftExistTellsWhetherAPackageIsInstalled()
    {
        // 0 means the package is recorded; a type never installed gives -11.
        assertEquals(0, answer("/swmMgr/isSftExist", packageOf("PMAX")));
        assertEquals(-11, answer("/swmMgr/isSftExist", packageOf("NONE")));
    }

    @Test
    public void lstInstallSftAndInstallSftListListWhatIsInstalled()
    {
        assertEquals(0, install(APP, "s1", "LST"));
        // Empty serverName, softType and softName make this list every package of application 2. A
        // type listed twice keeps the server of its last item in the map.
        MapListResponse listed = post("/swmMgr/lstInstallSft", request("appID", APP, "serverName", "", "softType", "",
            "softName", ""), MapListResponse.class);
        Map<String, String> types = new HashMap<String, String>();
        for (Item item : listed.getItems())
        {
            types.put(item.get("softType"), item.get("serverName"));
        }
        assertEquals("s1", types.get("PMAX"));
        assertEquals("s1", types.get("LST"));

        Map<String, String> apps = new HashMap<String, String>();
        // The empty request lists packages of every application, keyed here by file name:
        // PMAP_V1.0.tar.gz belongs to application 0 and LST.tar.gz to application 2.
        for (Item item : post("/swmMgr/installSftList", request(), MapListResponse.class).getItems())
        {
            apps.put(item.get("pkgFileName"), item.get("appId"));
        }
        assertEquals("0", apps.get("PMAP_V1.0.tar.gz"));
        assertEquals(String.valueOf(APP), apps.get("LST.tar.gz"));
    }

    @Test
    public void progressIsKeptAnd100MarksThePackageInstalled() throws Exception
    {
        assertEquals(0, install(APP, "s1", "WEB"));
        // Reporting progress 100 makes getInsProgress give 100 as its result code and sets
        // I_INSTALLSTATUS to 1.
        assertEquals(0, answer("/swmMgr/updateInsGress", packageOf("WEB", "progress", 100)));
        assertEquals(100, answer("/swmMgr/getInsProgress", packageOf("WEB")));
        assertEquals("1", query("SELECT I_INSTALLSTATUS FROM TBL_PLA_APPLDSFPKG WHERE I_APPID = ? AND SV_SOFTWARETYPE = 'WEB'", APP));

        // Uninstall progress is kept apart from install progress. Progress for a package never
        // installed is refused with -1.
        assertEquals(0, answer("/swmMgr/updateUninsGress", packageOf("WEB", "progress", 30)));
        assertEquals(30, answer("/swmMgr/getUninsProgress", packageOf("WEB")));
        assertEquals(-1, answer("/swmMgr/updateInsGress", packageOf("NONE", "progress", 10)));

        // For the PMAX agent with operType 1, the progress comes back as a "progress" field of the
        // answer rather than as the result code.
        BasicResponse agent = post("/swmMgr/getPlaSoftInstProgress", packageOf("PMAX", "operType", 1), BasicResponse.class);
        assertEquals("100", agent.get("progress"));
    }

    @Test
    public void theApplicationServerRowIsAddedRemovedReKeyedAndMoved() throws Exception
    {
        // Counts the application-server rows of application 6 on the server given as the
        // parameter.
        String row = "SELECT COUNT(1) FROM TBL_PMA_SERVERAPPS WHERE I_APPID = 6 AND SV_SERVER = ?";
        // MERGE with KEY(I_APPID) inserts or replaces the view row, so application 6 exists with
        // version V6.0 before addPmax asks for it.
        sql("MERGE INTO PORTAL.VIEW_APPINSTANCE KEY(I_APPID) VALUES (6, 'app6', 'V6.0')");
        // The row is added on s1, given a new record key, moved to s2 with updateAppSvr and
        // removed there; each step is checked by its count or key.
        assertEquals(0, answer("/swmMgr/addPmax", request("appID", 6, "serverName", "s1", "softVersion", "V6.0")));
        assertEquals("1", query(row, "s1"));
        String key = query("SELECT SV_RECKEY FROM TBL_PMA_SERVERAPPS WHERE I_APPID = 6");
        assertEquals(0, answer("/swmMgr/updateAppRecKey", request("appID", 6, "serverName", "s1")));
        assertNotEquals(key, query("SELECT SV_RECKEY FROM TBL_PMA_SERVERAPPS WHERE I_APPID = 6"));
        assertEquals(0, answer("/swmMgr/updateAppSvr", request("appID", 6, "svrNameSrc", "s1", "svrNameDest", "s2",
            "tagFormat", 1)));
        assertEquals("1", query(row, "s2"));
        assertEquals(0, answer("/swmMgr/rmvPmax", request("appID", 6, "serverName", "s2")));
        assertEquals("0", query(row, "s2"));
        // Removing the row must register TBL_PMA_SERVERAPPS with operation 2 for commit, a line
        // that ConfigService.regOperateTable logs.
        assertTrue(awaitLog("CM stand-in: registered table TBL_PMA_SERVERAPPS, operation 2", 5));

        // An empty server name is refused with -1.
        assertEquals(-1, answer("/swmMgr/updateAppRecKey", request("appID", 6, "serverName", "")));
    }

    @Test
    public void thePlatformAgentsOfAServerAreRemovedAndAddedAgain() throws Exception
    {
        // Waits until start-up work has added the platform agents on s3. The pre-check refuses s1
        // with -20 and passes s3.
        assertTrue(awaitLog("add PMAP on server(s3) success", 30));
        assertEquals(-20, answer("/swmMgr/preRmvPmapAndSwap", request("srv_identifiers", "s1")));
        assertEquals(0, answer("/swmMgr/preRmvPmapAndSwap", request("srv_identifiers", "s3")));

        // Counts the processes of application 0 on s3: none after removal, and 2 after adding
        // back, along with the SWMP-AGT package row.
        String agents = "SELECT COUNT(1) FROM TBL_PLA_PROCESS WHERE I_APPID = 0 AND SV_SERVER = 's3'";
        assertEquals(0, answer("/swmMgr/rmvPmapAndSwmp", request("srv_identifiers", "s3")));
        assertEquals("0", query(agents));
        assertEquals("0", query(COUNT_PACKAGES, 0, "s3", "PMAP"));
        assertEquals(0, answer("/swmMgr/addPmapAndSwmp", request("srv_identifiers", "s3", "srv_id", 3)));
        assertEquals("2", query(agents));
        assertEquals("1", query(COUNT_PACKAGES, 0, "s3", "SWMP-AGT"));
    }

    @Test
    public void submitSoftOperAndSubmitPmaFormatCommit() throws Exception
    {
        // Log length before the calls, so only lines written after them are searched.
        int mark = JobClient.log().length();
        assertEquals(0, answer("/swmMgr/submitSoftOper", request()));
        assertEquals(0, answer("/swmMgr/submitPmaFormat", request()));
        // The commit line is looked for only after a half-second pause, which gives a commit
        // logged after the answers time to appear.
        Thread.sleep(500);
        assertTrue(JobClient.log().substring(mark).contains("CM stand-in: commit of"));
    }

    @Test
    public void reloadSftDataTakesInAPackageWrittenBySql() throws Exception
    {
        // The row is written directly by SQL with installed status 1. getInsProgress gives -1
        // until reloadSftData reads the row in, and 100 after.
        sql("INSERT INTO TBL_PLA_APPLDSFPKG(I_APPID, SV_SERVERNAME, SV_SOFTWARETYPE, SV_PKGNAME, SV_SRVPATH, "
            + "SV_INSTALLPARAM, I_INSTALLSTATUS, SV_RECKEY, I_STATUS, I_RESERVE1) VALUES (?, 's2', 'SQL', 'SQL.tar.gz', "
            + "'/', '', 1, 'k', 1, 0)", APP);
        BasicRequest sqlPackage = request("appID", APP, "serverName", "s2", "softType", "SQL", "softName", "SQL.tar.gz");
        assertEquals(-1, answer("/swmMgr/getInsProgress", sqlPackage));
        assertEquals(0, answer("/swmMgr/reloadSftData", request()));
        assertEquals(100, answer("/swmMgr/getInsProgress", sqlPackage));

        // The answer is read as raw XML and must name both servers in value attributes.
        String servers = post("/swmMgr/getAllServerName", request(), String.class);
        assertTrue(servers, servers.contains("value=\"s1\"") && servers.contains("value=\"s2\""));
    }

    @Test
    public void softLoadStatusIsGivenBackAndIs1ForAServerNeverSet()
    {
        // A load status set for s1 is given back; s9 was never set and gives 1.
        assertEquals(0, answer("/swmMgr/softLoadStatus", request("serverName", "s1", "LoadStatus", 0)));
        assertEquals("0", post("/swmMgr/getLoadStatus", request("serverName", "s1"), BasicResponse.class).get("LoadStatus"));
        assertEquals("1", post("/swmMgr/getLoadStatus", request("serverName", "s9"), BasicResponse.class).get("LoadStatus"));
    }

    @Test
    public void packageNamesRecordKeyAndVersion() throws Exception
    {
        // Only the first listed item is checked, which works because PMAX has one package for
        // application 2 on s1.
        MapListResponse names = post("/swmMgr/getSftPkgName", packageOf("PMAX"), MapListResponse.class);
        assertEquals("PMAX.tar.gz", names.getItems().iterator().next().get("softName"));

        // getSoftTime takes no application ID and must give the same reckey as the PMAP row for s1
        // in TBL_PLA_APPLDSFPKG.
        String key = query("SELECT SV_RECKEY FROM TBL_PLA_APPLDSFPKG WHERE SV_SERVERNAME = 's1' AND SV_SOFTWARETYPE = 'PMAP'");
        assertEquals(key, post("/swmMgr/getSoftTime", request("serverName", "s1", "softType", "PMAP"),
            BasicResponse.class).get("reckey"));

        // Application 2's version comes back in the appVersion field.
        assertEquals("V2.0", post("/swmMgr/getVersionByApp", request("appID", APP), BasicResponse.class).get("appVersion"));
    }
}
