/*
 * Stand-in for the HLR lookup API at http://ibacor.com/api/hlr-lookup, which can't be reached here.
 * It answers GET /api/hlr-lookup?number=... on 127.0.0.1 with the fields FragmentDetail reads,
 * worked out by Google's libphonenumber (with its geocoder and carrier data), Indonesia being the
 * default region. A number that can't be parsed, or isn't valid, gets an answer without them.
 * The app reaches it through the JVM's HTTP proxy (http.proxyHost, http.proxyPort).
 */
package ibacor;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberToTimeZonesMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class HlrLookupServer {

    private HlrLookupServer() {
    }

    /** Starts the server on 127.0.0.1 at the given port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/hlr-lookup", HlrLookupServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String number = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("number=")) {
                number = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        byte[] body;
        try {
            body = lookup(number).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject lookup(String number) throws JSONException {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber phone;
        try {
            phone = util.parse(number, "ID");
        } catch (NumberParseException e) {
            return new JSONObject().put("error", e.getMessage());
        }
        if (!util.isValidNumber(phone)) {
            return new JSONObject().put("error", "invalid number");
        }
        String nationalNumber = util.getNationalSignificantNumber(phone);
        String region = util.getRegionCodeForNumber(phone);
        return new JSONObject()
                .put("number", util.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164))
                .put("number_code", nationalNumber.substring(0, util.getLengthOfNationalDestinationCode(phone)))
                .put("city", PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phone, Locale.ENGLISH))
                .put("type", util.getNumberType(phone).name())
                .put("country", new Locale("", region).getDisplayCountry(Locale.ENGLISH))
                .put("country_code", String.valueOf(phone.getCountryCode()))
                .put("provider", PhoneNumberToCarrierMapper.getInstance().getNameForNumber(phone, Locale.ENGLISH))
                .put("timezone", String.join(", ",
                        PhoneNumberToTimeZonesMapper.getInstance().getTimeZonesForNumber(phone)));
    }
}
