/*
 * Base of the checksummed log tree: each element holds its stored checksum and its parent's id.
 * checkIsValid compares that stored value with the one the subclass computes in generateChecksum,
 * ignoring case, and logs a line when they differ.
 */
package com.drarotro.easycapture.core.model.logs;

import play.Logger;

@SuppressWarnings("ucd")
public abstract class ChecksumTree
{
	private static final Logger.ALogger logger = Logger.of(ChecksumTree.class);
	
	protected String checksum;
	protected String parent;
	

	protected ChecksumTree(String checksum, String parent) 
	{
		this.checksum = checksum;
		this.parent = parent;
	}

	
	protected ChecksumTree(String parent) 
	{
		this.parent = parent;
	}
	
	
	protected ChecksumTree(){}


	public boolean checkIsValid()
	{
		if(this.getChecksum().equalsIgnoreCase(this.generateChecksum()))
			return true;
		logger.info(" /!\\ Checksum invalid !!!! ---- CHECKSUM TREE PART");
		return false;
	}
	

	public abstract String  getId();
	
	
	protected abstract String generateChecksum();
	

	public String getChecksum()
	{
		return checksum;
	}
	

	public String getParent()
	{
		return parent;
	}
	

	public void setParent(String parent)
	{
		this.parent = parent;
	}
}
