/*
 * Sends one request on a worker thread and hands the reply to a Handler. The request is the UTF-8
 * bytes of params.getParams(), preceded by a 4-byte big-endian length and written to
 * ConstantsUrl.IP and PORT. The reply is read as the same kind of length-prefixed frame and posted
 * as a message whose what is params.getType(). The Handler is held weakly so the task does not
 * keep it alive. If it is collected before run starts, no connection is made.
 */
package com.gardenor.location.net;

import android.os.Handler;
import android.os.Message;

import com.gardenor.location.bean.param.Params;
import com.gardenor.location.utils.ConstantsUrl;
import com.gardenor.location.utils.GardenorLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;

import jk.im.util.CommonUtils;

/**
 * 描述：将网络加载数据的工作放在 新开启的线程  (只加载 json 信息 )
 */
public class NetTask implements Runnable{
    /**
     * Weak reference, so a pending task does not pin the Handler or the component that owns it.
     */
    private WeakReference<Handler> reference;
    private Params params ;
    public NetTask(Handler handler, Params params) {
        super();
        this.reference = new WeakReference<>(handler);
        this.params = params;
    }
    /**
     * 描述：检查是否释放了弱引用
     */
    private boolean checkIsDestroy(){
        Handler handler = reference.get();
        return handler == null ;
    }
    @Override
    public void run() {
        if(!checkIsDestroy()){
            String result = null ;
            Socket socket = null ;
            GardenorLog.i("联网参数:"+params.getParams());
            try {
                socket = new Socket(ConstantsUrl.IP,ConstantsUrl.PORT) ;
                socket.setSoTimeout(15*1000);
                DataOutputStream dao = new DataOutputStream(socket.getOutputStream()) ;
                byte[] bjson = params.getParams().getBytes("UTF-8");
                int len = bjson.length ;
                byte[] blen = new byte[4] ;
                byte[] sbuf = new byte[len + 4] ;
                // Writes the length high byte first; for 300 bytes, i=3..0 yields {0,0,1,44},
                // since 300 = 1*256 + 44.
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
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                dis.readFully(belngth);
                // Rebuilds the big-endian length; the &0xff masks keep a byte such as 0x80 from
                // sign-extending into the high bits.
                int totlelen = (belngth[0]&0xff)<<24|(belngth[1]&0xff)<<16|(belngth[2]&0xff)<<8|belngth[3]&0xff;
                int acttotlelen = 0;
                int lens ;
                // The loop stops once the byte count equals the declared length exactly, or when
                // the stream ends.
                while((lens = dis.read(buffer)) != -1){
                    acttotlelen += lens;
                    bos.write(buffer,0,lens);
                    if(acttotlelen == totlelen){
                        break;
                    }
                }
                result = bos.toString("UTF-8");
                GardenorLog.i("返回结果:"+result);
                dis.close();;
                dao.close();
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.close(socket);
            }
            // Re-read after the I/O, because the Handler may have been collected while the socket
            // call blocked.
            Handler handler = reference.get();
            if(handler != null){
                Message msg = Message.obtain();
                msg.what = params.getType() ;
                // Stays null when connecting, writing or reading threw, so the receiver cannot
                // tell a failure from an empty payload.
                msg.obj = result ;
                handler.sendMessage(msg);
            }
        }
    }
}
