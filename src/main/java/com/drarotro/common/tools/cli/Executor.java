package com.drarotro.common.tools.cli;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;

/**
 * Runs an external command line (commons-exec), killed by a watchdog when it runs too long.
 */
public final class Executor {
	private static final play.Logger.ALogger logger = play.Logger
			.of(Executor.class);

	private Executor() {
	}

	/**
	 * Runs the command and waits for its end.
	 *
	 * @param cmdLine the command line to run
	 * @param watchdogSeconds time after which the process is killed
	 * @param expectedExitValue the exit value of a successful run
	 * @return the exit value of the process
	 * @throws IOException when the process can't start, is killed by the watchdog or ends with another exit value
	 */
	public static int execute(CommandLine cmdLine, int watchdogSeconds,
			int expectedExitValue) throws IOException {
		ExecuteWatchdog watchdog = ExecuteWatchdog.builder()
				.setTimeout(Duration.ofSeconds(watchdogSeconds)).get();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultExecutor executor = DefaultExecutor.builder().get();
		executor.setExitValue(expectedExitValue);
		executor.setWatchdog(watchdog);
		executor.setStreamHandler(new PumpStreamHandler(out));
		try {
			int exitValue = executor.execute(cmdLine);
			logger.debug("{} > {}", cmdLine.getExecutable(), out);
			return exitValue;
		} catch (ExecuteException ex) {
			String reason = watchdog.killedProcess() ? "killed after "
					+ watchdogSeconds + " s" : "exit value " + ex.getExitValue();
			throw new ExecuteException(cmdLine.getExecutable() + " failed ("
					+ reason + ") : " + out, ex.getExitValue(), ex);
		}
	}
}
