package com.telraria.magicbox.common.constants;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * The app's shared state and folders. Loading this class reads MagicBoxApp.appContext to find the
 * app's external files folder, so it must be first touched after appContext is set.
 */
public class AppConstants {

    // Folders under the app's external files folder; each path ends with a separator unless it
    // names a folder that callers join with "/".
    public static final String APP_FILES_PATH = MagicBoxApp.appContext.getExternalFilesDir(null).getAbsolutePath();
    public static final String ProductLocation = APP_FILES_PATH + "/Products/";
    public static final String productThumbnailLibraryFolder = APP_FILES_PATH + "/Thumbnails/Library";
    public static final String productThumbnailLibraryPath = productThumbnailLibraryFolder + "/";
    public static final String productThumbnailAssignmentPath = APP_FILES_PATH + "/Thumbnails/Assignment/";
    public static final String themeZipPath = APP_FILES_PATH + "/Themes/";
    public static final String ASSESSMENT_PLAYER_TEMP_PATH = APP_FILES_PATH + "/AssessmentPlayerTemp";
    // The installed assessment player: the homework page opens ARS/index.html in this folder.
    public static final String ASSESSMENT_PLAYER_UNZIP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/assessment_player";
    public static final String ASSESSMENT_PLAYER_TEMP_FILE_NAME = "assessment_player.zip";
    public static final String pngExtension = ".png";
    // The web reader's files; the reader's page is BOOK_SHELF_DATA_PATH + "reader/index.html".
    public static final String BOOK_SHELF_DATA_PATH = APP_FILES_PATH + "/BookShelfData/";
    /** The version of the assessment player bundled as assets/assessment_player.zip. */
    public static final String ASSESSMENT_VERSION = "3";
    /** The download status reported to the server (service 26) once a product has downloaded. */
    public static final String DOWNLOAD_COMPLETED = "COMPLETED";

    public static final long millisecondsInADay = 24L * 60 * 60 * 1000;

    /**
     * The app key that decrypts the products' stored content keys; null until the sign-in has
     * fetched it, and then content keys are used as they are.
     */
    public static String AES_ENCRYPTION_DECRYPTION_KEY;

    // The user's products by id, in the order they were added.
    public static HashMap<String, BookData> bookDataDictionary = new LinkedHashMap<String, BookData>();
    public static HashMap<String, BookData> exploreSearchDataDictionary = new LinkedHashMap<String, BookData>();
    // The ids the library grid shows, in display order.
    public static ArrayList<String> viewIds = new ArrayList<String>();
    // Ids of the products downloading now, of those whose grid item is disabled while they are
    // finalised, and of those selected for archiving.
    public static ArrayList<String> productDownloads = new ArrayList<String>();
    public static ArrayList<String> bookIDGridItemDisable = new ArrayList<String>();
    public static LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<String>();

    /**
     * The library sort: 1 title, 3 recently opened, 4 product order, 5 author. Title first, as
     * the library's sort bar starts marked.
     */
    public static int SORTING = 1;
    /** The sign-in's licence answer code: 200 when a licence is granted. */
    public static int LICENSE_KEYCODE;
    /**
     * The Class/Teacher resources choice: 0 class resources, any other value teacher resources.
     * It splits the library only once resourcesTab is set.
     */
    public static int RESOURCE = 0;
    public static boolean resourcesTab = false;
    /**
     * The library filters applied: filter name to the values chosen for it.
     */
    public static HashMap<String, ArrayList<String>> selectedFiltersList = new HashMap<String, ArrayList<String>>();
    /** The number of filter values applied to the library (0 when none). */
    public static int appliedFilters = 0;
    /** Set while the library's applied filters are not yet saved on the server. */
    public static boolean IS_FILTER_SNYC = false;
    /**
     * Display flags of the library by position; clearing the filters turns 0 and 1 off and sets 2
     * to showTitle, which then takes defaultTitle.
     */
    public static HashMap<Integer, Boolean> displayMainDataMap = new HashMap<Integer, Boolean>();
    public static boolean defaultTitle = true;
    public static boolean showTitle = defaultTitle;
    // Whether the library grid is selecting books to archive.
    public static boolean isSelectionMode = false;
    public static RecyclerView.Adapter<?> libraryRecyclerViewAdapter;

    /** The running downloads (ProductDownloadThread) by product id, to pause or cancel them. */
    public static HashMap<String, ProductDownloadThread> connectionPool = new HashMap<String, ProductDownloadThread>();
    /** The bytes all running downloads still need together, checked against the free space. */
    public static long totalDownloadingContentDataSize = 0;

    // The product opened last and the page or file it was opened at.
    public static BookData bookDataLaunched;
    public static String launchPath = "";
    // Set while one product opens another through a link.
    public static boolean isProductLinking = false;
    // Whether a screen of the app shows now; products open after extraction only then.
    public static boolean isAppInForeGround = true;
    // The device's language, model and Android release, as the web pages and analytics are told.
    public static String deviceLanguageCode = java.util.Locale.getDefault().getLanguage();
    public static final String DEVICE_NAME = android.os.Build.MODEL;
    public static final String OS_VERSION = android.os.Build.VERSION.RELEASE;
    // Seconds an assessment's audio recording may last when the page names no limit.
    public static final String defaultMaxAudioLimit = "120";
    // Set when the user leaves the app, so download errors show no alert.
    public static boolean isUserExit = false;
}
