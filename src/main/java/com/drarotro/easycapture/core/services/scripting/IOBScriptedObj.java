/*
 * Describes an object that carries JavaScript source and caches its compiled form; ScriptService
 * compiles it only while no compiled script is set and the compilable flag is true.
 */
package com.drarotro.easycapture.core.services.scripting;

import javax.script.CompiledScript;

public interface IOBScriptedObj {

	public static final long DEFAULT_TIMEOUT = 60000l;

	public String getJavascriptCode();

	public CompiledScript getCompiledScript();

	public void setCompiledScript(CompiledScript pCompiledScript);

	public boolean getIsCompilable();

	public void setIsCompilable(boolean pIsCompilable);

	public String getScriptName();

}
