/*
 * Runs the home screen's start-up sync as a chain of web service calls. The WebServiceListener
 * callbacks drive the chain and dispatch on the service number. A catalogue request (45, or 9 when
 * DRM is enabled) is parsed into tempBookData and merged into AppConstants.bookDataDictionary,
 * while thumbnails are fetched one new book at a time. The chain may then fetch the My Resources
 * catalogue (27), refresh assessments for downloaded books (12 and 50), check the assessment
 * player (29) and check the collaboration modules (30). Background database writes record their
 * book IDs in updatingBookIds, and a Handler poll waits for that map to stop growing before the
 * next step.
 */
package com.telraria.magicbox.home.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.explore.contract.ExploreContract;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.library.model.SchoolConfigResponse;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.products.downloader.AssessmentPlayerDownloadThread;
import com.telraria.magicbox.products.downloader.ImageDownloadThread;
import com.telraria.magicbox.products.downloader.MyResourceImageDownloadThread;
import com.telraria.magicbox.products.downloader.NucleiPlayerDownloadThread;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter for both the home and explore screens. Every request passes this instance as its
 * listener, so one onServiceSuccess routes all replies. The view passed in is later cast to
 * HomeActivity and to Context, so it must be an activity of that type.
 */
public class HomePresenter implements HomeContract.Presenter, ExploreContract.Presenter,
        WebServiceListener
{
    /**
     * Position reached in the assigned product ID list by the catalogue thumbnail pass. It is
     * advanced in the loop test of startThumbnailDownload and kept between calls. Each re-entry
     * therefore continues after the product whose thumbnail download ended the previous call. The
     * My Resources pass also reads it as the offset of its first ID.
     */
    private int thumbnailDownloadIndex = 0;
    /**
     * Number of tempBookData entries the My Resources pass has consumed, kept between its calls.
     * Unlike thumbnailDownloadIndex, it is reset to zero only inside that pass's completion poll.
     */
    private int myResourcesThumbnailIndex = 0;
    /**
     * Size of updatingBookIds at the previous poll; equal sizes on two checks mean the updates have
     * settled.
     */
    private int stored_last = 0;
    /**
     * Background threads that update products in the database write to this map, and the UI-thread
     * poll reads it, hence the synchronized wrapper. Key and value are both the book ID, so the
     * map works as a set and a book updated twice counts once. Each branch that moves the chain on
     * clears it together with stored_last.
     */
    public static Map<String, String> updatingBookIds = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Maps a module name to its module JSON for each collaboration module whose server version
     * differs from the version stored in that module's preferences. A non-empty map triggers the
     * downloads.
     */
    private HashMap<String, JSONObject> nucleiHashMap = new HashMap<String, JSONObject>();
    public ProductManager prodAccess;
    /**
     * Maps a book ID to the server's assignmentModifiedDate. It is recorded for every product in a
     * catalogue response, including those left out of tempBookData.
     * UpdateAssessmentsFromDownloadedBooks compares it with each downloaded book's stored date.
     */
    HashMap<String,String> LatestAssessmentModifiedTime;
    /**
     * IDs of downloaded books whose assessment data was requested in the current run. Its size is
     * the number of question replies to wait for.
     */
    ArrayList<String> BookIdToUpdateAssessment;
    /**
     * Gets one entry per question reply received. Only its size is read, and it is compared with
     * the size of BookIdToUpdateAssessment.
     */
    ArrayList<Boolean> countForAssessmentUpdated;
    ArrayList<String> downloadedProductID;
    private String assessmentPlayerServerVersion;
    /**
     * Version of the player bundled with the app. It is refreshed from
     * AppConstants.ASSESSMENT_VERSION on each assessment player check and parsed as an int to
     * compare with the server's version.
     */
    public  String bundledAssessmentPlayerVersion;
    private HomeContract.View view;
    /**
     * Set through setExploreView and null until then, which is why the explore reply checks it
     * before use.
     */
    private ExploreContract.View exploreView;
    /**
     * Count of assigned book IDs in the login details. It bounds the thumbnail pass and is the
     * total the My Resources completion check compares against. It is recomputed on the service 45
     * reply, in checkProductExpiryDate and after the My Resources IDs are appended.
     */
    private int numOfProductsAssigned;
    /**
     * Books parsed from the latest catalogue or My Resources reply, keyed by book ID. Each parser
     * clears it first, so it only holds one reply at a time, and a repeated ID keeps the later
     * product. The thumbnail passes skip assigned IDs that have no entry here.
     */
    private Map<String, BookData> tempBookData = new HashMap<String, BookData>();
    private HashMap<String, BookData> tempExploreSearchData = new HashMap<String, BookData>();
    /**
     * These three are opened on the service 30 reply just before parsing, and the parser reads the
     * stored module versions from them. They stay null until the first such reply.
     */
    private SharedPreferences nucleiClientPreferences;
    private SharedPreferences nucleiNativePreferences;
    private SharedPreferences nucleiWidgetsPreferences;


    /**
     * Creates only the collections that have no initialiser at their declaration; all other state
     * starts at its declared value.
     */
    public HomePresenter(HomeContract.View view)
    {
        this.view = view;
        countForAssessmentUpdated = new ArrayList<>();
        downloadedProductID= new ArrayList<>();
        LatestAssessmentModifiedTime = new HashMap<>();
        BookIdToUpdateAssessment = new ArrayList<>();
    }

    /**
     * Picks the first request of the chain. Without DRM, the service 45 request goes out only when
     * some book IDs are persisted as assigned; otherwise progress is hidden at once. With DRM,
     * service 9 is requested without that check. When LICENSE_KEYCODE is not 200, the catalogue is
     * skipped in favour of My Resources if that module is visible; if it is not visible, no
     * request is made.
     */
    @Override
    public void callProductCatalogueWebService()
    {
        if (!TenantSettingsManager.getInstance().isDRMEnable()) {
            if (AppConstants.LICENSE_KEYCODE == 200) {
                if (PersistenceManager.getAssignedBookIds().size() > 0) {
                    WebManager.getService(45, this).getData();
                }else{
                    AppLogs.e("Tavish","1");
                    view.hideProgress();
                }
            } else if (TenantSettingsManager.getInstance().isMyResourcesVisible()) {
                callMyResourcesCatalogueWebService();
                // Clearing the map and stored_last here gives the later My Resources completion
                // poll a clean count to compare against.
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
        } else {
            if (AppConstants.LICENSE_KEYCODE == 200) {
                WebManager.getService(9, this).getData();
            } else if (TenantSettingsManager.getInstance().isMyResourcesVisible()) {
                callMyResourcesCatalogueWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
        }
    }

    @Override
    public void callMyResourcesCatalogueWebService() {

        // onServiceSuccess parses the reply and then starts the My Resources thumbnail pass. A
        // failure moves on to the assessment or collaboration step.
        WebManager.getService(27,
                this).getData();

    }

    /**
     * Entry point of the assessment step. The scan either sends per-book assessment requests or,
     * when no book needs them, goes straight to the assessment player check.
     */
    public void UpdateAssessments()
    {
        view.updateProgress(AppUtil.getStringResourceByName(R.string.updating_assessments));
        UpdateAssessmentsFromDownloadedBooks();

    }

    /**
     * The progress text set here stays visible because onServiceBegin returns early for services
     * 29 and 30. Without a web constant instance no request is sent, so no reply arrives to
     * continue the chain.
     */
    public void callAssessmentWebService() {
        view.updateProgress(AppUtil.getStringResourceByName(R.string.assessment_player_update_check_msg));

        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null)
            WebManager.getService(29, this).getData();

    }

    /**
     * Same pattern as callAssessmentWebService: the text is set before the request, and
     * onServiceBegin leaves it in place.
     */
    public void callCollaborationWebService() {
        view.updateProgress(AppUtil.getStringResourceByName(R.string.nuclei_update_check_msg));

        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null)
            WebManager.getService(30, this).getData();
    }


    @Override
    public void onServiceBegin(int serviceType)
    {
        // Services 17, 7, 11 and 22 leave the progress display untouched. Services 29 and 30 keep
        // the text their callers set, and every other service shows progress with the
        // library-populate text. Example: a service 45 request shows that text, while a service 22
        // request shows nothing here.
        if(serviceType != 17 && serviceType != 7 && serviceType != 11 && serviceType != 22){
            // assessment player and collaboration checks keep their own progress text
            if(serviceType == 29 || serviceType == 30)
                return;
            view.showProgress();
            view.updateProgress(MagicBoxApp.getAppInstance().getResources().getString(R.string.text_library_populate));
        }
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int serviceType)
    {
        // Order matters on the DRM path. The parser fills tempBookData, then
        // checkProductExpiryDate sets numOfProductsAssigned and reads a server date from
        // tempBookData, and only then can the thumbnail pass use both. The reader and school
        // configuration requests go out afterwards without waiting for the pass.
        if (serviceType == 9) {

            parseProductCatalogueResponse((ProductCatalogueResponse) masterResponse);
            checkProductExpiryDate();
            startThumbnailDownload();
            callReaderConfigService();
            callSchoolConfigService();
        }
        else if(serviceType==45)
        {
            parseExploreSearchProductResponse((LibrarySearchProductResponse) masterResponse);
            // This path does not run checkProductExpiryDate. The count is therefore set here,
            // before the thumbnail pass needs it, and no expired products are removed on this
            // path.
            numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
            AppLogs.e(" numOfProductsAssigned ", "" + numOfProductsAssigned);
            startThumbnailDownload();
            callReaderConfigService();
            callSchoolConfigService();

        }
        else if (serviceType == 41) {
            // The explore dictionary is emptied and rebuilt in reply order, so a product ID that
            // appears twice keeps its last entry.
            LibrarySearchProductResponse exploreResponse = (LibrarySearchProductResponse) masterResponse;
            AppConstants.exploreSearchDataDictionary.clear();
            for (int i = 0; i < exploreResponse.productDetail.size(); i++) {
                BookData bd = getExploreSearchDataFromResponse(exploreResponse, i);
                AppConstants.exploreSearchDataDictionary.put(bd.bookID, bd);
            }
            view.hideProgress();
            if (exploreView != null)
                exploreView.showExploreProducts();
        }
        else if (serviceType == 27) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) masterResponse);
            // The count now includes the IDs appended by the parser. Example: 8 catalogue IDs plus
            // 4 resources give 12, and 12 - 4 = 8, so the My Resources pass reads assigned IDs
            // from position 8 onwards. This assignment replaces whatever value the parser left.
            thumbnailDownloadIndex=numOfProductsAssigned-tempBookData.size();
            startMyResourcesThumbnailDownload();

        } else if (serviceType == 10) {
            // nothing to do for this service
        } else if (serviceType == 22) {
            // A service 22 reply opens a view dialog and does not touch the chain; onServiceBegin
            // shows no progress for this service either.
            view.showDialogMessage(8,0,false);
        }
        else if(serviceType==29)
        {
            parseAssessmentDownloadResponse((AssessmentDownloadResponse) masterResponse);
        }
        else if(serviceType==30)
        {
            // Each preference file holds the stored version of one module under a key of the same
            // name.
            nucleiClientPreferences = ((HomeActivity)view).getSharedPreferences("nucleiclient", Context.MODE_PRIVATE);
            nucleiNativePreferences = ((HomeActivity)view).getSharedPreferences("native", Context.MODE_PRIVATE);
            nucleiWidgetsPreferences = ((HomeActivity)view).getSharedPreferences("ncWidgets", Context.MODE_PRIVATE);
            parseCollaborationReleaseResponse((CollaborationReleaseResponse) masterResponse);
        }
        else if(serviceType == 33)
        {
            // Persists the school configuration's module visibility; the chain continues without
            // waiting for it.
            validateSchoolConfigResponse((SchoolConfigResponse) masterResponse);
        }
        else if(serviceType == 12)
        {
            validateAssessmentHotspotDownloadResponse((AssessmentHotspotDownloadResponse) masterResponse);
        }
        else if(serviceType == 50)
        {
            // Only service 50 replies advance the assessment count; service 12 replies just store
            // hotspot data.
            validateAssessmentHotspotDownloadQuestionResponse((AssessmentHotspotDownloadResponse) masterResponse);
        }
    }
    /**
     * Writes the module visibility only for a non-empty reply whose inner code is 200. Any other
     * reply leaves the persisted configuration unchanged.
     */
    public void validateSchoolConfigResponse(SchoolConfigResponse schoolConfigResponse)
    {
        if (!AppUtil.isObjectEmpty(schoolConfigResponse))
        {
            if(AppUtil.isEqual(schoolConfigResponse.getObject().getCode().intValue(), 200))
            {
                PersistenceManager.updateTenantModuleConfigurationDetails(schoolConfigResponse.getObject().getNucleiVisibility().getVisibilty());
            }
        }
    }
    /**
     * Most failures skip ahead in the chain instead of ending it. A catalogue failure (9 or 45)
     * tries My Resources if visible, then the tablet assessment step, then tablet collaboration
     * for students, individual learners, teachers and individual teachers, and only then shows the
     * error. A My Resources failure starts at the assessment step, and an assessment player
     * failure only tries collaboration. Any other service hides progress and shows the error.
     */
    @Override
    public void onServiceError(String errorMsg, int serviceType, int errorCode) {


        if(serviceType == 9)
        {
            // The thumbnail pass never ran, so next time it starts again from the first assigned
            // ID.
            thumbnailDownloadIndex=0;
            if(TenantSettingsManager.getInstance().isMyResourcesVisible())
            {
                callMyResourcesCatalogueWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;

            }


            else if(TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                UpdateAssessments();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else if(TenantSettingsManager.getInstance().isCollaborationVisible()&&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else
            {AppLogs.e("Tavish","1");
                view.hideProgress();
                view.showError(errorMsg);
                return;
            }
        }
        else if(serviceType == 45)
        {
            // Same fallback order as the service 9 failure above.
            thumbnailDownloadIndex=0;
            if(TenantSettingsManager.getInstance().isMyResourcesVisible())
            {
                callMyResourcesCatalogueWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;

            }


            else if(TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                UpdateAssessments();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else if(TenantSettingsManager.getInstance().isCollaborationVisible()&&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else
            {AppLogs.e("Tavish","3");
                view.hideProgress();
                view.showError(errorMsg);
                return;
            }
        }


        else if (serviceType == 27) {
            // My Resources is not retried, so a failure here starts at the assessment step.
            if(TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                UpdateAssessments();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else if(TenantSettingsManager.getInstance().isCollaborationVisible()&&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else
            {AppLogs.e("Tavish","4");
                view.hideProgress();
                view.showError(errorMsg);
                return;
            }

        } else if (serviceType == 29) {
            // Only collaboration is left after the assessment player check, so it is the sole
            // fallback.
            if(TenantSettingsManager.getInstance().isCollaborationVisible()&&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
            {
                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                HomePresenter.updatingBookIds.clear();
                stored_last = 0;
                return;
            }
            else
            {AppLogs.e("Tavish","5");
                view.hideProgress();
                view.showError(errorMsg);
                return;
            }
            }
        else{
            // Failures of services 12, 25, 30, 33, 41 and 50 land here, since none of them has a
            // fallback of its own.
            AppLogs.e("Tavish","6");
            view.hideProgress();
            view.showError(errorMsg);
        }
    }

    /**
     * A validation error for any service ends the chain here: progress is hidden and no further
     * request is made.
     */
    @Override
    public void onValidationError(ValidationError[] errors, int serviceType) {
        AppLogs.e("Tavish","7");
        view.hideProgress();
    }

    /**
     * Sent and not awaited. No branch of onServiceSuccess handles service 25.
     */
    private void callReaderConfigService() {
        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null)
            WebManager.getService(
                    25, this)
                    .getData();
    }

    /**
     * Also sent without waiting; the service 33 reply goes to validateSchoolConfigResponse.
     */
    private void callSchoolConfigService() {
        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null)
            WebManager.getService(
                    33, this)
                    .getData();
    }

    @Override
    public void setExploreView(ExploreContract.View exploreView) {
        this.exploreView = exploreView;
    }

    /**
     * Requests the first page of ten products from offset zero. The service 41 reply rebuilds the
     * explore dictionary and tells the explore view to show it.
     */
    public void callExploreSearchProductService() {


        ExploreSearchProductRequest exploreSearchProductRequest = new ExploreSearchProductRequest();
        exploreSearchProductRequest.limit = 10;
        exploreSearchProductRequest.offset = 0;
        WebManager.getService(41, this).getData(exploreSearchProductRequest);


    }


    /**
     * Reads its products from the static ProductCatalogueLibraryNewService.totalResponses, maps
     * each one with the explore mapping and filters the results into tempBookData.
     */
    public void parseExploreSearchProductResponse(LibrarySearchProductResponse exploreSearchProductResponse)
    {
        tempBookData.clear();
        AppLogs.e("ProductCatalogueLibraryNewService size "+ProductCatalogueLibraryNewService.totalResponses.productDetail.size());
        for (int i = 0; i < ProductCatalogueLibraryNewService.totalResponses.productDetail.size(); i++)
        {
            BookData bd = getExploreSearchDataFromResponse(ProductCatalogueLibraryNewService.totalResponses, i);

            boolean isExternalResource = AppUtil.isExternalResourceProduct(bd);

            // A product is kept when its built zip path starts with "http" or it is an external
            // resource. Example: a null server downloadPath produces a path beginning
            // "null?productid=", which fails the test, so that product gets no thumbnail pass.
            // Assessment products are not excluded on this path.
            if ((bd.zipDownloadPath != null && bd.zipDownloadPath.startsWith("http")) || isExternalResource)
            {
                tempBookData.put(bd.bookID, bd);
            }

            // Recorded for every product, kept or not, so the assessment refresh sees the server
            // dates for all of them.
            LatestAssessmentModifiedTime.put(bd.bookID,bd.assignmentModifiedDate);

        }
        // The flag ends up true when any product has type "assessment", because the loop breaks at
        // the first one, and false when none do. Example: types eBook, assessment, ePub write
        // false, then true, and stop. An empty reply writes nothing and leaves the previous value.
        for (int i = 0; i < ProductCatalogueLibraryNewService.totalResponses.productDetail.size(); i++) {
            BookData bd = getExploreSearchDataFromResponse(ProductCatalogueLibraryNewService.totalResponses, i);

            if(bd.productType.equalsIgnoreCase("assessment"))
            {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            }

            else
            {
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }
        }

        // The view is refreshed only after tempBookData and the assessment flag are both set.
        view.refreshUIElements();
    }


    /**
     * Runs the same two passes as the explore parser, but reads
     * ProductCatalogueService.totalResponses and uses the catalogue mapping.
     */
    public void parseProductCatalogueResponse(ProductCatalogueResponse productCatalogueResponse)
    {
        tempBookData.clear();
        AppLogs.e("parseProductCatalogueResponse size "+ProductCatalogueService.totalResponses.productDetail.size());
        for (int i = 0; i < ProductCatalogueService.totalResponses.productDetail.size(); i++)
        {
            BookData bd = getBookDataFromResponse(ProductCatalogueService.totalResponses, i);

            boolean isExternalResource = AppUtil.isExternalResourceProduct(bd);

            // Unlike the explore parser, this one leaves assessment products out of tempBookData,
            // so the thumbnail pass skips them.
            if (((bd.zipDownloadPath != null && bd.zipDownloadPath.startsWith("http")) || isExternalResource) && !bd.productType.equalsIgnoreCase("assessment"))
            {
                tempBookData.put(bd.bookID, bd);
            }

            LatestAssessmentModifiedTime.put(bd.bookID,bd.assignmentModifiedDate);

        }
        for (int i = 0; i < ProductCatalogueService.totalResponses.productDetail.size(); i++) {
            BookData bd = getBookDataFromResponse(ProductCatalogueService.totalResponses, i);

            if(bd.productType.equalsIgnoreCase("assessment"))
            {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            }
            else{
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }
        }

        view.refreshUIElements();
    }



    /**
     * Every product is kept, with no URL filter. Each one gets isAvlToTeachers set to 2, a value
     * the three mapping methods never set (they set 1 or 0). The IDs are appended to the login
     * details and the persisted list, and getAllBooks reloads the cached books before the
     * thumbnail pass checks them. An exception inside the try is printed, and the counters below
     * are still updated.
     */
    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse myResourcesCatalogueResponse) {

        tempBookData.clear();
        ArrayList<String> assignedBookIds = new ArrayList<String>();
        try {
            // A null product list adds nothing, leaving tempBookData empty and the assigned IDs as
            // they were.
            if (myResourcesCatalogueResponse.innerObjects.products != null) {
                for (int i = 0; i < myResourcesCatalogueResponse.innerObjects.products.size(); i++) {
                    BookData bd = getMyResourcesDataFromResponse(myResourcesCatalogueResponse, i);
                    bd.isAvlToTeachers = 2;
                    tempBookData.put(bd.bookID, bd);

                    assignedBookIds.add(bd.bookID);

                    AppLogs.e(bd.toString());


                }
                MagicBoxApp.loginDetails.addAssignedBookIds(assignedBookIds);
                PersistenceManager.addAssignedBookIds(assignedBookIds);
                getAllBooks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clamped so it never goes below zero. The service 27 branch of onServiceSuccess assigns a
        // new value right after this method returns.
        if (--thumbnailDownloadIndex < 0) {
            thumbnailDownloadIndex = 0;
        }
        // Recounted after the append, so it covers catalogue and My Resources IDs together.
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        Log.e("new noOfProductAssigned", "" + numOfProductsAssigned);


    }



    /**
     * Loads every stored product for the logged-in user into bookDataDictionary, replacing entries
     * with the same ID. It then takes the display order from the database and sorts with the
     * default filter. A null list leaves the dictionary and order unchanged; any exception is
     * printed and ignored.
     */
    public void getAllBooks() {
        try {
            ArrayList<BookData> allBook = DBConstants.dbHelper.getAllProductsForLoginedUser();

            if (allBook != null) {
                for (BookData bd : allBook) {
                    AppConstants.bookDataDictionary.put(bd.bookID, bd);
                }
                AppConstants.viewIds = SqliteHandler.getInstance(MagicBoxApp.appContext).getDisplayProductIds();
                SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks tempBookData using assigned IDs from thumbnailDownloadIndex onwards. For a book
     * already in bookDataDictionary, fresh metadata is merged into the cached object and written
     * to the database on a background thread, and the walk continues. A new book starts a
     * thumbnail download and ends the call; its completion through
     * myResourceThumbnailDownloadedDoNext calls this method again.
     */
    public void startMyResourcesThumbnailDownload() {
        AppLogs.e("All keys are: ", tempBookData.keySet().toString());
        // Post-increment: the test uses the old value, so the body sees 1 through
        // tempBookData.size(), and the final failing test still adds one.
        while (myResourcesThumbnailIndex++ < tempBookData.size()) {
            AppLogs.e(thumbnailDownloadIndex);
            // Example: with offset 8, the first pass through the body has index 1 and reads
            // position 1 + 8 - 1 = 8.
            final String assignedBookId = MagicBoxApp.loginDetails
                    .getAssignedProductId(myResourcesThumbnailIndex+thumbnailDownloadIndex-1);

            if (AppConstants.bookDataDictionary.containsKey(assignedBookId)) {
                final BookData bdLatest = tempBookData.get(assignedBookId);
                final BookData bdMy = AppConstants.bookDataDictionary.get(assignedBookId);
                // Extraction state, local path and download progress come from the cached object,
                // so the database write of the fresh data keeps what is already on the device.
                bdLatest.setProductExtracted(String.valueOf(bdMy
                        .isProductExtracted()));
                if (bdMy.isProductExtracted())
                    bdLatest.productLocalPath = bdMy.productLocalPath;
                bdLatest.progress = bdMy.progress;
                // The ID is recorded before the write so the completion poll counts this update.
                // The assignment date is blanked on the fresh object before the write.
                // UpdateAssessmentsFromDownloadedBooks treats any stored date that differs from
                // the server's as needing new assessment data.
                Thread t = new Thread() {
                    public void run() {
                        updatingBookIds.put(bdLatest.bookID,bdLatest.bookID);
                        bdLatest.assignmentModifiedDate="";
                        DBConstants.dbHelper.updateProduct(bdLatest,true);
                    }
                };
                t.start();
                // bdMy is the instance held in bookDataDictionary. It is updated in memory on the
                // calling thread while the background write runs.
                bdMy.setLastModified(Calendar.getInstance().getTime());
                bdMy.productType = bdLatest.productType;
                bdMy.setMetadata(bdLatest.metaData);
                bdMy.bookName = bdLatest.bookName;
                bdMy.isbn10 = bdLatest.isbn10;
                bdMy.isbn13 = bdLatest.isbn13;
                bdMy.readingLevel = bdLatest.readingLevel;
                bdMy.zipDownloadPath = bdLatest.zipDownloadPath;
                bdMy.authorName = bdLatest.authorName;
                bdMy.UDID = bdLatest.UDID;
                bdMy.setSupportedOrientations(bdLatest.getSupportedOrientations());
                bdMy.setTracker(bdLatest.getTracker());
                bdMy.setSYSDate(bdLatest.getSYSDate());
                bdMy.setSUBStartDate(bdLatest.getSUBStartDate());
                bdMy.setSUBExpiryDate(bdLatest.getSUBExpiryDate());
                bdMy.productOrder = bdLatest.productOrder;
                bdMy.isFavorite = bdLatest.isFavorite;
                // Same thumbnail-version refresh as the catalogue pass, using
                // MyResourceImageDownloadThread so that completion returns through
                // myResourceThumbnailDownloadedDoNext.
                if (!bdLatest.ThumbnailVersion.equals(bdMy.ThumbnailVersion)) {
                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath
                            + bdMy.bookID + AppConstants.pngExtension);
                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath
                            + bdMy.bookID + AppConstants.pngExtension);
                    ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath
                            + bdMy.bookID + AppConstants.pngExtension);
                    ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                    request.setBookID(bdLatest.bookID);
                    request.setGridThumbnailPath(bdLatest.gridThumbnailPath);
                    request.setLocalUrl(AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension);
                    MyResourceImageDownloadThread downloadThread = new MyResourceImageDownloadThread(bdLatest.ThumbnailVersion, request);
                    downloadThread.execute(bdLatest.gridThumbnailPath, request.getLocalUrl(), bdLatest.bookID, "Thumbnails");
                }
                // Copied after the comparison so the next run compares against the version just
                // fetched. When the versions already match, this changes nothing.
                bdMy.ThumbnailVersion = bdLatest.ThumbnailVersion;
            } else {
                // An assigned ID with no entry in this reply is skipped, and the loop moves on.
                final BookData bd = tempBookData.get(assignedBookId);

                if (bd == null) {
                    continue;
                }
                ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                request.setBookID(bd.bookID);
                request.setGridThumbnailPath(bd.gridThumbnailPath);
                request.setLocalUrl(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
                AppLogs.e(assignedBookId + " inside");
                // mkdir creates only the last folder level. Its result is only printed, so the
                // download starts either way.
                File thumbnailFolder=new File(AppConstants.productThumbnailLibraryFolder);
                try{
                    if(thumbnailFolder.mkdir())
                    {
                        System.out.println("Directory created");
                    }
                    else
                    {
                        System.out.println("Directory is not created");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // A new book has no cached thumbnail version, so an empty one is passed.
                MyResourceImageDownloadThread downloadThread = new MyResourceImageDownloadThread("", request);
                downloadThread.execute(bd.gridThumbnailPath, request.getLocalUrl(), bd.bookID, "Thumbnails");
                // One new download per call, as in startThumbnailDownload.
                // myResourceThumbnailDownloadedDoNext calls this method again, and
                // myResourcesThumbnailIndex carries the position across calls.
                break;
            }


        }
        // Completion check for the My Resources pass. With an offset of 8 and 4 resources,
        // myResourcesThumbnailIndex ends at 5, and 5 + 8 - 1 == 12, which must equal
        // numOfProductsAssigned. If either counter is changed elsewhere before this point, the
        // poller never starts and the chain stops here.
        if (myResourcesThumbnailIndex + thumbnailDownloadIndex - 1 == numOfProductsAssigned) {
            AppLogs.e(" ye chala ", "== mein my resources " + updatingBookIds.size());
            // new Handler() binds to the calling thread's Looper, so the poll runs on the thread
            // that finished the pass.
            final Handler handler = new Handler();
            // polls until the background product updates stop growing, then moves to the next step
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first check runs 4 seconds after the pass ends, and later checks every 5
                    // seconds. An empty map finishes at once; otherwise the size is compared with
                    // stored_last from the previous check. Example: 3 updates at the first check
                    // are stored as 3 and the check is re-posted; 3 again five seconds later
                    // counts as settled.
                    if (updatingBookIds.size() <= 0) {
                        LibraryPresenter.view.refreshAdapter();
                        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                        LibraryPresenter.view.refreshAdapterAgain();
                        thumbnailDownloadIndex = 0;
                        myResourcesThumbnailIndex = 0;



                        // After My Resources, a phone build stops here. A tablet moves on to the
                        // assessment refresh if that module is visible, else to collaboration for
                        // the four listed roles, else hides progress.
                        if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            AppLogs.e("Tavish","8");
                            view.hideProgress();
                            HomePresenter.updatingBookIds.clear();
                            stored_last = 0;
                            return;

                        }
                        else if(TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
                        {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                            UpdateAssessments();
                            HomePresenter.updatingBookIds.clear();
                            stored_last = 0;
                            return;
                        }
                        else if(TenantSettingsManager.getInstance().isCollaborationVisible()&&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
                        {
                            AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                            callCollaborationWebService();
                            HomePresenter.updatingBookIds.clear();
                            stored_last = 0;
                            return;
                        }
                        else
                        {AppLogs.e("Tavish","9");
                            view.hideProgress();
                            HomePresenter.updatingBookIds.clear();
                            stored_last = 0;
                            AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                            AppLogs.e(" updatingBookIds.size() ", "" + updatingBookIds.size());
                        }
                    } else {
                        // Reached once two checks in a row see the same size, with the same
                        // outcomes as the empty-map branch.
                        if (updatingBookIds.size() == stored_last) {
                            LibraryPresenter.view.refreshAdapter();
                            SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                            LibraryPresenter.view.refreshAdapterAgain();
                            thumbnailDownloadIndex = 0;
                            myResourcesThumbnailIndex = 0;
                            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                                AppLogs.e("Tavish","10");
                                view.hideProgress();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;
                            } else if (TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                                UpdateAssessments();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;
                            } else if (TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())) {
                                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                                callCollaborationWebService();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;
                            } else {
                                AppLogs.e("Tavish","11");
                                view.hideProgress();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                            }
                        } else {
                            // Still growing: remember this size and check again in five seconds.
                            stored_last = updatingBookIds.size();
                            AppLogs.e(" updatingBookIds.size() else ", "" + updatingBookIds.size());
                            handler.postDelayed(this, 5000L);
                        }
                    }
                }
            }, 4000L);
        }
    }


    /**
     * Maps one explore search product to a BookData. It is static and reads app-wide state: the
     * device type, device UUID, tenant name, app ID and login token all go into the built paths.
     * Several server fields are normalised on the way, as traced below.
     */
    public static BookData getExploreSearchDataFromResponse(LibrarySearchProductResponse loginResponse, int index) {

        BookData bookData = new BookData();


        TenantManager.getInstance();
        String devType = "android";
        // Phone builds (portrait_only) report the device type "Android-phone" in the download
        // query; all other builds report "android".
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
            devType = "Android-phone";

        //bundle id
        bookData.setBookID(loginResponse.productDetail.get(index).productId + "");
        //product type
        bookData.setProductType(loginResponse.productDetail.get(index).productType);
        // Decided from the BookData as filled so far, right after the product type is set. The
        // result is applied at the end, where it overrides the local path and flags.
        boolean isExternalResource = AppUtil.isExternalResourceProduct(bookData);

        //Metadata
        bookData.setMetadata(loginResponse.productDetail.get(index).renderMetadata);

        //product name
        bookData.setBookName(loginResponse.productDetail.get(index).title);

        //contentAesKey(DRM)
        bookData.setContentAESKey(loginResponse.productDetail.get(index).contentAesKey);

        //ISBN-10
        bookData.setIsbn10("");

        //ISBN-13
        bookData.setIsbn13(loginResponse.productDetail.get(index).isbn13);

        //reading level
        bookData.setReadingLevel(loginResponse.productDetail.get(index).readingLevel);

        //gridThumbnailPath
        bookData.setGridThumbnailPath(loginResponse.productDetail.get(index).thumbnailImage.replaceAll("\\/", "/"));
        bookData.setListThumbnailPath(loginResponse.productDetail.get(index).cartImage.replaceAll("\\/", "/"));

        //authorName
        if (loginResponse.productDetail.get(index).author != null)
            bookData.setAuthorName(loginResponse.productDetail.get(index).author);
        else
            bookData.setAuthorName("");

        // Stamped with the current device time, not a server value.
        bookData.setLastModified(Calendar.getInstance().getTime());

        bookData.setCONTENTVersion(loginResponse.productDetail.get(index).contentVersion);

        bookData.setTotalContent(loginResponse.productDetail.get(index).totalContent);

        //Thumbnail version
        bookData.setThumbnailVersion("" + loginResponse.productDetail.get(index).thumbnailVersion);

        //deviceUDID
        bookData.setUDID(AppUtil.getDeviceUUID());

        // Logs the app ID by the same rule the download path uses: the tenant configuration's
        // appId when present, otherwise TenantManager's.
        AppLogs.e("@@@ App ID :"+(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(
                "appId") != null ? (String) PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get(
                        "appId") : TenantManager.getInstance()
                .getAppID()));
        // LTI_TOOL products get a launch URL made of the launch prefix, the book ID and the login
        // token. They are flagged as downloaded and extracted, with local path "LTI_TOOL". Other
        // products get a query on the server's downloadPath. Example: downloadPath P and ID 42 on
        // a phone build give "P?productid=42&devicetype=Android-phone&uuid=<device
        // UUID>&tenant=<tenant>&appid=<app ID>&version=1.1".
        if (bookData.productType.equals("LTI_TOOL")) {
            bookData.setZipDownloadPath((MagicBoxApp.getAppInstance().getWebConstantInstance()).URL_LTI_TOOL_LAUNCH + bookData.bookID +"&token="+PersistenceManager.getLoginDetails("token"));
            bookData.setProductLocalPath("LTI_TOOL");
            bookData.setBookDownloadFlag(true);
            bookData.setProductExtracted("TRUE");
        } else {
            //Zip download path
            bookData.setZipDownloadPath(loginResponse.productDetail.get(index).downloadPath + "?" + "productid=" +
                    bookData.getBookID() + "&" + "devicetype=" + devType + "&" + "uuid="
                    + AppUtil.getDeviceUUID() +
                    "&" + "tenant=" + PersistenceManager.getUserLoginDetails("tenantName")
                    + "&" + "appid=" +
                    (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(
                            "appId") != null ? (String) PersistenceManager
                            .getAppTenantConfigVal(MagicBoxApp.appContext).get(
                                    "appId") : TenantManager.getInstance()
                            .getAppID())
                    + "&" + "version=1.1"
            );
        }

        //product description
        bookData.setDescription(loginResponse.productDetail.get(index).description);
        bookData.setABC(loginResponse.productDetail.get(index).listTagName);
        bookData.filterLibraryArray = loginResponse.productDetail.get(index).filterList;
        // The V2 theme ID and version win when greater than zero. Example: readerThemeIdV2 0 and
        // readerThemeId 3 give 3, while readerThemeIdV2 5 gives 5.
        bookData.setrederThemeId(loginResponse.productDetail.get(index).readerThemeIdV2 > 0 ? loginResponse.productDetail.get(index).readerThemeIdV2 : loginResponse.productDetail.get(index).readerThemeId);
        bookData.setReaderThemeVersion(loginResponse.productDetail.get(index).readerThemeV2Version > 0 ? loginResponse.productDetail.get(index).readerThemeV2Version : loginResponse.productDetail.get(index).readerThemeVersion);
        bookData.setLaunchToolId("" + loginResponse.productDetail.get(index).launchToolId);
        bookData.setLaunchToolType(loginResponse.productDetail.get(index).launchToolType);
        bookData.setTheme(loginResponse.productDetail.get(index).theme);
        // A blank or all-space content version becomes "no_version"; any other value is stored
        // again untrimmed.
        if (bookData.getCONTENTVersion().trim().equals(""))
            bookData.setCONTENTVersion("no_version");
        else
            bookData.setCONTENTVersion(loginResponse.productDetail.get(index).contentVersion);

        // Booleans are stored in other forms: isAvlToTeachers as 1 or 0, and forceUpdate as the
        // text "true" or "false".
        bookData.setIsAvlToTeachers(loginResponse.productDetail.get(index).isAvlToTeachers ? 1 : 0);
        bookData.forceUpdate = Boolean.toString(loginResponse.productDetail.get(index).forceUpdate);
        bookData.setParent("");
        bookData.setAgeFrom(Integer.toString(loginResponse.productDetail.get(index).ageFrom));
        bookData.setAgeTo(Integer.toString(loginResponse.productDetail.get(index).ageTo));
        bookData.setBookType(loginResponse.productDetail.get(index).bookType);
        bookData.setPublisherTitle(loginResponse.productDetail.get(index).publisherTitle);
        bookData.setContentGroupName(loginResponse.productDetail.get(index).contentGroupName);

        bookData.earlyInterventionLevelTitle = loginResponse.productDetail.get(index).earlyInterventionLevelTitle;
        bookData.setDraLevelDisplayName(loginResponse.productDetail.get(index).draLevelDisplayName);
        bookData.gradeFromName = loginResponse.productDetail.get(index).gradeFromName;
        bookData.gradeToName = loginResponse.productDetail.get(index).gradeToName;
        bookData.guidedReadingLevelTitle = loginResponse.productDetail.get(index).guidedReadingLevelTitle;
        bookData.setReadingLevelColor(loginResponse.productDetail.get(index).readingLevelColor);
        bookData.languageTitle = loginResponse.productDetail.get(index).languageTitle;

        bookData.themeDisplayName = loginResponse.productDetail.get(index).themeDisplayName;
        bookData.setSubject(loginResponse.productDetail.get(index).subject);
        bookData.setSubject2(loginResponse.productDetail.get(index).subject2);
        bookData.setGenreNames(loginResponse.productDetail.get(index).genreNames.toString());
        bookData.setIsFavorite(loginResponse.productDetail.get(index).favourite + "");
        bookData.setIsAssigned(loginResponse.productDetail.get(index).assigned + "");
        bookData.setFavoriteModifiedTime(loginResponse.productDetail.get(index).favoriteModifiedTime);
        // Kept on the BookData so it can later be compared with LatestAssessmentModifiedTime.
        bookData.assignmentModifiedDate = loginResponse.productDetail.get(index).assignmentModifiedDate;
        if (isExternalResource) {
            // Stripping the quotes leaves EXT_RESOURCE as the local path. External resources are
            // flagged as downloaded and extracted, overriding any local path set above.
            bookData.setProductLocalPath("'EXT_RESOURCE'".replace("'", ""));
            bookData.setBookDownloadFlag(true);
            bookData.setProductExtracted("TRUE");
        }

        return bookData;
    }



    /**
     * Catalogue counterpart of the explore mapping. It uses the same URL building and the same
     * theme, version and external-resource rules. It also reads fields only this reply carries:
     * ISBN-10, the server SYS date, subscription dates, the folder flag, offline days and product
     * order.
     */
    public static BookData getBookDataFromResponse(ProductCatalogueResponse loginResponse, int index)
    {

        BookData bookData = new BookData();
        TenantManager.getInstance();
        String devType = "android";
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
            devType = "Android-phone";

        //bundle id
        bookData.setBookID(loginResponse.productDetail.get(index).productId);

        //product type
        bookData.setProductType(loginResponse.productDetail.get(index).productType);
        boolean isExternalResource = AppUtil.isExternalResourceProduct(bookData);

        //Metadata
        bookData.setMetadata(loginResponse.productDetail.get(index).renderMetadata);

        //product name
        bookData.setBookName(loginResponse.productDetail.get(index).title);

        //contentAesKey(DRM)
        bookData.setContentAESKey(loginResponse.productDetail.get(index).contentAesKey);

        //ISBN-10
        bookData.setIsbn10(loginResponse.productDetail.get(index).isbn10);

        //ISBN-13
        bookData.setIsbn13(loginResponse.productDetail.get(index).isbn13);

        //reading level
        bookData.setReadingLevel(loginResponse.productDetail.get(index).readingLevel);

        //gridThumbnailPath
        bookData.setGridThumbnailPath(loginResponse.productDetail.get(index).thumbnailImage.replaceAll("\\/", "/"));
        bookData.setListThumbnailPath(loginResponse.productDetail.get(index).cartImage.replaceAll("\\/", "/"));

        //authorName
        if (loginResponse.productDetail.get(index).author != null)
            bookData.setAuthorName(loginResponse.productDetail.get(index).author);
        else
            bookData.setAuthorName("");

        bookData.setLastModified(Calendar.getInstance().getTime());

        bookData.setCONTENTVersion(loginResponse.productDetail.get(index).contentVersion);

        bookData.setTotalContent(loginResponse.productDetail.get(index).totalContent);

        // checkProductExpiryDate later uses this SYS date as the server's current date.
        bookData.setSYSDate(loginResponse.productDetail.get(index).sysDate);

        //Thumbnail version
        bookData.setThumbnailVersion(loginResponse.productDetail.get(index).thumbnailVersion);

        //subscription startdate
        bookData.setSUBStartDate(loginResponse.productDetail.get(index).subStartDate);

        //subscription expdate
        bookData.setSUBExpiryDate(loginResponse.productDetail.get(index).subExpiryDate);

        //deviceUDID
        bookData.setUDID((AppUtil.getDeviceUUID()));

        // A product order of zero becomes Integer.MAX_VALUE, so unordered products compare greater
        // than any ordered one. Example: orders 0, 2 and 1 are stored as MAX_VALUE, 2 and 1.
        bookData.productOrder = loginResponse.productDetail.get(index).productOrder == 0 ? Integer.MAX_VALUE : loginResponse.productDetail.get(index).productOrder;

        AppLogs.e("@@@ App ID :"+(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(
                "appId") != null ? (String) PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get(
                        "appId") : TenantManager.getInstance()
                .getAppID()));
        if (bookData.productType.equals("LTI_TOOL"))
        {
            bookData.setZipDownloadPath((MagicBoxApp.getAppInstance().getWebConstantInstance()).URL_LTI_TOOL_LAUNCH + bookData.bookID +"&token="+PersistenceManager.getLoginDetails("token"));
            bookData.setProductLocalPath("LTI_TOOL");
            bookData.setBookDownloadFlag(true);
            bookData.setProductExtracted("TRUE");
        }
        else
        {
            //Zip download path
            bookData.setZipDownloadPath(loginResponse.productDetail.get(index).downloadPath + "?" + "productid=" +
                    bookData.getBookID() + "&" + "devicetype=" + devType + "&" + "uuid="
                    + AppUtil.getDeviceUUID() +
                    "&" + "tenant=" + PersistenceManager.getUserLoginDetails("tenantName")
                    + "&" + "appid=" +
                    (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(
                            "appId") != null ? (String) PersistenceManager
                            .getAppTenantConfigVal(MagicBoxApp.appContext).get(
                                    "appId") : TenantManager.getInstance()
                            .getAppID())
                    + "&" + "version=1.1"
            );
        }

        //product description
        bookData.setDescription(loginResponse.productDetail.get(index).description);
        bookData.setABC(loginResponse.productDetail.get(index).listTagName);
        // Filters land in filterArray here; the explore mapping fills filterLibraryArray and the
        // My Resources mapping fills filterArrayMyResources.
        bookData.filterArray = loginResponse.productDetail.get(index).filterList;
        bookData.setrederThemeId(loginResponse.productDetail.get(index).readerThemeIdV2 > 0 ? loginResponse.productDetail.get(index).readerThemeIdV2 : loginResponse.productDetail.get(index).readerThemeId);
        bookData.setReaderThemeVersion(loginResponse.productDetail.get(index).readerThemeV2Version > 0 ? loginResponse.productDetail.get(index).readerThemeV2Version : loginResponse.productDetail.get(index).readerThemeVersion);
        bookData.setLaunchToolId(loginResponse.productDetail.get(index).launchToolId);
        bookData.setLaunchToolType(loginResponse.productDetail.get(index).launchToolType);
        bookData.setTheme(loginResponse.productDetail.get(index).theme);
        if (bookData.getCONTENTVersion().trim().equals(""))
            bookData.setCONTENTVersion("no_version");
        else
            bookData.setCONTENTVersion(loginResponse.productDetail.get(index).contentVersion);

        bookData.setIsAvlToTeachers(loginResponse.productDetail.get(index).isAvlToTeachers ? 1 : 0);
        bookData.forceUpdate = Boolean.toString(loginResponse.productDetail.get(index).forceUpdate);
        bookData.setFolder(Boolean.toString(loginResponse.productDetail.get(index).folder));
        bookData.setParent("");
        bookData.setAgeFrom(Integer.toString(loginResponse.productDetail.get(index).ageFrom));
        bookData.setAgeTo(Integer.toString(loginResponse.productDetail.get(index).ageTo));
        bookData.setBookType(loginResponse.productDetail.get(index).bookType);
        bookData.setPublisherTitle(loginResponse.productDetail.get(index).publisherTitle);
        bookData.setContentGroupName(loginResponse.productDetail.get(index).publisherTitle);

        bookData.earlyInterventionLevelTitle = loginResponse.productDetail.get(index).earlyInterventionLevelTitle;
        bookData.setDraLevelDisplayName(loginResponse.productDetail.get(index).draLevelDisplayName);
        bookData.gradeFromName = loginResponse.productDetail.get(index).gradeFromName;
        bookData.gradeToName = loginResponse.productDetail.get(index).gradeToName;
        bookData.guidedReadingLevelTitle = loginResponse.productDetail.get(index).guidedReadingLevelTitle;
        bookData.setReadingLevelColor(loginResponse.productDetail.get(index).readingLevelColor);
        bookData.languageTitle = loginResponse.productDetail.get(index).languageTitle;

        bookData.themeDisplayName = loginResponse.productDetail.get(index).themeDisplayName;
        bookData.setSubject(loginResponse.productDetail.get(index).subject);
        bookData.setSubject2(loginResponse.productDetail.get(index).subject2);
        // A null genre list is stored as an empty string.
        bookData.setGenreNames(loginResponse.productDetail.get(index).genreNames != null ? loginResponse.productDetail.get(index).genreNames.toString() : "");
        bookData.setIsFavorite(loginResponse.productDetail.get(index).isFavorite + "");
        bookData.setIsAssigned(loginResponse.productDetail.get(index).isAssigned + "");
        bookData.setFavoriteModifiedTime(loginResponse.productDetail.get(index).favoriteModifiedTime);
        bookData.setOfflineDays(loginResponse.productDetail.get(index).offlineDays);
        bookData.assignmentModifiedDate = loginResponse.productDetail.get(index).assignmentModifiedDate;
        if (isExternalResource) {
            bookData.setProductLocalPath("'EXT_RESOURCE'".replace("'", ""));
            bookData.setBookDownloadFlag(true);
            bookData.setProductExtracted("TRUE");
        }

        return bookData;
    }

    /**
     * My Resources counterpart of the catalogue mapping. It reads innerObjects.products and adds
     * the handling of the parent field below.
     */
    public static BookData getMyResourcesDataFromResponse(MyResourcesCatalogueResponse loginResponse, int index) {

        BookData bookData = new BookData();
        TenantManager.getInstance();
        String devType = "android";
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
            devType = "Android-phone";

        //bundle id
        bookData.setBookID(loginResponse.innerObjects.products.get(index).productId);

        //product type
        bookData.setProductType(loginResponse.innerObjects.products.get(index).productType);
        boolean isExternalResource = AppUtil.isExternalResourceProduct(bookData);

        //Metadata
        bookData.setMetadata(loginResponse.innerObjects.products.get(index).renderMetadata);

        //product name
        bookData.setBookName(loginResponse.innerObjects.products.get(index).title);

        //contentAesKey(DRM)
        bookData.setContentAESKey(loginResponse.innerObjects.products.get(index).contentAesKey);

        //ISBN-10
        bookData.setIsbn10(loginResponse.innerObjects.products.get(index).isbn10);

        //ISBN-13
        bookData.setIsbn13(loginResponse.innerObjects.products.get(index).isbn13);

        //reading level
        bookData.setReadingLevel(loginResponse.innerObjects.products.get(index).readingLevel);

        //gridThumbnailPath
        bookData.setGridThumbnailPath(loginResponse.innerObjects.products.get(index).thumbnailImage.replaceAll("\\/", "/"));
        bookData.setListThumbnailPath(loginResponse.innerObjects.products.get(index).cartImage.replaceAll("\\/", "/"));

        //authorName
        if (loginResponse.innerObjects.products.get(index).author != null)
            bookData.setAuthorName(loginResponse.innerObjects.products.get(index).author);
        else
            bookData.setAuthorName("");


        bookData.setLastModified(Calendar.getInstance().getTime());

        bookData.setCONTENTVersion(loginResponse.innerObjects.products.get(index).contentVersion);

        bookData.setTotalContent(loginResponse.innerObjects.products.get(index).totalContent);

        bookData.setSYSDate(loginResponse.innerObjects.products.get(index).sysDate);

        //Thumbnail version
        bookData.setThumbnailVersion(loginResponse.innerObjects.products.get(index).thumbnailVersion);

        //subscription startdate
        bookData.setSUBStartDate(loginResponse.innerObjects.products.get(index).subStartDate);

        //subscription expdate
        bookData.setSUBExpiryDate(loginResponse.innerObjects.products.get(index).subExpiryDate);

        //deviceUDID
        bookData.setUDID(AppUtil.getDeviceUUID());

        bookData.productOrder = loginResponse.innerObjects.products.get(index).productOrder == 0 ? Integer.MAX_VALUE : loginResponse.innerObjects.products.get(index).productOrder;

        AppLogs.e("@@@ App ID :"+(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(
                "appId") != null ? (String) PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get(
                        "appId") : TenantManager.getInstance()
                .getAppID()));
        if (bookData.productType.equals("LTI_TOOL")) {
            bookData.setZipDownloadPath((MagicBoxApp.getAppInstance().getWebConstantInstance()).URL_LTI_TOOL_LAUNCH + bookData.bookID +"&token="+PersistenceManager.getLoginDetails("token"));
            bookData.setProductLocalPath("LTI_TOOL");
            bookData.setBookDownloadFlag(true);
            bookData.setProductExtracted("TRUE");
        } else {
            //Zip download path
            bookData.setZipDownloadPath(loginResponse.innerObjects.products.get(index).downloadPath + "?" + "productid=" +
                    bookData.getBookID() + "&" + "devicetype=" + devType + "&" + "uuid="
                    + AppUtil.getDeviceUUID() +
                    "&" + "tenant=" + PersistenceManager.getUserLoginDetails("tenantName")
                    + "&" + "appid=" +
                    (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get(
                            "appId") != null ? (String) PersistenceManager
                            .getAppTenantConfigVal(MagicBoxApp.appContext).get(
                                    "appId") : TenantManager.getInstance()
                            .getAppID())
                    + "&" + "version=1.1"
            );
        }

        //product description
        bookData.setDescription(loginResponse.innerObjects.products.get(index).description);
        bookData.setABC(loginResponse.innerObjects.products.get(index).listTagName);
        // Stored in filterArrayMyResources, separate from the catalogue and explore filter fields.
        bookData.filterArrayMyResources = loginResponse.innerObjects.products.get(index).filterList;
        bookData.setrederThemeId(loginResponse.innerObjects.products.get(index).readerThemeIdV2 > 0 ? loginResponse.innerObjects.products.get(index).readerThemeIdV2 : loginResponse.innerObjects.products.get(index).readerThemeId);
        bookData.setReaderThemeVersion(loginResponse.innerObjects.products.get(index).readerThemeV2Version > 0 ? loginResponse.innerObjects.products.get(index).readerThemeV2Version : loginResponse.innerObjects.products.get(index).readerThemeVersion);
        bookData.setLaunchToolId(loginResponse.innerObjects.products.get(index).launchToolId);
        bookData.setLaunchToolType(loginResponse.innerObjects.products.get(index).launchToolType);
        bookData.setTheme(loginResponse.innerObjects.products.get(index).theme);
        if (bookData.getCONTENTVersion().trim().equals(""))
            bookData.setCONTENTVersion("no_version");
        else
            bookData.setCONTENTVersion(loginResponse.innerObjects.products.get(index).contentVersion);

        bookData.setIsAvlToTeachers(loginResponse.innerObjects.products.get(index).isAvlToTeachers ? 1 : 0);
        bookData.forceUpdate = Boolean.toString(loginResponse.innerObjects.products.get(index).forceUpdate);
        bookData.setFolder(Boolean.toString(loginResponse.innerObjects.products.get(index).folder));
        // A null parent leaves bookData.parent untouched, while the other two mappings set it to
        // "".
        if(loginResponse.innerObjects.products.get(index).parent!=null)
        {
            // parent arrives either as a plain string or as a JSON object carrying parentId
            Object o= loginResponse.innerObjects.products.get(index).parent;
            // The instanceof checks separate a parent sent as a JSON string, which is stored as
            // empty, from a JSON object, which Gson reads as LinkedTreeMap. Any other type leaves
            // parent untouched.
            if (o instanceof String) {
                AppLogs.e("type string: " + loginResponse.innerObjects.products.get(index).parent);
                bookData.parent="";
            } else if (o instanceof LinkedTreeMap) {
                AppLogs.e( "type json object: " + loginResponse.innerObjects.products.get(index).parent);
                try {
                    // The map's text form is parsed back with org.json. optInt gives 0 when
                    // parentId is missing, and any parse failure stores "".
                    JSONObject obj = new JSONObject(loginResponse.innerObjects.products.get(index).parent.toString());
                    bookData.parent = Integer.toString(obj.optInt("parentId"));
                    AppLogs.e("My App ",""+bookData.parent);
                } catch (Throwable t) {
                    AppLogs.e("My App", "Could not parse malformed JSON: \"" + loginResponse.innerObjects.products.get(index).parent.toString() + "\"");
                    bookData.parent="";
                }
            }

        }

        // Same external-resource override as the other two mappings.
        if (isExternalResource) {
            bookData.setProductLocalPath("'EXT_RESOURCE'".replace("'", ""));
            bookData.setBookDownloadFlag(true);
            bookData.setProductExtracted("TRUE");
        }

        return bookData;
    }


    /**
     * Decides whether the assessment player is downloaded, installed from the bundled asset or
     * left as it is, then continues to the collaboration step. With no saved version, a bundled
     * version equal to the server's is installed from the asset. Otherwise the temp and unzip
     * folders are cleared, and the server player is fetched unless an archive at the temp path
     * unzips. With a saved version, only a newer server version triggers a download. Any
     * exception, such as a version that is not a number, is printed and ends the chain here.
     */
    public void parseAssessmentDownloadResponse(AssessmentDownloadResponse assessmentDownloadResponse) {
        AssessmentDownloadResponse.InnerObjects innerObjects = assessmentDownloadResponse.innerObjects;
        String playerPath = innerObjects.playerPath;
        // Versions are compared as ints. Example: server 12 with saved "10" downloads; saved "12"
        // or "13" goes straight to the collaboration check.
        String currentAssessmentPlayerVersion = String.valueOf(innerObjects.playerVersion);
        bundledAssessmentPlayerVersion = AppConstants.ASSESSMENT_VERSION;
        // Clears the message set by callAssessmentWebService before the next step sets its own.
        view.updateProgress("");
        try {
            String preferenceSavedVersion = PersistenceManager.getAssessmentPlayerVersion();
            Log.e("preferenceSavedVersion", "preferenceSavedVersion : " +
                    preferenceSavedVersion + " :: currentAssessmentPlayerVersion : " +
                    currentAssessmentPlayerVersion);
            if (preferenceSavedVersion == "")
            {
                Log.e("preferenceSavedVersion", "null");
                //if bundled and current version are same copy from bundled player to directory else download current version from server.
                if (Integer.parseInt(bundledAssessmentPlayerVersion) == Integer.parseInt(currentAssessmentPlayerVersion)) {
                    copyAssessmentPlayerToDirectory(currentAssessmentPlayerVersion,"");
                } else {
                    String tempDirPath;
                    String unzipPath;
                    String path;

                    try {
                        tempDirPath = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
                        File file = new File(tempDirPath);
                        if (file.exists()) removeItemFromPath(file);
                        unzipPath = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH;
                        File unzipFolder = new File(unzipPath);
                        if (unzipFolder.exists()) {
                            Log.e("preferenceSavedVersion", "ARS file exists");
                            removeItemFromPath(unzipFolder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("preferenceSavedVersion", "ARS file does not exists");
                    path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME + "/";
                    File assessmentPlayerTempFile = new File(path);
                    // An archive found at the temp path is unzipped into the unzip folder, and
                    // only a failed unzip falls back to downloading.
                    if(assessmentPlayerTempFile.exists())
                    {
                        UnZipper unZipper = new UnZipper(path, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH+"/");
                        boolean unzip = unZipper.unzip();
                        Log.e("unzip","file exists, try unzip: "+unzip);
                        if(!unzip)
                        {
                            assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, playerPath);
                        }
                        else
                        {
                            // Here collaboration depends on visibility and role only;
                            // continueAfterAssessmentPlayer also requires a tablet.
                            if(TenantSettingsManager.getInstance().isCollaborationVisible()&&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
                            {
                                HomeActivity.homePresenter.callCollaborationWebService();
                            }
                            else{
                                AppLogs.e("Tavish","12");
                                view.hideProgress();
                            }
                        }

                    }else{

                        Log.e("preferenceSavedVersion", " assessmentPlayerTempFile dows not exist, Download please");
                        assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, playerPath);
                    }

                }
            } else {
                Log.e("preferenceSavedVersion", "not null");
                if (Integer.parseInt(currentAssessmentPlayerVersion) > Integer.parseInt(preferenceSavedVersion)) {
                    Log.e("preferenceSavedVersion", "not null if if");
                    assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, playerPath);
                } else {
                    Log.e("preferenceSavedVersion", "not null else");
                    if(TenantSettingsManager.getInstance().isCollaborationVisible()&&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
                    {
                        HomeActivity.homePresenter.callCollaborationWebService();
                    }
                    else{
                        AppLogs.e("Tavish","13");
                        view.hideProgress();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts from an empty temp folder: a missing one is created, and an existing one is deleted
     * with its contents and recreated. The download thread receives the server path, that folder
     * and the version.
     */
    public void assessmentPlayerDownloadInit(String assessmentPlayerVersion, String playerPath) throws Exception {

        Log.e("AP Init", "Players version are different, update for assessment player required");
        String path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        Log.e("path", path);
        Log.e("AP Init", "Assessment Player downloading Start");
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            Log.e("AP Init", "Creating temp directory for ap download");
        } else {
            removeItemFromPath(file);
            file.mkdirs();
        }
        AssessmentPlayerDownloadThread assessmentPlayerDownloadThread = new AssessmentPlayerDownloadThread((HomeActivity) view, view);
        assessmentPlayerDownloadThread.execute(playerPath, path, assessmentPlayerVersion);
    }

    /**
     * Treats an existing unzip folder with no temp folder as an installed player and goes on to
     * collaboration. In every other case, assessmentPlayerUnziping unpacks the bundled asset.
     */
    public void copyAssessmentPlayerToDirectory(String assessmentPlayerVersion, String playerPath)
    {

        String path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        String unzipPath = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH;

        File unzipFolder = new File(unzipPath);

        File file = new File(path);
        if(!file.exists())
        {
            if (unzipFolder.exists()) {
                Log.e("preferenceSavedVersion", "ARS file exists");
                if(TenantSettingsManager.getInstance().isCollaborationVisible()&&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
                {
                    callCollaborationWebService();
                }
                else{
                    AppLogs.e("Tavish","14");
                    view.hideProgress();
                }
            }else{

                assessmentPlayerUnziping(assessmentPlayerVersion);
            }
        }
        else
        {
            assessmentPlayerUnziping(assessmentPlayerVersion);

        }

    }

    /**
     * The file work runs on a background thread, and the next chain step is posted back to the UI
     * thread. The version is saved only after a successful unzip. A failed unzip therefore leaves
     * the saved version as it was, and the next check tries again. Both outcomes continue with
     * continueAfterAssessmentPlayer.
     */
    public void assessmentPlayerUnziping(final String assessmentPlayerVersion) {

        // The asset manager and paths are taken on the calling thread; the file work below runs on
        // a new thread.
        final AssetManager am = MagicBoxApp.appContext.getAssets();
        final String AP_ZIP_FILE_NAME = "assessment_player.zip";
        final String ap_temp_file_name_full_path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME;
        view.updateProgress(AppUtil.getStringResourceByName(R.string.assessment_player_unzip_msg));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    // Removing both folders first means the unzip below starts with no prior
                    // player files. The bundled archive is then streamed from the app assets to
                    // the temp file.
                    File file = new File(AppConstants.ASSESSMENT_PLAYER_TEMP_PATH);
                    File unzipFolder = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
                    if (file.exists()) removeItemFromPath(file);
                    if (unzipFolder.exists()) removeItemFromPath(unzipFolder);
                    try (InputStream input = am.open(AP_ZIP_FILE_NAME);
                         OutputStream output = new FileOutputStream(ap_temp_file_name_full_path)) {

                        byte[] buffer = new byte[1024];
                        int size;
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream;
                        // try-with-resources closes both streams.
                        for (size = input.read(buffer); size != -1; size = input.read(buffer)) {
                            output.write(buffer, 0, size);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in the removal or copy is swallowed, and the unzip check below
                    // still runs.
                    ex.getMessage();
                }

                String checkPath = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/";
                File checkFile = new File(checkPath);
                // The unzip runs only when the unzip folder is absent.
                if (!checkFile.exists()) {
                    Log.i("check", "checkPath does not exist");
                    String path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;

                    Log.e("copyAPToDirectory", "Assessment Player copying Start");

                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                        Log.e("copyAPToDirectory", "Making a new temp directory for assessment player download");
                    }
                    AppUtil.copyFile(AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, path + "/");
                    UnZipper unZipper = new UnZipper(path + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH+"/");
                    if (unZipper.unzip()) {
                        AppLogs.e("AP", "Assessment Player unzip successful");
                        try {
                            AppLogs.e("AP", "Assessment Player Copy Successful");
                            // The version is saved only here, after a successful unzip.
                            PersistenceManager.setAssessmentPlayerVersion(assessmentPlayerVersion);
                            AppLogs.e("saving pref in copy", PersistenceManager.getAssessmentPlayerVersion());
                        }catch (Exception e){
                            e.printStackTrace();
                            AppLogs.e("copyAPToDirectory","error occured while unzip");
                            removeItemFromPath(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH));
                        }finally {
                            // The temp folder is deleted whether or not saving the version
                            // succeeded.
                            AppLogs.e("copyAPToDirectory", "Deleting tempfolder");
                            removeItemFromPath(new File(path));
                            AppLogs.e("copyAPToDirectory", "Deleting temp successfully");
                            // The continuation touches the view, so it is posted to the UI thread
                            // through the static activity reference.
                            HomeActivity.homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    continueAfterAssessmentPlayer();

                                }
                            });
                        }

                    } else {
                        AppLogs.e("AP", "Assessment Player unzip failed");
                        HomeActivity.homeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                continueAfterAssessmentPlayer();

                            }
                        });

                    }
                }
            }
        }).start();

    }

    /**
     * Copies a file or folder tree depth first. Folders are created with mkdirs, and a failure
     * throws IOException; files are copied in 1 KB chunks.
     */
    public void copyAssessmentDirectory(File src, File des) throws IOException {

        if (src.isDirectory()) {

            if (!des.exists()) {
                if (!des.mkdirs())
                    throw new IOException("Cannot create dir " + des.getAbsolutePath());
            }

            // Each child is copied to the child path of the same name, so the target tree mirrors
            // the source names.
            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                copyAssessmentDirectory(new File(src, children[i]), new File(des, children[i]));
            }
        } else {
            // Missing parent folders of a file are created before its stream opens.
            File parentDir = des.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs())
                    throw new IOException("Cannot create dir " + parentDir.getAbsolutePath());
            }
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(des);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * Last step after the player check. A tablet with collaboration visible and one of the four
     * listed roles requests the modules; any other case ends the chain by hiding progress.
     */
    public void continueAfterAssessmentPlayer()
    {
        // The request is made on the static HomeActivity.homePresenter, so its reply is delivered
        // to that presenter.
        if(TenantSettingsManager.getInstance().isCollaborationVisible() &&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
        {
            HomeActivity.homePresenter.callCollaborationWebService();
        }


        else{
            AppLogs.e("Tavish","15");
            view.hideProgress();
        }

    }

    /**
     * Round-trips the reply through Gson into org.json to read its module array. Each module named
     * nucleiclient, native or ncWidgets (matched ignoring case) is compared with the version in
     * its own preference file, and only a differing one is queued. Other names are ignored. A
     * non-empty queue starts downloads, and an empty one hides progress.
     */
    public void parseCollaborationReleaseResponse(CollaborationReleaseResponse collaborationReleaseResponse) {
        if (!AppUtil.isObjectEmpty(collaborationReleaseResponse)){
            String data = new Gson().toJson(collaborationReleaseResponse);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("module");
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject module = (JSONObject) jsonArray.get(i);
                    if (module.optString("name").equalsIgnoreCase("nucleiclient")){
                        // A missing stored version reads as "", so any non-empty server version
                        // queues a download. Example: stored "3" and server "4" queue the module;
                        // stored "4" does not.
                        if (!nucleiClientPreferences.getString("nucleiclient","").equals(module.optString("version"))){
                            nucleiHashMap.put(module.optString("name"),module);
                            Log.e("getNucleiBundleDownload", "nucleiclient version is different, download");
                        }else{
                            Log.e("getNucleiBundleDownload", "nucleiclient version is same, no download");
                        }
                    }else if (module.optString("name").equalsIgnoreCase("native")){
                        if (!nucleiNativePreferences.getString("native","").equals(module.optString("version"))){
                            nucleiHashMap.put(module.optString("name"),module);
                            Log.e("getNucleiBundleDownload", "native version is different, download required");
                        }else{
                            Log.e("getNucleiBundleDownload", "native version is same, no need to download");
                        }
                    }else if (module.optString("name").equalsIgnoreCase("ncWidgets")){
                        if (!nucleiWidgetsPreferences.getString("ncWidgets","").equals(module.optString("version"))){
                            nucleiHashMap.put(module.optString("name"),module);
                            Log.e("getNucleiBundleDownload", "ncWidgets version is different, download required");
                        }else{
                            Log.e("getNucleiBundleDownload", "ncWidgets version is same, no need to download");
                        }
                    }
                }

                if (nucleiHashMap.size() != 0){
                    view.updateProgress(AppUtil.getStringResourceByName(R.string.nuclei_download_msg));
                    nucleiPlayerDownloadInit(nucleiHashMap);
                }else{
                    AppLogs.e("Tavish","16");
                    view.hideProgress();
                }
            } catch (Exception e) {
                // A reply without a module array makes getJSONArray throw, which lands here and
                // ends the chain.
                e.printStackTrace();
                AppLogs.e("Tavish","17");
                view.hideProgress();
            }
        }else{
            AppLogs.e("Tavish","18");
            view.hideProgress();
        }

    }

    /**
     * Each queued module gets an empty temp folder under Android/data in external storage, named
     * after the module with "_temp" appended, and its own download thread.
     */
    public void nucleiPlayerDownloadInit(HashMap<String, JSONObject> nucleiHashMap) throws Exception {
        for (final Map.Entry<String, JSONObject> entry : nucleiHashMap.entrySet()){
            final String moduleName = entry.getKey();
            final JSONObject json = entry.getValue();
            String nucleiPlayerSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + moduleName + "_temp";
            Log.e("NucleiPlayer Init", "downloading Start");
            File file = new File(nucleiPlayerSavePath);
            if (!file.exists()) {
                file.mkdirs();
                Log.e("NucleiPlayer Init", "Making a new temp directory");
            } else {
                removeItemFromPath(file);
                file.mkdirs();
            }
            NucleiPlayerDownloadThread downloadThread = new NucleiPlayerDownloadThread((HomeActivity) view, view);
            // The arguments are the tenant's nucleiDomain followed by the module path, the module
            // name as the server sent it, and the module version.
            downloadThread.execute(PersistenceManager.getTenantDetails("nucleiDomain") + json.optString("path"),moduleName,json.optString("version"));
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still has children.
     * Synchronized so calls on this presenter, including those from the unzip thread, run one at a
     * time.
     */
    public synchronized void removeItemFromPath(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File cFile : files) removeItemFromPath(cFile);
        }
        file.delete();
    }

    /**
     * Takes the server's current date from the first assigned product that has a SYS date in
     * tempBookData, then removes expired products on a background thread. It also sets
     * numOfProductsAssigned, which the service 9 path relies on for its thumbnail pass.
     */
    public void checkProductExpiryDate() {
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        AppLogs.e(" numOfProductsAssigned ", "" + numOfProductsAssigned);
        String serverDate = null;

        // Stops at the first non-null date. Example: with IDs a, b and c where a is missing from
        // tempBookData, the lookup for a throws and is caught, and b's SYSDate is used. If no
        // product yields a date, null is passed on.
        for (int i = 0; serverDate == null && i < numOfProductsAssigned; i++) {
            try {
                serverDate = tempBookData.get(MagicBoxApp.loginDetails.getAssignedProductId(i)).SYSDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final String foundServerDate = serverDate;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    removeExpiredProducts(foundServerDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checks every product the database reports as not assigned. Each value holds the expiry and
     * the local path joined by a comma. An expired product loses its database row and both
     * thumbnails, and also its content file unless the path reads "null".
     */
    protected void removeExpiredProducts(String serverDate) {
        AppLogs.e("removing product ");
        Map<String, String> nonAssignedProducts = DBConstants.dbHelper.getAllNonAssignedProductsFromDB();
        for (String bookId : nonAssignedProducts.keySet()) {
            String[] expiryAndPath = nonAssignedProducts.get(bookId).split(",");
            if (AppUtil.isProductExpired(serverDate, expiryAndPath[0])) {
                DBConstants.dbHelper.deleteProductFromProductsTable(bookId);
                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bookId + AppConstants.pngExtension);
                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bookId + AppConstants.pngExtension);
                if (!expiryAndPath[1].equalsIgnoreCase("null")) {
                    AppUtil.deleteFile(expiryAndPath[1]);
                }
            }
        }
    }

    public boolean fileExist(String localUrl) {
        File file = new File(localUrl);
        return file.exists();
    }

    /**
     * Walks the assigned IDs from thumbnailDownloadIndex. A cached book whose library thumbnail
     * exists gets fresh metadata merged and written on a background thread, plus a new thumbnail
     * download when the version changed, and the walk continues. Any other book in tempBookData
     * starts a thumbnail download and ends the call; thumbnailDownloadedDoNext then calls this
     * method again. IDs missing from tempBookData are skipped.
     */
    public void startThumbnailDownload() {
        try {
            // Post-increment, so the body reads position thumbnailDownloadIndex - 1, and the final
            // failing test still adds one.
            while (thumbnailDownloadIndex++ < numOfProductsAssigned) {
                AppLogs.e(thumbnailDownloadIndex);

                String assignedBookId = MagicBoxApp.loginDetails
                        .getAssignedProductId(thumbnailDownloadIndex - 1);

                if (tempBookData.get(assignedBookId) == null)
                    continue;

                // A cached book whose thumbnail file is missing takes the download branch, so its
                // metadata is not merged during this pass.
                if (AppConstants.bookDataDictionary.containsKey(assignedBookId) && fileExist(AppConstants.productThumbnailLibraryPath + tempBookData.get(assignedBookId).bookID + AppConstants.pngExtension)) {

                    final BookData bdLatest = tempBookData.get(assignedBookId);
                    final BookData bdMy = AppConstants.bookDataDictionary.get(assignedBookId);
                    // Download state is carried over from the cached object so the database write
                    // keeps what is already on the device.
                    bdLatest.setProductExtracted(String.valueOf(bdMy
                            .isProductExtracted()));
                    if (bdMy.isProductExtracted())
                        bdLatest.productLocalPath = bdMy.productLocalPath;
                    bdLatest.progress = bdMy.progress;

                    // The ID is registered before the write so the completion poll counts it. The
                    // assignment date is blanked before the write, as in the My Resources pass.
                    Thread t = new Thread() {



                        public void run() {
                            updatingBookIds.put(bdLatest.bookID,bdLatest.bookID);
                            bdLatest.assignmentModifiedDate="";
                            DBConstants.dbHelper.updateProduct(bdLatest,true);
                        }
                    };
                    t.start();
                    bdMy.setProductType(bdLatest.productType);
                    bdMy.setMetadata(bdLatest.metaData);
                    bdMy.setBookName(bdLatest.bookName);
                    bdMy.setIsbn10(bdLatest.isbn10);
                    bdMy.setIsbn13(bdLatest.isbn13);
                    bdMy.setReadingLevel(bdLatest.readingLevel);
                    bdMy.setZipDownloadPath(bdLatest.zipDownloadPath);
                    bdMy.setAuthorName(bdLatest.authorName);
                    bdMy.setUDID(bdLatest.UDID);
                    bdMy.setSupportedOrientations(bdLatest.getSupportedOrientations());
                    bdMy.setTracker(bdLatest.getTracker());
                    bdMy.setSYSDate(bdLatest.getSYSDate());
                    bdMy.setSUBStartDate(bdLatest.getSUBStartDate());
                    bdMy.setSUBExpiryDate(bdLatest.getSUBExpiryDate());
                    bdMy.productOrder = bdLatest.productOrder;

                    // On a version change, the old thumbnails and the cached image are removed and
                    // a new download starts; the loop does not stop for it.
                    if (!bdLatest.ThumbnailVersion.equals(bdMy.ThumbnailVersion)) {

                        AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath
                                + bdMy.bookID + AppConstants.pngExtension);
                        AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath
                                + bdMy.bookID + AppConstants.pngExtension);
                        ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath
                                + bdMy.bookID + AppConstants.pngExtension);

                        ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                        request.setBookID(bdLatest.bookID);
                        request.setGridThumbnailPath(bdLatest.gridThumbnailPath);
                        request.setLocalUrl(AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension);

                        ImageDownloadThread downloadThread = new ImageDownloadThread(bdLatest.ThumbnailVersion, request);
                        downloadThread.execute(bdLatest.gridThumbnailPath, request.getLocalUrl(), bdLatest.bookID, "Thumbnails");
                    }
                    // Copied after the comparison so the next run sees the version just requested.
                    bdMy.ThumbnailVersion = bdLatest.ThumbnailVersion;

                } else {
                    final BookData bd = tempBookData.get(assignedBookId);
                    if (bd == null) {
                        continue;
                    }

                    ProductThumbnailDownloadRequest request = new ProductThumbnailDownloadRequest();
                    request.setBookID(bd.bookID);
                    request.setGridThumbnailPath(bd.gridThumbnailPath);
                    request.setLocalUrl(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
                    AppLogs.e(assignedBookId + " inside");
                    File thumbnailFolder=new File(AppConstants.productThumbnailLibraryFolder);
                    try{
                        if(thumbnailFolder.mkdir())
                        {
                            System.out.println("Directory created");
                        }
                        else
                        {
                            System.out.println("Directory is not created");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // An empty version is passed for a book that has no cached thumbnail.
                    ImageDownloadThread downloadThread = new ImageDownloadThread("", request);
                    downloadThread.execute(bd.gridThumbnailPath, request.getLocalUrl(), bd.bookID, "Thumbnails");
                    // Only one new download starts per call; the remaining IDs wait for its
                    // completion.
                    break;
                }
            }
            // Completion check. Example: with 3 assigned IDs all cached, the index takes 1, 2 and
            // 3, the failing test makes it 4, and 4 - 1 == 3 starts the poll. A break at position
            // 0 leaves the index at 1, so no poll starts and the next call resumes at position 1.
            // With no assigned IDs, the index becomes 1 and the poll starts at once.
            if (thumbnailDownloadIndex - 1 == numOfProductsAssigned) {
                AppLogs.e(" ye chala ", "== mein " + updatingBookIds.size());
                // Bound to the calling thread's Looper, with the same 4 and 5 second timing as the
                // My Resources poll.
                final Handler handler = new Handler();
                // polls until the background product updates stop growing, then moves to the next step
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty map means no background update is pending.
                        if (updatingBookIds.size() <= 0) {
                            LibraryPresenter.view.refreshAdapter();
                            SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                            LibraryPresenter.view.refreshAdapterAgain();
                            thumbnailDownloadIndex=0;

                            // My Resources is checked before the phone test, so phones fetch it
                            // too; a phone stops here only when My Resources is not visible.
                            if(TenantSettingsManager.getInstance().isMyResourcesVisible())
                            {
                                callMyResourcesCatalogueWebService();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;

                            }

                            else if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                AppLogs.e("Tavish","19");
                                view.hideProgress();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;

                            }

                            else if(TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
                            {
                                AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                                UpdateAssessments();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;
                            }
                            else if(TenantSettingsManager.getInstance().isCollaborationVisible()&&!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&(LoginDetailsManager.isStudent()||LoginDetailsManager.isIndividualLearner()||LoginDetailsManager.isTeacher()||LoginDetailsManager.isIndividualTeacher()))
                            {
                                AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                                callCollaborationWebService();
                                AppLogs.e("Tavish","20");
                                // Progress is hidden right after the collaboration request, and
                                // onServiceBegin does not show it again for service 30.
                                view.hideProgress();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                return;
                            }
                            else
                            {AppLogs.e("Tavish","21");
                                view.hideProgress();
                                HomePresenter.updatingBookIds.clear();
                                stored_last = 0;
                                AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                                AppLogs.e(" updatingBookIds.size() ", "" + updatingBookIds.size());
                            }
                        } else {
                            // Reached once two checks in a row see the same size, with the same
                            // outcomes as the empty-map branch.
                            if (updatingBookIds.size() == stored_last) {
                                LibraryPresenter.view.refreshAdapter();
                                SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                                LibraryPresenter.view.refreshAdapterAgain();
                                thumbnailDownloadIndex=0;

                                if(TenantSettingsManager.getInstance().isMyResourcesVisible())
                                {
                                    callMyResourcesCatalogueWebService();
                                    HomePresenter.updatingBookIds.clear();
                                    stored_last = 0;
                                    return;

                                }

                                else if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                                    AppLogs.e("Tavish","22");
                                    view.hideProgress();
                                    HomePresenter.updatingBookIds.clear();
                                    stored_last = 0;
                                    return;
                                } else if (TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                                    AppLogs.d("MagicBox", "------------ For Tablet | Call Assessment webService ------------");
                                    UpdateAssessments();
                                    // Progress is hidden right after the assessment step starts,
                                    // unlike in the empty-map branch.
                                    AppLogs.e("Tavish","23");
                                    view.hideProgress();
                                    HomePresenter.updatingBookIds.clear();
                                    stored_last = 0;
                                    return;
                                } else if (TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())) {
                                    AppLogs.d("MagicBox", "------------ For Tablet | Call Collaboration webService ------------");
                                    callCollaborationWebService();
                                    AppLogs.e("Tavish","24");
                                    view.hideProgress();
                                    HomePresenter.updatingBookIds.clear();
                                    stored_last = 0;
                                    return;
                                } else {
                                    AppLogs.e("Tavish","25");
                                    view.hideProgress();
                                    HomePresenter.updatingBookIds.clear();
                                    stored_last = 0;
                                    AppLogs.d("MagicBox", "------------ Collaboration not download For Mobile ------------");
                                }
                            } else {
                                // Still growing: remember this size and check again in five
                                // seconds.
                                stored_last = updatingBookIds.size();
                                AppLogs.e(" updatingBookIds.size() else ", "" + updatingBookIds.size());
                                handler.postDelayed(this, 5000L);
                            }
                        }
                    }
                }, 4000L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a catalogue thumbnail completion. A book not yet in bookDataDictionary is inserted
     * into the database, has its date updated, is added to the dictionary and is put at the front
     * of viewIds. The library is then refreshed and the pass resumes.
     */
    public void thumbnailDownloadedDoNext(ProductThumbnailDownloadRequest thumbnailRequest)
    {
        try {
            // Looks up the request's book ID in tempBookData. If the ID is absent, the null lookup
            // throws, the catch prints it, and the pass is not resumed.
            BookData bd = tempBookData.get(thumbnailRequest.bookID);
            if(AppConstants.bookDataDictionary!=null)
                if(!AppConstants.bookDataDictionary.containsKey(bd.bookID))
                {DBConstants.dbHelper.insertProduct(bd);
                    DBConstants.dbHelper.updateDate(bd);
                    AppConstants.bookDataDictionary.put(bd.bookID, bd);
                    // Books already in the dictionary were merged by the pass itself, so nothing
                    // is written for them here.
                    AppConstants.viewIds.add(0,bd.bookID);}


            LibraryPresenter.view.refreshAdapter();

            startThumbnailDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as thumbnailDownloadedDoNext, but resumes the My Resources pass.
     */
    public void myResourceThumbnailDownloadedDoNext(ProductThumbnailDownloadRequest thumbnailRequest) {
        try {
            BookData bd = tempBookData.get(thumbnailRequest.bookID);

            if (AppConstants.bookDataDictionary != null)
                if (!AppConstants.bookDataDictionary.containsKey(bd.bookID)) {
                    DBConstants.dbHelper.insertProduct(bd);
                    DBConstants.dbHelper.updateDate(bd);
                    AppConstants.bookDataDictionary.put(bd.bookID, bd);
                    AppConstants.viewIds.add(0, bd.bookID);
                }


            LibraryPresenter.view.refreshAdapter();

            startMyResourcesThumbnailDownload();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds downloaded books whose assessments changed on the server. For each downloaded eBook or
     * ePub present in the latest catalogue, the stored assignment date is compared with the
     * server's, after trimming and ignoring case. A differing date queues that book and sends its
     * hotspot and question requests. When nothing is queued, the method goes straight to the
     * assessment player check; otherwise the question replies trigger that check.
     */
    private void UpdateAssessmentsFromDownloadedBooks()
    {try {


        Log.d("---->Count", DBConstants.dbHelper.getDownloadedProductIDFromUserExtraData(PersistenceManager.getLoginDetails("userName")).toString());
        downloadedProductID = DBConstants.dbHelper.getDownloadedProductIDFromUserExtraData(PersistenceManager.getLoginDetails("userName"));
        // Both lists are emptied so the reply count starts over for this run.
        BookIdToUpdateAssessment.clear();
        countForAssessmentUpdated.clear();
        try {
            for (int i = 0; i < downloadedProductID.size(); i++) {
                BookData bdMy = DBConstants.dbHelper.getBookData(downloadedProductID.get(i));
                String type;
                // The product type is preferred; bookType is used when the product type is null or
                // reading it fails.
                try {
                    if (bdMy.productType != null)
                        type =bdMy.productType;
                    else
                        type = bdMy.bookType;
                }catch(Exception e){
                    e.printStackTrace();
                    type=bdMy.bookType;
                }
                if (type.trim().equalsIgnoreCase("eBook")||type.trim().equalsIgnoreCase("ePub")) {
                    // Only books that appeared in the latest catalogue reply have a server date to
                    // compare.
                    if (LatestAssessmentModifiedTime.containsKey(bdMy.bookID)) {
                        String local = bdMy.assignmentModifiedDate;
                        // A missing local date counts as empty, so any non-empty server date
                        // differs. Example: local null and server "X" queue the book; local " x "
                        // and server "X" match.
                        if (local == null)
                            local = "";
                        try {
                            if (!local.trim().equalsIgnoreCase(LatestAssessmentModifiedTime.get(bdMy.bookID).trim())) {
                                BookIdToUpdateAssessment.add(bdMy.bookID);
                                getAssessmentJsonData(bdMy);

                            }
                        }catch(Exception e){
                            // A null server date throws here, and that book is skipped.
                            e.printStackTrace();
                        }


                    }


                }

            }
        } catch (Exception ex) {
            // Progress is hidden, but the empty-queue check below still runs and may start the
            // player check.
            ex.printStackTrace();
            AppLogs.e("Tavish","26");
            view.hideProgress();
        }
        // With nothing queued no question reply will come, so the player check is called directly.
        if (BookIdToUpdateAssessment.size() == 0)
        {
            callAssessmentWebService();
        }
    }  catch(Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Sends the hotspot request (service 12) and then the question request (service 50) for one
     * book, both only when assessments are visible. A missing web constant instance skips the
     * hotspot request here; the question request checks again on its own.
     */
    private void getAssessmentJsonData(BookData bookData) {
        if (TenantSettingsManager.getInstance().isAssessmentVisible()) {
            WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
            AssessmentHotspotDownloadRequest assessmentHotspotDownloadRequest = new AssessmentHotspotDownloadRequest();
            assessmentHotspotDownloadRequest.setBookID(bookData.bookID);
            if (webConstant != null)
                WebManager.getService(12,
                        this).getData(assessmentHotspotDownloadRequest);
            callAssessmentQuestionsService(bookData);
        }

    }

    private void callAssessmentQuestionsService(BookData bookData) {
        if (TenantSettingsManager.getInstance().isAssessmentVisible()) {
            WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
            AssessmentHotspotDownloadRequest assessmentQuestionsRequest = new AssessmentHotspotDownloadRequest();
            assessmentQuestionsRequest.setBookID(bookData.bookID);
            if (webConstant != null)
                WebManager.getService(50,
                        this).getData(assessmentQuestionsRequest);
        }

    }

    /**
     * Stores hotspot data for a non-empty reply with inner code 200. The reply is turned back into
     * JSON with Gson, parsed into AssessmentVO objects and inserted into the offline database,
     * which is opened with the view as its Context. The reply count is not touched.
     */
    public void validateAssessmentHotspotDownloadResponse(AssessmentHotspotDownloadResponse response) {
        try {
            if (!AppUtil.isObjectEmpty(response))
                if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                    String jsonString = new Gson().toJson(response);
                    ArrayList<AssessmentVO> assessmentVOsArrayList = new AssessmentJsonParser().parseServerResponse(jsonString);
                    ReadOfflineDatabaseHandler.getInstance((Context) view).insertAssessmentsHotSpotInfo(assessmentVOsArrayList);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores question data the same way, then counts the reply even when its code is not 200. Once
     * the count reaches the number of queued books, the player check runs. Example: with three
     * queued books, the third reply calls it. A failed service 50 request goes to onServiceError
     * instead and is not counted.
     */
    public void validateAssessmentHotspotDownloadQuestionResponse(AssessmentHotspotDownloadResponse response) {
        try {
            if (!AppUtil.isObjectEmpty(response))
                if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                    String jsonString = new Gson().toJson(response);
                    ArrayList<AssessmentVO> assessmentVOsArrayList = new AssessmentJsonParser().parseServerResponse(jsonString);
                    ReadOfflineDatabaseHandler.getInstance((Context) view).insertAssessmentsHotSpotInfo(assessmentVOsArrayList);
                }
            // Counted after the storage step, so an exception while storing means this reply is
            // not counted.
            countForAssessmentUpdated.add(true);
            // once every requested book has answered, continue with the assessment player check
            if (countForAssessmentUpdated.size() >= BookIdToUpdateAssessment.size())
            {
                callAssessmentWebService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
