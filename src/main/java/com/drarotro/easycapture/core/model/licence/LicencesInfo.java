/*
 * Holds the set of licences of one installation, a yearly document counter, and the date that
 * counter was last rolled over, all sealed by a SHA-1 checksum. Most mutators first call
 * checkIsValid and then call resetChecksum, so the stored value matches the new state.
 * checkIsValid recomputes the checksum from each licence's own checksum, birthDate, finalCountDown
 * and lastUpDate, and it also rejects a lastUpDate that is not in the past. Allowances are summed
 * only over licences that are both valid and active, and resetFinalCountDown must be called to
 * start a new counting year.
 */
package com.drarotro.easycapture.core.model.licence;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.LoggerUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Contains informations about the licence
 * 
 */
public class LicencesInfo
{
    @MongoObjectId
    @MongoId
    private String id;
    
    private List<LicenceInfo> listLicences;
	private String birthDate;			// String corresponds to the "activation" date
	
	private String uidComputer;			// Computer id
	/**
	 * Documents counted in the current year. increaseNbDoc raises it and resetFinalCountDown sets
	 * it back to zero.
	 */
	private int finalCountDown;			// Final countdown;
	
	private String checksum;
	
	private Date lastUpDate;			// Contains the last real update of finalCountDown
	
	/**
	 * Fraction added on top of the summed document allowance in getMaxDocumentPerYear.
	 */
	@JsonIgnore
	private static final float OVER_CAPACITY = 0.05f;
	
	@JsonCreator	
	public LicencesInfo(@JsonProperty("_id") String id, 
					@JsonProperty("listLicences") List<LicenceInfo> listLicences,
					@JsonProperty("birthDate") String birthDate,
					@JsonProperty("finalCountDown") int finalCountDown,
					@JsonProperty("uidComputer") String uidComputer,
					@JsonProperty("checksum") String checksum,
					@JsonProperty("lastUpDate")Date lastUpDate)
	{
		this.id = id;
		this.listLicences = listLicences;
		this.birthDate = birthDate;
		this.uidComputer = uidComputer;
		this.finalCountDown = finalCountDown;
		this.checksum = checksum;
		this.lastUpDate = lastUpDate;
	}
	
	/**
	 * Chains each licence's checksum in list order, so reordering or altering any licence changes
	 * the result. id and uidComputer are not part of the key.
	 */
	private String generateChecksum()
	{
		StringBuilder key = new StringBuilder();
		
		for(LicenceInfo licence: this.listLicences)
			key.append(licence.generateChecksum());

		key.append(this.birthDate);
		key.append(this.finalCountDown);
		key.append(this.lastUpDate);
		key.append("LICENCES_CHECKSUM_SALT_PLACEHOLDER");
		return DataUtil.generateSHA1String(key.toString());
	}
	
	/**
	 * List.remove matches by equals, which LicenceInfo does not override, so the instance held in
	 * the list must be passed. Nothing happens when either checksum fails.
	 */
	private void remove(LicenceInfo o)
	{
		if(o.checkIsValid() && this.checkIsValid())
		{
			this.listLicences.remove(o);
			this.resetChecksum();
		}
	}
	
	public void removeLicences(List<LicenceInfo> list)
	{
		for(LicenceInfo licence: list)
		{
			this.remove(licence);
		}
	}
	
	public boolean add(LicenceInfo o)
	{
		if(o.checkIsValid() && this.checkIsValid())
		{
			this.listLicences.add(o);
			this.resetChecksum();
			return true;
		}
		return false;
	}
	
	public boolean increaseNbDoc()
	{
		// Stops counting once the allowance is reached; with a maximum of 1050 the count never
		// goes past 1050.
		if(this.checkIsValid() && this.finalCountDown < this.getMaxDocumentPerYear())
		{
			this.finalCountDown++;
			this.resetChecksum();
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the counter and date without any validity check and then re-signs, so the values passed
	 * become the valid state.
	 */
	public void doManualUpdate(int pCountDown, Date pLastUpdate)
	{
		this.finalCountDown = pCountDown;
		this.lastUpDate = pLastUpdate;
		
		this.resetChecksum();
	}

	@JsonIgnore
	public Date getBirthDateInDateFormat()
	{
		Date dateToreturn;
		
		// Yields null when the birth date does not match the day/month/year pattern.
		SimpleDateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy");
		try
		{
			dateToreturn = fromUser.parse(this.getBirthDate());	
		}
		catch(ParseException e) 
		{
			dateToreturn = null;
		}
		
		return dateToreturn;
	}
		
	public boolean checkIsValid()
	{
		Date today = new Date();
		
		// A lastUpDate equal to or later than the current instant fails just like a checksum
		// mismatch.
		if(!this.getChecksum().equalsIgnoreCase(this.generateChecksum()) || !this.getLastUpDate().before(today))
		{
			LoggerUtil.printAngryBee();
			
			return false;
		}
		return true;
	}
	
	public boolean hasOneLicenceValid()
	{
		// True when at least one licence passes its own checksum and is active. The container's
		// own checksum is not checked here.
		return this.listLicences.parallelStream().anyMatch(
				l -> l.checkIsValid() && l.getStatus()
		);
	}
	
	private void resetChecksum()
	{
		this.setChecksum(this.generateChecksum());
	}
	public int getMaxDocumentPerYear()
	{
		int max = 0;
		
		for(LicenceInfo licenceInfo : this.getListLicences())
		{
			if(licenceInfo.checkIsValid() && licenceInfo.isStatus())
				max += licenceInfo.getNbDocumentsPerYear();
		}
		
		// The int += float assignment truncates. A sum of 1000 gives 1000 + 50.0 = 1050, and a sum
		// of 30 gives 31.5, which is stored as 31.
		max += (max*OVER_CAPACITY);
		
		return max;
	}
	
	/**
	 * Unlike the document allowance, the console count gets no extra margin.
	 */
	public int getMaxConsole()
	{
		int max = 0;
		
		for(LicenceInfo licenceInfo : this.getListLicences())
		{
			if(licenceInfo.checkIsValid() && licenceInfo.isStatus())
				max += licenceInfo.getNbConsole();
		}
		
		return max;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public void setId(String id)
	{
		if(this.checkIsValid())
		{
			this.id=id;
			this.resetChecksum();
		}
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}
	
	/**
	 * Starts with no licences and takes lastUpDate from the parsed birth date, so the first yearly
	 * reset falls due one year after it.
	 */
	public LicencesInfo(String birthDate) 
	{
		this.listLicences = new ArrayList<LicenceInfo>();
		this.birthDate = birthDate;
		this.lastUpDate = this.getBirthDateInDateFormat();
		
		this.resetChecksum();
	}

	public String getUidComputer()
	{
		return this.uidComputer;
	}

	public void setUidComputer(String uidComputer)
	{
		this.uidComputer = uidComputer;
	}

	public List<LicenceInfo> getListLicences()
	{
		return listLicences;
	}

	public String getBirthDate()
	{
		return birthDate;
	}
	
	public int getFinalCountDown()
	{
		return this.finalCountDown;
	}
	
	public boolean resetFinalCountDown()
	{
		if(this.checkIsValid())
		{
			Calendar last = Calendar.getInstance();
			last.setTime(this.lastUpDate);
			
			// Advances from the previous rollover, not from today: the day and month stay and the
			// year goes up by one. If several years have passed, each call moves the date forward
			// by only one year.
			last.add(Calendar.YEAR, 1);
			
			Calendar dateToday = new GregorianCalendar();
			
			if(last.before(dateToday))
			{
				this.finalCountDown = 0;
				this.lastUpDate = last.getTime();
				this.resetChecksum();
				return true;
			}
		}
		
		return false;
	}
	
	public Date getLastUpDate()
	{
		return lastUpDate;
	}
}
