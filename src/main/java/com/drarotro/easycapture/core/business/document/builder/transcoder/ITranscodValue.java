/*
 * Result of transcoding: the output value, an optional ventilation grid, and an account link.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

public interface ITranscodValue {
	public String getTranscodedValue();

	public AVentilateGrid getGrid();

	public TranscodAccountLink getTranscodAccount();
}
