package com.telraria.magicbox.library.parsers;

import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.common.util.AppLogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the assessments of a book from the JSON of an assessment hotspot or question answer:
 * {"innerObjects": {"code": 200, "contentId": book id, "assessments": [{"assessmentId",
 * "questionId", "pageNum", "title"}, ...]}}.
 */
public class AssessmentJsonParser {

    /**
     * @return the assessments that name an assessment id, each with the book's id; an empty list
     * when the text is not such JSON or names no book.
     */
    public ArrayList<AssessmentVO> parseServerResponse(String json) {
        ArrayList<AssessmentVO> list = new ArrayList<AssessmentVO>();
        try {
            JSONObject innerObjects = new JSONObject(json).optJSONObject("innerObjects");
            JSONArray assessments = innerObjects == null ? null : innerObjects.optJSONArray("assessments");
            if (assessments == null || innerObjects.optString("contentId").isEmpty())
                return list;
            for (int i = 0; i < assessments.length(); i++) {
                JSONObject item = assessments.optJSONObject(i);
                if (item == null || item.optString("assessmentId").isEmpty())
                    continue;
                AssessmentVO vo = new AssessmentVO();
                vo.setProductId(innerObjects.optString("contentId"));
                vo.setAssessmentId(item.optString("assessmentId"));
                vo.setQuestionId(item.optString("questionId"));
                vo.setPageNum(item.optString("pageNum"));
                vo.setTitle(item.optString("title"));
                list.add(vo);
            }
        } catch (JSONException e) {
            AppLogs.e("AssessmentJsonParser", e.getMessage());
        }
        return list;
    }
}
