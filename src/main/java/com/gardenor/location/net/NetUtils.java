/*
 * Gathers the client's socket calls, connectivity checks and Gson reply parsing. JSON requests use
 * frames of a 4-byte big-endian length plus UTF-8 body, sent to ConstantsUrl.IP and PORT. Image
 * uploads and downloads use fixed-layout binary headers on PORT_IMAGE. Asynchronous calls run on
 * one shared pool and report back through a Handler message whose what is params.getType().
 * Callers first use firstParse to get the reply's code, then secondParse to extract and
 * deserialize its "result" part.
 */
package com.gardenor.location.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.gardenor.location.bean.param.Params;
import com.gardenor.location.bean.param.SetMonitorParams;
import com.gardenor.location.bean.result.LocationResult;
import com.gardenor.location.bean.result.Result;
import com.gardenor.location.utils.ConstantsUrl;
import com.gardenor.location.utils.GardenorLog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NetUtils{
	private NetUtils() {

	}

	/**
	 * Shared by both asynchronous entry points and execute; at most 16 requests run at once, and
	 * the rest queue.
	 */
	private static ScheduledExecutorService service = Executors.newScheduledThreadPool(16);
	private static Gson gson = new Gson() ;

	/**
	 * 异步联网加载数据，没有网络时立即通知 handler
	 */
    public static void loadData(Handler handler, Params params, Context context) {
		// When offline, the Handler gets an empty message with the same what, so obj is null just
		// as when a request fails.
		if (!checkNet(context)) {
			handler.sendEmptyMessage(params.getType());
		} else {
			service.execute(new NetTask(handler, params));
		}

	}


	/**
	 * 加载数据
	 */
	public static String loadData(Context packContext, Params params) {
		String result = null ;
		if (packContext == null) {
			return result;
		}
		if (checkNet(packContext)) {
			GardenorLog.i("联网参数:"+params.getParams());
			try {
                Socket socket = new Socket(ConstantsUrl.IP,ConstantsUrl.PORT) ;
                socket.setSoTimeout(15*1000);
                DataOutputStream dao = new DataOutputStream(socket.getOutputStream()) ;
                byte[] bjson = params.getParams().getBytes("UTF-8");
                int len = bjson.length ;
                byte[] blen = new byte[4] ;
                byte[] sbuf = new byte[len + 4] ;
                for(int i=3;i>=0;i--){
                    byte b = (byte) (len >> i*8);
                    blen[Math.abs(i-3)] = b ;
                }
                System.arraycopy(blen,0,sbuf, 0, 4);
                System.arraycopy(bjson,0,sbuf, 4, len);
                dao.write(sbuf);
                DataInputStream dis = new DataInputStream(socket.getInputStream());
                byte[] buffer = new byte[1024 * 100];
				byte[] belngth = new byte[4];
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				dis.read(belngth);
				int totlelen = (belngth[0]&0xff)<<24|(belngth[1]&0xff)<<16|(belngth[2]&0xff)<<8|belngth[3]&0xff;
				int acttotlelen = 0;
				int lens ;
				while((lens = dis.read(buffer)) != -1){
					acttotlelen += lens;
					bout.write(buffer, 0, lens);
					if(acttotlelen == totlelen){
						break;
					}
				}
				result = bout.toString("UTF-8");
                GardenorLog.i("返回结果:"+result);
                dis.close();;
                dao.close();
                socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 上传图片
	 * @param userkey
	 * @param userterminalid
	 * @param picName 文件名
	 * @return
	 */
	public static  int uploadPic(String userkey , String userterminalid , String picName){
		int resultCode = -1;
		try {
			Socket socket = new Socket(ConstantsUrl.IP,ConstantsUrl.PORT_IMAGE) ;
			DataOutputStream dao = new DataOutputStream(socket.getOutputStream()) ;
			//读取文件到数组
			long filelen = 0;
			byte[] filebuf = null ;
			File file = new File(picName);
			if(file != null){
				//读取文件大小
				filelen = file.length() ;
				filebuf = new byte[(int)filelen];
				//构建输入流
				FileInputStream in = new FileInputStream(picName);
				//读取文件
				in.read(filebuf);
				//关闭文件
				in.close();
			}
			//要发送的数据长度
			int len = 17 + 32 + 256 + (int)filelen ;
			byte[] blen = new byte[4] ;
			//文件头，文件内容单独写出
			byte[] sbuf = new byte[17 + 32 + 256 + 4] ;
			//数据长度
			for(int i=3;i>=0;i--){
				byte b = (byte) (len >> i*8);
				blen[Math.abs(i-3)] = b ;
			}
			//将数据长度添加到数组
			System.arraycopy(blen,0,sbuf, 0, 4);
			// Kind byte 2 selects upload; loadPic uses 1.
			sbuf[4] = 2;
			byte[] buserkey = userkey.getBytes() ;
			byte[] busertemid = userterminalid.getBytes() ;
			//5-37  
			System.arraycopy(buserkey,0,sbuf, 5, 32);
			//37-53
			System.arraycopy(busertemid,0,sbuf, 37, 16);
			//53-309
			byte[] imsgename = picName.getBytes() ;
			System.arraycopy(imsgename,0,sbuf, 53, imsgename.length);
			//写出文件标识
			dao.write(sbuf);
			//写出文件
			dao.write(filebuf);
			
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[4] ;
			byte[] codeByte =new byte[1];
			
			dis.read(header);//长度
			// The reply is a 4-byte length followed by a single status byte.
			dis.read(codeByte);//返回码
			
			dis.close();
			dao.close();
			socket.close();
			if("2".equals(String.valueOf(codeByte[0]))){
				resultCode=100 ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode ;
	}
	
	/**
	 * 检查网络情况
	 */
	public static boolean checkNet(Context packContext) {
		ConnectivityManager manager = (ConnectivityManager) packContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available.
		if (info != null && info.isAvailable()) {// 当前有活动的网络
			return true;
		} else {// 当前没有活动的网络
			return false;
		}

	}

	/**
	 * 判断当前的网络状态
	 * 
	 * @param packContext
	 */
	public static int getNetWorkType(Context packContext) {
		ConnectivityManager manager = (ConnectivityManager) packContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns 1 for mobile, 2 for Wi-Fi, and 0 for any other type or for no active network.
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return 1;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 2;
			} else {
				return 0;
			}
		} else {// 当前没有活动的网络
			return 0;
		}
	}
	
	
	/**
	 * Returns 101 after writing the image to path, -1 when the body holds only its status byte,
	 * and -2 for every other outcome, including exceptions.
	 */
	public static  int loadPic(String userkey,String userterminalid,String path){
		int resultCode = -2 ;
		Socket socket;
		try {
			socket = new Socket(ConstantsUrl.IP,ConstantsUrl.PORT_IMAGE);
			DataOutputStream dao = new DataOutputStream(socket.getOutputStream()) ;
			//要发送的字节数组大小
			int len = 17 + 32 ;
			byte[] blen = new byte[4] ;
			byte[] sbuf = new byte[len + 4] ;
			//数据长度
			for(int i=3;i>=0;i--){
				byte b = (byte) (len >> i*8);
				blen[Math.abs(i-3)] = b ;
			}
			//将数据长度添加到数组
			System.arraycopy(blen,0,sbuf, 0, 4);
			sbuf[4] = 1;
			byte[] buserkey = userkey.getBytes() ;
			byte[] busertemid = userterminalid.getBytes() ;
			//5-37  
			System.arraycopy(buserkey,0,sbuf, 5, 32);
			//37-53
			System.arraycopy(busertemid,0,sbuf, 37, 16);
			dao.write(sbuf);
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte[] buffer = new byte[1024 * 100];
			byte[] belngth = new byte[4];
			StringBuffer sb = new StringBuffer();
			dis.read(belngth);
			int totlelen = (belngth[0]&0xff)<<24|(belngth[1]&0xff)<<16|(belngth[2]&0xff)<<8|belngth[3]&0xff;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			int acttotlelen = 0;
			int lens ;
			// Each read is capped at the bytes still owed, so nothing past the declared frame is
			// consumed.
			while(acttotlelen < totlelen
					&& (lens = dis.read(buffer, 0, Math.min(buffer.length, totlelen - acttotlelen))) != -1){
				bout.write(buffer, 0, lens);
				acttotlelen += lens;
				sb.append(new String(buffer,0,lens));
			}
			byte[] bimage = bout.toByteArray() ;
			socket.close();
			// Status 1 means an image follows. Body bytes 1..256 are skipped, and the image starts
			// at offset 257.
			if(bimage[0] == 1){
				int imagelen = bimage.length - 1 - 256 ;
				// A 1-byte body gives 1 - 1 - 256 = -256, meaning nothing follows the status; a
				// 1257-byte body yields a 1000-byte image.
				if(imagelen == -256){
					GardenorLog.i("该用户没有上传过图片");
					return -1;
				}
				byte[] bimagesrc = new byte[imagelen] ;
				System.arraycopy(bimage, 257, bimagesrc, 0, imagelen);
				FileOutputStream out = new FileOutputStream(new File(path));
				out.write(bimagesrc);
				out.close();
				GardenorLog.i("下载成功");
				return 101 ;
			}
		} catch (Exception e) {

		}
		GardenorLog.i("网络错误");
		return resultCode ;
	}
	
	
	
	
	//gson 解析
	public static int firstParse(String result){
		// Falls back to 500 when the reply is null or unparsable, since the resulting exception is
		// swallowed.
		int code = 500;
		try{
			Result r = gson.fromJson(result, Result.class);
			return r.code;
		}catch(Exception e){}
		return code ;
		
	}

    @SuppressWarnings("unchecked")
	public static <T> T secondParse(Class<T> clazz , String result){
        // "\"result\":" is 9 characters, so start+9 lands on the value. end is the outer object's
        // closing brace, which substring excludes. For {"code":0,"result":{"a":1}} this extracts
        // {"a":1}.
        int start = result.indexOf("\"result\":");
        int end = result.lastIndexOf("}");
        if(clazz.equals(LocationResult.class)){
            // For LocationResult, one further character is trimmed from each end of the extracted
            // value.
            start = start + 1 ;
            end = end - 1 ;
        }
        String itemresult = result.substring(start+9, end);
        return (T)gson.fromJson(itemresult, clazz);
	}

    /**
     * Same extraction as the Class overload, without trimming, for generic types such as lists.
     */
    public static <T> T secondParse(Type type , String result){
        int start = result.indexOf("\"result\":");
        int end = result.lastIndexOf("}");
        String itemresult = result.substring(start+9, end);
        return gson.fromJson(itemresult, type);
	}

    public static void execute(Runnable runnable){
        service.execute(runnable);
    }

	/**
	 * 设置监控号码
	 * @param handler
	 * @param params
	 * @param context
	 */
	public static void setMonitorNumber(Handler handler, SetMonitorParams params, Context context){
		// Same offline behavior as loadData: an empty message carrying the request's type.
		if (!checkNet(context)) {
			handler.sendEmptyMessage(params.getType());
		} else {
			service.execute(new SetMonitorRunnable(handler, params));
		}
	}


	/**
	 * Sends the request once, then reads reply frames until one has code 0. That frame is posted,
	 * and the loop ends.
	 */
	private static class SetMonitorRunnable implements Runnable{
		private WeakReference<Handler> ref ;
		private SetMonitorParams params ;
		public SetMonitorRunnable(Handler handler, SetMonitorParams params) {
			ref = new WeakReference<>(handler);
			this.params = params;
		}

		@Override
		public void run() {
			Socket socket = null ;
			try{
				socket = new Socket(ConstantsUrl.IP,ConstantsUrl.PORT) ;
				socket.setSoTimeout(15*1000);
				write(socket, params.getParams());
				String result ;
				// read never returns null, so the loop ends only by break or by an exception. A
				// silent server therefore ends here after the 15-second timeout, through the catch
				// block.
				while((result = read(socket)) != null){
					GardenorLog.i(result);
					int code = NetUtils.firstParse(result);
					// Non-zero frames are ignored, and the same socket waits for the next frame.
					if(code != 0){//监控失败
						continue;
					}
					Handler myHandler = ref.get() ;
					if(myHandler != null){
						Message msg = Message.obtain();
						msg.what = params.getType();
						msg.obj = result ;
						myHandler.sendMessage(msg);
					}
					break;

				}
				socket.close();
			}catch (Exception e){
				e.printStackTrace();
				// Any failure, including a timeout, is reported as an empty message with the
				// request's type.
				Handler myHandler = ref.get() ;
				if(myHandler != null){
					myHandler.sendEmptyMessage(params.getType());
				}
				if(socket != null && !socket.isClosed()){
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		private String read(Socket socket) throws IOException {
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte[] buffer = new byte[1024 * 100];
			byte[] belngth = new byte[4];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// readFully throws EOFException if the server closes before sending a full 4-byte
			// length.
			dis.readFully(belngth);
			int totlelen = (belngth[0]&0xff)<<24|(belngth[1]&0xff)<<16|(belngth[2]&0xff)<<8|belngth[3]&0xff;
			int acttotlelen = 0;
			int lens ;
			while(acttotlelen < totlelen
					&& (lens = dis.read(buffer, 0, Math.min(buffer.length, totlelen - acttotlelen))) != -1){
				acttotlelen += lens;
				bout.write(buffer, 0, lens);
			}
			return bout.toString("UTF-8");
		}

		/**
		 * Uses the same frame as NetTask: a 4-byte big-endian length, then the UTF-8 JSON.
		 */
		private void write(Socket socket , String str) throws IOException {
			DataOutputStream dao = new DataOutputStream(socket.getOutputStream()) ;
			byte[] bjson = str.getBytes("UTF-8");
			int len = bjson.length ;
			byte[] blen = new byte[4] ;
			byte[] sbuf = new byte[len + 4] ;
			for(int i=3;i>=0;i--){
				byte b = (byte) (len >> i*8);
				blen[Math.abs(i-3)] = b ;
			}
			System.arraycopy(blen,0,sbuf, 0, 4);
			System.arraycopy(bjson,0,sbuf, 4, len);
			dao.write(sbuf);
		}
	}
}
