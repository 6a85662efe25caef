/*
 * Draws a weekly timetable grid that can be dragged. It has a top bar of weekday labels, a left
 * bar of period numbers 1 to classTotal, and one colored box per ClassInfoEntity, placed by day
 * (cdate) and period (festival). setClassList gives each distinct trimmed course name a color and
 * redraws. It must run before content is drawn, because printContent looks each name up in that
 * map. onDraw recomputes the box width, paints the content, then the bars over it. onTouch shifts
 * startX/startY on drags and, on a tap, hit-tests the rectangles stored during the last draw.
 */
package com.gardenor.ptacjyp.module.schedule.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.entity.schedule.ClassInfoEntity;

import java.util.HashMap;
import java.util.List;

public class ScheduleView extends View implements View.OnTouchListener {	
	private Context context;
	private Paint mPaint;
	
	private String[] weekdays;
	
	/**
	 * Offsets only ever become zero or negative, because onTouch rejects any move that would make
	 * them positive.
	 */
	private int startX = 0;//底盘X偏移
	private int startY = 0;//底盘Y偏移
	
    /**
     * Width of the left bar and height of the top bar, in pixels.
     */
    private static final int sidewidte = 50;
    /**
     * With 8 periods the full grid is 8*135+50 = 1130 px tall.
     */
    private static final int eachBoxH = 135;
    /**
     * Static, so it is shared across instances; onDraw overwrites it on every pass.
     */
    private static int eachBoxW = 120;
    private int focusX = -1;
    private int focusY = -1;
    
    /**
     * Becomes true once a gesture passes the 5 px drag threshold; it decides whether ACTION_UP
     * counts as a tap.
     */
    private boolean isMove = false;   
    
    private static int classTotal = 8;//总节数,设定值
    private static int dayTotal = 5;//总天数
    
    private List<ClassInfoEntity> classList;
	
	/**
	 * Both static fields are reassigned by every constructor, so all instances use what the
	 * last-built view loaded.
	 */
	private static Resources res;
	
	public static TypedArray colors;
	
	/**
	 * Maps each trimmed course name to its box color; filled by setClassList and read by
	 * printContent.
	 */
	private HashMap<String,Integer>	mClazzAndColor = new HashMap<String,Integer>();
    
	private OnItemClassClickListener onItemClassClickListener;
	
    public interface OnItemClassClickListener{
        public void onClick(ClassInfoEntity classInfo);
    }
	
	// 背景色
    public static final int contentBg = Color.argb(255, 255, 255, 255);
    public static final int barBg = Color.argb(255, 225, 225, 225);
    public static final int bayText = Color.argb(255, 150, 150, 150);
    public static final int barBgHrLine = Color.argb(255, 150, 150, 150);
    public static final int classBorder = Color.argb(180, 150, 150, 150);
    public static final int markerBorder = Color.argb(100, 150, 150, 150);
	
	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;		
		this.weekdays = context.getResources().getStringArray(
	            R.array.weekdays);
		mPaint = new Paint();
		
		setOnTouchListener(this);
		
		res = getResources(); 
        //这里需要注意的是，如是返回数据为Drawable,需要将返回值声明为Drawable tpArray ;
		colors = res.obtainTypedArray(R.array.color_schedule_array);  
	}
	
	private void initMeasure() {
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Example: a 720 px wide view gives (720-50)/5 = 134 px per day column.
		eachBoxW = (getWidth() - sidewidte) / dayTotal;

			// Bars are painted after the content so they cover boxes dragged beneath them.
			printContent(canvas);
		
			printTopBar(canvas);
			
			printLeftBar(canvas);
		
	}
	
	
	/**
	 * Draws a small cross at each inner grid corner, 4 x 7 of them with the defaults. Each arm is
	 * eachBoxW/10 long and 1 px thick.
	 */
	private void printMarker(Canvas canvas) {
		mPaint.setColor(markerBorder);
		
		for(int i = 0; i < dayTotal - 1; i++){
			for(int j = 0; j < classTotal - 1; j++){
				mPaint.setStyle(Paint.Style.STROKE);//设置实心(空心)
				canvas.drawRect(
						startX + sidewidte + eachBoxW * (i + 1) - eachBoxW / 20, 
						startY + sidewidte + (j + 1) * eachBoxH - 1, 
						startX + sidewidte + eachBoxW * (i + 1) + eachBoxW / 20, 
						startY + sidewidte + (j + 1) * eachBoxH, 
						mPaint);
				
				canvas.drawRect(
						startX + sidewidte + eachBoxW * (i + 1) - 1, 
						startY + sidewidte + (j + 1) * eachBoxH - eachBoxW / 20, 
						startX + sidewidte + eachBoxW * (i + 1), 
						startY + sidewidte + (j + 1) * eachBoxH + eachBoxW / 20, 
						mPaint);
			}
		}
	}
	
    /**
     * 递归合并同样的课
     *
     * @param nowCLazz 当前对象
     * @param index
     */
    public int mergeSameClazz(ClassInfoEntity nowCLazz, int index){
    	
    	// Walks forward while the next entry has the same course name, adding one to nowCLazz's
    	// span each step. Names A,A,A,B starting at index 0 add 2 to the span and return 3.
    	int looperCount = 1;
    	
    	if(index + 1 < classList.size() && nowCLazz.getCoursename().equals(classList.get(index + 1).getCoursename())){
    		nowCLazz.setClassNumLen(nowCLazz.getClassNumLen() + 1);
    		
    		looperCount += mergeSameClazz(nowCLazz, index + 1);
    	}
    	
    	return looperCount;
    }
	
	/**
	 * 绘制内容
	 * @param canvas
	 */
	private void printContent(Canvas canvas) {
		// A null or empty list draws no boxes, and the bars still paint.
		if(classList == null || classList.size() <= 0){
			return;
		}
		
		mPaint.setTextSize(25);
		for(int i = 0; i < classList.size(); i++){
			ClassInfoEntity classInfo = classList.get(i);
			
            //课程盒子起始点坐标				
			int fromX = startX + sidewidte + eachBoxW * (Integer.parseInt(classInfo.getCdate()) - 1);
			// Columns and rows are 1-based; parseInt throws if cdate or festival is not numeric.
			int fromY = startY + sidewidte + (Integer.parseInt(classInfo.getFestival()) - 1) * eachBoxH;
			//课程盒子结束点坐标
			int toX = startX + sidewidte + eachBoxW * (Integer.parseInt(classInfo.getCdate()));
			// Example: cdate "3", festival "2", span 2, box width 134, zero offsets give the box
			// (318,185)-(452,455).
			int toY = startY + sidewidte + (Integer.parseInt(classInfo.getFestival()) + classInfo.getClassNumLen() - 1) * eachBoxH;
			
			// Stores the box in view coordinates, offsets included, for onTouch's hit test, so
			// taps only match boxes after they have been drawn once.
			classInfo.setPoint(fromX, fromY, toX, toY);
			
			mPaint.setStyle(Paint.Style.FILL);//设置实心(空心)
			
			// Precondition: the name was registered by setClassList, or the map returns null and
			// unboxing throws.
			int colorValue = mClazzAndColor.get(classInfo.getCoursename().trim());
			mPaint.setColor(colorValue);
			canvas.drawRect(fromX, fromY, toX, toY, mPaint);
			
			mPaint.setColor(Color.WHITE);
			
			// Used only for measuring; its height th sets the line spacing of the three lines
			// below.
			String className = classInfo.getCoursename() + "@" + classInfo.getRoomname() + "#" + classInfo.getTeachername();
			if("".equals(classInfo.getCoursename().trim())){
				className = "";
			}
			
            Rect textRect1 = new Rect();
            //取文字的高度和宽度
            mPaint.getTextBounds(className,0,className.length(),textRect1);
            
            int th = textRect1.bottom - textRect1.top;
            int textW = textRect1.right - textRect1.left;
            
            int rows = 3;
            // Line k is course, room, then teacher, each drawn at baseline fromY+10+(k+1)*th.
            for(int k = 0; k < rows; k++){
            	String print = "";
            	switchLable :
            	switch(k){
            	case 0:
            		print = classInfo.getCoursename();
            		break switchLable;
            	case 1:
            		print = classInfo.getRoomname();
            		break switchLable;
            	case 2:
            		print = classInfo.getTeachername();
            		break switchLable;
            	}
            	int length = print.length();
            	
            	//根据分辨率系设置文字大小
            	int windowWidth = getWidth();
            	// Only an exact 480 px width gets size 18; every other width uses 26.
            	switch(windowWidth){
            	case 480:
            		mPaint.setTextSize(18);
            		break;
            	case 720:
            		mPaint.setTextSize(26);
            		break;
            	default:
            		mPaint.setTextSize(26);
            		break;
            	}
            	
            	canvas.drawText(
                		print, 
                		0, 
                		length, 
                		fromX + 5, 
              		    fromY + 10 + (k + 1) * th, 
                		mPaint
                );
            }
		}
	}
	
	private void printLeftBar(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(30);
		mPaint.setColor(res.getColor(R.color.bg_schedule_bar_color));
        // The background spans every row and moves with startY.
        canvas.drawRect(0, startY + sidewidte, sidewidte, startY + sidewidte + classTotal * eachBoxH, mPaint);
        
        //画第一节背景
        mPaint.setColor(res.getColor(R.color.bg_schedule_bar_line_color));
        // Each row gets a 1 px separator at its bottom edge.
        canvas.drawRect(0, startY + sidewidte + eachBoxH - 1, sidewidte, startY + eachBoxH + sidewidte, mPaint);
        
        Rect textRect1 = new Rect();  
        // The one- and two-digit labels are measured to get their widths for horizontal placement.
        String time1 = "1";
        String time2 = "10";
        mPaint.getTextBounds(
        		time1,
        		0,
        		time1.length(),
        		textRect1
        );
        int th = textRect1.bottom - textRect1.top;
        int tw1 = textRect1.right - textRect1.left;
         
        mPaint.getTextBounds(
        		time2,
        		0,
        		time2.length(),
        		textRect1
        );
        int tw2 = textRect1.right - textRect1.left;
        
        mPaint.setColor(res.getColor(R.color.bg_schedule_bar_text_color));
        canvas.drawText(
        		"1", 
        		25 - tw1, 
      		    startY + sidewidte + eachBoxH / 2 + th / 2, 
        		mPaint
        );
        
        for(int i = 2; i < classTotal + 1; i++){
            mPaint.setColor(res.getColor(R.color.bg_schedule_bar_line_color));
            canvas.drawRect(0, startY + sidewidte + i * eachBoxH - 1, sidewidte, startY + i * eachBoxH + sidewidte, mPaint);
            
            mPaint.setColor(res.getColor(R.color.bg_schedule_bar_text_color));
            // Below 10, i/10 is 0, so tw = 2*tw1 and the x position equals that of "1". At 10 or
            // more, tw = tw1+tw2, which the default of 8 periods never reaches.
            int tw = 2 * tw1 + (tw2 - tw1) * (i / 10);
            canvas.drawText(
            		i + "", 
            		25 - tw / 2, 
            		startY + sidewidte + (i - 1) * eachBoxH + eachBoxH / 2 + th / 2, 
            		mPaint
            );
        }
        
        // Covers the corner where the bars meet and stays fixed while dragging; it uses the text
        // color left on the paint by the loop.
        canvas.drawRect(0, 0, sidewidte, sidewidte, mPaint);
	}
	
	private void printTopBar(Canvas canvas) {
		mPaint.setColor(res.getColor(R.color.bg_schedule_bar_color));
		mPaint.setStyle(Paint.Style.FILL);//设置实心(空心)
		
        canvas.drawRect(startX + sidewidte, 0, startX + sidewidte + eachBoxW * dayTotal, sidewidte, mPaint);
        
        //画第一天背景
        mPaint.setColor(res.getColor(R.color.bg_schedule_bar_line_color));
        mPaint.setTextSize(25);
        canvas.drawRect(
        		startX + sidewidte + eachBoxW - 1, 
        		0, 
        		startX + eachBoxW + sidewidte, 
        		sidewidte,  
        		mPaint
        );
        
        Rect textBounds = new Rect(); 
        // Only the first weekday's width is measured, and it is reused to center every label.
        mPaint.getTextBounds(weekdays[0], 0, weekdays[0].length(), textBounds);
        int textHeight = textBounds.bottom - textBounds.top;
        int textWidth = textBounds.right - textBounds.left;
        mPaint.setColor(res.getColor(R.color.bg_schedule_bar_text_color));
        canvas.drawText(
        		weekdays[0], 
        		startX + sidewidte + eachBoxW / 2 - textWidth / 2, 
      		    textHeight / 2 +25, 
        		mPaint
        );
        
        for(int i = 2; i < dayTotal + 1; i++){
            mPaint.setColor(res.getColor(R.color.bg_schedule_bar_line_color));
            canvas.drawRect(
            		startX + sidewidte + eachBoxW * i - 1, 
            		0, 
            		startX + eachBoxW * i + sidewidte, 
            		sidewidte,  
            		mPaint
            );
            
            mPaint.setColor(res.getColor(R.color.bg_schedule_bar_text_color));
            canvas.drawText(
            		weekdays[i - 1], 
            		startX + sidewidte + eachBoxW * (i - 1) + eachBoxW / 2 - textWidth / 2, 
                    textHeight / 2 + 25, 
            		mPaint
            );
        }
	}

	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			focusX = (int) event.getX();
			focusY = (int) event.getY();
			isMove = false;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			int disX = (int) (event.getX() - focusX);
			int disY = (int) (event.getY() - focusY);
			
			if(!isMove){//下面是拖拽逻辑
				// A move under 5 px on both axes is not yet a drag; the event is left unconsumed
				// and a later ACTION_UP still counts as a tap.
				if(Math.abs(disX) < 5 && Math.abs(disY) < 5){
					isMove = false;
					return false;//识别为点击事件
				}
			}
			
			isMove = true;
			
			//拖动
			if(startX + disX <= 0 && startX + disX + eachBoxW * dayTotal + sidewidte >= getWidth()){
				startX += disX;
			}
			// Example: a 1000 px tall view lets startY range over -130..0, since the grid is 1130
			// tall.
			if(startY + disY <= 0 && startY + disY + classTotal * eachBoxH + sidewidte >= getHeight()){
				startY += disY;
			}
			
			// Resetting the anchor makes each later move apply only the delta since the previous
			// event.
			focusX = (int)event.getX();
			focusY = (int)event.getY();
			
			invalidate();
		}else if(event.getAction() == MotionEvent.ACTION_UP){//识别为点击事件
			// Uses strict bounds, so a tap on a box edge matches nothing; the first matching box
			// in list order wins.
			if (!isMove && classList != null) {
				//判断用户触摸到的课程方块,导航该页面
				int x = (int) event.getX();
				int y = (int) event.getY();
				for(int i = 0; i < classList.size(); i++){
                    ClassInfoEntity classInfo = classList.get(i);
                    
                    if (x > classInfo.getFromX()
                    		 && x < classInfo.getToX()
	                    	 && y > classInfo.getFromY()
	                    	 && y < classInfo.getToY()) {
                    	
                    	if(onItemClassClickListener != null){
                            onItemClassClickListener.onClick(classInfo);
                    	}
                    	
                        break;
                    }
				}
			}
		}
		
		// Returning true consumes the event, including ACTION_DOWN, so later moves and the release
		// reach this listener.
		return true;
	}

	public OnItemClassClickListener getOnItemClassClickListener() {
		return onItemClassClickListener;
	}

	public void setOnItemClassClickListener(
			OnItemClassClickListener onItemClassClickListener) {
		this.onItemClassClickListener = onItemClassClickListener;
	}


	public List<ClassInfoEntity> getClassList() {
		return classList;
	}


	/**
	 * Precondition: the list is not null, since it is iterated directly.
	 */
	public void setClassList(List<ClassInfoEntity> classList) {
		this.classList = classList;
		
	    int index = 0;
		for (ClassInfoEntity classInfoEntity : classList) {
			// The map is never cleared and index restarts at 0 on each call, so a name keeps the
			// color from its first registration. New names take palette slots in order of first
			// appearance, and a blank name also uses up a slot.
			if(mClazzAndColor.get(classInfoEntity.getCoursename().trim()) == null){
				if("".equals(classInfoEntity.getCoursename().trim())){
					mClazzAndColor.put(classInfoEntity.getCoursename().trim(), res.getColor(R.color.default_app_color));
				}else{
					// The second argument is the fallback TypedArray.getColor returns when the
					// palette entry has no color value.
					mClazzAndColor.put(classInfoEntity.getCoursename().trim(), colors.getColor(index, res.getColor(R.color.bg_schedule_pink_purple_color)));
				}
				
				index++;
			}
		}
		
		invalidate();
	}	
}
