/*
 * Holds per-session values that the asset clients read directly, copied once from a DrmContent at
 * construction. It also turns a bundled certificate resource into the public key used for signed
 * requests.
 */
package ralrelix.asset;

import android.os.Build;

import com.ralrelix.domain.DRMHelper;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.UserInfo;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public abstract class BaseClient {
   public final String baseUrl;
   public final DRMHelper drmHelper;
   public final String certResource;
   public final String defaultRalrelixType;
   public final UserInfo user;
   public final String domainUrl;
   public final String loginType;

   public BaseClient(DrmContent drmContent) {
      baseUrl = drmContent.drmKey;
      loginType = drmContent.sessionId;
      defaultRalrelixType = drmContent.isbnCode;
      domainUrl = drmContent.status;
      drmHelper = drmContent.drmHelper;
      user = drmContent.contentInfo;
      certResource = drmContent.drmInfo.certResource;
   }

   /**
    * Opens the certificate at certResource on each call and returns its public key, or null if any
    * step throws. From API 28 up the default X.509 provider is used; older levels ask for the
    * provider named BC.
    */
   public final PublicKey loadPublicKey() {
      try (InputStream certStream = AssetClient.class.getResourceAsStream(certResource)) {
         CertificateFactory factory;
         if (Build.VERSION.SDK_INT >= 28) {
            factory = CertificateFactory.getInstance("X.509");
         } else {
            factory = CertificateFactory.getInstance("X.509", "BC");
         }

         PublicKey publicKey = ((X509Certificate) factory.generateCertificate(certStream)).getPublicKey();
         return publicKey;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
