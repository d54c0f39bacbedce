/*
 * Builds an encrypted purchase URL for a book on a background thread, then notifies listeners.
 * doInBackground fetches the server time from the base address in server.contentId and reads the
 * systemTime item from the XML reply. It then builds an XML buybook request with the account,
 * password, book id, optional referral and the device brand and model, encrypts it with AES, and
 * stores the Base64, URL-encoded result in url. The constructor sets mode, and mode picks the
 * listener type: 0 calls ChangeListener.onChanged, and any other value calls ActionCallback.run.
 * Any failure is swallowed and leaves url null, so listeners must check it.
 */
package app.asset.task;

import app.store.ui.ActionCallback;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import app.asset.task2.ChangeListener;

import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.UserInfo;

import ralrelix.xml.RalrelixXmlParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import q1.AuthScheme;

import com.bumptech.glide.e_2;

public final class BuyBookTask extends AsyncTask
{
    public final ArrayList listeners;
    public final int mode;
    public final String referral;
    /**
     * Supplies contentId as the base address, contentInfo as the user, drmKey as the unit and
     * isbnCode as the type element of the request.
     */
    public final DrmContent server;
    public final String bookId;
    /**
     * Stays null until doInBackground succeeds; listeners read it after onPostExecute calls them.
     */
    public String url;

    public BuyBookTask(DrmContent server, String bookId)
    {
        super();
        // Mode 0 has no referral, so its request carries an empty referral element.
        mode = 0;
        this.server = server;
        referral = null;
        this.bookId = bookId;
        listeners = new ArrayList();
    }

    public BuyBookTask(DrmContent server, String referral, String bookId)
    {
        super();
        // This constructor keeps the referral and sets mode 1, which takes the default branches
        // below.
        mode = 1;
        this.server = server;
        this.referral = referral;
        this.bookId = bookId;
        listeners = new ArrayList();
    }

    @Override
    public final Object doInBackground(Object objects[])
    {
        switch (mode) {
            // Serves every mode other than 0 and follows the same steps as case 0, except that it
            // sets up the XML parser by hand instead of through its stream constructor.
            default: {
                final DrmContent content = server;
                try {
                    String baseUrl = content.contentId;
                    if(baseUrl != null && !baseUrl.endsWith("/")) baseUrl = baseUrl.concat("/");
                    final String buyUrl = baseUrl + "service/appBuyBook.jsp?data=";
                    final String timeUrl = baseUrl + "service/getServerTime.jsp";
                    // The server time is fetched first, so the request carries the server clock
                    // and not the device clock.
                    final InputStream stream = e_2.f(AuthScheme.HTTP).fetch(timeUrl);
                    final RalrelixXmlParser xmlParser = new RalrelixXmlParser();
                    xmlParser.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
                    xmlParser.items = new ArrayList();
                    // Only the first parsed item is used; an empty list throws here and ends in
                    // the catch with url unset.
                    final HashMap map = (HashMap) xmlParser.parseItems().get(0);
                    final String systemTime;
                    systemTime = (String) map.get("systemTime");
                    final UserInfo userInfo = content.contentInfo;
                    final String account = userInfo.account;
                    final String drmCode = content.drmKey;
                    final String brn = bookId;
                    final String ralrelixType = content.isbnCode;
                    // Account and password sit in CDATA sections, so characters such as < or &
                    // need no escaping there; the other values are inserted as they are.
                    final String request = new StringBuffer().append("<request><action>buybook</action><time><![CDATA[").append(systemTime).append("]]></time>").
                            append("<hyreadtype>").append(ralrelixType).append("</hyreadtype>").
                            append("<unit>").append(drmCode).append("</unit>").
                            append("<account><![CDATA[").append(account).append("]]></account>").
                            append("<passwd><![CDATA[").append(userInfo.password).append("]]></passwd>").
                            append("<brn>").append(brn).append("</brn>").
                            append("<referral>").append(referral == null ? "" : referral).append("</referral>").
                            append("<brandName>").append(Build.BRAND).append("</brandName>").
                            append("<modelName>").append(Build.MODEL).append("</modelName>").
                            append("</request>").toString();
                    // AES in ECB mode with PKCS5 padding, keyed from a fixed string's bytes; a key
                    // that is not 16, 24 or 32 bytes long makes init throw, which lands in the
                    // catch.
                    final SecretKeySpec secretKeySpec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");
                    final Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    instance.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                    // Flag 2 is Base64.NO_WRAP, so the text has no line breaks; URL encoding then
                    // escapes the +, / and = characters for the query string.
                    url = buyUrl + URLEncoder
                            .encode(Base64.encodeToString(instance.doFinal(request.getBytes()), 2), "utf-8");
                }
                catch (Exception ignored) {}
                // The return value is always null; the only outcome is the url field.
                return null;
            }
            // Mode 0 runs the same request flow as the default branch and differs only in how it
            // builds the parser.
            case 0: {
                DrmContent content = server;
                try {
                    String baseUrl = content.contentId;
                    if(baseUrl != null && !baseUrl.endsWith("/")) baseUrl = baseUrl.concat("/");
                    final String buyUrl = baseUrl + "service/appBuyBook.jsp?data=";
                    final String timeUrl = baseUrl + "service/getServerTime.jsp";
                    final InputStream stream = e_2.f(AuthScheme.HTTP).fetch(timeUrl);
                    // The stream constructor parses the reply directly, with the same result as
                    // the manual setup in the other branch.
                    final HashMap map = (HashMap) new RalrelixXmlParser(stream).parseItems().get(0);
                    final String systemTime;
                    systemTime = (String) map.get("systemTime");
                    final UserInfo userInfo = content.contentInfo;
                    final String account = userInfo.account;
                    final String drmCode = content.drmKey;
                    final String brn = bookId;
                    final String ralrelixType = content.isbnCode;
                    final String request = new StringBuffer().append("<request><action>buybook</action><time><![CDATA[").append(systemTime).append("]]></time>").
                            append("<hyreadtype>").append(ralrelixType).append("</hyreadtype>").
                            append("<unit>").append(drmCode).append("</unit>").
                            append("<account><![CDATA[").append(account).append("]]></account>").
                            append("<passwd><![CDATA[").append(userInfo.password).append("]]></passwd>").
                            append("<brn>").append(brn).append("</brn>").
                            append("<referral>").append(referral == null ? "" : referral).append("</referral>").
                            append("<brandName>").append(Build.BRAND).append("</brandName>").
                            append("<modelName>").append(Build.MODEL).append("</modelName>").
                            append("</request>").toString();
                    final SecretKeySpec secretKeySpec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");
                    final Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    instance.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                    url = buyUrl + URLEncoder
                            .encode(Base64.encodeToString(instance.doFinal(request.getBytes()), 2), "utf-8");
                }
                catch (Exception ignored) {}
                // As in the other branch, a failure at any step leaves url null with no other
                // signal.
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result)
    {
        // Each mode is bound to one listener type, so a listener of the other type in this list
        // fails its cast here.
        switch (mode) {
            default:
                for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                    ((ActionCallback) iterator.next()).run();
                }
                break;
            case 0:
                for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                    ((ChangeListener) iterator.next()).onChanged();
                }
                break;
        }
    }
}
