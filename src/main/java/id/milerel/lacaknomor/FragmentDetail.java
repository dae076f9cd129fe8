/*
 * Looks up one phone number, passed in the fragment arguments under "idp", by sending a GET
 * request through Volley and showing the returned fields as an HTML table in a WebView.
 * onCreateView builds the request URL and calls makeJsonObjReq, whose response listener fills the
 * WebView and, on success, records the number in the local history table through DBDataSource. A
 * progress dialog covers the wait and is closed by the success listener, the error listener or
 * onDestroyView. The request is tagged with this fragment so onDestroyView can cancel it and stop
 * the queue.
 */
package id.milerel.lacaknomor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetail extends Fragment {

    private DBDataSource dataSource;
    /**
     * Base address only; the number and key query parameters are appended in onCreateView.
     */
    private String url = "http://ibacor.com/api/hlr-lookup";
    private String urlsite;
    /**
     * The number as typed on the home screen or as stored in a history row; it is used for the
     * request and also shown on the failure page.
     */
    private String idp;
    private WebView webView;
    private ProgressDialog pDialog;
    /**
     * Created in makeJsonObjReq, which onCreateView always calls, so the queue is set by the time
     * onDestroyView uses it.
     */
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);

        Bundle bundle = getArguments();
        // Requires an arguments Bundle holding "idp"; both FragmentHome and TelpAdapter put one
        // there before committing this fragment.
        idp = bundle.getString("idp");
        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot close it by hand; only the listeners or onDestroyView
        // close it.
        pDialog.setCancelable(false);
        // Mengambil value layout menggunakan id
        webView = (WebView) rootView.findViewById(R.id.webView);
        // Enabling Javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // Uri.encode escapes the number so characters such as '+' or spaces do not break the query
        // string, e.g. "+62 812" is sent as "%2B62%20812".
        urlsite = url + "?number=" + Uri.encode(idp) + "&k=YOUR_API_KEY";
        makeJsonObjReq(urlsite);

        return rootView;
    }
    // Ambil data nomor dari API, tampilkan di WebView dan simpan ke riwayat
    private void makeJsonObjReq(String url) {
        // Shown before the request is queued, so it is visible for the whole time the request is
        // in flight.
        pDialog.show();
        // Each call makes its own queue, which onDestroyView stops.
        queue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                        try {
                            String footer = "</br></br></br>";
                            String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

                            // getString throws JSONException when a key is missing, so a response
                            // lacking any one of these eight fields goes to the catch block, shows
                            // the not-found page and saves nothing.
                            String number = response.getString("number");
                            String number_code = response.getString("number_code");
                            String city = response.getString("city");
                            String type = response.getString("type");
                            String country = response.getString("country");
                            String country_code = response.getString("country_code");
                            String provider = response.getString("provider");
                            String timezone = response.getString("timezone");

                            String cth = "<div style='margin-bottom:5px;margin-top:5px;'><center><b>Rincian Nomor</b></center></div>";

                            header += cth;
                            header += "<table>";
                            // htmlEncode escapes the response text, so characters such as '<' or
                            // '&' appear as text in the WebView instead of being read as markup.
                            header += "<tr><td width=\'100\'>Nomor</td><td><b>"+TextUtils.htmlEncode(number)+"</b></td></tr>";
                            header += "<tr><td>Kode Nomor</td><td>"+TextUtils.htmlEncode(number_code)+"</td></tr>";
                            header += "<tr><td>Type</td><td>"+TextUtils.htmlEncode(type)+"</td></tr>";
                            header += "<tr><td>Negara</td><td>"+TextUtils.htmlEncode(country)+"</td></tr>";
                            header += "<tr><td>Kode Negara</td><td>"+TextUtils.htmlEncode(country_code)+"</td></tr>";
                            header += "<tr><td>Kota</td><td>"+TextUtils.htmlEncode(city)+"</td></tr>";
                            header += "<tr><td>Provider</td><td>"+TextUtils.htmlEncode(provider)+"</td></tr>";
                            header += "<tr><td>Timezone</td><td>"+TextUtils.htmlEncode(timezone)+"</td></tr>";
                            // Style Table
                            header += "<style type=\'text/css\'>" +
                                    "   table {" +
                                    "       border-collapse: collapse;" +
                                    "   }" +
                                    "   table, th, td {" +
                                    "       border: 1px solid black;" +
                                    "       vertical-align: top;" +
                                    "       padding-top: 5px;" +
                                    "       padding-bottom: 5px;" +
                                    "       padding-right: 3px;" +
                                    "       padding-left: 3px;" +
                                    "   }" +
                                    "   td.tagihan {" +
                                    "       background-color: #f5f5f5;" +
                                    "       vertical-align: top;" +
                                    "       text-align: center;" +
                                    "       font-size: 20;" +
                                    "       color: black;" +
                                    "   }"+
                                    "</style>";
                            header += "</table>";
                            webView.loadData(header + footer, "text/html; charset=UTF-8", null);

                            // The database is opened and closed inside this callback, so no
                            // connection is held while the fragment stays on screen.
                            dataSource = new DBDataSource(getActivity());
                            dataSource.open();
                            // cekIdp matches the whole number, so only the same number skips the
                            // insert.
                            Integer cek = dataSource.cekIdp(number);
                            // A count below 1 means the number is not saved yet. The row stores
                            // the number from the response rather than the typed idp, and a name
                            // made of city and provider joined by a space, e.g. city "Bandung" and
                            // provider "OpA" give "Bandung OpA".
                            if(cek.intValue() < 1) {
                                dataSource.createTelp(number, city+" "+provider);
                            }
                            dataSource.close();

                        } catch (JSONException e) {
                            // The response fields are not available here, so the page shows the
                            // idp that was requested; String.valueOf turns a null idp into the
                            // text "null".
                            e.printStackTrace();
                            String footer = "</br></br></br>";
                            String header = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
                            header += "<table>";
                            header += "<tr><td colspan=2 class=\'tagihan\'>Nomor : <b>" + TextUtils.htmlEncode(String.valueOf(idp)) + "</b></td></tr>";
                            header += "<tr><td colspan=2 >Data tidak ditemukan, cek ID Pelanggan atau koneksi internet anda.</td></tr>";
                            // Style Table
                            header += "<style type=\'text/css\'>" +
                                    "   table {" +
                                    "       border-collapse: collapse;" +
                                    "   }" +
                                    "   table, th, td {" +
                                    "       border: 1px solid black;" +
                                    "       vertical-align: top;" +
                                    "       padding-top: 5px;" +
                                    "       padding-bottom: 5px;" +
                                    "       padding-right: 3px;" +
                                    "       padding-left: 3px;" +
                                    "   }" +
                                    "   td.tagihan {" +
                                    "       background-color: #f5f5f5;" +
                                    "       vertical-align: top;" +
                                    "       text-align: center;" +
                                    "       font-size: 20;" +
                                    "       color: black;" +
                                    "   }"+
                                    "</style>";
                            header += "</table>";
                            webView.loadData(header + footer, "text/html; charset=UTF-8", null);
                        }
                        // Runs after either branch of the try, so the dialog closes whether or not
                        // the response could be parsed.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the dialog is closed: the WebView stays empty
                // and nothing is saved.
                pDialog.dismiss();
            }
        });
        // This tag is what queue.cancelAll(this) in onDestroyView uses to find the request.
        jsonObjReq.setTag(this);
        queue.add(jsonObjReq);
    }

    @Override
    public void onDestroyView() {
        // The view that an answer would fill is gone: drop the answer, close the dialog that its
        // listener would have closed, and end the queue's threads.
        queue.cancelAll(this);
        pDialog.dismiss();
        queue.stop();
        super.onDestroyView();
    }
}
