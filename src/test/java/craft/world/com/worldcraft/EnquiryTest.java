/*
 * Runs the CasementDoors enquiry dialog under Robolectric against a local HTTPS enquiry server.
 * The server is started once per class as a separate Java process on a free port, and
 * Url.POST_ENQUIRY is pointed at it. Each test builds a fresh activity, opens the dialog, fills
 * the form through send and then drains the main looper with awaitToast until the expected toast
 * shows. All tests share one server and its output stream, so lines printed for one test's enquiry
 * are read in order by the next reader.
 */
package craft.world.com.worldcraft;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import talderio.Url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

    static Process server;
    /** What the enquiry server stand-in prints: a line when it listens, then one an enquiry. */
    static BufferedReader serverOutput;
    CasementDoors doors;
    Dialog dialog;

    /** The stand-in runs in a JVM of its own, as it is run by hand. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the server
        // process can bind the same number.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // Uses the JVM running the tests, with a relative source path, so the tests must run from
        // the project folder; stderr is merged so serverOutput also sees startup errors.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/EnquiryServer.java", "" + port)
                .redirectErrorStream(true).start();
        serverOutput = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        // readLine blocks until the server prints, so no test posts before it listens; any other
        // first line fails here.
        assertTrue(serverOutput.readLine().startsWith("Enquiry server on"));
        // Changes the app's static endpoint before any form is opened, keeping the chosen port.
        Url.POST_ENQUIRY = "https://enquiry-server.example:" + port + "/enquiry.php";
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void openForm() {
        // setup() drives the activity through create, start and resume so its views exist;
        // clicking the enquiry button then opens the dialog.
        doors = Robolectric.buildActivity(CasementDoors.class).setup().get();
        doors.findViewById(R.id.enquiry).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Every field is written, empty ones too, so each call fully replaces the previous form before
     * send is pressed.
     */
    void send(String fname, String lname, String phone, String email, String query) {
        ((EditText) dialog.findViewById(R.id.dialog_fname)).setText(fname);
        ((EditText) dialog.findViewById(R.id.dialog_lname)).setText(lname);
        ((EditText) dialog.findViewById(R.id.dialog_phoneno)).setText(phone);
        ((EditText) dialog.findViewById(R.id.dialog_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.dialog_query)).setText(query);
        dialog.findViewById(R.id.send_msg).performClick();
    }

    /** Volley answers on the main looper, so it is run until the toast shows or 20 s pass. */
    static void awaitToast(String text) throws InterruptedException {
        // 20000 ms caps the wait; on timeout the assert below fails, showing the last toast seen.
        long end = System.currentTimeMillis() + 20000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, such as a delivered response; the
            // short sleep lets the network thread post one.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validFormIsSentAndClosesTheDialog() throws Exception {
        send("Ann", "Lee", "5550100", "ann.lee@mail.studio", "Price of two doors?");
        awaitToast("Message sent successfully....");

        // A successful reply is expected to dismiss the dialog.
        assertFalse(dialog.isShowing());
        // The server prints one line per accepted enquiry after its listening line, in HashMap's
        // key=value form, so each posted field is looked for as text.
        String enquiry = serverOutput.readLine();
        for (String field : new String[]{"tag=enquiry", "fname=Ann", "lname=Lee", "phoneno=5550100", "email=ann.lee@mail.studio", "query=Price of two doors?"})
            assertTrue(enquiry, enquiry.contains(field));
    }

    @Test
    public void eachCheckReportsItsFieldAndNothingIsSent() throws Exception {
        String required = doors.getString(R.string.error_field_required);
        String invalid = doors.getString(R.string.error_invalid_email);
        // Each row fills one more field than the row before, so the toast names exactly the first
        // check that fails; the last column is the expected toast. The email messages come from
        // string resources, the rest are literals.
        String[][] forms = {
                {"", "", "", "", "", "Please enter first name"},
                {"Ann", "", "", "", "", "Please enter last name"},
                {"Ann", "Lee", "", "", "", "Please enter phone number"},
                {"Ann", "Lee", "5550100", "", "", required},
                {"Ann", "Lee", "5550100", "ann.lee@mail", "", invalid},
                {"Ann", "Lee", "5550100", "ann.lee@mail.com", "", "Please enter some query"},
        };
        for (String[] form : forms) {
            send(form[0], form[1], form[2], form[3], form[4]);
            assertEquals(form[5], ShadowToast.getTextOfLatestToast());
        }
        // Checked after all rows: the error the fifth row set on the email field is expected to
        // still be there.
        assertEquals(invalid, ((EditText) dialog.findViewById(R.id.dialog_email)).getError().toString());

        // Waits and drains the looper so that a request, had one been sent, would have reached the
        // server; ready() false means no enquiry line was printed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(serverOutput.ready());
    }

    @Test
    public void refusalShowsTheServersMessage() throws Exception {
        // Posts only the tag, skipping the form checks; the server checks FIELDS in order, so
        // email is the first missing field it reports.
        Map<String, String> form = new HashMap<>();
        form.put("tag", "enquiry");
        doors.sendHttpRequest(Url.POST_ENQUIRY, form);
        awaitToast("Missing email");

        // A refusal leaves the dialog open.
        assertTrue(dialog.isShowing());
    }
}
