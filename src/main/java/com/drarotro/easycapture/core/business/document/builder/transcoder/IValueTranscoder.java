package com.drarotro.easycapture.core.business.document.builder.transcoder;

import java.util.List;

/**
 * Lists the transcoded values and exposes one boolean flag setting.
 */
public interface IValueTranscoder {

	public List<ITranscodValue> getITranscodValues();

	public boolean getActivateEqualValuesIndexSection();
}
