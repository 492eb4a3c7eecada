/*
 * Shows the course table as a single GridView whose positions run row by row, COLUMNS cells to a
 * row. Row 0 holds the day names and column 0 the period numbers. Every other cell reads the
 * shared table field at [row-1][column-1], so the adapter and the click listener always follow
 * whatever array getCourse last put in. getCourse sizes a fresh table to the latest period any
 * course reaches, writes each course into every period it lasts, and refreshes the adapter.
 */
package com.evtezo.tzx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evtezo.tzx.R;
import com.evtezo.tzx.api.Api;
import com.evtezo.tzx.bean.Course;
import com.evtezo.tzx.common.BaseController;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.util.ToastUtil;

import java.util.List;

/**
 * 课程表：一行一节课、一列一天 (周一到周日)，首行是星期，首列是节次；一门课占它的每一节。
 * 点击格子打开 AddCourseController：有课时带上该课程 (isblank false)，空格带一个新课程 (isblank true)。
 */
@C(Layout = R.layout.c_course)
public class CourseController extends BaseController {

    public static final String TAG = "CourseController";
    private static final String[] DAYS = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** 一列 = 节次列 + 7天 */
    private static final int COLUMNS = DAYS.length;
    /** 每天至少显示的节数 */
    private static final int SECTIONS = 10;

    private GridView TT_grid;

    /** table[节次-1][星期-1]，无课为 null */
    private Course[][] table = new Course[SECTIONS][COLUMNS - 1];
    private CourseAdapter adapter;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setToolbar(R.mipmap.ic_arrow_back, "课程表");

        adapter = new CourseAdapter(this);
        TT_grid.setAdapter(adapter);
        TT_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With COLUMNS = 8, position 17 is row 2, column 1, which is Monday of period 2,
                // i.e. table[1][0].
                int row = position / COLUMNS;
                int column = position % COLUMNS;
                // 首行、首列是表头
                if (row == 0 || column == 0) {
                    return;
                }
                Course course = table[row - 1][column - 1];
                Intent intent = new Intent(CourseController.this, AddCourseController.class);
                intent.putExtra("course", course == null ? new Course() : course);
                intent.putExtra("isblank", course == null);
                startActivity(intent);
            }
        });

        getCourse();
    }

    private void getCourse() {
        ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<List<Course>>() {
            @Override
            public void onSucceed(List<Course> data) {
                // 一门课从 section 节开始，占 classes 节
                int sections = SECTIONS;
                for (Course course : data) {
                    // The table keeps at least SECTIONS rows and grows to the last period any
                    // course reaches. A course with classes of 0 or less counts as one period. For
                    // example, section 9 with 3 classes ends at period 11, giving 11 rows.
                    sections = Math.max(sections, course.getSection() + Math.max(course.getClasses(), 1) - 1);
                }
                // A new array replaces the old one, so courses from an earlier load do not linger.
                table = new Course[sections][COLUMNS - 1];
                for (Course course : data) {
                    // Courses with a day outside 1..7 or a section below 1 are skipped, since they
                    // have no cell.
                    if (course.getWeek() >= 1 && course.getWeek() < COLUMNS && course.getSection() >= 1) {
                        for (int i = 0; i < Math.max(course.getClasses(), 1); i++) {
                            table[course.getSection() - 1 + i][course.getWeek() - 1] = course;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg, int code) {
                ToastUtil.toast(CourseController.this, msg, Gravity.CENTER);
            }
        }, Course.class, true, Api.API_URL + Api.COURSE);
    }

    private class CourseAdapter extends BaseAdapter {
        private Context mContext;

        public CourseAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // One header row plus one row per period, each COLUMNS wide; 10 periods give 88 cells.
            return (table.length + 1) * COLUMNS;
        }

        @Override
        public Object getItem(int position) {
            int row = position / COLUMNS;
            int column = position % COLUMNS;
            return row == 0 || column == 0 ? null : table[row - 1][column - 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.i_course_cell, parent, false));
            int row = position / COLUMNS;
            int column = position % COLUMNS;
            if (row == 0) {
                cell.setText(DAYS[column]);
            } else if (column == 0) {
                // Row 1 is period 1, so the row index is the period number.
                cell.setText(String.valueOf(row));
            } else {
                Course course = table[row - 1][column - 1];
                cell.setText(course == null ? "" : course.getTitle());
            }
            return cell;
        }
    }
}
