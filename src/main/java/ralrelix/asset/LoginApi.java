package ralrelix.asset;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.ralrelix.Collect;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.LoginResult;
import com.ralrelix.vo.CollectVO;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import q1.AuthScheme;
import q1.HttpRequestBase;

/**
 * Client for a library's account endpoints at its service endpoint (domainUrl): sign-in, the
 * notification token and the user's collection. Plain JSON requests, like AssetClient's listings.
 */
public final class LoginApi extends BaseClient {

   public LoginApi(DrmContent drmContent) {
      super(drmContent);
   }

   /**
    * Signs in with account and password; channel is the code of the library the account belongs to
    * when another one signs in for it. Never null: on failure it holds only the response code.
    */
   public final LoginResult login(String account, String password, String channel) {
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("account", account);
      params.put("password", password);
      params.put("colibId", channel != null ? channel : "");
      params.put("ralrelixType", this.defaultRalrelixType);
      return signIn("/signin", params);
   }

   /** Signs in with the user id and session token that the library's web sign-in handed back. */
   public final LoginResult loginWithToken(String account, String token) {
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("account", account);
      params.put("token", token);
      params.put("ralrelixType", this.defaultRalrelixType);
      return signIn("/signin/token", params);
   }

   private LoginResult signIn(String path, Map<String, Object> params) {
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      LoginResult result = null;
      try (InputStream stream = request.fetchWithBody(this.domainUrl + path, new Gson().toJson(params))) {
         result = (LoginResult) new Gson().fromJson(new InputStreamReader(stream, "UTF-8"), LoginResult.class);
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (result == null) {
         result = new LoginResult();
      }
      result.setResponseCode(request.responseCode);
      return result;
   }

   public final void registerNotificationToken(String token) {
      sendToken("POST", token);
   }

   public final void unregisterNotificationToken(String token) {
      sendToken("DELETE", token);
   }

   private void sendToken(String method, String token) {
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("userId", this.user != null ? this.user.userId : null);
      params.put("token", token);
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      request.method = method;
      try {
         request.fetchWithBody(this.domainUrl + "/notification-tokens", new Gson().toJson(params)).close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Adds the asset to the user's collection; null when the request fails or answers other than 200. */
   public final CollectVO addCollect(String userId, String uuid) {
      return sendCollect("POST", userId, uuid);
   }

   public final CollectVO removeCollect(String userId, String uuid) {
      return sendCollect("DELETE", userId, uuid);
   }

   public final CollectVO collect(String account, String id) {
      return addCollect(account, id);
   }

   public final CollectVO uncollect(String account, String id) {
      return removeCollect(account, id);
   }

   private CollectVO sendCollect(String method, String userId, String uuid) {
      Map<String, Object> params = new LinkedHashMap<>();
      params.put("userId", userId);
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      request.method = method;
      try (InputStream stream = request.fetchWithBody(this.domainUrl + "/assets/" + uuid + "/collect", new Gson().toJson(params))) {
         if (request.responseCode == 200) {
            return (CollectVO) new Gson().fromJson(new InputStreamReader(stream, "UTF-8"), CollectVO.class);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /** The user's collection; null when the request fails or answers other than 200. */
   public final Collect[] getCollects(String userId) {
      HttpRequestBase request = e_2.e(AuthScheme.HTTP);
      try (InputStream stream = request.fetch(this.domainUrl + "/collects?userId=" + URLEncoder.encode(userId, "UTF-8"))) {
         if (request.responseCode == 200) {
            return (Collect[]) new Gson().fromJson(new InputStreamReader(stream, "UTF-8"), Collect[].class);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }
}
