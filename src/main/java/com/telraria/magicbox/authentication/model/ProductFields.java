package com.telraria.magicbox.authentication.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The fields that every product answer (catalogue, library search, explore search, My Resources)
 * gives for a product; F is that answer's own FilterList.
 */
public abstract class ProductFields<F> implements Serializable {
    public String productType;
    public String renderMetadata;
    public String title;
    public String contentAesKey;
    public String isbn13;
    public String readingLevel;
    public String thumbnailImage;
    public String cartImage;
    public String author;
    public String contentVersion;
    public int totalContent;
    public String downloadPath;
    public String description;
    public ArrayList<String> listTagName;
    public ArrayList<F> filterList;
    public int readerThemeIdV2;
    public int readerThemeId;
    public int readerThemeV2Version;
    public int readerThemeVersion;
    public String launchToolType;
    public int theme;
    public boolean isAvlToTeachers;
    public boolean forceUpdate;
    public int ageFrom;
    public int ageTo;
    public String bookType;
    public String publisherTitle;
    public String earlyInterventionLevelTitle;
    public String draLevelDisplayName;
    public String gradeFromName;
    public String gradeToName;
    public String guidedReadingLevelTitle;
    public String readingLevelColor;
    public String languageTitle;
    public String themeDisplayName;
    public String subject;
    public String subject2;
    public ArrayList<String> genreNames;
    public String favoriteModifiedTime;
    public String assignmentModifiedDate;

    /**
     * One filter a product belongs to: the filter's name and the product's values for it.
     */
    public static class FilterList implements Serializable {
        public String filterName;
        public ArrayList<String> filterValues;
    }
}
