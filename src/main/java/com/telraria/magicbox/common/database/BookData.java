package com.telraria.magicbox.common.database;

import android.graphics.Bitmap;

import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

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
    public String isFavorite;
    public String favoriteModifiedTime;
    public String isAssigned;
    public String assignmentModifiedDate;
    public Boolean isArchived = true;

    public String launchToolId;
    public String launchToolType;
    public ArrayList<ProductCatalogueResponse.FilterList> filterArray;
    public ArrayList<MyResourcesCatalogueResponse.FilterList> filterArrayMyResources;
    public ArrayList<String> genreIdsArray;
    public ArrayList<LibrarySearchProductResponse.FilterList> filterLibraryArray;
    public ArrayList<ExploreSearchProductResponse.FilterList> filterExploreArray;
    public String downloadedTimeStamp;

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
    private boolean isProductExtracted;
    public String isbn10;
    public String isbn13;
    public String subject;
    public Date lastModified;
    public String bookType;
    public String contentGroupName;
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
    public int progress = -1;

    public int isAvlToTeachers;

    public String contentVersion;
    public String newContentVersion;

    public int readerThemeId;

    public int readerThemeVersion ;

    public int readerThemeNewVersion;

    public int theme ;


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

    public void setProductExtracted(String extracted) {
        isProductExtracted = extracted.equalsIgnoreCase("TRUE");
    }
}
