package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;

import org.bson.types.ObjectId;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type"
)
public class ValueTranscoder extends  AValueTranscoder {

	/**
	 * This is passed to the parent as the type name for this class.
	 */
	private static final String TYPE="ValueTranscoder";

	public ValueTranscoder() {
		// This gives no default value, equal-values sections off and free values allowed. The hash
		// ID is null, unlike the three-argument constructor.
		this(null, false, true, null);
	}

	@com.fasterxml.jackson.annotation.JsonCreator
	public ValueTranscoder(@com.fasterxml.jackson.annotation.JsonProperty("defaultValue") String defaultValue, @com.fasterxml.jackson.annotation.JsonProperty("activateEqualValuesIndexSection") boolean activateEqualValuesIndexSection, @com.fasterxml.jackson.annotation.JsonProperty("allowFreeValue") boolean allowFreeValue, @com.fasterxml.jackson.annotation.JsonProperty("hashID") String pHashID) {
		super(defaultValue, activateEqualValuesIndexSection, allowFreeValue, TYPE, pHashID);
	}

	/**
	 * <p>
	 *     Creation a la volée avec un nouvel identifiant de hash
	 * </p>
	 *
	 * @param defaultValue
	 *      La valeur par défaut si besoin
	 * @param activateEqualValuesIndexSection
	 *      vrais pour utiliser les valeurs des autres sections
	 */
	public ValueTranscoder(String defaultValue, boolean activateEqualValuesIndexSection, boolean allowFreeValue) {
		// Each call takes a new ObjectId as a hex string, so transcoders built this way never
		// share a hashID.
		this(defaultValue, activateEqualValuesIndexSection, allowFreeValue, ObjectId.get().toString());
	}
}
