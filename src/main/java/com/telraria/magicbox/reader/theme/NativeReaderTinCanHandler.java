/*
 * Sends reading analytics to a WebView that is not shown, which loads a local tincan page and can
 * call this object as JS_INTERFACE. The page calls insertTinCanStatement, which stores statements
 * in the offline database. The native side pushes timings by loading javascript: URLs that call
 * AnalyticsManager functions. mapTimeSpendTracker holds start times in milliseconds, under
 * PAGE_TIME_SPEND or a resource path. setProductLaunchTime must run before setTimeSpendOnpage, and
 * an attempt must start a path's entry before a time-spend call can report it.
 */
package com.telraria.magicbox.reader.theme;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeReaderTinCanHandler {

	private final String PAGE_TIME_SPEND = "PAGE_TIME_SPEND";

	public MagicBoxWebView webView;

	private ReaderLaunchActivity activity;

	/**
	 * Page keys have their backslashes stripped, so attempt and time-spend calls for the same
	 * location hit the same entry.
	 */
	private Map<String, Long> mapTimeSpendTracker = new HashMap<String, Long>();

	/**
	 * Dots in the IP address become "DOT" and colons in the device id become "COLON" before they
	 * go into the query string. If building the URL throws, the exception is printed and the
	 * interface is not added.
	 */
	public NativeReaderTinCanHandler(Activity activity, String userType,
			String ipAddress, String deviceId, String activateType,
			String appName, String deviceType) {
		webView = new MagicBoxWebView(activity, null);
		WebConstant webContsInstance = MagicBoxApp.getAppInstance()
				.getWebConstantInstance();
		try {
			String wifiAddress = ipAddress.replace(".", "DOT");
			deviceId = deviceId.replace(":", "COLON");
			webView.loadUrl("file:///android_asset/tincan/index.html"
					+ "?userType="
					+ userType
					+ "&ipAddress="
					+ wifiAddress
					+ "&deviceID="
					+ deviceId
					+ "&actionType="
					+ activateType
					+ "&appName="
					+ appName
					+ "&deviceType="
					+ deviceType
					+ "&userName="
					+ PersistenceManager.getLoginDetails().get(
							"userName") + "&"
					+ "isNative=true" + "&"
					+ "url" + "="
					+ webContsInstance.URL_ACTIVATE_PRODUCT + "&"
					+ "tenant" + "="
					+ PersistenceManager.getTenantDetails("tenantName") + "&"
					+ "deviceName" + "="
					+ AppConstants.DEVICE_NAME + "&"
					+ "OsVersion" + "="
					+ AppConstants.OS_VERSION + "&"
					+ "appVersion" + "="
					+ activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);


			webView.addJavascriptInterface(this, "JS_INTERFACE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The WebView is created only when the tenant enables tincan. Otherwise webView stays null,
	 * which the later null checks and the lazy creation in setTimeSpendOnpage allow for.
	 */
	public NativeReaderTinCanHandler(ReaderLaunchActivity activity) {
		this.activity = activity;
		TenantSettingsManager settingManager = TenantSettingsManager
				.getInstance();

		if (settingManager.isTinCanEnable()) {

			webView = new MagicBoxWebView(activity, null);

			String tinCanURL = "";
			try {
				BookData bookData = AppConstants.bookDataDictionary
						.get(activity.productID);
				String productTypeTinCanTracker = "";
				if (bookData != null) {
					productTypeTinCanTracker = bookData.bookType;
				}

				try {
					if (bookData.bookType != null && !bookData.equals("")) {
						productTypeTinCanTracker = bookData.productType;
					} else {
						productTypeTinCanTracker = bookData.bookType;
					}
				} catch (Exception e) {
					e.printStackTrace();
					productTypeTinCanTracker = bookData.productType;
				}

				String productType = productTypeTinCanTracker;
				// "ebook", "Books" and "ePub", in any case, are all mapped to "epub" before the
				// URL is built.
				if (productType.equalsIgnoreCase("ebook")
						|| productType.equalsIgnoreCase("Books")
						|| productType.equalsIgnoreCase("ePub")) {
					productType = "epub";
				}

				tinCanURL = AppUtil.getTinCanHTMLURL(productType,
						activity.productID, bookData.bookName,
						AppUtil.wifiIpAddress(activity));
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("---tincan--- loading tincan url " + tinCanURL);
			webView.loadUrl(tinCanURL);
			webView.addJavascriptInterface(this, "JS_INTERFACE");
		}
	}

	@JavascriptInterface
	public void insertTinCanStatement(String statement) {

		try {

			// The statement arrives URL-encoded. It is decoded as UTF-8 and parsed as JSON only to
			// read its "id". A decoding or JSON failure is printed and nothing is stored.
			String decodedStatement = URLDecoder.decode(statement, "UTF-8");

			System.out
					.println("-----TINCAN statementTINCAN statement--------"
							+ decodedStatement);

			JSONObject jsonObjForTincan = new JSONObject(decodedStatement);

			Log.d("tincan---->",
					"insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','"
							+ jsonObjForTincan.optString("id") + "','"
							+ AppUtil.getDBOptimizedString(decodedStatement) + "')");

			// Single quotes in the id are doubled for the SQL literal. The full statement goes
			// through getDBOptimizedString, and TinCanType is left empty.
			ReadOfflineDatabaseHandler.getInstance(activity).insertInTincan(
					"insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','"
							+ jsonObjForTincan.optString("id").replace("'", "''") + "','"
							+ AppUtil.getDBOptimizedString(decodedStatement) + "')");

			System.out.println("jsonObjForTincan" + jsonObjForTincan);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setProductLaunchTime() {
		mapTimeSpendTracker.put(PAGE_TIME_SPEND, System.currentTimeMillis());
	}

	/**
	 * Method to log the time spend on PageList and chapter
	 * 
	 * @param location
	 * @param activity
	 */
	public void setTimeSpendOnpage(String location, Activity activity) {
		// For example, a page entered at 10,000 ms and left at 17,500 ms gives 7 s and is
		// reported. A 4 s visit is dropped, but the timer is still reset.
		int timeSpendOnChapter = getAndResetPageTurnTimeSpendInSecs();

		if (timeSpendOnChapter < 5) {
			return;
		}

		AppLogs.e(" " + location + "," + location + "," + timeSpendOnChapter);

		if (webView == null)
			webView = new MagicBoxWebView(activity, null);

		// location is sent as both of the first two arguments.
		webView.loadUrl("javascript:AnalyticsManager.setPageData" + "('"
				+ location + "','" + location + "','" + timeSpendOnChapter
				+ "')");
		webView.addJavascriptInterface(this, "JS_INTERFACE");

	}

	/**
	 * Method to resets the timer.
	 * 
	 * @return the time spend on chapter from the place this method is called
	 *         second last.
	 */
	private int getAndResetPageTurnTimeSpendInSecs() {
		long currentMills = System.currentTimeMillis();

		// put returns the previous stamp, so the read and the reset happen in one step. Unboxing
		// fails if setProductLaunchTime never ran. Integer division cuts 4,999 ms down to 4.
		long oldMills = mapTimeSpendTracker.put(PAGE_TIME_SPEND, currentMills);

		int timeSpendOnChapter = (int) ((currentMills - oldMills) / 1000);

		return timeSpendOnChapter;
	}

	/**
	 * Starts timing a resource (except office and PDF documents) and reports
	 * the attempt unless the path is a web URL.
	 */
	public void setProductResourceAttempt(String resourseId, String brsLocn) {

		String page = AppUtil.getPathAfterOPS(ReaderLaunchActivity.isOPSFolder,
				brsLocn);

		// Web URLs still get a timing entry, but the early return stops the attempt report.
		if (page.endsWith(".pdf") || page.endsWith(".doc")
				|| page.endsWith(".docx") || page.endsWith(".xls")
				|| page.endsWith(".xlsx") || page.endsWith(".ppt")
				|| page.endsWith(".pptx")) {

		} else {
			// As a regex, "\\\\" matches one backslash, so this removes every backslash.
			page = page.replaceAll("\\\\", "");
			mapTimeSpendTracker.put(page, System.currentTimeMillis());
		}

		if (page.startsWith("http:") || page.startsWith("https:")) {
			return;
		}

		try {
			webView.loadUrl("javascript:AnalyticsManager.setProductResourceAttemptData('"
					+ "" + "','" + resourseId + "','" + page + "')");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reports the time spent on a timed resource when it is at least 5
	 * seconds.
	 */
	public void setProductResourceTimeSpend(String resourseId, String brsLocn) {
		String page = AppUtil.getPathAfterOPS(ReaderLaunchActivity.isOPSFolder,
				brsLocn);
		page = page.replaceAll("\\\\", "");

		// With no entry, no attempt was timed or it was already reported, so nothing is sent.
		if (!mapTimeSpendTracker.containsKey(page)) {
			return;
		}

		int timeSpendOnChapter = getProductResourceTimeSpendInSecs(page);

		if (timeSpendOnChapter < 5) {
			return;
		}

		if (webView != null)
			webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('"
					+ resourseId + "','" + timeSpendOnChapter + "','" + page + "')");

		// The entry is removed only after reporting. A visit under 5 s keeps its entry, so a later
		// call measures from the original start.
		mapTimeSpendTracker.remove(page);
	}

	/**
	 * Reports the time spent on a SMIL resource when it is at least 2
	 * seconds.
	 */
	public void setSMILTimeSpend(String resourseId, String brsLocn) {
		String page = AppUtil.getPathAfterOPS(ReaderLaunchActivity.isOPSFolder,
				brsLocn);
		page = page.replaceAll("\\\\", "");

		if (!mapTimeSpendTracker.containsKey(page)) {
			return;
		}

		int timeSpendOnChapter = getProductResourceTimeSpendInSecs(page);

		// SMIL resources use a lower 2 s threshold but the same keys and the same removal rule.
		if (timeSpendOnChapter < 2) {
			Log.e("SMIL Time spent tincan", "SMIL Time is less then 2 seconds");
			return;
		}

		Log.e("SMIL event", "SMIL Time Spend logging :: Timespent "
				+ timeSpendOnChapter + "  ::  Page  ::  " + page);
		if (webView != null)
			webView.loadUrl("javascript:AnalyticsManager.setProductResourceTimeSpentData('"
					+ resourseId + "','" + timeSpendOnChapter + "','" + page + "')");

		mapTimeSpendTracker.remove(page);
	}

	/**
	 * Callers must first check that the key is present, because a missing entry would fail when
	 * unboxed.
	 */
	private int getProductResourceTimeSpendInSecs(String page) {
		return (int) ((System.currentTimeMillis() - mapTimeSpendTracker
				.get(page)) / 1000);
	}

}
