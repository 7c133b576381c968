/*
 * Builds the web-service address strings the app calls for one tenant host. The constructor first
 * reads the persisted HTTPS flag to pick the scheme and form BASE_URL. It then derives each
 * endpoint by appending a path and, often, a query string ending in "=" or "?", to which callers
 * append the parameter value. A few entries carry no scheme or host at all. Two draw their appId
 * from stored tenant configuration or, failing that, from TenantManager. Instances come only from
 * getInstance, since the constructor is private, and each setter changes a single field.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;

public class WebConstant implements StaticWebConstants {
    /**
     * Starts as http and is reassigned by the constructor's HTTPS check; the scheme chosen there
     * is reused for addresses not built from BASE_URL.
     */
    public  String PROTOCOL = "http";
    public String BASE_URL;
    public  String URL_LOGIN;
    public  String URL_FORGOT_PASSWORD;
    public  String URL_TENANT_CONFIGURATION;
    public  String URL_COMPANY_NAME_CONFIGURATION;
    public  String URL_TENANT_MODULE_CONFIGURATION;
    public  String URL_VALIDATE_TOKEN;
    public  String URL_GET_TOKEN;
    public  String URL_ACTIVATE_PRODUCT;
    public  String URL_AES_KEY;
    public  String URL_PUBLISHER_VIEW;
    public  String URL_PRODUCT_CATALOGUE;
    public  String URL_GET_NOTIFICATION;
    public  String URL_GET_NOTIFICATION_COUNT;
    public String URL_GET_NOTIFICATION_READ_UNREAD;
    public String URL_GET_FILTER;
    public String URL_ASSESSMENT_HOTSPOT_DOWNLOAD;
    public String URL_ASSESSMENT;
    public String URL_READER_THEME_DOWNLOAD;
    public String URL_MY_RESOURCES;
    public String URL_ANALYSE_BOOK_COMPLETION;
    public String URL_ANALYSE_ANNOTATION;
    public String URL_TIN_CAN_WEB_SERVICE;
    /**
     * The constructor never assigns this field, so it stays null until setURL_ASSIGNMENT is
     * called.
     */
    public String URL_ASSIGNMENT;
    public String URL_PROFILE_IMAGE_UPLOAD_PATH;
    public String URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH;
    public String URL_ADMIN ;
    public String EXT_RESOURCE_LAUNCH_PATH ;
    public String URL_POWERED_BY ;
    public String URL_GOTO_ADMIN;
    public String URL_GET_USER_PROVIDER_INFO;
    public String URL_SAVE_USER_PROVIDER_INFO;
    public String URL_GET_ANNOTATIONS;
    public String URL_SYNC_ANNOTATIONS;
    public String URL_READER_CONFIG ;
    public String URL_BOOK_DOWNLOAD_STATUS;
    public String URL_LTI_TOOL_LAUNCH;
    public String URL_ASSESSMENT_DOWNLOAD;
    public String URL_COLLABORATION_RELEASE_CHECK;
    public String URL_ASSIGNMENT_LAUNCH;
    public String URL_ASSESSMENT_IMAGE_UPLOAD_PATH;
    public String URL_GET_NUCLEI_LISTING;
    public String URL_SSO_VALIDATE_USER;
    public String URL_CAMPION_ASSESSMENT_LAUNCH;
    public String  URL_DELETE_AUDIO_FILE;
    public String  URL_UPLOAD_AUDIO_FILE;
    public String  URL_DOWNLOAD_AUDIO_FILE;
    public String  URL_DOWNLOAD_AUDIO_FILE_TEACHER;
    public String URL_SCHOOL_CONFIG;
    public String  URL_SELECT_ALL_NOTIFICATION_READ;
    public String  URL_SCORM_LAUNCH_DATA ;
    public  String URL_EXTERNAL_LINKS;
    public  String URL_DELETE_FAVORITE;
    public  String URL_ADD_FAVORITE;
    public String URL_EXPLORE_SEARCH_PRODUCTS;
    public String URL_FAVORITE_OR_ASSIGNED_PRODUCTS;
    public String URL_GET_USER_FILTER;
    public String URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS;
    public String URL_ARCHIVE_BOOK_RELEASE_CONCURRENCY;
    public String URL_REDEEM_ACCESS_CODE;
    public String URL_DRM_GET_PERSISTENT_FILTER;
    public String URL_DRM_SAVE_PERSISTENT_FILTER;
    public String URL_NON_DRM_SAVE_PERSISTENT_FILTER;
    public String URL_GET_MOBY_READ;
    public String URL_GET_HEART_BEAT;




    static WebConstant webConstant;

    private WebConstant(String tenantName) {

        BASE_URL = PROTOCOL + "://" + tenantName;
        // Each branch sets PROTOCOL and BASE_URL together, so addresses built later from PROTOCOL,
        // such as URL_PUBLISHER_VIEW and URL_ASSESSMENT, use the same scheme as BASE_URL.
        if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
            BASE_URL = "https://" + tenantName;
            PROTOCOL = "https";
        }else{
        	BASE_URL = "http://" + tenantName;
            PROTOCOL = "http";
        }   


        URL_LOGIN =  "" + BASE_URL;
        // Like most entries, this ends with "=", so the caller appends the value, here a username,
        // to complete the request.
        URL_FORGOT_PASSWORD = BASE_URL + "/services/user/account/forgetpassword.json?username=";
        // An appId saved in the stored tenant configuration wins, and only when it is absent does
        // the id come from TenantManager. The module configuration address below makes the same
        // choice.
        if(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") == null) {
            URL_TENANT_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigInfo.json?appId=" + TenantManager.getInstance().getAppID();
        } else {
            URL_TENANT_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigInfo.json?appId=" + (String) PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId");
        }
        // deviceType is left empty for the caller to fill in.
        URL_COMPANY_NAME_CONFIGURATION = BASE_URL+"/services/configuration/getDeviceConfigInfo.json?deviceType=";

        if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") == null) {
            URL_TENANT_MODULE_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigAppInfo.json?appId=" + TenantManager.getInstance().getAppID();
        } else {
            URL_TENANT_MODULE_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigAppInfo.json?appId=" + (String) PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId");
        }


        URL_VALIDATE_TOKEN = BASE_URL + "/services/secure/authenticate/validateToken.json?token=";
        URL_GET_TOKEN = BASE_URL + "/services/authenticate/getToken.json?version=1";
        URL_ACTIVATE_PRODUCT = BASE_URL + "/services/secure/licensing/accesscode/activation.json";
        URL_AES_KEY = BASE_URL + "/services/encryption/content/database/activate.json";
        // The host comes from TenantManager's server path when that is set, otherwise from the
        // stored tenantPrimaryDomain, so this address can point at a different host than BASE_URL.
        // The tenant query value is the stored login tenantName.
        URL_PUBLISHER_VIEW = PROTOCOL + "://" + (TenantManager.getInstance().getServerPath()==null?(String)PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"):TenantManager.getInstance().getServerPath()) + "/login.htm?tenant=" + PersistenceManager.getUserLoginDetails("tenantName");

        URL_PRODUCT_CATALOGUE = BASE_URL + "/services/catalog/productdetaillist.json";
        // Paging is fixed to start 1 with a page length of 15; the user name is appended.
        URL_GET_NOTIFICATION = BASE_URL + "/services/secure/notification/getusernotifications.json?start=1&pageLength=15&userName=";
        URL_GET_NOTIFICATION_COUNT = BASE_URL + "/services/secure/notification/getNotificationCountDetails.json?token=";
        URL_GET_NOTIFICATION_READ_UNREAD = BASE_URL + "/services/secure/notification/readunreadnotification?token=";
        URL_GET_FILTER = BASE_URL + "/services/common/getFiltersUsingToken.json?token=";
        URL_ASSESSMENT_HOTSPOT_DOWNLOAD= BASE_URL + "/services/assessment/offline/getBookAssignment.json?content_id=";
        // This is a fragment, not a complete address: it begins with the bare tenantName and
        // carries the scheme as a query value. Tracing the earlier example gives
        // "lib.example.org&domainprotocol=https&tenant=".
        URL_ASSESSMENT= tenantName + "&domainprotocol=" + PROTOCOL + "&tenant=";
        URL_READER_THEME_DOWNLOAD = BASE_URL + "/product/downloadReaderThemejsonAndAssets.htm?readerThemeId=";
        URL_MY_RESOURCES = BASE_URL + "/services/catalog/getMyResources.json";
        URL_ANALYSE_BOOK_COMPLETION = BASE_URL + "/services/analytic/v1.0/book-completion/user/";
        URL_ANALYSE_ANNOTATION = BASE_URL + "/services/analytic/v1.0/annotation/user/";
        URL_TIN_CAN_WEB_SERVICE = BASE_URL + "/services/secure/tincanreceiver/insertstatement.json";
        URL_PROFILE_IMAGE_UPLOAD_PATH = BASE_URL + "/upload/uploadprofileimage.htm?tenant=";
        URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH = BASE_URL + "/upload/getprofileimage.htm?tenant=";
        // Built from the bare tenantName without a scheme. URL_ASSIGNMENT_LAUNCH below holds the
        // same text, while URL_CAMPION_ASSESSMENT_LAUNCH uses the same path under BASE_URL.
        URL_ADMIN = tenantName + "/security/users/userlogin.htm?usertoken=";
        EXT_RESOURCE_LAUNCH_PATH = BASE_URL + "/product/launchProduct.htm";
        // A fixed address that depends on neither the tenant nor the HTTPS flag.
        URL_POWERED_BY = "https://www.vendor.example/";
        URL_GOTO_ADMIN = BASE_URL + "/login.htm?tenant=";
        URL_GET_USER_PROVIDER_INFO = BASE_URL + "/services/epl/getUserProviderInfo.json";
        URL_SAVE_USER_PROVIDER_INFO = BASE_URL + "/services/epl/saveUserProviderInfo.json";
        URL_GET_ANNOTATIONS = BASE_URL + "/services/secure/annotation/getannotation";
        URL_SYNC_ANNOTATIONS = BASE_URL + "/services/secure/annotation/syncannotation";
        URL_READER_CONFIG = BASE_URL + "/services/secure/configuration/reader.json?token=";
        URL_BOOK_DOWNLOAD_STATUS = BASE_URL + "/services/catalog/downloadContentStatus.json";
        URL_LTI_TOOL_LAUNCH = BASE_URL + "/ltiConsumerLauncher/ltiLauncher.htm?productid=";
        // deviceType is fixed to android, and the token is appended.
        URL_ASSESSMENT_DOWNLOAD = BASE_URL + "/services/secure/assessment/rendering/get-player-status.json?deviceType=android&token=";
        // A bare path with no host, so the caller must join it to a base address itself. The same
        // holds for the product search, favourite-or-assigned, user filter, redeem and non-DRM
        // filter paths below.
        URL_COLLABORATION_RELEASE_CHECK = "/api/Releases/current";
        URL_ASSIGNMENT_LAUNCH = tenantName + "/security/users/userlogin.htm?usertoken=";
        URL_ASSESSMENT_IMAGE_UPLOAD_PATH= BASE_URL + "/services/assessment/rendering/save-attachment.json?assignmentId=";
        URL_GET_NUCLEI_LISTING= BASE_URL + "/api/Nucleus/getNucleusWithFilter?access_token=";
        URL_SSO_VALIDATE_USER= BASE_URL + "/api/campionsso/security/usercheck.json?username=";
        URL_CAMPION_ASSESSMENT_LAUNCH= BASE_URL + "/security/users/userlogin.htm?usertoken=";
        URL_DELETE_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/delete-page-audio.json?product_id=";
        URL_UPLOAD_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/save-page-audio.json?product_id=";
        URL_DOWNLOAD_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/get-page-audio.json?product_id=";
        URL_DOWNLOAD_AUDIO_FILE_TEACHER = BASE_URL + "/services/secure/reader/resource/get-page-hotspot.json?product_id=";
        URL_SCHOOL_CONFIG = BASE_URL + "/services/configuration/getSchoolConfig.json?userName=";
        URL_SELECT_ALL_NOTIFICATION_READ = BASE_URL + "/services/secure/notification/readAllUnreadNotifications.json?userName=";
        URL_SCORM_LAUNCH_DATA = BASE_URL + "/api/admin/scrom/getLRSDetails.json?userToken=";
        URL_EXTERNAL_LINKS = BASE_URL + "/services/common/getMacDesktopURLUsingToken.json?token=";
        URL_DELETE_FAVORITE = BASE_URL + "/services/secure/favouriteProduct/delete-favourite-product?token=";
        URL_ADD_FAVORITE = BASE_URL + "/services/secure/favouriteProduct/add-update-favourite-product?token=";
        URL_EXPLORE_SEARCH_PRODUCTS = "/services/product/v1.0/es/searchProducts?token=" ;
        URL_FAVORITE_OR_ASSIGNED_PRODUCTS = "/services/product/v1.0/es/searchFavOrAssignedProducts?token=" ;
        URL_GET_USER_FILTER = "/services/product/v1.0/es/getUserProductFilter" ;
        URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS=BASE_URL+"/services/assessment/delivery/getBookAssignmentQuestion.json?content_id=";
        // Ends with "?" rather than "=", so the caller appends whole name=value pairs.
        URL_ARCHIVE_BOOK_RELEASE_CONCURRENCY = BASE_URL + "/api/concurrencymoblie/release-concurrency.json?";
        URL_REDEEM_ACCESS_CODE = "/services/license/v1.0/assignaccesscode?token=";
        URL_DRM_GET_PERSISTENT_FILTER= BASE_URL + "/api/persistentfilter/managelibraryfilterDevice.json";
        URL_DRM_SAVE_PERSISTENT_FILTER= BASE_URL + "/api/persistentfilter/addUpdatemanagelibraryfilterDevice.json";
        URL_NON_DRM_SAVE_PERSISTENT_FILTER = "/services/product/v1.0/es/addUpdateUserProductFilter?token=";
        URL_GET_MOBY_READ = BASE_URL + "/services/getMobyReadDetails.json?token=";
        URL_GET_HEART_BEAT = BASE_URL + "/services/checkHeartbeat.json?token=";



    }

    // A new instance is built on every call; the static field is not updated.
    public static synchronized WebConstant getInstance(String tenantName) {
        if (webConstant == null) {
            return new WebConstant(tenantName);
        } else {
            return new WebConstant(tenantName);
        }

    }

    public String getBASE_URL() {
        return BASE_URL;
    }

    /**
     * Replaces only BASE_URL. Every endpoint derived from it in the constructor keeps the old
     * base, so a new base needs a new instance from getInstance.
     */
    public void setBASE_URL(String BASE_URL) {
        this.BASE_URL = BASE_URL;
    }

    public String getURL_LOGIN() {
        return URL_LOGIN;
    }

    /**
     * Once set, this value is likewise independent of BASE_URL.
     */
    public void setURL_LOGIN(String URL_LOGIN) {
        this.URL_LOGIN = URL_LOGIN;
    }

    public String getURL_ASSIGNMENT() {
        return URL_ASSIGNMENT;
    }

    public void setURL_ASSIGNMENT(String URL_ASSIGNMENT) {
        this.URL_ASSIGNMENT = URL_ASSIGNMENT;
    }

}
