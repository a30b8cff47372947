/*
 * Collects the string constants used to look settings up in the application configuration, plus a
 * few fixed values that are not lookup paths. Dotted strings such as app.version are paths; plain
 * words and date patterns are values. The prefix of a constant's name does not tell which kind it
 * is, so check the string itself.
 */
package com.drarotro.common.utils;

/**
 * Final and made only of static string constants; nothing here is computed or changed at run time.
 */
public final class OBConfigurationKey {

	public static final String KEY_OUTPUT								= "tools.output";

	/** Template matching rate. */
	public static final String KEY_APPLICATION_TEMPLATE_MATCHING_RATE	= "app.template.matching.rate";

	/**
	 * Despite the VALUE_ prefix, this one and the other VALUE_DMS_ constants without _DEFAULT hold
	 * dotted lookup paths.
	 */
	public static final String VALUE_DMS_SENDDOCUMENT_TIMEOUT				= "app.output.dms.sendDocument.timeout";
	public static final String VALUE_DMS_BULKOPERATIONS_MAXITEMS			= "app.output.dms.bulkOperations.maxitems";

	public static final String VALUE_DMS_DEFAULT_MANDATORY_VALUE			= "app.output.dms.default.value.mandatory";

	public static final String VALUE_DMS_DATE_FORMAT_CAPTURE_TO_DMS			= "tools.dms.format.date.captureToDMS";
	/**
	 * Default date pattern, not a path: month, day and four-digit year separated by slashes; the
	 * one for the opposite direction below orders year, month and day with dashes.
	 */
	public static final String VALUE_DMS_DATE_FORMAT_CAPTURE_TO_DMS_DEFAULT = "MM/dd/yyyy";
	public static final String VALUE_DMS_DATE_FORMAT_DMS_TO_CAPTURE			= "tools.dms.format.date.DMSToCapture";
	public static final String VALUE_DMS_DATE_FORMAT_DMS_TO_CAPTURE_DEFAULT = "yyyy-MM-dd";

	public static final String KEY_DMS_DEVICE_NAME						= "tools.dms.device.name";
	public static final String KEY_DMS_DEVICE_ID						= "tools.dms.device.ID";

	public static final String KEY_APPLICATION_BRANDING					= "app.application.branding";

	public static final String KEY_APPLICATION_MODE						= "tools.application.mode";

	public static final String KEY_APPLICATION_PRIOR_FILE_LIMITATION	= "tools.application.priorFile.limitation";

	public static final String KEY_APPLICATION_METHOD_QUEUE				= "tools.application.queue.method";

	/**
	 * Plain words rather than dotted paths, so they serve as values to compare a setting against,
	 * not as keys to read.
	 */
	public static final String VALUE_APPLICATION_MODE_VIDEOCODAGE		= "VIDEOCODAGE";

	public static final String VALUE_APPLICATION_MODE_ACCOUNTING		= "ACCOUNTING";

	/** Key to set the dpi used to convert the pdf file in Images. */
	public static final String KEY_DPI_PDFTOIMAGE						= "tools.pdfToImage.tiffDpi";

	public static final String NB_MAX_CHILDREN_NODE_TREE				= "app.logger.tree.nbMaxChildren";

	public static final String KEY_ACCEPTABLE_DURATION_TO_RETRY_DOCUMENTS	= "app.actor.duration.acceptableTime.toRetry";

	public static final String KEY_SPLITSITETOGENERATEOCR				= "app.engine.document.splitsizetogenerateocr";
	public static final String KEY_MAXRDOCUMENTINCACHE					= "app.engine.document.cache.maxredocument";

	public static final String KEY_LIMIT_TO_REMOVE_DEDUCED				= "app.engine.valueDeduced.limitToRemove";
	public static final String KEY_LIMIT_TO_ADD_DEDUCED					= "app.engine.valueDeduced.limitToAdd";

	public static final String KEY_MAX_ARTICLE_LINES_TO_FILTER			= "app.engine.articleLinesFinder.maxLinesToFilter";

	public static final String KEY_MAX_SIZE_CARTESIAN_WITHOUT_ALONE_INDEX_PRODUCT	= "app.engine.cartesianProduct.withoutAloneIndex.maxSize";
	public static final String KEY_MAX_SIZE_CARTESIAN_WITH_ALONE_INDEX_PRODUCT		= "app.engine.cartesianProduct.withAloneIndex.maxSize";

	public static final String KEY_RESULT_GROUP_SEARCH_LIMIT			= "app.engine.resultGroups.searchLimit";

	public static final String KEY_NUMBER_NB_DECIMAL					= "app.number.nbDecimal";

	/**
	 * Read by MongoUtil.getMongoBinPath; when the setting is empty or missing, that method picks
	 * the directory itself.
	 */
	public static final String KEY_MONGODB_BIN_ALTERNATIVE_PATH			= "tools.data.mongodb.alternative.bin";

	/** Key to set the dpi of Tesseract OCR Tools to reimage the document. */
	public static final String KEY_TESSERACT_DPI_TOIMAGEOCR				= "tools.tesseract.dpi.toimageOCR";

	/**
	 * When read through OBPropertiesConfiguration, a comma-separated value under this key is split
	 * into a list.
	 */
	public static final String KEY_DOCUMENT_EXTENSION					= "tools.document.extensions";

	public static final String KEY_MONGODB_REQUEST_TIMEOUT				= "tools.data.mongodb.requesttimeout";
	/**
	 * URL, port and protocol sit under separate keys, all below tools.data.mongodb.
	 */
	public static final String KEY_MONGODB_URL							= "tools.data.mongodb.url";
	public static final String KEY_MONGODB_PORT							= "tools.data.mongodb.port";
	public static final String KEY_MONGODB_PROTOCOL						= "tools.data.mongodb.protocol";

	public static final String KEY_DMS_CACHE_CONNECTION_STATUS			= "tools.dms.cache.connection.status";

	/** Key to set the timout of the watcher thread. */
	public static final String WATCHER_FOLDER_TIMEOUT					= "app.watcher.timeout";

	/**
	 * Key to set the time to wait before trying again to move file
	 */
	public static final String WATCHER_FOLDER_TIME_TO_RETRY_TO_MOVE_FILE	= "app.watcher.moveFile.timeToRetry";

	/**
	 * Key to set the maximum number of try to move file
	 */
	public static final String WATCHER_FOLDER_MAX_TRY_TO_MOVE_FILE			= "app.watcher.moveFile.maxTry";

	/** Key to set the interval of retry for connect all DMS. */
	public static final String WATCHER_DMS_INTERVAL						= "app.watcher.DMS.interval";

	public static final String KEY_APPLICATION_VERSION					= "app.version";

	/**
	 * The only key here outside the app. and tools. roots.
	 */
	public static final String KEY_APPLICATION_CURRENT_LANGUAGE			= "application.currentLanguage";


}
