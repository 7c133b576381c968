package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * The native reader: shows an indexed ePub page by page from its unzipped folder. Extras:
 * BookPath (the book's folder), BookID, BookName, EncryptionKey (plain key of encrypted pages,
 * "" for none), Object_ID and ReaderThemeID. A book with no indexed pages ends with
 * RESULT_NO_PAGES, for which the library shows its no-supported-program alert.
 */
public class ReaderLaunchActivity extends BaseActivity {

    public static final int RESULT_NO_PAGES = 1000;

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

    private MagicBoxWebView pageWebView;
    private TextView pageNumberTextView;
    private Button previousButton;
    private Button nextButton;
    private String bookPath;
    private String encryptionKey;
    private ArrayList<String> pages;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_launch);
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
        if (bookPath == null || pages.isEmpty()) {
            AppLogs.e("Reader", "No indexed pages for book " + productID);
            setResult(RESULT_NO_PAGES);
            finish();
            return;
        }
        isOPSFolder = new File(bookPath, "OPS").exists();
        BookInfoDataBean bookInfo = readerDB.getBookInfoData(productID);
        isReflowable = bookInfo == null || !"false".equals(bookInfo.getRenderType());

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(currentPage - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPage(currentPage + 1);
            }
        });
        moveToPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
    }

    /**
     * Shows the page at the given index of the reading order; an index outside it is ignored.
     */
    public void moveToPage(int index) {
        if (index < 0 || index >= pages.size())
            return;
        currentPage = index;
        File page = new File(bookPath, pages.get(index));
        String pageUrl = Uri.fromFile(page).toString();
        if (encryptionKey == null || encryptionKey.equals("")) {
            pageWebView.loadUrl(pageUrl);
        } else {
            File decrypted = new File(getCacheDir(), "reader_page");
            try {
                new FileDecryptionManager().decrypt(page, decrypted, encryptionKey);
                byte[] data = new byte[(int) decrypted.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(decrypted));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                pageWebView.loadDataWithBaseURL(pageUrl, new String(data, "UTF-8"), "text/html", "UTF-8", null);
            } catch (GeneralSecurityException | IOException e) {
                AppLogs.e("Reader", "Page not shown: " + e.getMessage());
                Toast.makeText(this, R.string.reader_page_not_shown, Toast.LENGTH_LONG).show();
            } finally {
                decrypted.delete();
            }
        }
        pageNumberTextView.setText(getString(R.string.reader_page_number, index + 1, pages.size()));
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < pages.size() - 1);
    }

    /**
     * Hides the assessment shown over the page and brings the reader's bars back.
     */
    public void closeAssessmentView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assessmentWebView.loadUrl("about:blank");
                assessmentWebView.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (assessmentWebView.getVisibility() == View.VISIBLE)
            closeAssessmentView();
        else
            super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", currentPage);
    }

    @Override
    protected void onDestroy() {
        if (readerLaunchActivity == this)
            readerLaunchActivity = null;
        super.onDestroy();
    }
}
