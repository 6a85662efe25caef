/*
 * Implements Html.ImageGetter by handing back an empty URLDrawableUtil placeholder right away and
 * filling it in later from an AsyncTask. The task downloads the image over HTTP on a background
 * thread and decodes it with sampling based on the target width. Back on the UI thread it puts the
 * bitmap into the placeholder and sizes it to the display width minus DIFF. It then makes the
 * attached TextView and/or EditText taller by the scaled image height so the picture fits.
 */
package net.duohuo.dhroid.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class URLImageParserUtil implements Html.ImageGetter {  
    //比屏幕宽度小的值
    private static final int DIFF = 70;

    Context context;  
    /**
     * Either container may be null; onPostExecute only resizes and invalidates the ones that are
     * set.
     */
    EditText etContainer;
    TextView tvcontainer;
    Activity activity;
    
    public URLImageParserUtil(EditText t,TextView tv,Context context,Activity activity) {
        this.context = context;
        this.activity = activity;
        this.etContainer = t;
        this.tvcontainer = tv;
    }  
      
    /**
     * Html calls this once per image tag; the text can render at once because the placeholder is
     * returned before the download ends.
     */
    public Drawable getDrawable(String source) {  
        URLDrawableUtil urlDrawable = new URLDrawableUtil();  
          
        // 这里面就是个异步操作  
        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);  
        asyncTask.execute(source);  
          
        // 返回一个默认图片  
        return urlDrawable;  
    }  
      
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {  
    	/**
    	 * Evaluated when the task is constructed, which happens inside getDrawable on the caller's
    	 * thread.
    	 */
    	int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - DIFF;
    	int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    	
        URLDrawableUtil urlDrawable;  
        int imgHeight;
        int imgWidth;
        /**
         * Written in fetchDrawable on the background thread, then written again in onPostExecute
         * from the result's own size.
         */
        float scale;
        		
        public ImageGetterAsyncTask(URLDrawableUtil d) {  
            this.urlDrawable = d;  
        }  
          
        @Override  
        protected Drawable doInBackground(String... params) {  
            String source = params[0];  
            return fetchDrawable(source);  
        }  
          
        @Override  
        protected void onPostExecute(Drawable result) {  
            // 对返回的结果进行处理，在这个例子里面，更新html的内容 
            if(result != null)
            {
            	// Width is stretched to screenWidth and height scaled by the same factor; with
            	// screenWidth 1010 and imgWidth 505, scale is 2.0 and a height of 300 becomes 600.
            	imgWidth = (int)DhUtil.dip2px(context, (result.getIntrinsicWidth()));
            	imgHeight = (int)(DhUtil.dip2px(context, (result.getIntrinsicHeight())));
            	
            	Log.d("height", imgHeight + "");
            	Log.d("width", screenWidth + ">>>>>" +imgWidth);
            	
				scale = (float) screenWidth / imgWidth;
				Log.d("imgScale",scale+"");
				
            	// These bounds go on the placeholder, which is the object the text lays out; the
            	// bounds fetchDrawable put on result are not used for layout.
            	urlDrawable.setBounds(0,0,screenWidth,Math.round(imgHeight*scale));
            	urlDrawable.drawable = result;
            	
            	// The container grows by exactly the scaled image height, and ellipsizing is
            	// turned off so the taller text is not cut short.
            	if(tvcontainer!=null)
            	{
            		tvcontainer.invalidate();
            		int height = tvcontainer.getHeight();
            		tvcontainer.setHeight(height+(Math.round(imgHeight*scale)));
            		tvcontainer.setEllipsize(null);
            	}
            	
            	if(etContainer!=null)
            	{
            		etContainer.invalidate();
            		int height = etContainer.getHeight();
            		etContainer.setHeight(height+(Math.round(imgHeight*scale)));
            		etContainer.setEllipsize(null);
            	}
            }else
            {
				// Reached when fetchDrawable returned null, which happens when an exception was
				// thrown before the drawable was built.
				Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
        }  
          
        public Drawable fetchDrawable(String urlString) {  
            Drawable drawable = null;  
            int drawableWidth,drawableHeight;
            
            try {  
                // 这里通过网络获取图片  
                InputStream is = fetch(urlString);
                
                // The body is buffered into bytes so it can be decoded twice, first for size and
                // then for pixels.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                IoUtils.copyStream(is, os, null);
                ByteArrayInputStream in = new ByteArrayInputStream(os.toByteArray());
                
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
    			//开始读入图片，此时把options.inJustDecodeBounds 设回true了
    			newOpts.inJustDecodeBounds = true;
    			
    			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, newOpts);
    			newOpts.inJustDecodeBounds = false;

    			int w = newOpts.outWidth;

    			// 暂时只设置宽图片的宽度.一般情况下这里就刚好缩放到了用户的宽度,比较协调..
    			int be = w / screenWidth;
    			if (be <= 0)
    				be = 1;
    			newOpts.inSampleSize = be;
    			bitmap = BitmapFactory.decodeStream(in, null, newOpts);
    			
    			drawable= new BitmapDrawable(null,bitmap);
                
                drawableWidth = (int)DhUtil.dip2px(context, (drawable.getIntrinsicWidth()));
                drawableHeight = (int) DhUtil.dip2px(context, (drawable.getIntrinsicHeight()));
                
                Log.d("drawableHeight", drawableHeight + "");
                Log.d("drawableWidth", screenWidth + ">>>>>" +drawableWidth); 
                
                
  
                scale = (float) screenWidth / drawableWidth;
                
                
                Log.d("drawableScale",scale+"");
                
                // 按照原始宽高比例显示  
                drawable.setBounds(0, 0, screenWidth, Math.round(drawableHeight*scale));  
                     
            } catch (Exception e) { 
            	e.printStackTrace();  
            } 
            return drawable;  
        }  
          
        /**
         * The whole response body is read into memory before the finally block shuts the client
         * down, so the stream it returns can still be read afterwards.
         */
        private InputStream fetch(String urlString) throws MalformedURLException, IOException {  
        	 
        	DefaultHttpClient httpClient = new DefaultHttpClient();
        	try {
        	 HttpGet request = new HttpGet(urlString);
        	 HttpResponse response = httpClient.execute(request);
        	 
        	 return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
        	} finally {
        		httpClient.getConnectionManager().shutdown();
        	}
        	  
        }  
    }  
}
