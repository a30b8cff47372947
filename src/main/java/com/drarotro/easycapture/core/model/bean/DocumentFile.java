package com.drarotro.easycapture.core.model.bean;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Object to store the content of a document with a String filename.
 * 
 *
 */
public class DocumentFile extends DocumentFileInfo {

	/**
	 * id of the document
	 */
	private String id;
	
	/**
	 * document file input stream
	 */
	private InputStream content;
	
	
	/**
	 * Constructor
	 * @param pFilename file name
	 * @param pContentType content type of document file
	 * @param pContent content of document file
	 */
	public DocumentFile(String id, String pFilename, long pFileSize, String pContentType, InputStream pContent ) throws IOException {
		super(pFilename, pFileSize);
		this.setContentType(pContentType);
		this.id = id;
		this.setContent(pContent);
	}
	
	/**
	 * Constructor
	 * @param pContent content of document file
	 * @param pFileInfo info about the file
	 */
	public DocumentFile(String id, InputStream pContent, DocumentFileInfo pFileInfo ) throws IOException {
		super(pFileInfo.getFilename(), pFileInfo.getFileSize());
		this.setContentType(pFileInfo.getContentType());
		this.id = id;
		this.setContent(pContent);
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @param pId the id to set
	 */
	public void setId(String pId) {
		this.id = pId;
	}
	
	/**
	 * @return the content in input stream format
	 */
	public InputStream getContent() throws IOException {
		// Every call rewinds to the mark, so each caller reads from the start of the content, and
		// a previous caller's position is lost.
		content.reset();
		return content;
	}

	/**
	 * @param pContent the content in input stream format to set
	 */
	public void setContent(InputStream pContent) throws IOException {
		// An existing BufferedInputStream is kept as is instead of being wrapped again; any
		// earlier mark on it is replaced by the one below.
		if( pContent instanceof BufferedInputStream ) {
			this.content = pContent;
		}
		else {
			this.content = new BufferedInputStream( pContent );
		}
		// Marking with Integer.MAX_VALUE makes the BufferedInputStream keep every byte read after
		// this point, so getContent can always rewind. The whole content therefore stays in
		// memory, and bytes read before the mark are not replayed.
		this.content.mark(Integer.MAX_VALUE);  // keep the content in a buffer
		this.content.reset();
	}
	
	
	
	
}
