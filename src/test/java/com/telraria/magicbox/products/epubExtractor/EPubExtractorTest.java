/*
 * Builds small ePub archives in the test, unpacks them with UnZipper and runs EPubExtractor over
 * the unpacked folder to check the content map, spine order, layout flags, table of contents and
 * searchable page text. The first test then stores those results through
 * NativeReaderDatabaseHandler and clears them again, so the database checks read back exactly what
 * the extractor produced. The second test covers a book indexed through an NCX file with no
 * container file, the packaged sample book 101, and archives that UnZipper must refuse. The file
 * name, the folder prefix inside each zip and the ID passed to the extractor must all match,
 * because the extractor reads ProductLocation plus that ID.
 */
package com.telraria.magicbox.products.epubExtractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EPubExtractorTest {

    /**
     * Opening of every package document built here, up to an open metadata element, so each test
     * appends its own meta elements, closes metadata and adds its manifest and spine.
     */
    static final String OPF_HEAD = "<package xmlns='http://www.idpf.org/2007/opf'><metadata>";

    /**
     * Entries come as pairs of entry path then UTF-8 text, so their count must be even; for
     * example zip("a.zip", "x/y.txt", "hi") writes one entry x/y.txt holding the two bytes of
     * "hi". The returned path is what UnZipper and EPubExtractor take.
     */
    static String zip(String name, String... entries) throws Exception {
        File file = new File(AppConstants.ProductLocation, name);
        // FileOutputStream does not create missing folders, so the product folder is made on first
        // use.
        file.getParentFile().mkdirs();
        // Closing the stream at the end of the try block finishes the archive; the path is
        // returned only after that, so the file is a complete zip when UnZipper opens it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file.getPath();
    }

    /**
     * Collects the first column of every row as a string and closes the cursor; no rows give an
     * empty list, which the clear-data check counts on.
     */
    static ArrayList<String> column(NativeReaderDatabaseHandler db, String sql) {
        ArrayList<String> values = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void unzippedEpubIsIndexedInSpineOrderWithItsToc() throws Exception {
        // The container file points to OPS/book.opf, and the spine lists c2 before c1 so spine
        // order differs from manifest order. The nav document has a landmarks nav ahead of the toc
        // nav, an external DOCTYPE, a line break inside a title and three nesting levels, and c2
        // holds a script.
        String path = zip("12.zip",
                "12/META-INF/container.xml", "<container><rootfiles><rootfile full-path='OPS/book.opf'/></rootfiles></container>",
                "12/OPS/book.opf", OPF_HEAD + "<meta property='rendition:layout'>pre-paginated</meta></metadata><manifest>"
                        + "<item id='nav' href='nav/toc.xhtml' media-type='application/xhtml+xml' properties='nav'/>"
                        + "<item id='c1' href='c1.xhtml' media-type='application/xhtml+xml'/>"
                        + "<item id='c2' href='c2.xhtml' media-type='application/xhtml+xml'/>"
                        + "<item id='img' href='i.png' media-type='image/png' properties='cover-image'/></manifest>"
                        + "<spine><itemref idref='c2'/><itemref idref='c1'/></spine></package>",
                "12/OPS/nav/toc.xhtml", "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.1//EN' 'http://127.0.0.1:9/x.dtd'>"
                        + "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops'><body>"
                        + "<nav epub:type='landmarks'><ol><li><a href='x'>No</a></li></ol></nav><nav epub:type='toc'><ol>"
                        + "<li><a href='../c1.xhtml'>Chapter\n One</a><ol><li><a href='../c1.xhtml#s1'>Part</a>"
                        + "<ol><li><a href='../c1.xhtml#s2'>Deep</a></li></ol></li></ol></li>"
                        + "<li><a href='../c2.xhtml'>Chapter Two</a></li></ol></nav></body></html>",
                "12/OPS/c1.xhtml", "<html><head><title>T</title></head><body><p>First &amp; page</p></body></html>",
                "12/OPS/c2.xhtml", "<html><body><p>Second</p><script>x()</script></body></html>");
        // The extractor reads the unpacked folder, so the archive is unpacked first, giving
        // ProductLocation/12/OPS/….
        assertTrue(new UnZipper(path, AppConstants.ProductLocation).unzip());

        EPubExtractor extractor = new EPubExtractor(path, AppConstants.ProductLocation, "12");
        // Element 0 is the content map keyed by manifest id and element 1 the spine idrefs;
        // elements 2 to 7 are the flags checked below.
        ArrayList<Object> info = extractor.setContentStructuture(true, "");
        // Spine order wins over manifest order, so c2 comes first.
        assertEquals(Arrays.asList("c2", "c1"), info.get(1));
        // For this book the flags are false, the rendition:layout value from the metadata, two
        // "auto" values, the media type of the cover-image item and an empty string.
        assertEquals(Arrays.asList(false, "pre-paginated", "auto", "auto", "image/png", ""), info.subList(2, 8));
        // The nav item's href nav/toc.xhtml is resolved against the package document's folder,
        // giving OPS/nav/toc.xhtml.
        assertEquals("OPS/nav/toc.xhtml", extractor.tocContentInfo.getHref());

        // Element 0 holds the top-level entries and element 1 maps each top-level entry to its
        // descendants. Tracing this book: the landmarks nav is skipped, "../c1.xhtml" seen from
        // OPS/nav resolves to OPS/c1.xhtml, and "Chapter\n One" collapses to "Chapter One".
        ArrayList<Object> toc = extractor.setTOCforePub(extractor.tocContentInfo);
        assertEquals("[{\"HREF\":\"OPS\\/c1.xhtml\",\"TITLE\":\"Chapter One\"},{\"HREF\":\"OPS\\/c2.xhtml\",\"TITLE\":\"Chapter Two\"}]", toc.get(0).toString());
        // Only Chapter One has children, so the map has one entry; its two nested levels (Part,
        // then Deep under it) come back flattened into one array.
        Map.Entry<JSONObject, JSONArray> sub = ((HashMap<JSONObject, JSONArray>) toc.get(1)).entrySet().iterator().next();
        assertEquals("Chapter One", sub.getKey().get("TITLE"));
        assertEquals("[{\"HREF\":\"OPS\\/c1.xhtml#s1\",\"TITLE\":\"Part\"},{\"HREF\":\"OPS\\/c1.xhtml#s2\",\"TITLE\":\"Deep\"}]", sub.getValue().toString());

        // Page text follows spine order, so c2 comes first; its script text is dropped, and in c1
        // the &amp; entity is decoded and the head title is left out.
        ArrayList<SearchDATFileDataBean> pages = extractor.setContentStructureForSearch(true, "12");
        assertEquals("Second", pages.get(0).getText());
        assertEquals("First & page", pages.get(1).getText());

        // Stores the extractor's results the way the unzip flow does, so the queries below read
        // what the extractor produced.
        NativeReaderDatabaseHandler db = NativeReaderDatabaseHandler.getInstance(MagicBoxApp.appContext);
        db.insertContent(new ArrayList<>(((HashMap<String, ContentInfo>) info.get(0)).values()));
        db.insertSpineData((ArrayList<String>) info.get(1), "12");
        HashMap<String, String> book = new HashMap<>();
        book.put("productID", "12");
        book.put("rendertype", "false");
        db.insertBookInfo(book);
        db.insertProductSearchData(pages, "12");
        // The position column keeps the spine order c2, c1.
        assertEquals(Arrays.asList("c2", "c1"), column(db, "SELECT idref FROM Spine WHERE productID = '12' ORDER BY position"));
        assertEquals("false", db.getBookInfoData("12").getRenderType());
        // After clearData the book info is gone, and the UNION ALL query expects both the Content
        // and the SearchData tables to be empty.
        db.clearData("12");
        assertNull(db.getBookInfoData("12"));
        assertEquals(0, column(db, "SELECT href FROM Content UNION ALL SELECT text FROM SearchData").size());
        // The audio annotation handler is cleared for the same product; the test only needs these
        // calls to complete.
        AudioAnnotationsDBHandler.getInstance(MagicBoxApp.appContext).clearData("12");
        AudioAnnotationsDBHandler.getInstance(MagicBoxApp.appContext).clearTeacherAudioData("12");

        // Theme 7 is absent at first; after two writes for it, the second with a different second
        // argument and true, the download-status list holds 7 exactly once.
        assertFalse(db.checkForThemeExists(7));
        db.insertOrUpdateThemeInfoData(7, 1, 2, false);
        db.insertOrUpdateThemeInfoData(7, 2, 2, true);
        assertEquals(Arrays.asList(7), db.checkThemeDownloadStatus());
        assertTrue(db.checkForThemeExists(7));
    }

    @Test
    public void ncxBookWithoutContainerAndUnsafeZips() throws Exception {
        // This book has no META-INF/container.xml, so the package document at 13/OPS/p.opf has to
        // be found without one; its spine names the NCX through toc='ncx', and the NCX nests one
        // navPoint inside another.
        String path = zip("13.zip", "13/OPS/p.opf", OPF_HEAD + "</metadata><manifest>"
                        + "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
                        + "<item id='a' href='a.xhtml' media-type='application/xhtml+xml'/></manifest>"
                        + "<spine toc='ncx'><itemref idref='a'/></spine></package>",
                "13/OPS/toc.ncx", "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'><navMap>"
                        + "<navPoint><navLabel><text>One</text></navLabel><content src='a.xhtml'/>"
                        + "<navPoint><navLabel><text>Sub</text></navLabel><content src='a.xhtml#b'/></navPoint></navPoint>"
                        + "</navMap></ncx>");
        assertTrue(new UnZipper(path, AppConstants.ProductLocation).unzip());
        EPubExtractor extractor = new EPubExtractor(path, AppConstants.ProductLocation, "13");
        // With a non-empty key and this NCX book, element 2 comes back true.
        ArrayList<Object> info = extractor.setContentStructuture(true, "storedKey");
        assertEquals(true, info.get(2));
        ArrayList<Object> toc = extractor.setTOCforePub(extractor.tocContentInfo);
        // The content src a.xhtml is resolved against the package document's folder, giving
        // OPS/a.xhtml.
        assertEquals("[{\"HREF\":\"OPS\\/a.xhtml\",\"TITLE\":\"One\"}]", toc.get(0).toString());
        assertEquals("Sub", ((HashMap<JSONObject, JSONArray>) toc.get(1)).values().iterator().next().getJSONObject(0).get("TITLE"));
        // Searchable text extraction returns null for this book.
        assertNull(extractor.setContentStructureForSearch(true, "13"));

        // the school server stand-in's book 101, unzipped and indexed as ProductManager.startUnzip does
        String book = AppConstants.ProductLocation + "101.zip";
        // Copies the packaged sample book 101 into the product folder; REPLACE_EXISTING lets a
        // rerun overwrite an earlier copy.
        Files.copy(Paths.get("stubs/server/data/files/products/101.zip"), Paths.get(book), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(new UnZipper(book, AppConstants.ProductLocation).unzip());
        EPubExtractor served = new EPubExtractor(book, AppConstants.ProductLocation, "101");
        // The sample book's spine is p1, p2, p3 and its pages sit under OEBPS.
        assertEquals(Arrays.asList("p1", "p2", "p3"), served.setContentStructuture(true, "").get(1));
        assertEquals("[{\"HREF\":\"OEBPS\\/page1.xhtml\",\"TITLE\":\"Page 1\"},{\"HREF\":\"OEBPS\\/page2.xhtml\",\"TITLE\":\"Page 2\"},"
                + "{\"HREF\":\"OEBPS\\/page3.xhtml\",\"TITLE\":\"Page 3\"}]", served.setTOCforePub(served.tocContentInfo).get(0).toString());

        // An entry whose path climbs two folders above the target folder must make unzip return
        // false and leave no file outside that folder.
        assertFalse(new UnZipper(zip("evil.zip", "../../evil.txt", "x"), AppConstants.ProductLocation + "in").unzip());
        assertFalse(new File(AppConstants.ProductLocation, "../evil.txt").exists());
        // A missing archive also gives false rather than an exception.
        assertFalse(new UnZipper(AppConstants.ProductLocation + "missing.zip", AppConstants.ProductLocation).unzip());
    }
}
