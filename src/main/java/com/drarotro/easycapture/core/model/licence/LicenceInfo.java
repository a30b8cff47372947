package com.drarotro.easycapture.core.model.licence;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.LoggerUtil;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

import play.Logger;

/**
 * Contains informations about one licence
 * 
 */
public class LicenceInfo
{
	private static final Logger.ALogger logger = Logger.of(LicenceInfo.class);
	
    @MongoObjectId
    @MongoId
    public String id;	
	
    private String name;				// Name of client
	private String activationKey;		// Contain the activation key filled by user
	private String computerKey;			// Contain the computer key
	private String activationDate;		// Contain the activation date expressed as string
	private int nbConsole;				// Maximum number of concurrent connection
	private int nbDocumentsPerYear;		// Maximun number of documents to scan per year
	private boolean status;				// Active or not active status
	/**
	 * Not part of the checksum, so changing it leaves checkIsValid unaffected.
	 */
	private boolean demo;
	/**
	 * SHA-1 Checksum of this object with below informations :
	 * - name
	 * - activationKey
	 * - computerKey
	 * - activationDate
	 * - nbConsole
	 * - nbDocumentsPerYear
	 * - status
	 */
	private String checksum;
	
	@JsonCreator	
	public LicenceInfo(@JsonProperty("_id") String id, 
					@JsonProperty("name") String name, 
					@JsonProperty("activationKey") String activationKey,
					@JsonProperty("computerKey") String computerKey, 
					@JsonProperty("activationDate") String activationDate, 
					@JsonProperty("status") boolean status, 
					@JsonProperty("nbConsole") int nbConsole,
					@JsonProperty("nbDocumentsPerYear") int nbDocumentsPerYear,
					@JsonProperty("checksum") String checksum,
					@JsonProperty("demo") boolean demo)
	{
		this.id = id;
		this.name = name;
		this.activationKey = activationKey;
		this.computerKey = computerKey;
		this.activationDate = activationDate;
		this.status = status;
		this.nbConsole = nbConsole;
		this.nbDocumentsPerYear = nbDocumentsPerYear;
		this.checksum = checksum;
		this.demo = demo;
	}
	
	/**
	 * Generate the checksum of this object with below informations :
	 * - name
	 * - activationKey
	 * - computerKey
	 * - activationDate
	 * - nbConsole
	 * - nbDocumentsPerYear
	 * - status
	 * 
	 * @return Return the checksum
	 */
	public String generateChecksum()
	{
		// The fields are concatenated with no separator, in this order, and then a fixed suffix is
		// added. For example, 5 consoles, 1000 documents and active status add "51000true". A null
		// field adds "null". Changing the order or the suffix invalidates every stored checksum.
		// The id and demo fields are not covered.
		String key = "";
		key += this.name;
		key += this.activationKey;
		key += this.computerKey;
		key += this.activationDate;
		key += this.nbConsole;
		key += this.nbDocumentsPerYear;
		key += this.status;
		key += "LICENCE_CHECKSUM_SALT_PLACEHOLDER";
		
		return DataUtil.generateSHA1String(key);
	}

	/**
	 * The stored checksum is compared case-insensitively with a freshly computed one. A null
	 * stored checksum throws.
	 */
	public boolean checkIsValid()
	{
		if (!this.getChecksum().equalsIgnoreCase(this.generateChecksum()))
		{
			logger.info(" /!\\ Checksum invalid !!!!");
			LoggerUtil.printAngryBee();
			return false;
		}
		return true;
	}
	
	private void resetChecksum()
	{
		this.setChecksum(this.generateChecksum());
	}
	
	public boolean isDemo()
	{
		return demo;
	}
	
	public boolean getDemo()
	{
		return this.isDemo();
	}

	public void setDemo(boolean demo)
	{
		this.demo = demo;
	}

	public String getName()
	{
		return name;
	}
	
	public String getActivationKey()
	{
		return activationKey;
	}
	
	/**
	 * This is the only setter that re-signs the licence. The other checksummed fields have no
	 * setters, so the checksum stays in step with them.
	 */
	public void setActivationKey(String activationKey)
	{
		this.activationKey = activationKey;
		this.resetChecksum();
	}
	
	public String getComputerKey()
	{
		return computerKey;
	}
		
	public String getActivationDate()
	{
		return activationDate;
	}
	
	public boolean isStatus()
	{
		return status;
	}
	
	public boolean getStatus()
	{
		return status;
	}
	
	public int getNbConsole()
	{
		return nbConsole;
	}
	
	public int getNbDocumentsPerYear()
	{
		return nbDocumentsPerYear;
	}

	public String getChecksum()
	{
		return checksum;
	}

	private void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}
}
