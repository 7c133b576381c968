/*
 * Parses assessment JSON replies with AssessmentJsonParser and stores the results through the
 * offline database handler. It then checks replacement on reinsert, deletion by product id, and
 * quoting in a raw Tincan insert.
 */
package com.telraria.magicbox.library.parsers;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AssessmentJsonParserTest {

    @Test
    public void assessmentsAreParsedStoredAndCleared() {
        // Of the three entries, the one without an assessmentId is dropped, leaving two; the
        // second still takes product id 12 from the reply's contentId.
        String json = "{\"innerObjects\":{\"code\":200,\"contentId\":\"12\",\"assessments\":["
                + "{\"assessmentId\":\"a1\",\"questionId\":\"q1\",\"pageNum\":\"3\",\"title\":\"Quiz\"},"
                + "{\"assessmentId\":\"a2\"},{\"title\":\"x\"}]}}";
        ArrayList<AssessmentVO> list = new AssessmentJsonParser().parseServerResponse(json);
        // A numeric contentId and a missing code field are both accepted, adding one item for a
        // total of 3.
        list.addAll(new AssessmentJsonParser().parseServerResponse("{\"innerObjects\":{\"contentId\":13,\"assessments\":[{\"assessmentId\":\"b\"}]}}"));
        assertEquals(3, list.size());
        assertEquals("12/a1/q1/3/Quiz", list.get(0).getProductId() + "/" + list.get(0).getAssessmentId() + "/"
                + list.get(0).getQuestionId() + "/" + list.get(0).getPageNum() + "/" + list.get(0).getTitle());
        assertEquals("12", list.get(1).getProductId());
        assertEquals(0, new AssessmentJsonParser().parseServerResponse("not json").size());
        assertEquals(0, new AssessmentJsonParser().parseServerResponse("{\"innerObjects\":{\"code\":200}}").size());
        // Without a contentId no item is kept, even though the entry has an assessmentId.
        assertEquals(0, new AssessmentJsonParser().parseServerResponse("{\"innerObjects\":{\"assessments\":[{\"assessmentId\":\"c\"}]}}").size());

        ReadOfflineDatabaseHandler db = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        db.insertAssessmentsHotSpotInfo(list);
        list.get(0).setTitle("Quiz 2");
        // Inserting the same three items again still leaves three rows, with a1's title replaced,
        // so matching rows are overwritten rather than added twice.
        db.insertAssessmentsHotSpotInfo(list);
        assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ProductAssessmentsHotSpot"));
        assertEquals("Quiz 2", DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT title FROM ProductAssessmentsHotSpot WHERE assessmentId = 'a1'", null));
        db.deleteAssessmentsData("12");
        // Deleting product 12 removes a1 and a2, leaving only product 13's row.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ProductAssessmentsHotSpot"));

        db.insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','id''1','{}')");
        // The doubled quote in the SQL literal is stored as a single quote.
        assertEquals("id'1", DatabaseUtils.stringForQuery(db.getReadableDatabase(), "SELECT Transaction_ID FROM ProductTincanInformation", null));
    }
}
