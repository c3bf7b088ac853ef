/*
 * Checks the event upload against a local HttpServer that answers with a fixed status. An accepted
 * send clears the kept events to [], a failed send keeps them, and with tracking off nothing is
 * stored or sent.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class NetworkTest extends AppTest {
    /**
     * Filled from the server side while the test thread reads it, hence a copy-on-write list.
     */
    List<String> bodies = new CopyOnWriteArrayList<>();

    @Test
    public void anOptedInStartSendsTheKeptEventsAndDropsThemOnceAccepted() throws Exception {
        prefs().edit().putBoolean(Data.Tracking, true).commit();
        HttpServer server = server(200, bodies);
        home();
        until(() -> prefs().getString(Data.Events, "").equals("[]"));
        server.stop(0);
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0).contains("APPLICATION_OPEN"));
        assertTrue(bodies.get(0).contains(prefs().getString(Data.AppInstance, "none")));
        assertEquals("[]", prefs().getString(Data.Events, ""));
    }

    @Test
    public void aFailedSendKeepsTheEvents() throws Exception {
        prefs().edit().putBoolean(Data.Tracking, true).commit();
        HttpServer server = server(500, bodies);
        home();
        until(() -> !bodies.isEmpty());
        // Gives the app time to handle the 500 answer before the events are read.
        Thread.sleep(200);
        server.stop(0);
        assertTrue(prefs().getString(Data.Events, "").contains("APPLICATION_OPEN"));
    }

    @Test
    public void nothingIsKeptOrSentWhileOptedOut() throws Exception {
        HttpServer server = server(200, bodies);
        home();
        click(Util.master.home.main, "meeting");
        Thread.sleep(200);
        server.stop(0);
        assertTrue(bodies.isEmpty());
        // The none default comes back only if the events key was never written.
        assertEquals("none", prefs().getString(Data.Events, "none"));
    }
}
