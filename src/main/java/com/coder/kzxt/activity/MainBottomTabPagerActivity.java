/*
 * Hosts PersonCentreFragment as its only page and passes handler messages on to it. onCreate
 * builds the fragment, keeps it as both update listeners, flags it visible and adds it to
 * main_content. Other code reaches the handler through getHandler. Message 4 records in the
 * balanceStart preferences that the first visit is done and tells the fragment to show the
 * balance. Message 0 asks the fragment to refresh. Both listeners are set only in onCreate, so
 * messages are handled only after it has run.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.coder.kzxt.utils.UILApplication;
import com.coder.peoplearn.activity.R;

/**
 * 主界面，本次提交中只有“我的”一页
 */
public class MainBottomTabPagerActivity extends Activity {

	public interface OnMainUpdateListener {
		void onMainUpadtection();
	}

	public interface OnMainUpdatePersonListener {
		void onMainUpPerson(boolean isShow);
	}

	private OnMainUpdateListener onMainUpdateListener;
	private OnMainUpdatePersonListener onMainUpdatePersonListener;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				// 登录用户第一次进入“我的”，记下后显示余额
				getSharedPreferences("balanceStart", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
				onMainUpdatePersonListener.onMainUpPerson(true);
			} else if (msg.what == 0) {
				// 余额变化，刷新个人信息
				onMainUpdateListener.onMainUpadtection();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UILApplication.getInstance().addActivity(this);
		PersonCentreFragment personCentre = new PersonCentreFragment();
		onMainUpdateListener = personCentre;
		onMainUpdatePersonListener = personCentre;
		personCentre.setUserVisibleHint(true);
		getFragmentManager().beginTransaction().add(R.id.main_content, personCentre).commit();
	}

	public Handler getHandler() {
		return handler;
	}
}
