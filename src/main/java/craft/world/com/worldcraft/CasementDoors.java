/*
 * Shows a detail page for one entry picked elsewhere, and lets the user send an enquiry about it
 * to a server over HTTPS. The shared static index HomeScreenView.selection picks the header image
 * and the title, body, features and subtext strings, which onCreate joins into styled HTML for one
 * TextView. Tapping the enquiry view opens a dialog that checks five fields in turn, copies them
 * into the shared hashMap and calls sendHttpRequest. That method builds a Volley queue whose TLS
 * trusts only the certificate loaded by getSocketFactory, posts the map as form fields, and
 * reports the JSON reply in a toast, dismissing the dialog on success.
 */
package craft.world.com.worldcraft;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import talderio.Url;

public class CasementDoors extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only hidden in the error listener; no code in this class shows it.
     */
    ProgressDialog mProgressdialog;
    /**
     * One map reused for every send: it is cleared and refilled before each request, and getParams
     * returns this same object.
     */
    Map<String, String> hashMap;
    String first_name,last_name,email_id,contactno,confirm_query;
    /**
     * Parallel string arrays loaded from resources and indexed by the same selection value, so
     * each must have an entry at that index.
     */
    String[] mTitle,mFeatures,mTitleText,mSubText;
    TextView maintitle,enquiry_text,title_text;
    String  text, text2, text3, text4, text5;
    Dialog dialog;
    CollapsingToolbarLayout toolbar_layout;
    /**
     * Six header images; the selection index must lie between 0 and 5 or the background lookup
     * throws.
     */
    private int[] logo_doors = {R.drawable.casement_doors, R.drawable.casement_window, R.drawable.louvers_window, R.drawable.french_windowdoor, R.drawable.tiltturn, R.drawable.blinds };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling_casement);

        toolbar_layout = findViewById(R.id.toolbar_layout);
        // getDrawable(int) on Context exists only from API 21, so older devices use the Resources
        // lookup and the older setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar_layout.setBackground(getDrawable(logo_doors[HomeScreenView.selection]));
        else
            toolbar_layout.setBackgroundDrawable(getResources().getDrawable(logo_doors[HomeScreenView.selection]));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        maintitle = findViewById(R.id.maintitle);

        hashMap = new HashMap<>();
        hashMap.clear();

        mProgressdialog = new ProgressDialog(this);

        enquiry_text = findViewById(R.id.enquiry);
        enquiry_text.setOnClickListener(this);
        // The four arrays are read by position, so their entries must be in the same order as
        // logo_doors.
        mTitle = getResources().getStringArray(R.array.maintitle);
        mTitleText = getResources().getStringArray(R.array.titletext);
        mSubText = getResources().getStringArray(R.array.subtext);
        mFeatures = getResources().getStringArray(R.array.featuretext);
        // getColor(int) on Context needs API 23. Each color goes into the markup as the decimal
        // value of its ARGB int; an opaque green 0xFF00FF00 becomes -16711936.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text = "<h1><font color=" + getColor(R.color.colorGreen) + ">" + mTitle[HomeScreenView.selection] + "</font></h1>";
            text2 = "<font color=" + getColor(R.color.colorDarkgrey) + ">" + mTitleText[HomeScreenView.selection] + "</font>";
            text3 = "<h3><font color=" + getColor(R.color.colorGreen) + ">Features:</font></h3>";
            // Commas become line breaks and each bullet gets its own green span: "●Strong,●Secure"
            // turns into a green "● " before Strong, a break, then a green "● " before Secure.
            text4 = "<font color=" + getColor(R.color.colorDarkgrey) + ">" + mFeatures[HomeScreenView.selection].replaceAll(",", "<br/>").replaceAll("●", "<font color=" + getColor(R.color.colorGreen) + ">● </font>") + "</font>";
            text5 = "<font color=" + getColor(R.color.colorDarkgrey) + ">" + mSubText[HomeScreenView.selection] + "</font>";
        } else {
            text = "<h1><font color=" + getResources().getColor(R.color.colorGreen) + ">" + mTitle[HomeScreenView.selection] + "</font></h1>";
            // Unlike the API 23+ branch, these strings wrap the body and subtext in extra break
            // tags to add spacing.
            text2 = "<br><font color=" + getResources().getColor(R.color.colorDarkgrey) + ">" + mTitleText[HomeScreenView.selection] + "</font></br>";
            text3 = "<br><h3><font color=" + getResources().getColor(R.color.colorGreen) + ">Features:</font></h3></br>";
            text4 = "<font color=" + getResources().getColor(R.color.colorDarkgrey) + ">" + mFeatures[HomeScreenView.selection].replaceAll(",", "<br/>").replaceAll("●", "<font color=" + getResources().getColor(R.color.colorGreen) + ">● </font>") + "</font>";
            text5 = "<br><font color=" + getResources().getColor(R.color.colorDarkgrey) + ">" + mSubText[HomeScreenView.selection] + "</font></br>";
        }

        // The API 24+ overload takes flags; FROM_HTML_OPTION_USE_CSS_COLORS changes how color
        // names in the markup are resolved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            maintitle.setText(Html.fromHtml(text + text2 + "<p>" + text3 + text4 + text5, Html.FROM_HTML_OPTION_USE_CSS_COLORS));
        } else {
            // Older devices use the single-argument fromHtml, with an outer green font around the
            // whole text and a paragraph break before the subtext.
            maintitle.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.colorGreen) + ">" + text + text2 + "<p>" + text3 + text4 + "<p>" + text5));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.enquiry: {
                // A new dialog is built on each tap and replaces the field, so the response
                // handler only ever dismisses the latest one.
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_view);
                // The size must be set after setContentView so the dialog spans the screen width
                // and fits its content height.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                final EditText emailid, fname, lname, phone_no, query_desc;
                TextView send_msg;

                emailid = dialog.findViewById(R.id.dialog_email);
                fname = dialog.findViewById(R.id.dialog_fname);
                lname = dialog.findViewById(R.id.dialog_lname);
                phone_no = dialog.findViewById(R.id.dialog_phoneno);
                query_desc = dialog.findViewById(R.id.dialog_query);

                send_msg = dialog.findViewById(R.id.send_msg);

                send_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Fields are checked in a fixed order, and only the first failure is
                        // reported, so the user fixes one field per tap.
                        if (TextUtils.isEmpty(fname.getText().toString()) || fname.getText().equals(null) || fname.getText().toString() == "") {
                            Toast.makeText(getApplicationContext(), "Please enter first name", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(lname.getText().toString()) || lname.getText().equals(null) || lname.getText().toString() == "") {
                            Toast.makeText(getApplicationContext(), "Please enter last name", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(phone_no.getText().toString()) || phone_no.getText().equals(null) || phone_no.getText().toString() == "") {
                            Toast.makeText(getApplicationContext(), "Please enter phone number", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(emailid.getText().toString())) {
                            emailid.setError(getString(R.string.error_field_required));
                            Toast.makeText(getApplicationContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
                        } else if (!isEmailValid(emailid.getText().toString())) {
                            emailid.setError(getString(R.string.error_invalid_email));
                            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(query_desc.getText().toString()) || query_desc.getText().equals(null) || query_desc.getText().toString() == "") {
                            Toast.makeText(getApplicationContext(), "Please enter some query", Toast.LENGTH_LONG).show();
                        }  else {
                            // Values are trimmed of nothing, so leading or trailing spaces are
                            // sent as typed.
                            first_name=fname.getText().toString();
                            last_name=lname.getText().toString();
                            contactno=phone_no.getText().toString();
                            email_id=emailid.getText().toString();
                            confirm_query=query_desc.getText().toString();

                            // Clearing first drops keys from any earlier enquiry; the six keys
                            // listed here are the form fields the server receives.
                            hashMap.clear();
                            hashMap.put("tag", "enquiry");
                            hashMap.put("email", email_id);
                            hashMap.put("query", confirm_query);
                            hashMap.put("fname", first_name);
                            hashMap.put("lname", last_name);
                            hashMap.put("phoneno", contactno);

                            // Each valid tap sends a new request, so tapping twice sends the
                            // enquiry twice.
                            sendHttpRequest(Url.POST_ENQUIRY, hashMap);

                        }
                    }
                });
                dialog.show();
                break;
            }
            default: break;
        }
    }

    /**
     * Returns true only when the whole string matches; matching ignores case, so the top-level
     * part can be upper or lower case.
     */
    private boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The map parameter hides the field of the same name; callers pass the field, so getParams
     * reads whatever the field holds when Volley builds the body.
     */
    public void sendHttpRequest(String url, final Map<String, String> hashMap) {
        System.out.println("===inside sendhttp===");

        // A new queue is built for each send, using the socket factory from getSocketFactory.
        // The listeners stop it once its answer or error is delivered.
        RequestQueue rq = Volley.newRequestQueue(this,new HurlStack(null, getSocketFactory()));
        // POST with a String reply; Volley encodes the map from getParams as a form body.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rq.stop();

                        Log.e("RESULT", response);
                        Log.d("Volley", response);
                        try {
                            // If the body is not a JSON object, or has no integer "success", the
                            // constructor or getInt throws and the catch below reports failure.
                            JSONObject output = new JSONObject(response);
                            int success = output.getInt("success");
                            boolean result = false;
                            // Only success == 1 counts as sent; 0 or any other value takes the
                            // error branch. A reply that is not JSON or lacks the "success" or
                            // "error_msg" key is reported as not sent.
                            if (success == 0)
                                result = false;
                            else if (success == 1)
                                result = true;

                            if (result) {


                                Toast.makeText(getApplicationContext(), "Message sent successfully....", Toast.LENGTH_SHORT).show();
                                // The check avoids dismissing a dialog the user has already
                                // closed.
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            } else {
                                // getString throws when "error_msg" is absent, which also ends in
                                // the catch below.
                                String msg = output.getString("error_msg");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Message could not be sent", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // String.valueOf keeps a null error message from failing Log.e, which
                        // rejects a null message.
                        Log.e("RESULTfailder", String.valueOf(volleyError.getMessage()));
                        VolleyLog.d("Volley", "Error: " + volleyError.getMessage());
                        rq.stop();
                        mProgressdialog.hide();
                        Toast.makeText(getApplicationContext(), "Message could not be sent", Toast.LENGTH_SHORT).show();
                    }
                }

        ) {
            // Called by Volley when it builds the request body, not when the request is created.
            @Override
            protected Map<String, String> getParams() {
                return hashMap;
            }
        };
        rq.add(request);




    }

    /**
     * Builds a TLS socket factory that trusts only the single X.509 certificate read from the raw
     * resource. It returns null if any step throws, because every checked exception is only
     * printed. It also replaces the process-wide default HostnameVerifier and SSLSocketFactory of
     * HttpsURLConnection, which affects every later HttpsURLConnection in the app, not just this
     * queue.
     */
    private SSLSocketFactory getSocketFactory() {

        CertificateFactory cf = null;
        SSLSocketFactory sf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = getResources().openRawResource(R.raw.checkthisone); // pinned server certificate from res/raw

            Certificate ca;
            try {
                // The finally block closes the stream even when parsing fails.
                ca = cf.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null input creates an empty key store, so the certificate added under
            // "ca" is the only trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers from this factory accept only chains that lead to the certificate
            // stored above.
            tmf.init(keyStore);

            // Logs the negotiated cipher suite and accepts the connection only when the hostname
            // matches the fixed name exactly, compared case-sensitively.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.e("CipherUsed", session.getCipherSuite());
                    return hostname.compareTo("enquiry-server.example")==0; //The Hostname of your server....
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            SSLContext sslContext = SSLContext.getInstance("TLS");

            // No key managers are given, so no client certificate is offered; the null random
            // source makes the platform use its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // The same context's factory is returned for the HurlStack that sendHttpRequest
            // builds.
            sf = sslContext.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Null reaches HurlStack when setup failed.
        return sf;
    }


}
