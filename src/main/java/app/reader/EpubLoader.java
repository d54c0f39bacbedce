/*
 * A background loader that prepares a DRM-protected video asset. It checks connectivity, requests
 * the content's OPF file, and installs the DCF package. It then reads the OPF to register the
 * info, playlist, key and video pages with the shared UrlSigner singleton, and downloads the info,
 * playlist and key files. Progress values and DownloadStatus error codes go to every registered
 * overlay through notifyProgress. The asset, session, epub and listeners fields must be set before
 * loading starts, and cancellation only sets a flag that is checked between stages.
 */
package app.reader;

import request.ContentUrlRequest;
import epub.EpubState;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;

import app.decode.MetadataDecoder;
import app.download.DownloadStatus;
import app.download2.AssetDownloader;
import app.download2.UrlSigner;
import app.network.ConnectionMonitor;
import app.reader2.ReaderPrepareOverlay;
import app.storage.SyncDatabase;
import tasks.ActivityTask;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.AssetBase;
import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.DPage;
import com.ralrelix.domain.DrmContent;
import com.ralrelix.domain.Label;
import com.ralrelix.domain.ResourceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EpubLoader extends AsyncTaskLoader {
   public Asset asset;
   /**
    * Checked only between stages, so a request or download already in progress runs to its end.
    */
   public boolean cancelled;
   public EpubState epub;
   /**
    * Set only after every download step succeeds, just before progress 100 is reported.
    */
   public boolean finished;
   /**
    * Holds ReaderPrepareOverlay instances; it must be non-null before any progress is reported.
    */
   public ArrayList listeners;
   public DrmContent session;

   public EpubLoader(Context context) {
      super(context);
   }

   /**
    * Each overlay's activity comes from its weak reference. The value, either a percentage or a
    * DownloadStatus code, is delivered as an ActivityTask on that activity's UI thread.
    */
   public final void notifyProgress(int progress) {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         ReaderPrepareOverlay listener = (ReaderPrepareOverlay)iterator.next();
         this.getId();
         Activity activity = (Activity)listener.activityRef.get();
         activity.runOnUiThread(new ActivityTask(listener, progress, 1));
      }

   }

   // Reads the OPF file and returns the manifest hrefs in spine order.
   private List parseSpineRefs(String path) {
      Document document = null;
      FileInputStream input = null;

      // Any parse or I/O failure leaves document null, so the method returns null instead of
      // throwing.
      try {
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         input = new FileInputStream(new File(path));
         document = builder.parse(input);
         document.getDocumentElement().normalize();
      } catch (Exception e) {
         e.getMessage();
      } finally {
         if(input != null) {
            try {
               input.close();
            } catch (IOException e) {
               e.getMessage();
            }
         }
      }

      Object result;
      if(document == null) {
         result = null;
      } else {
         ArrayList idRefs = new ArrayList();
         NodeList spines = document.getElementsByTagName("spine");

         // First pass: collects the idref of every itemref under every spine element, in document
         // order.
         for(int i = 0; i < spines.getLength(); ++i) {
            NodeList children = ((Element)spines.item(i)).getChildNodes();

            for(int j = 0; j < children.getLength(); ++j) {
               Node node = children.item(j);
               if(!node.getNodeName().equals("#text") && node.getNodeName() != null && node.getAttributes() != null && node.getNodeName().equals("itemref")) {
                  idRefs.add(node.getAttributes().getNamedItem("idref").getNodeValue());
               }
            }
         }

         ArrayList hrefs = new ArrayList();
         NodeList manifests = document.getElementsByTagName("manifest");

         for(int i = 0; i < manifests.getLength(); ++i) {
            NodeList children = ((Element)manifests.item(i)).getChildNodes();

            // Second pass: for each idref in order, takes the href of the first manifest child
            // whose id matches, so the output follows spine order. An idref with no match adds
            // nothing.
            for(int j = 0; j < idRefs.size(); ++j) {
               for(int k = 0; k < children.getLength(); ++k) {
                  Node node = children.item(k);
                  if(!node.getNodeName().equals("#text") && node.getNodeName() != null && node.getAttributes() != null && node.getAttributes().getNamedItem("id").getNodeValue().equals(idRefs.get(j))) {
                     hrefs.add(node.getAttributes().getNamedItem("href").getNodeValue());
                     break;
                  }
               }
            }
         }

         result = hrefs;
      }

      return (List)result;
   }

   @Override
   public final void cancelLoadInBackground() {
      this.cancelled = true;
   }

   @Override
   public final Object loadInBackground() {
      // Without internet access, only NETWORK_ERROR is reported and nothing else runs.
      if(ConnectionMonitor.getInstance().checkInternetAccess()) {
         if(!this.cancelled) {
            // The progress steps 10, 50, 80 and 100 mark the connectivity check, the OPF fetch,
            // the DCF install and completion.
            this.notifyProgress(10);
            Asset asset = this.asset;
            String format = asset.getNonepubFormatString();
            DrmContent session = this.session;
            ContentUrlRequest request = new ContentUrlRequest(asset.getContentServer(), session.drmKey, format, asset.getId(), asset.getDelegateUserId(), asset.getUuid(), asset.getUserId());
            String opfPath;
            try {
               // A failed request becomes a null path, which is reported as OPF_ERROR further
               // down.
               opfPath = request.requestOpf();
            } catch (Exception e) {
               e.printStackTrace();
               opfPath = null;
            }
            if(!this.cancelled) {
               this.notifyProgress(50);
               if(opfPath != null) {
                  // The DCF is installed from the request's local path; a failure stops the load
                  // with DCF_INSTALL_ERROR.
                  if(!session.drmHelper.installDcf((String)request.localPath)) {
                     this.notifyProgress(DownloadStatus.DCF_INSTALL_ERROR.getStatusCode());
                  } else {
                     this.notifyProgress(80);
                     if(!this.cancelled) {
                        EpubState epub = this.epub;
                        epub.opfPath = opfPath;
                        ArrayList pages = new ArrayList();
                        List hrefs = this.parseSpineRefs(epub.opfPath);
                        if(hrefs != null) {
                           // The info page for infos.zip is stored on the signer before any page
                           // is parsed.
                           UrlSigner.getInstance().infoPage = new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), "infos.zip", format, asset.getSerialId(), ResourceType.INFO, false);

                           int i;
                           // Builds one PAGE entry per spine href. For example, hrefs [a.xhtml,
                           // b.xhtml] give two pages in that order.
                           for(i = 0; i < hrefs.size(); ++i) {
                              String userId = asset.getUserId();
                              String vendor = asset.getVendor();
                              String id = asset.getId();
                              String href = (String)hrefs.get(i);
                              String serialId = asset.getSerialId();
                              DPage page = new DPage(userId, vendor, id, href, format, serialId, ResourceType.PAGE, false);
                              pages.add(page);
                           }

                           // The OPF is parsed a second time here so manifest items can be found
                           // by label kind.
                           Document document = null;
                           FileInputStream opfInput = null;
                           try {
                              opfInput = new FileInputStream(new File(epub.opfPath));
                              document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(opfInput);
                              document.getDocumentElement().normalize();
                           } catch (Exception e) {
                              e.getMessage();
                           } finally {
                              if(opfInput != null) {
                                 try {
                                    opfInput.close();
                                 } catch (IOException e) {
                                    e.getMessage();
                                 }
                              }
                           }

                           if(document != null) {
                              // Every media page below reuses the first spine page's media type as
                              // its format.
                              String pageFormat = ((DPage)pages.get(0)).mediaType;
                              MetadataDecoder decoder = new MetadataDecoder(8);
                              // The signer has a single playlist slot, so each pass overwrites it
                              // and only the last matching item remains; the key loop below works
                              // the same way.
                              ArrayList playlists = decoder.findManifestItems(document, "L");
                              for(i = 0; i < playlists.size(); ++i) {
                                 UrlSigner.getInstance().playlistPage = new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), ((Label)playlists.get(i)).label, pageFormat, asset.getSerialId(), ResourceType.M3U8, false);
                              }

                              ArrayList keys = decoder.findManifestItems(document, "K");
                              for(i = 0; i < keys.size(); ++i) {
                                 UrlSigner.getInstance().keyPage = new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), ((Label)keys.get(i)).label, pageFormat, asset.getSerialId(), ResourceType.M3U8KEY, false);
                              }

                              ((ArrayList)UrlSigner.getInstance().videoPages).clear();
                              ArrayList videos = decoder.findManifestItems(document, "V");
                              for(i = 0; i < videos.size(); ++i) {
                                 ((ArrayList)UrlSigner.getInstance().videoPages).add(new DPage(asset.getUserId(), asset.getVendor(), asset.getId(), ((Label)videos.get(i)).label, pageFormat, asset.getSerialId(), ResourceType.VIDEO, false));
                              }
                           }
                        }

                        // Reads the signer's playlist page whatever this run set. If it is null,
                        // OPF_ERROR is reported and nothing is downloaded.
                        UrlSigner signer = UrlSigner.getInstance();
                        AssetDownloader downloader = new AssetDownloader();
                        DPage playlistPage = (DPage)signer.playlistPage;
                        if(playlistPage == null) {
                           this.notifyProgress(DownloadStatus.OPF_ERROR.getStatusCode());
                           return null;
                        }
                        AssetBase current = downloader.asset;
                        // The downloader's asset is looked up from the playlist page's serial id
                        // and media type when it is unset or belongs to another serial.
                        if(current == null || !current.getSerialId().equals(playlistPage.assetSerialId)) {
                           downloader.asset = new SyncDatabase(4).findAsset(playlistPage.assetSerialId, playlistPage.mediaType);
                        }

                        // Downloads go into a folder per vendor under the app folder.
                        downloader.baseDir = AppConfig.appFolderPath + downloader.asset.getVendor() + "/";
                        downloader.contentServer = downloader.asset.getContentServer();
                        try {
                           // Fetches info, then playlist, then key, each only if present. Any
                           // IOException stops the load with NETWORK_ERROR and no 100 report.
                           DPage infoPage = (DPage)signer.infoPage;
                           if(infoPage != null) {
                              downloader.downloadInfos(infoPage);
                           }

                           DPage playlist = (DPage)signer.playlistPage;
                           if(playlist != null) {
                              downloader.downloadFile(playlist);
                           }

                           DPage keyPage = (DPage)signer.keyPage;
                           if(keyPage != null) {
                              downloader.downloadFile(keyPage);
                           }
                        } catch (IOException e) {
                           e.getMessage();
                           this.notifyProgress(DownloadStatus.NETWORK_ERROR.getStatusCode());
                           return null;
                        }

                        this.finished = true;
                        this.notifyProgress(100);
                     }
                  }
               } else {
                  this.notifyProgress(DownloadStatus.OPF_ERROR.getStatusCode());
               }
            }
         }
      } else {
         this.notifyProgress(DownloadStatus.NETWORK_ERROR.getStatusCode());
      }

      // The loader always yields null; results travel only through notifyProgress and the shared
      // signer.
      return null;
   }
}
