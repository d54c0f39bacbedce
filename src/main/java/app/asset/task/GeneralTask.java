/*
 * One AsyncTask type runs one of several unrelated background jobs, chosen by mode. The job reads
 * its data from input and writes its output to result, except the announcement and login-URL jobs,
 * which write to input. Mode 0 fetches asset metadata, 1 builds an encrypted course-open URL, 2
 * downloads lending rules, 3 fetches the login announcement and saves it in shared preferences, 4
 * builds an encrypted login URL, and any other mode decodes a bitmap file. GeneralTask(int) leaves
 * listeners and input null, so the caller must set both before execute. onPostExecute then
 * notifies listeners of the type that matches the mode.
 */
package app.asset.task;

import app.store.ui.ActionCallback;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import app.asset.task2.ChangeListener;

import app.codec.Base64Codec;

import com.google.gson.Gson;

import com.bumptech.glide.ReadingUtils;
import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.Collect;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.EntranceRegistry;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.UserInfo;
import com.ralrelix.vo.LendRuleVO;

import drm.rights.Callback;

import ralrelix.xml.RalrelixXmlParser;

import util.StringUtils;

import q1.AuthScheme;
import q1.HttpRequestBase;

import codec.ByteEncryptor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class GeneralTask extends AsyncTask
{
    /**
     * Must be set before the task finishes, because onPostExecute walks it with no null check.
     */
    public ArrayList listeners;
    /**
     * Holds the job input: a Collect, Asset, DrmContent or file path. In modes 3 and 4 it also
     * receives the output, the announcement text or the login URL.
     */
    public Object input;
    /**
     * Holds the job output, except in mode 3, where it carries the Context into the job.
     */
    public Object result;
    public final int mode;

    public GeneralTask(int mode)
    {
        this.mode = mode;
    }

    public GeneralTask(Collect collect) {
        this.mode = 0;
        this.listeners = new ArrayList();
        this.input = collect;
    }

    /**
     * Mode 3 keeps the context in result because the job overwrites input with the announcement
     * text.
     */
    public GeneralTask(Context context) {
        this.mode = 3;
        this.result = context;
        this.listeners = new ArrayList();
    }

    /**
     * Mode 5 has no case of its own, so it runs the default branch and decodes the image at path.
     */
    public GeneralTask(String path)
    {
        super();
        mode = 5;
        input = path;
        listeners = new ArrayList();
    }

    @Override
    public final Object doInBackground(Object objects[])
    {
        switch (mode)
        {
            // decode the bitmap file at the given path
            default:
                try
                {
                    // Errors are caught as well, so an OutOfMemoryError from a large image leaves
                    // result null and does not end the task.
                    result = BitmapFactory.decodeFile((String)input);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                catch (Error e)
                {
                    e.printStackTrace();
                }

                break;

            // fetch asset metadata
            case 0:
                EntranceRegistry assetManager = EntranceRegistry.getInstance();
                Collect collect = (Collect)input;
                // The asset's vendor picks the server entry; if none matches, result stays null
                // and listeners still run.
                DrmContent drmContent = assetManager.findById(collect.getVendor());

                if (drmContent != null)
                {
                    String serverUrl = drmContent.status;
                    UserInfo user = drmContent.contentInfo;
                    String drmCode = drmContent.drmInfo.code;
                    FirebaseCrashlytics.getInstance();
                    String uuid = collect.getUuid();
                    // The field list and the type form the query string, and serialId is appended
                    // below as another parameter; with no user, the serial id is empty and the
                    // domain is null.
                    String meta = StringUtils.concat("fields=trial,title,author,publisher,publishDate,description,viewCount,likesCount,haveCollection,formats,copies,copiesLabel,toc,relativeAssets,category&coverSize=l&type=", collect.getType());

                    String domain = null;
                    if (user != null)
                    {
                        domain = user.domainId;
                    }

                    String serialId = "";
                    if (user != null)
                    {
                        serialId = user.serialId;
                    }

                    result = ReadingUtils.fetchAssetMeta(serverUrl, uuid, domain, StringUtils.join(meta, "&serialId=", serialId));
                }

                break;

            // build the course authentication URL
            case 1:
                EntranceRegistry assetManager4 = EntranceRegistry.getInstance();
                Asset asset = (Asset)input;
                DrmContent drmContent4 = assetManager4.findById(asset.getVendor());

                if (drmContent4 != null)
                {
                    // result starts as the base address and grows in place into the final URL.
                    result = drmContent4.contentId;

                    if (result != null && !((String)result).endsWith("/"))
                    {
                        result = StringUtils.appendTo(new StringBuilder(), (String)result, "/");
                    }

                    String timeUrl = StringUtils.appendTo(new StringBuilder(), (String)result, "service/getServerTime.jsp");

                    // If any step below fails, result keeps only the base address with its slash
                    // and carries no data parameter.
                    try
                    {
                        String requestXml;
                        // try-with-resources closes the stream as soon as the server time has been
                        // read.
                        try (InputStream inputStream = e_2.f(AuthScheme.HTTP).fetch(timeUrl))
                        {
                            requestXml = (String)((HashMap)(new RalrelixXmlParser(inputStream)).parseItems().get(0)).get("systemTime");
                        }
                        String userId = asset.getUserId();
                        String vendor = asset.getVendor();
                        String assetId = asset.getId();
                        // The request is built in steps: the server time, the vendor as unit, the
                        // user id in CDATA, the asset id as brn, then the closing tag.
                        requestXml = (new StringBuffer()).append("<request><action>ecourseOpen</action><time><![CDATA[").append(requestXml).append("]]>").toString();
                        requestXml = (new StringBuffer()).append(requestXml).append("</time>").toString();
                        requestXml = (new StringBuffer()).append(requestXml).append("<unit>").append(vendor).append("</unit>").toString();
                        requestXml = (new StringBuffer()).append(requestXml).append("<userid><![CDATA[").append(userId).append("]]></userid>").toString();
                        requestXml = (new StringBuffer()).append(requestXml).append("<brn>").append(assetId).append("</brn>").toString();
                        requestXml = (new StringBuffer()).append(requestXml).append("</request>").toString();
                        SecretKeySpec secretKeySpec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");
                        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                        byte[] encrypted = cipher.doFinal(requestXml.getBytes());
                        String encoded = null;
                        try
                        {
                            // This mode encodes the ciphertext with ByteEncryptor, not with the
                            // Android Base64 used in mode 4, and passes the byte count along with
                            // the bytes.
                            encoded = ByteEncryptor.encode(encrypted.length, encrypted);
                        }
                        catch (Exception ignored)
                        {
                        }
                        String enc = URLEncoder.encode(new String(encoded), "utf-8");
                        result = (new StringBuilder()).append((String)result).append("service/authCenter.jsp?data=").append(enc).toString();
                    }
                    catch (Exception ie)
                    {
                        ie.printStackTrace();
                    }
                }
                break;

            // fetch the lending rules
            case 2:
                // Here input is the server entry itself, not a Collect or an Asset.
                final DrmContent drmContent6 = (DrmContent)input;
                final String drmKey6 = drmContent6.drmKey;
                final String serverUrl6 = drmContent6.status;
                final UserInfo userInfo6 = drmContent6.contentInfo;
                final String drmCode6 = drmContent6.drmInfo.code;

                String domain6;

                if (userInfo6 != null)
                {
                    domain6 = userInfo6.domainId;
                }
                else
                {
                    // With no user, the domain is empty, so the request sends an empty domain
                    // header and no query parameter.
                    domain6 = "";
                }

                LendRuleVO[] lendRules6 = null;
                final HttpRequestBase httpRequest = e_2.e(AuthScheme.HTTP);
                String queryParam = "";

                try
                {
                    // With a domain, the query carries it encoded through Base64Codec, and the
                    // header carries the value from d_2.a.
                    if (domain6 != null && !"".equals(domain6))
                    {
                        byte[] buf = Base64Codec.encode(domain6.getBytes());
                        queryParam = "?domain=".concat(new String(buf));
                        httpRequest.putHeader("Ralrelix-Domain-Id", d_2.a(domain6));
                    }
                    else
                    {
                        httpRequest.putHeader("Ralrelix-Domain-Id", "");
                    }
                    String url = serverUrl6 + "/rules" + queryParam;
                    try (final InputStream inputStream = httpRequest.fetch(url);
                         final InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8"))
                    {
                        // Only a 200 response is parsed; any other code, or an exception, leaves
                        // the rules null.
                        if (httpRequest.responseCode == 200)
                        {
                            lendRules6 = (LendRuleVO[])new Gson().fromJson(reader, LendRuleVO[].class);
                        }
                    }
                }
                catch (Exception ie)
                {
                    ie.printStackTrace();
                    lendRules6 = null;
                }

                result = lendRules6;

                break;

            // fetch the login announcement
            case 3:
                BufferedReader br = null;
                InputStream in = null;
                try
                {
                    in = e_2.f(AuthScheme.HTTP).fetch(config.ServerConfig.announcementUrl);

                    if (in != null)
                    {
                        br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null)
                        {
                            sb.append(line);
                        }
                        br.close();
                        String jsonRes = sb.toString();
                        JSONObject json = new JSONObject(jsonRes);
                        // A reply without a content key gives an empty string, which still
                        // overwrites the saved value.
                        input = json.optString("content", "");
                        Context ctx = (Context) result;
                        if (ctx != null)
                        {
                            // The text is saved under key "nlpi" in the private preferences file
                            // (mode 0 is MODE_PRIVATE); apply writes it asynchronously.
                            ctx.getSharedPreferences("login_announce_setting", 0)
                                    .edit()
                                    .putString("nlpi", (String) input)
                                    .apply();
                        }
                    }
                }
                catch (Exception ie)
                {
                    // Failures are dropped without a trace, and input keeps its earlier value,
                    // which is null for this constructor.
                    ie.toString();
                }
                finally
                {
                    // On success the reader was already closed above; closing a closed reader
                    // again has no effect.
                    try
                    {
                        if (br != null)
                        {
                            br.close();
                        }
                    }
                    catch (Exception ie)
                    {
                        ie.printStackTrace();
                    }
                    try
                    {
                        if (in != null)
                        {
                            in.close();
                        }
                    }
                    catch (Exception ie)
                    {
                        ie.printStackTrace();
                    }
                }

                break;

            // build the login URL
            case 4:
                DrmContent drmContent2 = (DrmContent)input;
                String baseUrl = drmContent2.contentId;
                if (baseUrl != null && !baseUrl.endsWith("/"))
                {
                    baseUrl = baseUrl.concat("/");
                }

                try
                {
                    // The millisecond count is turned into text and parsed back, so the net effect
                    // is the device's current time as year/month/day and 24-hour time; mode 1 uses
                    // the server time instead.
                    String systemTime = Long.toString(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date(Long.parseLong(systemTime));
                    systemTime = dateFormat.format(date).toString();
                    UserInfo userInfo2 = drmContent2.contentInfo;
                    final String account = userInfo2.account;
                    final String colibId = userInfo2.colibId;
                    final String unit = userInfo2.vendor;
                    final String ralrelixType = drmContent2.isbnCode;
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("<request>");
                    stringBuffer.append("<action>").append("login").append("</action>");
                    stringBuffer.append("<time><![CDATA[").append(systemTime).append("]]></time>");
                    stringBuffer.append("<hyreadtype>").append(ralrelixType).append("</hyreadtype>");
                    stringBuffer.append("<unit>").append(unit).append("</unit>");
                    stringBuffer.append("<colibid>");
                    // The colib id is written only for type "3" when it is present; otherwise the
                    // element stays empty.
                    if (ralrelixType != null && "3".equals(ralrelixType) && colibId != null)
                    {
                        stringBuffer.append(colibId);
                    }
                    stringBuffer.append("</colibid>");
                    stringBuffer.append("<account><![CDATA[").append(account).append("]]></account>");
                    stringBuffer.append("<passwd><![CDATA[").append(drmContent2.contentInfo.password).append("]]></passwd>");
                    stringBuffer.append("<guestIP>");

                    // first non-loopback address of any network interface
                    String hostAddress = null;
                    try
                    {
                        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                        search:
                        while (interfaces.hasMoreElements())
                        {
                            Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                            while (addresses.hasMoreElements())
                            {
                                InetAddress address = addresses.nextElement();
                                // The first non-loopback address listed wins, whether IPv4 or
                                // IPv6; if none exists or the lookup fails, guestIP holds the text
                                // "null".
                                if (!address.isLoopbackAddress())
                                {
                                    hostAddress = address.getHostAddress();
                                    break search;
                                }
                            }
                        }
                    }
                    catch (SocketException se)
                    {
                        se.toString();
                    }

                    stringBuffer.append(hostAddress).append("</guestIP>");

                    // unit must be non-null here, or this throws into the catch; only the unit
                    // "nlpi" adds the serial id.
                    if (unit.equals("nlpi"))
                    {
                        stringBuffer.append("<sid><![CDATA[").append(drmContent2.contentInfo.serialId).append("]]></sid>");
                    }

                    stringBuffer.append("</request>");
                    String requestXml = stringBuffer.toString();
                    SecretKeySpec secretKeySpec = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(), "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                    byte[] tmp = cipher.doFinal(requestXml.getBytes());
                    // NO_WRAP keeps the Base64 on one line before URL encoding; deviceId goes in
                    // as the rdurl value without URL encoding.
                    String encoded = URLEncoder.encode(Base64.encodeToString(tmp, Base64.NO_WRAP), "utf-8");
                    // The finished login URL goes into input, not result, and stays there for the
                    // listeners.
                    input = new StringBuilder(baseUrl).append("service/authCenter.jsp?data=").append(encoded).append("&rdurl=").append(drmContent2.deviceId).toString();
                }
                catch (Exception ne)
                {
                    ne.printStackTrace();
                }
                break;
        }
        // Every mode returns null; each job leaves its output in input or result.
        return null;
    }

    @Override
    public final void onPostExecute(Object object)
    {
        // ChangeListener serves mode 0, Callback serves mode 1 and the default, and ActionCallback
        // serves modes 2 to 4; a listener of another type fails its cast.
        switch (mode)
        {
            default:
                // The default branch, which also serves mode 5, calls the superclass hook before
                // it runs the Callback listeners.
                super.onPostExecute((Void) object);
                Iterator iterator1 = listeners.iterator();

                while (iterator1.hasNext())
                {
                    ((Callback)iterator1.next()).run();
                }

                break;
            case 0:
                Iterator iterator6 = listeners.iterator();

                while (iterator6.hasNext())
                {
                    ((ChangeListener)iterator6.next()).onChanged();
                }

                break;
            case 1:
                for (Iterator iterator2 = listeners.iterator(); iterator2.hasNext();)
                {
                    ((Callback)iterator2.next()).run();
                }

                break;
            case 2:
                for (Iterator iterator3 = listeners.iterator(); iterator3.hasNext();)
                {
                    ((ActionCallback)iterator3.next()).run();
                }

                break;
            case 3:
                for (Iterator iterator4 = listeners.iterator(); iterator4.hasNext();)
                {
                    ((ActionCallback)iterator4.next()).run();
                }
                break;
            case 4:
                for (Iterator iterator5 = listeners.iterator(); iterator5.hasNext();)
                {
                    ((ActionCallback)iterator5.next()).run();
                }
                break;
        }
    }

}
