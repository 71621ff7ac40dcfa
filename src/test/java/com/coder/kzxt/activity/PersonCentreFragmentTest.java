/*
 * Robolectric tests for the 我的 page hosted by MainBottomTabPagerActivity, driven by what
 * Waits.signIn and direct edits write to user_info. They check the signed-out and signed-in
 * screens, and that each menu entry opens either its own screen or sign-in, with request code 3
 * and a from tag. They also cover the first-visit balance handshake through the activity's handler
 * and the balance broadcast, including one sent from another package. Finally they check the
 * refresh chosen by result code on return, and picking and cropping a background image. Each start
 * call builds a new activity and drains the main looper.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.Waits;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.peoplearn.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PersonCentreFragmentTest {
    /**
     * The application context: preferences written through it are the ones the page reads, and
     * they carry over between start calls within one test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainBottomTabPagerActivity activity;

    private void start() {
        activity = Robolectric.setupActivity(MainBottomTabPagerActivity.class);
        // Runs the messages queued while the activity was set up, so the page is settled before
        // any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view; returns the screen it opened for a result (null when none). */
    private IntentForResult tap(int id) {
        view(id).performClick();
        // Pops the latest startActivityForResult record from the shadow's queue, so each tap sees
        // only the screen it opened itself.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void assertOpens(int id, Class<?> screen, String from) {
        IntentForResult opened = tap(id);
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        // Every screen checked here is started for result with request code 3; a null from means
        // the intent carries no from extra.
        assertEquals(3, opened.requestCode);
        assertEquals(from, opened.intent.getStringExtra("from"));
    }

    @Test
    public void appStartsOnSignedOutUserPageThatOpensSignIn() {
        start();
        // Signed out, the login block shows and the user block and messages icon are gone; the
        // balance is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals("我的", text(R.id.title));
        assertEquals(View.VISIBLE, view(R.id.user_img_loginregistion).getVisibility());
        assertEquals("登录/注册", text(R.id.me_my_loginId));
        assertEquals(View.GONE, view(R.id.user_img_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.leftImage).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.user_balance).getVisibility());
        // The version line shows the package's versionName after its label, expected as 1.0.0.
        assertEquals("当前版本号：1.0.0", text(R.id.sliding_twocode_downloadTextView));
        // Both the text and the signed-out avatar open sign-in tagged mainActivity.
        assertOpens(R.id.me_my_loginId, LoginActivity.class, "mainActivity");
        assertOpens(R.id.user_img_picture_nologin, LoginActivity.class, "mainActivity");
    }

    @Test
    public void signedInPageShowsUserAndOpensItsScreens() {
        Waits.signIn(context, "12.50");
        // A stored noticeNum of "2" makes the notification dot next to the messages icon visible.
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("noticeNum", "2").commit();
        start();
        assertEquals("张老师", text(R.id.user_img_name));
        // A non-empty stored balance is shown unchanged after 余额 ¥; "12.50" stays "12.50", and in
        // the return test "20" stays "20".
        assertEquals("余额 ¥ 12.50", text(R.id.user_balance_text));
        assertEquals(View.GONE, view(R.id.user_img_loginregistion).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.leftImagenoti).getVisibility());
        assertOpens(R.id.leftImage, My_MessageInfo_Activity.class, null);
        assertOpens(R.id.user_img_picture, User_Info_Activity.class, null);
        // Only the balance screen gets a from extra, PersonCentre; the messages and user info
        // screens get none.
        assertOpens(R.id.user_balance, My_Balance_Activity.class, "PersonCentre");
    }

    @Test
    public void emptyOrNullBalanceShowsZeroAndNoMessagesHideTheDot() {
        // Both an empty string and the literal text "null" count as no balance and show 0.00. Each
        // round signs in again and builds a new activity.
        for (String balance : new String[] { "", "null" }) {
            Waits.signIn(context, balance);
            start();
            assertEquals("余额 ¥ 0.00", text(R.id.user_balance_text));
            // With noticeNum at its default "0" and mailNum false, the dot stays gone.
            assertEquals(View.GONE, view(R.id.leftImagenoti).getVisibility());
        }
    }

    @Test
    public void menuEntriesAskForSignInOrOpenTheirScreens() {
        // Three parallel arrays: the menu entry, the from tag expected on the sign-in intent while
        // signed out, and the screen opened once signed in.
        int[] ids = { R.id.sliding_my_course_layout, R.id.sliding_my_questions_layout, R.id.sliding_my_class_layout,
                R.id.sliding_my_posters_layout, R.id.sliding_my_gambit_layout, R.id.sliding_my_order_layout,
                R.id.sliding_my_exam_layout, R.id.sliding_my_practice_layout, R.id.sliding_my_collection_layout,
                R.id.sliding_my_notification_layout, R.id.sliding_my_down_layout };
        String[] froms = { "my_course_activity", "my_question_activity", "myclassAcitvity", "mypostersactivity",
                "mysendgambitactivity", "myorderactivity", "myExamActivity", "myHomeWorkActivity",
                "mysendcollectionactivity", "alreadysendnotificationactivity", "downloadManagerActvity" };
        Class<?>[] screens = { My_Course_Activity.class, My_Question_Activity.class, My_Class_Activity.class,
                My_Posters_Activity.class, My_SendGambit_Activity.class, My_Order_Activity.class,
                My_Exam_Activity.class, My_HomeWork_Activity.class, My_Collection_Activity.class,
                AlreadySendNotificationActivity.class, Download_Centre_Activity.class };
        start();
        for (int i = 0; i < ids.length; i++) {
            // While signed out, each of these eleven entries opens sign-in instead, tagged with
            // the screen that was asked for.
            assertOpens(ids[i], LoginActivity.class, froms[i]);
        }
        // Feedback, about and settings open directly, even while signed out.
        int[] open = { R.id.sliding_my_feedback_layout, R.id.sliding_my_about_layout, R.id.sliding_my_set_layout };
        Class<?>[] openScreens = { SuggestActivity.class, AboutusActivity.class, SettingActivity.class };
        for (int i = 0; i < open.length; i++) {
            view(open[i]).performClick();
            assertEquals(openScreens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // After signing in and starting a new activity, the same entries open their own screens.
        Waits.signIn(context, "1");
        start();
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Of these entries, only the posting screen is checked for extras: userId and userName
            // are empty strings, not null, and from is MainFragment.
            if (screens[i] == My_SendGambit_Activity.class) {
                assertEquals("", opened.getStringExtra("userId"));
                assertEquals("", opened.getStringExtra("userName"));
                assertEquals("MainFragment", opened.getStringExtra("from"));
            }
        }
    }

    @Test
    public void firstVisitHidesBalanceUntilMainActivityRecordsIt() {
        Waits.signIn(context, "5");
        // Creating and starting without draining the looper leaves the first-visit message 4
        // queued, so the balance is still hidden.
        activity = Robolectric.buildActivity(MainBottomTabPagerActivity.class).create().start().get();
        assertEquals(View.INVISIBLE, view(R.id.user_balance).getVisibility());
        assertTrue(activity.getHandler().hasMessages(4));
        // Handling message 4 stores isFirst as false in balanceStart and makes the fragment show
        // the balance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.user_balance).getVisibility());
        assertFalse(context.getSharedPreferences("balanceStart", Context.MODE_PRIVATE).getBoolean("isFirst", true));

        // On a second visit isFirst is already false, so the balance is visible and no message 4
        // is pending.
        activity = Robolectric.setupActivity(MainBottomTabPagerActivity.class);
        assertEquals(View.VISIBLE, view(R.id.user_balance).getVisibility());
        assertFalse(activity.getHandler().hasMessages(4));
    }

    @Test
    public void balanceBroadcastUpdatesTextAndStoredBalance() {
        Waits.signIn(context, "5");
        start();
        // The broadcast carries the new value in myBalance; the page shows it and also stores it
        // through PublicUtils.
        context.sendBroadcast(new Intent("android.intent.action.PEOPLEARN_MY_BALANCE").putExtra("myBalance", "88.00"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("余额 ¥ 88.00", text(R.id.user_balance_text));
        assertEquals("88.00", new PublicUtils(context).getBalance());
        // An empty value shows 0.00, just as an empty stored balance does.
        context.sendBroadcast(new Intent("android.intent.action.PEOPLEARN_MY_BALANCE").putExtra("myBalance", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("余额 ¥ 0.00", text(R.id.user_balance_text));
        context.sendBroadcast(new Intent("android.intent.action.PEOPLEARN_MY_BALANCE").putExtra("myBalance", "88.00"));
        // A broadcast without myBalance also shows 0.00; both broadcasts are delivered in one
        // idle, so the later one decides the text.
        context.sendBroadcast(new Intent("android.intent.action.PEOPLEARN_MY_BALANCE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("余额 ¥ 0.00", text(R.id.user_balance_text));
    }

    @Test
    public void balanceBroadcastFromAnotherAppIsIgnored() throws Exception {
        Waits.signIn(context, "5");
        start();
        // Installs a second package so that a broadcast can be sent from its context.
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        shadowOf(context.getPackageManager()).installPackage(other);
        String shown = text(R.id.user_balance_text);
        context.createPackageContext("other.app", 0)
                .sendBroadcast(new Intent("android.intent.action.PEOPLEARN_MY_BALANCE").putExtra("myBalance", "1.00"));
        shadowOf(Looper.getMainLooper()).idle();
        // A balance broadcast from the other package changes neither the shown text nor the stored
        // "5".
        assertEquals(shown, text(R.id.user_balance_text));
        assertEquals("5", new PublicUtils(context).getBalance());
    }

    @Test
    public void returningToPageRefreshesByResultCode() {
        start();
        // Each return case taps an entry to get the intent it started, changes the stored data and
        // then delivers a result code. Code 1 reloads the user after sign-in. Code 2 refreshes the
        // user and the balance and queues handler message 0. Code 3 refreshes only the message
        // dot.
        Intent login = tap(R.id.me_my_loginId).intent;
        Waits.signIn(context, "5");
        shadowOf(activity).receiveResult(login, 1, null);
        assertEquals("张老师", text(R.id.user_img_name));
        assertEquals(View.VISIBLE, view(R.id.user_img_layout).getVisibility());

        Intent balance = tap(R.id.user_balance).intent;
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("balance", "20").putString("uname", "李老师").commit();
        shadowOf(activity).receiveResult(balance, 2, null);
        assertEquals("余额 ¥ 20", text(R.id.user_balance_text));
        assertEquals("李老师", text(R.id.user_img_name));
        // Result code 2 also queues message 0 on the activity's handler; draining the looper runs
        // it, which calls onMainUpadtection.
        assertTrue(activity.getHandler().hasMessages(0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent messages = tap(R.id.leftImage).intent;
        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("mailNum", true).putString("uname", "王").commit();
        shadowOf(activity).receiveResult(messages, 3, null);
        assertEquals(View.VISIBLE, view(R.id.leftImagenoti).getVisibility());
        // The name keeps the value set before result 2, even though a new one was stored, so
        // result 3 does not reload the user.
        assertEquals("李老师", text(R.id.user_img_name));
    }

    @Test
    public void backgroundWithoutStorageOnlyWarns() {
        // With storage unmounted, choosing 选择图片 only shows a toast and starts no picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start();
        view(R.id.user_img_bg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("无法保存上传的头像，请检查SD卡是否存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedAndCroppedBackgroundIsShownAndRemembered() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        view(R.id.user_img_bg).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser offers 选择图片 and then 取消; item 0 starts an image picker with request code 1.
        assertEquals("选择图片", choose.getListView().getAdapter().getItem(0));
        assertEquals("取消", choose.getListView().getAdapter().getItem(1));
        shadowOf(choose).clickOnItem(0);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);

        // A picked content Uri returned with RESULT_OK starts the crop action, told to write to
        // yunketang_bg.jpg under BG_PIC_URL.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File output = new File(Constants.BG_PIC_URL, "yunketang_bg.jpg");
        assertEquals(Uri.fromFile(output), crop.intent.getParcelableExtra("output"));

        // Writes a 20 by 10 JPEG to the crop output, as the crop screen would; the directory has
        // to exist by now or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(output)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK from the crop shows the file in user_img_bg and stores isUserBg as true.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(((ImageView) view(R.id.user_img_bg)).getDrawable() instanceof BitmapDrawable);
        assertTrue(new PublicUtils(context).getIsUserBg());

        // A new activity finds isUserBg set and shows the saved image again.
        start();
        assertTrue(((ImageView) view(R.id.user_img_bg)).getDrawable() instanceof BitmapDrawable);
    }
}
