package com.drarotro.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import play.Logger;

public class OBFileUtil {

	private static final Logger.ALogger	logger	= Logger.of( OBFileUtil.class );

	/**
	 * Null until getCaptureTemporaryFolder first runs; until then removeCaptureTemp does nothing.
	 */
	private static File				obTemp	= null;

	private OBFileUtil ()
	{
		// prevent instantiation
	}

	/**
	 * Create a unique file name in Capture temp directory. This method use File.createTempFile().
	 *
	 * @param pPrefix
	 *            the prefix name for creating the file
	 * @param pExtension
	 *            the extension name
	 * @return new temporary file
	 * @throws IOException
	 *             if the access to the directory is not authorized.
	 */
	public static File createFileInTempFolder ( String pPrefix, final String pExtension ) throws IOException
	{
		final String prefix = preparePrefixTempFile( pPrefix );
		final File obTemp = File.createTempFile( prefix, pExtension, getCaptureTemporaryFolder() );
		// Removed at normal JVM exit if it still exists.
		obTemp.deleteOnExit();
		return obTemp;
	}

	/**
	 * Left-pads with zeros to three characters, the minimum createTempFile accepts: null gives
	 * "000", "a" gives "00a", "abcd" is kept.
	 */
	private static String preparePrefixTempFile ( String pPrefix )
	{
		if ((pPrefix != null) && (pPrefix.length() > 2))
		{
			// the min length of file name min 3 characters
			return pPrefix;
		}
		final StringBuilder prefix = new StringBuilder();
		if (pPrefix != null)
		{
			prefix.append( pPrefix );
		}
		while (prefix.length() < 3)
		{
			prefix.insert( 0, "0" );
		}
		return prefix.toString();
	}

	/**
	 * @return the folder that is used to stock files temporaly
	 */
	public static File getCaptureTemporaryFolder ()
	{
		if (obTemp == null)
		{
			obTemp = new File( FileUtils.getTempDirectoryPath() + "/CaptureTemp" );
		}
		// Checked on every call, so the folder is recreated if it was deleted after caching, e.g.
		// by removeCaptureTemp.
		if ( !obTemp.exists() )
		{
			obTemp.mkdirs();
		}
		return obTemp;
	}

	/**
	 * Remove the folder that is used to stock files temporaly
	 *
	 */
	public static void removeCaptureTemp ()
	{
		if (obTemp != null)
		{
			try
			{
				FileUtils.deleteDirectory( obTemp );
			}
			catch (final IOException e)
			{
				logger.error( "Error when removing capture temp", e );
			}
		}
	}

	/**
	 * Return the content of a folder
	 *
	 * @param path to the folder
	 * @return all files and folders inside
	 */
	public static List< File > getContentOfFolder ( final String path )
	{
		final File f = new File( path );
		if (f.exists())
		{
			// listFiles gives null for a regular file or on an I/O error; both cases end in the
			// empty list.
			final File[] files = f.listFiles();
			if (files != null)
			{
				// Fixed-size view of the array, so add and remove throw.
				return Arrays.asList( files );
			}
		}
		return Collections.< File > emptyList();
	}

	/**
	 * Delete a file if it exists.
	 *
	 * @param pPath
	 * @return true if file has been deleted otherwise false
	 */
	public static boolean deleteFile ( final String pPath )
	{
		try
		{
			if (pPath == null)
			{
				return false;
			}
			final Path path = Paths.get( pPath );
			// Also false for a missing file. A non-empty directory throws an IOException and
			// yields false.
			return Files.deleteIfExists( path );
		}
		catch (final IOException e)
		{
			// File has not been deleted.
			return false;
		}
	}

	/**
	 * @param pPath
	 * @return the content type of the file at pPath location
	 */
	public static String getContentType ( final Path pPath )
	{
		try
		{
			final String result = Files.probeContentType( pPath );
			if ((result == null) || result.isEmpty())
			{
				// Also the fallback when probing fails below.
				return "application/pdf";
			}
			return result;
		}
		catch (final IOException e)
		{
			return "application/pdf";
		}
	}

	/**
	 * Write a input stream into a file
	 *
	 * @param inputStream
	 * @param path
	 * @throws IOException
	 */
	public static void writeFile ( final InputStream inputStream, final String path ) throws IOException
	{
		// A null stream or empty path is a silent no-op and creates no file.
		if ((inputStream == null) || (path == null) || path.isEmpty())
		{
			return;
		}

		OutputStream outputStream = null;

		try
		{
			// write the inputStream to a FileOutputStream
			outputStream = new FileOutputStream( new File( path ) );

			int read = 0;
			final byte[] bytes = new byte[1024];

			// Overwrites any existing file, copying in 1 KB chunks. The input stream is left open
			// for the caller.
			while ((read = inputStream.read( bytes )) != -1)
			{
				outputStream.write( bytes, 0, read );
			}

			outputStream.close();
		}
		catch (final IOException e)
		{
			if (outputStream != null)
			{
				outputStream.close();
			}
			throw e;
		}
	}

	/**
	 * "report.final.pdf" gives "report.final". ".bashrc" has its extension at index 0, so it is
	 * returned unchanged.
	 */
	public static String getFileNameWithoutExtension ( final String pFullFileName )
	{
		final String extension = FilenameUtils.getExtension( pFullFileName );
		if ((extension != null) && !extension.isEmpty())
		{
			final int extensionStartIdx = pFullFileName.length() - extension.length() - 1;
			if (extensionStartIdx > 0)
			{
				return pFullFileName.substring( 0, extensionStartIdx );
			}
		}
		return pFullFileName;
	}

	/**
	 * Counts a last line that has no trailing newline: "a\nb" and "a\nb\n" both give 2, an empty
	 * file gives 0. A read error logs and returns 0.
	 */
	public static long getNBLines ( final File pFile )
	{
		try (final InputStream is = new BufferedInputStream( FileUtils.openInputStream( pFile ) ))
		{
			final byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			byte last = '\n';
			while ((readChars = is.read( c )) != -1)
			{
				empty = false;
				// Only the last byte of the final chunk decides whether a trailing line is added.
				last = c[readChars - 1];
				for (int i = 0; i < readChars; ++i)
				{
					if (c[i] == '\n')
					{
						++count;
					}
				}
			}
			return (!empty && (last != '\n')) ? count + 1 : count;
		}
		catch (final IOException e)
		{
			logger.error( "Error can not count document lines", e );
		}
		return 0;

	}

}
