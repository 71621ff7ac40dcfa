/*
 * Robolectric tests for the teacher's course detail page, run against a SchoolServer on port 443
 * that is started before each test and stopped after it. Each test stores a signed-in user and
 * opens the page with a MyCourseBean parsed from COURSE. It then waits until the loading layout is
 * gone. Classes are staged by sending create requests through CCM_File_down_up, and the list is
 * read back by rendering every adapter row. The cases cover the header, the failure screen and
 * retry, creating classes through the dialog, a name the server refuses, and the back arrow.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.coder.kzxt.Waits;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.peoplearn.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTeacherActivityTest {
    /**
     * Course 7 with score "4" and 30 students; the header checks below expect these values as
     * rendered text and as a rating of 4.
     */
    private static final String COURSE = "{\"courseId\":\"7\",\"title\":\"高等数学\",\"teachersName\":\"王老师\","
            + "\"score\":\"4\",\"studentNum\":\"30\",\"pic\":\"\",\"publicCourse\":\"0\"}";
    private SchoolServer server;
    private CourseDetailTeacherActivity activity;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server; the tests that expect an empty list depend on this. A test
        // that stops the server replaces it, so the @After stop still has a running one to stop.
        server = new SchoolServer(443);
        // Stores credentials with uid 42, which matches the mid used for the staged classes.
        Waits.signIn(RuntimeEnvironment.getApplication(), "0");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void open() throws InterruptedException {
        // The course goes in as the Serializable extra Bean, built with the same Gson mapping used
        // for server replies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailTeacherActivity.class)
                .putExtra("Bean", PublicUtils.JsonToBean(COURSE, MyCourseBean.class));
        activity = Robolectric.buildActivity(CourseDetailTeacherActivity.class, intent).setup().get();
        // Waits up to 400 rounds of 25 ms, about 10 seconds, draining the main looper each round
        // so the background load can post its result.
        Waits.waitFor(() -> activity.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list as shown: a row's name and state. */
    private String rows() {
        // Each row is rendered without a recycled view or a parent, so every call inflates a new
        // one; a missing adapter reads as an empty string.
        ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.myList)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            // Each row adds "name status;", for example "一班 已开始;" for a class that has started.
            shown.append(text(row, R.id.class_name)).append(' ').append(text(row, R.id.class_status)).append(';');
        }
        return shown.toString();
    }

    /**
     * Opens the add dialog and checks that start is preselected, then types the name. notStarted
     * switches the choice to notStart, and commit submits. The dialog is returned so the caller
     * can check whether it stayed open.
     */
    private Dialog addClass(String name, boolean notStarted) {
        activity.findViewById(R.id.teaching_add_class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.start)).isChecked());
        ((EditText) dialog.findViewById(R.id.class_name_edit)).setText(name);
        if (notStarted) {
            ((RadioButton) dialog.findViewById(R.id.notStart)).setChecked(true);
        }
        dialog.findViewById(R.id.commit).performClick();
        return dialog;
    }

    @Test
    public void showsCourseAndItsClassesFromServer() throws Exception {
        // Stages two classes for course 7 and one for course 8; the expected list leaves out the
        // course 8 class, so only classes of the opened course are shown.
        CCM_File_down_up c = new CCM_File_down_up();
        String url = "https://courses.example/Mobile/Index/createCourseClassAction?";
        // The arguments are deviceId, mid, token, secret, className, status, courseId and
        // publicCourse; status "1" shows as 已开始 and "0" as 未开始.
        c.CreateCourseClass(url, "d", "42", "tok", "sec", "一班", "1", "7", "0");
        c.CreateCourseClass(url, "d", "42", "tok", "sec", "二班", "0", "7", "0");
        c.CreateCourseClass(url, "d", "42", "tok", "sec", "别的课", "1", "8", "0");
        open();
        assertEquals("课程详情", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals("高等数学", text(activity.getWindow().getDecorView(), R.id.course_name_text));
        // Teacher and student count get a prefix and a suffix: 讲师: before the name, and 30 becomes
        // 30人.
        assertEquals("讲师:王老师", text(activity.getWindow().getDecorView(), R.id.teacher_name));
        assertEquals("30人", text(activity.getWindow().getDecorView(), R.id.study_text));
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("一班 已开始;二班 未开始;", rows());
    }

    @Test
    public void unreachableServerShowsFailureThenRetryLoads() throws Exception {
        // Stopping the server before the page opens forces the first load to fail.
        server.stop();
        open();
        // On failure the page shows load_fail_layout and hides the scroll view. It also shows a
        // toast with the same text that getJsonString gives for a null reply.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_fail_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollview).getVisibility());
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());

        // network_set_layout opens the system settings and does not retry.
        activity.findViewById(R.id.network_set_layout).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A new server with one staged class lets the retry button succeed.
        server = new SchoolServer(443);
        new CCM_File_down_up().CreateCourseClass("https://courses.example/Mobile/Index/createCourseClassAction?",
                "d", "42", "tok", "sec", "一班", "1", "7", "0");
        activity.findViewById(R.id.load_fail_button).performClick();
        // The retry also loads in the background, so the test waits for rows to appear before
        // checking that both failure views are hidden.
        Waits.waitFor(() -> !rows().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.load_fail_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.network_set_layout).getVisibility());
        assertEquals("一班 已开始;", rows());
    }

    @Test
    public void addingClassCreatesItAndReloadsList() throws Exception {
        open();
        // A name of two spaces is rejected by the page itself with 班级名称不能为空！, and nothing else
        // opens, so exactly one dialog has been shown; cancel closes it.
        Dialog empty = addClass("  ", false);
        assertEquals("班级名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        empty.cancel();

        // A valid name marked as not started. Once 创建成功 appears, three dialogs have been shown in
        // all: the cancelled add dialog, this add dialog and one more. The third has closed, and
        // so has this add dialog.
        Dialog dialog = addClass("三班", true);
        Waits.waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getShownDialogs().get(2).isShowing());
        assertFalse(dialog.isShowing());
        // After the class is created, the list reloads and shows the new class.
        Waits.waitFor(() -> rows().equals("三班 未开始;"));

        // The default start choice gives 已开始, and the new class is listed after the earlier one.
        addClass("四班", false);
        Waits.waitFor(() -> rows().equals("三班 未开始;四班 已开始;"));
    }

    @Test
    public void refusedClassKeepsDialogWithServerMessageAndCrossCloses() throws Exception {
        open();
        // An ideographic space gets past the page's own empty check: the toast expected here is
        // the server's message, without the trailing ！ of the local one, and the dialog stays
        // open.
        Dialog dialog = addClass("\u3000", false);
        Waits.waitFor(() -> "班级名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // The cancle control closes the dialog, and no class was added.
        dialog.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", rows());
    }

    @Test
    public void backArrowClosesPage() throws Exception {
        open();
        // leftImage is the back arrow, and clicking it finishes the activity.
        activity.findViewById(R.id.leftImage).performClick();
        assertTrue(activity.isFinishing());
    }
}
