package com.drarotro.common.tools.ocr.abbyy.impl;

import com.abbyy.FREngine.Engine;
import com.abbyy.FREngine.IEngine;

import play.Logger;

/**
 * The loaded ABBYY FineReader engine, loaded on first use and unloaded when a restart is asked.
 */
public class AbbyyInternalEngine {
	private static final Logger.ALogger logger = Logger.of(AbbyyInternalEngine.class);

	private IEngine engine;
	private volatile boolean restartAsked;

	/** The engine, loaded if it is not. */
	public synchronized IEngine getEngine() {
		if (engine == null) {
			logger.info("Loading the ABBYY FineReader engine");
			engine = Engine.InitializeEngine();
		}
		return engine;
	}

	/** Asks to unload the engine at the next page or document boundary. */
	public void askRestart() {
		restartAsked = true;
	}

	/** True when a restart was asked and the engine is not unloaded yet. */
	public boolean shouldRestart() {
		return restartAsked;
	}

	/** Unloads the engine; the next getEngine() loads it again. */
	public synchronized void unloadEngine() {
		restartAsked = false;
		if (engine != null) {
			logger.info("Unloading the ABBYY FineReader engine");
			engine.Release();
			engine = null;
			Engine.DeinitializeEngine();
		}
	}
}
