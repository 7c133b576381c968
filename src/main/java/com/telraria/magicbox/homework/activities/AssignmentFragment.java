/*
 * Hosts a WebView that shows either the homework portal or the assessment portal, chosen by the
 * "title" argument, and POSTs a form built from stored login details to a launch URL. When the
 * portal requests an index.html URL carrying lsType=web, the custom WebViewClient pulls out the
 * assignmentID and starts service 4, whose response comes back through the WebServiceListener
 * callbacks; a code of 200 there loads a local assessment player from external storage. File
 * chooser requests from the page open a camera or content chooser, and onActivityResult answers
 * them through the stored callbacks. The fragment also opens audio player and recorder popups and
 * passes recorded audio back to the page as base64 through JavaScript.
 */
package com.telraria.magicbox.homework.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssignmentJSInterface;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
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
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioPlayer;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioRecorder;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AssignmentFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener,
        ResponseCodes, WebServiceListener {

    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Public so that other code holding this fragment can reach the WebView; it is assigned in
     * onCreateView, so it is null before the view exists.
     */
    public MagicBoxWebView assignmentWebView;
    private View view;
    private String title;
    private String homeworkStatus="";
    /**
     * Receives the bookID string in the ASSESSMENT branch of onCreateView, then
     * loadAssessmentsPage overwrites it with "?"+id or an empty string. The non-4 branch of
     * onServiceSuccess reads this field, while showAssessmentView stores its id in mAssessmentID
     * instead.
     */
    private String assessmentID;
    /**
     * Guards against opening a second assessment. It is set true just before showAssessmentView
     * and set back to false on a service 4 error, a failed validation or closeAssessmentView.
     */
    private boolean isAssessmentShowing;
    /**
     * Content or file URI that the legacy openFileChooser gives the camera as its output target.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Camera output location as a "file:" URI string, returned to the page in onActivityResult
     * when the chooser result carries no data.
     */
    private String mCameraPhotoPath;
    /**
     * Pending callback from onShowFileChooser. It must be answered exactly once, even with null,
     * and onActivityResult clears it so the next chooser does not cancel an answered request.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Pending callback for the legacy openFileChooser path. It is answered and cleared in the
     * KitKat-and-below branch of onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Has the same value, 1, as INPUT_FILE_REQUEST_CODE and REQUEST_ID_AUDIO_PERMISSIONS.
     * onActivityResult tells chooser results apart by this code together with a non-null pending
     * callback.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ProgressBar progressBar;
    /**
     * Absolute path of the legacy camera target, used as the starting result in onActivityResult.
     */
    private String imagePath ;

    /**
     * Recorder and its popup. showAudioRecorderDialog replaces both; showAudioPlayerDialog and
     * uploadAudioAssessmentFile check the popup to see whether recording is under way.
     */
    public ReaderPageAudioRecorder readerAudioRecorder;
    public PopupWindow audioRecPopupWindow,audioPlayerPopupWindow;
    public ReaderPageAudioPlayer readerPageAudioPlayer;
    /**
     * PAGE_AUDIO_REC is passed as the recording type when showAudioRecorderDialog builds the
     * recorder popup.
     */
    public String hotSpotID,PAGE_AUDIO_REC="page_rec",TEACHER_AUDIO_REC="teacher_rec";
    /**
     * Loader for service 4. It is non-null only while showProgress has one open, and hideProgress
     * nulls it so the next call creates a fresh one.
     */
    public LoaderAnimation dialog=null;
    public int deviceOrientation;
    public static final int REQUEST_ID_AUDIO_PERMISSIONS = 1;
    /**
     * Static, so it is shared by every instance. onCreateView resets it to the default audio
     * limit, and runTimePermissionsForPageLevelAudioRecording replaces it with the page's
     * requested limit.
     */
    public static String mTimeLimit;


    /**
     * index is not used. The caller must still set arguments on the result, because onCreateView
     * reads bookID, selectedAssignment and title from getArguments() without null checks.
     */
    public static AssignmentFragment newInstance(int index) {
        return new AssignmentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_assignment_launch, container, false);
        assignmentWebView= view.findViewById(R.id.assignmentsWebView);
        progressBar = view.findViewById(R.id.progress_bar_webview);
        assignmentWebView.getSettings().setJavaScriptEnabled(true);
        assignmentWebView.setFitsSystemWindows(true);
        assignmentWebView.getSettings().setBuiltInZoomControls(false);
        assignmentWebView.getSettings().setSupportZoom(false);

        // Clears cache, history and cookies before the first load, so each opening of the fragment
        // starts without the previous session's pages or login cookies.
        assignmentWebView.clearCache(true);
        assignmentWebView.clearHistory();
        clearCookies(getActivity());
        assignmentWebView.setWebViewClient(new CustomWebViewClient());
        // Compatibility mode lets the WebView load some insecure subresources on a secure page
        // instead of blocking all of them.
        assignmentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        AppLogs.e("User agent :" +assignmentWebView.getSettings().getUserAgentString() );
        mTimeLimit = AppConstants.defaultMaxAudioLimit;

        // Replaces the default user agent; the log lines before and after record both strings so
        // the override can be checked.
        assignmentWebView.getSettings().setUserAgentString("Mozilla/5.0 (Tablet; Linux; Windows NT 6.1; WOW64; rv:47.0; rv:20.0) Chrome/26.0.1410.63 Gecko/20100101 Firefox/47.0 Gecko/20.0 Firefox/20.0");

        AppLogs.e("User agent :" +assignmentWebView.getSettings().getUserAgentString() );
        // Exposes an AssignmentJSInterface built on the host activity to page scripts under the
        // global name JS_INTERFACE.
        assignmentWebView.addJavascriptInterface(new AssignmentJSInterface(getActivity()), "JS_INTERFACE");
        assignmentWebView.getSettings().setJavaScriptEnabled(true);
        // Together with overview mode, lays the page out at its declared viewport width and scales
        // it to fit the screen.
        assignmentWebView.getSettings().setUseWideViewPort(true);
        assignmentWebView.getSettings().setLoadWithOverviewMode(true);

        // Runs on every layout pass. For example, a root height of 1920 px and a WebView height of
        // 1200 px give a difference of 720, which is more than 300, so one second later zoomOut is
        // called repeatedly until it returns false at the minimum zoom. Each qualifying pass posts
        // another delayed runnable.
        assignmentWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The soft keyboard has likely shrunk the view; zoom all the way back out
                if(assignmentWebView.getRootView().getHeight() - assignmentWebView.getHeight() > 300){
                    assignmentWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            while (assignmentWebView.zoomOut());
                        }
                    },1000);
                }
                System.out.println("------------assignmentWebView.getRootView().getHeight()------------"+assignmentWebView.getRootView().getHeight());
                System.out.println("----------assignmentWebView.getHeight()--------------"+assignmentWebView.getHeight());
            }
        });
        assignmentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                Log.e("MagicBox", "onReceivedIcon :"+ view.getUrl());
            }

            public void onReceivedTouchIconUrl(WebView view, String url,
                                               boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                Log.e("MagicBox", "onReceivedTouchIconUrl "+ url);
            }


            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            // Any earlier pending callback is answered with null first, so the WebView is not left
            // waiting on it. The chooser offers ACTION_GET_CONTENT for any type, with a camera
            // capture intent as an extra first choice. Returning true tells the WebView that
            // onActivityResult will deliver the answer.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is only added when some installed app can handle
                // ACTION_IMAGE_CAPTURE.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {

                    // create the file where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("MagicBox", "Unable to create Image File", ex);
                    }

                    // continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix lets Uri.parse in onActivityResult rebuild a file
                        // URI. The camera itself receives a FileProvider content URI whose
                        // authority is the package name plus ".provider", so a provider with that
                        // authority must be declared.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getActivity(), MagicBoxApp.appContext.getPackageName() + ".provider", photoFile));
                    } else {
                        // If the image file could not be created, the camera option is dropped and
                        // only content selection is offered.
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
                // EXTRA_INITIAL_INTENTS puts the camera intent ahead of the apps that match the
                // content selection intent.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

                return true;

            }


            // Older platform WebViews call these openFileChooser overloads instead of
            // onShowFileChooser. acceptType and capture are not used; every overload ends here.
            public  void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                        , "AndroidExampleFolder");

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(
                        imageStorageDir + File.separator + "IMG_"
                                + System.currentTimeMillis() + ".jpg");
                Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(),MagicBoxApp.appContext.getPackageName() + ".provider", file);
                }
                else
                    mCapturedImageURI = Uri.fromFile(file);

                // Saved so that onActivityResult can fall back to this path when the chooser
                // returns no intent.
                imagePath = file.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooserIntent.setType("*/*");
                Intent chooser = Intent.createChooser(chooserIntent,  "Choose an action");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });
                startActivityForResult(chooser, FILECHOOSER_RESULTCODE);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                openFileChooser(uploadMsg, "");

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType,
                                        String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Copies page console output to standard output and keeps the base class's return
                // value.
                System.out.println("---><><"+consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }


            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onPermissionRequest(final PermissionRequest request) {
                // Page requests for camera or microphone access go to the base WebChromeClient,
                // which denies them; no permission is granted here.
                super.onPermissionRequest(request);
            }
        });


        // The bundle must contain title, bookID and, for assignments, a selectedAssignment that
        // Integer.parseInt can read, or a runtime exception is thrown here.
        Bundle args= getArguments();
        String bookID = args.getString("bookID");
        String selectedAssignemnt= args.getString("selectedAssignment");

        title = args.getString("title");

        // Only a bookID of "0" loads anything. An ASSIGNMENT opens the homework portal at
        // selectedAssignment, and an ASSESSMENT opens the assessment list through
        // loadAssessmentsPage(0), which builds an empty id suffix.
        if(title.equals("ASSIGNMENT")){

            if(bookID.equals("0")){

                loadAssignmentsPage(false, "", Integer.parseInt(selectedAssignemnt), "");

            }
        } else if(title.equals("ASSESSMENT")){
            // Attaches an AssessmentWebInterface wrapping this fragment and caches the player
            // version before the list loads.
            assignmentWebView.setWebInterface(new AssessmentWebInterface(this));
            mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();


           if(bookID.equals("0")){
                assessmentID=bookID;
                loadAssessmentsPage(Integer.parseInt(bookID));
            }

        }


        return view;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Returning false tells the navigation view that the item was not handled, so it is not
        // shown as selected.
        return false;
    }



    @Override
    public void onStop() {
        System.out.println("---onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        System.out.println("---onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Loading about:blank replaces the portal or player page, so its scripts and media stop
        // along with the cleared cookies and history.
        clearCookies(getActivity());
        assignmentWebView.clearHistory();
        assignmentWebView.loadUrl("about:blank");
    }
    /**
     * Clear Cookies
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Magicbox", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Magicbox", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // API 21 and above answer the multi-URI callback from onShowFileChooser; KitKat and below
        // answer the single-URI legacy callback. Other request codes, or a missing callback, fall
        // through to super.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            // Stays null unless the result is RESULT_OK. Sending null tells the page that nothing
            // was chosen, and it frees the WebView to open another chooser.
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null || intent.getDataString() == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // The callback is always answered, then cleared.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (null == mUploadMessage) {
                        return;
                    }
                    Uri result = null;

                        if (resultCode != Activity.RESULT_OK) {
                            result = null;
                        } else {
                            try{

                                // start from the saved capture path, prefer the intent's data if present
                                result = Uri.parse(imagePath);
                                if (intent != null)
                                    result = intent.getData();

                            } catch (Exception e) {
                                // A failure while building the result is shown as a toast, and
                                // null is sent to the page.
                                Toast.makeText(getActivity(), "activity :" + e,Toast.LENGTH_LONG).show();
                                result = null;
                            }
                        }

                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                return;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Only assignmentID affects the request. For example, id 57 with tenant demo gives
     * "isNative=true|tenant=demo#/assignments?57" on the launchpad. With portal V2 it gives
     * "#dashboard/homework/edit?assignmentId=57&isNative=true|tenant=demo", and an id of 0 or less
     * drops the id suffix.
     */
    public void loadAssignmentsPage(boolean isBackNavigationRequired, String backNavigationURL, int assignmentID, String indexStatus){

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        String assignmentIDString = (assignmentID > 0)?String.valueOf(assignmentID) : "";

        String assignmentIDEndLine = (assignmentIDString.equalsIgnoreCase(""))?"":"?"+assignmentIDString;


        String valueLandingPage = "launchpad/index.html";
        String valueLandingPageParam = "isNative=true|tenant="+PersistenceManager.getLoginDetails("tenantName")+"#/assignments"+assignmentIDEndLine;

        // The tenant config value is cast to String. Boolean.valueOf gives true only for "true" in
        // any letter case, so a missing key yields false.
        boolean isStudentPortalV2Enable = Boolean.valueOf((String)PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("studentPortalV2Enabled"));
        if(isStudentPortalV2Enable){
            valueLandingPage = "studentportal/index.html";
            valueLandingPageParam = "isNative=true|tenant="+PersistenceManager.getLoginDetails("tenantName")+"#dashboard/homework/homeworkpending"+assignmentIDEndLine;
            if(assignmentID>0)
                valueLandingPageParam = "#dashboard/homework/edit?assignmentId="+assignmentIDString+"&isNative=true|tenant="+PersistenceManager.getLoginDetails("tenantName");

        }
        // Picks the endpoint by the four stored SSO, SAML, ClassLink and Clever keys: PROTOCOL
        // plus URL_ASSIGNMENT_LAUNCH in the first branch, URL_CAMPION_ASSESSMENT_LAUNCH otherwise.
        // Both append the stored token and POST the same form body.
        if(PersistenceManager.getSsoKey(getContext())=="" && PersistenceManager.getSamlKey(getContext())==""
                && PersistenceManager.getClassLinkKey(getContext())=="" && PersistenceManager.getCleverKey(getContext())=="")
        {
            // The form fields are concatenated without URL encoding, so the '|', '#' and '?' in
            // landingPageParam are sent as they are.
            String assessmentURLString = "hideHeaderFooter=true"
                    +"&lang=" + AppConstants.deviceLanguageCode
                    + "&"+ "landingPage"+"="+valueLandingPage
                    + "&"+ "landingPageParam"+"="+valueLandingPageParam;
            AppLogs.e("ASSIGNMET Url :"+webConstant.URL_ASSIGNMENT_LAUNCH
                    +"\n  Post Data :"+assessmentURLString);
            assignmentWebView.postUrl( webConstant.PROTOCOL +"://"+ webConstant.URL_ASSIGNMENT_LAUNCH
                            + PersistenceManager.getLoginDetails("token")
                    , EncodingUtils.getBytes(assessmentURLString, "base64"));
        }else
        {
            String assessmentURLString = "hideHeaderFooter=true"
                    +"&lang=" + AppConstants.deviceLanguageCode
                    + "&"+ "landingPage"+"="+valueLandingPage
                    + "&"+ "landingPageParam"+"="+valueLandingPageParam;

            AppLogs.e("ASSESSMENT : "+
                    webConstant.URL_CAMPION_ASSESSMENT_LAUNCH
                            +"\n  Post Data :"+assessmentURLString);
            assignmentWebView.postUrl(
                            webConstant.URL_CAMPION_ASSESSMENT_LAUNCH
                                    + PersistenceManager.getLoginDetails("token")
                    , EncodingUtils.getBytes(assessmentURLString, "base64"));
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            if (url.contains("index.html") && url.contains("lsType=web")) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        view.stopLoading();
                        String ids[] = url.split("&");
                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i].contains("assignmentID")) {
                                System.out.println("getAssessmentValue id : " + ids[i].substring(ids[i].indexOf("assignmentID=")).replace("assignmentID=", ""));

                                // This local shadows the assessmentID field; the id reaches
                                // showAssessmentView as an argument.
                                final String assessmentID = ids[i].substring(ids[i].indexOf("assignmentID=")).replace("assignmentID=", "");

                                // Phone-only builds show a notice, but the flow still goes on to
                                // open the assessment.
                                if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                                    UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                }

                                if (isAssessmentShowing) {
                                    final Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.assessment_close_message), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        // A non-empty stored player version is required, because
                                        // the local player URL carries it.
                                        if (PersistenceManager.getAssessmentPlayerVersion() != null && !PersistenceManager.getAssessmentPlayerVersion().equals("")) {
                                            // Set before the asynchronous service 4 call so that a
                                            // second intercepted launch shows the close-first
                                            // toast. The error and failed-validation paths clear
                                            // it.
                                            isAssessmentShowing = true;
                                            showAssessmentView(assessmentID);
                                        } else {
                                            isAssessmentShowing = false;
                                            UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                        }
                                    } else
                                        UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                }
                                break;
                            }
                        }
                    }
                });
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogs.e("shouldOverrideUrlLoading URL :"+url);
            Uri uri = Uri.parse(url);
            String mimeType = getMimeType(getContext(), uri);

            if (mimeType != null) {

                if(mimeType != "") {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }

            } else {
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is shown while a page loads and hidden when it finishes, for portal
            // pages and the local player alike.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Creates a uniquely named file in the public Pictures directory. createTempFile adds random
     * digits between the timestamp prefix and ".jpg", and throws IOException if the directory is
     * missing or cannot be written to.
     */
    private File createImageFile()throws IOException {
        File imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", imageStorageDir);
    }

    public static String getMimeType(Context context, Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            try {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                if (extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm"))
                    extension ="";

            } catch (Exception e) {
                extension ="";
                e.printStackTrace();
            }
        }

        return extension;
    }

    /**
     * Stores the id and player version for validateValidateTokenResponse, then starts service 4
     * when online. The listener methods below handle that id by showing the loader, validating the
     * response and hiding the loader.
     */
    public void showAssessmentView(String assessmentID){
        this.mAssessmentID = assessmentID;
        mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
        if(AppUtil.isInternetAvailableOnDevice()) {
            WebManager.getService(4, this).getData();
        } else {
            UIUtil.showAlertDialog(getActivity(),-1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),false);
        }
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int serviceID) {

    }

    @Override
    public void onServiceBegin(int serviceID) {
        if(serviceID == 4)
            showProgress();
    }
    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {
        // Every response is cast to ValidateTokenResponse, whatever the service id.
        if(serviceID == 4) {
            ValidateTokenResponse validateTokenResponse = (ValidateTokenResponse) response;
            validateValidateTokenResponse(validateTokenResponse);
            hideProgress();
        } else{
            // This path builds the player URL from the assessmentID field, the URL_ADMIN domain
            // and getUserLoginDetails values, and sends no lang parameter, unlike
            // validateValidateTokenResponse.
            ValidateTokenResponse validateTokenResponse = (ValidateTokenResponse) response;
            if(!AppUtil.isObjectEmpty(validateTokenResponse) && AppUtil.isEqual(validateTokenResponse.innerObjects.code, 200)){
                System.out.println("response is 200");

                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                // The lsType=android value keeps shouldInterceptRequest, which only reacts to
                // lsType=web, from intercepting the player's own load.
                String fileAssessmentPath = "file://"
                        + Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName()
                        + "/assessment_player/ARS/index.html?"
                        + "lsType=android"
                        + "&domain=" + webConstant.URL_ADMIN
                        + "&assignmentID=" + assessmentID
                        + "&username=" + PersistenceManager.getUserLoginDetails("userName")
                        + "&ws=false&integrated=true&showHeader=true"
                        + "&_=" + mAssessmentPlayerVersion
                        + "&token=" + PersistenceManager.getUserLoginDetails("token")
                        + "&isNativeAudioRecording=true";

                assignmentWebView.setVisibility(View.VISIBLE);
                assignmentWebView.loadUrl(fileAssessmentPath);

            }
        }
    }

    @Override
    public void onServiceError(String errorMessage, int serviceID, int responseCode) {
        // For service 4 the guard flag and loader are reset so that the assessment can be opened
        // again. The dialog shows the message for 503 whatever responseCode was received.
        if(serviceID == 4) {
            isAssessmentShowing = false;
            hideProgress();
        }
        UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), AppUtil.getErrorMessage(503), null, null, null, null, null, getString(R.string.text_ok), false);
    }
    /**
     * Set by showAssessmentView and read when the player URL is built after service 4 succeeds.
     */
    private String mAssessmentID;
    /**
     * Read from persistence in onCreateView and showAssessmentView, and sent as the "_" query
     * value of the player URL.
     */
    private String mAssessmentPlayerVersion;


    /**
     * A code of 200 loads the player from Android/data/<package>/assessment_player/ARS/index.html
     * on external storage. The domain is URL_ASSESSMENT plus the tenant name, and the query also
     * carries the language, mAssessmentID, user name and token. Any other code clears the guard
     * flag and shows the token validation alert.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse validateTokenResponse){
        WebConstant webConstant= null;
        if(!AppUtil.isObjectEmpty(validateTokenResponse)){
            if(AppUtil.isEqual(validateTokenResponse.innerObjects.code, 200)) {
                webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                String fileAssessmentPath= "file://"
                        +Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName()
                        + "/assessment_player/ARS/index.html?"
                        + "lsType=android"
                        + "&domain=" + webConstant.URL_ASSESSMENT + PersistenceManager.getUserLoginDetails("tenantName")
                        + "&lang=" + AppConstants.deviceLanguageCode
                        + "&assignmentID=" + mAssessmentID
                        + "&username=" + PersistenceManager.getLoginDetails("userName")
                        + "&ws=false&integrated=true&showHeader=true"
                        + "&_=" + mAssessmentPlayerVersion
                        + "&token=" + PersistenceManager.getLoginDetails("token")
                        + "&isNativeAudioRecording=true";

                assignmentWebView.loadUrl(fileAssessmentPath);

                assignmentWebView.setVisibility(View.VISIBLE);
            } else {
                isAssessmentShowing = false;
                UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_lti_token_validation), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }
    /**
     * For example, id 42 with tenant demo sets the field to "?42" and the parameter to
     * "|isNative=true|tenant=demo#assessment?42"; an id of 0 gives an empty suffix. Users who are
     * neither students nor individual learners instead get the authoring assessment bank as the
     * landing page, with "&hideHeaderFooter=true" appended after the token in the URL.
     */
    public void loadAssessmentsPage(int assessmentID){

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        this.assessmentID = (!String.valueOf(assessmentID).equalsIgnoreCase("")
                && assessmentID!=0)?"?"+assessmentID : "";
        String valueLandingPage = "launchpad/index.html";
        String valueLandingPageParam = "|isNative=true|tenant="+PersistenceManager.getLoginDetails("tenantName")+"#assessment"+this.assessmentID;

        boolean isStudentPortalV2Enable = Boolean.valueOf((String)PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("studentPortalV2Enabled"));
        if(isStudentPortalV2Enable){
            valueLandingPage = "studentportal/index.html";
            valueLandingPageParam = "|isNative=true|tenant="+PersistenceManager.getLoginDetails("tenantName")+"#dashboard/assessment/assessmentpending"+this.assessmentID;
        }

        // The same SSO, SAML, ClassLink and Clever test as loadAssignmentsPage. The alternative
        // endpoint always uses the landingPage form, whatever the user's role.
        if(PersistenceManager.getSsoKey(getContext())=="" && PersistenceManager.getSamlKey(getContext())==""
                && PersistenceManager.getClassLinkKey(getContext())=="" && PersistenceManager.getCleverKey(getContext())=="")
        {
            String assessmentURLString = "hideHeaderFooter=true"
                    +"&lang=" + AppConstants.deviceLanguageCode
                    + "&&"+ "landingPage"+"="+valueLandingPage
                    + "&"+ "landingPageParam"+"="+valueLandingPageParam;


            if(!LoginDetailsManager.isStudent() && !LoginDetailsManager.isIndividualLearner()){
                assessmentURLString = "hideHeaderFooter=true"
                        +"&lang=" + AppConstants.deviceLanguageCode
                        + "&"+ "landingPage"+"="+"assessment/authoring/assessment-bank.htm";
            }
            AppLogs.e("ASSESSMENT : "+webConstant.PROTOCOL+"://"+webConstant.URL_ADMIN
                    +"\n  Post Data :"+assessmentURLString);
            if(!LoginDetailsManager.isStudent() && !LoginDetailsManager.isIndividualLearner()){
                assignmentWebView.postUrl(
                        webConstant.PROTOCOL+"://"+webConstant.URL_ADMIN
                                + PersistenceManager.getLoginDetails("token")+"&hideHeaderFooter=true"
                        , EncodingUtils.getBytes(assessmentURLString, "base64"));
            } else {
                assignmentWebView.postUrl(
                        webConstant.PROTOCOL+"://"+webConstant.URL_ADMIN
                                + PersistenceManager.getLoginDetails("token")
                        , EncodingUtils.getBytes(assessmentURLString, "base64"));
            }
        }
        else
        {
            String assessmentURLString = "hideHeaderFooter=true"
                    +"&lang=" + AppConstants.deviceLanguageCode
                    + "&"+ "landingPage"+"="+valueLandingPage
                    + "&"+ "landingPageParam"+"="+valueLandingPageParam;

            AppLogs.e("ASSESSMENT : "+
                    webConstant.URL_CAMPION_ASSESSMENT_LAUNCH
                            +"\n  Post Data :"+assessmentURLString);
            assignmentWebView.postUrl(
                            webConstant.URL_CAMPION_ASSESSMENT_LAUNCH
                                    + PersistenceManager.getLoginDetails("token")
                    , EncodingUtils.getBytes(assessmentURLString, "base64"));
        }
    }

    /**
     * Creates a loader only when none is open, so repeated service begins do not stack dialogs. It
     * cannot be cancelled by the user, so hideProgress must be reached on both success and error.
     */
    public void showProgress(){
        if(AppUtil.isObjectEmpty(dialog)){
            dialog = new LoaderAnimation(getActivity(),"");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The dialog is nulled even when it was already dismissed, so the next showProgress builds a
     * new one.
     */
    public void hideProgress(){
        if(!AppUtil.isObjectEmpty(dialog)){

            if(dialog.isShowing())
                dialog.dismiss();

            dialog = null;
            AppLogs.e("Close loader on Reader Webview");
        }
    }

    /**
     * Refuses to play while the recorder popup is showing. Otherwise any previous player is
     * cancelled and its popup dismissed, then a new player popup is anchored on the activity's
     * content view. A failure in playAudio is only printed, and the popup stays open.
     */
    public void showAudioPlayerDialog(String audioFileSystemPath, String playPosition, String hotspotId, String parentId, HashMap<String, String> audioMap){
        System.out.println("audioFileSystemPath >>>>>> "+audioFileSystemPath);
        if(readerAudioRecorder!=null){
            if(audioRecPopupWindow.isShowing()){
                Toast.makeText(getActivity(), R.string.rec_in_progress_msg, Toast.LENGTH_LONG).show();
                return;
            }

        }
        if(audioPlayerPopupWindow!=null)
        {
            readerPageAudioPlayer.cancelAudioPlaying();
            audioPlayerPopupWindow.dismiss();
        }

        readerPageAudioPlayer = new ReaderPageAudioPlayer();

        audioPlayerPopupWindow = readerPageAudioPlayer.getAudioRecorderPlayer(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),this,audioFileSystemPath,"",playPosition,hotspotId,parentId,audioMap,true);
        audioPlayerPopupWindow.setOutsideTouchable(true);
        audioPlayerPopupWindow.setFocusable(true);
        audioPlayerPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));

        try {
            readerPageAudioPlayer.playAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base64 of the file is passed inside single quotes to the page's
     * _objCommunicationBridge.completeAudioRecordingB64 through a javascript: URL. Open player and
     * recorder popups are closed afterwards; errors while closing are printed and do not undo the
     * upload.
     */
    public void uploadAudioAssessmentFile(String filePath) {

        String mFileEncodeString = AppUtil.getBase64FromPath(filePath);
        assignmentWebView.loadUrl("javascript:_objCommunicationBridge.completeAudioRecordingB64('" + mFileEncodeString + "')");
        try {
            if (audioPlayerPopupWindow != null && audioPlayerPopupWindow.isShowing())
                readerPageAudioPlayer.closeDialog();

            if (audioRecPopupWindow.isShowing())
                readerAudioRecorder.closeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
 
    }
    /**
     * Stops any open player, then cancels and dismisses any earlier recorder, and builds a new
     * recorder popup with the given time limit. runOnUiThread runs a block at once on the UI
     * thread and posts it otherwise; the cancel block is queued before the creation block, so they
     * run in that order.
     */
    public void showAudioRecorderDialog(final String timeLimit) throws Exception {

        if (audioPlayerPopupWindow != null) {
            if (audioPlayerPopupWindow.isShowing()) {
                try{
                    readerPageAudioPlayer.cancelAudioPlaying();
                    audioPlayerPopupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }
        if (audioRecPopupWindow != null) {

            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        readerAudioRecorder.cancelAudioRecording();
                        audioRecPopupWindow.dismiss();
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


            readerAudioRecorder = new ReaderPageAudioRecorder();

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), AssignmentFragment.this, "0", "Audio_file_name", null,PAGE_AUDIO_REC,new HashMap<String, String>(), true, "0", timeLimit);

                    audioRecPopupWindow.setOutsideTouchable(true);
                    audioRecPopupWindow.setFocusable(true);
                    audioRecPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));

                    // A tap outside the recorder popup dismisses it. Returning false lets the
                    // event go on to the popup's default handling.
                    audioRecPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                audioRecPopupWindow.dismiss();
                                return false;
                            }
                            return false;
                        }
                    });


                }
            });




    }

    /**
     * From API 23 a missing RECORD_AUDIO grant only triggers the permission request, and the
     * recorder does not open in this call. Earlier versions grant permissions at install, so the
     * recorder opens directly. Exceptions from opening it are printed.
     */
    public void runTimePermissionsForPageLevelAudioRecording(boolean isMicService, String timeLimit) {
        mTimeLimit = timeLimit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                checkAndRequestPermissions();
            } else {
                try {
                    showAudioRecorderDialog(timeLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                showAudioRecorderDialog(timeLimit);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns false after asking for RECORD_AUDIO with request code 1, and true when it is already
     * granted. Because the request is made on the activity, the grant result goes to the
     * activity's onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int selectRecordAudioPermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (selectRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_AUDIO_PERMISSIONS);
            return false;
        }
        return true;
    }
    /**
     * The player page was loaded over the portal page, so going back one history entry returns to
     * the portal. This is posted to the UI thread because WebView methods must run there, and the
     * guard flag is cleared so that another assessment can be opened.
     */
    public void closeAssessmentView(){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                isAssessmentShowing = false;
                assignmentWebView.goBack();
            }
        });
    }

}
