/*
 * Client for the server's asset endpoints, using the base URLs, user and DRM helper held by
 * BaseClient. The listing calls send plain HTTP requests with a serialId parameter added to the
 * caller's query, then parse the body with Gson. The using-list, using-page, lend, reserve and
 * return calls each build a sign text (the URL or JSON body, then "||", then the Unix time in
 * seconds), digest it with drmHelper and Base64 the result. They send it in an EncryptedRequest
 * with the loaded public key and a domain-id header. When the digest is null, every signed call
 * except syncUsingPage reports to Crashlytics, tries one sign-in and certificate reload, and uses
 * the static AppConfig.logFlag and buildChannel to report a later recovery once across all
 * clients.
 */
package ralrelix.asset;

import app.codec.Base64Codec;

import request.EncryptedRequest;

import util.StringUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import com.bumptech.glide.ReadingUtils;
import com.bumptech.glide.StringDecoder;
import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.vo.AssetMessageVO;
import com.ralrelix.vo.AssetVO;
import com.ralrelix.vo.CommonUtils;
import com.ralrelix.vo.NewCategoryVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import q1.AuthScheme;
import q1.HttpRequestBase;

public final class AssetClient extends BaseClient {

   /**
    * Set only by the one-argument constructor; the signed calls read it on their digest-failure
    * and recovery-report paths.
    */
   public FirebaseCrashlytics crashlytics;

   public AssetClient(DrmContent drmContent) {
      super(drmContent);
      crashlytics = FirebaseCrashlytics.getInstance();
   }

   /**
    * The int argument is never read; this constructor differs from the other only in leaving
    * crashlytics unset.
    */
   public AssetClient(DrmContent drmContent, int ignored) {
      super(drmContent);
   }

   /**
    * Returns the parsed array only on a 200 response; any other status or an IOException gives
    * null. Only IOException is caught, so a Gson parse error, which is a runtime exception, leaves
    * this method.
    */
   public final NewCategoryVO[] getAssetTypes(String query) {
      // With no user, an empty serialId value is still passed to appendParam rather than the
      // parameter being skipped.
      if (this.user != null) {
         query = StringUtils.appendParam(query, "&serialId=", this.user.serialId);
      } else {
         query = StringUtils.appendParam(query, "&serialId=", "");
      }

      String domainUrl = this.domainUrl;
      // A new request object is made per call, and its responseCode is read after fetch returns.
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      NewCategoryVO[] result = null;

      try {
         // Only this method sets the method field; the other calls here use whatever value the
         // request object starts with.
         request.method = "GET";
         // Try-with-resources closes the reader and the stream on every path, including non-200
         // responses; the body is decoded as UTF-8.
         try (InputStream stream = request.fetch(domainUrl + "/assetTypes?" + query);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            if (request.responseCode == 200) {
               result = (NewCategoryVO[]) new Gson().fromJson(reader, NewCategoryVO[].class);
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Unlike getAssetTypes, this never returns null: the finally block supplies an empty AssetVO
    * and stamps the response code on it, so callers must test the response code, not null.
    */
   public final AssetVO getAsset(String query) {
      if (this.user != null) {
         query = StringUtils.appendParam(query, "&serialId=", this.user.serialId);
      } else {
         query = StringUtils.appendParam(query, "&serialId=", "");
      }

      String domainUrl = this.domainUrl;
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      AssetVO result = null;

      try {
         try (InputStream stream = request.fetch(domainUrl + "/assets?" + query);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            if (request.responseCode == 200) {
               result = (AssetVO) new Gson().fromJson(reader, AssetVO.class);
               // A missing or non-numeric Ralrelix-Total-Count header throws here. The catch below
               // absorbs it, so the parsed body is kept without a total count.
               result.setTotalCount(Integer.valueOf(request.getHeader("Ralrelix-Total-Count")));
            }
         }
      } catch (Exception e) {
         // Catches every exception, including Gson parse errors and the header parse failure, so
         // none of them reach the caller.
         e.printStackTrace();
      } finally {
         // always hand back a result that carries the response code
         if (result == null) {
            // Example: a 404 reply skips parsing, so result is still null here and the caller gets
            // an empty AssetVO whose response code is 404.
            result = new AssetVO();
         }
         if (request != null) {
            result.setResponseCode(request.responseCode);
         } else {
            result.setResponseCode(404);
         }
      }

      return result;
   }

   /**
    * Returns the using list on a 200 response. It returns null on any other status, on any
    * exception, or when no digest can be made even after the re-login retry.
    */
   public final AssetVO[] getUsingList() {
      String query = StringUtils.buildQuery("type=book,magazine,video&fields=title,renewDay,publishDate,publisher,formats,startDate,expireDate,author,coverUrl,ralrelixType,owner,ecourseOpen,allowGBConvert,allowTTS,isMedia,epubLayout,issue,audiobookList&coverSize=l&serialId=", this.user != null ? this.user.serialId : "");
      String domainUrl = this.domainUrl;
      String url = domainUrl + "/assets-using-list?" + query;
      // Integer division drops the milliseconds: at 5,000,999 ms the timestamp is 5000. The same
      // value goes into the sign text and the EncryptedRequest, so both must come from this one
      // reading.
      long timestamp = System.currentTimeMillis() / 1000L;
      // The sign text is the full request URL, then "||", then the seconds, e.g. url + "||5000".
      String signText = (new StringBuffer(url)).append("||").append(timestamp).toString();
      // A null digest is the failure signal that triggers the reporting and retry path below.
      byte[] digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
      String baseUrl = this.baseUrl;
      FirebaseCrashlytics crashlytics = this.crashlytics;
      if (digest == null) {
         crashlytics.setCustomKey("DigestERROR", "DigestERROR_UsingList");
         String password = this.user.password;
         crashlytics.setCustomKey("DigestERVD", baseUrl);
         // Records whether the session uses webSSO, which decides whether a sign-in retry is
         // attempted.
         crashlytics.setCustomKey("DigestERWB", "webSSO".equals(loginType));
         // For webSSO sessions no sign-in is attempted; the failure is only reported.
         if (!"webSSO".equals(loginType)) {
            try {
               crashlytics.log("DigestERROR checkLogin");
               // The sign-in body uses the stored account and password with an empty colibId and
               // the client's default ralrelixType.
               JSONObject login = new JSONObject();
               login.put("account", this.user.account);
               login.put("password", password);
               login.put("colibId", "");
               login.put("ralrelixType", defaultRalrelixType);
               boolean loggedIn = false;
               // Only a 200 from the sign-in counts as logged in; any other code leaves the digest
               // null and skips the reload.
               if (ReadingUtils.signIn(domainUrl, login.toString()).getResponseCode() == 200) {
                  loggedIn = true;
               }

               crashlytics.setCustomKey("checkLogin", loggedIn);
               crashlytics.log("DigestERROR checkLogin=" + loggedIn);
               if (loggedIn) {
                  // logged in again: reload the DRM data and retry the digest
                  crashlytics.log("download again");
                  // The certificate is reloaded before the digest is recomputed over the same
                  // signText, so the original timestamp is kept.
                  this.drmHelper.downloadCertificate();
                  crashlytics.log("digest again");
                  digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
                  if (digest == null) {
                     crashlytics.log("digest is null again");
                  } else {
                     crashlytics.log("digest ok !!");
                  }
               }
            } catch (Exception e) {
               // Any exception during the sign-in path is recorded as a failed login and does not
               // leave this method.
               crashlytics.log("DigestERROR exception");
               crashlytics.setCustomKey("checkLogin", false);
               e.printStackTrace();
            }
         }

         // Recorded whether or not the retry worked, so each digest failure yields one DigestERROR
         // report.
         crashlytics.recordException(new Exception("DigestERROR"));
         if (digest == null) {
            // remember the failure so a later success can be reported
            AppConfig.logFlag = true;
            AppConfig.buildChannel = baseUrl;
            // Returning here skips the request entirely, so no unsigned call is ever sent.
            return null;
         }
      }

      // Reports ReDigestOk once, and only when the pending failure was for the same baseUrl; both
      // static fields are cleared first. Example: lend fails with baseUrl A, setting the flag and
      // channel A. The next signed call for A that gets a digest clears them and records
      // ReDigestOk, while a call for baseUrl B leaves them set.
      if (AppConfig.logFlag && baseUrl.equals(AppConfig.buildChannel)) {
         AppConfig.logFlag = false;
         AppConfig.buildChannel = null;
         crashlytics.setCustomKey("ReDigestOk", "ReDigestOk");
         crashlytics.setCustomKey("ReDigestOkVD", baseUrl);
         crashlytics.recordException(new Exception("ReDigestOk"));
      }

      // The Base64 bytes are turned into text with the platform default charset.
      String digestText = new String(Base64Codec.encode(digest));
      // loadPublicKey reads the certificate resource again on each call and may return null, which
      // is passed on as is.
      EncryptedRequest signedRequest = new EncryptedRequest(this.loadPublicKey(), Long.valueOf(timestamp), digestText, 12);
      String domainId = this.user.domainId;
      HttpRequestBase request = e_2.e(AuthScheme.HTTPDIGEST);

      try {
         // 120000 ms is a 120-second timeout; no other call here sets one.
         request.timeoutMs = 120000;
         // The user's domainId goes through d_2.a before being sent as the Ralrelix-Domain-Id
         // header.
         request.putHeader("Ralrelix-Domain-Id", d_2.a(domainId));
         // No body is passed, unlike lend, reserve and return, which send the JSON string that was
         // signed.
         try (InputStream stream = request.fetchSigned(signedRequest, domainUrl + "/assets-using-list?" + query, null);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            if (request.responseCode == 200) {
               // Returning inside the resource block still closes the reader and the stream before
               // the array reaches the caller.
               return (AssetVO[]) new Gson().fromJson(reader, AssetVO[].class);
            }
         }
      } catch (Exception e) {
         // a failed request yields null
      }

      return null;
   }

   /**
    * Signs and fetches the first page (offset 0, limit 100) of the using list and only logs the
    * parsed result through StringUtils.logResponse; nothing is returned. On a null digest it
    * reports to Crashlytics but, unlike the other signed calls, makes no re-login attempt and
    * neither sets nor clears AppConfig's recovery flag.
    */
   public final void syncUsingPage() {
      // Same query as getUsingList plus offset=0&limit=100, so only the first 100 entries are
      // requested.
      String query = StringUtils.buildQuery("type=book,magazine,video&fields=title,renewDay,publishDate,publisher,formats,startDate,expireDate,author,coverUrl,ralrelixType,owner,ecourseOpen,allowGBConvert,allowTTS,isMedia,epubLayout,issue,audiobookList&coverSize=l&offset=0&limit=100&serialId=", this.user != null ? this.user.serialId : "");
      String domainUrl = this.domainUrl;
      String url = domainUrl + "/assets-using-page?" + query;
      long timestamp = System.currentTimeMillis() / 1000L;
      String signText = (new StringBuffer(url)).append("||").append(timestamp).toString();
      byte[] digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
      if (digest == null) {
         FirebaseCrashlytics crashlytics = this.crashlytics;
         crashlytics.setCustomKey("DigestERROR", "DigestERROR_UsingPage");
         crashlytics.setCustomKey("DigestERVD", baseUrl);
         crashlytics.setCustomKey("DigestERWB", "webSSO".equals(loginType));
         crashlytics.recordException(new Exception("DigestERROR"));
      } else {
         String digestText = new String(Base64Codec.encode(digest));
         EncryptedRequest signedRequest = new EncryptedRequest(this.loadPublicKey(), Long.valueOf(timestamp), digestText, 12);
         String domainId = this.user.domainId;
         HttpRequestBase request = e_2.e(AuthScheme.HTTPDIGEST);

         try {
            request.putHeader("Ralrelix-Domain-Id", d_2.a(domainId));
            // The signed URL text and the fetched URL are built from the same pieces, so they must
            // stay identical for the digest to match.
            try (InputStream stream = request.fetchSigned(signedRequest, domainUrl + "/assets-using-page?" + query, null);
                  InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
               if (request.responseCode == 200) {
                  // Only a 200 response is parsed, as CommonUtils, and handed to logResponse;
                  // other statuses are dropped without notice.
                  StringUtils.logResponse(new Gson().fromJson(reader, CommonUtils.class));
               }
            }
         } catch (Exception e) {
            // a failed request is ignored
         }
      }
   }

   /**
    * Works like getAsset against the subcategory path: it never returns null, stamps the response
    * code, and takes the total count from the response header.
    */
   public final AssetVO getSubcategoryAssets(String query) {
      if (this.user != null) {
         query = StringUtils.appendParam(query, "&serialId=", this.user.serialId);
      } else {
         query = StringUtils.appendParam(query, "&serialId=", "");
      }

      String domainUrl = this.domainUrl;
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      AssetVO result = null;

      try {
         try (InputStream stream = request.fetch(domainUrl + "/subcategory/assets?" + query);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            if (request.responseCode == 200) {
               result = (AssetVO) new Gson().fromJson(reader, AssetVO.class);
               // As in getAsset, a missing or non-numeric header is caught below, and the parsed
               // body is kept without a count.
               result.setTotalCount(Integer.valueOf(request.getHeader("Ralrelix-Total-Count")));
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // always hand back a result that carries the response code
         if (result == null) {
            result = new AssetVO();
         }
         if (request != null) {
            result.setResponseCode(request.responseCode);
         } else {
            result.setResponseCode(404);
         }
      }

      return result;
   }

   /**
    * POSTs a signed lend request. Returns null when no digest can be produced or when the request
    * or parse throws. ralrelixType falls back to defaultRalrelixType when it is null.
    */
   public final AssetMessageVO lendAsset(String serialId, String assetId, String colibId, String ownerCode, String ralrelixType, String para) {
      // Seconds since the epoch, used only in the sign text; it is read before the body is built,
      // so both share one value.
      long timestamp = System.currentTimeMillis() / 1000L;
      // LinkedHashMap keeps insertion order, so the JSON fields always come out as userId,
      // serialId, ralrelixType, then the optional colibId/ownerCode and para. The body is signed as
      // serialized, so key order matters.
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("userId", this.user.userId);
      params.put("serialId", serialId);
      String type;
      if (ralrelixType != null) {
         type = ralrelixType;
      } else {
         type = this.defaultRalrelixType;
      }

      params.put("ralrelixType", type);
      // Both values are needed; if only one is given, neither key is added. Example: colibId "x"
      // with ownerCode null gives a body without colibId or ownerCode.
      if (colibId != null && ownerCode != null) {
         params.put("colibId", colibId);
         params.put("ownerCode", ownerCode);
      }

      if (para != null) {
         params.put("para", para);
      }

      GsonBuilder builder = new GsonBuilder();
      builder.serializeNulls();
      builder.disableHtmlEscaping();
      builder.setDateFormat("yyyy/MM/dd HH:mm:ss");
      builder.enableComplexMapKeySerialization();
      String body = builder.create().toJson(params);
      // Example: body {"userId":"u","serialId":"s","ralrelixType":"t"} at timestamp 5000 gives the
      // sign text {"userId":"u","serialId":"s","ralrelixType":"t"}||5000.
      String signText = (new StringBuffer(body)).append("||").append(timestamp).toString();
      byte[] digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
      String domainUrl = this.domainUrl;
      String baseUrl = this.baseUrl;
      FirebaseCrashlytics crashlytics = this.crashlytics;
      AssetMessageVO result = null;
      // Same reporting, sign-in retry and flag handling as getUsingList, tagged DigestERROR_Lend.
      if (digest == null) {
         crashlytics.setCustomKey("DigestERROR", "DigestERROR_Lend");
         String password = this.user.password;
         crashlytics.setCustomKey("DigestERVD", baseUrl);
         crashlytics.setCustomKey("DigestERWB", "webSSO".equals(loginType));
         if (!"webSSO".equals(loginType)) {
            try {
               crashlytics.log("DigestERROR checkLogin");
               JSONObject login = new JSONObject();
               login.put("account", this.user.account);
               login.put("password", password);
               login.put("colibId", "");
               login.put("ralrelixType", defaultRalrelixType);
               boolean loggedIn = false;
               if (ReadingUtils.signIn(domainUrl, login.toString()).getResponseCode() == 200) {
                  loggedIn = true;
               }

               crashlytics.setCustomKey("checkLogin", loggedIn);
               crashlytics.log("DigestERROR checkLogin=" + loggedIn);
               if (loggedIn) {
                  // logged in again: reload the DRM data and retry the digest
                  crashlytics.log("download again");
                  this.drmHelper.downloadCertificate();
                  crashlytics.log("digest again");
                  digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
                  if (digest == null) {
                     crashlytics.log("digest is null again");
                  } else {
                     crashlytics.log("digest ok !!");
                  }
               }
            } catch (Exception e) {
               crashlytics.log("DigestERROR exception");
               crashlytics.setCustomKey("checkLogin", false);
               e.printStackTrace();
            }
         }

         crashlytics.recordException(new Exception("DigestERROR"));
         if (digest == null) {
            // remember the failure so a later success can be reported
            AppConfig.logFlag = true;
            AppConfig.buildChannel = baseUrl;
            // Returns before any request, so the caller cannot tell a digest failure from a failed
            // request.
            return null;
         }
      }

      if (AppConfig.logFlag && baseUrl.equals(AppConfig.buildChannel)) {
         AppConfig.logFlag = false;
         AppConfig.buildChannel = null;
         crashlytics.setCustomKey("ReDigestOk", "ReDigestOk");
         crashlytics.setCustomKey("ReDigestOkVD", baseUrl);
         crashlytics.recordException(new Exception("ReDigestOk"));
      }

      String digestText = new String(Base64Codec.encode(digest));
      EncryptedRequest signedRequest = new EncryptedRequest(this.loadPublicKey(), Long.valueOf(timestamp), digestText, 12);
      String domainId = this.user.domainId;
      HttpRequestBase request = e_2.e(AuthScheme.HTTPDIGEST);

      try {
         request.putHeader("Ralrelix-Domain-Id", d_2.a(domainId));
         // The body sent is the exact string that was signed; rebuilding it separately would break
         // the digest.
         try (InputStream stream = request.fetchSigned(signedRequest, domainUrl + "/assets/" + assetId + "/lend", body);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            // The reply is parsed for any status, so error bodies also reach the caller with their
            // code. An empty body makes fromJson return null, the next line throws, and the catch
            // leaves result null.
            result = (AssetMessageVO) new Gson().fromJson(reader, AssetMessageVO.class);
            result.setResponseCode(request.responseCode);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Same signing and failure rules as lendAsset. The body also carries the user's email, placed
    * after ralrelixType.
    */
   public final AssetMessageVO reserveAsset(String serialId, String assetId, String colibId, String ownerCode, String ralrelixType, String para) {
      long timestamp = System.currentTimeMillis() / 1000L;
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("userId", this.user.userId);
      params.put("serialId", serialId);
      String type;
      if (ralrelixType != null) {
         type = ralrelixType;
      } else {
         type = this.defaultRalrelixType;
      }

      params.put("ralrelixType", type);
      // Email follows ralrelixType in the signed order; with serializeNulls, a null email is sent
      // as "email":null.
      params.put("email", this.user.email);
      if (colibId != null && ownerCode != null) {
         params.put("colibId", colibId);
         params.put("ownerCode", ownerCode);
      }

      if (para != null) {
         params.put("para", para);
      }

      GsonBuilder builder = new GsonBuilder();
      builder.serializeNulls();
      builder.disableHtmlEscaping();
      builder.setDateFormat("yyyy/MM/dd HH:mm:ss");
      builder.enableComplexMapKeySerialization();
      String body = builder.create().toJson(params);
      String signText = (new StringBuffer(body)).append("||").append(timestamp).toString();
      byte[] digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
      String domainUrl = this.domainUrl;
      String baseUrl = this.baseUrl;
      FirebaseCrashlytics crashlytics = this.crashlytics;
      AssetMessageVO result = null;
      if (digest == null) {
         // Same recovery path as lendAsset, tagged DigestERROR_reserve.
         crashlytics.setCustomKey("DigestERROR", "DigestERROR_reserve");
         String password = this.user.password;
         crashlytics.setCustomKey("DigestERVD", baseUrl);
         crashlytics.setCustomKey("DigestERWB", "webSSO".equals(loginType));
         if (!"webSSO".equals(loginType)) {
            try {
               crashlytics.log("DigestERROR checkLogin");
               JSONObject login = new JSONObject();
               login.put("account", this.user.account);
               login.put("password", password);
               login.put("colibId", "");
               login.put("ralrelixType", defaultRalrelixType);
               boolean loggedIn = false;
               if (ReadingUtils.signIn(domainUrl, login.toString()).getResponseCode() == 200) {
                  loggedIn = true;
               }

               crashlytics.setCustomKey("checkLogin", loggedIn);
               crashlytics.log("DigestERROR checkLogin=" + loggedIn);
               if (loggedIn) {
                  // logged in again: reload the DRM data and retry the digest
                  crashlytics.log("download again");
                  this.drmHelper.downloadCertificate();
                  crashlytics.log("digest again");
                  digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
                  if (digest == null) {
                     crashlytics.log("digest is null again");
                  } else {
                     crashlytics.log("digest ok !!");
                  }
               }
            } catch (Exception e) {
               crashlytics.log("DigestERROR exception");
               crashlytics.setCustomKey("checkLogin", false);
               e.printStackTrace();
            }
         }

         crashlytics.recordException(new Exception("DigestERROR"));
         if (digest == null) {
            // remember the failure so a later success can be reported
            AppConfig.logFlag = true;
            AppConfig.buildChannel = baseUrl;
            return null;
         }
      }

      if (AppConfig.logFlag && baseUrl.equals(AppConfig.buildChannel)) {
         AppConfig.logFlag = false;
         AppConfig.buildChannel = null;
         crashlytics.setCustomKey("ReDigestOk", "ReDigestOk");
         crashlytics.setCustomKey("ReDigestOkVD", baseUrl);
         crashlytics.recordException(new Exception("ReDigestOk"));
      }

      String digestText = new String(Base64Codec.encode(digest));
      EncryptedRequest signedRequest = new EncryptedRequest(this.loadPublicKey(), Long.valueOf(timestamp), digestText, 12);
      String domainId = this.user.domainId;
      HttpRequestBase request = e_2.e(AuthScheme.HTTPDIGEST);

      try {
         request.putHeader("Ralrelix-Domain-Id", d_2.a(domainId));
         // Posts the signed body to the reserve path of the asset; the reply is handled as in
         // lendAsset.
         try (InputStream stream = request.fetchSigned(signedRequest, domainUrl + "/assets/" + assetId + "/reserve", body);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            result = (AssetMessageVO) new Gson().fromJson(reader, AssetMessageVO.class);
            result.setResponseCode(request.responseCode);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Signs a body of only userId and lendId and sends it to the asset's return path. It returns
    * null when no digest can be made or when the request or parse throws; otherwise it returns the
    * parsed reply with its response code, for any status.
    */
   public final AssetMessageVO returnAsset(String lendId, String assetId) {
      long timestamp = System.currentTimeMillis() / 1000L;
      Map<String, Object> params = new LinkedHashMap<>();
      // Insertion order fixes the JSON as userId then lendId, which is the order that is signed.
      params.put("userId", this.user.userId);
      params.put("lendId", lendId);
      GsonBuilder builder = new GsonBuilder();
      builder.serializeNulls();
      builder.disableHtmlEscaping();
      builder.setDateFormat("yyyy/MM/dd HH:mm:ss");
      builder.enableComplexMapKeySerialization();
      String body = builder.create().toJson(params);
      String signText = (new StringBuffer(body)).append("||").append(timestamp).toString();
      byte[] digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
      String domainUrl = this.domainUrl;
      String baseUrl = this.baseUrl;
      FirebaseCrashlytics crashlytics = this.crashlytics;
      if (digest == null) {
         // Same recovery path as lendAsset, tagged DigestERROR_return.
         crashlytics.setCustomKey("DigestERROR", "DigestERROR_return");
         String password = this.user.password;
         crashlytics.setCustomKey("DigestERVD", baseUrl);
         crashlytics.setCustomKey("DigestERWB", "webSSO".equals(loginType));
         if (!"webSSO".equals(loginType)) {
            try {
               crashlytics.log("DigestERROR checkLogin");
               JSONObject login = new JSONObject();
               login.put("account", this.user.account);
               login.put("password", password);
               login.put("colibId", "");
               login.put("ralrelixType", defaultRalrelixType);
               boolean loggedIn = false;
               if (ReadingUtils.signIn(domainUrl, login.toString()).getResponseCode() == 200) {
                  loggedIn = true;
               }

               crashlytics.setCustomKey("checkLogin", loggedIn);
               crashlytics.log("DigestERROR checkLogin=" + loggedIn);
               if (loggedIn) {
                  // logged in again: reload the DRM data and retry the digest
                  crashlytics.log("download again");
                  this.drmHelper.downloadCertificate();
                  crashlytics.log("digest again");
                  digest = this.drmHelper.digest(StringDecoder.toBytes(signText));
                  if (digest == null) {
                     crashlytics.log("digest is null again");
                  } else {
                     crashlytics.log("digest ok !!");
                  }
               }
            } catch (Exception e) {
               crashlytics.log("DigestERROR exception");
               crashlytics.setCustomKey("checkLogin", false);
               e.printStackTrace();
            }
         }

         crashlytics.recordException(new Exception("DigestERROR"));
         if (digest == null) {
            // remember the failure so a later success can be reported
            AppConfig.logFlag = true;
            AppConfig.buildChannel = baseUrl;
            return null;
         }
      }

      if (AppConfig.logFlag && baseUrl.equals(AppConfig.buildChannel)) {
         AppConfig.logFlag = false;
         AppConfig.buildChannel = null;
         crashlytics.setCustomKey("ReDigestOk", "ReDigestOk");
         crashlytics.setCustomKey("ReDigestOkVD", baseUrl);
         crashlytics.recordException(new Exception("ReDigestOk"));
      }

      String digestText = new String(Base64Codec.encode(digest));
      EncryptedRequest signedRequest = new EncryptedRequest(this.loadPublicKey(), Long.valueOf(timestamp), digestText, 12);
      String domainId = this.user.domainId;
      HttpRequestBase request = e_2.e(AuthScheme.HTTPDIGEST);
      AssetMessageVO result = null;

      try {
         request.putHeader("Ralrelix-Domain-Id", d_2.a(domainId));
         // The same body string that was signed is sent; the asset id appears only in the URL, not
         // in the signed text.
         try (InputStream stream = request.fetchSigned(signedRequest, domainUrl + "/assets/" + assetId + "/return", body);
               InputStreamReader reader = new InputStreamReader(stream, "UTF-8")) {
            result = (AssetMessageVO) new Gson().fromJson(reader, AssetMessageVO.class);
            result.setResponseCode(request.responseCode);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }
}
