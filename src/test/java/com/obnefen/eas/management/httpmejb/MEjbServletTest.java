/*
 * Starts the server on a free port and posts Java-serialized argument arrays to /mejb, checking
 * the reply for a working operation and for one that fails inside the MBean, and that a bad object
 * name or a wrongly typed argument throws IOException.
 */
package com.obnefen.eas.management.httpmejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnefen.eas.web.container.Main;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.management.MBeanException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

/**
 * Calls MEjbServlet over HTTP as a client does.
 */
public class MEjbServletTest {

    @Test
    public void invokesOperations() throws Exception {
        Server server = Main.start(0);
        try {
            String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/mejb?objectName=";
            String logging = url + "java.util.logging:type=Logging&signature=java.lang.String&operationName=";
            // Under default logging settings the root logger, named by the empty string, has level
            // INFO.
            assertEquals("INFO", call(logging + "getLoggerLevel", new Object[] {""}));

            // The signature parameter appears twice, once per String argument, and an unknown
            // logger name is expected to come back as a returned MBeanException rather than an
            // HTTP error.
            Object result = call(logging + "setLoggerLevel&signature=java.lang.String", new Object[] {"no.such.logger", "INFO"});
            assertTrue(((MBeanException) result).getCause() instanceof IllegalArgumentException);

            try {
                call(url + "malformed&operationName=gc", new Object[0]);
                fail();
            } catch (IOException expected) {
            }
            try {
                // A File is serializable, so the request body is written, but it does not match
                // the declared String type.
                call(logging + "getLoggerLevel", new Object[] {new java.io.File("")});
                fail();
            } catch (IOException expected) {
            }
        } finally {
            server.stop();
        }
    }

    private static Object call(String url, Object[] params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
        out.writeObject(params);
        out.close();
        // getInputStream throws IOException when the server answers with an error status, which
        // the failing cases above rely on.
        return new ObjectInputStream(connection.getInputStream()).readObject();
    }
}
