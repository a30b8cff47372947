/*
 * Application areas used as keys for the per-area reinterpretation switches in
 * EngineConfiguration.
 */
package com.drarotro.easycapture.core.model.general;

public enum APPLICATION_PART {
	Videocodage,
	Document_index_edition,
	Thirdpart_index_edition,
	Buyer_edition,
	Account_import,
	Add_document_type
}
