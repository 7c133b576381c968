/*
 * Checks the URLs WebConstant builds from a host plus values in three SharedPreferences files: the
 * HTTPS flag, the app id with the primary domain, and the tenant name. With all of them stored,
 * URLs use https, the stored app id and the primary domain for the publisher view. With only a
 * server path stored, the test expects http, the package name as app id, and the server path with
 * a literal "null" tenant.
 */
package com.telraria.magicbox.common.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebConstantTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void httpsTenantWithStoredAppId() {
        // commit writes synchronously, so the values exist before getInstance reads them.
        context.getSharedPreferences("tenant_details", Context.MODE_PRIVATE).edit().putBoolean("httpsEnabled", true).commit();
        context.getSharedPreferences("app_tenant_config", Context.MODE_PRIVATE).edit()
                .putString("appId", "school-app").putString("tenantPrimaryDomain", "admin.school.test").commit();
        context.getSharedPreferences("user_login_details", Context.MODE_PRIVATE).edit().putString("tenantName", "demo").commit();

        WebConstant constant = WebConstant.getInstance("127.0.0.1:8080");

        assertEquals("https://127.0.0.1:8080", constant.getBASE_URL());
        assertEquals("https://127.0.0.1:8080/services/configuration/getDeviceConfigInfo.json?appId=school-app", constant.URL_TENANT_CONFIGURATION);
        assertEquals("https://127.0.0.1:8080/services/configuration/getDeviceConfigAppInfo.json?appId=school-app", constant.URL_TENANT_MODULE_CONFIGURATION);
        // The assessment value is the bare host with protocol and an empty tenant parameter, even
        // though a tenant name is stored.
        assertEquals("127.0.0.1:8080&domainprotocol=https&tenant=", constant.URL_ASSESSMENT);
        assertEquals("https://admin.school.test/login.htm?tenant=demo", constant.URL_PUBLISHER_VIEW);
        assertEquals("https://127.0.0.1:8080/services/authenticate/getToken.json?version=1", constant.URL_GET_TOKEN);
    }

    @Test
    public void httpTenantFallsBackToTheBuildsAppIdAndTheTenantServer() {
        context.getSharedPreferences("tenant_details", Context.MODE_PRIVATE).edit().putString("serverPath", "server.school.test").commit();

        WebConstant constant = WebConstant.getInstance("127.0.0.1:8080");

        assertEquals("http://127.0.0.1:8080", constant.getURL_LOGIN());
        assertEquals("http://127.0.0.1:8080/services/configuration/getDeviceConfigInfo.json?appId=com.telraria.magicbox", constant.URL_TENANT_CONFIGURATION);
        assertEquals("127.0.0.1:8080&domainprotocol=http&tenant=", constant.URL_ASSESSMENT);
        assertEquals("http://server.school.test/login.htm?tenant=null", constant.URL_PUBLISHER_VIEW);
    }
}
