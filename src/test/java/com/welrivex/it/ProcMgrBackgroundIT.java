package com.welrivex.it;

import static com.welrivex.it.JobClient.addApplication;
import static com.welrivex.it.JobClient.awaitLog;
import static com.welrivex.it.JobClient.post;
import static com.welrivex.it.JobClient.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

/**
 * The process watch in the background: an agent module that sends no heartbeat and does not
 * answer its search raises an alarm once its timeout count runs out (3 min after the start, then
 * 72 checks of 5 s), and the periodic query goes idle a minute after the last lstModule.
 */
public class ProcMgrBackgroundIT
{
    private static final int APP = 4;

    @Test
    public void aSilentAgentRaisesAnAlarmAndThePeriodicQueryGoesIdle() throws Exception
    {
        addApplication(APP, "s2");
        String swmAgent = null;
        for (Item item : post("/procMgr/lstModule", request("appID", APP, "moduleID", -1, "serverName", "",
            "softType", "SWM-AGT", "softName", "", "initParam", "", "isAutoQry", 0), MapListResponse.class).getItems())
        {
            swmAgent = item.get("moduleID");
        }
        BasicResponse stop = post("/procStatMgr/mgrAgtStatus", request("appID", APP, "operType", 2, "operModuleID",
            swmAgent, "serverName", "s2", "softType", "SWM-AGT"), BasicResponse.class);
        assertEquals(0, stop.getResult());

        assertTrue(awaitLog("agent stand-in: module " + swmAgent + " is stopped and does not answer", 660));
        assertTrue(awaitLog("FM stand-in: alarm AlarmModel[appId=4, alarmId=113, alarmType=0, level=2, "
            + "fields={I_MODULENO=" + swmAgent + ", SV_SERVER=s2", 60));

        int mark = JobClient.log().length();
        Thread.sleep(20000);
        String idle = JobClient.log().substring(mark);
        assertTrue(idle.contains("qryModuleOnTime start"));
        assertFalse(idle.contains("qryModuleOnTime is running"));
    }
}
