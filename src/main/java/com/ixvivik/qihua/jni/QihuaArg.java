package com.ixvivik.qihua.jni;

/**
 * Holds three public string arguments, each starting as an empty string.
 */
public class QihuaArg {
	public String m_Arg1;
	public String m_Arg2;
	public String m_Arg3;
	
	public QihuaArg() {
		m_Arg1 = "";
		m_Arg2 = "";
		m_Arg3 = "";
	}

}
