/*
 * Pairs a child's id with the checksum its parent node last recorded for it. The parent replaces
 * that checksum through setChecksum whenever the child is added again with a new value.
 */
package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Simple object to store id: checksum
 */
public class SimpleChecksumChild
{
	private String id;
	private String Checksum;
	
	@JsonCreator
	public SimpleChecksumChild(@JsonProperty("id") String id,
			@JsonProperty("checksum") String checksum)
	{
		this.id = id;
		this.Checksum = checksum;
	}

	public String getChecksum()
	{
		return Checksum;
	}

	public void setChecksum(String checksum)
	{
		Checksum = checksum;
	}
	
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

}
