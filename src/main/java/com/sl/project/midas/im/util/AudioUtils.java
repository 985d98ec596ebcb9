/*
 * Records voice clips to AMR files and plays clips from a local path or a URL. startRecord creates
 * a timestamped file and starts a MediaRecorder, and stopAndGetRecord stops it and checks the
 * elapsed time against the 1 to 60 second limits. Playback keeps one MediaPlayer, so starting a
 * clip stops the previous one and resets the animation and spinner it left behind. The static
 * duration helpers turn a millisecond string into a padded label, and destory releases both the
 * recorder and the player.
 */
package com.sl.project.midas.im.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 音频工具类，调用start和stop接口，sendFilePath即是录音文件
 * 
 * */
public class AudioUtils {

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private String sendFilePath;
	private long startRecordTime;
	/**
	 * Set true only after the recorder has started, and read by stopAndGetRecord to tell a failed
	 * start apart from a short recording.
	 */
	private boolean startRecordSuccess = false;// 是否开始录制成功

	private ProgressBar lastProgress;
	private AnimationDrawable lastDrawable;

	/**
	 * Both limits are in milliseconds and are compared with the time measured from start to stop.
	 */
	private final static int MAX_RECORD_TIME = 60000;
	private final static int MIN_RECORD_TIME = 1000;

	public class RecordResult {
		public boolean ret;
		public int duration;
		public String reason;
	}

	private final static String ONE_SECOND = " ";

	/**
	 * Returns one ONE_SECOND string per whole second, capped at 20; for example, 5300 ms gives 5
	 * and 45000 ms gives 20.
	 */
	private static String durationToStringLength(int len) {
		int count = len / 1000;
		if (count > 20) {
			count = 20;
		}
		String ret = "";
		for (int i = 0; i < count; ++i) {
			ret += ONE_SECOND;
		}
		return ret;
	}

	/** 时长转换字符串 **/
	public static String durationToString(String durationStr) {
		// Input that cannot be parsed, or any duration under one second, gets this fixed
		// five-space label.
		String ret = "     ";
		int duration = -1;
		try {
			duration = Integer.parseInt(durationStr);
		} catch (Exception e) {

		}
		if (duration < 1000) {
			return ret;
		}
		String tmp = durationToStringLength(duration);
		BigDecimal bd = new BigDecimal((float) duration / 1000);
		// For "5300": 5300/1000 rounds half-up to 5.3, giving five spaces, "5.3″", then five more
		// spaces, so longer clips get wider labels.
		ret = tmp + bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "″"
				+ tmp;

		return ret;
	}

	private String genRecordFile() {
		// The file name is the current epoch milliseconds, so each recording gets a new file in a
		// fixed directory.
		sendFilePath = "/sdcard/sollavo/crazyad_courier/audios/"
				+ TimeUtils.getCurTimeString() + ".3gpp";
		File file = new File(sendFilePath);

		if (!file.exists() || file.isDirectory()) {
			try {
				// If creation throws, the exception is printed and the same path is still returned
				// and used as the recorder output.
				file.createNewFile();// 如果录音文件不存在，则创建空文件
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sendFilePath;
	}

	/** 开始录音 **/
	public boolean startRecord() {
		// A recorder left over from an earlier call is stopped and released before a new one
		// replaces it.
		if (mRecorder != null) {
			tryStopRecord();
			sendFilePath = null;
			startRecordTime = 0;
		}
		String recordFileName = genRecordFile();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(recordFileName);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("!!!!!", "prepare() failed");
			mRecorder.release();
			mRecorder = null;
			startRecordSuccess = false;
			return false;
		}
		// The start time is taken just before start(), and getRecordTime measures the duration
		// from it.
		startRecordTime = (new Date()).getTime();
		mRecorder.start();
		startRecordSuccess = true;
		return true;
	}

	private int getRecordTime() {
		long stopRecordTime = (new Date()).getTime();
		return (int) (stopRecordTime - startRecordTime);
	}

	public void tryStopRecord() {
		try {
			// stop() throws when recording never started; the exception is swallowed so callers
			// can always call this. The recorder is released either way.
			try {
				mRecorder.stop();
			} finally {
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
		} // 前面没启动，这里调用就会有异常，需要处理
	}

	/** 停止录制，如果录制时长符合要求，则返回true，原因为录音文件路径；反之返回false，原因为不符合要求的原因 **/
	public RecordResult stopAndGetRecord() {
		// Stopping first means the duration runs until this call; the checks then run in order:
		// failed start, under MIN_RECORD_TIME, over MAX_RECORD_TIME, for example 800 ms reports
		// too short.
		tryStopRecord();
		RecordResult ret = new RecordResult();
		do {
			if (!startRecordSuccess) {
				ret.ret = false;
				ret.reason = "录音失败";
				break;
			}
			ret.duration = getRecordTime();
			if (ret.duration < MIN_RECORD_TIME) {
				ret.ret = false;
				ret.reason = "录音时间太短了";
				break;
			}
			if (ret.duration > MAX_RECORD_TIME) {
				ret.ret = false;
				ret.reason = "录音时间太长了";
				break;
			}
			ret.ret = true;
			// On success, reason holds the recording's file path, not an error text.
			ret.reason = sendFilePath;
		} while (false);
		return ret;
	}

	/** 本地播放，例如刚录制完，自己试听的功能 **/
	public void startPlayLocal(String url) {
		if (mPlayer != null) {
			tryStopPlay();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Log.e("!!!!!", "播放失败");
		}
	}

	/** 网络播放，在播放时需要传递三个参数：要
	 * 播放的音频地址，改变动画显示出来，还有旋转图片，用于告诉别人正在缓冲 **/
	public void startPlayUrl(final String url,
			final AnimationDrawable drawable, final ProgressBar progress) {
		// The data source is prepared on a background thread; onPrepared then hides the spinner
		// and starts both playback and the animation.
		Log.e("!!!!!", "try to play " + url);
		if (mPlayer != null) {
			tryStopPlay();
		}
		// The animation is stopped and reset to frame 0 before it is reused for this clip.
		if (drawable.isRunning()) {
			drawable.stop();
			drawable.selectDrawable(0);
		}
		this.lastDrawable = drawable;
		this.lastProgress = progress;
		progress.setVisibility(ProgressBar.VISIBLE);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(ProgressBar.GONE);
				mp.start();
				drawable.start();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.e("!!!!!", "play end");
				mp.stop();
				mp.release();
				drawable.stop();
				drawable.selectDrawable(0);
			}
		});
		// The thread prepares this call's player, not whatever mPlayer holds by then
		final MediaPlayer player = mPlayer;
		(new Thread(new Runnable() {
			public void run() {
				try {
					player.setDataSource(url);
					player.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					// Unless another clip replaced it, the spinner goes and the user is told
					progress.post(new Runnable() {
						public void run() {
							if (player == mPlayer) {
								progress.setVisibility(ProgressBar.GONE);
								Toast.makeText(progress.getContext(), "播放失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		})).start();
	}

	/**
	 * Resets the animation and spinner from the last URL playback; if mPlayer is null or already
	 * released, the exception is swallowed and the field is left as it was.
	 */
	private void tryStopPlay() {
		if (lastDrawable != null && lastDrawable.isRunning()) {
			lastDrawable.stop();
			lastDrawable.selectDrawable(0);
		}
		if (lastProgress != null) {
			lastProgress.setVisibility(ProgressBar.GONE);
		}
		try {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e) {
		}
	}

	/** 最后退出的时候需要调用，目的是释放内存 **/
	public void destory() {
		tryStopRecord();
		tryStopPlay();
	}

}
