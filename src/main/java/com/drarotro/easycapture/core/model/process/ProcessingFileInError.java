/*
 * Tracks a source file whose processing failed, recording its path, the epoch-millisecond time of
 * the last attempt and the number of failed tries. addFail raises the count and stamps the time,
 * while resetTry clears only the count.
 */
package com.drarotro.easycapture.core.model.process;

public class ProcessingFileInError {
	private String sourcePath;
	private Long lasTryTime;
	private int nbTry;
	
	public ProcessingFileInError(String sourcePath) {
		// A new record starts with zero tries and the current time as the last try.
		this(sourcePath,System.currentTimeMillis(),0);
	}
	
	public ProcessingFileInError(String sourcePath,Long lasTryTime, int nbTry) {
		super();
		this.sourcePath = sourcePath;
		this.lasTryTime = lasTryTime;
		this.nbTry = nbTry;
	}

	public void addFail() {
		// For example, three addFail calls on a fresh record leave nbTry at 3 and the time of the
		// third call.
		nbTry++;
		lasTryTime = System.currentTimeMillis();
	}

	public void resetTry(){
		// lasTryTime is kept unchanged.
		nbTry = 0;
	}
	
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	public Long getLastryTime() {
		return lasTryTime;
	}
	public void setLastryTime(Long lastryTime) {
		this.lasTryTime = lastryTime;
	}
	public int getNbTry() {
		return nbTry;
	}
	public void setNbTry(int nbTry) {
		this.nbTry = nbTry;
	}
	
	public boolean isSamePath(String pPath) {
		// Throws NullPointerException if sourcePath is null, and a null pPath returns false.
		return this.sourcePath.equals(pPath);
	}
}
