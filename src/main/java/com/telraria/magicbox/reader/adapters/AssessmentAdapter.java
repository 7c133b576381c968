/*
 * Shows the assessment rows through ReaderTextAdapter. Its list holds no rows of its own: get and
 * size read whatever list readerAct.assessmentData points at on each call, so replacing that field
 * changes the rows without a new adapter.
 */
package com.telraria.magicbox.reader.adapters;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import org.json.JSONObject;

import java.util.AbstractList;

/**
 * The assessment rows of the resources screen: always the reader's current assessmentData.
 */
public class AssessmentAdapter extends ReaderTextAdapter {

    public AssessmentAdapter(final ReaderLaunchActivity readerAct) {
        super(readerAct, new AbstractList<JSONObject>() {
            @Override
            public JSONObject get(int index) {
                return readerAct.assessmentData.get(index);
            }

            @Override
            public int size() {
                return readerAct.assessmentData.size();
            }
        });
    }
}
