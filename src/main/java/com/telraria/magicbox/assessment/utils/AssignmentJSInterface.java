package com.telraria.magicbox.assessment.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;

/**
 * JS_INTERFACE of the assignments page and the assessment player opened from it: "close" leaves
 * the player for the page it came from, "AUDIO_RECORDING?timlimt=seconds" opens the recorder,
 * whose recording goes back to the page.
 */
public class AssignmentJSInterface {

    private final Activity activity;

    public AssignmentJSInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void executeCommand(final String command) {
        final AssignmentFragment fragment = shownAssignmentFragment();
        if (fragment == null)
            return;
        if (command.equalsIgnoreCase("close")) {
            fragment.closeAssessmentView();
        } else if (command.startsWith("AUDIO_RECORDING")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"));
                }
            });
        }
    }

    /** The assignments or assessments tab the activity shows now, or null. */
    private AssignmentFragment shownAssignmentFragment() {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof AssignmentFragment && f.isVisible())
                return (AssignmentFragment) f;
        }
        return null;
    }
}
