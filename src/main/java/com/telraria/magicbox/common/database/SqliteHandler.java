package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The app's database: the products table (one column per BookData field, named as the field),
 * the products' filter values and the per-user extra data (whether the user downloaded a product).
 * The user's products are the rows whose ids are among the signed-in user's assigned ids.
 */
public class SqliteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MagicBox.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PRODUCTS = "Products";
    private static final String TABLE_PRODUCT_FILTERS = "ProductFilters";
    private static final String TABLE_USER_EXTRA_DATA = "ProductUserExtraData";

    private static final ArrayList<Field> COLUMNS = new ArrayList<Field>();

    static {
        for (Field field : BookData.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.getType() == Bitmap.class)
                continue;
            field.setAccessible(true);
            COLUMNS.add(field);
        }
    }

    private static SqliteHandler instance;

    private final Context context;
    private final Gson gson = new Gson();
    private ArrayList<String> filterQueryArgs = new ArrayList<String>();

    private SqliteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * @return the handler of the given context's application, made on first use.
     */
    public static synchronized SqliteHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new SqliteHandler(appContext);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_PRODUCTS + " (");
        for (Field field : COLUMNS) {
            Class<?> type = field.getType();
            sql.append(field.getName()).append(type == String.class || List.class.isAssignableFrom(type) ? " TEXT" : " INTEGER");
            sql.append(field.getName().equals("bookID") ? " PRIMARY KEY, " : ", ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(")").toString());
        db.execSQL("CREATE TABLE " + TABLE_PRODUCT_FILTERS + " (productId TEXT, filterName TEXT, filterValue TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_USER_EXTRA_DATA + " (productId TEXT, userName TEXT, downloaded TEXT, PRIMARY KEY (productId, userName))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_FILTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_EXTRA_DATA);
        onCreate(db);
    }

    private ContentValues toValues(BookData bd) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : COLUMNS) {
                Object value = field.get(bd);
                String name = field.getName();
                if (value == null)
                    values.putNull(name);
                else if (value instanceof String)
                    values.put(name, (String) value);
                else if (value instanceof Integer)
                    values.put(name, (Integer) value);
                else if (value instanceof Boolean)
                    values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Date)
                    values.put(name, ((Date) value).getTime());
                else
                    values.put(name, gson.toJson(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private BookData fromCursor(Cursor cursor) {
        BookData bd = new BookData();
        try {
            for (Field field : COLUMNS) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive())
                        field.set(bd, null);
                } else if (type == String.class) {
                    field.set(bd, cursor.getString(index));
                } else if (type == int.class) {
                    field.setInt(bd, cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bd, cursor.getInt(index) != 0);
                } else if (type == Date.class) {
                    field.set(bd, new Date(cursor.getLong(index)));
                } else {
                    field.set(bd, gson.fromJson(cursor.getString(index), field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return bd;
    }

    /**
     * Replaces the product's filter rows with the values of whichever filter lists it carries.
     */
    private void writeFilters(SQLiteDatabase db, BookData bd) {
        db.delete(TABLE_PRODUCT_FILTERS, "productId = ?", new String[]{bd.bookID});
        List<?>[] lists = {bd.filterArray, bd.filterArrayMyResources, bd.filterLibraryArray, bd.filterExploreArray};
        for (List<?> list : lists) {
            if (list == null)
                continue;
            for (JsonElement element : gson.toJsonTree(list).getAsJsonArray()) {
                JsonObject filter = element.getAsJsonObject();
                if (!filter.has("filterName") || !filter.has("filterValues"))
                    continue;
                for (JsonElement value : filter.getAsJsonArray("filterValues")) {
                    ContentValues row = new ContentValues();
                    row.put("productId", bd.bookID);
                    row.put("filterName", filter.get("filterName").getAsString());
                    row.put("filterValue", value.getAsString());
                    db.insert(TABLE_PRODUCT_FILTERS, null, row);
                }
            }
        }
    }

    /**
     * Writes the product as given, replacing any stored row of the same id.
     */
    public synchronized void insertProduct(BookData bd) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.insertWithOnConflict(TABLE_PRODUCTS, null, toValues(bd), SQLiteDatabase.CONFLICT_REPLACE);
            writeFilters(db, bd);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the product's stored row. The content version is the version of the content on the
     * device: a state update (isCatalogueRefresh false) leaves it as stored. A catalogue refresh
     * (true) takes it from bd, except for an extracted product whose stored version differs: that
     * keeps its version and records bd's as newContentVersion, which the open prompts compare. A
     * refresh of an extracted product keeps the stored extraction state, local path and progress
     * (the download state is the device's). A refresh without a downloadedTimeStamp keeps the
     * stored one.
     */
    public synchronized void updateProduct(BookData bd, boolean isCatalogueRefresh) {
        BookData stored = getBookData(bd.bookID);
        if (stored == null)
            return;
        ContentValues values = toValues(bd);
        if (!isCatalogueRefresh) {
            values.remove("contentVersion");
        } else {
            if (stored.isProductExtracted()) {
                values.remove("isProductExtracted");
                values.remove("productLocalPath");
                values.remove("progress");
            }
            if (stored.isProductExtracted() && stored.contentVersion != null && !stored.contentVersion.equals(bd.contentVersion)) {
                values.put("contentVersion", stored.contentVersion);
                values.put("newContentVersion", bd.contentVersion);
            } else {
                values.put("newContentVersion", "");
            }
            if (bd.downloadedTimeStamp == null)
                values.remove("downloadedTimeStamp");
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.update(TABLE_PRODUCTS, values, "bookID = ?", new String[]{bd.bookID});
            writeFilters(db, bd);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the refreshed metadata and versions of the product as bd holds them.
     */
    public synchronized void updateProductMetaData(BookData bd) {
        ContentValues values = new ContentValues();
        values.put("metaData", bd.metaData);
        values.put("contentVersion", bd.contentVersion);
        values.put("newContentVersion", bd.newContentVersion == null ? "" : bd.newContentVersion);
        values.put("forceUpdate", bd.forceUpdate);
        values.put("readerThemeId", bd.readerThemeId);
        values.put("readerThemeVersion", bd.readerThemeVersion);
        values.put("offlineDays", bd.offlineDays);
        getWritableDatabase().update(TABLE_PRODUCTS, values, "bookID = ?", new String[]{bd.bookID});
    }

    /**
     * Marks the product as used now; the recent sort orders by this time.
     */
    public synchronized void updateDate(BookData bd) {
        bd.lastModified = new Date();
        ContentValues values = new ContentValues();
        values.put("lastModified", bd.lastModified.getTime());
        getWritableDatabase().update(TABLE_PRODUCTS, values, "bookID = ?", new String[]{bd.bookID});
    }

    public synchronized void updateThumbnailVersion(BookData bd) {
        ContentValues values = new ContentValues();
        values.put("ThumbnailVersion", bd.ThumbnailVersion);
        getWritableDatabase().update(TABLE_PRODUCTS, values, "bookID = ?", new String[]{bd.bookID});
    }

    /**
     * @return the stored product, or null when there is none.
     */
    public synchronized BookData getBookData(String bookID) {
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS, null, "bookID = ?", new String[]{bookID}, null, null, null);
        try {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private HashMap<String, BookData> getProducts(String selection, String[] args) {
        HashMap<String, BookData> products = new HashMap<String, BookData>();
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                BookData bd = fromCursor(cursor);
                products.put(bd.bookID, bd);
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    /**
     * @return the stored products among the user's assigned ids, in the assigned order.
     */
    public synchronized ArrayList<BookData> getAllProductsForLoginedUser() {
        HashMap<String, BookData> products = getProducts(null, null);
        ArrayList<BookData> list = new ArrayList<BookData>();
        for (String id : new LinkedHashSet<String>(MagicBoxApp.loginDetails.getAssignedBookIds())) {
            if (products.containsKey(id))
                list.add(products.get(id));
        }
        return list;
    }

    /**
     * Builds the SQL condition of the applied filters (AppConstants.selectedFiltersList): a
     * product matches when, for every filter with values chosen, it has one of those values. The
     * values are kept as the condition's arguments.
     *
     * @return the condition to append to a products query, or "" when no filter is applied.
     */
    public synchronized String getFilterQueryString() {
        filterQueryArgs = new ArrayList<String>();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, ArrayList<String>> filter : AppConstants.selectedFiltersList.entrySet()) {
            if (filter.getValue() == null || filter.getValue().isEmpty())
                continue;
            query.append(" AND bookID IN (SELECT productId FROM " + TABLE_PRODUCT_FILTERS + " WHERE filterName = ? AND filterValue IN (");
            filterQueryArgs.add(filter.getKey());
            for (int i = 0; i < filter.getValue().size(); i++) {
                query.append(i == 0 ? "?" : ", ?");
                filterQueryArgs.add(filter.getValue().get(i));
            }
            query.append("))");
        }
        return query.toString();
    }

    /**
     * @return the ids the library shows: the user's assigned products that are stored, with the
     * applied filters and, once the resources tab is in use, only class resources
     * (isAvlToTeachers 0) for RESOURCE 0 or only teacher resources otherwise.
     */
    public synchronized ArrayList<String> getDisplayProductIds() {
        String selection = "1 = 1";
        if (AppConstants.resourcesTab)
            selection += AppConstants.RESOURCE == 0 ? " AND isAvlToTeachers = 0" : " AND isAvlToTeachers <> 0";
        selection += getFilterQueryString();
        HashSet<String> found = new HashSet<String>();
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS, new String[]{"bookID"}, selection,
                filterQueryArgs.toArray(new String[0]), null, null, null);
        try {
            while (cursor.moveToNext())
                found.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        ArrayList<String> ids = new ArrayList<String>();
        for (String id : MagicBoxApp.loginDetails.getAssignedBookIds()) {
            if (found.contains(id) && !ids.contains(id))
                ids.add(id);
        }
        return ids;
    }

    /**
     * @return for each stored product not assigned to the user, "expiryDate,localPath", the path
     * being the text "null" when there is none.
     */
    public synchronized Map<String, String> getAllNonAssignedProductsFromDB() {
        HashSet<String> assigned = new HashSet<String>(MagicBoxApp.loginDetails.getAssignedBookIds());
        HashMap<String, String> result = new HashMap<String, String>();
        for (BookData bd : getProducts(null, null).values()) {
            if (assigned.contains(bd.bookID))
                continue;
            String path = bd.productLocalPath == null || bd.productLocalPath.equals("") ? "null" : bd.productLocalPath;
            result.put(bd.bookID, bd.SUBExpiryDate + "," + path);
        }
        return result;
    }

    public synchronized void deleteProductFromProductsTable(String bookID) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PRODUCTS, "bookID = ?", new String[]{bookID});
        db.delete(TABLE_PRODUCT_FILTERS, "productId = ?", new String[]{bookID});
    }

    private String getColumn(String bookID, String column) {
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS, new String[]{column}, "bookID = ?", new String[]{bookID}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the product's stored (encrypted) content key, or "" when it has none.
     */
    public synchronized String getAESKey(String bookID) {
        String key = getColumn(bookID, "contentAesKey");
        return key == null ? "" : key;
    }

    public synchronized String getlaunchToolId(String bookID) {
        return getColumn(bookID, "launchToolId");
    }

    /**
     * @return the product's "offlineDays" as stored and its "downloadedTimestamp" ("" when none).
     */
    public synchronized HashMap<String, String> getConcurrencyData(String bookID) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("offlineDays", getColumn(bookID, "offlineDays"));
        String timestamp = getColumn(bookID, "downloadedTimeStamp");
        data.put("downloadedTimestamp", timestamp == null ? "" : timestamp);
        return data;
    }

    /**
     * Records whether the user has the product downloaded ("true") or archived ("false").
     */
    public synchronized void insertProductUserExtraData(BookData bd, String userName, String downloaded) {
        ContentValues values = new ContentValues();
        values.put("productId", bd.bookID);
        values.put("userName", userName == null ? "" : userName);
        values.put("downloaded", downloaded);
        getWritableDatabase().insertWithOnConflict(TABLE_USER_EXTRA_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the ids of the products the user has downloaded.
     */
    public synchronized ArrayList<String> getDownloadedProductIDFromUserExtraData(String userName) {
        ArrayList<String> ids = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(TABLE_USER_EXTRA_DATA, new String[]{"productId"},
                "userName = ? AND downloaded = ?", new String[]{userName == null ? "" : userName, "true"}, null, null, null);
        try {
            while (cursor.moveToNext())
                ids.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return ids;
    }
}
