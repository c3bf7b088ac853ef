/*
 * Runs the registration page that an unregistered user reaches after the splashes. Codes are
 * submitted as register?code= links, and the answer, from a local server or from no server at all,
 * shows on the same page.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class RegisterTest extends AppTest {
    @Test
    public void aNewUserSeesTheRegistrationPage() {
        start(launcher());
        wait(6);
        assertEquals(ASSET + "register.html", page(Util.master.main));
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBlankCodeIsAskedForAgainWithoutARequest() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = server(403, bodies);
        start(launcher());
        // %20 decodes to a single space, so the code counts as blank and the message is shown at
        // once.
        click(Util.master.main, "register?code=%20");
        assertEquals("javascript: show_message('Please enter your registration code.');", page(Util.master.main));
        // The pause gives any request time to arrive, so an empty bodies list shows none was sent.
        Thread.sleep(200);
        assertTrue(bodies.isEmpty());
        server.stop(0);
    }

    @Test
    public void aRefusedCodeIsSaidSoAndTheUserStaysUnregistered() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = server(403, bodies);
        start(launcher());
        click(Util.master.main, "register?code=AB%2012");
        until(() -> page(Util.master.main).contains("not accepted"));
        server.stop(0);
        assertTrue(page(Util.master.main).contains("not accepted"));
        // AB%2012 decodes to AB 12, which reaches the server as the JSON code field.
        assertTrue(bodies.get(0).contains("\"code\":\"AB 12\""));
        assertFalse(prefs().getBoolean(Data.ProRegistered, false));
    }

    @Test
    public void noAnswerLeavesTheUserUnregistered() throws Exception {
        // No server is started, and the address points at port 1 on loopback, so the request gets
        // no answer; this is reported with the same not accepted text.
        prefs().edit().putString(Data.Server, "http://127.0.0.1:1").commit();
        start(launcher());
        click(Util.master.main, "register?code=XYZ");
        until(() -> page(Util.master.main).contains("not accepted"));
        assertTrue(page(Util.master.main).contains("not accepted"));
        assertFalse(prefs().getBoolean(Data.ProRegistered, false));
    }
}
