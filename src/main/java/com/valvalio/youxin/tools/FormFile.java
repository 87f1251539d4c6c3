/*
 * Holds one file part for HttpUploader.post. The file's bytes are streamed from file, while
 * filename, parameterName and contentType go into the part headers.
 */
package com.valvalio.youxin.tools;

import java.io.File;

/**
 * 上传的文件表单项
 */
public class FormFile {
	/** 文件名 */
	String filename;
	File file;
	/** 表单字段名 */
	String parameterName;
	String contentType;

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}
}
