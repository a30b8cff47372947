package com.drarotro.easycapture.core.model.bean;

/**
 * Description of a document file: its name, size and content type.
 */
public class DocumentFileInfo {

	/**
	 * file name
	 */
	private String filename;

	/**
	 * size of the file in bytes
	 */
	private long fileSize;

	/**
	 * content type of the file (e.g. application/pdf)
	 */
	private String contentType;

	/**
	 * Constructor
	 * @param pFilename file name
	 * @param pFileSize size of the file in bytes
	 */
	public DocumentFileInfo(String pFilename, long pFileSize) {
		this.filename = pFilename;
		this.fileSize = pFileSize;
	}

	/**
	 * @return the file name
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @return the size of the file in bytes
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @return the content type
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param pContentType the content type to set
	 */
	public void setContentType(String pContentType) {
		this.contentType = pContentType;
	}
}
