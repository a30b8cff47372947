/*
 * Reformats a date string. It detects the input pattern by matching the preconfigured regexes in
 * RegexPatternPreConf.DATE_FORMAT_REGEXPS, parses the text strictly under several locales, and
 * formats the parsed Date with the requested output pattern. If no pattern is found or no locale
 * parses the text, the input is returned unchanged.
 */
package com.drarotro.easycapture.core.business.document.utils;

import com.drarotro.easycapture.core.business.document.builder.extractor.OBRegex;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateFormatter {

	public final static String DATE_FORMAT_SERVEUR="dd/MM/yyyy";
	
	public static String FormatDate(String beginDate, String dateFormatOut, boolean pAcceptAmericanFormat) {
		// The first pass honours pAcceptAmericanFormat; if it finds nothing, a second pass accepts
		// month-first and year-first formats anyway.
		String dateFormat = determineDateFormat(beginDate, pAcceptAmericanFormat);
		if (dateFormat==null) {
			dateFormat = determineDateFormat(beginDate, true);
		}
		if (dateFormat!=null) {
			List<Locale> listFormat = new ArrayList<>();
			listFormat.add(Locale.FRENCH);
	  		listFormat.add(Locale.ENGLISH);
	  		listFormat.add(Locale.US);
	  		listFormat.add(Locale.ITALIAN);
	  		listFormat.add(Locale.GERMAN);
	  		// Locales are tried in list order, and the first successful parse wins.
	  		for (Locale inLocal : listFormat) {
	  			try{
	  				return FormatDate(beginDate, inLocal, dateFormat, dateFormatOut);
	  			} catch (ParseException e){
	  				
	  			}
	  		}
		}
		return beginDate;
	}
	
	/**
	 * Tests the map keys in the map's iteration order with find on the lower-cased text, so a
	 * match anywhere counts. When American formats are refused, a matching format starting with M
	 * or y, such as MM/dd/yyyy, is skipped and the search goes on.
	 */
	private static String determineDateFormat(String dateString, boolean pAcceptAmericanFormat) {
	for (OBRegex obRegex : RegexPatternPreConf.DATE_FORMAT_REGEXPS.keySet()){
		Pattern regexp = obRegex.getPatternCompiled();
		if (regexp!=null) {
		    Matcher matcher = regexp.matcher(dateString.toLowerCase());
		    if (matcher.find()) {
		    	String format = RegexPatternPreConf.DATE_FORMAT_REGEXPS.get(obRegex);
		    	if (pAcceptAmericanFormat) return format;
		    	if (!format.startsWith("M") && !format.startsWith("y")) return format;
		    }
		}    	
    }
    return null;
}
	
	public static String FormatDate(String beginDate, Locale localIn, String formatIn, String dateFormatOut) throws ParseException {
		Date date = FormatToDate(beginDate, localIn, formatIn);
		DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);
		return dateFormatterOut.format(date);
	}
	
	private static Date FormatToDate(String beginDate, Locale localIn, String formatIn) throws ParseException {
		DateFormat dateFormatterIn = new SimpleDateFormat(formatIn, localIn);
		// Non-lenient parsing throws on out-of-range fields such as month 13 instead of rolling
		// them over.
		dateFormatterIn.setLenient(false);
		return dateFormatterIn.parse(beginDate);
	}

}
