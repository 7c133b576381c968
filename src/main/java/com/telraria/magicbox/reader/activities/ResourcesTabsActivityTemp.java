/*
 * Shows a row of resource-kind tabs for the book open in the reader and passes each choice back to
 * the reader activity through ReaderMenuHelper1. onCreate themes the toolbar and calls init, which
 * builds the tab labels from the reader's resource titles and any stored external links, creates
 * one tagged button per label and picks the starting kind; onCreate then wires the shared list's
 * row clicks and the all/teacher radio toggle. A tab click, a toggle change and the initial
 * selection all end the same way: the tab images are redrawn, readerAct.currentMenuOption is set,
 * and the matching ReaderMenuHelper1 option is called. Portrait-only layouts drop the assessment
 * tab and open on the first tab's kind, while other layouts open on assessments. State is shared
 * through static fields and through ReaderLaunchActivity.readerLaunchActivity, which must be set
 * before this activity is created.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ExternalLinksAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * The platform creates each instance, and init stores it in the static activity field. Many views
 * and adapters here are static, so they refer to the newest instance until another one replaces
 * them.
 */
public class ResourcesTabsActivityTemp extends BaseActivity implements View.OnClickListener {

    /**
     * This is the R.id.tabs container. init appends one button per entry in tabs, in the same
     * order.
     */
    public LinearLayout dynamicButtonsLinearLayout;
    public RadioButton allResourcesRadioButton;
    public RadioButton teacherResourcesRadioButton;
    /**
     * This pair is passed to every setTextDataOption call. The radio group sets exactly one of
     * them to true. checkVisibilityOfToggleButtons clears both for non-teacher logins and for
     * users matching isIndividualUser or isEcomUser.
     */
    public boolean isAllResourcesEnable = false;
    public boolean isTeacherResourcesEnable;
    /**
     * Holds the localized tab labels in display order. Index i names the kind of
     * dynamicButtons[i], which is why disableAllImages can walk both with the same index.
     */
    public ArrayList<String> tabs;
    /**
     * Holds the kind (tag value) last selected, not a button index. Portrait-only layouts start at
     * their first tab's kind (1 until it is shown) because they have no assessment tab.
     */
    public int resourceItemId = 0;
    /**
     * Holds the two radio buttons. Its checked-change listener reloads the kind held in
     * resourceItemId.
     */
    public RadioGroup radioGroup;
    public static int sorting = 2;
    public static ListView listViewAssessments;
    public static TextView noAssessmentsText;
    /**
     * This is the same view as listViewAssessments, since both are looked up from R.id.viewpager.
     * One row-click listener therefore serves assessments and external links, and it tells them
     * apart by readerAct.currentMenuOption.
     */
    public static ListView listViewExternalLinks;
    public static AssessmentAdapter assessmentsListViewAdapter;
    public static ReaderTextAdapter textsListViewAdapter;
    /**
     * init sets this from tabs.size(), and it bounds the loops over dynamicButtons. It stays 0
     * until init runs.
     */
    private int iNumberOfButtons = 0;
    /**
     * Holds one button per tab, each tagged with its ReaderConstants kind. The selection methods
     * find a kind's button by this tag, not by its index.
     */
    public static Button[] dynamicButtons;
    public static ExternalLinksAdapter externalLinksAdapter;
    /**
     * This layout holds the all/teacher radio buttons. It is hidden at start in non-portrait
     * layouts, on the assessment and external link tabs, and for logins that
     * checkVisibilityOfToggleButtons rules out.
     */
    public static RelativeLayout mToggleLayout;
    public static ResourcesTabsActivityTemp activity;
    /**
     * The reader activity that owns the resource titles, assessment rows, theme parser and
     * currentMenuOption. init copies it from a static field of ReaderLaunchActivity. It must be
     * non-null, because onCreate and every selection path call into it.
     */
    private ReaderLaunchActivity readerAct;
    /**
     * Chooses what callTab opens: 0 opens bookmarks, 1 highlights and 2 notes. Any other value
     * does nothing.
     */
    public static int current_button;
    /**
     * Set to true on any header tab click and reset to false in onDestroy. It is public and static
     * so code outside this class can read it.
     */
    public static boolean isClickableFromHeaderTab;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources_scrollable_tabs);

        // Applies the bundled Nunito font through the Calligrapher library right after the layout
        // is inflated.
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        this.setupToolbar(this.getResources().getString(R.string.title_activity_resources), true);


        // The toolbar is inspected by child index. Its first children may be the title view or the
        // navigation image button, so each slot is tested by type before casting.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appBarLayout);


        try{
            // A title view gets a focus accessibility event so screen readers announce the screen
            // title. The navigation button instead gets a spoken back hint as its content
            // description.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                        AppCompatTextView title = (AppCompatTextView) toolbar.getChildAt(0);
                        title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                    else if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
                        AppCompatImageButton menuBtn = (AppCompatImageButton) toolbar.getChildAt(0);
                        menuBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                }
            };
            // Slot 0 is checked again one second later on the main thread, by which time the
            // toolbar has laid out its children; slot 1 is handled at once.
            new Handler().postDelayed(runnable, 1000);

            if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                AppCompatTextView title = (AppCompatTextView) toolbar.getChildAt(1);
                title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
                AppCompatImageButton menuBtn = (AppCompatImageButton) toolbar.getChildAt(1);
                menuBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        //changes color of book menu header
        ThemeItem item = ReaderThemeParser.themeDict.get("Header");
        // The Header theme entry may be missing or may hold a color string that parseColor
        // rejects. Either case throws here (a null item, or IllegalArgumentException), and both
        // bars then fall back to R.color.temporarytheme.
        try {
            String colorCode = item.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
            appBarLayout.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        }catch (Exception e){
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }


        // init must run before the rest of onCreate. It finds listViewAssessments, radioGroup and
        // the toggle views and sets readerAct, and the code below dereferences all of them.
        init();
        // Layouts that allow landscape get a new AssessmentAdapter and a row listener here.
        // Portrait-only layouts, in the next branch, get only a listener.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
            assessmentsListViewAdapter = new AssessmentAdapter(readerAct);
            listViewAssessments.setAdapter(assessmentsListViewAdapter);
            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {

                    // arg2 is the clicked row position. On the external link tab it indexes the
                    // static ExternalLinksAdapter.list; otherwise it indexes
                    // readerAct.assessmentData.
                    if (readerAct.currentMenuOption == ReaderConstants.EXTERNAL_LINK) {
                        String url  = ExternalLinksAdapter.list.get(arg2).menuLink;
                        Uri uri = Uri.parse(url);
                        if (!(url.startsWith("http://") || url.startsWith("https://"))){
                           uri = Uri.parse("http://"+url);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The intent is started only when some installed app can handle it, so no
                        // ActivityNotFoundException is thrown. If no app can handle it, the tap
                        // does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }

                    } else {
                        // The jump is posted 500 ms ahead on the main thread's looper, and
                        // finish() follows at once. The jump therefore runs against readerAct
                        // after this screen has begun closing.
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {

                            public void run() {

                                try {
                                    // Reflowable books answer the row through a ReaderWebInterface
                                    // bound to the reader's current fragment, passing the row's
                                    // assessmentId and questionId. Fixed-layout books jump to the
                                    // row's page instead.
                                    if (readerAct.isReflowable) {
                                        ReaderWebInterface aInterface=new ReaderWebInterface(readerAct.getCurrentFragment());
                                        String assessmentId= String.valueOf(readerAct.assessmentData.get(arg2).getString("assessmentId"));
                                        String questionId= String.valueOf(readerAct.assessmentData.get(arg2).getString("questionId"));

                                        aInterface.getAssessmentValue(assessmentId,questionId);
                                    }
                                    else {
                                        // The row's pageNum is reduced by one before moveToPage,
                                        // so a pageNum of "12" is passed as 11.
                                        int PageNum= Integer.parseInt(readerAct.assessmentData.get(arg2).getString("pageNum"));
                                        readerAct.moveToPage((PageNum -1));
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        // finish is not delayed; only the page or assessment jump waits the 500
                        // ms.
                        finish();
                    }
                }

            });
            // In this layout init added the assessment label first, so button 0 is the assessment
            // tab. It is drawn selected to match the initial ASSESSMENTS option.
            readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Assessment_Tabbar",true);

        }

        else if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Routing is the same as in the other layout. External link rows open in a
                    // viewer app, and any other row schedules a jump in the reader and closes this
                    // screen.
                    if (readerAct.currentMenuOption == ReaderConstants.EXTERNAL_LINK) {
                        String url  = ExternalLinksAdapter.list.get(arg2).menuLink;
                        Uri uri = Uri.parse(url);
                        if (!(url.startsWith("http://") || url.startsWith("https://"))){
                            uri = Uri.parse("http://"+url);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }

                    } else {

                        Handler handler=new Handler();
                        // The row position is copied to a final local because the anonymous
                        // Runnable captures it. The other listener marks the parameter final
                        // instead.
                        final int finalArg = arg2;
                        handler.postDelayed(new Runnable() {

                            public void run() {

                                try {
                                    if (readerAct.isReflowable) {
                                        ReaderWebInterface aInterface=new ReaderWebInterface(readerAct.getCurrentFragment());
                                        String assessmentId= String.valueOf(readerAct.assessmentData.get(finalArg).getString("assessmentId"));
                                        String questionId= String.valueOf(readerAct.assessmentData.get(finalArg).getString("questionId"));

                                        aInterface.getAssessmentValue(assessmentId,questionId);
                                    }
                                    else {
                                        int PageNum= Integer.parseInt(readerAct.assessmentData.get(finalArg).getString("pageNum"));
                                        readerAct.moveToPage((PageNum -1));
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                        // As in the other layout, the screen closes at once and only the jump
                        // waits.
                        finish();
                    }
                }
            });
            // The size check keeps an empty tab list from throwing. Button 0 gets the selected
            // assessment drawable only when the first label equals the assessment label.
            if(tabs.size()>0 && tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_assessment)))
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0],0, R.drawable.reader_resources_tab_assessment_selected,false);

        }



        // Each radio choice sets exactly one of the two flags and swaps the on/off backgrounds. It
        // then reloads the kind in resourceItemId so the new filter flags reach setTextDataOption.
        // A kind that no button carries only resets the tab images.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.radioButton_AllResources:
                        isAllResourcesEnable = true;
                        isTeacherResourcesEnable = false;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        getResourcesItemData(resourceItemId);
                        break;
                    case R.id.radioButton_TeacherResources:
                        isAllResourcesEnable = false;
                        isTeacherResourcesEnable = true;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        getResourcesItemData(resourceItemId);
                        break;
                }
            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        } else {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Reads the static current_button and opens bookmarks, highlights or notes in the reader for
     * 0, 1 or 2.
     */
    public void callTab() {

        if (current_button == 0) {
            ReaderMenuHelper1.setBookmarksOption(readerAct);
        }
        if (current_button == 1) {
            ReaderMenuHelper1.setHighlightOption(readerAct);

        }
        if (current_button == 2) {
            ReaderMenuHelper1.setNotesOption(readerAct);
        }

    }

    /**
     * Builds tabs in a fixed order. First comes the assessment label (non-portrait only), then one
     * label per recognized entry of readerAct.listTitleData in that list's order, then a Link
     * label when stored external links exist. For example, a layout that allows landscape, with
     * titles Image and Text and stored links, gets Assessment, Image, Text, Link and four buttons.
     * init then creates and tags the buttons and picks the starting kind.
     */
    public void init(){

        // A fresh list is made each time init runs, so labels are never appended to an earlier
        // run's list.
        tabs = new ArrayList<String>();
        activity = this;
        // readerAct is read from ReaderLaunchActivity's static field, and every later step of this
        // class uses it.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        mToggleLayout =  findViewById(R.id.layout_toggle_buttons);
        radioGroup =  findViewById(R.id.radioGroup);
        allResourcesRadioButton = findViewById(R.id.radioButton_AllResources);
        teacherResourcesRadioButton = findViewById(R.id.radioButton_TeacherResources);
        noAssessmentsText = findViewById(R.id.textView);
        listViewAssessments =  findViewById(R.id.viewpager);
        listViewExternalLinks =  findViewById(R.id.viewpager);

        // Only layouts that allow landscape get the assessment tab, and they hide the all/teacher
        // toggle at start.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mToggleLayout.setVisibility(View.GONE);
            tabs.add(AppUtil.getStringResourceByName(R.string.text_assessment));

        }
        else {

            // Portrait-only layouts have no assessment tab, so the remembered kind starts at TEXT.
            // The initial selection at the end of init replaces it with the first tab's kind.
            resourceItemId=ReaderConstants.TEXT;
        }

        // Without a title list, only the assessment label (non-portrait) and a possible Link label
        // are added.
        if (readerAct.listTitleData != null) {

            // Titles match case-insensitively. An unknown title adds no tab, and a title repeated
            // in listTitleData adds its tab again.
            for (int i = 0; i < readerAct.listTitleData.size(); i++) {
                if(readerAct.listTitleData.get(i).equalsIgnoreCase("Text")){
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_text));
                }
                if(readerAct.listTitleData.get(i).equalsIgnoreCase("Image")){
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_image));
                }
                if(readerAct.listTitleData.get(i).equalsIgnoreCase("Audio")){
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_audio));
                }
                if(readerAct.listTitleData.get(i).equalsIgnoreCase("Video")){
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_video));
                }
                if(readerAct.listTitleData.get(i).equalsIgnoreCase("Document")){
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_document));
                }
                if(readerAct.listTitleData.get(i).equalsIgnoreCase("Animation")){
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_animation));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Web Link")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_web_link));
                }
            }
        }


        // The stored external-links JSON adds a Link tab only when all of these hold: it is
        // non-empty, it parses to a response whose code equals 200 when read as a float, and its
        // menuNameAndUrl list has at least one entry.
        String papJSON =PersistenceManager.getExternalLinks();
        if(papJSON!=null && !papJSON.equals("")) {
            Gson gson = new Gson();
            ExternalLinksResponse externalLinksResponse = gson.fromJson(papJSON, ExternalLinksResponse.class);
            if(externalLinksResponse.userTypeUrlLinkSrvRes.code.floatValue()==200.0F){
                if(externalLinksResponse.userTypeUrlLinkSrvRes.menuNameAndUrl!=null){
                    if(externalLinksResponse.userTypeUrlLinkSrvRes.menuNameAndUrl.size()>0){
                        tabs.add("Link");
                    }
                }
            }
        }


        // The array is sized once from the final tab count. Every later loop over dynamicButtons
        // relies on that count matching tabs.
        iNumberOfButtons = tabs.size();
        dynamicButtons = new Button[iNumberOfButtons];

        dynamicButtonsLinearLayout=findViewById(R.id.tabs);
        // The tab row uses the same Header color as the toolbar, with the same fallback when the
        // entry is missing or the color is bad.
        ThemeItem item = ReaderThemeParser.themeDict.get("Header");
        try {
            String colorCode = item.getBackgroundColor().getNormalColor();
            dynamicButtonsLinearLayout.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        }catch (Exception e){
            e.printStackTrace();
            dynamicButtonsLinearLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        // One shared wrap-content parameter object is given to every button.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Buttons are created, tagged and added in tabs order, so button i shows tabs.get(i).
        for (int i=0; i<iNumberOfButtons; i++){
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));
            dynamicButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
            // setTextSize with one argument takes scaled pixels, while setPadding takes raw
            // pixels: 50 px on the left and right and none on the top and bottom.
            dynamicButtons[i].setTextSize(15);
            dynamicButtons[i].setPadding(50,0,50,0);
            dynamicButtons[i].setBackgroundColor(Color.TRANSPARENT);
            // The activity handles every tab click in onClick, which reads the tag set below.
            dynamicButtons[i].setOnClickListener(this);
            // Each label maps to one ReaderConstants tag and its themed image. Only the assessment
            // image starts selected. A label that matches none of these branches gets no tag.
            if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_assessment))) {
                dynamicButtons[i].setTag(ReaderConstants.ASSESSMENTS);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar", true);
            }else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))) {
                dynamicButtons[i].setTag(ReaderConstants.TEXT);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar",false);
            }else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                dynamicButtons[i].setTag(ReaderConstants.IMAGE);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar",false);
            }
            else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))) {
                dynamicButtons[i].setTag(ReaderConstants.AUDIO);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar",false);
            }
            else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))) {
                dynamicButtons[i].setTag(ReaderConstants.VIDEO);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar",false);
            }
            else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))) {
                dynamicButtons[i].setTag(ReaderConstants.DOCUMENT);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar",false);
            }
            else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))) {
                dynamicButtons[i].setTag(ReaderConstants.ANIMATION);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar",false);
            }
            else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))) {
                dynamicButtons[i].setTag(ReaderConstants.WEBLINK);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar",false);
            }
            else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_link))) {
                // This tab is tagged EXTERNAL_LINK when its label equals the native_reader_link
                // string. Its starting image comes from the theme parser like the others, while
                // the selection methods draw it through setUpReaderButtonThemeForState with the
                // link drawable.
                dynamicButtons[i].setTag(ReaderConstants.EXTERNAL_LINK);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar",false);
            }
            // Each button is added to the row after its tag and themed image are set.
            dynamicButtons[i].setLayoutParams(param);
            dynamicButtonsLinearLayout.addView(dynamicButtons[i]);


        }
        // Portrait-only layouts open on the first tab's kind through the two-argument
        // getResourcesItemData, which highlights button 0. An external link first tab skips that
        // call and only sets the option, so no tab is drawn selected at start.
        if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

            if(tabs.size()>0){
                if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                    getResourcesItemData(ReaderConstants.IMAGE, true);
                }else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))){
                    getResourcesItemData(ReaderConstants.AUDIO,true);
                }
                else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))){
                    getResourcesItemData(ReaderConstants.VIDEO,true);
                }
                else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))){
                    getResourcesItemData(ReaderConstants.TEXT,true);
                }
                else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))){
                    getResourcesItemData(ReaderConstants.WEBLINK,true);
                }
                else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))){
                    getResourcesItemData(ReaderConstants.DOCUMENT,true);
                }
                else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))){
                    getResourcesItemData(ReaderConstants.ANIMATION,true);
                }
                else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_link))){
                    // The option is set before the helper call so the shared list's click handler
                    // treats rows as external links.
                    readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
            }
        }else{
            // ASSESSMENTS makes the shared list's click handler treat rows as assessment entries,
            // which matches the selected assessment button drawn above.
            readerAct.currentMenuOption = ReaderConstants.ASSESSMENTS;
            ReaderMenuHelper1.setAssessmentOption(readerAct);
        }
    }


    /**
     * Sets the toggle's visibility and, for users who may not filter, clears both flags so later
     * setTextDataOption calls receive false for each. A teacher login that is neither
     * isIndividualUser nor isEcomUser sees the toggle only for fixed-layout books and keeps its
     * flags in both cases.
     */
    private void checkVisibilityOfToggleButtons(){
        if ((MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGIN_TYPE_TEACHER)) {

            if (LoginDetailsManager.isIndividualUser() || LoginDetailsManager.isEcomUser()) {
                mToggleLayout.setVisibility(View.GONE);
                isTeacherResourcesEnable = false;
                isAllResourcesEnable = false;

            } else {
                // Reflowable books hide the toggle even for teachers, but the flags are left as
                // they were.
                if (readerAct.isReflowable){
                    mToggleLayout.setVisibility(View.GONE);

                }else {
                    mToggleLayout.setVisibility(View.VISIBLE);
                }

            }
        } else {
            mToggleLayout.setVisibility(View.GONE);
            isTeacherResourcesEnable = false;
            isAllResourcesEnable = false;

        }
    }
    /**
     * Converts dp to pixels using the screen's horizontal physical dpi over the 160 dpi baseline.
     * For example, with xdpi 320, 10 dp gives 20 px; Math.round rounds half up.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Draws every tab unselected by matching each button to its label by index. Callers run this
     * before highlighting the chosen tab.
     */
    public void disableAllImages(){

        // The loop bound is tabs.size(), which equals the button count set in init.
        for (int i = 0; i < tabs.size(); i++) {
            if( tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_assessment))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar",false);
            }

            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar",false);
            }
            else if(tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_link))) {
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[i], Menu.NONE, R.drawable.reader_resources_tab_link_selected, false);
            }
        }
    }

    /**
     * Handles every tab button. It remembers the clicked kind so the radio toggle can reload it,
     * redraws the tab images, then sets readerAct.currentMenuOption and calls the matching
     * ReaderMenuHelper1 option.
     */
    @Override
    public void onClick(View v) {
        // The tag set in init, not the button's position, identifies the kind.
        resourceItemId = (Integer) v.getTag();
        disableAllImages();
        selectedTabBarImages(resourceItemId);
        // This static flag is read outside this class, and onDestroy resets it.
        isClickableFromHeaderTab = true;
        switch ((Integer) v.getTag()) {

            case ReaderConstants.ASSESSMENTS:

                mToggleLayout.setVisibility(View.GONE);
                readerAct.currentMenuOption =  ReaderConstants.ASSESSMENTS;
                ReaderMenuHelper1.setAssessmentOption(readerAct);

                break;
            case ReaderConstants.TEXT:

                // checkVisibilityOfToggleButtons runs before the load because it may clear both
                // filter flags, and setTextDataOption reads those flags right after. Swapping the
                // two calls would pass flags that were not yet cleared.
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption =  ReaderConstants.TEXT;

                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Text", isAllResourcesEnable, isTeacherResourcesEnable);


                break;
            case ReaderConstants.IMAGE:

                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption =  ReaderConstants.IMAGE;
                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Image", isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case ReaderConstants.AUDIO:

                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = ReaderConstants.AUDIO;
                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Audio", isAllResourcesEnable, isTeacherResourcesEnable);
                break;

            case ReaderConstants.VIDEO:

                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = ReaderConstants.VIDEO;
                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Video", isAllResourcesEnable, isTeacherResourcesEnable);
                break;

            case ReaderConstants.DOCUMENT:

                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = ReaderConstants.DOCUMENT;
                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Document", isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case ReaderConstants.ANIMATION:

                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = ReaderConstants.ANIMATION;
                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Animation", isAllResourcesEnable, isTeacherResourcesEnable);
                break;

            case ReaderConstants.WEBLINK:

                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = ReaderConstants.WEBLINK;
                ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case ReaderConstants.EXTERNAL_LINK:

                // Assessment and external link tabs take no filter, so they hide the toggle
                // without changing the flags.
                mToggleLayout.setVisibility(View.GONE);
                readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                ReaderMenuHelper1.setExternalLinksOption(readerAct);

                break;
        }

    }

    /**
     * Highlights the first button whose tag equals itemId and stops. A kind that no button carries
     * highlights nothing. Tags compare as boxed Integers, so equals matches by value.
     */
    private void selectedTabBarImages(int itemId){
        for(int i=0; i<iNumberOfButtons;i++){

            if( dynamicButtons[i].getTag().equals(ReaderConstants.ASSESSMENTS))
            {
                if(itemId==ReaderConstants.ASSESSMENTS) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.TEXT))
            {
                if(itemId==ReaderConstants.TEXT) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.AUDIO))
            {
                if(itemId==ReaderConstants.AUDIO) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.VIDEO))
            {
                if(itemId==ReaderConstants.VIDEO) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.DOCUMENT))
            {
                if(itemId==ReaderConstants.DOCUMENT) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.ANIMATION))
            {
                if(itemId==ReaderConstants.ANIMATION) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.WEBLINK))
            {
                if(itemId==ReaderConstants.WEBLINK) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.IMAGE))
            {
                if(itemId==ReaderConstants.IMAGE) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar", true);
                    break;
                }
            }
            else if( dynamicButtons[i].getTag().equals(ReaderConstants.EXTERNAL_LINK))
            {
                if(itemId==ReaderConstants.EXTERNAL_LINK) {
                    readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[i], Menu.NONE, R.drawable.reader_resources_tab_link_selected, true);
                    break;
                }
            }
        }
    }


    /**
     * Selects a kind by its tag value: the button whose tag equals itemId is highlighted and its
     * kind loaded. A kind no button has only resets the images.
     */
    public void getResourcesItemData(int itemId){
        // Every tab is reset first so that only the matched tab ends up highlighted.
        disableAllImages();
        // This loop does not stop at a match, so every button carrying this tag is highlighted and
        // loads the kind.
        for(int i=0; i<iNumberOfButtons;i++){
            // The button of the kind is found by its tag, since its position depends on the tabs
            // shown (portrait-only layouts have no assessment tab).
            if(dynamicButtons[i].getTag().equals(itemId)){
                // In portrait-only layouts the assessment kind is drawn with the text image,
                // currentMenuOption becomes TEXT and the toggle is shown. Both branches then call
                // setAssessmentOption.
                if(itemId==ReaderConstants.ASSESSMENTS) {
                    mToggleLayout.setVisibility(View.GONE);
                    if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar",true);
                        readerAct.currentMenuOption =  ReaderConstants.TEXT;
                        mToggleLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Assessment_Tabbar",true);
                        readerAct.currentMenuOption =  ReaderConstants.ASSESSMENTS;
                    }
                    ReaderMenuHelper1.setAssessmentOption(readerAct);

                }
                else if(itemId==ReaderConstants.IMAGE) {
                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Image_Tabbar",true);
                    readerAct.currentMenuOption =  ReaderConstants.IMAGE;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Image", isAllResourcesEnable, isTeacherResourcesEnable);

                }
                else if(itemId==ReaderConstants.AUDIO){
                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Audio_Tabbar", true);
                    readerAct.currentMenuOption = ReaderConstants.AUDIO;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Audio", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                else if(itemId==ReaderConstants.VIDEO){
                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Video_Tabbar", true);
                    readerAct.currentMenuOption = ReaderConstants.VIDEO;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Video", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                else if(itemId==ReaderConstants.TEXT){

                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Text_Tabbar", true);
                    readerAct.currentMenuOption = ReaderConstants.TEXT;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Text", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                else if(itemId==ReaderConstants.WEBLINK){

                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Link_Tabbar", true);
                    readerAct.currentMenuOption = ReaderConstants.WEBLINK;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                else if(itemId==ReaderConstants.DOCUMENT){

                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Doc_Tabbar", true);
                    readerAct.currentMenuOption = ReaderConstants.DOCUMENT;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Document", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                else if(itemId==ReaderConstants.ANIMATION){

                    checkVisibilityOfToggleButtons();
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i], "Reader_Header_Resources_Animation_Tabbar", true);

                    readerAct.currentMenuOption = ReaderConstants.ANIMATION;
                    ReaderMenuHelper1.setTextDataOption(readerAct,readerAct.currentMenuOption, "Animation", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                else if(itemId==ReaderConstants.EXTERNAL_LINK){
                    mToggleLayout.setVisibility(View.GONE);
                    if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[i], Menu.NONE, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    }else{
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[i], Menu.NONE, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    }

                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
            }

        }
    }

    /**
     * init calls this in portrait-only layouts to show the first tab's kind, which becomes the kind
     * last selected. That kind's button is always at index 0, so every branch highlights
     * dynamicButtons[0]. At least one button must exist.
     */
    public void getResourcesItemData(int itemId, boolean portraitOnly){
        // Stored first so the radio toggle reloads this kind later.
        resourceItemId = itemId;
        // Every tab is reset before button 0 is highlighted.
        disableAllImages();
        // Each case repeats its own kind check, and both layout branches highlight
        // dynamicButtons[0]. A kind without a case reaches default, which leaves only the reset
        // images while resourceItemId has still changed.
        switch (itemId){
            case ReaderConstants.ASSESSMENTS:
                if (itemId == ReaderConstants.ASSESSMENTS) {
                    mToggleLayout.setVisibility(View.GONE);
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        // As in the one-argument overload, portrait-only layouts show the
                        // assessment kind with the text image, as TEXT and with the toggle
                        // visible.
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Text_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.TEXT;
                        mToggleLayout.setVisibility(View.VISIBLE);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Assessment_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.ASSESSMENTS;
                    }
                    ReaderMenuHelper1.setAssessmentOption(readerAct);

                }
                break;
            case ReaderConstants.TEXT:
                if (itemId == ReaderConstants.TEXT) {

                    // Toggle visibility is settled before the flags are passed to
                    // setTextDataOption.
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Text_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Text_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.TEXT;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Text", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.IMAGE:
                if (itemId == ReaderConstants.IMAGE) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.IMAGE;
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = ReaderConstants.IMAGE;
                    }
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Image", isAllResourcesEnable, isTeacherResourcesEnable);

                }
                break;
            case ReaderConstants.AUDIO:
                if (itemId == ReaderConstants.AUDIO) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Audio_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Audio_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.AUDIO;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Audio", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.VIDEO:
                if (itemId == ReaderConstants.VIDEO) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Video_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Video_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.VIDEO;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Video", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.DOCUMENT:
                if (itemId == ReaderConstants.DOCUMENT) {
                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Doc_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Doc_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.DOCUMENT;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Document", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.ANIMATION:
                if (itemId == ReaderConstants.ANIMATION) {

                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Animation_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Animation_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.ANIMATION;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Animation", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case ReaderConstants.WEBLINK:
                if (itemId == ReaderConstants.WEBLINK) {

                    checkVisibilityOfToggleButtons();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Link_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0], "Reader_Header_Resources_Link_Tabbar", true);
                    }
                    readerAct.currentMenuOption = ReaderConstants.WEBLINK;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Web Link", isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            // External links take no filter: the toggle is hidden and the flags are left
            // unchanged.
            case ReaderConstants.EXTERNAL_LINK:
                if (itemId == ReaderConstants.EXTERNAL_LINK) {
                    mToggleLayout.setVisibility(View.GONE);
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0], Menu.NONE, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0], Menu.NONE, R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;
                    }

                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
                break;
            default:
                break;


        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static header-click flag so it does not stay true after this screen is gone.
        isClickableFromHeaderTab = false;
    }
}
