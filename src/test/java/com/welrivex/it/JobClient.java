package com.welrivex.it;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;

/**
 * What the job tests share: XML posts to the started webapp, and SQL on its database, as a client
 * and a person would.
 */
final class JobClient
{
    static final String BASE = "http://localhost:" + System.getProperty("omecm.port", "8080") + "/omecm";

    private static final RestTemplate REST = new RestTemplate();

    private JobClient()
    {
    }

    /** Posts a request object, or a String as raw XML, and reads the answer as the given type. */
    static <T> T post(String path, Object body, Class<T> answer)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_XML);
        return REST.postForObject(BASE + path, new HttpEntity<Object>(body, headers), answer);
    }

    /** A basic-request of key, value pairs. */
    static BasicRequest request(Object... keyValues)
    {
        BasicRequest request = new BasicRequest();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            request.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return request;
    }

    /**
     * Sets up an application as a person would, once the platform agents are on the server: its
     * portal row, PMAX and SWM-AGT installed on the server and their processes added.
     */
    static void addApplication(int appId, String server) throws Exception
    {
        if (!awaitLog("add PMAP on server(" + server + ") success", 30))
        {
            throw new IllegalStateException("no platform agents on " + server);
        }
        sql("MERGE INTO PORTAL.VIEW_APPINSTANCE KEY(I_APPID) VALUES (?, ?, 'V2.0')", appId, "app" + appId);
        for (String type : new String[] {"PMAX", "SWM-AGT"})
        {
            install(appId, server, type);
            post("/procMgr/addModule", module(appId, server, type), BasicResponse.class);
        }
    }

    /** Installs a package named after its type; answers the result. */
    static int install(int appId, String server, String type)
    {
        return post("/swmMgr/addSoftware", request("appID", appId, "serverName", server, "softType", type,
            "softName", type + ".tar.gz", "initParam", "-p", "patchFlag", 0), BasicResponse.class).getResult();
    }

    /** An addModule or rmvModule request for the package that install gives. */
    static BasicRequest module(int appId, String server, String type)
    {
        return request("appID", appId, "serverName", server, "softType", type, "softName", type + ".tar.gz",
            "softDesc", type, "initParam", "-p");
    }

    static Connection db() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty("omecm.db.url"), "sa", "");
    }

    /** Runs an update and gives its count. */
    static int sql(String sql, Object... args) throws SQLException
    {
        try (Connection connection = db(); PreparedStatement statement = prepare(connection, sql, args))
        {
            return statement.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    static String query(String sql, Object... args) throws SQLException
    {
        try (Connection connection = db(); PreparedStatement statement = prepare(connection, sql, args);
            ResultSet rows = statement.executeQuery())
        {
            return rows.next() ? rows.getString(1) : null;
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... args) throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
        {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    /** The webapp's log as written so far. */
    static String log() throws IOException
    {
        return new String(Files.readAllBytes(Paths.get("target/logs/omecm.log")), StandardCharsets.UTF_8);
    }

    /** Waits up to the given seconds for the log to hold the text. */
    static boolean awaitLog(String text, int seconds) throws Exception
    {
        return awaitLog(text, seconds, 0);
    }

    /** Waits up to the given seconds for the log to hold the text past its first characters. */
    static boolean awaitLog(String text, int seconds, int from) throws Exception
    {
        for (int i = 0; i < seconds * 4; i++)
        {
            if (log().indexOf(text, from) >= 0)
            {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }
}
