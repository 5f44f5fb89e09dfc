/*
 * Provides file helpers rooted at the external storage directory. Instance methods prefix each
 * name with that path, which has no trailing slash, so names must start with one.
 * writeToSDFromInput copies a stream into such a file and reports progress through
 * DownloaderLietener codes 1 (bytes so far), 2 (done) and -1 (failed). Two static walkers collect
 * Document entries from a directory tree into the caller's list.
 */
package com.ixvivik.qihua.utils;

import android.os.Environment;

import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.listener.DownloaderLietener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {
	private String SDPATH;
	public String Path() {
		return SDPATH;
	}

	public FileUtils() {

		SDPATH = Environment.getExternalStorageDirectory() + "";

	}

	public File createSdFile(String fileName) {
		File file = new File(SDPATH + fileName);
		try {
			// A false result for an already existing file is ignored, so the existing file is
			// reused and FileOutputStream later truncates it.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public File createSDDir(String dirName) {
		File file = new File(SDPATH + dirName);
		file.mkdirs();
		return file;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}
	public boolean isFilePathExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public File writeToSDFromInput(DownloaderLietener downloaderLietener, String path, String fileName, InputStream input) {

		File file = null;
		OutputStream output = null;
		try {
			// path is both the directory to create and the prefix of the file. Example: path
			// "/qihua/x/" with fileName "a.apk" gives SDPATH + "/qihua/x/a.apk".
			createSDDir(path);
			file = createSdFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int temp;
			int sum = 0;
			while ((temp = input.read(buffer)) != -1) {
				sum = sum + temp;
				output.write(buffer, 0, temp);
				// sum is cumulative: after chunks of 4096 and 1000 bytes, the listener receives
				// 4096 and then 5096.
				downloaderLietener.HttpDownLoaderMsg(1, sum);
			}
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Caught before the general IOException branch; returns null without a -1 callback and
			// without deleting the file.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			downloaderLietener.HttpDownLoaderMsg(-1, 0);// 下载失败
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only on success, because both failure branches return from inside their catch;
		// finally closes the stream either way.
		downloaderLietener.HttpDownLoaderMsg(2, 0);// 下载或读取完成
		return file;

	}

	/**
	 * Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
	 * string comes back; a trailing slash yields "". Null in gives null out.
	 */
	public static String UrlFileName(String str_url) {
		// 此处仅对传的参数为带有分割符的而且为命名好后缀的URl
		String str = null;
		if (str_url != null) {
			str = str_url.substring(str_url.lastIndexOf("/") + 1);
		}
		return str;
	}


	/**
	 * 递归遍历目录，收集doc/docx/ppt/pptx/xls/xlsx/pdf/txt文档
	 * @param filepath   要遍历的文件路径
	 * @param datas      保存文档对象的list
	 */
	public static void searchShareDocumentFile(File filepath, ArrayList<Document> datas) {
		// A null, missing or non-directory root adds nothing.
		if(filepath == null||!filepath.exists()||!filepath.isDirectory())
		{
			return;
		}
		try{
			File [] files = filepath.listFiles();
			if(files != null && files.length>0){
				for(File file : files){
					if(file.isDirectory()){
						// Unreadable subdirectories are skipped; readable ones are walked depth
						// first into the same list.
						if(file.canRead()){
							searchShareDocumentFile(file,datas);			
						}
					}else{
						try{
							String mFileType = file.getName().toLowerCase();
						    String fileType = null;
						    // The extension is the lower-cased text after the last dot, so
						    // "Report.PDF" gives "pdf"; a name without a dot has no extension and
						    // is skipped.
						    if(mFileType.contains("."))
						    {
						    	fileType= mFileType.substring(mFileType.lastIndexOf(".") + 1, mFileType.length());
						    }
							if(fileType != null && (fileType.equals("doc") || fileType.equals("docx") || 
									fileType.equals("ppt") || fileType.equals("pptx") || fileType.equals("xls") || 
									fileType.equals("xlsx") || fileType.equals("pdf") || fileType.equals("txt")))
							{
								Document doc = new Document();
								doc.fileName = file.getName();
								doc.filePath = file.getAbsolutePath();
								doc.fileSize= file.length();
								doc.fileType = fileType;
								datas.add(doc);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				return  false;
			}
		};
	}

	/**
	 * 得到指定文件路径下所有文件
	 *
	 * @param rootPath 要遍历的文件路径
	 * @param datas    保存文档对象的list
	 */
	public static void getAllFilePath(String rootPath,ArrayList<Document> datas) {
		File rootFile = new File(rootPath);
		// FileFilterWord decides which files and directories are visited; a null listing ends this
		// branch.
		File[] files = rootFile.listFiles(new FileFilterWord());
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				getAllFilePath(files[i].getPath(),datas);
			} else {
				Document doc = new Document();
				doc.fileName = files[i].getName();
				doc.filePath = files[i].getAbsolutePath();
				doc.fileSize= files[i].length();
				doc.lastmodified = files[i].lastModified();
				// Every kept file is tagged "doc" regardless of its real extension. Unlike
				// searchShareDocumentFile, this walker also sets lastmodified.
				doc.fileType = "doc";
				datas.add(doc);
				}  
		}
	}
}
