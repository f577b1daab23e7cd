/*
 * Checks that AddProcTimerTask does not cancel itself in run() when every HTTP request of its
 * RestTemplate fails. The factory throws IOException from createRequest, so every call fails
 * before anything is sent. The timer is a daemon and its first run is an hour away, so only the
 * direct run() executes the task.
 */
package com.welrivex.module.swmmgr;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class AddProcTimerTaskTest
{
    @Test
    public void anUnreachableHardwareServerKeepsTheTaskScheduled()
    {
        AddProcTimerTask task = new AddProcTimerTask();
        task.setRestTemplate(new RestTemplate(new ClientHttpRequestFactory()
        {
            public ClientHttpRequest createRequest(URI uri, HttpMethod method) throws IOException
            {
                throw new IOException("connection refused");
            }
        }));
        Timer timer = new Timer(true);
        timer.schedule(task, 3600000L, 3600000L);

        task.run();

        // a task that run() has not cancelled is still scheduled, so cancelling it now succeeds
        assertTrue(task.cancel());
        // Stops the timer's daemon thread now that the check is done.
        timer.cancel();
    }
}
