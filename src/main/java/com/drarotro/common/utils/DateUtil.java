package com.drarotro.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helper and utility class for date processing.
 *
 */
public class DateUtil {

    private DateUtil() {

    }

    /**
     * Formate la date en entrée
     * @param pdate La date
     * @param pDateFormat  Le format de sortie sous forme de chaine de caractere
     * @return Chaine contenant la date sous le format voulu
     */
    public static String format(String pdate, String pDateFormat) {
        // Input must be dd/MM/yyyy and is returned unchanged if it does not parse; "25/12/2020"
        // with "yyyy-MM-dd" gives "2020-12-25".
        Date date = formatStringToDate(pdate);
        if (date != null) {
            return format(date, pDateFormat);
        } else {
            return pdate;
        }
    }

    /**
     * Formate la date au format dd/MM/YYYY
     *
     * @param pDate  Format généré à partir de la chaine sous le format "dd/MM/yyyy"
     * @return Date ou null
     */
    public static Date formatStringToDate(String pDate) {
        return formatStringToDate(pDate, "dd/MM/yyyy");
    }

    /**
     * Formate la date au format dd/MM/YYYY
     *
     * @param pDate  Format généré à partir de la chaine sous le format "dd/MM/yyyy"
     * @param useUTCTimezone Use UTC timezone
     * @return Date ou null
     */
    public static Date formatStringToDate(String pDate, boolean useUTCTimezone) {
        return formatStringToDate(pDate, "dd/MM/yyyy", useUTCTimezone);
    }
    
    /**
     * Formate la date à partir d'une chaine en retour d'un Date
     *
     * @param pDate Date contenu dans chaine de caractère
     * @param pDateFormat Format de la date qui va servir de Format
     * @return Date ou null
     */
    public static Date formatStringToDate(String pDate, String pDateFormat) {
        return formatStringToDate(pDate, pDateFormat, false);
    }
    
    /**
     * Formate la date à partir d'une chaine en retour d'un Date
     *
     * @param pDate Date contenu dans chaine de caractère
     * @param pDateFormat Format de la date qui va servir de Format
     * @param useUTCTimezone Is UTC timezone used
     * @return Date ou null
     */
    public static Date formatStringToDate(String pDate, String pDateFormat, boolean useUTCTimezone) {
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe. Non-lenient
            // parsing makes "31/02/2020" give null rather than roll over; trailing text after a
            // valid date is still accepted.
            SimpleDateFormat fromFormat = new SimpleDateFormat(pDateFormat);
            fromFormat.setLenient(false);
            if (useUTCTimezone) {
                // Without this the date is midnight in the default time zone.
                fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            return fromFormat.parse(pDate);
        } catch (ParseException e) {
            // date invalide : on renvoie null
        }
        return null;
    }

    /**
     * Formate la date au format dd/MM/YYYY
     *
     * @param pdate Format a maintenir a partir de la date
     * @return Chaine formattee
     */
    public static String format(Date pdate) {
        if (pdate == null) {
            return "";
        }
        return format(pdate, "dd/MM/yyyy");
    }

    /**
     * Formate la date en entrée
     * @param pdate La date
     * @param pDateFormat  Le format de sortie sous forme de chaine de caractere
     * @return Chaine contenant la date sous le format voulu
     */
    private static String format(Date pdate, String pDateFormat) {
        if (pDateFormat == null || pDateFormat.isEmpty()) {
            // An empty format falls back to Date.toString.
            return pdate.toString();
        }
        SimpleDateFormat toFormat = new SimpleDateFormat(pDateFormat);
        toFormat.setLenient(false);
        return toFormat.format(pdate);
    }    
}
