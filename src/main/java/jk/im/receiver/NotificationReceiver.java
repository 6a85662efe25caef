/*
 * Handles push messages from the Arrownock push SDK. It loads the stored account, ignores pushes
 * when no anclientid is stored, and parses the JSON into a PushEntity with Gson. A message with a
 * msg_type is a chat message: it only plays the default notification sound, and only when it comes
 * from another account; no notification is posted for it. System pushes of six known types update
 * the matching message room in the database, send an ordered broadcast, and post a notification. A
 * tap opens MainActivity if it is alive, otherwise LauncherActivity, with a JumpFlag extra naming
 * the page to show.
 */
package jk.im.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.arrownock.push.PushBroadcastReceiver;
import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.module.launcher.LauncherActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.google.gson.Gson;

import java.io.IOException;

import jk.im.receiver.entity.JKAndroidEntity;
import jk.im.receiver.entity.PushEntity;
import jk.im.room.db.RoomHelper;
import jk.im.room.entity.RoomEntity;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

import org.json.JSONObject;

/**
 * 自定义广播接收器,推送到达终端手机后直接接收该消息并做处理
 */
public class NotificationReceiver extends PushBroadcastReceiver {

    /**
     * Set only in getIntentByPayload, so it stays null until the first system push arrives.
     */
    public DhDB mDhDB;
    private Gson mGson;
    /**
     * getIntentByPayload reads its anclientid, so it must be loaded in showNotification before
     * that call.
     */
    private AccountPerference mAccountPerference;
    private final String TAG = "jk.im.receiver.NotificationReceiver";

    //显示推送消息的通知--继承自父类的方法
    @Override
    public void showNotification(Context context,JSONObject jkPushJson,int notificationId) {
        if(jkPushJson == null){
            Log.e(LOG_TAG, "<<<<箭扣传入的消息为空>>>>");
            return;
        }
        // Both are recreated on each push, so the login data saved most recently is read every
        // time.
        mGson = new Gson();
        mAccountPerference = new AccountPerference();
        mAccountPerference.load(); //读取了本地的登录数据

        Log.e("已登录的账户信息>>>>>>>>>>", mAccountPerference.toString());
        Log.e("推送接收到的信息>>>>>>>>>>", jkPushJson.toString());
        // 如果本地没有账号信息，那么就直接返回
        if (TextUtils.isEmpty(mAccountPerference.anclientid)) {
            return;
        }
        // The android part of the push must be present, since its alert and title are read below
        // without a null check.
        PushEntity pushEntity = mGson.fromJson(jkPushJson.toString(), PushEntity.class);
        Log.e("解析后的的推送信息实体>>>>>>>>>>", pushEntity.toString());

        JKAndroidEntity androidEntity = pushEntity.getAndroid();
        //管理通知
        NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        //构建Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // DEFAULT_ALL gives sound and vibration to posted notifications; soundRing is used only
        // for chat messages, which get no notification here.
        builder.setSmallIcon(R.drawable.ic_launcher)//设置通知的小图标，在状态栏上
                .setAutoCancel(true)//点击移除通知
                .setDefaults(Notification.DEFAULT_ALL)//设置默认的铃声，振动
                .setContentText(androidEntity.getAlert());//备注信息

        // A non-null msg_type marks a chat message; anything else is handled as a system push or
        // ignored.
        if(pushEntity.getMsg_type() != null){
            //确保推送的消息源不为空,且非本人发出的消息时播放提示音
            if(!TextUtils.isEmpty(pushEntity.getFrom()) && !TextUtils.isEmpty(mAccountPerference.anclientid)
                    && !pushEntity.getFrom().equals(mAccountPerference.anclientid)){
                // The four caught exceptions are the ones soundRing declares; each is only
                // printed, so a failed tone does not stop handling of the push.
                try {
                    soundRing(context);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // 系统推送类消息的类别，帐号被踢(check_account)/系统通知(notice)/公告通知(announce)/作业推送(homework)/我的消息(info)
            if(pushEntity.getType()!= null && ("gardenor".equals(pushEntity.getType()) || "info".equals(pushEntity.getType())
                    || "announce".equals(pushEntity.getType())
                    || "check_account".equals(pushEntity.getType())
                    || "notice".equals(pushEntity.getType())
                    || "homework".equals(pushEntity.getType()))){
                // Building the intent also writes the room row and sends the broadcast, so both
                // happen before the notification is posted.
                Intent intent = getIntentByPayload(context, pushEntity);
                // Each type uses its own request code, so FLAG_UPDATE_CURRENT only replaces the
                // extras of an earlier notification of the same type.
                PendingIntent notify_Intent = PendingIntent.getActivity(context, pushEntity.getType().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(notify_Intent);
                // 通知栏/横幅标题
                builder.setContentTitle(androidEntity.getTitle()).setTicker(androidEntity.getTitle());

                // Each type posts under its own fixed id, so a new push replaces the earlier
                // notification of the same type but leaves notifications of other types in place.
                Notification notification = builder.build();
                // 根据推送类型来设置每一种通知的通知号,以免覆盖
                switch (pushEntity.getType()) {
                    case "notice": //系统通知
                        notifManager.notify(AppConstant.NOTIFICATION_ID_NOTICE, notification);
                        break;
                    case "announce"://公告通知(announce)
                        notifManager.notify(AppConstant.NOTIFICATION_ID_ANNOUNCE, notification);
                        break;
                    case "homework"://作业推送(homework)
                        notifManager.notify(AppConstant.NOTIFICATION_ID_HOMEWORK, notification);
                        break;
                    case "info"://我的消息(info)
                        notifManager.notify(AppConstant.NOTIFICATION_ID_INFO, notification);
                        break;
                    case "check_account"://账号在别处登录
                        notifManager.notify(7001, notification);
                        break;
                    case "gardenor"://系统消息
                        notifManager.notify(AppConstant.NOTIFICATION_ID_GARDENOR, notification);
                        break;
                    default:
                        Log.e(TAG, "<<<推送的类型非法>>>");
                        break;
                }
            }
        }
    }

    /*
     * 自己包装待传递信息的intent，其中业务需求可自由定制
     */
    private Intent getIntentByPayload(Context context, PushEntity pushEntity) {
        int jumpFlag = AppConstant.FLAG_BOUNDARY_JUMP_TO_DEFAULT;
        JKAndroidEntity androidEntity = pushEntity.getAndroid();
        // The shared database is taken from the IoC container and initialised with its name and
        // Const.DATABASE_VERSION before the room update below uses it.
        mDhDB = IocContainer.getShare().get(DhDB.class);
        mDhDB.init("eputaijyp", Const.DATABASE_VERSION);
        //更新数据库中的消息列表并广播通知
        RoomEntity roomEntity = new RoomEntity();
        // The room row takes the alert as its last message, the push creation time as its update
        // time, the title as its name and the push type as its room type, and it is tied to the
        // current account.
        roomEntity.setLastMessage(androidEntity.getAlert());
        roomEntity.setUpdateTime(pushEntity.getCreateTime());
        roomEntity.setRealnames(androidEntity.getTitle());
        roomEntity.setRoomType(pushEntity.getType());
        roomEntity.setCurrentClientId(mAccountPerference.anclientid);   //设置当前这条消息所属的anclientid
        RoomHelper.upDateRoomByType(mDhDB,roomEntity);
        Intent reciveNewPushIntent = new Intent("android.intent.action.eputaijyp.ChatReveiver");
        reciveNewPushIntent.putExtra("chat_action", "RECEIVE_NEW_PUSH_MSG");
        // The ordered broadcast has action android.intent.action.eputaijyp.ChatReveiver and
        // chat_action RECEIVE_NEW_PUSH_MSG; the null permission means no permission is needed to
        // receive it.
        context.sendOrderedBroadcast(reciveNewPushIntent,null);

        //根据推送的类型,给不同类型的jumpFlag赋值,指明了要跳转的Fragment
        switch (pushEntity.getType()) {
            case "notice"://系统通知
                jumpFlag = AppConstant.FLAG_BOUNDARY_JUMP_TO_NOTICE;
                break;
            case "homework"://作业推送(homework)
                jumpFlag = AppConstant.FLAG_BOUNDARY_JUMP_TO_WORK;
                break;
            case "info"://我的消息(info)
                jumpFlag = AppConstant.FLAG_BOUNDARY_JUMP_TO_INFO;
                break;
            case "announce"://公告通知
                jumpFlag = AppConstant.FLAG_BOUNDARY_JUMP_TO_ANNOUNCE;
                break;
            default:
                // "check_account", "gardenor" and unknown types all use the default flag.
                jumpFlag = AppConstant.FLAG_BOUNDARY_JUMP_TO_DEFAULT;    //系统消息(或其他未知类型的消息)
                break;
        }
        Intent toJumpActivityIntent = new Intent();
        /*    如果应用存活   */
        if (null != MainActivity.getInstance()) {
            toJumpActivityIntent = new Intent(context, MainActivity.class);
        }else{
            /*    如果应用非存活状态   跳转开屏页面   */
            toJumpActivityIntent = new Intent(context, LauncherActivity.class);
        }
        // Whichever activity is chosen, the same JumpFlag extra is passed for it to read.
        toJumpActivityIntent.putExtra("JumpFlag", jumpFlag);
        return toJumpActivityIntent;
    }

    /**
     * 对于推送过来的新消息,启用声音提示
     *
     * @param context
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     * @throws IOException
     */
    private void soundRing(Context context)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        // A new player is created for each sound, and the completion listener releases it once
        // playback ends.
        MediaPlayer mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.reset();
        // Uses the device's default notification tone; prepare() is synchronous, so the call
        // blocks until the source is ready, and then start() begins playback.
        mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mp.prepare();
        mp.start();
    }
}
