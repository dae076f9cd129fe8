/*
 * Runs the app in Robolectric against HlrLookupServer and, for each number given, looks it up
 * through MainActivityTest's helpers, printing the history, the detail page reduced to text, then
 * the history after going back. The server stops in a finally block even when a lookup fails.
 */
package id.milerel.lacaknomor;

import static id.milerel.lacaknomor.MainActivityTest.back;
import static id.milerel.lacaknomor.MainActivityTest.history;
import static id.milerel.lacaknomor.MainActivityTest.lookUp;
import static id.milerel.lacaknomor.MainActivityTest.page;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ibacor.HlrLookupServer;

/**
 * Starts the app in Robolectric from MainActivity, with the lookup API's stand-in, and looks up
 * each number of -Dnumbers (comma-separated) as a user would, printing what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        HttpServer stub = HlrLookupServer.start(Integer.getInteger("http.proxyPort"));
        try {
            MainActivity activity = MainActivityTest.start();
            System.out.println("== Riwayat\n" + history(activity));
            // With no property the default "" splits into one blank entry, which is skipped, so
            // only the first history prints.
            for (String number : System.getProperty("numbers", "").split(",")) {
                if (number.isBlank()) {
                    continue;
                }
                lookUp(activity, number.trim());
                // The style pattern matches only a block on one line; closing cells, rows and divs
                // become spaces so values stay apart, and a null page prints as "null".
                System.out.println("== " + number.trim() + "\n"
                        + String.valueOf(page(activity)).replaceAll("<style.*</style>", "")
                        .replaceAll("</(td|tr|div)>", " ").replaceAll("<[^>]*>", "").trim());
                back(activity);
                System.out.println("== Riwayat\n" + history(activity));
            }
        } finally {
            stub.stop(0);
        }
    }
}
