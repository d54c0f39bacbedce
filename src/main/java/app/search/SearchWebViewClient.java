/*
 * Serves as the WebViewClient for several screens at once, with kind choosing both the class that
 * target is cast to and the branch each callback takes, so the two must match or a
 * ClassCastException follows. Kind 0 is a website drawer, 1 a collection purchase dialog, 2 a
 * store web dialog, 3 a book purchase dialog, 4 the reader activity, 5 a web dialog fragment, 6 a
 * book data-load task, 7 the SSO service, 8 the SSO login dialog and 9 a MultiTaskRunnable.
 * Callbacks route links, report load errors, run JavaScript after pages finish and answer HTTP
 * authentication. Kinds that a callback does not list get the default WebViewClient behaviour.
 */
package app.search;

import app.store.ui.BuyBookDialog;
import app.store.ui.StoreActivity;
import app.store.ui.WebViewDialogFragment;
import app.zalnetor.menu.BuyCollectionDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.e_2;
import com.ralrelix.frontepub.DelayedViewTask;
import com.ralrelix.frontepub.FrontEpubBaseActivity;
import com.ralrelix.frontepub.WebDialogFragment;
import com.ralrelix.newepub.WebDataLoadTask;
import com.ralrelix.newepub.search.NewWebsiteDrawerLayout;
import com.ralrelix.newepub.MultiTaskRunnable;

import java.net.URLEncoder;
import java.util.Objects;

import tw.com.jaltetix.r00.storeassetract.R;
import tw.com.jaltetix.storeassetract.login.SSOAuthService;
import tw.com.jaltetix.storeassetract.login.SSOLoginClickListener;
import tw.com.jaltetix.storeassetract.login.StoreSsoLoginDialog;

/**
 * Shared WebViewClient; {@code kind} selects the behaviour for the owning {@code target}.
 */
public final class SearchWebViewClient extends WebViewClient {

    /**
     * Owner of the web view; its runtime class must be the one that this kind's branches cast it
     * to.
     */
    public final Object target;

    /**
     * Fixed at construction; values outside 0 to 9 take the default branch in every callback.
     */
    public final int kind;

    public SearchWebViewClient(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL was handled and must not be loaded; the default
        // super call returns false and lets it load.
        switch (kind) {
            case 0: return super.shouldOverrideUrlLoading(view, url);
            case 6: {
                WebDataLoadTask webDataLoadTask = (WebDataLoadTask) target;
                // Set for every URL that reaches kind 6, before any branch runs.
                webDataLoadTask.webView.toolbarToggleSkipped = true;
                if (url.contains(com.bumptech.glide.d_2.k(111, ""))) {
                    // URLs with this marker are passed to an activity for the given action, with
                    // the URL as the intent's data.
                    Intent intent = new Intent(com.bumptech.glide.d_2.k(58, ""));
                    intent.setData(Uri.parse(url));
                    webDataLoadTask.webView.activity.startActivity(intent);
                } else if (url.contains(com.bumptech.glide.d_2.k(3, "emic="))) {
                    String opfRoot = webDataLoadTask.webView.activity.getOpfRoot();
                    // The URL carries the delegate user id in encoded form, so the root is rebuilt
                    // to match: URLEncoder turns an id "a@b" into "a%40b".
                    String opfRootEncoded = opfRoot.replace(webDataLoadTask.webView.asset.getDelegateUserId(), URLEncoder.encode(webDataLoadTask.webView.asset.getDelegateUserId()));
                    if (url.contains(opfRootEncoded)) {
                        int s = url.indexOf(opfRootEncoded);
                        // Keeps the path after the root and splits off the anchor:
                        // ".../root/Text/c2.xhtml#n3" gives url "Text/c2.xhtml" and hyperLink
                        // "n3"; without "#", hyperLink stays null.
                        url = url.substring(s + opfRootEncoded.length());
                        String hyperLink = null;
                        if (url.contains("#")) {
                            String[] urlArray = url.split("#");
                            url = urlArray[0];
                            hyperLink = urlArray[1];
                        }
                        // An anchor into this one fixed path is handled in place by loading a URL
                        // built around the anchor; every other link, with or without an anchor,
                        // goes to jumpByHyperLink.
                        if ((com.bumptech.glide.d_2.k(-49, ";88!").equals(url)) && hyperLink != null) {
                            webDataLoadTask.webView.loadUrl(com.bumptech.glide.d_2.k(5, "") + hyperLink + com.bumptech.glide.d_2.k(108, ""));
                        } else {
                            webDataLoadTask.webView.activity.jumpByHyperLink(url, hyperLink);
                        }
                    }
                }
                // Kind 6 returns true even when no branch matched, so this WebView never navigates
                // by itself.
                return true;
            }
            case 1: {
                BuyCollectionDialog buyCollectionDialog = (BuyCollectionDialog) target;
                // Kind 1 loads every URL in the dialog's own web view.
                buyCollectionDialog.webView.loadUrl(url);
                return true;
            }
            case 2: {
                WebViewDialogFragment webViewDialogFragment = (WebViewDialogFragment) target;
                // A reader link opens the asset menu for its type and uuid query values, then
                // closes the dialog through its close listener and dismiss; getActivity must be a
                // StoreActivity.
                if (url.contains("openReader.jsp")) {
                    Uri uri = Uri.parse(url);
                    String assetType = uri.getQueryParameter("type");
                    String assetId = uri.getQueryParameter("uuid");
                    ((StoreActivity) webViewDialogFragment.getActivity()).openAssetMenu(assetType, assetId, null);
                    webViewDialogFragment.closeClickListener.onClick(null);
                    webViewDialogFragment.dismiss();
                } else if (url.contains("hyreader:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    webViewDialogFragment.startActivity(intent);
                } else
                    webViewDialogFragment.webView.loadUrl(url);
                return true;
            }
            case 3: {
                BuyBookDialog buyBookDialog = (BuyBookDialog) target;
                //微信、支付宝的处理办法
                try {
                // 如果url中包含以下开头的字符串，交给系统处理
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("intent://")) {
                    Intent intent;
                    if (url.startsWith("intent://")) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    buyBookDialog.startActivity(intent);
                    return true;
                    }
               } catch (Exception e) {
                    // If parsing fails or no app accepts the intent, returning false lets the
                    // WebView try the URL itself.
                    return false;
               }
                buyBookDialog.webView.loadUrl(url);
                return true;
            }
            // Kinds 4, 5, 7, 8 and 9 keep the default link handling.
            case 4:
                return super.shouldOverrideUrlLoading(view, url);
            case 5:
                return super.shouldOverrideUrlLoading(view, url);
            case 7:
                return super.shouldOverrideUrlLoading(view, url);
            case 8:
                return super.shouldOverrideUrlLoading(view, url);
            case 9:
                return super.shouldOverrideUrlLoading(view, url);
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (kind) {
        // Kind 5 passes network error codes, which are negative WebViewClient ERROR constants, to
        // handleLoadError; onReceivedHttpError passes HTTP statuses such as 404 to the same
        // handler.
        case 5: {
            super.onReceivedError(view, request, error);
            WebDialogFragment webDialogFragment = (WebDialogFragment) target;
            WebDialogFragment.handleLoadError(webDialogFragment, error.getErrorCode());
            break;
        }
        case 2: {
            error.getErrorCode();
            Objects.toString(error.getDescription());
            Objects.toString(request.getUrl());
        }
        break;
        default:
            super.onReceivedError(view, request, error);
            break;
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        switch (kind) {
            case 5: {
                super.onReceivedHttpError(view, request, errorResponse);
                WebDialogFragment webDialogFragment = (WebDialogFragment) target;
                WebDialogFragment.handleLoadError(webDialogFragment, errorResponse.getStatusCode());
                break;
            }
            case 2: {
                errorResponse.getStatusCode();
                Objects.toString(request.getUrl());
            }
            break;
            default:
                super.onReceivedHttpError(view, request, errorResponse);
                break;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 5: {
                super.onPageFinished(view, url);
                WebDialogFragment webDialogFragment = (WebDialogFragment) target;
                // The title view is hidden only when loadFailed is false.
                if (!webDialogFragment.loadFailed) {
                    webDialogFragment.titleView.setVisibility(View.GONE);
                }
                break;
            }
            case 9: {
                MultiTaskRunnable multiTaskRunnable = (MultiTaskRunnable) target;
                // Kind 9 reports the runnable's secondary URL to super rather than the finished
                // one. It starts DelayedViewTask kind 4 with this client only when the finished
                // URL is that one or one fixed address.
                super.onPageFinished(view, (String) multiTaskRunnable.secondary);
                if (((String) multiTaskRunnable.secondary).equals(url) || url.equals(com.bumptech.glide.d_2.k(108, ""))) {
                    DelayedViewTask task = new DelayedViewTask(this, 4);
                    task.start();
                }
                break;
            }
            case 0: {
                // Kind 0 hides the progress bar after every finished page; kind 2 does the same,
                // undoing what onPageStarted shows.
                NewWebsiteDrawerLayout newWebsiteDrawerLayout = (NewWebsiteDrawerLayout) target;
                newWebsiteDrawerLayout.progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                break;
            }
            case 2: {
                super.onPageFinished(view, url);
                WebViewDialogFragment webViewDialogFragment = (WebViewDialogFragment) target;
                webViewDialogFragment.progressBar.setVisibility(View.GONE);
                break;
            }
            case 7: {
                SSOAuthService ssoAuthService = (SSOAuthService) target;
                // Kind 7 treats any URL containing "505" as failure: it broadcasts an empty
                // result, stops the service and ends its own process.
                if (url.contains("505")) {
                    SSOAuthService.broadcastAuthResult(ssoAuthService, "", "", "");
                    ssoAuthService.stopSelf();
                    Process.killProcess(Process.myPid());
                } else if (url.contains("success.jsp")) {
                    // On the success page the body HTML is sent to window.ssoHTML.parseURLContent,
                    // so a JavaScript interface by that name must be present on this web view.
                    ssoAuthService.webView.loadUrl("javascript:window.ssoHTML.parseURLContent(document.getElementsByTagName('body')[0].innerHTML);");
                }
                break;
            }
            case 8: {
                StoreSsoLoginDialog storeSsoLoginDialog = (StoreSsoLoginDialog) target;
                // Kind 8 closes the loading dialog on every finish and shows the busy dialog for a
                // "505" URL. On the success page it sets ssoErrorOccurred, logs, and sends the
                // body HTML as kind 7 does.
                StoreSsoLoginDialog.dismissLoadingDialog(storeSsoLoginDialog);
                if (url.contains("505"))
                    StoreSsoLoginDialog.showSystemBusyDialog(storeSsoLoginDialog);
                else if (url.contains("success.jsp")) {
                    storeSsoLoginDialog.ssoErrorOccurred = true;
                    storeSsoLoginDialog.crashlytics.log("SSO success");
                    storeSsoLoginDialog.webView.loadUrl("javascript:window.ssoHTML.parseURLContent(document.getElementsByTagName('body')[0].innerHTML);");
                }
                break;
            }
            case 4: {
                super.onPageFinished(view, url);
                FrontEpubBaseActivity frontEpubBaseActivity = (FrontEpubBaseActivity) target;
                // resumed makes this run once per activity: the first finished page hides the
                // title and installs the reader, and later loads skip it.
                if(!frontEpubBaseActivity.resumed) {
                    frontEpubBaseActivity.titleView.setVisibility(View.GONE);
                    frontEpubBaseActivity.resumed = true;
                    // The script listens for reader events on the reader root element and logs
                    // each event's type and detail through FrontJS.jsError. It forwards each known
                    // type to the matching FrontJS method, mostly as JSON strings. It then starts
                    // the reader with preLoadJson placed inside single quotes, so that JSON must
                    // hold no unescaped single quote or line break.
                    frontEpubBaseActivity.webView.loadUrl("javascript:(function() {\n" +
                            "        const container = document.getElementById('ralrelix-reader-root');\n" +
                            "        container.addEventListener('ralrelix-reader', function(detailObj) {" +
                            "          window.FrontJS.jsError('qqq addEventListener type='+detailObj.detail.type);\n" +
                            "          window.FrontJS.jsError('qqq addEventListener detail='+JSON.stringify(detailObj.detail));\n" +
                            "          if (detailObj.detail.type === 'DID_UPDATE_READING_PROGRESS') {\n" +
                            "            window.FrontJS.flipToItem(JSON.stringify(detailObj.detail));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_CHANGE_FONT_SIZE') {\n" +
                            "            window.FrontJS.fontSizeEvent(JSON.stringify(detailObj.detail));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_CHANGE_SETTINGS') {\n" +
                            "            window.FrontJS.settingChanged(JSON.stringify(detailObj.detail.settings));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_CLOSE_BOOK') {\n" +
                            "            window.FrontJS.closeBook();\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_ADD_BOOKMARK') {\n" +
                            "            window.FrontJS.addBookmark(JSON.stringify(detailObj.detail));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_REMOVE_BOOKMARK') {\n" +
                            "            window.FrontJS.removeBookmark(detailObj.detail.spineId, detailObj.detail.cfi);\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_BROADCAST_VIDEO') {\n" +
                            "            window.FrontJS.broadcastVideo(detailObj.detail.state);\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_COMPLETE_PAGINATION') {\n" +
                            "            window.FrontJS.pagination(JSON.stringify(detailObj.detail.paginations));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_OPEN_IN_NATIVE') {\n" +
                            "            window.FrontJS.openUrl(detailObj.detail.url);\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_UPDATE_ANNOTATIONS') {\n" +
                            "            window.FrontJS.annotation(detailObj.detail.spineId, JSON.stringify(detailObj.detail.annotations));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_UPDATE_BOOKMARKS') {\n" +
                            "            window.FrontJS.bookmark(detailObj.detail.spineId, JSON.stringify(detailObj.detail.bookmarks));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_FINISH_INITIALIZATION') {\n" +
                            "            window.FrontJS.initialization();\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_SET_CLOUD_SYNC_CONFIG') {\n" +
                            "            window.FrontJS.setCloudConfig(JSON.stringify(detailObj.detail));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_STOP_TEXT_TO_SPEECH') {\n" +
                            "            window.FrontJS.ttsStopTextToSpeech(JSON.stringify(detailObj.detail));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_READ_TEXT_TO_SPEECH') {\n" +
                            "            window.FrontJS.ttsTextToSpeech(JSON.stringify(detailObj.detail));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_SET_VOLUME_TO_TURN_PAGE') {\n" +
                            "            window.FrontJS.setVolumeTurnPage(JSON.stringify(detailObj.detail.volumeToTurnPage));\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_CLOUD_SYNC_DATA_TYPE_READING_RECORD') {\n" +
                            "            window.FrontJS.setCloudSyncDataTypeReadingRecord();\n" +
                            "          }\n" +
                            "          else if (detailObj.detail.type === 'DID_SET_PAGE_RECORD') {\n" +
                            "            window.FrontJS.setPageRecord(JSON.stringify(detailObj.detail.record));\n" +
                            "          }\n" +
                            "       });" +
                            "        window.__RalreLix__.reader.init('" + frontEpubBaseActivity.preLoadJson  + "', container);\n" +
                            "      })()");

                }
                break;
            }
            case 6: {
                WebDataLoadTask webDataLoadTask = (WebDataLoadTask) target;
                // Kind 6 reports baseUrl to super rather than the finished URL. When the finished
                // URL is baseUrl or one fixed address, it loads a fixed follow-up URL.
                super.onPageFinished(view, webDataLoadTask.baseUrl);
                if (webDataLoadTask.baseUrl.equals(url) || url.equals(e_2.c(84, ""))) {
                    webDataLoadTask.webView.loadUrl(e_2.c(3, ""));
                }
                break;
            }
            default:
                super.onPageFinished(view, url);
                break;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
        case 0: {
            super.onPageStarted(view, url, favicon);
            break;
        }
        case 2:
            super.onPageStarted(view, url, favicon);
            WebViewDialogFragment webViewDialogFragment = (WebViewDialogFragment) target;
            // Shown on every page start and hidden again in onPageFinished.
            webViewDialogFragment.progressBar.setVisibility(View.VISIBLE);
            break;
        case 8:
            super.onPageStarted(view, url, favicon);
            StoreSsoLoginDialog storeSsoLoginDialog = (StoreSsoLoginDialog) target;
            // Any loading dialog is dismissed before a new one is shown on each start.
            StoreSsoLoginDialog.dismissLoadingDialog(storeSsoLoginDialog);
            StoreSsoLoginDialog.showLoadingDialog(storeSsoLoginDialog);
            break;
        default:
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        switch (kind) {
            case 7: {
                SSOAuthService ssoAuthService = (SSOAuthService) target;
                // Kind 7 answers the first challenge with the stored SSO account and password and
                // sets loading. A second challenge while loading is still true ends the attempt:
                // loading is cleared, an empty result is broadcast, the service stops and the
                // process is killed.
                if (!ssoAuthService.loading) {
                    ssoAuthService.loading = true;
                    handler.proceed(ssoAuthService.ssoAccount, ssoAuthService.ssoPassword);
                } else {
                    ssoAuthService.loading = false;
                    SSOAuthService.broadcastAuthResult(ssoAuthService, "", "", "");
                    ssoAuthService.stopSelf();
                    Process.killProcess(Process.myPid());
                }
                break;
            }
            case 8: {
                StoreSsoLoginDialog storeSsoLoginDialog = (StoreSsoLoginDialog) target;
                StoreSsoLoginDialog.dismissLoadingDialog(storeSsoLoginDialog);
                // Kind 8 drops the challenge when the activity is gone or finishing. Otherwise it
                // shows an input dialog whose cancel and confirm buttons get listeners 0 and 1,
                // each given this client and the dialog.
                if (storeSsoLoginDialog.getActivity() == null || storeSsoLoginDialog.getActivity().isFinishing())
                    break;
                Dialog ssoLogInDialog = new Dialog(storeSsoLoginDialog.getActivity());
                ssoLogInDialog.setContentView(R.layout.sso_info_input_dialog);
                ssoLogInDialog.findViewById(R.id.ssoCancelBtn).setOnClickListener(new SSOLoginClickListener(this, ssoLogInDialog, 0));
                ssoLogInDialog.findViewById(R.id.ssoConfirmBtn).setOnClickListener(new SSOLoginClickListener(this, ssoLogInDialog, 1));
                ssoLogInDialog.show();
            }
            break;
            default:
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                break;
        }
    }
}
