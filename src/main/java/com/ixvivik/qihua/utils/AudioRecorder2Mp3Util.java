/*
 * Records 16-bit mono PCM at 8000 Hz from the microphone into a raw file on a background thread,
 * converts it to MP3 with FLameUtils when recording stops, and plays audio files back with
 * MediaPlayer. One static volatile mState (idle, recording, playing, paused) drives everything and
 * is shared by all instances: the writer thread loops only while it equals RECORDING_STATE, and
 * setState notifies the OnStateChangedListener only on a real change. startRecording must come
 * before stopRecordingAndConvertFile, which stops capture, waits for the writer thread to close
 * the raw file and only then encodes it. Failures reach the listener's onError as the integer
 * codes declared below. getSwing runs a separate thread that derives a decibel-style level from
 * the same recorder while isGetVoiceRun is true.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Implements the MediaPlayer callbacks so that a finished player stops and releases itself through
 * stopPlayback, and a player error stops everything and reports SDCARD_ACCESS_ERROR.
 */
public class AudioRecorder2Mp3Util implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Error codes delivered through OnStateChangedListener.onError by setError.
	 */
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int IN_CALL_RECORD_ERROR = 3;
	public static final int AUDIO_ACCESS_ERROR = 4;
	public static final int NO_ERROR = 0;
	/**
	 * The same rate is handed to FLameUtils, so the encoder reads the raw samples at the rate they
	 * were captured.
	 */
	private static final int SAMPLE_RATE = 8000;
	static final int SAMPLE_RATE_IN_HZ = 8000;

	static final String SAMPLE_PREFIX = "recording";

	static final String SAMPLE_PATH_KEY = "sample_path";
	static final String SAMPLE_LENGTH_KEY = "sample_length";

	/**
	 * Values held in mState; setState only notifies when the new value differs.
	 */
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	public static final int PAUSE_STATE = 3;

	/**
	 * Selectors accepted by getFilePath(int); any other value yields null.
	 */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	public static final String NO_PERMISSION_NOTICE="麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限";
	// 录音机
	private AudioRecord mRecorder;
	// 录音线程运行标志
	volatile boolean isGetVoiceRun=false;
	/**
	 * Optional; every notification checks it for null, so with no listener set, state changes and
	 * errors go unreported.
	 */
	OnStateChangedListener mOnStateChangedListener = null;
	// 录音起始时间
	long mSampleStart = 0;
	// 录音时长（秒）
	int mSampleLength = 0;
	// 录音文件
	File mSampleFile = null;
	// 设置文件路径
	private String rawPath = null;
	/**
	 * When either path is still null, startRecording's getFilePath creates a timestamp-named file
	 * for it; once set, later recordings reuse and overwrite the same files.
	 */
	private String mp3Path = null;

	// 用来存储录音数据的BUFFER
	private short[] mBuffer;
	// 数据存储BUFFER的大小
	static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE,
			AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

	// player
	MediaPlayer mPlayer = null;
	// 当前录音播放的状态
	static volatile int mState = IDLE_STATE;

	// 写文件线程
	private Thread mWriteThread;

	// 音量线程
	private Thread mSwingThread;

	/**
	 * Needed by getDir for default paths and for the AUDIO_SERVICE lookup on a failed start;
	 * close() sets it to null.
	 */
	private Activity activity;

	public boolean isRecording = false;

	Object mLock = new Object();

	/**
	 * Creates no recorder and leaves activity null; startRecording builds the recorder lazily, but
	 * default paths and the in-call check then have no Context.
	 */
	public AudioRecorder2Mp3Util() {
		super();
		log("AudioRecorder2Mp3Util()");
	}

	public AudioRecorder2Mp3Util(Activity activity) {
		super();
		log("AudioRecorder2Mp3Util(Activity activity)");
		this.activity = activity;
	}

	/**
	 * Builds the recorder at once; with both paths given, getFilePath creates no files and only
	 * changes their permissions.
	 */
	public AudioRecorder2Mp3Util(Activity activity, String rawPath,
			String mp3Path) {
		super();
		log("AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path)");
		this.activity = activity;
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
		initRecorder();
	}

	// 回调函数，用于录音播放状态的更新通知
	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	/**
	 * 保存信息
	 * 
	 * @param recorder
	 */
	public void saveState(Bundle recorder) {
		log("saveState");
		// Precondition: mSampleFile must be non-null, and only restoreState assigns it, or
		// getAbsolutePath throws NullPointerException.
		recorder.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
		recorder.putInt(SAMPLE_LENGTH_KEY, mSampleLength);
	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		log("setState");
		// Repeats are ignored so the listener hears each transition once; because mState is
		// static, a state set by another instance also counts here.
		if (state == mState)
			return;

		mState = state;
		signalStateChanged(mState);
	}

	/**
	 * 恢复信息
	 * 
	 * @param recorder
	 */
	public void restoreState(Bundle recorder) {
		log("restoreState");
		// Returns silently when the path is missing, the length is the -1 sentinel, the file no
		// longer exists, or the same path is already held.
		String samplePath = recorder.getString(SAMPLE_PATH_KEY);
		if (samplePath == null)
			return;
		int sampleLength = recorder.getInt(SAMPLE_LENGTH_KEY, -1);
		if (sampleLength == -1)
			return;

		File file = new File(samplePath);
		if (!file.exists())
			return;
		if (mSampleFile != null
				&& mSampleFile.getAbsolutePath().compareTo(
						file.getAbsolutePath()) == 0)
			return;

		// delete() stops any recording or playback and removes the currently held file before the
		// restored one is adopted; the listener hears IDLE_STATE twice.
		delete();
		mSampleFile = file;
		mSampleLength = sampleLength;

		signalStateChanged(AudioRecorder2Mp3Util.IDLE_STATE);
	}

	/**
	 * 发送信息
	 * 
	 * @param signal
	 */
	private void signalStateChanged(int signal) {
		log("signalStateChanged");
		if (mOnStateChangedListener != null)
			mOnStateChangedListener.onStateChanged(signal);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		log("onError");
		allstop();
		setError(SDCARD_ACCESS_ERROR);
		return true;
	}

	private void setError(int error) {
		log("setError");
		if (mOnStateChangedListener != null)
			mOnStateChangedListener.onError(error);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		log("onCompletion");
		stopPlayback();
	}

	/**
	 * sets the {@link OnStateChangedListener}
	 * 
	 * @param listener
	 *            the new listener
	 */
	public void setOnStateChangedListener(OnStateChangedListener listener) {
		log("setOnStateChangedListener");
		mOnStateChangedListener = listener;
	}

	/**
	 * stop recording and delete the file
	 */
	public void delete() {
		// allstop() first finishes any recording, including its MP3 conversion; only mSampleFile
		// is removed, not rawPath or mp3Path.
		log("delete");
		allstop();
		if (mSampleFile != null)
			mSampleFile.delete();

		mSampleFile = null;
		mSampleLength = 0;
		signalStateChanged(AudioRecorder2Mp3Util.IDLE_STATE);
	}

	/**
	 * stop recording and reset the sample length
	 */
	public void clear() {
		// Same as delete() but the held file stays on disk.
		log("clear");
		allstop();
		mSampleLength = 0;
		signalStateChanged(AudioRecorder2Mp3Util.IDLE_STATE);
	}

	/**
	 * start recording to the file
	 */
	public void startRecording() {
		log("startRecording");
		// Covers the constructors that do not call initRecorder, and the case after close() or a
		// failed stop set it to null.
		if (mRecorder == null)
			initRecorder();

		try {
			log("startRecording try");
			isGetVoiceRun = true;
			// Must run before startBufferedWrite, because new File(rawPath) needs a non-null path.
			getFilePath();
			mRecorder.startRecording();
			// Must come before startBufferedWrite: the writer loop exits immediately unless mState
			// is already RECORDING_STATE.
			setState(RECORDING_STATE);
			startBufferedWrite(new File(rawPath));
			mSampleStart = System.currentTimeMillis();
		} catch (IllegalStateException e) {
			log("startRecording catch");
			AudioManager audioMngr = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			boolean isInCall = (audioMngr.getMode() == AudioManager.MODE_IN_CALL);
			if (isInCall) {
				setError(IN_CALL_RECORD_ERROR);
			} else {
				setError(INTERNAL_ERROR);
			}
		}
	}

	/**
	 * stop recording and save the file
	 */

	public void stopRecordingAndConvertFile() {
		// Returns early unless recording, so allstop() does not touch mRecorder when nothing is
		// being recorded.
		if (state() != AudioRecorder2Mp3Util.RECORDING_STATE)
			return;

		try {
			log("stopRecordingAndConvertFile try");
			// Order matters: stop capture, end getSwing's loop, end the writer loop through
			// IDLE_STATE, then join so the raw file is flushed and closed before LAME reads it.
			mRecorder.stop();
			isGetVoiceRun = false;
			// Whole seconds, truncated: started at 10000 ms and stopped at 13700 ms gives 3700 /
			// 1000 = 3.
			mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
			setState(IDLE_STATE);
			if (mWriteThread != null)
				mWriteThread.join();
			// 转换录音文件
			FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
			convertOk = lameUtils.raw2mp3(rawPath, mp3Path);
		} catch (Exception e) {
			log("stopRecordingAndConvertFile catch");
			isGetVoiceRun = false;
			mRecorder = null;
			mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
			setState(IDLE_STATE);
			e.printStackTrace();
		}
	}

	private void log(String string) {
		// Appends a timestamp to every message; nearly every method logs on entry.
		MLog.i("hhh",string+" = "+StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * start playing the file.
	 */
	public void startPlayback(String Path) {
		// If already playing, the current player is stopped and released instead of starting a
		// new one, so a second call stops playback.
		if (state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
			stopPlayback();
			return;
		}
		// A fresh player per call; on failure it is released and nulled, so stopPlayback later
		// treats playback as not running.
		mPlayer = new MediaPlayer();
		try {
			log("startPlayback try");
			mPlayer.setDataSource(Path);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			// prepare() is synchronous, so start() follows only once the source is ready; the
			// listeners are set first so completion and errors route back here.
			mPlayer.prepare();

			mPlayer.start();
		} catch (IllegalArgumentException e) {
			log("startPlayback catch1");
			setError(INTERNAL_ERROR);
			mPlayer.release();
			mPlayer= null;
			return;
		} catch (IOException e) {
			log("startPlayback catch2");
			setError(SDCARD_ACCESS_ERROR);
			mPlayer.release();
			mPlayer = null;
			return;
		}

		// progress() counts playback seconds from this moment.
		mSampleStart = System.currentTimeMillis();
		setState(PLAYING_STATE);
		log("startPlayback PLAYING_STATE");
	}
	public void startPlayback2(String Path) {
		// Toggles with one reusable player: playing pauses, paused resumes without reading Path
		// again, and idle sets the source, prepares and starts.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}

		try {
			if (mState == PLAYING_STATE) {
				pause();
				return;
			}
			if (mState == PAUSE_STATE) {
				mPlayer.start();
			} else {
				mPlayer.setDataSource(Path);
				mPlayer.prepare();
				mPlayer.start();
			}

			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);

		} catch (IllegalArgumentException e) {
			log("startPlayback catch1");
			setError(INTERNAL_ERROR);
			mPlayer = null;
			return;
		} catch (IOException e) {
			log("startPlayback catch2");
			setError(SDCARD_ACCESS_ERROR);
			mPlayer = null;
			return;
		}

		mSampleStart = System.currentTimeMillis();
		setState(PLAYING_STATE);
		log("startPlayback PLAYING_STATE");
	}

	/**
	 * stop playing the file
	 */

	public void stopPlayback() {
		if (mPlayer != null) { // we were playing, but not playing anymore, so
			// clean up
			log("startPlayback stopPlayback");
			try {
				// stop() throws IllegalStateException when the player is in its error state;
				// release() must still run either way.
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// 出错状态下无法停止，直接释放
			}
			mPlayer.release();
			mPlayer = null;
			setState(IDLE_STATE);
		}
	}

	public void pause() {
		// Does nothing without a player, so mState only becomes PAUSE_STATE when something was
		// there to pause.
		if (mPlayer != null) {
			mPlayer.pause();
			setState(PAUSE_STATE);
		}

	}

	/**
	 * 获取录音文件存储路径
	 * @param sign:RAW/MP3
	 * @return
	 */
	public String getFilePath(int sign){
		log("getFilePath");
		// Returns null until the paths are assigned by the constructor or the first
		// startRecording.
		if(sign==RAW){
			return rawPath;
		}
		else if(sign==MP3){
			return mp3Path;
		}
		return null;
	}
	/**
	 * 
	 * @param sign
	 *            1 删除raw录音文件，2 删除MP3录音文件，3 两者都删除
	 */
	public void cleanFile(int sign) {
		// Values other than 1 to 3 do nothing; an unset path makes new File(null) throw
		// NullPointerException, which is caught and logged.
		try{
		log("cleanFile try");
		switch(sign){
		case 1:
			File f1=new File(rawPath);
			if(f1.exists()){
				f1.delete();
			}
			break;
		case 2:
			File f2=new File(mp3Path);
			if(f2.exists()){
				f2.delete();
			}
			break;
		case 3:
			File f=new File(rawPath);
			if(f.exists()){
				f.delete();
			}
			File f3=new File(mp3Path);
			if(f3.exists()){
				f3.delete();
			}
			break;
			default :break;
		}
		}catch(Exception e){
			log("cleanFile catch");
			e.printStackTrace();
		}
	}

	public void close() {
		// Releases native resources without stopping first; after this, startRecording recreates
		// the recorder but activity is null.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		log("close");
		activity = null;
	}

	private void initRecorder() {
		log("initRecorder");
		int mCount = AudioRecord.getMinBufferSize(SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mBuffer =new short[mCount];
		// Mono 16-bit at SAMPLE_RATE matches what the writer thread stores and the encoder reads;
		// the minimum byte count is reused as the short-array length.
		mRecorder = new AudioRecord( MediaRecorder.AudioSource.MIC, SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mCount);
	}

	private void getFilePath() {
		try{
		log("getFilePath try");
			// 创建录音文件目录
			String filePath = "audio_qihuaSound_2_mp3";
			// One timestamp names both files, so the pair is X.raw and X.mp3 with the same X.
			String name = String.valueOf(System.currentTimeMillis());
			if (rawPath == null) {
				File MessageSoundFile = new File(activity.getDir(filePath,
						Context.MODE_PRIVATE), name + ".raw");
				MessageSoundFile.createNewFile();
				rawPath = MessageSoundFile.getAbsolutePath();
			}
			if (mp3Path == null) {
				File MessageSoundFile = new File(activity.getDir(filePath,
						Context.MODE_PRIVATE), name + ".mp3");
				MessageSoundFile.createNewFile();
				mp3Path = MessageSoundFile.getAbsolutePath();
			}
			// Owner read and write only; runs even for paths given to the constructor, and a
			// failure is only logged.
			runCommand("chmod 600 " + rawPath);
			runCommand("chmod 600 " + mp3Path);
		}catch(Exception e){
			log("getFilePath catch");
			e.printStackTrace();
		}
	}

	/**
	 * 执行设置文件权限的命令
	 */
	private boolean runCommand(String Command) {
		// True means the process started and finished, whatever its exit value; if exec threw,
		// mProcess is null and destroy() throws NullPointerException, which the inner catch logs.
		boolean mBoolean = false;
		Process mProcess = null;
		try {
			log("runCommand try");
			mProcess = Runtime.getRuntime().exec(Command);
			mProcess.waitFor();
			mBoolean = true;
		} catch (Exception e) {
			log("runCommand catch");
			e.printStackTrace();
		} finally {
			try {
				log("runCommand finally try");
				mProcess.destroy();
			} catch (Exception mE) {
				log("runCommand finally catch");
				mE.printStackTrace();
			}
		}
		return mBoolean;
	}

	/**
	 * Set by the writer thread once a read returns samples; false until then.
	 */
	boolean canRecord = false;// 是否可以录音

	public boolean isCanRecord() {
		return canRecord;
	}

	/**
	 * 录音线程，将录音数据写入文件
	 * 
	 * @param file
	 */
	private void startBufferedWrite(final File file) {
		log("startBufferedWrite");
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				DataOutputStream mDataOutputStream = null;
				try {
					log("startBufferedWrite run try");
					mDataOutputStream = new DataOutputStream(
							new BufferedOutputStream(new FileOutputStream(file)));
					long s = System.currentTimeMillis();
					int mReadSize = 0;
					// Reset for each recording so the microphone check below runs again.
					canRecord=false;
					while (mState == RECORDING_STATE) {
						mReadSize = mRecorder.read(mBuffer, 0, mBuffer.length);
						// Until a read returns at least one sample: once more than 500 ms pass
						// with none, for example every read returning 0 for 600 ms,
						// AUDIO_ACCESS_ERROR is reported and writing stops.
						if(!canRecord){
							canRecord=mReadSize>0?true:false;
							log("canRecord11 "+canRecord+"  ");
							long k=System.currentTimeMillis();
							if(k-s>500){
								if(!canRecord){
									setError(AUDIO_ACCESS_ERROR);
									break;
								}
							}
						}
						// DataOutputStream writes each short high byte first, so the raw file
						// holds big-endian samples; a negative read count writes nothing.
						for (int i = 0; i < mReadSize; i++) {
						    mDataOutputStream.writeShort(mBuffer[i]);
						}

					}

				} catch (IOException e) {
					log("startBufferedWrite run catch");
					e.printStackTrace();
				} finally {
					log("startBufferedWrite run finally");
					// Flush before close so buffered samples reach the file; each step catches its
					// own IOException so close still runs after a failed flush.
					if (mDataOutputStream != null) {
						try {
							log("startBufferedWrite run finally try");
							mDataOutputStream.flush();
						} catch (IOException e) {
							log("startBufferedWrite run finally catch");
							e.printStackTrace();
						} finally {
							try {
								log("startBufferedWrite run finally finally try");
								mDataOutputStream.close();
							} catch (IOException e) {
								log("startBufferedWrite run finally finally catch");
								e.printStackTrace();
							}
						}
					}
				}

			}
		});
		// Kept so stopRecordingAndConvertFile can join it before converting.
		mWriteThread = mThread;
		mThread.start();
	}

	/**
	 * 录音播放状态
	 * 
	 * @return
	 */
	public int state() {
		log("state");
		return mState;
	}

	/**
	 * 已经录音或播放的时间
	 * 
	 * @return
	 */
	public int progress() {
		log("progress");
		// Whole seconds since mSampleStart, e.g. 2500 ms gives 2; 0 while idle or paused.
		if (mState == RECORDING_STATE || mState == PLAYING_STATE)
			return (int) ((System.currentTimeMillis() - mSampleStart) / 1000);

		return 0;
	}

	public int getMaxAmplitude() {
		log("getMaxAmplitude");
		if (mState == RECORDING_STATE)
			return mRecorder.getSampleRate();
		return 0;
	}

	/**
	 * 退出时释放录音和播放对象
	 */

	public void allstop() {
		// Each step is a no-op when there is nothing to stop: no recording in progress or no
		// player.
		log("allstop");
		stopRecordingAndConvertFile();
		stopPlayback();
	}

	double volume = 0.0;

	public double getSwing() {
		// While the thread is alive, returns its latest value; the first call starts it and
		// returns the current value, 0.0 before any reading.
		if (mSwingThread != null && mSwingThread.isAlive())
			return volume;
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				short[] audioData = new short[BUFFER_SIZE];
				// The loop ends when stopRecordingAndConvertFile clears isGetVoiceRun; a later
				// call starts a new thread.
				while (isGetVoiceRun) {
					int readSize = mRecorder.read(audioData, 0, BUFFER_SIZE);
					if (readSize <= 0)
						continue;
					long v = 0;
					// 将 buffer 内容取出，进行平方和运算
					for (int i = 0; i < readSize; i++) {
						// Each square fits in an int (at most 32768 squared) and the sum is kept
						// in a long.
						v += audioData[i] * audioData[i];
					}
					// 平方和除以读取长度，得到音量大小。
					double mean = v / (double) readSize;
					// Mean of squares in decibel form: samples all equal to 100 give mean 10000
					// and 40.0; silence gives log10(0), negative infinity.
					volume = 10 * Math.log10(mean);
				}
			}
		});
		mSwingThread = mThread;
		mThread.start();

		return volume;
	}

	private boolean convertOk = false;
}
