/*
 * Robolectric tests of SqliteHandler on the app's database. They cover a reflective round trip of
 * every BookData field and the product ids chosen for display from assigned books, filters and the
 * resources tab. They also cover sorting through SortingUtils and how updates treat downloaded
 * content and per-user data. The handler reads app-wide static state in MagicBoxApp and
 * AppConstants, which the tests set directly and @After clears.
 */
package com.telraria.magicbox.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.library.sort.SortingUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SqliteHandlerTest {

    private final SqliteHandler db = SqliteHandler.getInstance(MagicBoxApp.appContext);

    @After
    public void reset() {
        // All of these statics feed the display-id and sort logic, so leftovers would change the
        // next test's results.
        MagicBoxApp.loginDetails.getAssignedBookIds().clear();
        AppConstants.selectedFiltersList.clear();
        AppConstants.resourcesTab = false;
        AppConstants.RESOURCE = 0;
        AppConstants.viewIds = new ArrayList<>();
        AppConstants.bookDataDictionary.clear();
    }

    /**
     * One FilterList with a name and its values, wrapped in a list as BookData.filterArray holds
     * it.
     */
    private static ArrayList<ProductCatalogueResponse.FilterList> filter(String name, String... values) {
        ProductCatalogueResponse.FilterList f = new ProductCatalogueResponse.FilterList();
        f.filterName = name;
        f.filterValues = new ArrayList<>(Arrays.asList(values));
        return new ArrayList<>(Arrays.asList(f));
    }

    /**
     * Inserts right away with a fixed expiry date, so later reads and the non-assigned map see the
     * row.
     */
    private BookData book(String id, String title, String author, int avl, int order, ArrayList<ProductCatalogueResponse.FilterList> filters) {
        BookData bd = new BookData();
        bd.setBookID(id);
        bd.setBookName(title);
        bd.setAuthorName(author);
        bd.setIsAvlToTeachers(avl);
        bd.productOrder = order;
        bd.filterArray = filters;
        bd.setSUBExpiryDate("2020-01-01");
        db.insertProduct(bd);
        return bd;
    }

    @Test
    public void productKeepsEveryFieldThroughTheTable() throws Exception {
        BookData bd = new BookData();
        int i = 0;
        // Gives every stored field a distinct value from counter i, e.g. the third counted String
        // field gets its name plus "3"; fields named filter* get a FilterList list and other
        // non-scalar fields a two-string list.
        for (Field f : BookData.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getType() == android.graphics.Bitmap.class) continue;
            f.setAccessible(true);
            i++;
            Class<?> t = f.getType();
            if (t == String.class) f.set(bd, f.getName() + i);
            else if (t == int.class) f.setInt(bd, i);
            else if (t == boolean.class || t == Boolean.class) f.set(bd, true);
            else if (t == Date.class) f.set(bd, new Date(1000L * i));
            else if (f.getName().startsWith("filter")) f.set(bd, filter("Grade", "K"));
            else f.set(bd, new ArrayList<>(Arrays.asList("a" + i, "b")));
        }
        db.insertProduct(bd);
        BookData back = db.getBookData(bd.bookID);
        Gson gson = new Gson();
        // Same skip rule as the fill loop, so exactly the filled fields are compared; Gson JSON
        // compares lists and dates by content.
        for (Field f : BookData.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.getType() == android.graphics.Bitmap.class) continue;
            f.setAccessible(true);
            assertEquals(f.getName(), gson.toJson(f.get(bd)), gson.toJson(f.get(back)));
        }
        assertNull(db.getBookData("none"));
    }

    @Test
    public void displayIdsFollowFiltersResourcesAndSorts() {
        book("1", "banana", "Zed", 0, 2, filter("Grade", "K", "1"));
        book("2", "Apple", null, 1, 2, filter("Grade", "2"));
        book("3", "cherry", " adams", 0, 1, filter("Grade", "1"));
        book("9", "old", "x", 0, 0, null);
        // Assigned ids include 4, which has no row, and 1 twice; the expected 3, 1, 2 keeps
        // assignment order, drops both, and leaves out unassigned book 9.
        MagicBoxApp.loginDetails.addAssignedBookIds(new ArrayList<>(Arrays.asList("3", "1", "2", "4", "1")));

        assertEquals(Arrays.asList("3", "1", "2"), db.getDisplayProductIds());
        // Values within one filter match any: Grade 1 or 2 covers all three books, Grade K only
        // book 1; adding a Subject no book has empties the list, so different filter names must
        // all match.
        AppConstants.selectedFiltersList.put("Grade", new ArrayList<>(Arrays.asList("1", "2")));
        assertEquals(Arrays.asList("3", "1", "2"), db.getDisplayProductIds());
        AppConstants.selectedFiltersList.put("Grade", new ArrayList<>(Arrays.asList("K")));
        assertEquals(Arrays.asList("1"), db.getDisplayProductIds());
        AppConstants.selectedFiltersList.put("Subject", new ArrayList<>(Arrays.asList("Math")));
        assertEquals(new ArrayList<String>(), db.getDisplayProductIds());
        AppConstants.selectedFiltersList.clear();
        // On the resources tab, RESOURCE 0 gives books 3 and 1 (isAvlToTeachers 0), and RESOURCE 2
        // gives book 2 (isAvlToTeachers 1).
        AppConstants.resourcesTab = true;
        assertEquals(Arrays.asList("3", "1"), db.getDisplayProductIds());
        AppConstants.RESOURCE = 2;
        assertEquals(Arrays.asList("2"), db.getDisplayProductIds());
        // Only book 9 is unassigned; its map value is the expiry date and a null.
        assertEquals("{9=2020-01-01,null}", db.getAllNonAssignedProductsFromDB().toString());

        for (BookData bd : db.getAllProductsForLoginedUser())
            AppConstants.bookDataDictionary.put(bd.bookID, bd);
        AppConstants.viewIds = new ArrayList<>(Arrays.asList("4", "3", "1", "2"));
        // Sort 1 orders titles Apple, banana, cherry regardless of case; id 4 has no BookData and
        // ends last in every sort below.
        SortingUtils.sortBooks(1);
        assertEquals(Arrays.asList("2", "1", "3", "4"), AppConstants.viewIds);
        // Sort 5 puts author " adams" (leading space, lowercase) before "Zed", and book 2 with a
        // null author after them.
        SortingUtils.sortBooks(5);
        assertEquals(Arrays.asList("3", "1", "2", "4"), AppConstants.viewIds);
        // Sort 4 follows productOrder: book 3 has 1, and books 2 and 1 share 2, coming out as 2
        // then 1.
        SortingUtils.sortBooks(4);
        assertEquals(Arrays.asList("3", "2", "1", "4"), AppConstants.viewIds);
        // After updateDate on book 1, sorts 3 and 2 both place it first.
        db.updateDate(AppConstants.bookDataDictionary.get("1"));
        SortingUtils.sortBooks(3);
        assertEquals(Arrays.asList("1", "2", "3", "4"), AppConstants.viewIds);
        SortingUtils.sortBooks(2);
        assertEquals(Arrays.asList("1", "2", "3", "4"), AppConstants.viewIds);
    }

    @Test
    public void refreshKeepsDownloadedVersionAndUserDataIsPerUser() {
        BookData bd = book("5", "t", "a", 0, 1, null);
        // A new row has an empty AES key, not null.
        assertEquals("", db.getAESKey("5"));
        bd.setCONTENTVersion("v1");
        bd.setProductExtracted("TRUE");
        bd.setContentAESKey("k");
        bd.downloadedTimeStamp = "100";
        bd.productLocalPath = "/p/5/";
        bd.progress = 100;
        // With false, the content version stays null but the AES key is stored; the metadata call
        // then keeps the timestamp, local path and progress checked below.
        db.updateProduct(bd, false);
        assertNull(db.getBookData("5").contentVersion);
        assertEquals("k", db.getAESKey("5"));
        db.updateProductMetaData(bd);

        BookData fresh = new BookData();
        fresh.setBookID("5");
        fresh.setCONTENTVersion("v2");
        fresh.setProductExtracted("TRUE");
        // A refresh of an extracted product keeps the downloaded version v1 and records v2 as
        // newContentVersion, leaving the download timestamp in place.
        db.updateProduct(fresh, true);
        BookData stored = db.getBookData("5");
        assertEquals("v1", stored.contentVersion);
        assertEquals("v2", stored.newContentVersion);
        assertEquals("100", db.getConcurrencyData("5").get("downloadedTimestamp"));
        BookData notDownloaded = new BookData();
        notDownloaded.setBookID("5");
        notDownloaded.setCONTENTVersion("v2");
        // A refresh without the extracted flag clears none of the local download fields.
        db.updateProduct(notDownloaded, true);
        stored = db.getBookData("5");
        assertTrue(stored.isProductExtracted());
        assertEquals("/p/5/", stored.productLocalPath);
        assertEquals(100, stored.progress);
        // Once the stored row is marked not extracted, the refresh takes v2 as the content
        // version, empties newContentVersion and drops the local path.
        bd.setProductExtracted("FALSE");
        db.updateProduct(bd, false);
        db.updateProduct(fresh, true);
        assertEquals("v2", db.getBookData("5").contentVersion);
        assertEquals("", db.getBookData("5").newContentVersion);
        assertNull(db.getBookData("5").productLocalPath);

        // Rows are per user, and bob's second call with "false" replaces his "true", so only ann
        // lists book 5 as downloaded.
        db.insertProductUserExtraData(bd, "ann", "true");
        db.insertProductUserExtraData(bd, "bob", "true");
        db.insertProductUserExtraData(bd, "bob", "false");
        assertEquals(Arrays.asList("5"), db.getDownloadedProductIDFromUserExtraData("ann"));
        assertEquals(new ArrayList<String>(), db.getDownloadedProductIDFromUserExtraData("bob"));
        db.deleteProductFromProductsTable("5");
        assertFalse(db.getAllNonAssignedProductsFromDB().containsKey("5"));
    }
}
