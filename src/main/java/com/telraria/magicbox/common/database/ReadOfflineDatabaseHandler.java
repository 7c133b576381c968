/*
 * Keeps assessment hotspot rows and caller-built TinCan statements in one SQLite database.
 * getInstance hands out a single handler, and every public method synchronizes on it, so reads and
 * writes never interleave. Assessments are written in batches inside a transaction, read back per
 * product as JSON objects sorted by page, and deleted per product.
 */
package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.assessment.utils.AssessmentVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What the reader keeps offline: the assessments placed in the books and the TinCan statements
 * waiting to be sent.
 */
public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReadOffline.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ASSESSMENTS = "ProductAssessmentsHotSpot";
    private static final String TABLE_TINCAN = "ProductTincanInformation";

    /**
     * Shared handler; getInstance replaces it when a different application context arrives.
     */
    private static ReadOfflineDatabaseHandler instance;

    private final Context context;

    private ReadOfflineDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized ReadOfflineDatabaseHandler getInstance(Context context) {
        // Comparing application contexts lets callers passing different activities of one app
        // share a single handler.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new ReadOfflineDatabaseHandler(appContext);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three-column primary key is what makes CONFLICT_REPLACE in
        // insertAssessmentsHotSpotInfo overwrite a row instead of duplicating it. pageNum is TEXT,
        // which is why getAssessments casts it.
        db.execSQL("CREATE TABLE " + TABLE_ASSESSMENTS + " (productId TEXT, assessmentId TEXT, questionId TEXT, pageNum TEXT, title TEXT, "
                + "PRIMARY KEY (productId, assessmentId, questionId))");
        db.execSQL("CREATE TABLE " + TABLE_TINCAN + " (TinCanType TEXT, Transaction_ID TEXT, TinCanObject TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, losing stored assessments and unsent TinCan
        // statements, then recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSESSMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TINCAN);
        onCreate(db);
    }

    /**
     * Stores the assessments, each replacing the stored one with the same product, assessment and
     * question ids.
     */
    public synchronized void insertAssessmentsHotSpotInfo(ArrayList<AssessmentVO> assessments) {
        SQLiteDatabase db = getWritableDatabase();
        // If an exception leaves the loop, endTransaction runs without the success mark and rolls
        // back this call's writes. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (AssessmentVO vo : assessments) {
                ContentValues values = new ContentValues();
                values.put("productId", vo.getProductId());
                values.put("assessmentId", vo.getAssessmentId());
                values.put("questionId", vo.getQuestionId());
                values.put("pageNum", vo.getPageNum());
                values.put("title", vo.getTitle());
                // For example, a second ("p1", "a1", "q1") row overwrites the first one's pageNum
                // and title.
                db.insertWithOnConflict(TABLE_ASSESSMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the product's assessments (assessmentId, questionId, pageNum, title) by page.
     */
    public synchronized ArrayList<JSONObject> getAssessments(String productId) {
        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        // The integer cast sorts pages numerically: "9" before "10", where text order would put
        // "10" first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT assessmentId, questionId, pageNum, title FROM " + TABLE_ASSESSMENTS
                + " WHERE productId = ? ORDER BY CAST(pageNum AS INTEGER), assessmentId, questionId", new String[]{productId});
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                // Indexes 0 to 3 follow the SELECT list, so column names become JSON keys. With
                // org.json, putting a null value leaves that key out of the row.
                for (int i = 0; i < 4; i++)
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                rows.add(row);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so callers need not handle JSONException.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public synchronized void deleteAssessmentsData(String productId) {
        // Removes every assessment row of this product and no others. It does nothing when the
        // product has none.
        getWritableDatabase().delete(TABLE_ASSESSMENTS, "productId = ?", new String[]{productId});
    }

    /**
     * Runs the given insert of a TinCan statement into ProductTincanInformation.
     */
    public synchronized void insertInTincan(String sql) {
        // The caller supplies the complete statement, which runs as given, outside any
        // transaction.
        getWritableDatabase().execSQL(sql);
    }
}
