/*
 * A node of the checksum tree that stores an id and checksum for each child. Its own checksum is
 * derived from the children's checksums, taken in list order, plus a fixed string. addChild
 * inserts or refreshes a child's entry and then recomputes the node checksum, so a parent can in
 * turn record this node's new value. validChildChecksum lets a caller compare a child's current
 * checksum with the one recorded here.
 */
package com.drarotro.easycapture.core.model.logs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.IOBConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

public class ChecksumNode extends ChecksumTree
{
    @MongoObjectId
    @MongoId
    private String id;	
    
	/**
	 * One entry per child id when filled through addChild, which updates an existing entry instead
	 * of adding a second.
	 */
	private List<SimpleChecksumChild> children;
	
	@JsonIgnore
	private IOBConfiguration config;

	
	public ChecksumNode(@JsonProperty("Id") String id,
						@JsonProperty("parent") String parent,
			   			@JsonProperty("checksum") String checksum,
			   			@JsonProperty("children") List<SimpleChecksumChild> children)
	{
		super(checksum, parent);
		
		this.id = id;
		this.parent = parent;
		this.children = children;
	}

	
	public ChecksumNode(String parent) 
	{
		super(parent);
		children = new ArrayList<SimpleChecksumChild>();
	}
	
	@Override
	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	
	public void addChild(ChecksumTree checksumTree)
	{
		// a child already recorded gets its checksum renewed
		SimpleChecksumChild known = this.children.stream().filter(child -> child.getId().equals(checksumTree.getId())).findFirst().orElse(null);
		if(known != null)
			known.setChecksum(checksumTree.getChecksum());
		else
			this.children.add(
					new SimpleChecksumChild(checksumTree.getId(),
											checksumTree.getChecksum())
			);
		this.checksum = generateChecksum();
	}
	
	
	/**
	 * False both when the id is unknown and when the recorded checksum differs. Only the first
	 * entry with that id is compared.
	 */
	public boolean validChildChecksum(String id, String checksum)
	{
		for(SimpleChecksumChild child : this.children)
		{
			if(child.getId().equals(id))
				return child.getChecksum().equals(checksum);
		}
		return false;
	}

	
	@Override
	protected String generateChecksum()
	{
		String surname = "NODE_CHECKSUM_SALT_PLACEHOLDER";
		StringBuilder key = new StringBuilder();
		 
		// A node with no children, or with a null list, hashes just the fixed string.
		if(this.haveChild())
		{
			for(SimpleChecksumChild checksumTree : this.children)
			{
				key.append(checksumTree.getChecksum());
			}
		}
		key.append(surname);

		return DataUtil.generateSHA1String(key.toString());
	}
	
	
	public List<SimpleChecksumChild> getChildren()
	{
		return children;
	}

	
	public void setChildren(List<SimpleChecksumChild> children)
	{
		this.children = children;
	}
	

	/**
	 * A null list never counts as full. Otherwise the node is full when its size is at or above
	 * the limit, for example 10 children with a limit of 10.
	 */
	@JsonIgnore
	public boolean isFull(int pNbMaxChildren)
	{
		if(this.children == null)
			return false;
		
		if(this.children.size() >= pNbMaxChildren)
			return true;
		
		return false;
	}
	
	
	public boolean haveChild()
	{
		return (this.children != null && !this.children.isEmpty());
	}
}
