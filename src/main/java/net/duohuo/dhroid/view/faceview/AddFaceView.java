/*
 * A LinearLayout that shows a paged emoji keyboard, with one grid of faces per ViewPager page and
 * a row of dots for the pages. The constructor reads the PNG names under the face/png assets
 * folder. boundView must be called afterwards with the EditText the keyboard types into; this
 * builds the pages. Tapping a face inserts a "#[name]#" marker carrying an ImageSpan at the
 * cursor. The delete cell removes a whole marker or a single character, and page changes move the
 * selected dot.
 */
package net.duohuo.dhroid.view.faceview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddFaceView extends LinearLayout implements
        ViewPager.OnPageChangeListener {

	/**
	 * 7 columns times 3 rows gives 21 cells per page; one is kept for the delete key, leaving 20
	 * faces.
	 */
	private int mFaceColumns = 7;
	private int mFaceRows = 3;

	private ViewPager vpChatFacesContainer;
    private LinearLayout llDotsContainer;
    /**
     * Bare file names under face/png, without the delete icon.
     */
    private List<String> mFacesNameList;
    private List<View> mFacesIconList = new ArrayList<View>();
    private LayoutInflater mInflater;
    private Context mContext;
    

    public AddFaceView(Context context) {
        this(context, null);
    }

    public AddFaceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AddFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.widget_chat_face_container,
                this);
        vpChatFacesContainer = (ViewPager) view.findViewById(R.id.vp_face_viewpager);
        llDotsContainer = (LinearLayout) view.findViewById(R.id.ll_face_dots_container);
       
        //添加监听
        vpChatFacesContainer.setOnPageChangeListener(this);
       
        //初始化表情图片名字
        initFaceName();
    }
    
    /**
     * Each call appends pages and dots to the ones already built, so it is meant to run once per
     * view.
     */
    public void boundView(EditText mEditText){
    	 initFacePager(mEditText);
    }

    /**
     * 获取Face的名字
     */
    private void initFaceName() {
        mFacesNameList = new ArrayList<String>();
        String png = "png";
        try {
            String[] faceName = mContext.getAssets().list("face/"+png);
            for (int i = 0; i < faceName.length; i++) {
                mFacesNameList.add(faceName[i]);
            }
            // Taken out of the face list because each page adds the delete icon as its own final
            // cell.
            mFacesNameList.remove("emotion_del_normal.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Face的页数
     */
    private int getPagerCount() {  
        int faceCount = mFacesNameList.size();
        // Ceiling division by 20 faces per page: 45 faces give 3 pages, 40 give 2, and an empty
        // list gives 0.
        return faceCount % (mFaceColumns * mFaceRows - 1) == 0 ? faceCount / (mFaceColumns * mFaceRows - 1)
                : faceCount / (mFaceColumns * mFaceRows - 1) + 1;
    }

    /**
     * 根据文件名获取某个表情
     * @param facePng 表情的文件名
     */
    private SpannableStringBuilder getFaceIcon(String facePng) {
    	 
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
             // The marker text stays in the Editable and the ImageSpan over it draws the picture
             // in its place, which is why delete must remove the whole marker.
             String tempText = "#[" + facePng + "]#";
          
            sb.append(tempText);
            // facePng is opened directly as an asset path; if this fails, the plain marker is
            // returned without an image.
            InputStream is = mContext.getAssets().open(facePng);
            try {
                // Because sb is new, the span covers the whole builder, from 0 to the marker's
                // length.
                sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(is)),
                                sb.length() - tempText.length(), sb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /*
     * 在光标所在的位置插入表情图标
     */
    public void insert(EditText mEditText, CharSequence text ) {
    	 
      int iCursorStart = Selection.getSelectionStart(mEditText.getText());
      int iCursorEnd = Selection.getSelectionEnd(mEditText.getText());


      // A selection is cleared first; afterwards the selection end equals the old start, so the
      // text goes where the selection began.
      if(iCursorStart != iCursorEnd)
          mEditText.getText().replace(iCursorStart, iCursorEnd, "");
      iCursorEnd = Selection.getSelectionEnd(mEditText.getText());

      mEditText.getText().insert(iCursorEnd, text);
    }
    
    /** 
     * 删除时，判断光标前是否是一个完整的表情PNG名字字符串如："#[face/png/f_static_000.png]#" 
     */ 
     public boolean isDeletePng(EditText mEditText,int cursor){ 

       // Only this string's length matters: 29 characters. A marker is recognised only if the 29
       // characters before the cursor match the pattern with three digits.
       String st = "#[face/png/f_static_000.png]#"; 
       String content = mEditText.getText().toString().substring(0, cursor); 
       if(content.length()>=st.length()){ 
        String checkStr = content.substring(content.length()-st.length(), content.length()); 
        String regex="(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)"; 
        Pattern p = Pattern.compile(regex); 
        Matcher m = p.matcher(checkStr); 
        return m.matches(); 
       } 
       return false; 
     } 
    
    /*
     * 删除图标执行事件
     * 注：如果删除的是表情，在删除时实际删除的是tempText即图片占位的字符串，所以必需一次性删除掉
     * 
     */
    public void delete(EditText mEditText){
    	
      // Nothing happens for empty text or with the cursor at position 0.
      if(mEditText.getText().length() !=0)
      {
           int iCursorEnd = Selection.getSelectionEnd(mEditText.getText());
           int iCursorStart = Selection.getSelectionStart(mEditText.getText());
           if(iCursorEnd > 0){
             if(iCursorEnd == iCursorStart) { 
              // Right after a full marker, all 29 characters go at once; otherwise one character
              // before the cursor is removed.
              if(isDeletePng(mEditText,iCursorEnd)) 
              { 
               String st = "#[face/png/f_static_000.png]#"; 
                  
               mEditText.getText().delete(iCursorEnd - st.length(), iCursorEnd); 
                 
              }else{ 
               mEditText.getText().delete(iCursorEnd -1 , iCursorEnd); 
              } 
             }else { 
              // A selection is removed as it stands, even if it cuts through a marker.
              mEditText.getText().delete(iCursorStart , iCursorEnd); 
             } 
           }
      }
    }

    /**
     * 获取表情viewpager的每一项
     */
    private View getFaceViewItem(EditText mEditText,int position) {
        View layout = mInflater.inflate(R.layout.widget_face_gridview, null);
        GridView gv = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        int pageSize = (mFaceColumns*mFaceRows-1);
        
        // Page p takes faces from p*20 up to the smaller of (p+1)*20 and the list size; with 45
        // faces, page 2 takes indices 40 to 44.
        subList.addAll(mFacesNameList
        	.subList(
        		position * pageSize,
                (position + 1)*pageSize
                		> mFacesNameList.size() ? mFacesNameList.size() : (position + 1)
                      * pageSize));
        		
        // The delete key is always the last cell, whether the page is full or not.
        subList.add("emotion_del_normal.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, mContext);
        gv.setAdapter(mGvAdapter);
        gv.setNumColumns(mFaceColumns);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each cell is expected to be a LinearLayout whose second child is a TextView.
                    // Its text decides between delete and insert, and it is also used as the asset
                    // path; any other cell layout throws, which is caught and logged.
                    String png = ((TextView)((LinearLayout) view).getChildAt(1))
                            .getText().toString();
    				Log.i("表情>>>>",png);
                    
                    if(!png.contains("emotion_del_normal")){
                    	insert(mEditText,getFaceIcon(png));
                    }else{ 
                    	delete(mEditText); 
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        
        
        // The GridView itself becomes the page, not the inflated root layout.
        return gv;  
    }
    
    
    
    /**
     * 初始化底部小点
     */
    private ImageView dotsItem(int position) {
        ImageView iv = (ImageView) mInflater.inflate(R.layout.widget_dot_image, null).findViewById(R.id.face_dot);
        // Each dot's id equals its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * 初始化表情键盘
     */
    private void initFacePager(EditText mEditText) {
        
        // One grid and one dot are added per page, in the same order, so dot i belongs to page i.
        for (int i = 0; i < getPagerCount(); i++) {
            mFacesIconList.add(getFaceViewItem(mEditText,i));
            llDotsContainer.addView(dotsItem(i));
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(mFacesIconList);
        vpChatFacesContainer.setAdapter(mVpAdapter);
        // Marks the first dot to match the pager's starting page.
        llDotsContainer.getChildAt(0).setSelected(true);
        
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // All dots are cleared, then the dot whose index equals the new page is selected.
        for (int i = 0; i < llDotsContainer.getChildCount(); i++) {
            llDotsContainer.getChildAt(i).setSelected(false);
        }
        llDotsContainer.getChildAt(arg0).setSelected(true);
    }

}
