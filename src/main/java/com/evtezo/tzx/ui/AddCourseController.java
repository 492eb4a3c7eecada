/*
 * A screen for adding or resuming a course: init takes a Course from the intent, picks the action
 * type and fills the fields from it.
 */
package com.evtezo.tzx.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.evtezo.tzx.R;
import com.evtezo.tzx.bean.Course;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;

/**
 * 描述：添加课程界面
 */
@C(Layout = R.layout.c_add_course)
public class AddCourseController extends BaseController
{

	/** 课程 */
	private Course course;

	private static final int ADD_COURSE = 0;
	private static final int RESUME_COURSE = 1;
	/**
	 * ACTION_TYPE stays ADD_COURSE unless a course arrives with isblank set to false, when it
	 * becomes RESUME_COURSE.
	 */
	private int ACTION_TYPE = ADD_COURSE;

	/** 控件 */
	private EditText TT_name;
	private EditText TT_classes;
	private EditText TT_teacher;
	@Override
	public void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back);
		course = (Course) getIntent().getSerializableExtra("course");
		if(course == null) {
			ACTION_TYPE = ADD_COURSE;
			course = new Course();
		} else {
			// isblank defaults to true, so a course without that extra is still treated as an add.
			if(getIntent().getBooleanExtra("isblank", true)) {
				ACTION_TYPE = ADD_COURSE;
			} else {
				ACTION_TYPE = RESUME_COURSE;
			}
		}

		initView();
	}

	private void initView()
	{
		// A blank course leaves the fields empty; otherwise name, class count and teacher are
		// shown.
		if(!course.isBlank()) {
			TT_name.setText(course.getTitle());
			TT_classes.setText(String.valueOf(course.getClasses()));
			TT_teacher.setText(course.getTeacher());
		}
	}
}
