/*
 * Toggles playback of one voice recording, with a play animation on an ImageView, each time the
 * view is clicked. startPlaying true means the next click starts; onClick flips it after each play
 * or stop, and playback completion sets it back. Starting a recording stops every other listener
 * in the application's playVoiceList that is playing a different path. The constructor prepares a
 * player so getDuration works before the first click; each play then releases it and builds a
 * fresh MediaPlayer.
 */
package jk.im.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;

import java.io.IOException;

/**
 * 
 * 播放声音的监听器
 *
 */
public class PlayVoiceLsr implements View.OnClickListener {
	/**
	 * False while this recording plays; other instances set it back to true from
	 * stopPlayOtherRecord.
	 */
	public Boolean startPlaying = true;// 播放开始按钮
	private String recordPath;// 录音文件路径
	private MediaPlayer mPlayer;
	private ImageView ivRecord;
	private AnimationDrawable playRecordAnimation;
	private Activity activity;
	private int fromWhere;// 来自接收消息还是发送消息的按钮
	private MyApplication myApplication = MyApplication.getInstance();

	public PlayVoiceLsr(String record, ImageView ivRecord, Activity activity,
			int fromWhere) {
		this.recordPath = record;// 录音文件路径
		// Preparing here lets getDuration report the length before any playback; failures are only
		// logged, leaving the player unprepared.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(recordPath);// 指定要播放的录音文件
			mPlayer.prepare();// 初始化播放器的资源
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.ivRecord = ivRecord;
		this.activity = activity;
		this.fromWhere = fromWhere;

	}

	@Override
	public void onClick(View v) {

		// The flag is read before it is flipped, so the first click plays and the second stops.
		onPlay(startPlaying, recordPath);// 播放录音
		if (startPlaying) {
			startPlaying = false;
		} else {
			startPlaying = true;
		}
	}

	public void onPlay(Boolean start, String recordPath) {
		if (start) {
			playRecord(recordPath);
			stopPlayOtherRecord();// 停止其他播放的voice
		} else {
			stopPlayRecord();// 停止播放
		}
	}

	/**
	 * 停止除了当前播放的其它播放动画
	 */
	private void stopPlayOtherRecord() {
		for (PlayVoiceLsr play : myApplication.playVoiceList) {
			// Idle listeners and those sharing this recordPath are left alone; a stopped one gets
			// its flag reset so its next click plays again.
			if (!play.recordPath.equals(recordPath) && !play.startPlaying) {// 停止播放正在播放的记录
				play.startPlaying = true;
				play.stopPlayRecord();
			}
		}
	}

	/**
	 * 获取播放录音的时间长度
	 */
	public int getDuration() {
		return mPlayer.getDuration();
	}

	/**
	 * The old player is released before a new one is built for this play.
	 */
	public void playRecord(String recordPath) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(recordPath);// 指定要播放的录音文件
			mPlayer.prepare();
			mPlayer.start();
			startPlayRecordAnimation();// 播放动画
			// Finishing on its own resets the flag and releases the player, so the next click
			// starts again.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					startPlaying = true;
					stopPlayRecord();
				}

			});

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

	/**
	 * 开始播放动画
	 */
	private void startPlayRecordAnimation() {
		// View changes are posted to the activity's UI thread; CHATLIST_MY picks the sent-message
		// animation, any other value the received one.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (fromWhere == ChatConfig.CHATLIST_MY) {// 来自消息的发送
					ivRecord.setBackgroundResource(R.animator.play_sendrecord_rotate);
				} else {
					ivRecord.setBackgroundResource(R.animator.play_receiverecord_rotate);
				}
				playRecordAnimation = (AnimationDrawable) ivRecord
						.getBackground();
				playRecordAnimation.start();
			}
		});

	}

	/**
	 * 关闭动画
	 */
	private void stopPlayRecordAnimation() {
		// With no animation started there is nothing to stop or reset.
		if (playRecordAnimation != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					playRecordAnimation.stop();
					if (fromWhere == ChatConfig.CHATLIST_MY) {
						ivRecord.setBackgroundResource(R.drawable.bg_myrecord_unselected);
					} else {
						ivRecord.setBackgroundResource(R.drawable.bg_otherrecord_unselected);
					}
				}
			});
		}
	}

	/**
	 * 停止播放录音
	 */
	public void stopPlayRecord() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			// Nulling the player makes a later stop skip the release of an already released
			// player.
			mPlayer = null;
		}
		stopPlayRecordAnimation();
	}


}
