/*
 * Turns a list of course classes into rows that show each class name and whether the class has
 * started. The list reference is kept as passed in, so changes made to it later appear after the
 * adapter is refreshed.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coder.kzxt.entity.CourseClassBean;
import com.coder.peoplearn.activity.R;

import java.util.List;

/**
 * 课程详情中的班级列表
 */
public class CourseDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CourseClassBean> list;

	public CourseDetailAdapter(Context context, List<CourseClassBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and both of its text views are rewritten below, so no
		// stale text is left.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_course_class, parent, false);
		}
		// Status "1" shows 已开始 and any other value shows 未开始; null also shows 未开始, because equals
		// is called on the constant.
		CourseClassBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.class_name)).setText(bean.getClassName());
		((TextView) convertView.findViewById(R.id.class_status)).setText("1".equals(bean.getStatus()) ? "已开始" : "未开始");
		return convertView;
	}
}
