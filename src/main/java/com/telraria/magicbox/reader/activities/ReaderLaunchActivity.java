/*
 * Shows the book's reading order, as indexed in the reader database, one page file at a time in a
 * web view, with previous and next buttons and the page index saved when the activity is
 * recreated. Encrypted pages are decrypted to a cache file, read into memory and loaded with their
 * own file URL as base. Time on pages and on opened resources goes to the TinCan handler. An
 * assessment web view shown over the page is closed by back or by closeAssessmentView, which also
 * restores the bars. onCreate must set pages and tinCanHandler before its final moveToPage call.
 */
package com.telraria.magicbox.reader.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioRecorder;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The native reader: shows an indexed ePub page by page from its unzipped folder. Extras:
 * BookPath (the book's folder), BookID, BookName, EncryptionKey (plain key of encrypted pages,
 * "" for none), Object_ID and ReaderThemeID. A book with no indexed pages ends with
 * RESULT_NO_PAGES, for which the library shows its no-supported-program alert.
 */
public class ReaderLaunchActivity extends BaseActivity {

    /**
     * Returned through setResult. It differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_NO_PAGES = 1000;

    /**
     * Points at the live reader. It is set first thing in onCreate, and onDestroy clears it only
     * while it still refers to that instance.
     */
    public static ReaderLaunchActivity readerLaunchActivity;
    /**
     * Whether the open book keeps its content in OPS/.
     */
    public static boolean isOPSFolder;

    public String productID;
    public boolean isReflowable = true;
    public int currentMenuOption;
    public Toolbar toolbar;
    public LinearLayout bottomBar;
    public MagicBoxWebView assessmentWebView;
    /**
     * The book's resources (its resources.json: type, title, pageNum, teacher), their kinds in
     * the order they first come, and the rows the resources screen lists now.
     */
    public ArrayList<JSONObject> resourceData = new ArrayList<JSONObject>();
    public ArrayList<String> listTitleData = new ArrayList<String>();
    public ArrayList<JSONObject> assessmentData = new ArrayList<JSONObject>();
    public ReaderThemeParser readerThemeParser;
    public PopupWindow audioPlayerPopupWindow, audioRecPopupWindow;
    public ReaderPageAudioRecorder readerAudioRecorder;
    public NativeReaderTinCanHandler tinCanHandler;
    /**
     * openResourceId is non-null only between openedResource and closeAssessmentView.
     * recordingTimeLimit is kept so the permission callback can retry with the same limit.
     */
    private String openResourceId, openResourcePath, recordingTimeLimit;

    private MagicBoxWebView pageWebView;
    private TextView pageNumberTextView;
    private Button previousButton;
    private Button nextButton;
    private String bookPath;
    private String encryptionKey;
    /**
     * Page paths relative to bookPath, in reading order. The list is never empty once onCreate
     * gets past its check.
     */
    private ArrayList<String> pages;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_launch);
        // Assigned even when the activity then finishes for lack of pages; onDestroy clears it
        // again.
        readerLaunchActivity = this;

        Intent intent = getIntent();
        productID = intent.getStringExtra("BookID");
        bookPath = intent.getStringExtra("BookPath");
        encryptionKey = intent.getStringExtra("EncryptionKey");
        setupToolbar(intent.getStringExtra("BookName"), true);

        toolbar = findViewById(R.id.toolbar);
        bottomBar = findViewById(R.id.readerBottomBar);
        assessmentWebView = findViewById(R.id.readerAssessmentWebView);
        pageWebView = findViewById(R.id.readerWebView);
        pageNumberTextView = findViewById(R.id.readerPageNumber);
        previousButton = findViewById(R.id.readerPreviousButton);
        nextButton = findViewById(R.id.readerNextButton);

        NativeReaderDatabaseHandler readerDB = NativeReaderDatabaseHandler.getInstance(this);
        pages = readerDB.getSpinePages(productID);
        // With no folder or no indexed pages, the activity finishes before any listener or handler
        // is built. The return stops moveToPage from ever running on an empty list.
        if (bookPath == null || pages.isEmpty()) {
            AppLogs.e("Reader", "No indexed pages for book " + productID);
            setResult(RESULT_NO_PAGES);
            finish();
            return;
        }
        // A static field, so it holds the value for the book opened last. moveToPage uses it to
        // shorten page paths for TinCan.
        isOPSFolder = new File(bookPath, "OPS").exists();
        BookInfoDataBean bookInfo = readerDB.getBookInfoData(productID);
        // Only a render type of exactly "false" sets isReflowable to false. A book with no info
        // record counts as reflowable.
        isReflowable = bookInfo == null || !"false".equals(bookInfo.getRenderType());
        readerThemeParser = new ReaderThemeParser(intent.getStringExtra("ReaderThemeID"));
        loadResources();
        pageWebView.setWebInterface(new ReaderWebInterface(pageWebView));
        tinCanHandler = new NativeReaderTinCanHandler(this);
        tinCanHandler.setProductLaunchTime();
        loadExternalLinks();

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks past either end do nothing, because moveToPage's range check drops the
                // index and the buttons are disabled there as well.
                moveToPage(currentPage - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(currentPage + 1);
            }
        });
        // Reopens the page saved by onSaveInstanceState, or page 0 on a fresh start.
        moveToPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
    }

    /**
     * Shows the page at the given index of the reading order; an index outside it is ignored.
     */
    public void moveToPage(int index) {
        // With 12 pages the valid indexes are 0 to 11, so index 12 or -1 returns before anything
        // changes.
        if (index < 0 || index >= pages.size())
            return;
        // Reports time for the page being left, read before currentPage changes. On the first call
        // from onCreate that page is index 0.
        tinCanHandler.setTimeSpendOnpage(AppUtil.getPathAfterOPS(isOPSFolder, pages.get(currentPage)), this);
        currentPage = index;
        File page = new File(bookPath, pages.get(index));
        String pageUrl = Uri.fromFile(page).toString();
        // A null or empty key means the page is plain and is loaded straight from its file URL.
        if (encryptionKey == null || encryptionKey.equals("")) {
            pageWebView.loadUrl(pageUrl);
        } else {
            // A single fixed cache file holds the decrypted page. The finally below deletes it
            // whether decryption and reading succeed or fail.
            File decrypted = new File(getCacheDir(), "reader_page");
            try {
                new FileDecryptionManager().decrypt(page, decrypted, encryptionKey);
                // The buffer takes the decrypted file's length. readFully throws EOFException, an
                // IOException, if fewer bytes arrive, and the catch below handles it.
                byte[] data = new byte[(int) decrypted.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(decrypted));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                // Using the encrypted file's URL as base lets relative images, styles and links
                // inside the page resolve against the book folder, even though the HTML comes from
                // memory.
                pageWebView.loadDataWithBaseURL(pageUrl, new String(data, "UTF-8"), "text/html", "UTF-8", null);
            } catch (GeneralSecurityException | IOException e) {
                // On failure the web view keeps what it showed, yet currentPage, the counter and
                // the buttons below still move to the new index.
                AppLogs.e("Reader", "Page not shown: " + e.getMessage());
                Toast.makeText(this, R.string.reader_page_not_shown, Toast.LENGTH_LONG).show();
            } finally {
                decrypted.delete();
            }
        }
        // Shown one-based: index 0 of 12 pages passes 1 and 12.
        pageNumberTextView.setText(getString(R.string.reader_page_number, index + 1, pages.size()));
        // With 12 pages, index 0 disables previous and index 11 disables next. A one-page book
        // disables both.
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < pages.size() - 1);
    }

    /**
     * Hides the assessment shown over the page and brings the reader's bars back.
     */
    public void closeAssessmentView() {
        // Posted to the UI thread so the method can be called from any thread. Views may only be
        // changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unloads the assessment page before the view is hidden.
                assessmentWebView.loadUrl("about:blank");
                // Time is reported only when openedResource recorded a resource. The id is cleared
                // so that a second close does not report it again.
                if (openResourceId != null)
                    tinCanHandler.setProductResourceTimeSpend(openResourceId, openResourcePath);
                openResourceId = null;
                assessmentWebView.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the book's resources.json (a list of {type, title, pageNum, teacher}) if it has one.
     */
    private void loadResources() {
        File file = new File(bookPath, "resources.json");
        // Without the file, resourceData and listTitleData stay empty.
        if (!file.isFile())
            return;
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // Keeps the kinds in the order they first appear and drops repeats: types video, pdf,
            // video give video, pdf. A missing type becomes the kind "".
            LinkedHashSet<String> kinds = new LinkedHashSet<String>();
            for (int i = 0; i < list.length(); i++) {
                resourceData.add(list.getJSONObject(i));
                kinds.add(list.getJSONObject(i).optString("type"));
            }
            // Runs only after the loop. If an element part way through is not an object, earlier
            // rows stay in resourceData while listTitleData stays empty.
            listTitleData.addAll(kinds);
        } catch (IOException | JSONException e) {
            AppLogs.e("Reader", "Resources of book " + productID + " not read: " + e);
        }
    }

    /**
     * Stores the user's external links (38) for the resources screen's Link tab.
     */
    private void loadExternalLinks() {
        // Task code 38. Success stores the response, errors are only logged, and the begin and
        // validation callbacks do nothing.
        WebManager.getService(38, new WebServiceListener() {
            @Override
            public void onServiceBegin(int taskCode) {
            }

            @Override
            public void onServiceSuccess(MasterResponse response, int taskCode) {
                // The whole response object is serialised back to JSON and stored, not just a list
                // taken from it.
                PersistenceManager.setExternalLinks(new Gson().toJson(response));
            }

            @Override
            public void onServiceError(String errorMessage, int taskCode, int errorCode) {
                AppLogs.e("Reader", "External links not loaded: " + errorMessage);
            }

            @Override
            public void onValidationError(ValidationError[] validationErrors, int taskCode) {
            }
        }).getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reader_menu_resources) {
            startActivity(new Intent(this, ResourcesTabsActivityTemp.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The view showing the current part of the book.
     */
    public MagicBoxWebView getCurrentFragment() {
        // Returns the single page web view; the reader has no fragments.
        return pageWebView;
    }

    /**
     * A resource (such as an assessment) opened over the page: its time is reported when it
     * closes.
     */
    public void openedResource(String resourceId, String path) {
        openResourceId = resourceId;
        openResourcePath = path;
        // The attempt is reported at once. The two fields set above let closeAssessmentView report
        // the time spent later.
        tinCanHandler.setProductResourceAttempt(resourceId, path);
    }

    /**
     * Opens the recorder for the assessment shown, once the microphone is allowed.
     */
    public void runTimePermissionsForPageLevelAudioRecording(boolean isMicService, String timeLimit) {
        // Stored before the permission check so that onRequestPermissionsResult can call this
        // method again with the same limit.
        recordingTimeLimit = timeLimit;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 matches the check in onRequestPermissionsResult. The recorder opens
            // only after a grant, when this method runs again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerAudioRecorder = new ReaderPageAudioRecorder();
                // The recorder popup is anchored to the activity's content view and kept so
                // uploadAudioAssessmentFile can close it.
                audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(findViewById(android.R.id.content), ReaderLaunchActivity.this,
                        "0", "Audio_file_name", null, "page_rec", new HashMap<String, String>(), true, "0", recordingTimeLimit);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1 with its first result granted reopens the recorder. A denial ends the
        // flow without a message.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            runTimePermissionsForPageLevelAudioRecording(true, recordingTimeLimit);
    }

    /**
     * Hands the recording to the assessment page as base64 and closes the recorder.
     */
    public void uploadAudioAssessmentFile(String filePath) {
        // The recording's base64 text goes into a javascript: URL that calls the assessment page's
        // bridge function. readerAudioRecorder must already be set by the recorder path, or
        // closeDialog throws NullPointerException.
        assessmentWebView.loadUrl("javascript:_objCommunicationBridge.completeAudioRecordingB64('" + AppUtil.getBase64FromPath(filePath) + "')");
        readerAudioRecorder.closeDialog();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open assessment and leaves the reader only when no assessment is
        // shown.
        if (assessmentWebView.getVisibility() == View.VISIBLE)
            closeAssessmentView();
        else
            super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the last line of onCreate when the activity is recreated.
        outState.putInt("page", currentPage);
    }

    @Override
    protected void onDestroy() {
        // A reader opened in the meantime keeps its reference, because only this instance is
        // cleared.
        if (readerLaunchActivity == this)
            readerLaunchActivity = null;
        super.onDestroy();
    }
}
