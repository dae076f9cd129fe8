/*
 * Drives MainActivity in Robolectric through its home and detail screens against HlrLookupServer,
 * which listens on the http.proxyPort port for the whole class. Helpers build state as a user or
 * the app would: save writes rows through DBDataSource, start launches the activity, lookUp and
 * awaitLookup submit a number and wait for the loading dialog to close, page reads the HTML last
 * loaded into the WebView, and back pops to the home screen. The helpers that act idle the main
 * looper afterwards, since fragment transactions and posted work run only when it is idled.
 */
package id.milerel.lacaknomor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import ibacor.HlrLookupServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by every test; networkErrorClosesTheDialog stops it and then replaces it through
     * startStub.
     */
    private static HttpServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // The property must be set: Integer.getInteger returns null when it is absent, and
        // unboxing that into the int parameter throws.
        stub = HlrLookupServer.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop(0);
    }

    /** Saves rows through the app's own DBDataSource, oldest first. */
    static void save(String... idpAndNama) {
        DBDataSource dataSource = new DBDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        // Arguments come in number, name pairs, so an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < idpAndNama.length; i += 2) {
            dataSource.createTelp(idpAndNama[i], idpAndNama[i + 1]);
        }
        dataSource.close();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs create, start and resume, and idling then runs the posted work so the home
        // fragment and its list are in place.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The history as the home screen shows it: "number / name" a row. */
    static String history(MainActivity activity) {
        ListView listView = activity.findViewById(R.id.listView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a fresh row for each position, so the text comes
            // from the adapter data, not from whatever rows happen to be laid out.
            View row = listView.getAdapter().getView(i, null, listView);
            rows.append(((TextView) row.findViewById(R.id.txtIdp)).getText()).append(" / ")
                    .append(((TextView) row.findViewById(R.id.txtNama)).getText()).append('\n');
        }
        return rows.toString();
    }

    /** Types a number, taps btnCari and waits until the "Loading..." dialog closes. */
    static void lookUp(MainActivity activity, String number) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edIDPelanggan)).setText(number);
        activity.findViewById(R.id.btnCari).performClick();
        awaitLookup();
    }

    static void awaitLookup() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the most recent dialog as the loading one; if no dialog was ever shown this is
        // null and the loop below throws.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls at most 1000 times at 10 ms, about ten seconds, idling each pass so a response
        // posted to the main thread can run and close the dialog.
        for (int i = 0; i < 1000 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the Loading dialog stays open", loading.isShowing());
    }

    static String page(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Null when the WebView never received loadData, as after a failed request.
        return shadowOf(webView).getLastLoadData() == null ? null : shadowOf(webView).getLastLoadData().data;
    }

    static void back(MainActivity activity) {
        activity.getFragmentManager().popBackStackImmediate();
        // Idling lets the home screen come back and rebuild its list before history reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsHomeScreen() {
        MainActivity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame) instanceof FragmentHome);
        assertNotNull(activity.findViewById(R.id.edIDPelanggan));
        assertNotNull(activity.findViewById(R.id.btnCari));
        assertEquals("", history(activity));
    }

    @Test
    public void emptyBoxIsRefused() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnCari).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Data tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("DETAIL_FRAGMENT"));
    }

    @Test
    public void lookUpShowsDetailsAndSavesTheNumberOnce() throws Exception {
        MainActivity activity = start();
        // The dashed local form is expected to come back normalised to E.164, with 812 as the
        // number code.
        lookUp(activity, "0812-3456-7890");
        String page = page(activity);
        assertTrue(page, page.contains("Rincian Nomor"));
        assertTrue(page, page.contains("<b>+6281234567890</b>"));
        assertTrue(page, page.contains("<td>Kode Nomor</td><td>812</td>"));
        assertTrue(page, page.contains("<td>Type</td><td>MOBILE</td>"));
        assertTrue(page, page.contains("<td>Kode Negara</td><td>62</td>"));
        assertTrue(page, page.contains("<td>Provider</td><td>Telkomsel</td>"));
        assertTrue(page, page.contains("<td>Timezone</td><td>Asia/Jakarta</td>"));

        back(activity);
        // The saved name is expected to be the country followed by the provider.
        assertEquals("+6281234567890 / Indonesia Telkomsel\n", history(activity));

        // Looking up the same number again, now in E.164 form, must not add a second row.
        lookUp(activity, "+6281234567890");
        back(activity);
        assertEquals("+6281234567890 / Indonesia Telkomsel\n", history(activity));
    }

    /** Volley's dispatcher threads that are alive and not among {@code before}. */
    static long volleyThreads(Set<Thread> before) {
        // NetworkDispatcher and CacheDispatcher are Volley's dispatcher Thread subclasses; threads
        // alive before the test started are excluded so queues from earlier tests do not count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)
                && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)).count();
    }

    @Test
    public void leavingBeforeTheAnswerDropsItAndEndsTheQueue() throws Exception {
        MainActivity activity = start();
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ((EditText) activity.findViewById(R.id.edIDPelanggan)).setText("081234567890");
        activity.findViewById(R.id.btnCari).performClick();
        // Runs the pending transaction so the detail screen is attached and its request is sent
        // before the test leaves it.
        activity.getFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Leaves the detail screen while the request is still in flight.
        activity.getFragmentManager().popBackStackImmediate();
        // Waits up to about five seconds for the dispatcher threads to end.
        for (int i = 0; i < 500 && volleyThreads(before) > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, volleyThreads(before));
        assertFalse(loading.isShowing());
        // No row is expected, because the answer arriving after leaving must be dropped.
        assertEquals("", history(activity));
    }

    @Test
    public void unknownNumberIsNotFoundAndNotSaved() throws Exception {
        MainActivity activity = start();
        // The server rejects "12" as unparsable or invalid and answers with only an error field.
        lookUp(activity, "12");
        String page = page(activity);
        // The page is expected to echo the number exactly as typed.
        assertTrue(page, page.contains("Nomor : <b>12</b>"));
        assertTrue(page, page.contains("Data tidak ditemukan"));
        back(activity);
        assertEquals("", history(activity));
    }

    @Test
    public void networkErrorClosesTheDialog() throws Exception {
        MainActivity activity = start();
        // With the server gone the request fails; the finally block restarts it so later tests and
        // stopStub find a running server.
        stub.stop(0);
        try {
            lookUp(activity, "081234567890");
            // Only the dialog is expected to close; no page is loaded.
            assertNull(page(activity));
        } finally {
            startStub();
        }
    }

    @Test
    public void historyIsNewestFirst() {
        // Rows are saved oldest first, so the newest, "baru", should head the list.
        save("081111111111", "lama", "082222222222", "baru");
        assertEquals("082222222222 / baru\n081111111111 / lama\n", history(start()));
    }

    @Test
    public void tappingARowLooksItUpAgain() throws Exception {
        save("081234567890", "Indonesia Telkomsel");
        MainActivity activity = start();
        ListView listView = activity.findViewById(R.id.listView);
        // getChildAt needs the list laid out, which start provides; child 0 is the newest row.
        listView.getChildAt(0).performClick();
        awaitLookup();
        // The detail screen is expected to receive the stored number as saved, not in E.164 form.
        assertEquals("081234567890", activity.getFragmentManager()
                .findFragmentByTag("DETAIL_FRAGMENT").getArguments().getString("idp"));
        assertTrue(page(activity).contains("<b>+6281234567890</b>"));
    }

    @Test
    public void deleteAsksFirst() {
        save("081111111111", "lama", "082222222222", "baru");
        MainActivity activity = start();
        ListView listView = activity.findViewById(R.id.listView);

        // The first row is "baru", the newest, so the question names it.
        listView.getChildAt(0).findViewById(R.id.btnHapus).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yakin ingin menghapus baru?", shadowOf(dialog).getMessage().toString());
        // Cancelling must leave both rows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listView.getAdapter().getCount());

        listView.getChildAt(0).findViewById(R.id.btnHapus).performClick();
        // Confirming removes only the row that was asked about.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("081111111111 / lama\n", history(activity));
    }
}
