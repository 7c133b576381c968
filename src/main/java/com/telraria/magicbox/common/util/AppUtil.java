package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.sort.SortingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers shared across the app's screens.
 */
public class AppUtil {

    private static AppUtil appUtil;

    /**
     * Set while a simulation or course is open, so a second tap does not launch it again.
     */
    public boolean simulationLaunched = false;

    /** The one instance, which holds the state shared by the screens (simulationLaunched). */
    public static AppUtil getAppUtilInstance(Activity activity) {
        if (appUtil == null) {
            appUtil = new AppUtil();
        }
        return appUtil;
    }

    /** The text of the string resource id in the app's current language. */
    public static String getStringResourceByName(int stringId) {
        return MagicBoxApp.appContext.getResources().getString(stringId);
    }

    /** The user's message for a server or download error code. */
    public static String getErrorMessage(int code) {
        int message;
        switch (code) {
            case 1:
            case 10:
                message = R.string.error_time_out;
                break;
            case 2:
                message = R.string.error_network;
                break;
            case 304:
                message = R.string.error_not_set_up;
                break;
            case 401:
            case 403:
                message = R.string.error_not_allowed;
                break;
            case 404:
            case 410:
            case 416:
                message = R.string.error_not_found;
                break;
            default:
                message = R.string.error_tech;
        }
        return getStringResourceByName(message);
    }

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager manager = (ConnectivityManager) MagicBoxApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** True for null, and for an empty text, collection or map. */
    public static boolean isObjectEmpty(Object object) {
        return object == null
                || (object instanceof CharSequence && ((CharSequence) object).length() == 0)
                || (object instanceof Collection && ((Collection<?>) object).isEmpty())
                || (object instanceof Map && ((Map<?, ?>) object).isEmpty());
    }

    public static boolean isEqual(int first, int second) {
        return first == second;
    }

    /** External resources are links the server opens; they have no files to download. */
    public static boolean isExternalResourceProduct(BookData bookData) {
        return "EXT_RESOURCE".equalsIgnoreCase(bookData.productType);
    }

    /**
     * Whether the expiry date is before the server's date; dates are read from their first
     * "yyyy-MM-dd" part. An unknown or unreadable date never expires a product.
     */
    public static boolean isProductExpired(String serverDate, String expiryDate) {
        if (serverDate == null || expiryDate == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return format.parse(expiryDate).before(format.parse(serverDate));
        } catch (ParseException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return deleteDirectory(new File(path));
    }

    /** Deletes a folder with everything in it (or a single file). */
    public static boolean deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return file.delete();
    }

    /** Copies everything in the source folder into the target folder, keeping sub-folders. */
    public static void copyFromDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Cannot make " + target);
            }
            for (String name : source.list()) {
                copyFromDirectory(new File(source, name), new File(target, name));
            }
        } else {
            copy(new FileInputStream(source), new FileOutputStream(target));
        }
    }

    /**
     * Copies the bundled asset of that name into the folder (whose path ends with "/").
     * @return false when the asset cannot be read or the copy cannot be written.
     */
    public static boolean copyFile(String assetName, String folder) {
        new File(folder + assetName).getParentFile().mkdirs();
        try {
            copy(MagicBoxApp.appContext.getAssets().open(assetName), new FileOutputStream(folder + assetName));
            return true;
        } catch (IOException e) {
            AppLogs.e("AppUtil", "Cannot copy " + assetName + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream to) throws IOException {
        try (InputStream input = in; OutputStream out = to) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Whether the app's files folder has room for that many more bytes. */
    public static boolean checkFreeMemoryAvailabilityOnDevice(long bytesNeeded) {
        StatFs stat = new StatFs(AppConstants.APP_FILES_PATH);
        return stat.getAvailableBytes() > bytesNeeded;
    }

    /** Reloads the user's products from the database into the library, in the default sort. */
    public static void getAllBooks() {
        for (BookData bookData : SqliteHandler.getInstance(MagicBoxApp.appContext).getAllProductsForLoginedUser()) {
            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
        }
        AppConstants.viewIds = SqliteHandler.getInstance(MagicBoxApp.appContext).getDisplayProductIds();
        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
    }

    /** The text with its HTML entities (such as &amp;amp;) written as the characters they stand for. */
    public static String printAllCharacters(String text) {
        return text == null ? "" : Html.fromHtml(text).toString();
    }

    /** An id made for this installation of the app, kept across runs. */
    public static String getDeviceUUID() {
        SharedPreferences preferences = MagicBoxApp.appContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * The path of a book file from its content folder on: "/x/101/OPS/text/p1.xhtml" gives
     * "text/p1.xhtml" when the book keeps its content in OPS/ (else the part after OEBPS/, or
     * the path as it is when it has neither).
     */
    public static String getPathAfterOPS(boolean isOPSFolder, String path) {
        String folder = isOPSFolder ? "OPS/" : "OEBPS/";
        int at = path.indexOf(folder);
        return at < 0 ? path : path.substring(at + folder.length());
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version code, or "" when the package cannot be read. */
    public static String getAppVersionCode() {
        try {
            Context context = MagicBoxApp.appContext;
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The screen's density bucket: ldpi, mdpi, hdpi, xhdpi, xxhdpi or xxxhdpi. */
    public static String getDeviceDensityId() {
        int dpi = MagicBoxApp.appContext.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /** Whether the app runs on a Chromebook (Android apps there run on ARC). */
    public static boolean isChromebookEnvironment() {
        return MagicBoxApp.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /** The device's Wi-Fi address as "a.b.c.d", or "0.0.0.0" when it has none. */
    public static String wifiIpAddress(Activity activity) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The bundled TinCan page with the product and the signed-in user as its query, for the
     * statements it records.
     */
    public static String getTinCanHTMLURL(String productType, String productId, String productName, String ipAddress)
            throws PackageManager.NameNotFoundException {
        Context context = MagicBoxApp.appContext;
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return "file:///android_asset/tincan/index.html?productType=" + Uri.encode(productType)
                + "&productId=" + Uri.encode(productId)
                + "&productName=" + Uri.encode(productName)
                + "&ipAddress=" + Uri.encode(ipAddress)
                + "&userName=" + Uri.encode(PersistenceManager.getLoginDetails("userName"))
                + "&tenantName=" + Uri.encode(PersistenceManager.getLoginDetails("tenantName"))
                + "&token=" + Uri.encode(PersistenceManager.getLoginDetails("token"))
                + "&appVersion=" + Uri.encode(version);
    }

    /** The text as a SQL string literal's content: each ' doubled. */
    public static String getDBOptimizedString(String text) {
        return text.replace("'", "''");
    }

    /** The file's bytes in Base64 (no line breaks), or "" when it cannot be read. */
    public static String getBase64FromPath(String path) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(new FileInputStream(path), bytes);
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            AppLogs.e("AppUtil", "Cannot read " + path + ": " + e);
            return "";
        }
    }

    /** The value of key in the query of a command such as "NAME?key=value&amp;other=value", or null. */
    public static String getQueryParamter(String command, String key) {
        int start = command.indexOf('?');
        for (String pair : command.substring(start + 1).split("&")) {
            String[] parts = pair.split("=", 2);
            if (start >= 0 && parts.length == 2 && parts[0].equals(key)) {
                return Uri.decode(parts[1]);
            }
        }
        return null;
    }

    /** No app opens this kind of file: offers to find one in the app store. */
    public void askToDownloadApp(final Activity activity, boolean isPdf) {
        final String search = isPdf ? "pdf viewer" : "office viewer";
        UIUtil.showAlertDialog(activity, -1, activity.getString(R.string.app_name), activity.getString(R.string.install),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.dismissDialog();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(search)));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                }, activity.getString(R.string.text_ok), null, activity.getString(R.string.text_cancel), null, null, true);
    }
}
