package com.drarotro.easycapture.core.model.bean;

import java.util.Arrays;
import java.util.List;

public enum DocumentState {
	/**
	 * To be done <br>
	 * The document is scanned but not processed.
	 */
	TODO,
	/**
	 * First Optical Character Recognition is completed, document can be corrected
	 */
	HOCR_DONE,
	/**
	 * Document type step has been done
	 */
	DOCUMENT_TYPE_DONE,
	/**
	 * Corp step has been done
	 */
	CORP_DONE,
	/**
	 * Initiation of workflow
	 */
	WORKFLOW_PROCESS,
	/**
	 * Workflow step has been done if needed.	
	 */
	WORKFLOW_DONE,
	/**
	 * Entry step has been done
	 */
	ENTRY_DONE,
	/**
	 * Final step has been done (in case document is a pack)
	 */
	DOCUMENT_FINAL,
	/**
	 * Videocodage step has been done (in case document is a pack)
	 */
	VIDEOCODAGE_DONE,
	/**
	 * The document pack is being restarted
	 */
	REINTERPRETATION,
	/**
	 * The document is currently being sent
	 */
	SEND_IN_PROGRESS,
	/**
	 * The analytical breakdown has been done
	 */
	ANALYTICAL_BREAKDOWN_DONE,
	/**
	 * An unknown error occur with this document
	 */
	UNKNOWN_ERROR,
	/**
	 * An error occur with the extension of the document
	 */
	EXTENSION_ERROR,
	/**
	 * An error occur during exploitation
	 */
	PROCESS_ERROR,
	/**
	 * An error occur during OCR
	 */
	OCR_ERROR,
	/**
	 * Error beans missing when import the pack
	 */
	MISSING_BEAN_ERROR
	;

	/**
	 * 
	 * @return all values that are errors
	 */
	public static List<DocumentState> getAllErrors() {
		// The error states are listed by hand here and again in isVideocodagePassed. A new error
		// constant must be added in both places.
		return Arrays.asList(EXTENSION_ERROR, MISSING_BEAN_ERROR, OCR_ERROR, PROCESS_ERROR, UNKNOWN_ERROR);
	}
	
	/**
	 * Returns true only for ENTRY_DONE, DOCUMENT_FINAL, VIDEOCODAGE_DONE and
	 * ANALYTICAL_BREAKDOWN_DONE. Because of the default branch, any new constant counts as passed
	 * unless it is listed here.
	 */
	public boolean isVideocodagePassed() {
		switch (this) {
		case TODO :
		case HOCR_DONE :
		case DOCUMENT_TYPE_DONE :
		case CORP_DONE :
		case WORKFLOW_PROCESS :
		case WORKFLOW_DONE :
		case REINTERPRETATION :
		case SEND_IN_PROGRESS :
		case UNKNOWN_ERROR :
		case EXTENSION_ERROR :
		case PROCESS_ERROR :
		case OCR_ERROR :
		case MISSING_BEAN_ERROR :
				return false;
		default : return true;
		}
	} 

}
