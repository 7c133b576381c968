/*
 * Maps integer task ids to concrete WebService subclasses, and cancels requests by task id.
 * getService builds a new service on every call and passes the same id and listener into its
 * constructor. WebService has only one constructor, and it calls the listener's onServiceBegin
 * when a listener is given, so building a service can signal its start before the caller ever
 * calls getData. WebService also keeps the code it receives as a decimal string tag. cancelService
 * converts an id to text the same way, so one number both picks the service type and names the
 * requests to cancel. getHeaders gives out an empty map for callers to fill.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.services.ActivateLibraryProductService;
import com.telraria.magicbox.authentication.services.ActivateProductService;
import com.telraria.magicbox.authentication.services.AddFavoriteService;
import com.telraria.magicbox.authentication.services.ClassLinkLoginService;
import com.telraria.magicbox.authentication.services.CleverLoginService;
import com.telraria.magicbox.authentication.services.CleverLoginTokenService;
import com.telraria.magicbox.authentication.services.CompanyNameConfigurationService;
import com.telraria.magicbox.authentication.services.ExploreSearchProductService;
import com.telraria.magicbox.authentication.services.ExternalLinksService;
import com.telraria.magicbox.authentication.services.ForgotPasswordService;
import com.telraria.magicbox.authentication.services.GetAESKeyService;
import com.telraria.magicbox.authentication.services.GetDRMPersistentFilterService;
import com.telraria.magicbox.authentication.services.GetTokenService;
import com.telraria.magicbox.authentication.services.GetUserProductFilterService;
import com.telraria.magicbox.authentication.services.GoogleClassroomSsoService;
import com.telraria.magicbox.authentication.services.HeartBeatService;
import com.telraria.magicbox.authentication.services.LTILoginService;
import com.telraria.magicbox.authentication.services.MobyReadService;
import com.telraria.magicbox.authentication.services.MyResourcesCatalogueService;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.authentication.services.SSOLoginService;
import com.telraria.magicbox.authentication.services.SSOValidateUserService;
import com.telraria.magicbox.authentication.services.SamlLoginService;
import com.telraria.magicbox.authentication.services.SaveDRMPersistenceFilterService;
import com.telraria.magicbox.authentication.services.SchoolConfigService;
import com.telraria.magicbox.authentication.services.ScormLaunchDataService;
import com.telraria.magicbox.authentication.services.TenantConfigurationService;
import com.telraria.magicbox.authentication.services.TenantModuleConfigurationService;
import com.telraria.magicbox.authentication.services.ValidateTokenService;
import com.telraria.magicbox.home.service.AssessmentDownloadService;
import com.telraria.magicbox.home.service.CollaborationDownloadService;
import com.telraria.magicbox.library.filters.services.FilterService;
import com.telraria.magicbox.library.services.AnalyseAnnotationService;
import com.telraria.magicbox.library.services.AnalyseBookCompletionService;
import com.telraria.magicbox.library.services.BookDownloadStatusService;
import com.telraria.magicbox.library.services.GetUserProviderInfoService;
import com.telraria.magicbox.library.services.ProductThumbnailDownloadService;
import com.telraria.magicbox.library.services.RedeemCodeService;
import com.telraria.magicbox.library.services.SaveUserProviderInfoService;
import com.telraria.magicbox.library.services.UpdateConcurrencyOnProductArchive;
import com.telraria.magicbox.notification.services.NotificationCountService;
import com.telraria.magicbox.notification.services.NotificationReadUnreadService;
import com.telraria.magicbox.notification.services.NotificationSelectAllService;
import com.telraria.magicbox.notification.services.NotificationService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadQuestionsService;
import com.telraria.magicbox.products.services.AssessmentHotspotDownloadService;
import com.telraria.magicbox.products.services.ExploreProductMetaDataUpdateService;
import com.telraria.magicbox.products.services.ProductMetaDataUpdateService;
import com.telraria.magicbox.reader.services.GetAnnotationsService;
import com.telraria.magicbox.reader.services.ReaderAudioDownloadService;
import com.telraria.magicbox.reader.services.ReaderConfigService;
import com.telraria.magicbox.tincan.service.TincanService;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields and no instance state; all three helpers are static, and the only outside value
 * they read is MagicBoxApp.appContext in cancelService.
 */
public class WebManager {

    /**
     * Returns a fresh object on every call, so two calls with the same id never share a service.
     * The switch has no default, so ids without a case return null: for example 0, 14, 24, 40, 42,
     * 56 to 59, negatives, or anything above 61. Callers must check for null before calling
     * getData. Example: getService(9, l) builds ProductCatalogueService(9, l), while
     * getService(14, l) returns null and, having built nothing, never calls l.onServiceBegin.
     */
    public static WebService getService(int taskId, WebServiceListener listener) {
        // Stays null unless one of the cases below matches the id.
        WebService service = null;
        // Java matches a switch by value, not by position, so the order here does not matter: 50
        // sits between 13 and 15, and 60 and 61 come before 52. A new service needs an id that no
        // case uses yet, because a repeated case label does not compile.
        switch (taskId) {
            // Every case passes the received taskId through unchanged, so a built service is
            // handed the same number the caller asked for and later reports it back to the
            // listener.
            case 2:
                service = new TenantConfigurationService(taskId, listener);
                break;
            case 1:
                service = new ForgotPasswordService(taskId, listener);
                break;
            case 6:
                service = new ActivateProductService(taskId, listener);
                break;
            case 4:
                service = new ValidateTokenService(taskId, listener);
                break;
            case 5:
                service = new GetTokenService(taskId, listener);
                break;
            case 7:
                service = new NotificationService(taskId, listener);
                break;
            case 8:
                service = new GetAESKeyService(taskId, listener);
                break;
            case 3:
                service = new TenantModuleConfigurationService(taskId, listener);
                break;
            case 9:
                service = new ProductCatalogueService(taskId, listener);
                break;
            case 10:
                service = new ProductThumbnailDownloadService(taskId, listener);
                break;
            case 11:
                service = new FilterService(taskId, listener);
                break;
            case 12:
                service = new AssessmentHotspotDownloadService(taskId, listener);
                break;
            case 13:
                service = new ProductMetaDataUpdateService(taskId, listener);
                break;
            // Id 50 is listed out of numeric order next to the other assessment hotspot service;
            // moving it would not change which service is built.
            case 50:
                service = new AssessmentHotspotDownloadQuestionsService(taskId, listener);
                break;
            case 15:
                service = new AnalyseBookCompletionService(taskId, listener);
                break;
            case 16:
                service = new AnalyseAnnotationService(taskId, listener);
                break;
            case 17:
                service = new NotificationCountService(taskId, listener);
                break;
            case 18:
                service = new NotificationReadUnreadService(taskId, listener);
                break;
            case 19:
                service = new TincanService(taskId, listener);
                break;
            case 20:
                service = new CleverLoginService(taskId, listener);
                break;
            case 21:
                service = new GetUserProviderInfoService(taskId, listener);
                break;
            case 22:
                service = new SaveUserProviderInfoService(taskId, listener);
                break;
            case 23:
                service = new GetAnnotationsService(taskId, listener);
                break;
            case 25:
                service = new ReaderConfigService(taskId, listener);
                break;
            case 26:
                service = new BookDownloadStatusService(taskId, listener);
                break;
            case 27:
                service = new MyResourcesCatalogueService(taskId, listener);
                break;
            case 28:
                service = new SSOLoginService(taskId, listener);
                break;
            case 29:
                service = new AssessmentDownloadService(taskId, listener);
                break;
            case 30:
                service = new CollaborationDownloadService(taskId, listener);
                break;
            case 31:
                service = new SSOValidateUserService(taskId, listener);
                break;
            case 32:
                service = new ReaderAudioDownloadService(taskId, listener);
                break;
            case 33:
                service = new SchoolConfigService(taskId, listener);
                break;
            case 34:
                service = new CompanyNameConfigurationService(taskId, listener);
                break;
            case 35:
                service = new GoogleClassroomSsoService(taskId, listener);
                break;
            case 36:
                service = new NotificationSelectAllService(taskId, listener);
                break;
            case 37:
                service = new ScormLaunchDataService(taskId, listener);
                break;
            case 38:
                service = new ExternalLinksService(taskId, listener);
                break;
            case 39:
                service = new AddFavoriteService(taskId, listener);
                break;
            case 41:
                service = new ExploreSearchProductService(taskId, listener);
                break;

            // Ids 40 and 42 have no case between 39 and 43, so requesting either returns null.
            case 43:
                service=new ActivateLibraryProductService(taskId, listener);
                break;

            case 44:
                service=new GetUserProductFilterService(taskId, listener);
                break;
            case 45:
                service=new ProductCatalogueLibraryNewService(taskId, listener);
                break;
            case 46:
                service = new ExploreProductMetaDataUpdateService(taskId, listener);
                break;

            case 47:
                service = new ClassLinkLoginService(taskId, listener);
                break;

            case 48:
                service = new CleverLoginTokenService(taskId, listener);
                break;

            case 49:
                service = new SamlLoginService(taskId, listener);
                break;

            case 51:
                service = new LTILoginService(taskId, listener);
                break;

            // Ids 60 and 61 appear here, ahead of 52 to 55, while 56 to 59 have no case at all.
            case 60:
                service = new MobyReadService(taskId, listener);
                break;
            case 61:
                service = new HeartBeatService(taskId, listener);
                break;
            case 52:
                service = new UpdateConcurrencyOnProductArchive(taskId, listener);
                break;
            case 53:
                service = new RedeemCodeService(taskId, listener);
                break;

            case 54:
                service =new GetDRMPersistentFilterService(taskId, listener);
                break;
            case 55:
                service =new SaveDRMPersistenceFilterService(taskId, listener);
                break;

        }

        // A null result means the id had no case. A non-null one has already run the WebService
        // constructor and, when a listener was given, has already reported onServiceBegin for this
        // id.
        return service;
    }


    /**
     * Creates a new empty HashMap on each call, so one caller's additions never show up in another
     * caller's map. This method supplies no headers of its own.
     */
    public static Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /**
     * Cancels by the decimal text of the id, the same conversion WebService uses for its tag. For
     * example, taskId 29 becomes "29", so every request filed under that tag is targeted, however
     * many services were built with that id. A new AppHttpClient is built on each call instead of
     * a kept one, and nothing is returned, so the caller cannot tell whether any request matched.
     */
    public static void cancelService(int taskId) {
        // Reads the shared application context at call time.
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        appHttpClient.cancelRequests(String.valueOf(taskId));
    }
}
