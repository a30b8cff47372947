/*
 * Keeps a record of one registered client: its id, when it registered, and a console id and user.
 * The console id and user are set only by the three-argument constructor.
 */
package com.drarotro.easycapture.core.model.licence;

import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Simple class to have a record of registered client
 */
public class ClientRegistred
{
	private String ID;
	private Calendar registerDate;
	private String consoleID;
	private OBUser user;
	
	public ClientRegistred(String ID, Calendar registerDate)
	{
		this.ID = ID;
		this.registerDate = registerDate;
	}
	
	public ClientRegistred(String ID)
	{
		this.ID = ID;
		// Defaults to the moment of construction. resetRegisterDate later sets it to the current
		// time again.
		this.registerDate = new GregorianCalendar();
	}
	
	public ClientRegistred(String ID, String console, OBUser pUser)
	{
		this.ID = ID;
		this.consoleID = console;
		this.registerDate = new GregorianCalendar();
		this.user = pUser;
	}
	
	public void resetRegisterDate()
	{
		this.registerDate = new GregorianCalendar();
	}
	
	public String getID()
	{
		return this.ID;
	}
	
	public String getConsoleID()
	{
		return this.consoleID;
	}

	public void setID(String iD)
	{
		this.ID = iD;
	}

	public Calendar getRegisterDate()
	{
		// Hands out a copy, so callers cannot move the stored date. setRegisterDate, however,
		// keeps the very instance it is given.
		return (Calendar)this.registerDate.clone();
	}

	public void setRegisterDate(Calendar registerDate)
	{
		this.registerDate = registerDate;
	}
	
	public OBUser getUser()
	{
		return user;
	}
}
