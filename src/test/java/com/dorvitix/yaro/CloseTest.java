/*
 * Starts a local HTTP server, then checks that CloseWatch, which the app starts at launch, stops
 * itself on task removal and posts one authorized close request once the notify channel's
 * "session" call has given it a token and host.
 */
package com.dorvitix.yaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Closing the chat session when the task is removed; a JDK server on 127.0.0.1 stands in for
// the chat server.
public class CloseTest extends DartSide
{
    @Test
    public void removingTheTaskClosesTheSession() throws Exception
    {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 takes any free port; the handler records the method and the Authorization header
        // and answers 204, where -1 means no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/session/close", exchange ->
        {
            received.add(exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try
        {
            Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(CloseWatch.class.getName(), watch.getComponent().getClassName());

            CloseWatch idle = Robolectric.buildService(CloseWatch.class, watch).create().get();
            // Before any session call, this removal stops the service and sends no request, or the
            // first poll below would not see t-1.
            idle.onTaskRemoved(null);
            assertTrue(shadowOf(idle).isStoppedBySelf());

            call(NOTIFY, "session", Map.of("token", "t-1",
                "host", "http://127.0.0.1:" + server.getAddress().getPort()));
            // This CloseWatch is built after the session call, so it picks up the token and host
            // held in CloseWatch's statics.
            CloseWatch closing = Robolectric.buildService(CloseWatch.class, watch).create().get();
            closing.onTaskRemoved(null);
            assertEquals("POST Bearer t-1", received.poll(10, TimeUnit.SECONDS));
            // stopSelf follows the request, so the test waits up to 100 × 50 ms, about 5 s, for
            // it.
            for (int i = 0; i < 100 && !shadowOf(closing).isStoppedBySelf(); i++)
            {
                Thread.sleep(50);
            }
            assertTrue(shadowOf(closing).isStoppedBySelf());
            // No second request came in.
            assertNull(received.poll());
        }
        finally
        {
            server.stop(0);
        }
    }
}
