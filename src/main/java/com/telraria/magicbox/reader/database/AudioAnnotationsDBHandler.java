/*
 * Keeps one SQLite helper per application context over two tables of page audio, the user's and
 * the teachers', each row a product, a page and a file path. Only clearing a product's rows is
 * done here; both tables have the same columns.
 */
package com.telraria.magicbox.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The audio recorded on a book's pages: the user's own recordings and those shared by teachers.
 */
public class AudioAnnotationsDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "AudioAnnotations.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_AUDIO = "AudioAnnotations";
    private static final String TABLE_TEACHER_AUDIO = "TeacherAudioAnnotations";

    private static AudioAnnotationsDBHandler instance;

    private final Context context;

    private AudioAnnotationsDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized AudioAnnotationsDBHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared by reference; a different one replaces the shared
        // helper, and otherwise every caller gets the same object.
        if (instance == null || instance.context != appContext)
            instance = new AudioAnnotationsDBHandler(appContext);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or index, so the same product, page and path can be stored more than
        // once; the clear methods remove every copy.
        db.execSQL("CREATE TABLE " + TABLE_AUDIO + " (productID TEXT, pageID TEXT, audioPath TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TEACHER_AUDIO + " (productID TEXT, pageID TEXT, audioPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, losing all stored rows, before creating them
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEACHER_AUDIO);
        onCreate(db);
    }

    /**
     * Removes the user's recordings of the product.
     */
    public synchronized void clearData(String productID) {
        // Opens the database on first use, which runs onCreate then; a product with no rows
        // deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE_AUDIO, "productID = ?", new String[]{productID});
    }

    /**
     * Removes the teachers' recordings of the product.
     */
    public synchronized void clearTeacherAudioData(String productID) {
        getWritableDatabase().delete(TABLE_TEACHER_AUDIO, "productID = ?", new String[]{productID});
    }
}
