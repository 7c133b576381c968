/*
 * Stores in SQLite the native reader's index of each downloaded ePub: content items (manifest id
 * to path), reading order, table-of-contents entries, one book information row and page texts,
 * plus installed theme rows and each user's annotations. Most insert methods delete what was
 * stored for the same product or user and write the new rows inside one transaction, so an
 * exception partway leaves the old rows in place. getSpinePages joins the reading order with the
 * content items, so both insertSpineData and insertContent must have run for a product before it
 * returns pages. One instance serves each application context, and every method is synchronized on
 * it.
 */
package com.telraria.magicbox.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The native reader's index of each downloaded ePub (content, reading order, table of contents,
 * book information and page text for search), the reader themes installed and the user's
 * annotations fetched by the sync.
 */
public class NativeReaderDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NativeReader.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTENT = "Content";
    private static final String TABLE_SPINE = "Spine";
    private static final String TABLE_TOC = "TOC";
    private static final String TABLE_BOOK_INFO = "BookInfo";
    private static final String TABLE_SEARCH = "SearchData";
    private static final String TABLE_THEME_INFO = "ThemeInfo";
    private static final String TABLE_ANNOTATIONS = "Annotations";

    /**
     * Order matters: the first key becomes the primary key column in onCreate, and getBookInfoData
     * reads columns by index in this order. An existing database gets a new column only through
     * onUpgrade, which runs when DATABASE_VERSION rises.
     */
    private static final String[] BOOK_INFO_KEYS = {"productID", "rendertype", "title", "date", "author", "language",
            "orientation", "contentImageType", "viewtype", "fontstyle", "fontsize", "spreadProperty", "smilHighlight"};

    private static NativeReaderDatabaseHandler instance;

    private final Context context;

    private NativeReaderDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized NativeReaderDatabaseHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context is compared by reference; a different one replaces the shared
        // helper, and otherwise every caller gets the same object.
        if (instance == null || instance.context != appContext)
            instance = new NativeReaderDatabaseHandler(appContext);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CONTENT + " (productID TEXT, contentID TEXT, href TEXT, type TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_SPINE + " (productID TEXT, position INTEGER, idref TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_TOC + " (productID TEXT, position INTEGER, href TEXT, title TEXT, parent1 TEXT, parent2 TEXT, contentID TEXT)");
        // The loop starts at 1 because productID is already written as the primary key, giving
        // "productID TEXT PRIMARY KEY, rendertype TEXT, title TEXT, ..." up to smilHighlight.
        StringBuilder bookInfo = new StringBuilder("CREATE TABLE " + TABLE_BOOK_INFO + " (productID TEXT PRIMARY KEY");
        for (int i = 1; i < BOOK_INFO_KEYS.length; i++)
            bookInfo.append(", ").append(BOOK_INFO_KEYS[i]).append(" TEXT");
        db.execSQL(bookInfo.append(")").toString());
        db.execSQL("CREATE TABLE " + TABLE_SEARCH + " (productID TEXT, contentID TEXT, href TEXT, text TEXT)");
        // themeId is the primary key, so a second insert of the same id is rejected; that is why
        // insertOrUpdateThemeInfoData is told whether the row exists.
        db.execSQL("CREATE TABLE " + TABLE_THEME_INFO + " (themeId INTEGER PRIMARY KEY, version INTEGER, theme INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ANNOTATIONS + " (userName TEXT, productID TEXT, page INTEGER, type TEXT, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table, so all indexes, themes and annotations must be
        // stored again.
        for (String table : new String[]{TABLE_CONTENT, TABLE_SPINE, TABLE_TOC, TABLE_BOOK_INFO, TABLE_SEARCH, TABLE_THEME_INFO, TABLE_ANNOTATIONS})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    /**
     * Stores the user's annotations (notes, highlights) of every product, replacing the user's
     * stored before.
     */
    public synchronized void insertAnnotations(String userName, List<GetAnnotationsResponse.Annotation> annotations) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Every product's rows of this user are removed first, so an empty list leaves the
            // user with no stored annotations.
            db.delete(TABLE_ANNOTATIONS, "userName = ?", new String[]{userName});
            for (GetAnnotationsResponse.Annotation annotation : annotations) {
                ContentValues values = new ContentValues();
                values.put("userName", userName);
                values.put("productID", annotation.productId);
                values.put("page", annotation.page);
                values.put("type", annotation.type);
                values.put("text", annotation.text);
                db.insert(TABLE_ANNOTATIONS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the content items, replacing those stored before for the same products.
     */
    public synchronized void insertContent(ArrayList<ContentInfo> contents) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each product's old rows are deleted once, on its first item. For items of products
            // A, A, B the first A deletes A's old rows, the second A finds A already in the set
            // and keeps the row just written, and B is cleared once; products absent from the list
            // keep their rows.
            HashSet<String> products = new HashSet<String>();
            for (ContentInfo info : contents) {
                if (products.add(info.getProductID()))
                    db.delete(TABLE_CONTENT, "productID = ?", new String[]{info.getProductID()});
                ContentValues values = new ContentValues();
                values.put("productID", info.getProductID());
                values.put("contentID", info.getContentID());
                values.put("href", info.getHref());
                values.put("type", info.getType());
                db.insert(TABLE_CONTENT, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the product's reading order (manifest ids), replacing the one stored before.
     */
    public synchronized void insertSpineData(ArrayList<String> idrefs, String productID) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list clears the product's reading order.
            db.delete(TABLE_SPINE, "productID = ?", new String[]{productID});
            for (int i = 0; i < idrefs.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("productID", productID);
                // The 0-based list index is stored as the position, and getSpinePages sorts by it
                // to give the reading order back.
                values.put("position", i);
                values.put("idref", idrefs.get(i));
                db.insert(TABLE_SPINE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the paths (from the book's folder) of the product's pages in reading order.
     */
    public synchronized ArrayList<String> getSpinePages(String productID) {
        ArrayList<String> pages = new ArrayList<String>();
        // An inner join: a spine id with no content row of the same product is left out of the
        // result rather than returned as null.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT c.href FROM " + TABLE_SPINE + " s JOIN " + TABLE_CONTENT
                + " c ON c.productID = s.productID AND c.contentID = s.idref WHERE s.productID = ? ORDER BY s.position",
                new String[]{productID});
        try {
            while (cursor.moveToNext())
                pages.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return pages;
    }

    /**
     * Stores the table-of-contents entries in the given order, replacing those stored before for
     * the same products.
     */
    public synchronized void insertTOCData(ArrayList<TOCDataBean> entries) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            HashSet<String> products = new HashSet<String>();
            // Old rows are deleted per product on its first entry, as in insertContent.
            for (int i = 0; i < entries.size(); i++) {
                TOCDataBean entry = entries.get(i);
                if (products.add(entry.getProductID()))
                    db.delete(TABLE_TOC, "productID = ?", new String[]{entry.getProductID()});
                ContentValues values = new ContentValues();
                values.put("productID", entry.getProductID());
                // Position is the index in the whole list, not within one product: with three
                // entries of A then two of B, B's positions are 3 and 4. Entries of a product
                // still keep their order.
                values.put("position", i);
                values.put("href", entry.getHref());
                values.put("title", entry.getTitle());
                values.put("parent1", entry.getParent1());
                values.put("parent2", entry.getParent2());
                values.put("contentID", entry.getContentID());
                db.insert(TABLE_TOC, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the book information under its "productID", replacing the one stored before.
     */
    public synchronized void insertBookInfo(HashMap<String, String> bookInfo) {
        ContentValues values = new ContentValues();
        // A key missing from the map is stored as NULL.
        for (String key : BOOK_INFO_KEYS)
            values.put(key, bookInfo.get(key));
        // CONFLICT_REPLACE deletes the row with the same productID and writes the new one whole,
        // so a column left out now becomes NULL rather than keeping its old value.
        getWritableDatabase().insertWithOnConflict(TABLE_BOOK_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the product's stored book information, or null when it has none.
     */
    public synchronized BookInfoDataBean getBookInfoData(String productID) {
        // Columns are asked for in BOOK_INFO_KEYS order, so cursor column i belongs to key i in
        // the loop below.
        Cursor cursor = getReadableDatabase().query(TABLE_BOOK_INFO, BOOK_INFO_KEYS, "productID = ?", new String[]{productID}, null, null, null);
        try {
            // The primary key allows at most one row per product; none gives null.
            if (!cursor.moveToFirst())
                return null;
            HashMap<String, String> info = new HashMap<String, String>();
            for (int i = 0; i < BOOK_INFO_KEYS.length; i++)
                info.put(BOOK_INFO_KEYS[i], cursor.getString(i));
            return new BookInfoDataBean(info);
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the product's page texts, replacing those stored before.
     */
    public synchronized void insertProductSearchData(ArrayList<SearchDATFileDataBean> pages, String productID) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The product's texts are replaced as a whole; an empty list clears them.
            db.delete(TABLE_SEARCH, "productID = ?", new String[]{productID});
            for (SearchDATFileDataBean page : pages) {
                ContentValues values = new ContentValues();
                values.put("productID", productID);
                values.put("contentID", page.getContentID());
                values.put("href", page.getHref());
                values.put("text", page.getText());
                db.insert(TABLE_SEARCH, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Records an installed reader theme: a new row when exists is false, else the stored row is
     * updated.
     */
    public synchronized void insertOrUpdateThemeInfoData(int themeId, int version, int theme, boolean exists) {
        ContentValues values = new ContentValues();
        values.put("themeId", themeId);
        values.put("version", version);
        values.put("theme", theme);
        // exists has to match the stored rows: true with no stored row updates nothing, and false
        // with a stored row makes the insert fail on the primary key. checkForThemeExists gives
        // the value to pass.
        if (exists)
            getWritableDatabase().update(TABLE_THEME_INFO, values, "themeId = ?", new String[]{String.valueOf(themeId)});
        else
            getWritableDatabase().insert(TABLE_THEME_INFO, null, values);
    }

    public synchronized boolean checkForThemeExists(int themeId) {
        Cursor cursor = getReadableDatabase().query(TABLE_THEME_INFO, new String[]{"themeId"}, "themeId = ?",
                new String[]{String.valueOf(themeId)}, null, null, null);
        try {
            // True when at least one row has this id.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the ids of the reader themes installed.
     */
    public synchronized ArrayList<Integer> checkThemeDownloadStatus() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // No ORDER BY is given, so the order of the ids is whatever SQLite returns.
        Cursor cursor = getReadableDatabase().query(TABLE_THEME_INFO, new String[]{"themeId"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext())
                ids.add(cursor.getInt(0));
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Removes the product's index: content, reading order, table of contents, book information
     * and page texts.
     */
    public synchronized void clearData(String productID) {
        SQLiteDatabase db = getWritableDatabase();
        // Themes and annotations are not keyed by product and are left as they are. The deletes
        // run outside a transaction, so an exception partway leaves some tables cleared and others
        // not.
        for (String table : new String[]{TABLE_CONTENT, TABLE_SPINE, TABLE_TOC, TABLE_BOOK_INFO, TABLE_SEARCH})
            db.delete(table, "productID = ?", new String[]{productID});
    }
}
