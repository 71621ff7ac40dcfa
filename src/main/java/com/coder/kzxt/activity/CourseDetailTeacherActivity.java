/*
 * Shows a teacher's view of one course, passed in the launching Intent under "Bean", and fills the
 * header from that bean. A background task loads the course's class list from the server into a
 * list adapter. An add-class dialog collects a name and a started or not-started status into
 * shared fields, which a second task posts; on success it closes the dialog and reruns the list
 * load. Two helper methods swap the content view and the failure views. A matching result from
 * another screen also triggers a reload.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CourseDetailAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.CourseClassResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.peoplearn.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 老师端的课程详情
 * 
 * @ClassName CourseDetailTeacherActivity
 */
public class CourseDetailTeacherActivity extends Activity {
	private PublicUtils pu;
	private ImageView back_title_button;// 回退按钮
	private LinearLayout search_jiazai_layout;// 加载layout
	private RelativeLayout network_set_layout;// 打开网络设置的按钮
	private LinearLayout load_fail_layout;// 联网失败layout
	private Button load_fail_button;// 联网失败按钮重新刷新

	private TextView title;// 标题
	private TextView course_name_text;// 课程名称
	private TextView teacher_name;// 老师名称
	private TextView teaching_add_class;// 添加班级
	private TextView study_text;// 学习人数
	private RatingBar ratingBar;// 课程星级
	private ImageView course_img;// 课程图片
	private MyListView myList;
	/**
	 * Written on the worker thread of each successful load and then handed to a new adapter in
	 * onPostExecute, so every reload replaces the whole list.
	 */
	private List<CourseClassBean> courseClassList;
	private CourseDetailAdapter adapter;
	private CustomDialog dialog;// 新建班级的dialog
	/**
	 * Trimmed class name, set on the UI thread in the commit click before AddClassAsyncTask starts
	 * and read later in its doInBackground.
	 */
	private String editTextString;
	/**
	 * Shared between the dialog's radio listener and AddClassAsyncTask, which sends it as the
	 * string "0" or "1".
	 */
	private int status=1;// 班级状态 1：已开始，0：未开始。默认开始
	private MyCourseBean courseBean;
	private ScrollView scrollview;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Dialog CommitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_course_detail_teacher);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);
		// The course placeholder covers loading, an empty URI and a failed load; RGB_565 stores
		// two bytes per pixel instead of four, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
		back_title_button = (ImageView) findViewById(R.id.leftImage);
		// 回退按钮
		title = (TextView) findViewById(R.id.title);
		// 课程详情
		search_jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		// 加载layout

		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		// 打开网络设置的按钮
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		// 联网失败layout
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		// 联网失败按钮重新刷新
		teaching_add_class = (TextView) findViewById(R.id.teaching_add_class);
		// 添加班级
		course_img = (ImageView) findViewById(R.id.course_img);
		// 课程图片
		course_name_text = (TextView) findViewById(R.id.course_name_text);
		// 课程名称
		teacher_name = (TextView) findViewById(R.id.teacher_name);
		// 老师名称
		study_text = (TextView) findViewById(R.id.study_text);
		// 学习人数
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// 课程等级
		myList = (MyListView) findViewById(R.id.myList);
		// 班级列表list
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// scrollview

		courseBean = (MyCourseBean) getIntent().getSerializableExtra("Bean");
		// The bean must be present in the Intent, because it is read immediately and again by both
		// tasks for the course id and public-course flag.
		title.setText("课程详情");
		course_name_text.setText(courseBean.getTitle());
		teacher_name.setText("讲师:" + courseBean.getTeachersName());
		ratingBar.setRating(Integer.valueOf(courseBean.getScore()));
		study_text.setText(courseBean.getStudentNum() + "人");
		imageLoader.displayImage(courseBean.getPic(), course_img, options);
		// The first load starts here; the retry button and onActivityResult start further loads
		// the same way.
		new MyAsyncTask().executeOnExecutor(Constants.exec);

		initOnclick();
	}

	/**
	 * 初始化按钮的监听
	 */
	private void initOnclick() {
		// Constants.API_LEVEL_11 selects the general settings screen, otherwise the wireless
		// settings screen.
		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		// The failure views are hidden before the reload so the scroll view is visible again;
		// without the API flag the task falls back to the default execute().
		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});

		back_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each tap builds a new dialog and stores it in the field, so AddClassAsyncTask later
		// cancels whichever dialog was opened last.
		teaching_add_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 新建班级的dialog
				dialog = new CustomDialog(
						CourseDetailTeacherActivity.this,
						R.layout.dlg_add_class_view);

				final EditText editText = (EditText) dialog
						.findViewById(R.id.class_name_edit);
				ImageView cancle = (ImageView) dialog.findViewById(R.id.cancle);
				final RadioGroup radioGroup = (RadioGroup) dialog
						.findViewById(R.id.radioGroup);// 单选按钮
				final RadioButton notStart = (RadioButton) dialog
						.findViewById(R.id.notStart);
				final RadioButton start = (RadioButton) dialog
						.findViewById(R.id.start);
				TextView commit = (TextView) dialog.findViewById(R.id.commit);
				start.setChecked(true);
				status = 1;// 与默认选中的“已开始”一致
				dialog.show();

				radioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Maps the checked id to status: notStart gives 0, start gives 1,
								// and any other id leaves status unchanged.
								if (notStart.getId() == checkedId) {
									status = 0;// 没有开课
								} else if (start.getId() == checkedId) {
									status = 1;
								}
							}
						});

				cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.cancel();
						}

					}
				});

				commit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Whitespace-only input such as "   " trims to empty and is rejected with
						// a toast, without sending a request.
						editTextString = editText.getText().toString().trim();
						if (TextUtils.isEmpty(editTextString)) {
							Toast.makeText(
									CourseDetailTeacherActivity.this,
									"班级名称不能为空！",
									Toast.LENGTH_SHORT).show();
						} else {
							// The task reads editTextString and status when it runs, so the values
							// captured here are the ones posted.
							new AddClassAsyncTask()
									.executeOnExecutor(Constants.exec);
						}
					}
				});

			}
		});

	}

	/**
	 * 联网失败Visible的Layout
	 */
	private void setNetFailVisible() {
		// This method and setNetFailGone set the same three views to opposite states: content
		// hidden and failure plus settings shown, or the reverse.
		scrollview.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		network_set_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 联网失败Gone的Layout
	 */
	private void setNetFailGone() {
		scrollview.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	/**
	 * Both codes are 1000; onActivityResult reloads the list only when the request and the result
	 * code each equal it, and every result still reaches super.
	 */
	public static final int RequestCode = 1000;
	public static final int ResultCode = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RequestCode == requestCode && resultCode == ResultCode) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the class list. Progress value 1 is published at the start so the loading layout is
	 * shown on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {

		CourseClassResult resultBean;
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			CCM_File_down_up c = new CCM_File_down_up();// 获取json
			// The query carries the user id, OAuth token and secret, device id, course id, a fixed
			// pageNum of 1000 and the public-course flag.
			String json = c
					.read_Json_NoThread("https://courses.example/Mobile/Index/getCourseClassAction?"
							+ "&" + "mid=" + pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&deviceId="
							+ pu.getImeiNum() + "&courseId="
							+ courseBean.getCourseId() + "&pageNum=1000" + "&publicCourse=" + courseBean.getPublicCourse());
			beanResult = PublicUtils.getJsonString(json);
			// Code 1000 counts as success: the full message is parsed into CourseClassResult and
			// its data list stored in the shared field. Any other code returns false and keeps
			// beanResult so the failure toast can show its message.
			if (beanResult.getCode() == 1000) {
				resultBean = PublicUtils.JsonToBean(beanResult.getAllMsg(),
						CourseClassResult.class);
				courseClassList = resultBean.getData();
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A finishing activity gets no view updates.
			if (isFinishing()) {
				return;
			}
			// Hidden in both outcomes, after being shown by the progress update.
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				setNetFailGone();
				adapter = new CourseDetailAdapter(
						CourseDetailTeacherActivity.this, courseClassList);
				myList.setAdapter(adapter);
			} else {
				setNetFailVisible();
				// On failure, a server message is shown when the network is up; otherwise the
				// generic unavailable string is shown.
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this,
							beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this,
							getString(R.string.net_inAvailable),
							Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume and onPause are paired so the statistics library can time this page.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A commit loading dialog still showing here is closed before the activity goes away.
		if (CommitDialog != null && CommitDialog.isShowing()) {
			CommitDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Posts a new class for this course using the name and status from the add dialog.
	 */
	private class AddClassAsyncTask extends AsyncTask<String, Integer, Boolean> {

		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... params) {
			publishProgress(1);
			CCM_File_down_up c = new CCM_File_down_up();// 获取json
			// Arguments in order: device id, user id as a string, token, token secret, class name,
			// status as "0" or "1", course id and public-course flag.
			String json = c.CreateCourseClass("https://courses.example/Mobile/Index/createCourseClassAction"
					+ "?",
					pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret(), editTextString, status + "",
					courseBean.getCourseId(), courseBean.getPublicCourse());
			beanResult = PublicUtils.getJsonString(json);
			if (beanResult.getCode() == 1000) {
				return true;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				// Kept in a field so both onPostExecute and onDestroy can dismiss it.
				CommitDialog = MyPublicDialog.createLoadingDialog(CourseDetailTeacherActivity.this);
				CommitDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissed before the isFinishing check, so the loading dialog closes even when the
			// activity is finishing.
			if (CommitDialog != null && CommitDialog.isShowing()) {
				CommitDialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			search_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				// On success the add dialog closes and the list is reloaded to include the new
				// class. On failure the dialog stays open with the entered name, so the teacher
				// can submit again.
				dialog.cancel();
				Toast.makeText(CourseDetailTeacherActivity.this, "创建成功",
						Toast.LENGTH_SHORT).show();
				new MyAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				// Same failure handling as the list load, but the offline message here is a
				// literal string.
				if (NetworkUtil.isNetworkAvailable(CourseDetailTeacherActivity.this)) {
					Toast.makeText(CourseDetailTeacherActivity.this,
							beanResult.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CourseDetailTeacherActivity.this,
							"网络不可用", Toast.LENGTH_SHORT).show();
				}

			}

		}

	}
}
