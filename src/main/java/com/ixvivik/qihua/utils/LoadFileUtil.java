/*
 * Downloads a file through QihuaJni and opens it, with a modal progress dialog shown meanwhile.
 * The constructor registers this object as the JNI chatMessageListener, so progress arrives
 * through GetMessageFileProgress. Each load method first tries to open an existing copy at the
 * cache path and otherwise starts GetMsgFile, keeping the returned id in loadFileId. Progress
 * callbacks are moved onto the supplied handler, update the bar, and at completion may store the
 * path through DBSevice and open the file; release cancels any running download and unregisters
 * the listener.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;

import java.io.File;

public class LoadFileUtil implements ChatMessageListener{

	private Companyfile companyfile;
	private AlertDialog alertDialog;
	private ProgressBar fileProgress;
	private Button fileCancel;
	/**
	 * Id of the current download, -1 until one starts; progress events carrying other ids are
	 * ignored.
	 */
	private int loadFileId = -1;
	private boolean downloadComplete = false;
	private Context context;
	private Handler handler;
	private QihuaJni mQihuaJni;
	private String path;
	private DBSevice dbSevice;
	/**
	 * 1 marks a download started by the URL form of loadFile; completion then saves no local path.
	 */
	private int type = 0;
	/**
	 * A value of 100 also skips saving the local path on completion.
	 */
	private int saveType ;

	public LoadFileUtil(Context context,QihuaJni qihuaJni,DBSevice dbSevice,Handler handler, int saveType) {
		this.context = context;
		this.mQihuaJni = qihuaJni;
		this.dbSevice = dbSevice;
		this.handler = handler;
		this.mQihuaJni.chatMessageListener = this;
		this.saveType = saveType;
	}

	/**
	 * Replaces this object as the JNI listener, so progress for downloads started here no longer
	 * reaches it.
	 */
	public void setChatMessageListener(ChatMessageListener listener){
		this.mQihuaJni.chatMessageListener = listener;
	}
	
	public void loadFile(Companyfile companyFile ,String cachepath) {
		this.path = cachepath;
		companyfile = companyFile;
		this.type = 0;
		String localPath = companyFile.localpath;
		// With no recorded local path it always downloads; if a file already exists at the cache
		// path, the path is first passed through Utility.addTimestampToPath.
		if (TextUtils.isEmpty(localPath)) {
			File f = new File(path);
			if(f.exists()){
				path = Utility.addTimestampToPath(path);
			}
			showOpenFileDialog();
			loadFileId = mQihuaJni.GetMsgFile(companyFile.filepath, path, 1);
		}else{
			// With a recorded local path, the cache path rather than localpath is checked: an
			// existing file there is opened, otherwise it is downloaded again.
			if(!canOpenFile(path)){
				showOpenFileDialog();
				loadFileId = mQihuaJni.GetMsgFile(companyFile.filepath, path, 1);
			}
		}
	}
	
	public void loadFile(int filetype,String fileurl ,String cachepath) {
		this.path = cachepath;
		this.type = filetype;
		// Only filetype 1 is handled, and only with a non-empty cache path and URL; other calls do
		// nothing.
		if(type == 1){
			if(!TextUtils.isEmpty(cachepath) && !TextUtils.isEmpty(fileurl)){
				if(!canOpenFile(path)){
					showOpenFileDialog();
					loadFileId = mQihuaJni.GetMsgFile(fileurl, path, 1);
				}
			}
		}
	}
	
	
	public void release(){
		// Any exception during cleanup is logged and ignored.
		try{
			cancelFile();
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			mQihuaJni.chatMessageListener = null;
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}catch(Exception e){
			MLog.i("tag",  "LoadFileUtil release exception:" + e);
		}
	}

	private void showOpenFileDialog() {
		// Built once and reused; touch and back cannot close it, only the cancel button or
		// completion.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.qihua_loadfile_dialog);
			fileProgress = (ProgressBar) window.findViewById(R.id.file_progress);
			fileCancel = (Button) window.findViewById(R.id.file_cancel);
			fileCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelFile();
					alertDialog.dismiss();
				}
			});
		}else{
			alertDialog.show();
		}
		reset();
	}

	private void reset() {
		downloadComplete = false;
		// Each new download restarts the bar at 1.
		fileProgress.setProgress(1);
	}
	
	/**
	 * Opens the file with Utility.OpenFile when the path exists and reports whether it did, so
	 * callers use it both as an existence test and to open.
	 */
	private boolean canOpenFile(String localPath){
		
		FileUtils fileUtils = new FileUtils();
		boolean isOpen = false;
		if(fileUtils.isFilePathExist(localPath)){
			Utility.OpenFile(localPath, QIhuaAPP.getInstance());
			isOpen = true;
		}
		return isOpen;
	}
	
	private void cancelFile(){
		
		// Only a download that has started and not finished is cancelled.
		if(loadFileId != -1 && !downloadComplete){
			mQihuaJni.CancelFile(loadFileId);
			downloadComplete = false;
			fileProgress.setProgress(1);
		}
	}

	@Override
	public void AddMessage(int mid) {
		
	}

	@Override
	public void GetMessageFileProgress(final int id, final int progress) {
		MLog.i("tag", "file loader :" + id + " progress:" + progress);
		// The callback comes from QihuaJni, so the work is posted to handler before any view or
		// field is touched.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (loadFileId == id) {
					// Progress reaches 1000 on completion; below that it is divided by ten for the
					// bar, e.g. 455 gives 45.
					if (progress == 1000) {
						downloadComplete = true;
						if(type != 1){
							if(saveType != 100){
								companyfile.localpath = path;
						        dbSevice.saveFileLocalPath(companyfile.id, path);
							}
						}
						if (alertDialog!=null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						canOpenFile(path);
					}else{
						fileProgress.setProgress(progress / 10);
					}
				}
			}
		});
	}


	@Override
	public void sendMessageFileProgress(int fileid, int progress) {
		
	}

	@Override
	public void SendFailStatuas(int status, int messageid) {
		
	}

	@Override
	public void SendAddTeam(int methodId, int status, int dialogid,
			String teamName, String CompanyID, String member) {
		
	}

	public void loadFileBS(String fileUrl ,String cachepath) {
		this.path = cachepath;
		if(!TextUtils.isEmpty(fileUrl)){
			String prefix = "file://";
			if(fileUrl.startsWith(prefix)){
				fileUrl = fileUrl.substring(prefix.length());
				canOpenFile(fileUrl);
			}else{
				if(!canOpenFile(path)){
					showOpenFileDialog();
					loadFileId = mQihuaJni.GetMsgFile(fileUrl, path, 1);
				}
			}
		}
	}

}
