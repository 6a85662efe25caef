/*
 * Activity whose views, an HTML asset string and a teacher JSON object are declared through dhroid
 * injection annotations. onCreate drops the title bar, sets the layout, then maps the injected
 * JSON into a TeacherConstanceJson with Gson and logs the result. A nested AsyncTask fetches page
 * content for a URL in the background and then loads the returned HTML into the WebView.
 */
package com.gardenor.ptacjyp.test;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.NewsDetailsService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectAssert;
import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public class WebViewTest extends BaseActivity {
	
	@InjectView(id = R.id.text_vb)
	private WebView mView;
	
	/**
	 * The annotation ties this field to the asset named test.html.
	 */
	@InjectAssert(path="test.html")
	private String htmlStr;
	
	@InjectView(id=R.id.iv_firstImage)
	private ImageView mImageView;
	@InjectView(id=R.id.tv_content)
	private TextView mTextView;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	@InjectAssert(path="teacher.json")
	private JSONObject mJsonObject;
	
	private Context mContext;
	private WebViewTest mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// content view already exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temp_web_view_activity);
		mActivity=this;
		mContext=mActivity;
		
		Gson gson=new Gson();
		// mJsonObject must already be filled here, since toString is called on it; Gson then
		// parses that JSON text into the entity.
		TeacherConstanceJson loginEntity =gson.fromJson(mJsonObject.toString(), TeacherConstanceJson.class);
		Log.i(TAG, "教师获取的数据"+loginEntity.toString());
	}
	
	private  class MyAsnycTask extends AsyncTask<String, String, String> {
		
		@Override
		protected String doInBackground(String... params) {
			// params[0] is taken as the URL, and this runs off the UI thread, so the network read
			// does not block the screen.
			String data = NewsDetailsService.getNewsDetailsForUrl(params[0]);
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread, which is where the WebView may be touched;
				// the HTML is loaded as utf-8 with no base URL.
				mView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
		}
	}
	
}
