/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 * The real loader takes the engine's folder and a licence; the stand-in needs neither: it runs the
 * "tesseract" program found on the PATH.
 */
package com.abbyy.FREngine;

/** Loads and unloads the engine (one per process). */
public final class Engine {

	private static IEngine loaded;

	private Engine() {
	}

	/** Loads the engine, or returns the one already loaded. */
	public static synchronized IEngine InitializeEngine() {
		if (loaded == null) {
			loaded = new EngineImpl();
		}
		return loaded;
	}

	/** Unloads the engine; the next InitializeEngine loads a new one. */
	public static synchronized void DeinitializeEngine() {
		loaded = null;
	}
}
