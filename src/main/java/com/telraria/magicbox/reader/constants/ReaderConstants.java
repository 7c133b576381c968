/*
 * Collects the reader's shared values in one place: string keys, integer ids for bottom-panel
 * items and text-selection actions, resource type codes, display labels, search URL prefixes, and
 * help-page captions. basePackagePath is the only computed value. It is built once, when the class
 * is first initialized, from the external storage root and MagicBoxApp.appContext's package name,
 * so that context must already be set by then. The boolean flags are mutable statics, so every
 * part of the process that reads them sees the latest write.
 */
package com.telraria.magicbox.reader.constants;

import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;

/**
 * Every member is static and no constructor is declared, so code refers to the class by name
 * rather than through an instance.
 */
public class ReaderConstants {

    public static final String KEY_LAUNCH_URL = "URL";
    public static final String KEY_HOTSPOTS = "Hotspots";
    public static final String KEY_HIGHLIGHTWORD = "HighlightWord";
    public static final String KEY_TURNPAGE = "TurnPage";

    public static final int KEY_READER_SETTING = 3;

    //Bottom Panel Hamburg Item Id
    public static final int TOC = 0;
    /**
     * These panel ids are not unique. TEXT and BOOKMARKS are both 1, IMAGE and HIGHLIGHTS are both
     * 2, NUCLEI and VIDEO are both 4, and so on. A single switch statement cannot list two names
     * with the same value as separate cases, since Java rejects duplicate case labels.
     */
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int NOTES = 3;
    public static final int NUCLEI = 4;
    public static final int VIDEO = 4;
    public static final int SEARCH = 5;
    public static final int DOCUMENT = 5;
    public static final int RESOURCES = 6;
    public static final int SETTINGS = 7;
    public static final int HIGHLIGHTS = 2;
    public static final int BOOKMARKS = 1;
    public static final int AUDIO = 3;
    public static final int ANIMATION = 6;
    public static final int WEBLINK = 7;
    public static final int EXTERNAL_LINK = 8;
    public static final int ASSESSMENTS = 0;


    // Base Paths
    public static String basePackagePath = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName();


    /**
     * TEXT_TOC equals Help_TOC, and TEXT_TEXT equals TEXT_AA_TEXT. Changing one of these strings
     * does not update its twin.
     */
    public static final String TEXT_TOC = "Contents";
    public static final String TEXT_TEXT = "Text";
    public static final String TEXT_IMAGE = "Image";
    public static final String TEXT_VIDEO = "Video";
    public static final String TEXT_ASSESSMENTS = "Assessment";
    public static final String TEXT_ANIMATION = "Animation";
    public static final String TEXT_MY_NOTES = "My Notes";
    public static final String TEXT_AUDIO = "Audio";
    public static final String TEXT_ALL_PAGES = "All Pages";
    public static final String TEXT_EXTERNAL_LINK = "Link";
    public static final String TEXT_COLLABORATIONS = "Collaborations";
    public static final String TEXT_RESOURCES = "Resources";
    public static final String TEXT_DOCUMENT = "Document";
    public static final String TEXT_BOOKMARKS = "Bookmarks";
    public static final String TEXT_WEBLINK = "Web Link";
    public static final String TEXT_ADD_NOTE = "Add Note";
    public static final String TEXT_HIGHLIGHTS = "Highlights";
    public static final String TEXT_NOTES = "Notes";

    //Google Text String
    public static final String KEY_URL_GOOGLE = "https://www.google.co.in/search?q=";
    //Wikipedia Text String
    public static final String KEY_URL_WIKIPEDIA = "https://en.wikipedia.org/wiki/";
    //Define Text String
    public static final String KEY_URL_DEFINE = "https://en.wiktionary.org/w/index.php?title=";

    public static final String TEXT_AA_TEXT = "Text";

    //Text Selections Action Id
    public static final int KEY_HIGHLIGHT = 100;
    /**
     * Selection action ids step by 100, from 100 to 600. This keeps them apart from the 0–8 panel
     * ids.
     */
    public static final int KEY_NOTES = 200;
    public static final int KEY_DEFINE = 300;
    public static final int KEY_READ = 400;
    public static final int KEY_GOOGLE = 500;
    public static final int KEY_WIKIPEDIA = 600;


    /**
     * 1001 lies outside both the 0–8 panel range and the 100–600 action range, so it matches none
     * of those ids.
     */
    public static final int BOTTOM_ALL_PAGES = 1001;


    //Resources Types
    public static final int PRODUCT_RES_URL = 104;
    /**
     * Together the resource codes fill 102 through 107 with no gaps. None of them equals a
     * selection action id, because those are all multiples of 100.
     */
    public static final int PRODUCT_RES_LOCAL_FILE_URL = 105;
    public static final int PRODUCT_RES_ANIMATION = 106;
    public static final int PRODUCT_RES_IMAGE = 107;
    public static final int PRODUCT_RES_VIDEO = 103;
    public static final int PRODUCT_RES_AUDIO = 102;

    // Keys
    public static boolean INITIALIZE_FIRST_TIME_OF_SETTING = false;

    /**
     * These defaults apply again each time the class is loaded in a new process, because nothing
     * in this class saves or restores the flags.
     */
    public static boolean isTurnPageAutoSMIL = true;
    public static boolean isHighlightWordSMIL= true;
    public static boolean isShowHotspots= true;
    public static boolean isTwoPageViewInSinglePage= false;

    //Text for Help Page
    public static String Help_Text_Selection_Highlight = "Highlight";
    /**
     * Unlike the labels above, these help captions are not final, so any code can reassign them at
     * runtime.
     */
    public static String Help_Text_Selection_Notes = "Note";
    public static String Help_Text_Selection_Read = "Read";
    public static String Help_Text_Selection_Define = "Define";
    public static String Help_Text_Selection_Google = "Google";
    public static String Help_Text_Selection_Wiki = "Wikipedia";

    public static String Help_On_Page_Bookmark = "On Page Bookmark";
    public static String Help_Thumbnail = "All Pages";
    public static String Help_On_Tap_Note = "Add Note";
    public static String Help_TOC = "Contents";
    public static String Help_Resources = "Resources";
    public static String Help_My_Notes = "My Notes";
    public static String Help_Go_To_Page = "Go To Page";
    public static String Help_Search = "Search";
    public static String Help_Drawing_Tool = "Drawing Tool";
    public static String Help_Drawing_Pen_Tool = "Pen Tool";
    public static String Help_Drawing_Highlighter_Tool = "Highlighter";
    public static String Help_Drawing_Eraser_Tool = "Eraser";
    public static String Help_Drawing_Erase_Drag_Tool = "Erase Drag";
    public static String Help_Drawing_Erase_All_Tool = "Erase All";
    public static String Help_Record_Audio = "Record Audio";
    public static String Help_Settings = "Settings";
    /**
     * The two read-aloud captions differ only in their trailing digit.
     */
    public static String Help_SMIL = "Read Aloud1";
    public static String Help_TTS = "Read Aloud2";
    public static String Help_Assessments = "Assessments";
    public static String Help_Collaboration = "Collaboration";
    public static String Help_Toggle_Button = "Toggle Button";
    public static String Help_Text_Settings = "Text Settings";

}
