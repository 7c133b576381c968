package com.telraria.magicbox.reader.activities;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.Gson;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ExternalLinksAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fills the resources screen's list (ResourcesTabsActivityTemp.listViewAssessments) for the tab
 * chosen. The rows listed become the reader's assessmentData, which a tap on a row reads.
 */
public class ReaderMenuHelper1 {

    /** The book's assessments kept offline (assessmentId, questionId, pageNum, title). */
    public static void setAssessmentOption(ReaderLaunchActivity readerAct) {
        readerAct.assessmentData = ReadOfflineDatabaseHandler.getInstance(readerAct).getAssessments(readerAct.productID);
        AssessmentAdapter adapter = ResourcesTabsActivityTemp.assessmentsListViewAdapter;
        show(readerAct.assessmentData.size(), adapter != null ? adapter : new AssessmentAdapter(readerAct));
    }

    /**
     * The book's resources of the category ("Text", "Image", ... as the book's resources.json
     * names them): all of them when isAll, else only the teacher's when isTeacher, else only
     * those not kept for teachers.
     */
    public static void setTextDataOption(ReaderLaunchActivity readerAct, int menuOption, String category, boolean isAll, boolean isTeacher) {
        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject resource : readerAct.resourceData) {
            boolean forTeacher = resource.optBoolean("teacher");
            if (resource.optString("type").equalsIgnoreCase(category) && (isAll || forTeacher == isTeacher))
                rows.add(resource);
        }
        showRows(readerAct, rows);
    }

    /** The links of the stored external links answer (38). */
    public static void setExternalLinksOption(ReaderLaunchActivity readerAct) {
        ArrayList<ExternalLinksResponse.MenuNameAndUrl> links = new ArrayList<ExternalLinksResponse.MenuNameAndUrl>();
        String json = PersistenceManager.getExternalLinks();
        if (!json.equals("")) {
            ExternalLinksResponse answer = new Gson().fromJson(json, ExternalLinksResponse.class);
            if (answer.userTypeUrlLinkSrvRes != null && answer.userTypeUrlLinkSrvRes.menuNameAndUrl != null)
                links = answer.userTypeUrlLinkSrvRes.menuNameAndUrl;
        }
        ResourcesTabsActivityTemp.externalLinksAdapter = new ExternalLinksAdapter(readerAct, links);
        show(links.size(), ResourcesTabsActivityTemp.externalLinksAdapter);
    }

    public static void setBookmarksOption(ReaderLaunchActivity readerAct) {
        showRows(readerAct, annotations(readerAct, "bookmark"));
    }

    public static void setHighlightOption(ReaderLaunchActivity readerAct) {
        showRows(readerAct, annotations(readerAct, "highlight"));
    }

    public static void setNotesOption(ReaderLaunchActivity readerAct) {
        showRows(readerAct, annotations(readerAct, "note"));
    }

    /**
     * The user's synced annotations (HomeActivity.syncAnnotations) of this book and type, each as
     * a row of its text (title) and page (pageNum).
     */
    private static ArrayList<JSONObject> annotations(ReaderLaunchActivity readerAct, String type) {
        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        String json = readerAct.getSharedPreferences(PersistenceConstants.KEY_ANNOTATIONS, Context.MODE_PRIVATE)
                .getString(PersistenceManager.getLoginDetails("userName"), "[]");
        try {
            JSONArray all = new JSONArray(json);
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (type.equals(a.optString("type")) && String.valueOf(readerAct.productID).equals(a.optString("productId")))
                    rows.add(new JSONObject().put("title", a.optString("text")).put("pageNum", a.optString("page")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rows;
    }

    private static void showRows(ReaderLaunchActivity readerAct, ArrayList<JSONObject> rows) {
        readerAct.assessmentData = rows;
        ResourcesTabsActivityTemp.textsListViewAdapter = new ReaderTextAdapter(readerAct, rows);
        show(rows.size(), ResourcesTabsActivityTemp.textsListViewAdapter);
    }

    private static void show(int count, ListAdapter adapter) {
        ResourcesTabsActivityTemp.listViewAssessments.setAdapter(adapter);
        ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
}
