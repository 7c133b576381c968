/*
 * Holds one catalogue product as a mutable record: its identity and descriptive metadata, local
 * download and thumbnail paths, thumbnail bitmaps, favourite, assignment and download state,
 * content and reader-theme versions, and subscription dates. Nearly every field is public and is
 * written either directly or through a setter that assigns it as given. setProductExtracted is the
 * only setter that parses its input, turning text into the private isProductExtracted flag. Filter
 * lists are kept separately for each source response type. toString renders a short multi-line
 * summary of the identifying fields.
 */
package com.telraria.magicbox.common.database;

import android.graphics.Bitmap;

import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * No field is transient, so serializing an instance writes all of them; any object placed in a
 * field must itself be serializable at that moment.
 */
public class BookData implements Serializable {

    public String bookID;
    public String productType;
    public String bookName;


    public String guidedReadingLevelTitle;
    public String readingLevelColor;



    public String metaData;
    public String ThumbnailVersion;
    public ArrayList<String> abc;
    public String zipDownloadPath;
    public String gridThumbnailPath;
    public String listThumbnailPath;
    public Bitmap gridImage;
    public Bitmap listImage;
    /**
     * The favourite and assignment flags (this and isAssigned) are kept as the raw text passed to
     * their setters. Unlike setProductExtracted, nothing here turns them into booleans, so callers
     * compare the text themselves.
     */
    public String isFavorite;
    public String favoriteModifiedTime;
    public String isAssigned;
    public String assignmentModifiedDate;
    /**
     * New instances start archived, and the Boolean wrapper also accepts null if a caller assigns
     * it.
     */
    public Boolean isArchived = true;

    public String launchToolId;
    public String launchToolType;
    /**
     * There is one list per catalogue source, each typed to that response's own FilterList class,
     * so entries from one response type cannot be stored in another's list.
     */
    public ArrayList<ProductCatalogueResponse.FilterList> filterArray;
    public ArrayList<MyResourcesCatalogueResponse.FilterList> filterArrayMyResources;
    public ArrayList<String> genreIdsArray;
    public ArrayList<LibrarySearchProductResponse.FilterList> filterLibraryArray;
    public ArrayList<ExploreSearchProductResponse.FilterList> filterExploreArray;
    public String downloadedTimeStamp;

    /**
     * Written by setContentAESKey and left out of toString, so printing an instance does not show
     * it.
     */
    public String contentAesKey;

    public String folder;
    public String productLocalPath;

    public String listTagName;
    public String readingLevel;
    public String earlyInterventionLevelTitle;
    public String description;
    public String languageTitle;
    public String draLevelDisplayName;
    public String publisherTitle;
    public String authorName;
    public String supportedOrientations;
    /**
     * The only private field; it starts false and changes only through setProductExtracted.
     */
    private boolean isProductExtracted;
    public String isbn10;
    public String isbn13;
    public String subject;
    public Date lastModified;
    public String bookType;
    public String contentGroupName;
    /**
     * These wrapper Booleans start as null rather than false, so reading them as primitives needs
     * a null check first. setBookDownloadFlag always leaves isBookDownload non-null.
     */
    public Boolean isBookDownload;
    public Boolean isBookThumbnailDownload;
    public String gradeToName;
    public String gradeFromName;
    public String subject2;
    public String ageFrom;
    public String ageTo;
    public int totalContent;
    public int totalSize;
    public String themeDisplayName;
    public String genreNames;

    public String parent;


    public int productOrder;

    public int tracker;
    /**
     * Starts at -1 instead of the int default 0, so a fresh instance can be told apart from one
     * whose progress was set to 0.
     */
    public int progress = -1;

    public int isAvlToTeachers;

    /**
     * Two content versions are kept side by side. getCONTENTVersion and setCONTENTVersion touch
     * only contentVersion, and newContentVersion is written directly.
     */
    public String contentVersion;
    public String newContentVersion;

    public int readerThemeId;

    /**
     * setReaderThemeVersion writes this field; readerThemeNewVersion beside it has no setter and
     * is written directly.
     */
    public int readerThemeVersion ;

    public int readerThemeNewVersion;

    public int theme ;


    /**
     * Device and subscription values are stored as unparsed text and the getters return them as
     * given, so any date or day-count arithmetic happens in the caller.
     */
    public String UDID ;
    public String forceUpdate;
    public String SUBStartDate;
    public String SUBExpiryDate;
    public String SYSDate;
    public String offlineDays;

    @Override
    public String toString() {
        return  "Book ID :: " + bookID +
                "\nBook Type :: " + productType +
                "\nMeta Data :: " + metaData +
                "\nBook Name :: " + bookName +
                "\nISBN 10 :: " + isbn10 +
                "\nISBN 13 :: " + isbn13 +
                "\nReading Level :: " + readingLevel +
                "\nGrid Thumbnail :: " + gridThumbnailPath +
                "\nList Thumbnail :: " + listThumbnailPath;
    }

    public boolean isProductExtracted() {
        return isProductExtracted;
    }

    /**
     * Matches case-insensitively: "TRUE", "true" or "True" set the flag, while "yes", "1" or an
     * empty string clear it. Because equalsIgnoreCase is called on the argument, a null argument
     * throws NullPointerException.
     */
    public void setProductExtracted(String extracted) {
        isProductExtracted = extracted.equalsIgnoreCase("TRUE");
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setMetadata(String metaData) {
        this.metaData = metaData;
    }

    public void setContentAESKey(String contentAesKey) {
        this.contentAesKey = contentAesKey;
    }

    public void setIsbn10(String isbn10) {
        this.isbn10 = isbn10;
    }

    public void setIsbn13(String isbn13) {
        this.isbn13 = isbn13;
    }

    public void setReadingLevel(String readingLevel) {
        this.readingLevel = readingLevel;
    }

    public void setGridThumbnailPath(String gridThumbnailPath) {
        this.gridThumbnailPath = gridThumbnailPath;
    }

    public void setListThumbnailPath(String listThumbnailPath) {
        this.listThumbnailPath = listThumbnailPath;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Reads contentVersion only, never newContentVersion.
     */
    public String getCONTENTVersion() {
        return contentVersion;
    }

    public void setCONTENTVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    public void setTotalContent(int totalContent) {
        this.totalContent = totalContent;
    }

    public void setThumbnailVersion(String ThumbnailVersion) {
        this.ThumbnailVersion = ThumbnailVersion;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public void setZipDownloadPath(String zipDownloadPath) {
        this.zipDownloadPath = zipDownloadPath;
    }

    public void setProductLocalPath(String productLocalPath) {
        this.productLocalPath = productLocalPath;
    }

    /**
     * The primitive argument is autoboxed, so after this call isBookDownload is never null.
     */
    public void setBookDownloadFlag(boolean isBookDownload) {
        this.isBookDownload = isBookDownload;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setABC(ArrayList<String> abc) {
        this.abc = abc;
    }

    /**
     * Writes readerThemeId.
     */
    public void setrederThemeId(int readerThemeId) {
        this.readerThemeId = readerThemeId;
    }

    public void setReaderThemeVersion(int readerThemeVersion) {
        this.readerThemeVersion = readerThemeVersion;
    }

    public void setLaunchToolId(String launchToolId) {
        this.launchToolId = launchToolId;
    }

    public void setLaunchToolType(String launchToolType) {
        this.launchToolType = launchToolType;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setIsAvlToTeachers(int isAvlToTeachers) {
        this.isAvlToTeachers = isAvlToTeachers;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setAgeFrom(String ageFrom) {
        this.ageFrom = ageFrom;
    }

    public void setAgeTo(String ageTo) {
        this.ageTo = ageTo;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setPublisherTitle(String publisherTitle) {
        this.publisherTitle = publisherTitle;
    }

    public void setContentGroupName(String contentGroupName) {
        this.contentGroupName = contentGroupName;
    }

    public void setDraLevelDisplayName(String draLevelDisplayName) {
        this.draLevelDisplayName = draLevelDisplayName;
    }

    public void setReadingLevelColor(String readingLevelColor) {
        this.readingLevelColor = readingLevelColor;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubject2(String subject2) {
        this.subject2 = subject2;
    }

    public void setGenreNames(String genreNames) {
        this.genreNames = genreNames;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setIsAssigned(String isAssigned) {
        this.isAssigned = isAssigned;
    }

    public void setFavoriteModifiedTime(String favoriteModifiedTime) {
        this.favoriteModifiedTime = favoriteModifiedTime;
    }

    public String getSYSDate() {
        return SYSDate;
    }

    public void setSYSDate(String SYSDate) {
        this.SYSDate = SYSDate;
    }

    public String getSUBStartDate() {
        return SUBStartDate;
    }

    public void setSUBStartDate(String SUBStartDate) {
        this.SUBStartDate = SUBStartDate;
    }

    public String getSUBExpiryDate() {
        return SUBExpiryDate;
    }

    public void setSUBExpiryDate(String SUBExpiryDate) {
        this.SUBExpiryDate = SUBExpiryDate;
    }

    public void setOfflineDays(String offlineDays) {
        this.offlineDays = offlineDays;
    }

    public String getSupportedOrientations() {
        return supportedOrientations;
    }

    public void setSupportedOrientations(String supportedOrientations) {
        this.supportedOrientations = supportedOrientations;
    }

    public int getTracker() {
        return tracker;
    }

    public void setTracker(int tracker) {
        this.tracker = tracker;
    }
}
