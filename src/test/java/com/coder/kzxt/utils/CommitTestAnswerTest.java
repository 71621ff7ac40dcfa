package com.coder.kzxt.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coder.kzxt.Waits;
import com.coder.kzxt.activity.My_Exam_Activity;
import com.coder.kzxt.entity.CommitAnswer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CommitTestAnswerTest {
    private final ArrayList<Integer> handled = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handled.add(msg.what);
        }
    };
    private SchoolServer server;
    private CommitTestAnswer commit;

    @Before
    public void setUp() throws Exception {
        server = new SchoolServer(443);
        Activity exam = Robolectric.setupActivity(My_Exam_Activity.class);
        Waits.signIn(exam, "0");
        commit = new CommitTestAnswer(exam);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ArrayList<CommitAnswer> answers() {
        ArrayList<CommitAnswer> list = new ArrayList<>();
        String[][] given = { { "q1", "single", "A" }, { "q2", "multiple", "B", "C" }, { "q3", "single", "D" } };
        for (String[] g : given) {
            CommitAnswer answer = new CommitAnswer();
            answer.setQuestionId(g[0]);
            answer.setQuestionType(g[1]);
            answer.setResultId("r1");
            answer.setResultList(new ArrayList<>(Arrays.asList(g).subList(2, g.length)));
            list.add(answer);
        }
        return list;
    }

    @Test
    public void answerOnTheWayIsKeptForTheSitting() throws Exception {
        commit.commit_Answer(answers(), 1, "0");
        Waits.waitFor(() -> server.suspendedData("r1") != null);
        assertEquals("{\"multiple\":[{\"answer\":[\"B\",\"C\"],\"questionId\":\"q2\"}]}", server.suspendedData("r1"));
    }

    @Test
    public void allAnswersGoGroupedByTypeAndSuccessIsReported() throws Exception {
        commit.commit_All_Answer(answers(), handler, "0");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Waits.waitFor(() -> handled.contains(0));
        assertEquals("{\"single\":[{\"answer\":[\"A\"],\"questionId\":\"q1\"},{\"answer\":[\"D\"],\"questionId\":\"q3\"}],"
                + "\"multiple\":[{\"answer\":[\"B\",\"C\"],\"questionId\":\"q2\"}]}", server.finishedData("r1"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedSubmissionShowsServerMessage() throws Exception {
        commit.commit_All_Answer(new ArrayList<CommitAnswer>(), handler, "0");
        Waits.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交失败缺少考试记录或答案", ShadowToast.getTextOfLatestToast());
        assertTrue(handled.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreachableServerShowsFailureAndClosesDialog() throws Exception {
        server.stop();
        commit.commit_All_Answer(answers(), handler, "0");
        Waits.waitFor(() -> "提交问题失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(handled.isEmpty());
    }
}
