/*
 * Routes a tap on a library or explore product to a download, an archive prompt, an update prompt
 * or a launch, and carries a finished download through unzip, ePub indexing and reader-theme
 * install. Shared state lives in static AppConstants collections: bookDataDictionary maps book ids
 * to BookData, productDownloads holds the ids downloading now, and connectionPool maps ids to
 * their ProductDownloadThread, so the paths that end a download remove the id from both.
 * ProductDownloadThread reports back through updateProgress and onProductDownloadCompleted. A
 * successful download then flows into getAssessmentJsonData, startUnzip on a one-thread pool,
 * setePubExtractor and readerThemeDownloadInit. Background threads hand results to the main thread
 * through Handlers built in the constructor, and launches finish in openProduct or in
 * ReaderLaunchActivity.
 */
package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.AESCrypt;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteEncryDecryHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.FolderActivity;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.products.activities.ProductAudioActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ScormLaunchDataActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.downloader.ThemeDownloadExecutor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.BadPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central controller for product taps, downloads, extraction, reader-theme installs and launches.
 * It reports progress to whichever library or explore fragment was registered last. It also
 * answers the web services it starts: 4, 12, 13, 21, 26, 37, 46 and 50.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {
    /**
     * Intent extra keys used by openProduct's web-reader branch when it starts
     * ProductLaunchActivity. The launched activity finds the flag and the book id only under these
     * exact strings.
     */
    public static final String BOOK_ID = "bookid";
    public static final String IS_BOOK = "isbook";
    /**
     * Static, so constructing any ProductManager replaces the fragment for every instance. The
     * progress, archive and launch helpers type-check it against LibraryFragment and
     * ExploreFragment, and do nothing for null or for any other fragment type.
     */
    public static Fragment fragment;
    /**
     * Static WebView created by initiatingTINCANForProduct and read by updateTimeTakenOnProduct,
     * which sets it back to null once it has sent the time-spent call.
     */
    public static WebView webview;
    private SqliteHandler dbHelper;
    private EPubExtractor extractor;
    /**
     * Set in setePubExtractor from whether an "OPS" folder exists inside the extracted book, and
     * passed to both EPubExtractor structure calls so they look in the matching folder layout.
     */
    private boolean isOPSFolder;
    /**
     * Pool for ProductDownloadThread tasks, redirected downloads included. How many downloads run
     * at once is capped earlier by maxProductLimit in startDownloadForProduct, not by this pool
     * size.
     */
    private ExecutorService threadPoolExecutor;
    private File encryptedContentInput;
    /**
     * Replaced on each encrypted audio or video launch in openProduct. decryptContent's thread
     * posts to whichever handler is stored when it finishes, so the latest launch receives the
     * result.
     */
    private Handler launchDecryptedProductHandler;
    /**
     * Written by the decrypt thread and read by the launch handler on the main thread. It is set
     * to null before each decrypt and again on failure, so the handler reads the file only after a
     * success message.
     */
    private File decryptedContentInput;
    private FileDecryptionManager decryptionManager;
    private AppUtil appUtil;
    private AppConstants appConstants;
    /**
     * Book id remembered by onLTIClick for the service 4 reply. validateValidateTokenResponse
     * looks the product up by this id, so a second LTI tap before the reply replaces the product
     * that opens.
     */
    private String productBookId;
    /**
     * Kept as a field, not a local, so that parseGetUserProviderInfoResponse can read the bookID
     * and toolID of the request it is answering.
     */
    private GetUserProviderInfoRequest getUserProviderInfoRequest;
    /**
     * Reset to "" at the start of both productAccessedFor forms and of openProduct, so a product
     * without a stored AES key opens with an empty key instead of the previous product's key.
     */
    private String decryptionKEY = "";
    private Activity mActivity;
    /**
     * One worker thread, so extractions queue and run one after another. startUnzip also runs the
     * reader-theme download on this thread, so a later unzip waits for that download too.
     */
    public ThreadPoolExecutor unzipThreadPoolExecutor;
    /**
     * Replaced by each readerThemeDownloadInit call; it holds only the most recent theme download.
     */
    public ThemeDownloadExecutor downloadExecutor;
    /**
     * Null means no loader is showing. showProgress creates a loader only while this is empty, and
     * hideProgress dismisses it and clears it again.
     */
    private LoaderAnimation dialog = null;
    public Handler unzipAndOpenEbookHandler;
    public Handler unzipFailedHandler;

    /**
     * Needs a thread with a Looper, normally the main thread, because both Handlers are created
     * with new Handler() and attach to the current thread's Looper. Their handleMessage therefore
     * runs there, which lets background unzip threads reach the UI. The fragment must already be
     * attached to its activity, because mActivity is read once here.
     */
    public ProductManager(Fragment fragment, SqliteHandler dbHelper, AppUtil appUtil, ReadOfflineDatabaseHandler handler) {

        this.threadPoolExecutor = Executors.newFixedThreadPool(10);
        // Executors.newFixedThreadPool returns a ThreadPoolExecutor, so this cast succeeds and
        // exposes getActiveCount, which startUnzip logs.
        unzipThreadPoolExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);

        // Writes the static field, so progress from downloads started by any earlier manager now
        // goes to this fragment.
        ProductManager.fragment = fragment;
        // Other methods cast mActivity to HomeActivity for refreshAdapter, the sync controls and
        // theme bookkeeping, so the host activity must be a HomeActivity.
        mActivity = fragment.getActivity();
        this.dbHelper = dbHelper;
        this.appUtil = appUtil;
        // msg.what carries the book id as an int, and '+ ""' turns it back into the String key of
        // bookDataDictionary; for example what 1234 looks up "1234". openProduct runs only while
        // the app is in the foreground, so an unzip that ends in the background leaves the product
        // extracted but unopened.
        unzipAndOpenEbookHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BookData BD = AppConstants.bookDataDictionary.get(msg.what + "");

                if (AppConstants.isAppInForeGround) {
                    openProduct(BD);
                }
            }
        };

        // Receives the numeric book id when UnZipper.unzip returns false, from either
        // productAccessedFor's unzip thread or startUnzip.
        unzipFailedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("Unzip failed for product ID : " + msg.what);
                // Cleared before the foreground check, so the description screen leaves its
                // extracting state even when the app is in the background and nothing else below
                // runs.
                ProductDescriptionActivity.isExtractingText = false;
                if (AppConstants.isAppInForeGround) {
                    AppLogs.e("unzip", "unzip failed");

                    BookData BD = AppConstants.bookDataDictionary.get(msg.what + "");

                    // Takes the id out of bookIDGridItemDisable, the same set startUnzip clears
                    // after a theme attempt.
                    AppConstants.bookIDGridItemDisable.remove(BD.bookID);

                    // replace(".zip", "") is a literal replace; for example ".../12.zip" becomes
                    // ".../12", the folder an extraction would have written into, which is then
                    // deleted.
                    if (BD.productLocalPath != null) {
                        AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
                    }

                    // Passes the id to the fragment's archiveSelectedBooks with false;
                    // acrhiveAndDownloadContent uses the same call with true.
                    archiveCorruptedContent(BD.bookID);

                    ((HomeActivity)mActivity).refreshAdapter();

                    // Students and other login types get different content-not-found texts; the
                    // dialog is otherwise identical.
                    if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGIN_TYPE_STUDENT) {
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                mActivity.getString(R.string.alert_content_not_found_student), null, null,
                                null, null, null, mActivity.getString(R.string.text_ok), false);
                    } else {
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                mActivity.getString(R.string.alert_content_not_found_teacher), null, null,
                                null, null, null, mActivity.getString(R.string.text_ok), false);
                    }

                }


            }
        };
    }

    /**
     * Counts a product as local whenever productLocalPath is non-null, so an empty path counts as
     * local here, while productAccessedFor treats an empty path as not downloaded. A null BookData
     * returns false.
     */
    public static boolean checkForBookAvailable(BookData BD) {

        boolean isLocal = false;
        if (BD == null) {
            return isLocal;
        }

        if (BD.productLocalPath != null) {
            isLocal = true;
        }
        return isLocal;
    }

    public void deleteZipFileForDownloadedProduct(BookData BD) {
        // Turns an extracted folder path back into its zip name: for ".../12/", lastIndexOf("/")
        // finds the trailing slash, the substring is ".../12", and ".zip" is appended to give
        // ".../12.zip".
        String path = BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/")) + ".zip";
        AppUtil.deleteFile(path);
    }

    /**
     * Used for download response code 416, after onProductDownloadCompleted has copied the
     * download's Path into productLocalPath. The file is deleted only in the foreground, but
     * archiving, removal from productDownloads and connectionPool, the refresh and the alert
     * happen either way.
     */
    public void deleteContentOnDownloadFailError(BookData BD) {
        if (AppConstants.isAppInForeGround) {
            AppConstants.bookIDGridItemDisable.remove(BD.bookID);
            AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
        }

        archiveCorruptedContent(BD.bookID);

        AppConstants.productDownloads.remove(BD.bookID);
        AppConstants.connectionPool.remove(BD.bookID);

        ((HomeActivity)mActivity).refreshAdapter();

        if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGIN_TYPE_STUDENT) {
            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.alert_content_not_found_student), null, null,
                    null, null, null, mActivity.getString(R.string.text_ok), false);
        } else {
            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.alert_content_not_found_teacher), null, null,
                    null, null, null, mActivity.getString(R.string.text_ok), false);
        }
    }

    /**
     * Picks where the bar appears. With a null fragment or an open description screen, both the
     * fragment list and ProductDescriptionActivity are updated only when
     * ProductDescriptionActivity is open; when only ExploreProductDescriptionActivity is open,
     * nothing is shown. Otherwise only the fragment list is updated.
     */
    private void showProductDownloadProgressBar(String bookId) {
        if (fragment == null || ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {
            if (ProductDescriptionActivity.activityOpen) {
                AppLogs.e("show progress there");
                if (fragment instanceof LibraryFragment)
                    ((LibraryFragment)fragment).showProductDownloadProgressBar(bookId);

                if (fragment instanceof ExploreFragment)
                    ((ExploreFragment)fragment).showProductDownloadProgressBar(bookId);

                ProductDescriptionActivity.showProductDownloadProgressBar(bookId);
            }
        } else {
            AppLogs.e("show progress here");
            if (fragment instanceof LibraryFragment)
                ((LibraryFragment)fragment).showProductDownloadProgressBar(bookId);

            if (fragment instanceof ExploreFragment)
                ((ExploreFragment)fragment).showProductDownloadProgressBar(bookId);
        }
    }

    /**
     * Same routing as showProductDownloadProgressBar, except that either open description screen
     * triggers the update, and each open screen also hides its own bar. isDownloaded is passed
     * through so the views can tell a finished download from a failed or cancelled one.
     */
    private void hideProductDownloadProgressBar(String bookId, boolean isDownloaded) {
        try {
            if (fragment == null || ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {
                if (ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {

                    AppLogs.e("unzipping there");
                    if (fragment instanceof LibraryFragment)
                        ((LibraryFragment)fragment).hideProductDownloadProgressBar(bookId, isDownloaded);

                    if (fragment instanceof ExploreFragment)
                        ((ExploreFragment)fragment).hideProductDownloadProgressBar(bookId, isDownloaded);

                    if (ProductDescriptionActivity.activityOpen) {
                        ProductDescriptionActivity.hideProductDownloadProgressBar(bookId, isDownloaded);
                    }

                    if (ExploreProductDescriptionActivity.activityOpen) {
                        ExploreProductDescriptionActivity.hideProductDownloadProgressBar(bookId, isDownloaded);
                    }
                }
            } else {
                AppLogs.e("unzipping here");
                if (fragment instanceof LibraryFragment)
                    ((LibraryFragment)fragment).hideProductDownloadProgressBar(bookId, isDownloaded);

                if (fragment instanceof ExploreFragment)
                    ((ExploreFragment)fragment).hideProductDownloadProgressBar(bookId, isDownloaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a launch tool id from SqliteHandler; "", null and the literal text "null" all count as
     * missing. With a tool id and network, service 21 is requested, and
     * parseGetUserProviderInfoResponse finishes the launch from the stored request.
     */
    public void onPssPssxClick(String bookID) {
        String toolId = SqliteHandler.getInstance(mActivity).getlaunchToolId(bookID);
        if (toolId != null && !toolId.equals("") && !toolId.equals("null")) {

            getUserProviderInfoRequest = new GetUserProviderInfoRequest();
            getUserProviderInfoRequest.toolID = toolId;
            getUserProviderInfoRequest.bookID = bookID;
            // Offline shows the network alert; the final true argument differs from the other
            // alerts here, which pass false.
            if (AppUtil.isInternetAvailableOnDevice())
                WebManager.getService(21, this).getData(getUserProviderInfoRequest);
            else
                UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_check_network),
                        null, null, null, null,
                        null, AppUtil.getStringResourceByName(R.string.text_ok), true);
        } else {
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.toolIdMissing),
                    null, null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }

    /**
     * Sends service 4 with no request body. onServiceBegin shows the loader for id 4, and both
     * onServiceSuccess and onServiceError hide it.
     */
    public void onLTIClick(String bookID) {

        productBookId = bookID;
        if (AppUtil.isInternetAvailableOnDevice())
            WebManager.getService(4, this).getData();
        else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok), false);

    }

    /**
     * Hands url to whatever app handles ACTION_VIEW once network is available; offline only shows
     * the network alert.
     */
    public void onLinkClick(String title, String url) {
        if (AppUtil.isInternetAvailableOnDevice()) {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(browse);
        } else {
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }


    }

    /**
     * Opens FolderActivity with the title and book id as "title" and "bookID" extras; no network
     * check is needed for a local listing.
     */
    public void onFolderClick(String title, String bookID) {
        Intent folderIntent = new Intent(mActivity, FolderActivity.class);
        folderIntent.putExtra("title", title);
        folderIntent.putExtra("bookID", bookID);
        mActivity.startActivity(folderIntent);
    }

    /**
     * On code 200, re-reads the product for productBookId through DBConstants.dbHelper and opens
     * its zipDownloadPath with ACTION_VIEW; any other code shows the LTI validation alert. An
     * empty response does nothing, and exceptions are printed only.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse response) {
        try {
            if (!AppUtil.isObjectEmpty(response)) {
                if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                    BookData BD = DBConstants.dbHelper.getBookData(productBookId);

                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(BD.zipDownloadPath));
                    mActivity.startActivity(browse);
                } else {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.alert_lti_token_validation), null, null,
                            null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the typed response back to JSON with Gson because AssessmentJsonParser parses
     * text, then stores the parsed hotspots through ReadOfflineDatabaseHandler. Empty or non-200
     * responses are dropped without any message.
     */
    public void validateAssessmentHotspotDownloadResponse(AssessmentHotspotDownloadResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                String jsonString = new Gson().toJson(response);
                AssessmentJsonParser assessmentParser = new AssessmentJsonParser();

                ArrayList<AssessmentVO> list = assessmentParser.parseServerResponse(jsonString);
                ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(list);
            }
        }
    }

    /**
     * Handles service 50, the question data, the same way as the hotspot reply: a Gson round trip,
     * AssessmentJsonParser and insertAssessmentsHotSpotInfo.
     */
    public void validateAssessmentHotspotDownloadQuestionResponse(AssessmentHotspotDownloadResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                String jsonString = new Gson().toJson(response);
                AssessmentJsonParser assessmentParser = new AssessmentJsonParser();

                ArrayList<AssessmentVO> list = assessmentParser.parseServerResponse(jsonString);
                ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(list);
            }
        }
    }

    /**
     * Deletes only a regular file; a missing path or a directory is left alone without error.
     */
    private void deleteZipFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * First form of the tap handler. An empty or null productLocalPath starts a download. A local
     * product with isBook other than -1 or -2 gets an archive prompt. With -1 or -2 the code runs
     * the library offline-days check, then either launches ePub or eBook in ReaderLaunchActivity
     * after the update checks, or unzips or routes other types through checkForUpdate.
     */
    public void productAccessedFor(final BookData BD, final int isBook) {

        PersistenceManager.setReaderConfigurationDetails();
        decryptionKEY = "";
        // start the download if the product is not present locally
        if (BD.productLocalPath == null || BD.productLocalPath.equals("")) {
            startDownloadForProduct(BD);
            return;
        }

        // isBook values -1 and -2 skip this prompt and go to the launch branch. The prompt is also
        // suppressed while either description screen is open or finalizing text, so such a tap
        // does nothing at all.
        if (BD.productLocalPath != null && isBook != -2 && isBook != -1) {
            if (!ProductDescriptionActivity.activityOpen && !ProductDescriptionActivity.isFinalizingText
                    && !ExploreProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.isFinalizingText) {
                UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_title_archive),
                        AppUtil.getStringResourceByName(R.string.alert_content_archive), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Adds to the shared AppConstants.selectionLinkedHashSet rather
                                // than a fresh set, so any ids already selected there are archived
                                // together with this one.
                                AppConstants.selectionLinkedHashSet.add(BD.bookID);

                                if (fragment instanceof LibraryFragment) {
                                    try {
                                        // offlineDays of "0", "" or "null" archive at once. Any
                                        // other value first reports the archive: service 52 when
                                        // online, or a queued request in PersistenceManager when
                                        // offline. An exception anywhere here still archives
                                        // through the catch, so the user's Yes is carried out.
                                        if (BD.offlineDays.equals("0") || BD.offlineDays.equals("") || BD.offlineDays == null || BD.offlineDays.equalsIgnoreCase("null")) {
                                            ((LibraryFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                        } else {
                                            UpdateConcurrencyOnProductArchiveRequest request = new UpdateConcurrencyOnProductArchiveRequest();
                                            // appId comes from the tenant config map when it holds
                                            // one, otherwise from TenantManager.
                                            request.appId = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? (String)PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID();
                                            request.token = PersistenceManager.getLoginDetails("token");
                                            request.bookID = BD.bookID;

                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                //update concurrency count here
                                                WebManager.getService(52, null).getData(request);
                                            } else {
                                                // Appends to the persisted list of archive requests
                                                // made offline and writes the whole list back.
                                                List<UpdateConcurrencyOnProductArchiveRequest> listToArchive = PersistenceManager.getConcurrencyProductDetailsToArchive();
                                                listToArchive.add(request);
                                                PersistenceManager.persistConcurrencyProductDetailsToArchive(listToArchive);
                                            }

                                            ((LibraryFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((LibraryFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                    }
                                } else if (fragment instanceof ExploreFragment) {
                                    ((ExploreFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                }

                                UIUtil.dismissDialog();
                            }
                        }, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtil.dismissDialog();
                            }
                        }, AppUtil.getStringResourceByName(R.string.text_no), null, null, true);
            }
        } else {
            // productType falls back to bookType when it is null, and the catch applies the same
            // fallback if reading the field throws.
            String productType = "";
            try {
                if (BD.productType != null) {
                    productType = BD.productType;
                } else {
                    productType = BD.bookType;
                }
            } catch (Exception e) {
                e.printStackTrace();
                productType = BD.bookType;
            }

            // The offline-days limit is checked only when the current fragment is a
            // LibraryFragment; explore launches skip it.
            if (fragment instanceof LibraryFragment) {

                DBConstants.dbHelper = SqliteHandler.getInstance(MagicBoxApp.appContext);
                HashMap<String, String> concurrencyDataMap = dbHelper.getConcurrencyData(BD.bookID);

                try {
                    // Example: offlineDays "3" and downloadedTimestamp T give an end time of T + 3
                    // × AppConstants.millisecondsInADay. At or after that moment the product is
                    // archived, the limit alert is shown and the launch stops. An empty timestamp
                    // skips the check, and parse errors are printed and the launch continues.
                    if (Integer.parseInt(concurrencyDataMap.get("offlineDays")) > 0) {

                        if (!concurrencyDataMap.get("downloadedTimestamp").equals("")) {

                            long numberOfDays = Long.parseLong(concurrencyDataMap.get("offlineDays")) * AppConstants.millisecondsInADay;
                            long downloadedTimestamp = Long.parseLong(concurrencyDataMap.get("downloadedTimestamp"));

                            if (System.currentTimeMillis() >= downloadedTimestamp + numberOfDays) {

                                // offline usage period is over, archive the product
                                archiveCorruptedContent(BD.bookID);

                                // The alert is hosted on ProductDescriptionActivity while it is
                                // open, so it appears over that screen instead of the home
                                // activity behind it.
                                if (ProductDescriptionActivity.activityOpen) {
                                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                            AppUtil.getStringResourceByName(R.string.offline_use_limit_reached),
                                            null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

                                } else {
                                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                            AppUtil.getStringResourceByName(R.string.offline_use_limit_reached),
                                            null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                                }

                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // ePub and eBook products open in the native reader unless metaData starts with
            // "readerseparated"; those, and every other type, go to the else branch below.
            if ((productType.equalsIgnoreCase("ePub") || productType.equalsIgnoreCase("eBook")) && !BD.metaData.startsWith("readerseparated")) {
                // In that environment, a book whose stored render type is "true" is refused with a
                // toast. A missing BookInfoDataBean throws inside the try, which is printed, and
                // the launch continues.
                if(AppUtil.isChromebookEnvironment()) {
                    BookInfoDataBean bookInfoDataBean = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);

                    try {
                        if(bookInfoDataBean.getRenderType().equalsIgnoreCase("true")) {
                            Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // The update checks need all three version fields and a non-empty
                // newContentVersion. Differing versions with forceUpdate "true" show a forced
                // prompt and return without launching; with "false", an optional prompt whose Not
                // now still opens the current copy. Equal versions fall through to the direct
                // launch below.
                if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("")) {
                    if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
                        // The forced prompt is hosted on mActivity unless a description screen is
                        // open, and otherwise on
                        // ProductDescriptionActivity.productDescriptionActivity.
                        if (!ProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.activityOpen)
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                // Archives with re-download through the fragment;
                                                // Not now only dismisses, so a forced update leaves
                                                // no way to open the old copy from here.
                                                acrhiveAndDownloadContent(BD.bookID);

                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null, null, null,
                                                        null, mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        else {
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtil.isInternetAvailableOnDevice()) {

                                                acrhiveAndDownloadContent(BD.bookID);

                                                // After starting the update, the update and archive
                                                // controls on the description screen are hidden so
                                                // they cannot be tapped again during the
                                                // re-download.
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null, null, null,
                                                        null, mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        }
                        return;
                    } else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
                        // Optional update while ProductDescriptionActivity is open: Update
                        // archives and re-downloads; Not now repeats the theme check, key
                        // decryption and reader launch of the direct path below, with the intent
                        // built on the description activity.
                        if (ProductDescriptionActivity.activityOpen) {
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                acrhiveAndDownloadContent(BD.bookID);

                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null, null, null,
                                                        null, mActivity.getString(R.string.text_ok), false);
                                            }

                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // A book cannot open without its reader theme, so a
                                            // missing theme shows the theme dialog and leaves the
                                            // update prompt open.
                                            if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();

                                                return;
                                            }

                                            String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
                                            if (!key.equals("")) {
                                                try {
                                                    // An empty stored key leaves decryptionKEY at "" and
                                                    // the reader receives an empty key; a failing
                                                    // decryption shows a toast and nothing launches.
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e) {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                    return;
                                                }
                                            }

                                            // Creating a WebView needs the main thread;
                                            // runOnUiThread runs the block at once when it is
                                            // already there. No statement is sent unless a
                                            // userName is stored.
                                            mActivity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (PersistenceManager.getLoginDetails("userName") != null)
                                                        initiatingTINCANForProduct(BD);
                                                }
                                            });

                                            // Request code 102 returns the reader's result to the
                                            // fragment's onActivityResult. bookDataLaunched keeps
                                            // the BookData so code running after the reader can
                                            // find the launched product.
                                            Intent booksIntent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                            booksIntent.putExtra("BookPath", BD.productLocalPath);
                                            booksIntent.putExtra("BookID", BD.bookID);
                                            booksIntent.putExtra("EncryptionKey", decryptionKEY);
                                            booksIntent.putExtra("Object_ID", isBook);
                                            booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;
                                            if (fragment instanceof LibraryFragment)
                                                fragment.startActivityForResult(booksIntent, 102);
                                            else if (fragment instanceof ExploreFragment)
                                                fragment.startActivityForResult(booksIntent, 102);

                                            // Each successful launch in this class ends with
                                            // dbHelper.updateDate for the product; a failed
                                            // decrypt or missing theme returns before reaching it.
                                            dbHelper.updateDate(BD);

                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        } else {
                            // Optional update on the home screen: Update clears the shared
                            // selection, puts only this id in it and archives with re-download
                            // through getFragmentArchiveAction; Not now runs the same launch steps
                            // as the direct path.
                            AppConstants.isProductLinking = false;
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                // Cleared first so that only this product goes
                                                // through the archive-and-download call, not ids
                                                // left over from a multi-select.
                                                AppConstants.selectionLinkedHashSet.clear();
                                                AppConstants.selectionLinkedHashSet.add(BD.bookID);

                                                getFragmentArchiveAction();

                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network),
                                                        null, null, null, null,
                                                        null, mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();

                                                return;
                                            }

                                            String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
                                            if (!key.equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e) {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                    return;
                                                }
                                            }

                                            mActivity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (PersistenceManager.getLoginDetails("userName") != null)
                                                        initiatingTINCANForProduct(BD);
                                                }
                                            });

                                            // Built on mActivity rather than the description
                                            // activity; BookName here is the raw bookName, while
                                            // the direct path passes it through
                                            // AppUtil.printAllCharacters.
                                            Intent booksIntent = new Intent(mActivity, ReaderLaunchActivity.class);
                                            booksIntent.putExtra("BookPath", BD.productLocalPath);
                                            booksIntent.putExtra("BookID", BD.bookID);
                                            booksIntent.putExtra("EncryptionKey", decryptionKEY);
                                            booksIntent.putExtra("Object_ID", isBook);
                                            booksIntent.putExtra("BookName", BD.bookName);
                                            booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;
                                            if (fragment instanceof LibraryFragment)
                                                fragment.startActivityForResult(booksIntent, 102);
                                            else if (fragment instanceof ExploreFragment)
                                                fragment.startActivityForResult(booksIntent, 102);

                                            dbHelper.updateDate(BD);

                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        }
                        return;
                    }
                }

                // The direct launch also requires the installed reader theme; without it the
                // dialog is shown and nothing starts.
                boolean isThemeExists = NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId);
                if (!isThemeExists) {
                    showThemeNotAvailableDialog();

                    return;
                }

                // getAESKey returns "" for products stored without a key, and those skip
                // decryption entirely.
                String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
                if (!key.equals("")) {
                    try {
                        decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                    } catch (BadPaddingException | NoSuchAlgorithmException bpe) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (ProductDescriptionActivity.activityOpen) {
                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (AppUtil.isInternetAvailableOnDevice()) {
                                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                                        Animation rotation = AnimationUtils.loadAnimation(mActivity, R.anim.button_rotate);
                                                        rotation.setRepeatCount(Animation.INFINITE);
                                                        HomeActivity.syncImageButton.startAnimation(rotation);
                                                        HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                                                        HomeActivity.syncAnnotations();
                                                    }

                                                    UIUtil.dismissDialog();
                                                } else {
                                                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                            mActivity.getString(R.string.alert_check_network),
                                                            null, null, null, null,
                                                            null, mActivity.getString(R.string.text_ok), false);
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_sync),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UIUtil.dismissDialog();
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, true);
                            } else {
                                UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (AppUtil.isInternetAvailableOnDevice()) {
                                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                                        Animation rotation = AnimationUtils.loadAnimation(mActivity, R.anim.button_rotate);
                                                        rotation.setRepeatCount(Animation.INFINITE);
                                                        HomeActivity.syncImageButton.startAnimation(rotation);
                                                        HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                                                        HomeActivity.syncAnnotations();
                                                    }

                                                    UIUtil.dismissDialog();
                                                } else {
                                                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                            mActivity.getString(R.string.alert_check_network),
                                                            null, null, null, null,
                                                            null, mActivity.getString(R.string.text_ok), false);
                                                }
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_sync),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UIUtil.dismissDialog();
                                            }
                                        }, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, true);
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                        }

                        return;
                    } catch (Exception e) {
                        Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                        return;
                    }
                }

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (PersistenceManager.getLoginDetails("userName") != null)
                            initiatingTINCANForProduct(BD);
                    }
                });

                // Main native-reader launch. The extras are BookPath, BookID, BookName,
                // EncryptionKey, Object_ID (the isBook value) and ReaderThemeID as a String.
                Intent booksIntent = new Intent(mActivity, ReaderLaunchActivity.class);

                booksIntent.putExtra("BookPath", BD.productLocalPath);
                booksIntent.putExtra("BookID", BD.bookID);
                booksIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                booksIntent.putExtra("EncryptionKey", decryptionKEY);
                booksIntent.putExtra("Object_ID", isBook);
                booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

                AppConstants.bookDataLaunched = BD;
                // Request code 102 for both fragment types. With any other fragment type nothing
                // starts, yet updateDate below still runs.
                if (fragment instanceof LibraryFragment)
                    fragment.startActivityForResult(booksIntent, 102);
                else if (fragment instanceof ExploreFragment)
                    fragment.startActivityForResult(booksIntent, 102);

                dbHelper.updateDate(BD);
            } else {

                // Non-reader types and "readerseparated" books land here. A zip path is extracted
                // now on a plain thread, not on unzipThreadPoolExecutor; a folder path goes
                // straight to checkForUpdate.
                AppConstants.isProductLinking = false;
                if (BD.productLocalPath != null) {
                    if (BD.productLocalPath.endsWith("zip")) {
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                // UnZipper extracts into AppConstants.ProductLocation, beside the
                                // zip, and reports success as a boolean instead of throwing.
                                boolean isExtracted = new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip();

                                if (isExtracted) {
                                    deleteZipFile(BD.productLocalPath);
                                    // Example: ".../12.zip" becomes ".../12/", the extracted
                                    // folder that openProduct builds its file paths from.
                                    BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

                                    // The new downloaded timestamp is saved on its own thread; the
                                    // open message below is sent at once and does not wait for the
                                    // database write.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            BD.downloadedTimeStamp = String.valueOf(System.currentTimeMillis());
                                            DBConstants.dbHelper.updateProduct(BD, false);
                                        }
                                    }.start();

                                    // Integer.parseInt requires a numeric book id; the handler
                                    // turns the int back into the dictionary key.
                                    unzipAndOpenEbookHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
                                } else {
                                    unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
                                }

                            }
                        };
                        t.start();
                    } else {
                        checkForUpdate(BD);
                    }
                }
            }

        }
    }

    /**
     * Second form of the tap handler. It has no archive prompt, no library offline-days check and
     * no initiatingTINCANForProduct calls, so any local product goes straight to the launch
     * checks. Its prompts and reader launches otherwise follow the first form.
     */
    public void productAccessedFor(final BookData BD, final int isBook, String type) {

        PersistenceManager.setReaderConfigurationDetails();
        decryptionKEY = "";
        // start the download if the product is not present locally
        if (BD.productLocalPath == null || BD.productLocalPath.equals("")) {
            startDownloadForProduct(BD);
            return;
        }

        String productType = "";
        try {
            if (BD.productType != null) {
                productType = BD.productType;
            } else {
                productType = BD.bookType;
            }
        } catch (Exception e) {
            e.printStackTrace();
            productType = BD.bookType;
        }

        // Same type test as the first form: eBook or ePub, not "readerseparated", goes to the
        // native reader.
        if ((productType.equalsIgnoreCase("eBook") || productType.equalsIgnoreCase("ePub")) && !BD.metaData.startsWith("readerseparated")) {
            if(AppUtil.isChromebookEnvironment()) {
                BookInfoDataBean bookInfoDataBean = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);

                try {
                    if(bookInfoDataBean.getRenderType().equalsIgnoreCase("true")) {
                        Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("")) {
                if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
                    // Here the forced prompt is hosted on ProductDescriptionActivity only when
                    // that screen is open; an open explore description screen does not change the
                    // host.
                    if (ProductDescriptionActivity.activityOpen) {
                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtil.isInternetAvailableOnDevice()) {
                                            acrhiveAndDownloadContent(BD.bookID);

                                            ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                            ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                            ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                            UIUtil.dismissDialog();
                                        } else {
                                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtil.dismissDialog();
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    } else {
                        UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtil.isInternetAvailableOnDevice()) {
                                            acrhiveAndDownloadContent(BD.bookID);

                                            UIUtil.dismissDialog();
                                        } else {
                                            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtil.dismissDialog();
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    }
                    return;
                } else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
                    // Optional update: on the description screen Not now launches the reader after
                    // the theme and key checks; on the home screen Update goes through the shared
                    // selection set and getFragmentArchiveAction.
                    if (ProductDescriptionActivity.activityOpen) {
                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                                AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtil.isInternetAvailableOnDevice()) {
                                            acrhiveAndDownloadContent(BD.bookID);

                                            ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                            ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                            ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                            UIUtil.dismissDialog();
                                        } else {
                                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null, null, null,
                                                    null, mActivity.getString(R.string.text_ok), false);
                                        }

                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                            showThemeNotAvailableDialog();

                                            return;
                                        }

                                        String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
                                        if (!key.equals("")) {
                                            try {
                                                decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                            } catch (Exception e) {
                                                Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                return;
                                            }
                                        }

                                        // Reader intent built on the description activity, with
                                        // BookName passed through AppUtil.printAllCharacters.
                                        Intent booksIntent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                        booksIntent.putExtra("BookPath", BD.productLocalPath);
                                        booksIntent.putExtra("BookID", BD.bookID);
                                        booksIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                        booksIntent.putExtra("EncryptionKey", decryptionKEY);
                                        booksIntent.putExtra("Object_ID", isBook);
                                        booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                        System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                        AppConstants.bookDataLaunched = BD;
                                        if (fragment instanceof LibraryFragment)
                                            fragment.startActivityForResult(booksIntent, 102);
                                        else if (fragment instanceof ExploreFragment)
                                            fragment.startActivityForResult(booksIntent, 102);

                                        dbHelper.updateDate(BD);

                                        UIUtil.dismissDialog();
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    } else {
                        AppConstants.isProductLinking = false;
                        UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppUtil.isInternetAvailableOnDevice()) {
                                            // Only this product's id is left in the shared
                                            // selection before the archive-with-download call.
                                            AppConstants.selectionLinkedHashSet.clear();
                                            AppConstants.selectionLinkedHashSet.add(BD.bookID);

                                            getFragmentArchiveAction();

                                            UIUtil.dismissDialog();
                                        } else {
                                            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                    mActivity.getString(R.string.alert_check_network),
                                                    null, null, null, null,
                                                    null, mActivity.getString(R.string.text_ok), false);
                                        }
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_update),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                            showThemeNotAvailableDialog();

                                            return;
                                        }

                                        String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
                                        if (!key.equals("")) {
                                            try {
                                                decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                            } catch (Exception e) {
                                                Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                return;
                                            }
                                        }

                                        Intent booksIntent = new Intent(mActivity, ReaderLaunchActivity.class);
                                        booksIntent.putExtra("BookPath", BD.productLocalPath);
                                        booksIntent.putExtra("BookID", BD.bookID);
                                        booksIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                        booksIntent.putExtra("EncryptionKey", decryptionKEY);
                                        booksIntent.putExtra("Object_ID", isBook);
                                        booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                        System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                        AppConstants.bookDataLaunched = BD;
                                        if (fragment instanceof LibraryFragment)
                                            fragment.startActivityForResult(booksIntent, 102);
                                        else if (fragment instanceof ExploreFragment)
                                            fragment.startActivityForResult(booksIntent, 102);

                                        dbHelper.updateDate(BD);

                                        UIUtil.dismissDialog();
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    }
                    return;
                }
            }

            // Reader theme required before launch, as in the first form.
            boolean isThemeExists = NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId);
            if (!isThemeExists) {
                showThemeNotAvailableDialog();

                return;
            }

            // Unlike the first form, any decryption failure here, including a padding error on API
            // level P or later, only shows the toast.
            String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
            if (!key.equals("")) {
                try {
                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                    return;
                }
            }

            // Direct launch with the same extras and request code 102 as the first form, but
            // without a TinCan statement.
            Intent booksIntent = new Intent(mActivity, ReaderLaunchActivity.class);

            booksIntent.putExtra("BookPath", BD.productLocalPath);
            booksIntent.putExtra("BookID", BD.bookID);
            booksIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
            booksIntent.putExtra("EncryptionKey", decryptionKEY);
            booksIntent.putExtra("Object_ID", isBook);
            booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

            AppConstants.bookDataLaunched = BD;
            if (fragment instanceof LibraryFragment)
                fragment.startActivityForResult(booksIntent, 102);
            else if (fragment instanceof ExploreFragment)
                fragment.startActivityForResult(booksIntent, 102);

            dbHelper.updateDate(BD);
        } else {

            // Non-reader products: zip paths are extracted on a plain thread and then opened or
            // reported through the Handlers; folders go to checkForUpdate.
            AppConstants.isProductLinking = false;
            if (BD.productLocalPath != null) {
                if (BD.productLocalPath.endsWith("zip")) {
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            boolean isExtracted = new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip();

                            if (isExtracted) {
                                deleteZipFile(BD.productLocalPath);
                                BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

                                new Thread() {
                                    @Override
                                    public void run() {
                                        // Saves the new folder path; this form does not stamp
                                        // downloadedTimeStamp before saving.
                                        DBConstants.dbHelper.updateProduct(BD, false);
                                    }
                                }.start();

                                unzipAndOpenEbookHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
                            } else {
                                unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
                            }

                        }
                    };
                    t.start();
                } else {
                    checkForUpdate(BD);
                }
            }
        }
    }

    /**
     * Hosts the theme-missing alert on ProductDescriptionActivity when it is open, otherwise on
     * mActivity; the title and message come from the host's own resources.
     */
    private void showThemeNotAvailableDialog() {
        if (ProductDescriptionActivity.activityOpen) {
            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                    ProductDescriptionActivity.productDescriptionActivity.getString(R.string.Theme_not_available_message),
                    null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
        } else {
            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.Theme_not_available_message), null, null,
                    null, null, null, mActivity.getString(R.string.text_ok), false);
        }
    }

    /**
     * Used for extracted non-reader products. With no differing version it calls openProduct at
     * once. Forced update: Update archives with re-download and here makes the archive control
     * VISIBLE on the description screen, while Not now only dismisses. Optional update: Not now
     * launches ReaderLaunchActivity on the description screen but calls openProduct on the home
     * screen.
     */
    public void checkForUpdate(final BookData BD) {
        if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("")) {
            if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {

                if (ProductDescriptionActivity.activityOpen) {
                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        acrhiveAndDownloadContent(BD.bookID);

                                        ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null,
                                                null, mActivity.getString(R.string.text_ok), false);
                                    }

                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                } else {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        acrhiveAndDownloadContent(BD.bookID);

                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null,
                                                null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                }
            } else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
                if (ProductDescriptionActivity.activityOpen) {
                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        // Puts only this id into the cleared shared selection so
                                        // getFragmentArchiveAction archives and re-downloads this
                                        // one product.
                                        AppConstants.selectionLinkedHashSet.clear();
                                        AppConstants.selectionLinkedHashSet.add(BD.bookID);

                                        getFragmentArchiveAction();

                                        ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);

                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null,
                                                null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                        showThemeNotAvailableDialog();

                                        return;
                                    }

                                    String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);

                                    if (!key.equals("")) {
                                        try {
                                            decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                        } catch (Exception e) {
                                            Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                            return;
                                        }
                                    }

                                    // This reader intent carries no Object_ID or BookName extras,
                                    // unlike the launches in productAccessedFor.
                                    Intent booksIntent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                    booksIntent.putExtra("BookPath", BD.productLocalPath);
                                    booksIntent.putExtra("BookID", BD.bookID);
                                    booksIntent.putExtra("EncryptionKey", decryptionKEY);
                                    booksIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                    System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                    AppConstants.bookDataLaunched = BD;
                                    if (fragment instanceof LibraryFragment)
                                        fragment.startActivityForResult(booksIntent, 102);
                                    else if (fragment instanceof ExploreFragment)
                                        fragment.startActivityForResult(booksIntent, 102);

                                    dbHelper.updateDate(BD);

                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                } else {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        AppConstants.selectionLinkedHashSet.clear();
                                        AppConstants.selectionLinkedHashSet.add(BD.bookID);

                                        getFragmentArchiveAction();

                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null,
                                                null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On the home screen Not now opens the current copy by its
                                    // product type rather than in the native reader.
                                    openProduct(BD);
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                }
            }
        } else {
            // Also reached when any version field is null or newContentVersion is empty.
            openProduct(BD);
        }
    }

    /**
     * Copies productDownloads first because pauseDownloadingProduct removes ids from it; looping
     * over the copy keeps those removals out of the iteration. Each id is looked up in
     * bookDataDictionary, and any exception is printed after the loop stops.
     */
    public void pauseAllDownloadingProducts() {
        try {
            ArrayList<String> productDownloads = new ArrayList<String>(AppConstants.productDownloads);
            for (String key : productDownloads) {

                pauseDownloadingProduct(AppConstants.bookDataDictionary.get(key));
            }

            ((HomeActivity)mActivity).refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the BookData with its current progress on a background thread, mirrors the progress
     * into ProductDescriptionActivity.updatedValue and cancels the downloader. The id then leaves
     * productDownloads and connectionPool, so a later tap in startDownloadForProduct starts the
     * download again.
     */
    public void pauseDownloadingProduct(final BookData BD) {

        new Thread() {
            public void run() {
                DBConstants.dbHelper.updateProduct(BD, false);
            }
        }.start();

        ProductDescriptionActivity.updatedValue = BD.progress;

        // A missing entry leaves downloader null; the call below then throws inside the try and is
        // only printed, and the id is still removed.
        ProductDownloadThread downloader = AppConstants.connectionPool.get(BD.bookID);

        // check if URL is having https prefix

        if (BD.zipDownloadPath.startsWith("https")) {
            System.out.println("GOING TO REMOVE DOWNLOADER OBJECT  " + downloader);
        }

        try {
            if (!downloader.isCancelled()) {
                downloader.cancelDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConstants.productDownloads.remove(BD.bookID);
        AppConstants.connectionPool.remove(BD.bookID);
    }

    /** Picasso holds a Target only weakly: each stays here until its image has loaded or failed. */
    private static final LinkedHashSet<Target> thumbnailTargets = new LinkedHashSet<Target>();

    /**
     * Adds the Target to the static set before loading, so it stays strongly reachable until its
     * callback removes it. url is the remote image, and path is the file onBitmapLoaded writes.
     */
    public static void imageDownload(Context ctx, String url, String path) {
        Target target = getTarget(url, path);
        thumbnailTargets.add(target);
        Picasso.with(ctx).load(url).into(target);
    }

    /**
     * File.exists is true for directories as well as files, so any existing path counts.
     */
    public boolean fileExist(String fileUrl) {
        boolean isFileExists = false;

        File file = new File(fileUrl);
        if (file.exists()) {
            isFileExists = true;
        }

        return isFileExists;

    }

    //target to save
    private static Target getTarget(final String url, final String path) {
        // Each Target removes itself from thumbnailTargets in both result callbacks. Picasso
        // delivers these callbacks on the main thread, so the file write moves to a new thread;
        // onPrepareLoad has nothing to do here.
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                thumbnailTargets.remove(this);

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(
                                AppConstants.productThumbnailLibraryFolder);
                        try {

                            // mkdirs also creates the Thumbnails folder for a user whose library had
                            // none yet. It reports false when the folder already exists, which is
                            // only logged.
                            if (file.mkdirs()) {
                                System.out.println("Directory created");
                            } else {
                                System.out.println("Directory is not created");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // createNewFile returns false for an existing file, and FileOutputStream
                        // then overwrites it. The bitmap is written as JPEG at quality 80 whatever
                        // the path's extension.
                        File mypath = new File(path);

                        try {
                            mypath.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(mypath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (IOException e) {
                            // Write failures are only logged; the thumbnail is then missing and
                            // startDownloadForProduct fetches it again on the next start.
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                thumbnailTargets.remove(this);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }

    public void startDownloadForProduct(final BookData BD) {
        try {
            // Thumbnail path is productThumbnailLibraryPath + book id + pngExtension, the same
            // name fileExist checks below.
            String bookThumbnailPath = AppConstants.productThumbnailLibraryPath + BD.bookID + AppConstants.pngExtension;

            // Runs when the product is new to bookDataDictionary or its thumbnail file is missing.
            // The thumbnail is fetched in either case, but the product is inserted into the
            // database, the dictionary and the front of viewIds only when it is new.
            if (!AppConstants.bookDataDictionary.containsKey(BD.bookID) || !(fileExist(bookThumbnailPath))) {
                if (BD != null) {
                    imageDownload(mActivity, BD.gridThumbnailPath, bookThumbnailPath);

                    if (AppConstants.bookDataDictionary != null && !(AppConstants.bookDataDictionary.containsKey
                            (BD.bookID))) {
                        AppLogs.e(BD.bookID + " inside added");

                        DBConstants.dbHelper.insertProduct(BD);
                        DBConstants.dbHelper.updateDate(BD);

                        AppConstants.bookDataDictionary.put(BD.bookID, BD);
                        AppConstants.viewIds.add(0, BD.bookID);

                        try {

                            // The new product gets isAvlToTeachers 0, and its id is added to the
                            // assigned ids in both the login details and PersistenceManager before
                            // AppUtil.getAllBooks runs. Failures here are printed and the download
                            // still starts.
                            BD.isAvlToTeachers = 0;
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(BD.bookID);

                            AppLogs.e(BD.toString());

                            MagicBoxApp.loginDetails.addAssignedBookIds(list);
                            PersistenceManager.addAssignedBookIds(list);

                            AppUtil.getAllBooks();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LibraryPresenter.view.refreshAdapter();
                }
            }

            // A tap on a product that is already downloading pauses it. When the description
            // screen is open, its progress views are shown with the saved value, and negative
            // progress is displayed as 0; for example progress -1 reads "0% ...".
            if (AppConstants.productDownloads.contains(BD.bookID)) {
                pauseDownloadingProduct(BD);

                ((HomeActivity)mActivity).refreshAdapter();

                if (ProductDescriptionActivity.activityOpen) {
                    ProductDescriptionActivity.progressBarFrameLayout.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.processingFrameLayout.setVisibility(View.GONE);

                    ProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBarTextview.setVisibility(View.VISIBLE);

                    ProductDescriptionActivity.progressBar.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBar.setProgress(BD.progress);

                    if (BD.progress < 0)
                        ProductDescriptionActivity.progressBarStatusTextview.setText(0 + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                    else
                        ProductDescriptionActivity.progressBarStatusTextview.setText(BD.progress + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                }
            } else {
                // Example: on a phone, with five ids already in productDownloads, 5 < 5 fails and
                // the limit alert is shown; under isChromebookEnvironment the third download is
                // refused.
                int maxProductLimit;

                if (AppUtil.isChromebookEnvironment()) {
                    maxProductLimit = 2;
                } else {
                    maxProductLimit = 5;
                }

                if (AppConstants.productDownloads.size() < maxProductLimit) {
                    try {
                        // Only a product whose progress is -1 refreshes metadata before starting:
                        // getProductUpdatedInfo normally, or, for isAvlToTeachers 2, a cleared
                        // newContentVersion saved on a thread. Progress is then raised to 0, so a
                        // later resume skips the refresh.
                        if (BD.progress == -1) {
                            if (BD.isAvlToTeachers != 2)
                                getProductUpdatedInfo(BD.bookID);
                            else {
                                new Thread() {
                                    public void run() {
                                        BD.newContentVersion = "";
                                        SqliteHandler.getInstance(mActivity).updateProductMetaData(BD);
                                    }
                                }.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (BD.progress == -1) {
                        BD.progress = 0;
                    }

                    // The bar is shown before the id joins productDownloads, so updateProgress
                    // callbacks already find a visible bar.
                    showProductDownloadProgressBar(BD.bookID);

                    AppConstants.productDownloads.add(BD.bookID);

                    ProductDescriptionActivity.updatedValue = BD.progress;

                    // Two file layouts. Normal products download to ProductLocation + id + ".zip"
                    // and are unzipped later. isAvlToTeachers 2 products download as
                    // ProductLocation/id/id.extension and are never unzipped.
                    if (BD.isAvlToTeachers != 2) {

                        File tempFile = new File(AppConstants.ProductLocation + BD.bookID + ".zip");

                        // Example: a missing or empty ".../12.zip" sends "&downloadStatus=START",
                        // while a partial file left by a pause sends "&downloadStatus=INPROGRESS".
                        String downloadStatus = "&downloadStatus=";
                        if (!tempFile.exists() || (tempFile.length() <= 0)) {

                            //These products are downloading from the beginning and need to add start. If it was closed in middle. It shoud be added as INPROGRESS
                            downloadStatus = "&downloadStatus=START";
                        } else {
                            downloadStatus = "&downloadStatus=INPROGRESS";
                        }

                        ProductDownloadThread asyn = new ProductDownloadThread(this);

                        // Parameters in order: the URL with "&token=" plus the stored token and
                        // the status appended, the target file, the book id and the literal
                        // "Book". Example: "...?productid=12" becomes "...?productid=12&token=" +
                        // token + "&downloadStatus=START".
                        asyn.executeOnExecutor(threadPoolExecutor, new String[] {
                                BD.zipDownloadPath + "&" + "token="
                                        + PersistenceManager.getLoginDetails("token") + downloadStatus,
                                AppConstants.ProductLocation + BD.bookID + ".zip", BD.bookID, "Book" });

                        // Registered right after starting, so pauseDownloadingProduct and
                        // onProductDownloadCompleted can find and cancel the task by book id.
                        AppConstants.connectionPool.put(BD.bookID, asyn);
                    } else {

                        // Example: "files/12.mp4?productid=12" splits into "files/12.mp4" and the
                        // rest; the text after the last dot of the first part gives the extension
                        // "mp4". A URL without "?productid" keeps the whole string as the first
                        // part.
                        String[] separated = BD.zipDownloadPath.split("\\?productid");

                        // fetch only extension of downloadURL for <ID>.extension
                        String extension = separated[0].substring(separated[0].lastIndexOf('.') + 1).trim();

                        // folderPath where file is to be download
                        String productFolderPath = AppConstants.ProductLocation + File.separator + BD.bookID;

                        // The folder is created first because the downloader writes the file
                        // directly inside it.
                        File productFolder = new File(productFolderPath);

                        // check if forlder not exist , create it so that we can
                        // save file in it.
                        if (!productFolder.exists()) {
                            productFolder.mkdirs();
                        }

                        // check file already exist, then start in progress
                        // download..
                        String downloadStatus = "&downloadStatus=";
                        File tempFile = new File(productFolderPath + File.separator + BD.bookID + "." + extension);
                        if (!tempFile.exists() || (tempFile.length() <= 0)) {
                            // These products are downloading from the beginning
                            // and need to add start. If it was closed in middle.
                            // It shoud be added as INPROGRESS
                            downloadStatus = "&downloadStatus=START";
                        } else {
                            downloadStatus = "&downloadStatus=INPROGRESS";
                        }

                        ProductDownloadThread asyn = new ProductDownloadThread(this);
                        asyn.executeOnExecutor(threadPoolExecutor, new String[] {
                                BD.zipDownloadPath + "&" + "token="
                                        + PersistenceManager.getLoginDetails("token") + downloadStatus,
                                productFolderPath + File.separator + BD.bookID + "." + extension, BD.bookID, "Book" });

                        AppConstants.connectionPool.put(BD.bookID, asyn);
                    }
                    if (BD.zipDownloadPath.startsWith("https")) {
                    }

                } else {
                    // Limit alert hosted on the description screen when open; the id is not added,
                    // so nothing starts.
                    if (ProductDescriptionActivity.activityOpen) {
                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_max_download_limit), null, null, null,
                                null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
                    } else {
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                mActivity.getString(R.string.alert_max_download_limit), null, null,
                                null, null, null, mActivity.getString(R.string.text_ok), false);
                    }
                }
            }

            // Runs after every branch above that does not throw, including the pause and limit
            // paths.
            DBConstants.dbHelper.insertProductUserExtraData(BD, PersistenceManager.getLoginDetails("userName"), "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a WebConstant instance nothing is sent. DRM tenants send service 13 with a
     * ProductMetaDataUpdateRequest; others send service 46 with a one-element productIds list.
     * Integer.parseInt needs a numeric id, and startDownloadForProduct's try catches the exception
     * otherwise.
     */
    public void getProductUpdatedInfo(String bookID) {
        ProductMetaDataUpdateRequest request = new ProductMetaDataUpdateRequest();
        request.productId = bookID;

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

        if (webConstantInstance != null) {

            if (TenantSettingsManager.getInstance().isDRMEnable())
                WebManager.getService(13, this).getData(request);
            else {
                ExploreSearchProductRequest req = new ExploreSearchProductRequest();
                ArrayList<Integer> productIDsList = new ArrayList<Integer>();
                productIDsList.add(Integer.parseInt(bookID));

                req.productIds = productIDsList;
                WebManager.getService(46, this).getData(req);
            }
        }

    }

    /**
     * Routed like showProductDownloadProgressBar: an open ProductDescriptionActivity receives the
     * progress map as well as the fragment, and a lone open explore description screen receives
     * nothing. A null map or missing activity is ignored.
     */
    public void updateProgress(HashMap<String, String> downloadData) {

        if (downloadData == null || mActivity == null)
            return;

        if (fragment == null || ProductDescriptionActivity.activityOpen ||
                ExploreProductDescriptionActivity.activityOpen) {
            if (ProductDescriptionActivity.activityOpen) {
                AppLogs.e("working there");
                if (fragment instanceof LibraryFragment)
                    ((LibraryFragment)fragment).updateProductDownloadProgress(downloadData);

                if (fragment instanceof ExploreFragment)
                    ((ExploreFragment)fragment).updateProductDownloadProgress(downloadData);

                ProductDescriptionActivity.updateProductDownloadProgress(downloadData);
            }
        } else {
            AppLogs.e("working here");
            if (fragment instanceof LibraryFragment)
                ((LibraryFragment)fragment).updateProductDownloadProgress(downloadData);

            if (fragment instanceof ExploreFragment)
                ((ExploreFragment)fragment).updateProductDownloadProgress(downloadData);
        }
    }


    /**
     * Theme progress goes to the fragment only, never to a description screen.
     */
    public void updateThemeProgress(HashMap<String, String> downloadData) {

        if (downloadData == null || mActivity == null)
            return;

        if (fragment != null) {
            if (fragment instanceof LibraryFragment) {
                ((LibraryFragment)fragment).updateThemeDownloadProgress(downloadData);
            } else if (fragment instanceof ExploreFragment) {
                ((ExploreFragment)fragment).updateThemeDownloadProgress(downloadData);
            }
        }

    }


    /**
     * Looks the product up by the "BookID" entry and saves its thumbnail version through
     * DBConstants.dbHelper.
     */
    public void updateDataForThumbnailDownload(HashMap<String, String> downloadData) {
        BookData BD = AppConstants.bookDataDictionary.get(downloadData.get("BookID"));
        DBConstants.dbHelper.updateThumbnailVersion(BD);
    }

    /**
     * Checked in order: an Error with code 99999 shows the limited-memory alert; a "redirectPath"
     * entry restarts the download there; an Error with code 211 shows the download error; then
     * other errors or success. A map with redirectPath and Error 211 is therefore handled as a
     * redirect.
     */
    public void onProductDownloadCompleted(HashMap<String, String> downloadData) {
        if (downloadData.get("Status").equalsIgnoreCase("Error") && downloadData.get("ResponseCode").equals("99999")) {
            if (ProductDescriptionActivity.activityOpen) {
                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_limited_memory), null, null, null,
                        null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
            } else {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.alert_limited_memory), null, null,
                        null, null, null, mActivity.getString(R.string.text_ok), false);
            }

            BookData BD = AppConstants.bookDataDictionary
                    .get(downloadData.get("BookID"));

            ProductDownloadThread asyn = AppConstants.connectionPool.get(BD.bookID);

            // Cancels the task only if it is still registered and running, then clears both shared
            // collections and hides the bar as not downloaded.
            if (asyn != null && !asyn.isCancelled())
                asyn.cancel(true);

            AppConstants.productDownloads.remove(BD.bookID);
            AppConstants.connectionPool.remove(BD.bookID);

            hideProductDownloadProgressBar(BD.bookID, false);

            ((HomeActivity)mActivity).refreshAdapter();
        } else if (downloadData.containsKey("redirectPath")) {
            try {
                System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");
                BookData BD = AppConstants.bookDataDictionary
                        .get(downloadData.get("BookID"));

                // The old task is cancelled both ways and dropped from connectionPool before the
                // new one is registered. The id stays in productDownloads, so the redirect does
                // not count again against the download limit.
                ProductDownloadThread asyn = AppConstants.connectionPool.get(BD.bookID);
                if (asyn != null && !asyn.isCancelled()) {
                    asyn.cancel(true);
                    asyn.cancelDownload();
                }

                AppConstants.connectionPool.remove(BD.bookID);

                ProductDownloadThread redirectDownloader = new ProductDownloadThread(this);

                // The redirected download always writes to ProductLocation + id + ".zip",
                // whichever layout the original used.
                redirectDownloader.executeOnExecutor(threadPoolExecutor, new String[] {
                        downloadData.get("redirectPath"),
                        AppConstants.ProductLocation + BD.bookID + ".zip", BD.bookID, "Book" });

                AppConstants.connectionPool.put(BD.bookID, redirectDownloader);
                System.out.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  =====  "
                        + redirectDownloader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(downloadData.get("Status").equalsIgnoreCase("Error") && downloadData.get("ResponseCode").equals("211")){

            if (ProductDescriptionActivity.activityOpen) {
                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.error_in_downloading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtil.dismissDialog();
                            }
                        }, AppUtil.getStringResourceByName(R.string.text_ok),
                        null, null, null, null, false);
            } else {
                UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.error_in_downloading), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtil.dismissDialog();
                            }
                        }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
            }

            BookData BD = AppConstants.bookDataDictionary.get(downloadData.get("BookID"));
            ProductDownloadThread asyn = AppConstants.connectionPool.get(BD.bookID);
            if (asyn != null && !asyn.isCancelled())
                asyn.cancel(true);

            AppConstants.productDownloads.remove(BD.bookID);
            AppConstants.connectionPool.remove(BD.bookID);

            hideProductDownloadProgressBar(BD.bookID, false);

            ((HomeActivity)mActivity).refreshAdapter();
        } else { // no redirection

            // The null case is only logged; the lookup below needs the dictionary.
            if (AppConstants.bookDataDictionary == null) {
                System.out.println("-----------AppConstants.bookDataDictionary is null");
            }

            final BookData BD = AppConstants.bookDataDictionary
                    .get(downloadData.get("BookID"));

            // Error sub-cases: 416 deletes the content; "Offline", HTTP_PARTIAL, HTTP_OK and "-1"
            // keep the partial file for a later resume; any other code resets progress and
            // archives the product.
            if (downloadData.get("Status").equals("Error")) {
                if(downloadData.get("ResponseCode").equals("416")){
                    BD.productLocalPath = downloadData.get("Path");
                    deleteContentOnDownloadFailError(BD);
                }else if (downloadData.get("ResponseCode").equals("Offline")
                        || downloadData.get("ResponseCode").equals(String.valueOf(HttpURLConnection.HTTP_PARTIAL)) || downloadData.get("ResponseCode").equals(String.valueOf(HttpURLConnection.HTTP_OK)) || downloadData.get("ResponseCode")
                        .equals("-1")) {

                    // The alert appears only when this is the sole active download and the user is
                    // not exiting, so several failing downloads do not stack dialogs.
                    // SERVER_ERROR_CODE, when present, is parsed into the message shown; otherwise
                    // the network alert appears.
                    if (AppConstants.productDownloads.contains(BD.bookID)) {
                        if (AppConstants.productDownloads.size() == 1 && !AppConstants.isUserExit) {

                            String errorCodeStr = downloadData.get("SERVER_ERROR_CODE");

                            if (errorCodeStr != null) {
                                if (ProductDescriptionActivity.activityOpen) {
                                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                            AppUtil.getErrorMessage(Integer.parseInt(errorCodeStr)), null, null, null,
                                            null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
                                } else {
                                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                            AppUtil.getErrorMessage(Integer.parseInt(errorCodeStr)), null, null,
                                            null, null, null, mActivity.getString(R.string.text_ok), false);
                                }
                            } else {
                                if (ProductDescriptionActivity.activityOpen) {
                                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                            ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_check_network), null, null, null,
                                            null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
                                } else {
                                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                            mActivity.getString(R.string.alert_check_network), null, null,
                                            null, null, null, mActivity.getString(R.string.text_ok), false);
                                }
                            }
                        }

                        // Progress is not reset on this branch, so a later start finds the partial
                        // file and sends INPROGRESS.
                        AppConstants.productDownloads.remove(BD.bookID);
                        AppConstants.connectionPool.remove(BD.bookID);
                    }

                } else {

                    // Saved as 0 so the next start begins from scratch; the archive runs only when
                    // a response code is present, then the content-not-found alert appears.
                    BD.progress = 0;

                    new Thread() {
                        public void run() {
                            DBConstants.dbHelper.updateProduct(BD, false);
                        }
                    }.start();

                    if (AppConstants.productDownloads.contains(BD.bookID)) {
                        if (downloadData.get("ResponseCode") != null) {
                            archiveCorruptedContent(BD.bookID);
                        }

                        if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGIN_TYPE_STUDENT) {
                            if (ProductDescriptionActivity.activityOpen) {
                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_content_not_found_student), null, null,
                                        null, null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
                            } else {
                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                        mActivity.getString(R.string.alert_content_not_found_student), null, null,
                                        null, null, null, mActivity.getString(R.string.text_ok), false);
                            }
                        } else {
                            if (ProductDescriptionActivity.activityOpen) {
                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                        ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_content_not_found_teacher), null, null,
                                        null, null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
                            } else {
                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                        mActivity.getString(R.string.alert_content_not_found_teacher), null, null,
                                        null, null, null, mActivity.getString(R.string.text_ok), false);
                            }
                        }
                        AppConstants.productDownloads.remove(BD.bookID);
                        AppConstants.connectionPool.remove(BD.bookID);
                    }
                }
                // Hides the bar as not downloaded for every error sub-case, including the 416
                // path.
                hideProductDownloadProgressBar(BD.bookID, false);
            } else {
                // report the completed download to the server
                serviceAfterBookDownload(BD.bookID);
                // SCORM courses request service 37 now, so the launch data is stored before
                // openProduct checks for it.
                if ("scorm_course".equalsIgnoreCase(BD.productType))
                    WebManager.getService(37, this).getData(BD.bookID);

                // The download's Path is stored as the local path, and progress 100 marks it
                // complete.
                BD.productLocalPath = downloadData.get("Path");
                BD.progress = 100;

                // These downloads need no unzip: they are marked extracted, any pending version is
                // cleared, and the path becomes the product folder, for example ProductLocation +
                // "12" + separator.
                if (BD.isAvlToTeachers == 2) {
                    BD.setProductExtracted("TRUE");
                    BD.newContentVersion = "";
                    BD.productLocalPath = AppConstants.ProductLocation + BD.bookID + File.separator;
                }

                AppConstants.productDownloads.remove(BD.bookID);
                AppConstants.connectionPool.remove(BD.bookID);

                hideProductDownloadProgressBar(BD.bookID, true);

                // Saved on its own thread after the bar is hidden; the unzip below does not wait
                // for it.
                new Thread() {
                    public void run() {
                        DBConstants.dbHelper.updateProduct(BD, false);
                    }
                }.start();

                if (BD.isAvlToTeachers == 2) {

                    ((HomeActivity)mActivity).refreshAdapter();
                } else {
                    // The download progressor is hidden first; startUnzip shows the extraction
                    // progressor again on the UI thread.
                    hideProductExtractProgressor(BD);

                    getAssessmentJsonData(BD);
                }
            }
        }
    }

    /**
     * Reports a completed download through service 26. deviceType is "Android-phone" when
     * R.bool.portrait_only is true, otherwise "android". onServiceSuccess has no branch for 26, so
     * only a failure is noticed, through onServiceError's alert.
     */
    public void serviceAfterBookDownload(String productId) {

        BookDownloadStatusRequest bookDownloadStatusRequest = new BookDownloadStatusRequest();

        bookDownloadStatusRequest.object.appId = PersistenceManager.getTenantDetails("appId");
        bookDownloadStatusRequest.object.downloadStatus = AppConstants.DOWNLOAD_COMPLETED;
        bookDownloadStatusRequest.object.productId = productId;
        bookDownloadStatusRequest.object.tenantName = PersistenceManager.getLoginDetails("tenantName");
        bookDownloadStatusRequest.object.token = PersistenceManager.getLoginDetails("token");
        bookDownloadStatusRequest.object.uuid = AppUtil.getDeviceUUID();
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            bookDownloadStatusRequest.object.deviceType = "Android-phone";
        } else {
            bookDownloadStatusRequest.object.deviceType = "android";
        }
        WebManager.getService(26, this).getData(bookDownloadStatusRequest);
    }

    /**
     * Builds the same fields as a JSON object wrapped as {"object": {...}}, taking appId and
     * tenantName from TenantSettingsManager. A JSONException is printed and the partly filled
     * object is still returned.
     */
    public JSONObject createPostDataForService(String productId) {
        JSONObject postData = new JSONObject();
        JSONObject object = new JSONObject();

        try {
            postData.put("downloadStatus", AppConstants.DOWNLOAD_COMPLETED);
            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                postData.put("deviceType", "Android-phone");
            } else {
                postData.put("deviceType", "android");
            }
            postData.put("appId", TenantSettingsManager.getInstance().getAppID());
            postData.put("productId", productId);

            postData.put("token", PersistenceManager.getLoginDetails("token"));
            postData.put("uuid", AppUtil.getDeviceUUID());
            postData.put("tenantName", TenantSettingsManager.getInstance().tenantName());
            object.put("object", postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
 
        return object;
    }

    /**
     * When assessments are visible, hotspots (service 12, only with a WebConstant instance) and
     * questions (service 50) are requested, then startUnzip runs. The requests are asynchronous,
     * so extraction does not wait for their replies.
     */
    public void getAssessmentJsonData(BookData BD) {

        if (TenantSettingsManager.getInstance().isAssessmentVisible()) {

            WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

            AssessmentHotspotDownloadRequest hotSpotReq = new AssessmentHotspotDownloadRequest();
            hotSpotReq.bookID = BD.bookID;

            if (webConstantInstance != null) {
                //Get Assessment Data from Service
                WebManager.getService(12, this).getData(hotSpotReq);
            }

            callAssessmentQuestionsService(BD);
            startUnzip(BD);
        } else {
            startUnzip(BD);
        }
    }


    /**
     * Sends service 50 for the book's assessment questions only when assessments are visible and a
     * WebConstant instance exists.
     */
    public void callAssessmentQuestionsService(BookData BD) {
        if (TenantSettingsManager.getInstance().isAssessmentVisible()) {

            WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

            AssessmentHotspotDownloadRequest hotSpotReq = new AssessmentHotspotDownloadRequest();
            hotSpotReq.bookID = BD.bookID;

            if (webConstantInstance != null) {
                //Get Assessment Data from Service
                WebManager.getService(50, this).getData(hotSpotReq);
            }
        }
    }


    /**
     * Queues extraction on the one-thread unzipThreadPoolExecutor. On success the method indexes
     * the ePub, marks the product extracted, deletes the zip, saves it and fetches the reader
     * theme if needed; on failure unzipFailedHandler receives the numeric id.
     */
    public void startUnzip(final BookData BD) {
        Runnable unzipRunnable = new Runnable() {
            public void run() {
                System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  " + BD.bookName);
                System.out.println("BD.productLocalPath   " + BD.productLocalPath);

                boolean isExtracted = new UnZipper(BD.productLocalPath,
                        AppConstants.ProductLocation).unzip();

                System.out.println("unzipThreadPoolExecutor" + unzipThreadPoolExecutor.getActiveCount());

                if (isExtracted) {

                    System.out.println("UNZIP DONE >>>>>>>>>>>>>>  " + BD.bookName);

                    // The extraction progressor is posted to the UI thread before indexing starts,
                    // since this runnable is on the pool thread.
                    showProgessorAndViewProduct(BD);

                    // With DBConstants.dbHelper null, the extracted files stay but none of the
                    // steps below run, and the progressor stays up.
                    if (DBConstants.dbHelper != null) {

                        // Example: ".../12.zip" becomes ".../12/", the path the extractor call and
                        // deleteZipFileForDownloadedProduct below build on.
                        BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

                        //Extracting data for ePub
                        try {
                            // Example: ".../12/" gives the zip name ".../12.zip", and removing the
                            // id's folder from its end gives the product location ".../".
                            setePubExtractor(BD.productLocalPath.substring(0, BD.productLocalPath.length() - 1) + ".zip",
                                    BD.productLocalPath.substring(0, BD.productLocalPath.length() - BD.bookID.length() - 1), BD.bookID, BD);
                        } catch (Exception e) {
                            // Indexing failures are only printed: the product is still marked
                            // extracted, its zip removed and its data saved.
                            e.printStackTrace();
                        }

                        BD.setProductExtracted("TRUE");

                        deleteZipFileForDownloadedProduct(BD);

                        new Thread() {
                            public void run() {
                                if (DBConstants.dbHelper != null && BD != null)
                                    DBConstants.dbHelper.updateProduct(BD, false);
                            }
                        }.start();

                        int readerThemeId = BD.readerThemeId;
                        String productType = BD.productType != null ? BD.productType : BD.bookType;

                        // A theme download starts only online, for eBook or ePub (trimmed,
                        // case-insensitive), when the theme id is not among downloaded themes and
                        // HomeActivity.readerThemeInfoData is not already fetching it.
                        if (AppUtil.isInternetAvailableOnDevice() && (productType.trim().equalsIgnoreCase("eBook")
                                || productType.trim().equalsIgnoreCase("ePub")) && !NativeReaderDatabaseHandler.getInstance(mActivity)
                                .checkThemeDownloadStatus().contains(readerThemeId) && !((HomeActivity)mActivity)
                                .readerThemeInfoData.containsKey(readerThemeId)) {

                            // The theme id is registered in readerThemeInfoData before the
                            // download so another unzip cannot start the same theme; the finally
                            // block resets currentThemeDownloadingID to -1 and removes the entry
                            // whatever happens.
                            try {
                                //Reader Theme Download Starts here.......

                                ((HomeActivity)mActivity).readerThemeInfoData.put(BD.readerThemeId, BD);
                                // Runs synchronously on the unzip thread, so the next queued
                                // extraction waits until the theme is installed or has failed.
                                readerThemeDownloadInit(BD);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                ((HomeActivity)mActivity).currentThemeDownloadingID = -1;
                                ((HomeActivity)mActivity).readerThemeInfoData.remove(Integer.valueOf(BD.readerThemeId));
                                // Clears the grid disable entry after the theme attempt;
                                // readerThemeDownloadInit has usually called
                                // hideProgessorAndViewProduct already, so it can run twice.
                                AppConstants.bookIDGridItemDisable.remove(BD.bookID);

                                hideProgessorAndViewProduct(BD);
                            }
                        } else {
                            AppLogs.e("Reader Theme", "Reader Theme Already Exist for this Book or not able to download");
                            hideProgessorAndViewProduct(BD);
                        }
                    }
                } else {
                    // Integer.parseInt needs a numeric id; the handler archives the product and
                    // alerts on the main thread.
                    unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
                }

            }
        };

        unzipThreadPoolExecutor.execute(unzipRunnable);
    }


    /**
     * Downloads into a staging folder named themeZipPath + id + "_temp", unzips it there, reads
     * version.json, records the theme in NativeReaderDatabaseHandler, then copies the files to
     * themeZipPath + id. The staging folder is deleted on each outcome. Runs synchronously and
     * passes unexpected exceptions to startUnzip's catch.
     */
    public void readerThemeDownloadInit(BookData BD) throws Exception {
        AppLogs.e("Reader Theme Download Init", "Reader Theme downloading Start");

        showProgessorAndViewProduct(BD);

        ((HomeActivity)mActivity).currentThemeDownloadingID = BD.readerThemeId;
        // Example: theme id 7 gives themeZipPath + "7" as the final folder and themeZipPath +
        // "7_temp" as the staging folder.
        String downloadPath = AppConstants.themeZipPath + BD.readerThemeId;
        int themeId = BD.readerThemeId;

        File stagingFolder = new File(downloadPath + "_temp");
        if (!stagingFolder.exists()) {
            stagingFolder.mkdirs();
            AppLogs.e("Reader Theme Download Init", "Making a temprory directory for new theme download");
        }

        // Read before the download, so insertOrUpdateThemeInfoData learns whether the theme
        // existed before this install.
        boolean checkForThemeExists = NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(themeId);

        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // The URL is URL_READER_THEME_DOWNLOAD followed by the theme id, "&tenantId=" with the
        // stored tenant name and "&devicetype=" with the device density id.
        String themeDownloadUrl = webConstantInstance.URL_READER_THEME_DOWNLOAD +
                themeId + "&tenantId=" + PersistenceManager.getLoginDetails("tenantName") + "&devicetype=" + AppUtil.getDeviceDensityId();
        downloadExecutor = new ThemeDownloadExecutor(themeDownloadUrl, themeId + "",
                (themeId + "_temp"), this);
        HashMap<String, String> downloadData = downloadExecutor.startThemeDownload(BD.bookID);

        // Success needs Status "Downloaded" and ResponseCode "200", both compared ignoring case;
        // anything else deletes the staging folder and hides the progressor.
        if (downloadData.get("Status").equalsIgnoreCase("Downloaded") && downloadData.get("ResponseCode").equalsIgnoreCase("200")) {
            boolean isExtracted = new UnZipper(downloadPath + "_temp/" + themeId + ".zip", downloadPath + "_temp/").unzip();

            if (isExtracted) {
                File versionFile = new File(downloadPath + "_temp/version.json");

                if (versionFile.exists()) {
                    StringBuilder text = new StringBuilder();
                    try {

                        BufferedReader br = new BufferedReader(new FileReader(versionFile));
                        String line;

                        // Reads the whole file, keeping line breaks, so JSONObject parses
                        // multi-line JSON.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                        br.close();

                        JSONObject object = new JSONObject(text.toString());

                        // optString returns "" for a missing key, and parseInt("") throws
                        // NumberFormatException. That exception, like a JSONException, is not an
                        // IOException, so it leaves this method; the finally block still deletes
                        // the staging folder and hides the progressor first.
                        BD.readerThemeId = (Integer.parseInt(object.optString("readerThemeId")));
                        BD.readerThemeVersion = (Integer.parseInt(object.optString("readerThemeVersion")));

                        NativeReaderDatabaseHandler.getInstance(mActivity).insertOrUpdateThemeInfoData(BD.readerThemeId, BD
                                .readerThemeVersion, BD.theme, checkForThemeExists);

                        AppLogs.e("Theme Download", "Reader Theme unzip successfully");
                        // The database is updated before the files are copied, so the theme is
                        // recorded even if the copy below fails.
                        copyThemeFolder(downloadPath, stagingFolder, themeId);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        //Deleting folder from downloadPath temp
                        if (stagingFolder.exists()) {
                            // Cleanup in finally, so the staging folder goes after a read failure
                            // as well as after a successful copy.
                            AppUtil.deleteDirectory(stagingFolder);
                        }

                        hideProgessorAndViewProduct(BD);
                    }
                } else {
                    AppLogs.e("Theme Unzip Error", "Error while reading version.json Not able to process json");
                    AppLogs.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");

                    //Deleting folder from downloadPath temp
                    if (stagingFolder.exists()) {
                        AppUtil.deleteDirectory(stagingFolder);
                    }
                }
            } else {
                AppLogs.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");

                //Deleting folder from downloadPath temp
                if (stagingFolder.exists()) {
                    AppUtil.deleteDirectory(stagingFolder);
                }
            }

            // On the success path hideProgessorAndViewProduct has already run in the finally
            // block; it runs again here.
            hideProgessorAndViewProduct(BD);

        } else {
            AppLogs.e("Theme Download Error", "Not able to download reader theme");

            //Deleting folder from downloadPath temp
            if (stagingFolder.exists()) {
                AppUtil.deleteDirectory(stagingFolder);
            }
            hideProgessorAndViewProduct(BD);
        }
    }


    /**
     * Synchronized on this ProductManager. The downloaded zip is deleted first so it is not copied
     * into the theme, and an existing theme folder is deleted and recreated so no old files
     * remain. A copy failure is only printed, after the old folder is already gone.
     */
    private synchronized void copyThemeFolder(String downloadPath, File stagingFolder, int themeIdForFolder) {

        File zipFile = new File(downloadPath + "_temp/" +
                themeIdForFolder + ".zip");
        if (zipFile.exists()) {
            AppLogs.e("Theme Download", "Deleting zip file after unzipping and befor copy folder");
            zipFile.delete();
        }

        AppLogs.e("Reader Theme Download Init", "Making a new directory for theme copy");
        File themePath = new File(downloadPath);
        if (!themePath.exists()) {
            AppLogs.e("Reader Theme Download Init", "Theme downloading for the first time, making directory");
            themePath.mkdirs();
        } else {
            AppLogs.e("Reader Theme Download Init", "Theme already exists but update needed");
            AppUtil.deleteDirectory(themePath);
            themePath.mkdirs();
        }

        try {
            AppUtil.copyFromDirectory(stagingFolder, themePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because it is called from the unzip pool thread; the progressor is
     * hidden and the home list refreshed, and exceptions are printed only.
     */
    public void hideProgessorAndViewProduct(final BookData BD) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProductExtractProgressor(BD);

                    ((HomeActivity)mActivity).refreshAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * UI-thread wrapper for showProductExtractProgressor, called from the unzip pool thread.
     */
    public void showProgessorAndViewProduct(final BookData BD) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showProductExtractProgressor(BD);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Routed like the other progress helpers. When ProductDescriptionActivity is open it also sets
     * themeDownloaded to true and lets that screen hide its own progressor.
     */
    private void hideProductExtractProgressor(BookData BD) {
        if (fragment == null || ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {
            if (ProductDescriptionActivity.activityOpen) {

                AppLogs.e("finalising complete there");
                if (fragment instanceof LibraryFragment)
                    ((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);

                if (fragment instanceof ExploreFragment)
                    ((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);

                ProductDescriptionActivity.themeDownloaded = true;
                ProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(BD);
            }
        } else {
            AppLogs.e("finalising complete here");
            if (fragment instanceof LibraryFragment)
                ((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);

            if (fragment instanceof ExploreFragment)
                ((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
        }


    }

    /**
     * Routing matches hideProductExtractProgressor: an open ProductDescriptionActivity gets its
     * own progressor as well as the fragment's, and a lone open explore description screen gets
     * neither.
     */
    private void showProductExtractProgressor(BookData BD) {
        if (fragment == null || ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {
            if (ProductDescriptionActivity.activityOpen) {

                AppLogs.e("finalising there");
                if (fragment instanceof LibraryFragment)
                    ((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);

                if (fragment instanceof ExploreFragment)
                    ((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);

                ProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(BD);
            }
        } else {
            AppLogs.e("finalising here");
            if (fragment instanceof LibraryFragment)
                ((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);

            if (fragment instanceof ExploreFragment)
                ((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
        }
    }

    /**
     * Indexes an extracted ePub into NativeReaderDatabaseHandler. completeFileName is the zip
     * path, and productLocation is the folder holding the book's folder. The positions read from
     * setContentStructuture must match EPubExtractor's list: 0 content table, 1 spine idrefs, 2
     * renderType, 3 view type, 4 orientation, 5 spread property, 6 image type, 7 layout.
     */
    public void setePubExtractor(String completeFileName, String productLocation, String bookId, BookData BD) throws Exception {

        extractor = new EPubExtractor(completeFileName, productLocation, bookId);

        // Example: productLocation ".../" and id "12" check ".../12/OPS".
        isOPSFolder = new File(productLocation + bookId + "/OPS").exists();
        ArrayList<Object> ContentsInformation = extractor.setContentStructuture(isOPSFolder, BD.contentAesKey);

        HashMap<String, ContentInfo> contentTable = (HashMap<String, ContentInfo>)ContentsInformation.get(0);
        ArrayList<String> idrefArrayList = (ArrayList<String>)ContentsInformation.get(1);
        boolean renderType = (Boolean)ContentsInformation.get(2);
        String orientation = (String)ContentsInformation.get(4);
        String contentImageType = (String)ContentsInformation.get(6);
        String contentImageOrientation = (String)ContentsInformation.get(5);
        String metatag = (String)ContentsInformation.get(3);
        String layout = (String)ContentsInformation.get(7);

        ArrayList<ContentInfo> contentInfoArrayList = new ArrayList<ContentInfo>();
        try {
            // Keeps only entries whose type is in the list: the first 18 types are compared
            // ignoring case, the last three exactly. Other entries hit the empty branch and are
            // dropped, and an exception keeps what was collected so far.
            for (Map.Entry<String, ContentInfo> entry : contentTable.entrySet()) {
                ContentInfo infoObj = entry.getValue();
                if (!((infoObj.getType().equalsIgnoreCase("application/xhtml+xml"))
                        || (infoObj.getType().equalsIgnoreCase("application/smil+xml"))
                        || (infoObj.getType().equalsIgnoreCase("audio/mpeg"))
                        || (infoObj.getType().equalsIgnoreCase("video/mp4"))
                        || (infoObj.getType().equalsIgnoreCase("video/quicktime"))
                        || (infoObj.getType().equalsIgnoreCase("application/pdf"))
                        || (infoObj.getType().equalsIgnoreCase("application/doc"))
                        || (infoObj.getType().equalsIgnoreCase("image/png"))
                        || (infoObj.getType().equalsIgnoreCase("image/jpeg"))
                        || (infoObj.getType().equalsIgnoreCase("audio/mp3"))
                        || (infoObj.getType().equalsIgnoreCase("text/plain"))
                        || (infoObj.getType().equalsIgnoreCase("application/hta"))
                        || (infoObj.getType().equalsIgnoreCase("application/msword"))
                        || (infoObj.getType().equalsIgnoreCase("application/rtf"))
                        || (infoObj.getType().equalsIgnoreCase("application/vnd.ms-excel"))
                        || (infoObj.getType().equalsIgnoreCase("application/vnd.ms-powerpoint"))
                        || (infoObj.getType().equalsIgnoreCase("application/html"))
                        || (infoObj.getType().equalsIgnoreCase("text/contentnote"))
                        || (infoObj.getType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
                        || (infoObj.getType().equals("application/vnd.openxmlformats-officedocument"))
                        || (infoObj.getType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")))) {

                } else {
                    contentInfoArrayList.add(infoObj);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two TOC levels: element 0 holds top-level entries with parent1 null, and element 1 maps
        // each parent object to its children, whose parent1 is the parent's TITLE. parent2 is null
        // in both. An exception keeps the entries gathered so far.
        ArrayList<TOCDataBean> tocDataBeanArrayList = new ArrayList<TOCDataBean>();
        try {

            ArrayList<Object> TOCContentsInformation = extractor.setTOCforePub(extractor.tocContentInfo);

            if (TOCContentsInformation.size() > 0) {
                JSONArray list = (JSONArray)TOCContentsInformation.get(0);

                for (int i = 0; i < list.length(); i++) {
                    JSONObject tocObject = (JSONObject)list.get(i);

                    TOCDataBean tocDataBean = new TOCDataBean();
                    tocDataBean.setProductID(bookId);
                    tocDataBean.setHref(tocObject.get("HREF").toString());
                    tocDataBean.setTitle(tocObject.get("TITLE").toString());
                    tocDataBean.setParent1(null);
                    tocDataBean.setParent2(null);
                    // Every TOC row gets the content id of extractor.tocContentInfo, the entry the
                    // TOC was read from.
                    tocDataBean.setContentID(extractor.tocContentInfo.getContentID());

                    tocDataBeanArrayList.add(tocDataBean);
                }
            }

            if (TOCContentsInformation.size() > 1) {
                HashMap<JSONObject, JSONArray> childrenByParent = (HashMap<JSONObject, JSONArray>)TOCContentsInformation.get(1);

                for (Map.Entry<JSONObject, JSONArray> parentObj : childrenByParent.entrySet()) {
                    JSONArray children = parentObj.getValue();
                    JSONObject parentnameObj = parentObj.getKey();

                    for (int i = 0; i < children.length(); i++) {
                        JSONObject tocObject = (JSONObject)children.get(i);

                        TOCDataBean tocDataBean = new TOCDataBean();
                        tocDataBean.setProductID(bookId);
                        tocDataBean.setHref(tocObject.get("HREF").toString());
                        tocDataBean.setTitle(tocObject.get("TITLE").toString());
                        tocDataBean.setParent1(parentnameObj.get("TITLE").toString());
                        tocDataBean.setParent2(null);
                        tocDataBean.setContentID(extractor.tocContentInfo.getContentID());
                        tocDataBeanArrayList.add(tocDataBean);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Book info row for the reader: title, date and author come from the BookData; language,
        // font style and font size are stored empty.
        HashMap<String, String> bookInfoHashMap = new HashMap<String, String>();

        bookInfoHashMap.put("productID", bookId);
        bookInfoHashMap.put("rendertype", Boolean.toString(renderType));
        bookInfoHashMap.put("title", BD.bookName);
        bookInfoHashMap.put("date", BD.SYSDate);
        bookInfoHashMap.put("author", BD.authorName);
        bookInfoHashMap.put("language", "");

        // When renderType is true, orientation is stored as "portrait" whatever the extractor
        // reported.
        if (renderType) {
            orientation = "portrait";
        }

        bookInfoHashMap.put("orientation", orientation);
        bookInfoHashMap.put("contentImageType", contentImageType);
        bookInfoHashMap.put("viewtype", metatag);
        bookInfoHashMap.put("fontstyle", "");
        bookInfoHashMap.put("fontsize", "");
        bookInfoHashMap.put("spreadProperty", contentImageOrientation);
        bookInfoHashMap.put("smilHighlight", layout);

        ArrayList<SearchDATFileDataBean> SearchFileStructureArraylist = extractor.setContentStructureForSearch(isOPSFolder, bookId);

        // Content, spine, TOC, book info and search data are stored in that order; a null spine or
        // search list is skipped.
        NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(contentInfoArrayList);

        if (idrefArrayList != null)
            NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(idrefArrayList, bookId);

        NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(tocDataBeanArrayList);

        NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(bookInfoHashMap);

        if (SearchFileStructureArraylist != null)
            NativeReaderDatabaseHandler.getInstance(mActivity).insertProductSearchData(SearchFileStructureArraylist, bookId);
    }

    /**
     * Returns the input unchanged when the app key is null or the stored key is null or blank. On
     * API level P and later the key goes through AESCrypt, earlier through
     * SqliteEncryDecryHandler, so the stored value must match the helper for the device's API
     * level.
     */
    public String DecrData(String key) throws Exception {

        if (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY == null || key == null || key.trim().equals(""))
            return key;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return AESCrypt.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, key);
        } else {
            return SqliteEncryDecryHandler.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, key);
        }
    }

    /**
     * Decrypts on a new thread into a temp file, then posts to launchDecryptedProductHandler: what
     * 0 means success, and any other value is the numeric book id of a failure. The handler must
     * be assigned before this is called, as openProduct does.
     */
    private void decryptContent(final String completeFileName, final String tempFolderPath, final String decrypt_Key, final String bookID, final String suffix) {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {
                    // Cleared first so that, after any failure, the launch handler cannot read a
                    // file left by an earlier decrypt.
                    decryptedContentInput = null;
                    decryptionManager = new FileDecryptionManager();
                    encryptedContentInput = new File(completeFileName);
                    // mkdirs creates the whole given path, including its last part. The temp file
                    // therefore lands inside a folder named like the file, for example
                    // ".../.tempFilesMusic/12.mp3/tmp12<random>.mp3".
                    decryptedContentInput = new File(tempFolderPath);
                    decryptedContentInput.mkdirs();
                    // "tmp" and the book id make the temp-file prefix; File.createTempFile
                    // requires a prefix of at least three characters.
                    decryptedContentInput = File.createTempFile("tmp" + bookID, suffix, decryptedContentInput);

                    // Marks the temp file for deletion when the VM exits.
                    decryptedContentInput.deleteOnExit();

                    decryptionManager.decrypt(encryptedContentInput, decryptedContentInput, decrypt_Key);
                    launchDecryptedProductHandler.sendEmptyMessage(0);


                } catch (InvalidKeyException e1) {
                    e1.printStackTrace();
                    // Each catch below handles the failure the same way: it posts the book id and
                    // clears the file reference so nothing launches.
                    launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
                    decryptedContentInput = null;


                } catch (GeneralSecurityException e1) {
                    e1.printStackTrace();
                    launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
                    decryptedContentInput = null;

                } catch (IOException e1) {
                    e1.printStackTrace();
                    launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
                    decryptedContentInput = null;

                } catch (Exception e1) {
                    e1.printStackTrace();
                    launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(bookID));
                    decryptedContentInput = null;

                }


            }


        };

        t.start();


    }


    /**
     * Uses a fresh one-element set, so the shared AppConstants selection is left untouched; false
     * is passed to archiveSelectedBooks.
     */
    public void archiveCorruptedContent(String bookID) {

        LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<String>();
        selectionLinkedHashSet.add(bookID);

        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment)fragment).archiveSelectedBooks(selectionLinkedHashSet, false);
        }

        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment)fragment).archiveSelectedBooks(selectionLinkedHashSet, false);
        }
    }

    /**
     * Same as archiveCorruptedContent but passes true, and is used by the Update buttons of the
     * update prompts.
     */
    public void acrhiveAndDownloadContent(String bookID) {

        LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<String>();
        selectionLinkedHashSet.add(bookID);

        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment)fragment).archiveSelectedBooks(selectionLinkedHashSet, true);
        }

        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment)fragment).archiveSelectedBooks(selectionLinkedHashSet, true);
        }
    }


    /**
     * Archives the shared AppConstants.selectionLinkedHashSet with true, so callers fill that set
     * first, as the optional-update buttons do.
     */
    public void getFragmentArchiveAction() {

        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, true);
        }

        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment)fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, true);
        }
    }


    /**
     * Request code 101 for both fragment types. With a null or other fragment nothing starts, and
     * the caller gets no signal.
     */
    private void loadActivityForResult(Intent intent) {
        if (fragment != null) {
            if (fragment instanceof LibraryFragment)
                fragment.startActivityForResult(intent, 101);
            else if (fragment instanceof ExploreFragment)
                fragment.startActivityForResult(intent, 101);
        }

    }

    /**
     * Shows the no-supported-program alert and does not start the given intent.
     */
    private void loadActivityForResultForPPTDoc(Intent intent) {
        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                mActivity.getString(R.string.no_supported_program), null, null,
                null, null, null, mActivity.getString(R.string.text_ok), false);
    }

    /**
     * Starts the intent from the fragment, so the result is tied to the fragment rather than
     * mActivity; null or other fragments start nothing.
     */
    private void loadActivity(Intent intent) {
        if (fragment != null) {
            if (fragment instanceof LibraryFragment)
                fragment.startActivity(intent);
            else if (fragment instanceof ExploreFragment)
                fragment.startActivity(intent);
        }

    }

    /**
     * resolveActivity returning null means no installed app handles the intent, so the
     * no-supported-program alert is shown instead of launching. Exceptions from starting the
     * activity are printed here.
     */
    private void loadActivityForPPtDoc(Intent intent) {

        try {
            if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.no_supported_program), null, null,
                        null, null, null, mActivity.getString(R.string.text_ok), false);
            } else {
                if (fragment != null) {

                    if (fragment instanceof LibraryFragment)
                        fragment.startActivity(intent);
                    else if (fragment instanceof ExploreFragment)
                        fragment.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an extracted product by type, matched case-insensitively: audio, video, game,
     * scorm_course, simulation and course first, then one of EXT_RESOURCE, epub, pdf, ppt or pptx,
     * word, docx or doc, excel, or the web reader. A stored AES key is decrypted first, and
     * failure stops with a toast.
     */
    public void openProduct(final BookData BD) {

        try {
            decryptedContentInput = null;
            decryptionKEY = "";
            String key = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
            if (!key.equals("")) {
                try {
                    decryptionKEY = DecrData(key);
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                    return;
                }
            }

            String productType = "";
            try {
                if (BD.productType != null) {
                    productType = BD.productType;
                } else {
                    productType = BD.bookType;
                }
            } catch (Exception e) {
                e.printStackTrace();
                productType = BD.bookType;
            }

            System.out.println("decryptionKEY >>>>>>>>>>  decryptionKEY >>>>>>>>>>  "
                    + (decryptionKEY != null && !decryptionKEY.equals("") ? "****" : ""));

            // "'audio'".replace("'", "") evaluates to "audio"; the other type tests built this way
            // are plain matches too.
            if (productType.equalsIgnoreCase("'audio'".replace("'", ""))) {

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (PersistenceManager.getLoginDetails("userName") != null)
                            initiatingTINCANForProduct(BD);
                    }
                });

                // With a key, the mp3 is decrypted to the cache on a background thread and the
                // handler below launches the player; without one, the player gets the file at
                // productLocalPath + id + ".mp3".
                if (decryptionKEY != null && !decryptionKEY.equals("")) {
                    try {
                        showProductLaunchingMask();
                        // Created on the calling thread, which must have a Looper, normally the
                        // main thread.
                        launchDecryptedProductHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                hideProductLaunchingMask();

                                if (msg.what == 0) {
                                    // launch here

                                    Intent intent;
                                    intent = new Intent(mActivity, ProductAudioActivity.class);
                                    // The player receives the decrypted temp file, not the
                                    // encrypted original.
                                    intent.putExtra("audio_path", decryptedContentInput.getAbsolutePath());
                                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                                    if (PersistenceManager.getLoginDetails("userName") != null)
                                        loadActivityForResult(intent);
                                    else
                                        loadActivity(intent);

                                    // An unsuccessful message carries the book id, so the product
                                    // from the message is archived.
                                    dbHelper.updateDate(BD);
                                } else {
                                    //it means the product id is corrupt - archive this product
                                    archiveCorruptedContent(msg.what + "");
                                }


                            }

                        };


                        decryptContent(BD.productLocalPath + BD.bookID + ".mp3", mActivity.getCacheDir().getAbsolutePath() + "/.tempFilesMusic/" + BD.bookID + ".mp3", decryptionKEY, BD.bookID, ".mp3");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Intent intent;
                    intent = new Intent(mActivity, ProductAudioActivity.class);
                    intent.putExtra("audio_path", BD.productLocalPath + BD.bookID + ".mp3");
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                    // Logged-in users start the player for a result (request code 101); logged-out
                    // users start it plainly.
                    if (PersistenceManager.getLoginDetails("userName") != null)
                        loadActivityForResult(intent);
                    else
                        loadActivity(intent);

                    dbHelper.updateDate(BD);
                }
                return;
            }

            if (productType.equalsIgnoreCase("'video'".replace("'", ""))) {

                if (PersistenceManager.getLoginDetails("userName") != null) {
                    // The TinCan statement is posted one second later through a Handler on this
                    // thread, instead of the runOnUiThread used by the other types.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initiatingTINCANForProduct(BD);
                        }
                    }, 1000);
                }


                if (decryptionKEY != null && !decryptionKEY.equals("")) {
                    try {
                        showProductLaunchingMask();
                        launchDecryptedProductHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {

                                hideProductLaunchingMask();

                                if (msg.what == 0) {
                                    // launch here

                                    Intent intent;
                                    intent = new Intent(mActivity, ProductVideoActivity.class);
                                    intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                                    if (PersistenceManager.getLoginDetails("userName") != null)
                                        loadActivityForResult(intent);
                                    else
                                        loadActivity(intent);

                                    dbHelper.updateDate(BD);
                                } else {
                                    //it means the product id is corrupt - archive this product
                                    archiveCorruptedContent(msg.what + "");
                                }


                            }

                        };
                        // Example: id "12" with a folder holding "12.mp4" decrypts ".../12/12.mp4"
                        // into a temp file inside cacheDir + "/.12mp4", with suffix ".mp4".
                        String type = getExtension(BD);
                        AppLogs.e(BD.productLocalPath + BD.bookID + "." + type);
                        decryptContent(BD.productLocalPath + BD.bookID + "." + type, mActivity.getCacheDir().getAbsolutePath() + "/." + BD.bookID + type, decryptionKEY, BD.bookID, "." + type);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    try {
                        String type = getExtension(BD);
                        AppLogs.e(BD.productLocalPath + BD.bookID + "." + type);

                        Intent intent;
                        intent = new Intent(mActivity, ProductVideoActivity.class);
                        intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + type);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                        if (PersistenceManager.getLoginDetails("userName") != null)
                            loadActivityForResult(intent);
                        else
                            loadActivity(intent);

                        dbHelper.updateDate(BD);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return;
            }

            if (productType.equalsIgnoreCase("'game'".replace("'", ""))) {

                try {

                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (PersistenceManager.getLoginDetails("userName") != null)
                                initiatingTINCANForProduct(BD);
                        }
                    });

                    // Start-page order: index.htm, then index.html in the product folder, then the
                    // same two names inside a folder named by the book id. With none of them the
                    // product is archived and nothing opens.
                    String indexPath = BD.productLocalPath + "index.html";
                    File indexFile = new File(indexPath);

                    String indexhtmPath = BD.productLocalPath + "index.htm";
                    File htmFile = new File(indexhtmPath);

                    if (indexFile.exists() || htmFile.exists()) {
                        if (htmFile.exists()) {

                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.htm";
                        } else {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.html";
                        }
                    } else {

                        // the content may be extracted into a [bookID] sub folder
                        String productPath = BD.productLocalPath + BD.bookID + "/index.html";
                        File productFile = new File(productPath);

                        String productPathHtm = BD.productLocalPath + BD.bookID + "/index.htm";
                        File productFileHtm = new File(productPathHtm);

                        if (productFile.exists() || productFileHtm.exists()) {
                            if (productFileHtm.exists()) {
                                AppConstants.launchPath = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                AppConstants.launchPath = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        } else {
                            archiveCorruptedContent(BD.bookID);
                            return;
                        }
                    }

                    Intent intent;

                    // AppConstants.launchPath carries the start page; the intent only carries the
                    // landscape and game flags and the title.
                    Context context = mActivity.getApplicationContext();
                    intent = new Intent(context, ProductLaunchActivity.class);
                    intent.putExtra("IsLandscapeOnly", true);
                    intent.putExtra("IsGame", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                    if (PersistenceManager.getLoginDetails("userName") != null)
                        loadActivityForResult(intent);
                    else
                        loadActivity(intent);

                    dbHelper.updateDate(BD);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // SCORM courses need network, so offline shows the network alert and returns.
            if (productType.equalsIgnoreCase("scorm_course".replace("'", ""))) {
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.alert_check_network), null, null,
                            null, null, null, AppUtil
                                    .getStringResourceByName(R.string.text_ok), false);
                    return;
                }

                try {

                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (PersistenceManager.getLoginDetails("userName") != null)
                                initiatingTINCANForProduct(BD);
                        }
                    });

                    String indexPath = BD.productLocalPath + "indexmb.html";
                    File indexFile = new File(indexPath);

                    // Cleared first so a stale launchPath from an earlier product is not used when
                    // indexmb.html is missing.
                    AppConstants.launchPath = "";

                    if (indexFile.exists()) {
                        AppConstants.launchPath = "file:///" + BD.productLocalPath + "indexmb.html";
                    }

                    String scormData = PersistenceManager.getScormLaunchData();

                    // The stored SCORM launch data must contain the text "code":200, otherwise the
                    // SCORM-data alert is shown, the data is asked for again (37) and nothing launches.
                    if (scormData.equals("") || !scormData.contains("\"code\":200")) {
                        WebManager.getService(37, this).getData(BD.bookID);
                        UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_scorm_type_data), null, null, null,
                                null, null, AppUtil
                                        .getStringResourceByName(R.string.text_ok), false);

                        return;
                    }

                    Intent intent;
                    Context context = mActivity.getApplicationContext();
                    // ScormLaunchDataActivity gets the book id, the product folder and
                    // indexmb.html as "path", besides the landscape and game flags.
                    intent = new Intent(context, ScormLaunchDataActivity.class);
                    intent.putExtra("IsLandscapeOnly", true);
                    intent.putExtra("IsGame", true);
                    intent.putExtra("bookId", BD.bookID);
                    intent.putExtra("product_path", BD.productLocalPath);
                    intent.putExtra("path", BD.productLocalPath + "indexmb.html");
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                    if (PersistenceManager.getLoginDetails("userName") != null)
                        loadActivityForResult(intent);
                    else
                        loadActivity(intent);

                    dbHelper.updateDate(BD);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // simulationLaunched blocks a second launch while it is true; this method only sets it
            // and nothing in this class clears it.
            if (productType.equalsIgnoreCase("'simulation'".replace("'", ""))) {

                try {
                    if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
                        AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;
                    } else {
                        return;
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (PersistenceManager.getLoginDetails("userName") != null)
                                initiatingTINCANForProduct(BD);
                        }
                    });

                    String indexPath = BD.productLocalPath + "index.html";
                    File indexFile = new File(indexPath);

                    String indexhtmPath = BD.productLocalPath + "index.htm";
                    File htmFile = new File(indexhtmPath);

                    if (indexFile.exists() || htmFile.exists()) {
                        if (htmFile.exists()) {

                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.htm";
                        } else {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.html";
                        }
                    } else {
                        // The book-id subfolder is used without checking that index.html exists
                        // there.
                        if (new File(BD.productLocalPath + BD.bookID + "/index.htm").exists()) {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                        } else {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                        }

                    }

                    Intent intent;
                    Context context = mActivity.getApplicationContext();
                    intent = new Intent(context, ProductLaunchActivity.class);
                    intent.putExtra("IsLandscapeOnly", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                    if (PersistenceManager.getLoginDetails("userName") != null)
                        loadActivityForResult(intent);
                    else
                        loadActivity(intent);

                    dbHelper.updateDate(BD);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Shares the simulationLaunched flag with simulations, so a launched simulation also
            // blocks courses. Both branches below pick index.htm when it exists and index.html
            // otherwise.
            if (productType.equalsIgnoreCase("'course'".replace("'", ""))) {
                try {
                    if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
                        AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;
                    } else {
                        return;
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (PersistenceManager.getLoginDetails("userName") != null)
                                initiatingTINCANForProduct(BD);
                        }
                    });


                    String indexPath = BD.productLocalPath + "index.html";
                    File indexFile = new File(indexPath);

                    String indexhtmPath = BD.productLocalPath + "index.htm";
                    File htmFile = new File(indexhtmPath);

                    if (!(indexFile.exists() || htmFile.exists())) {

                        if (htmFile.exists()) {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.htm";
                        } else {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.html";
                        }
                    } else {
                        if (htmFile.exists()) {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.htm";
                        } else {
                            AppConstants.launchPath = "file:///" + BD.productLocalPath + "index.html";
                        }
                    }

                    Intent intent;
                    Context context = mActivity.getApplicationContext();
                    intent = new Intent(context, ProductLaunchActivity.class);
                    intent.putExtra("IsLandscapeOnly", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));

                    if (PersistenceManager.getLoginDetails("userName") != null)
                        loadActivityForResult(intent);
                    else
                        loadActivity(intent);

                    dbHelper.updateDate(BD);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (productType.equalsIgnoreCase("'EXT_RESOURCE'".replace("'", ""))) {

                // Opens the web launch page in a browser chooser, adding the stored token and the
                // book id as "token" and "productid" query values; network is required.
                WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

                if (!AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.alert_check_network), null, null,
                            null, null, null, mActivity.getString(R.string.text_ok), false);
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(webConstantInstance.EXT_RESOURCE_LAUNCH_PATH +
                        "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + BD.bookID));
                mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)));
                return;

            } else if (productType.equalsIgnoreCase("'epub'".replace("'", ""))) {

                // An "epub" product only has its date updated here; nothing is launched from this
                // branch.
                dbHelper.updateDate(BD);
            } else if (productType.equalsIgnoreCase("'pdf'".replace("'", ""))) {
                // PDFs are refused with a toast under isChromebookEnvironment.
                if(AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (PersistenceManager.getLoginDetails("userName") != null)
                            initiatingTINCANForProduct(BD);
                    }
                });

                Uri path;
                Intent pdfActivity = new Intent();
                // FileProvider.getUriForFile needs a provider declared with the authority
                // packageName + ".provider" that covers the product folder, and the read-grant
                // flag lets the viewer open that uri.
                pdfActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // grant read access to the FileProvider uri
                pdfActivity.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfActivity.setAction(Intent.ACTION_VIEW);
                File pdfFile = new File(BD.productLocalPath + BD.bookID + ".pdf");
                path = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", pdfFile);
                pdfActivity.setDataAndType(path, "application/pdf");
                try {
                    if (PersistenceManager.getLoginDetails("userName") != null)
                        loadActivityForResult(pdfActivity);
                    else
                        loadActivity(pdfActivity);
                } catch (ActivityNotFoundException anfe) {

                    anfe.printStackTrace();

                    // With no PDF viewer installed, appUtil.askToDownloadApp offers to get one;
                    // the date is still updated below.
                    appUtil.askToDownloadApp(mActivity, true);
                }

                dbHelper.updateDate(BD);
            } else if (productType.equalsIgnoreCase("ppt") || productType.equalsIgnoreCase("pptx")) {
                if(AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (PersistenceManager.getLoginDetails("userName") != null)
                            initiatingTINCANForProduct(BD);
                    }
                });

                // The file name comes from getExtension, so a ".pptx" file is opened as ".pptx",
                // while the MIME type stays application/vnd.ms-powerpoint for both.
                String type = getExtension(BD);

                String path = BD.productLocalPath + BD.bookID + "." + type;

                Uri uri;
                Intent intent = new Intent();
                File file = new File(path);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // grant read access to the FileProvider uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);

                uri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");

                try {
                    loadActivityForPPtDoc(intent);
                    dbHelper.updateDate(BD);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.install), null, null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (productType.equalsIgnoreCase("word") || productType.equalsIgnoreCase("docx") || productType.equalsIgnoreCase("doc")) {
                if(AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }

                // Word files use the same FileProvider launch with MIME type application/msword
                // for word, docx and doc alike.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (PersistenceManager.getLoginDetails("userName") != null)
                            initiatingTINCANForProduct(BD);
                    }
                });

                String type = getExtension(BD);

                String path = BD.productLocalPath + BD.bookID + "." + type;

                Uri uri;
                Intent intent = new Intent();
                File file = new File(path);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // grant read access to the FileProvider uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                uri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
                intent.setDataAndType(uri, "application/msword");

                try {
                    loadActivityForPPtDoc(intent);
                    dbHelper.updateDate(BD);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.install), null, null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (productType.equalsIgnoreCase("excel")) {
                if(AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }

                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (PersistenceManager.getLoginDetails("userName") != null)
                            initiatingTINCANForProduct(BD);
                    }
                });

                // Excel files follow the same pattern with MIME type application/vnd.ms-excel.
                String type = getExtension(BD);

                String path = BD.productLocalPath + BD.bookID + "." + type;
                Uri uri;


                Intent intent = new Intent();
                File file = new File(path);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // grant read access to the FileProvider uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);

                uri = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
                intent.setDataAndType(uri, "application/vnd.ms-excel");

                try {
                    loadActivityForPPtDoc(intent);
                    dbHelper.updateDate(BD);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.install), null, null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                // "readerseparated" books only get launchPath set to the product folder; no
                // activity starts from here.
                if (BD.metaData.startsWith("readerseparated")) {
                    if (PersistenceManager.getLoginDetails("userName") != null) {
                        // retrieve activation product url from web constant
                        WebConstant webConstantInstance = MagicBoxApp.getAppInstance()
                                .getWebConstantInstance();
                        try {

                            String indexReaderPath = AppConstants.BOOK_SHELF_DATA_PATH;

                            String userName = PersistenceManager.getLoginDetails("userName");
                            String post_url = webConstantInstance.URL_ACTIVATE_PRODUCT;
                            String tenant = PersistenceManager.getLoginDetails("tenantName");
                            String bookId = BD.bookID;
                            String bookName = BD.bookName;
                            String deviceName = AppUtil.getDeviceName();
                            String OsVersion = AppUtil.getOSVersion();
                            String versionCode = AppUtil.getAppVersionCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String indexReaderPath = AppConstants.BOOK_SHELF_DATA_PATH;
                    }

                    AppConstants.launchPath = BD.productLocalPath;
                    return;
                }

                // build the reader launch path, to the web reader bundled with the app
                AppUtil.copyFile("reader/index.html", AppConstants.BOOK_SHELF_DATA_PATH);
                // The bundled reader page has just been copied to BOOK_SHELF_DATA_PATH. Logged-in
                // users get a query string with user, tenant, activation URL, product details,
                // tenant switches, key and device data; logged-out users get the id, isNative and
                // the key with the other fields empty.
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    WebConstant webConstantInstance = MagicBoxApp.getAppInstance()
                            .getWebConstantInstance();
                    TenantSettingsManager tenantSettingsManager = TenantSettingsManager.getInstance();

                    try {
                        AppConstants.launchPath = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "reader/index.html?"
                                + "isNative=true"
                                + "&userName=" + PersistenceManager.getLoginDetails("userName")
                                + "&url=" + webConstantInstance.URL_ACTIVATE_PRODUCT
                                + "&productID=" + BD.bookID
                                + "&productType=" + BD.productType + "&productTitle=" + BD.bookName
                                + "&tenant=" + PersistenceManager.getLoginDetails("tenantName")
                                + "&id=" + BD.bookID
                                + "&domain=" + webConstantInstance.getBASE_URL()
                                + "&protocol=normal"
                                + "&isTinCanEnable=" + tenantSettingsManager.isTinCanEnable()
                                + "&isMReadOfflineEnable=" + tenantSettingsManager.isMReadOfflineEnable()
                                + "&key=" + decryptionKEY + "&deviceName=" + AppUtil.getDeviceName()
                                + "&OsVersion=" + AppUtil.getOSVersion()
                                + "&appVersion=" + AppUtil.getAppVersionCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppConstants.launchPath = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "reader/index.html?"
                            + "id=" + BD.bookID + "&isNative=true"
                            + "&userName="
                            + "&url="
                            + "&productID="
                            + "&productType="
                            + "&productTitle="
                            + "&tenant="
                            + "&domain="
                            + "&protocol=normal"
                            + "&key="
                            + decryptionKEY;
                }

                // The book id parsed as an int is the request code, so the result returns to the
                // fragment under that id; a non-numeric id throws, and the outer catch prints it.
                Intent intent = new Intent(mActivity, ProductLaunchActivity.class);
                intent.putExtra("IsLandscapeOnly", false);
                intent.putExtra(IS_BOOK, true);
                intent.putExtra(BOOK_ID, BD.bookID);
                if (fragment instanceof LibraryFragment)
                    fragment.startActivityForResult(intent, Integer.parseInt(BD.bookID));
                else if (fragment instanceof ExploreFragment)
                    fragment.startActivityForResult(intent, Integer.parseInt(BD.bookID));

                dbHelper.updateDate(BD);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first name that File.list returns for the product folder and keeps the text after
     * its last dot; for example "12.mp4" gives "mp4". The folder must exist and hold at least one
     * entry.
     */
    public String getExtension(BookData BD) {
        String[] splitFileString = new File(BD.productLocalPath).list()[0].split("\\.");
        return splitFileString[splitFileString.length - 1];
    }

    /**
     * Set when a TinCan statement starts; updateTimeTakenOnProduct measures from it.
     */
    public static long startTime;

    /**
     * Does nothing unless TinCan is enabled for the tenant. Otherwise it creates the static
     * WebView, tags it with the product type, attaches JavaScriptInterface1 as "JS_INTERFACE",
     * records startTime and loads the statement page from AppUtil.getTinCanHTMLURL. A
     * NameNotFoundException leaves the URL null.
     */
    private void initiatingTINCANForProduct(BookData BD) {
        TenantManager.getInstance();

        if (!TenantManager.getInstance().isTinCanEnable())
            return;

        String productType;
        String url = null;
        webview = new MagicBoxWebView(mActivity, null);
        webview.setTag(BD.productType);

        webview.addJavascriptInterface(new JavaScriptInterface1(), "JS_INTERFACE");

        startTime = System.currentTimeMillis();

        // The tag set just above, so productType equals BD.productType.
        productType = (String)webview.getTag();
        System.out.println("-----TINCAN statement-------- type: " + productType);

        try {
            url = AppUtil.getTinCanHTMLURL(productType, BD.bookID, BD.bookName, AppUtil.wifiIpAddress(mActivity));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        webview.loadUrl(url);
    }

    /**
     * Example: 4,999 ms since startTime gives 4 seconds, which is not above 4, so nothing is sent;
     * 5,000 ms gives 5, and setProductTimeSpentData is called with "5" and the stored type.
     * webview is cleared afterwards in both cases.
     */
    public void updateTimeTakenOnProduct() {
        if (!TenantManager.getInstance().isTinCanEnable())
            return;

        int timeTakenOnProduct = (int)((System.currentTimeMillis() - startTime) / 1000);

        if (timeTakenOnProduct > 4) {
            try {

                if (webview.getTag() != null) {

                    System.out.println("-----TINCAN statement-------- type: " + webview.getTag() + ", start time :" + startTime);
                    webview.loadUrl("javascript:AnalyticsManager.setProductTimeSpentData('" + timeTakenOnProduct + "', '" + webview.getTag() + "')");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        webview = null;
    }

    /**
     * Creates and shows a non-cancelable LoaderAnimation only when none is showing, so repeated
     * calls keep one dialog.
     */
    public void showProgress() {

        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(mActivity, "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Expects a dialog created by showProgress; it is called only for service 4, after
     * onServiceBegin has shown one.
     */
    public void hideProgress() {
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Only service 4, the LTI token check, shows a loader; the other services run without one.
     */
    @Override
    public void onServiceBegin(int serviceID) {
        if (serviceID == 4) {
            showProgress();
        }
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {
        // Dispatch by service id: 13 and 46 are metadata refreshes, 21 is tool provider info, 4 is
        // LTI token validation, 12 is assessment hotspots, 50 is assessment questions and 37 is the
        // SCORM launch data, stored for the scorm_course launch.
        if (serviceID == 13) {

            // Each cast matches the response type this manager expects for that service id.
            parseProductMetaDataUpdateResponse((ProductCatalogueResponse)response);
        } else if (serviceID == 46) {
            parseExploreProductMetaDataUpdateResponse((LibrarySearchProductResponse)response);
        } else if (serviceID == 21) {
            parseGetUserProviderInfoResponse((GetUserProviderInfoResponse)response);
        } else if (serviceID == 4) {
            validateValidateTokenResponse((ValidateTokenResponse)response);
            hideProgress();
        } else if (serviceID == 12) {
            validateAssessmentHotspotDownloadResponse((AssessmentHotspotDownloadResponse)response);
        } else if (serviceID == 50) {
            validateAssessmentHotspotDownloadQuestionResponse((AssessmentHotspotDownloadResponse)response);
        } else if (serviceID == 37) {
            // Stores the whole response as Gson JSON; openProduct's SCORM branch later reads this
            // text for its launch check.
            PersistenceManager.setScormLaunchData(new Gson().toJson(response));
        }
    }

    /**
     * Every service error shows the message for code 503, whatever errorMessage and errorCode
     * hold; only service 4 also hides its loader.
     */
    @Override
    public void onServiceError(String errorMessage, int serviceID, int errorCode) {
        if (serviceID == 4) {
            hideProgress();
        }
        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                AppUtil.getErrorMessage(503), null, null, null, null, null, mActivity
                        .getString(R.string.text_ok), false);
    }

    @Override
    public void onValidationError(ValidationError[] validationArray, int serviceID) {

    }


    /**
     * For each productDetail entry, HomePresenter builds a BookData. Two threads then run without
     * a fixed order: one stamps a new downloadedTimeStamp, copies it into existing
     * bookDataDictionary and exploreSearchDataDictionary entries and saves the product with true;
     * the other saves its metadata.
     */
    public void parseProductMetaDataUpdateResponse(ProductCatalogueResponse response) {
        for (int x = 0; x < response.productDetail.size(); x++) {
            final BookData BD = HomePresenter.getBookDataFromResponse(response, x);


            if (!AppUtil.isObjectEmpty(BD)) {

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            BD.downloadedTimeStamp = String.valueOf(System.currentTimeMillis());

                            if (AppConstants.bookDataDictionary
                                    .containsKey(BD.bookID)) {
                                AppConstants.bookDataDictionary.get(BD.bookID).downloadedTimeStamp = BD.downloadedTimeStamp;
                            }

                            if (AppConstants.exploreSearchDataDictionary
                                    .containsKey(BD.bookID)) {
                                AppConstants.exploreSearchDataDictionary.get(BD.bookID).downloadedTimeStamp = BD.downloadedTimeStamp;
                            }

                            DBConstants.dbHelper.updateProduct(BD, true);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                try {
                    new Thread() {
                        public void run() {
                            SqliteHandler.getInstance(mActivity)
                                    .updateProductMetaData(BD);
                        }
                    }.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }

    /**
     * Explore variant: same two background saves, without the timestamp step, using
     * HomePresenter.getExploreSearchDataFromResponse.
     */
    public void parseExploreProductMetaDataUpdateResponse(LibrarySearchProductResponse response) {
        for (int x = 0; x < response.productDetail.size(); x++) {


            final BookData BD = HomePresenter.getExploreSearchDataFromResponse(response, x);
            if (!AppUtil.isObjectEmpty(BD)) {

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            DBConstants.dbHelper.updateProduct(BD, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                try {
                    new Thread() {
                        public void run() {
                            SqliteHandler.getInstance(mActivity)
                                    .updateProductMetaData(BD);
                        }
                    }.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }


    /**
     * Code 200 with tool type "PSSX", or another type with a non-empty provider user name, opens
     * PSSXActivity with the provider credentials and the stored request's ids. An empty user name
     * opens the web launch page in a browser chooser, which needs network. Other codes show
     * AppUtil's message for that code.
     */
    public void parseGetUserProviderInfoResponse(GetUserProviderInfoResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (response.externalToolValueServiceRes.code == 200) {

                if (response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType.equals("PSSX")) {
                    Intent pssxIntent = new Intent(mActivity, PSSXActivity.class);
                    pssxIntent.putExtra("bookID", getUserProviderInfoRequest.bookID);
                    pssxIntent.putExtra("providerUserName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
                    pssxIntent.putExtra("providerUserPassword", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
                    pssxIntent.putExtra("toolId", getUserProviderInfoRequest.toolID);
                    pssxIntent.putExtra("toolType", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
                    pssxIntent.putExtra("toolName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);
                    mActivity.startActivity(pssxIntent);
                } else {
                    if (response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName.equals("")) {
                        WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();

                        if (!AppUtil.isInternetAvailableOnDevice()) {
                            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                    mActivity.getString(R.string.alert_check_network), null, null,
                                    null, null, null, mActivity.getString(R.string.text_ok), false);
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setData(Uri.parse(webConstantInstance.EXT_RESOURCE_LAUNCH_PATH +
                                "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + getUserProviderInfoRequest.bookID));
                        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)));
                    } else {
                        Intent pssxIntent = new Intent(mActivity, PSSXActivity.class);
                        pssxIntent.putExtra("bookID", getUserProviderInfoRequest.bookID);
                        pssxIntent.putExtra("providerUserName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
                        pssxIntent.putExtra("providerUserPassword", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
                        pssxIntent.putExtra("toolId", getUserProviderInfoRequest.toolID);
                        pssxIntent.putExtra("toolType", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
                        pssxIntent.putExtra("toolName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);
                        mActivity.startActivity(pssxIntent);
                    }
                }
            } else if (response.externalToolValueServiceRes.code == 304) {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        AppUtil.getErrorMessage(304), null, null, null, null, null, mActivity
                                .getString(R.string.text_ok), false);
            } else if (response.externalToolValueServiceRes.code == 503) {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        AppUtil.getErrorMessage(503), null, null, null, null, null, mActivity
                                .getString(R.string.text_ok), false);
            } else {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        AppUtil.getErrorMessage(response.externalToolValueServiceRes.code),
                        null, null, null, null,
                        null, mActivity.getString(R.string.text_ok), false);
            }
        }
    }

    private void hideProductLaunchingMask() {
    }

    private void showProductLaunchingMask() {
    }
}
