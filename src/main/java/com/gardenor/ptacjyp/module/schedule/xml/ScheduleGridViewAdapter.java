/*
 * Turns the day-by-day lesson list into cells of a five-column grid that fills row by row, one row
 * per lesson slot. getView maps each grid position to a list index, writes the course and teacher
 * names, and blanks them when the previous lesson of the same day has the same course name. It
 * then sizes the cell from ScheduleActivity.getGridViewHeight and colors it by exact course name.
 * setData must be called before the adapter is attached; until then the constructor's empty list
 * gives zero cells.
 */
package com.gardenor.ptacjyp.module.schedule.xml;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleGridViewAdapter extends BaseAdapter {

	private ScheduleActivity activity;
	/**
	 * Holds the list object passed to setData rather than a copy, and getCount and getView read it
	 * directly.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private ArrayList<View> viewList;
	private LayoutInflater inflater;

	public ScheduleGridViewAdapter(ScheduleActivity activity) {
		this.list = new ArrayList<HashMap<String, Object>>();	
		this.viewList = new ArrayList<View>();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void setData(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// One cell per lesson, so a full week of 40 lessons fills 8 rows of 5 cells.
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
		 ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent leaves the view without layout params, which is why the
			// height step below has to create them on first use.
			convertView = inflater.inflate(R.layout.schedule_gridview_item, null);
			holder.coursename = (TextView) convertView
					.findViewById(R.id.coursename);
			holder.teachername = (TextView) convertView
					.findViewById(R.id.teachername);
			// Keeping the holder in the tag lets a recycled view skip the findViewById lookups.
			convertView.setTag(holder);
			viewList.add(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The grid fills row by row across WEEK_SCHEDULE_COUNT (5) columns, but the list runs day by
		// day. Column (position%5) picks the day and row (position/5) picks the lesson. For example,
		// position 7 is row 1, column 2, which gives 2*8+1 = 17. A list whose size is not a multiple
		// of 5 can produce an index at or past its size.
		int num = position%ScheduleActivity.WEEK_SCHEDULE_COUNT*ScheduleActivity.DAY_SCHEDULE_COUNT+position/ScheduleActivity.WEEK_SCHEDULE_COUNT;
		HashMap<String, Object> map = list.get(num);
		holder.coursename.setText(map.get("coursename").toString());
		holder.teachername.setText(map.get("teachername").toString());
		/*** 如果课程连着的
		 *如果该节课程与前节课程相同,那么将内容给清掉,只是保留边框;
		 * */
		if(position>4){
			if(list.get(num-1).get("coursename").toString().equals(map.get("coursename").toString())){
				// The text was written just above, so a recycled cell never keeps names from a
				// course it showed earlier.
				holder.coursename.setText("");
				holder.teachername.setText("");
			}
		}
		
		
		/****设置gridview的属性*****/
		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
		// The height is set on every call, not only on inflate, so recycled cells follow the left
		// column's current height.
		if (lp == null) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, activity.getGridViewHeight());
			convertView.setLayoutParams(params); // 将布局参数设置到View对象当中
		} else {
			lp.height = activity.getGridViewHeight();
			convertView.setLayoutParams(lp);
		}
		
		/*
		 *
	    语文		#a6d254
	    英语		#FFD543
	    数学		#FEA948
	    社会与品德	#98A9F6
	             物理	#98A9F6
	                                                              音乐	#f391a9
	    美术			#6CC6EF
	    生物			#fa7584
	    历史			#51cebc
	    品德与生活	    #F280FF
	                地理	    #F280FF
                     品德与社会	#F280FF
	    科学			#AF4FC3
	    化学			#EA7AE6
	    体育与健康	#fa7584
                生活与科技	#a6d254
                通用技术	#a6d254
	    思想品德    #f391a9
	    思想政治    #f391a9
	    信息技术    #E9967A  
	    政治        #C6E2FF  
	
		 * 
		 */
		
		/***
		 * 课程表实体字段
		 "cdate":=>开始时间;
		 "coursename":=>课程名称;
		 "festival":=>;
		 "roomname":=>教室;
		 "teachername":=>老师名称
		 */
		if (map.get("coursename").toString().equals("语文")) {
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#a6d254"));
		}else if(map.get("coursename").toString().equals("英语")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#FFD543"));
		}else if(map.get("coursename").toString().equals("数学")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#FEA948"));
		}else if(map.get("coursename").toString().equals("社会与品德")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#98A9F6"));
		}else if(map.get("coursename").toString().equals("物理")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#98A9F6"));
		}else if(map.get("coursename").toString().equals("美术")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#6CC6EF"));
		}else if(map.get("coursename").toString().equals("生物")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#FA7584"));
		}else if(map.get("coursename").toString().equals("历史")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#51CEBC"));
		}else if(map.get("coursename").toString().equals("品德与生活")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#F280FF"));
		}else if(map.get("coursename").toString().equals("地理")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#F280FF"));
		}else if(map.get("coursename").toString().equals("品德与社会")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#F280FF"));
		}else if(map.get("coursename").toString().equals("化学")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#ea7ae6"));
		}else if(map.get("coursename").toString().equals("体育与健康")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#FA7584"));
		}else if(map.get("coursename").toString().equals("生活与科技")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#a6d254"));
		}else if(map.get("coursename").toString().equals("通用技术")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#a6d254"));
		}else if(map.get("coursename").toString().equals("科学")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#AF4FC3"));
		}else if(map.get("coursename").toString().equals("音乐")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#f391a9"));
		}else if(map.get("coursename").toString().equals("思想品德")||map.get("coursename").toString().equals("思想政治")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#f391a9"));
		}else if(map.get("coursename").toString().equals("信息技术")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#E9967A"));
		}else if(map.get("coursename").toString().equals("政治")){
			Color color = new Color();
			convertView.setBackgroundColor(color.parseColor("#C6E2FF"));
		}else{
			// Reached for any name not listed above, including the empty string that optString
			// gives for a missing field.
			convertView.setBackgroundResource(R.color.default_app_color);
		}
		
		// Each branch of the chain above sets a background, so a recycled cell never keeps the
		// color of the course it showed before.
		return convertView;
	}

	/**
	 * Caches the two text views of one cell; it is stored as that cell's tag.
	 */
	class ViewHolder {
		TextView coursename;
		TextView teachername;
	}
}
