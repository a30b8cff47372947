/*
 * Records one login session: the user's login, when the session was registered, and the id of the
 * console it came from. Jackson builds it from the login, registerDate and consoleID properties,
 * and each setter replaces its value on its own.
 */
package com.drarotro.easycapture.core.model.users;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class Session
{
	//====================================================================================================================
	//==   Attributes
	//====================================================================================================================
	private String login;
	/**
	 * A mutable Calendar kept by reference, so changing the object returned by getRegisterDate
	 * also changes this session.
	 */
	private Calendar registerDate;
	private String consoleID;

	//====================================================================================================================
	//==   Constructor
	//====================================================================================================================

	@JsonCreator
	public Session(@JsonProperty("login") String pLogin, @JsonProperty("registerDate") Calendar pRegisterDate,
			@JsonProperty("consoleID") String pConsoleID)
	{
		login = pLogin;
		registerDate = pRegisterDate;
		consoleID = pConsoleID;
	}

	//====================================================================================================================
	//==   Getter Setter
	//====================================================================================================================

	public String getLogin()
	{
		return login;
	}

	public void setLogin(String pLogin)
	{
		this.login = pLogin;
	}

	public Calendar getRegisterDate()
	{
		return registerDate;
	}

	public void setRegisterDate(Calendar registerdate)
	{
		this.registerDate = registerdate;
	}

	public String getConsoleID()
	{
		return consoleID;
	}

	public void setConsoleID(String consoleID)
	{
		this.consoleID = consoleID;
	}
}
