package com.drarotro.common.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.drarotro.beehive.model.IOBBeehiveZone;
import com.drarotro.common.SharedVariables;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.output.ByteArrayOutputStream;

import play.Logger;

/**
 * Helper and utility class for data and miscellaneous useful processing.
 *
 */
public class DataUtil {
    
    private static final Logger.ALogger logger = Logger.of(DataUtil.class);
    
    
    private DataUtil()
    {
    }
    
    /**
     * Clone proprement un InputStream
     * @param base Stream à cloner
     * @return Un nouveau stream avec le même contenu que le flux en paramètre
     */
    public static InputStream cloneInputStream(InputStream base) {
        ByteArrayInputStream resultStream;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream())
        {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = base.read(buffer)) > -1)
            {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            resultStream = new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e)
        {
            resultStream = null;
        }
        return resultStream;
    }


    /**
     * Conversion d'un montant (en tant que string) en double
     * 
     * @param pAmount
     * @return null si le montant ne peut etre converti
     */
    public static Double parseStringAmountToDouble(String pAmount) {
        try {
            // The sign is kept, e.g. "1 234,50-" parses to -1234.5. Only a format error, such as
            // an empty parsed string, maps to null.
            return Double.parseDouble(parseStringAmountWithSign(pAmount));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parsing simple d'un montant, en string. Garde les chiffres et le separateur "." (avec gestion du cas special d'un espace
     * placé juste avant le montant par le moteur OCR)
     * 
     * @param pAmount
     * @return
     */
    public static String parseStringAmount(String pAmount) {
        return parseStringAmount(pAmount, '.');
    }

    /**
     * Parsing simple d'un montant, en string, en conservant le signe.
     * 
     * @param pAmount
     * @return
     */
    public static String parseStringAmountWithSign(String pAmount) {
        return parseStringAmount(pAmount, '.', true);
    }

    /**
     * Parsing simple d'un montant, en string. Garde les chiffres et le separateur fourni en entree (avec gestion du cas special
     * d'un espace placé juste avant le montant par le moteur OCR)
     * 
     * @param pAmount
     * @param pDecimalSeparator
     * @return
     */
    public static String parseStringAmount(String pAmount, char pDecimalSeparator) {
        return parseStringAmount(pAmount, pDecimalSeparator, false);
    }

    /**
     * 
     * @param pAmount
     * @param pDecimalSeparator
     * @param keepSign
     * @return
     */
    private static String parseStringAmount(String pAmount, char pDecimalSeparator, boolean keepSign) {
        return parseStringAmount(pAmount, pDecimalSeparator, keepSign, Arrays.asList('.', ','));
    }
    /**
     * 
     * @param pAmount
     * @param pOutSeparator
     * @param keepSign
     * @param pInputSeparators
     * @return
     */
    public static String parseStringAmount(String pAmount, Character pOutSeparator, boolean keepSign, List<Character> pInputSeparators)
    {
        // Scans right to left so that only the rightmost '.' or ',' becomes the decimal separator;
        // earlier ones and any other non-digit are dropped. "1.234.567,89" gives "1234567.89"; a
        // lone separator is always read as decimal, so "12,345" gives "12.345".
        StringBuilder parsedAmount = new StringBuilder();
        boolean negativeValue = false;
        boolean trailingMinus = false;
        boolean foundSeparator = false;
        // On commence par la fin pour tomber apres le dernier separateur de décimal possible,
        // en particulier si le montant est lu sous la forme : XXX.XXX,XX
        // On ne peut pas s'arreter a la lecture du premier séparateur, on va forcément trouver des séparateurs de milliers
        for (int i = pAmount.length() - 1; i >= 0; i--)
        {
            char val = pAmount.charAt(i);
            if (Character.isDigit(val))
            {
                parsedAmount.insert(0, val);
                // A minus counts only when it trails every digit or has no digit to its left:
                // "-12" and "12-" are negative, "1-2" gives 12.
                negativeValue = trailingMinus; // Parce que si on a un montant de 1 234 567.00-, on veut -1234567.00
            }
            else if (val == '-')
            {
                negativeValue = true;
                if (parsedAmount.length() == 0)
                {
                    trailingMinus = true;
                }
            }
            else if (!foundSeparator && pOutSeparator != null && isSeparator(val, pInputSeparators))
            {
                parsedAmount.insert(0, pOutSeparator);
                foundSeparator = true;
            }
        }
        if (keepSign && negativeValue)
        {
            parsedAmount.insert(0, "-");
        }
        return parsedAmount.toString();
    }

    private static boolean isSeparator(char pChar, List<Character> pInputSeparators) {
        // A null separator list means no character is treated as a separator.
        if (pInputSeparators == null) {
            return false;
        }
        for (Character separator : pInputSeparators) {
            if (pChar == separator) {
                return true;
            }
        }
        return false;
    }

    public static boolean almostEqual(double a, double b, double eps) {
        // Strict comparison: a gap exactly equal to eps is not considered equal.
        return Math.abs(a - b) < eps;
    }

    public static boolean amountAlmostEqual(double a, double b) {
        return almostEqual(a, b, SharedVariables.getInstance().getDecimalAcceptableGap());
    }

    public static boolean almostZero(double a) {
        return amountAlmostEqual(a, 0);
    }

    public static boolean almostZero(double a, double eps) {
        return almostEqual(a, 0, eps);
    }

    /**
     * Arrondi d'un montant au nombre de décimales défini dans les valeurs partagées
     * 
     * @param a
     *            Le montant à arrondir
     * @return La valeur arrondie
     */
    public static double amountRounded(double a) {
        return amountRounded(a, SharedVariables.getInstance().getNbDecimal());
    }
    
    public static double amountRounded(double amount, int decimals)
    {
        try
        {
            // Infinity and NaN are returned as they are, since BigDecimal.valueOf cannot represent
            // them.
            if (Double.isInfinite(amount) || Double.isNaN(amount))
            {
                return amount;
            }

            // valueOf goes through the shortest decimal string of the double, so 2.675 rounds to
            // 2.68 at two decimals; HALF_UP rounds ties away from zero, -2.5 giving -3 at zero
            // decimals.
            BigDecimal bd = BigDecimal.valueOf(amount);
            bd = bd.setScale(decimals, RoundingMode.HALF_UP);
            return bd.doubleValue();
        } catch (NumberFormatException e)
        {
            logger.warn("Can not round amount :" + amount + " on " + decimals + "decimals", e);
            return amount;
        }
    }

    public static String getMachineID() {
        return SharedVariables.getInstance().getUidcomputer();
    }

    /**
     * Calcul d'une chaîne Hexadécimale correspondant au checksum de la chaîne via l'algorithme SHA-1
     * 
     * @param key
     * @return
     */
    public static String generateSHA1String(String key) {
        try {
            // The result is 40 lowercase hex characters; an encoding failure yields an empty
            // string.
            return generateSHA1FromBytes(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.error("Can not generate checksum from strange bytes chain", e);
            return "";
        }

    }

    /**
     * Calcul d'un tableau de byte correspondant au checksum des données via l'algorithme SHA-1
     * 
     * @param key
     * @return
     */
    public static byte[] generateSHA1(byte[] key) {
        try {
            MessageDigest cript = MessageDigest.getInstance("SHA-1");
            cript.reset();
            cript.update(key);
            return cript.digest();
        } catch (Exception e) {
            logger.error("Can not generate checksum", e);
            // Any failure, including a null key, yields an empty array, which then hex-encodes to
            // an empty string.
            return new byte[0];
        }
    }

    public static String generateSHA1FromBytes(byte[] key) {
        return new String(Hex.encodeHex(generateSHA1(key)));
    }

    /**
     * Remove all spaces, brackets and hyphen from a string
     * @param parameter the string to clean
     * @return the string without useless chars
     */
    private static String cleanString(String parameter) {
        // "null" and "none", in any case, count as empty. Parentheses, whitespace and hyphens are
        // removed: "(01) 23-45" gives "012345".
        if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter)) {
            return "";
        }
        return parameter.replaceAll("([\\(\\)\\s\\-])", "");
    }

    
    public static String cleanWithDotString(String parameter) {
        if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter)) {
            return "";
        }
        // Dots are removed as well: "1.234 56" gives "123456".
        return cleanString(parameter).replaceAll("\\.", "");
    }
    
    public static String cleanPath(String parameter) {
        if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter)) {
            return "";
        }
        // Backslashes become slashes before trimming, and one trailing slash is dropped unless the
        // path is just "/": "C:\dir\" gives "C:/dir", "a//" gives "a/".
        String newPath = parameter.replace("\\", "/").trim();
        if (newPath.length() > 1 && newPath.charAt(newPath.length() - 1) == '/') {
            return newPath.substring(0, newPath.length() - 1);
        }
        return newPath;
    }

    /**
     * Convertis une zone définie en pourcentage en zone avec des valeurs fixes
     * @param custom zone définie en pourcentage de la zone de base
     * @param baseRDocument zone de base
     * @return zone definie en valeurs fixes en pixels
     */
    public static IOBBeehiveZone percentageToFixedValues(IOBBeehiveZone custom, IOBBeehiveZone baseRDocument) {
        IOBBeehiveZone result;
        if (custom != null) {
            double x1, x2, y1, y2;
            // Base X2 and Y2 serve as width and height, so the base zone is taken to start at 0:
            // an X1 of 10 percent on a base X2 of 2000 gives 200. baseRDocument must be non-null
            // when custom is.
            x1 = custom.getX1() * baseRDocument.getX2() / 100;
            x2 = custom.getX2() * baseRDocument.getX2() / 100;
            y1 = custom.getY1() * baseRDocument.getY2() / 100;
            y2 = custom.getY2() * baseRDocument.getY2() / 100;
            result = new Rectangle(x1, y1, x2, y2);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Escape texte pour matcher contenu réel dans regex base Mongo
     * @param textRegex texte
     * @return texte échappé
     */
    public static String escapeForRegex(String textRegex) {
        // Each listed character, including the zero-width space and zero-width non-joiner, gets
        // two backslashes in front: "a.b" becomes "a\\.b".
        return textRegex.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\u200c\u200b\\?\\*\\+\\.\\>]", "\\\\\\\\$0");
    }

    /**
     * Escape texte pour matcher contenu réel dans query base Mongo
     * @param textQuery texte
     * @return texte échappé
     */
    public static String escapeForQuery(String textQuery) {
        // Runs after regex escaping so the backslash added before a double quote is not doubled
        // again; a quote gets one backslash.
        return escapeForRegex(textQuery).replaceAll("\"", "\\\\$0");
    }

    public static GregorianCalendar parseJsonDateParameter(String pSDate) throws ParseException {
        GregorianCalendar gc;
        if (pSDate != null && !pSDate.isEmpty()) {
            SimpleDateFormat fromFormat;

            // Strict dd-MM-yyyy in the default time zone: "31-02-2020" throws ParseException. Null
            // or empty input gives null.
            fromFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            fromFormat.setLenient(false);

            Date date = fromFormat.parse(pSDate);
            gc = new GregorianCalendar();
            gc.setTime(date);
        } else {
            gc = null;
        }
        return gc;
    }

    /**
     * Convertis un texte contenant des lettres accentuées et le transformes en texte sans accents. Par exemple La déspécialité
     * devient La despecialite
     * @param in Texte à formater
     * @return texte converti
     */
    public static String removeDiacritics(String in) {
        // NFD splits accented letters into base letter plus combining mark; every non-ASCII
        // character is then dropped, so letters without a decomposition, such as "œ", vanish
        // entirely.
        return Normalizer.normalize(in, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Remplacer tous les caractères ou espaces non alphanumériques par un autre caractère
     * @param originalString chaîne de caractères
     * @param pReplacement caractère de remplacement
     * @return String la nouvelle chaîne de caractères
     */
    public static String replaceAllNonAlphanum(String originalString, String pReplacement) {
        String result = "";
        if (originalString != null && pReplacement != null) {
            // Trimming first removes edge whitespace instead of replacing it; each remaining
            // character is replaced alone, so "a  b" with "_" gives "a__b". pReplacement is a
            // regex replacement, so $ and \ in it are interpreted.
            result = originalString.trim().replaceAll("([^a-zA-Z0-9]|\\s)", pReplacement);
        }
        return result;
    }

    /**
     * Double les antislashs d'une valeur destinée à être placée dans du JSON
     * @param value valeur à formater
     * @return valeur avec les antislashs échappés
     */
    public static String formatJsonValue(String value) {
        // Only backslashes are doubled; quotes and control characters are left unchanged.
        return value.replace("\\", "\\\\");
    }

    /** 
     * Try to return the first value found in given json result, from the fields parsed in parameter<br>
     * Return the first one if several coincidence found
     * @param pJNode JsonNode to retrieve json's object
     * @param pNames json's field names you are looking for
     * @return The first found value using field names iterator from left to right OR null 
     */
    public static String getValueFromJson(JsonNode pJNode, String... pNames) {
        String resultValue = null;
        
        if (pJNode != null && pNames != null) {
            for (String pName : pNames) {
                // findValue searches the whole tree, nested objects included; the first name in
                // pNames that matches wins, and a container node gives empty text.
                JsonNode node = pJNode.findValue(pName);
                if (node != null) {
                    resultValue = node.asText();
                    break;
                }
            }
            
          
            if (resultValue == null) {
                logger.warn("Unable to find value in Json Result :" + String.join(", ", pNames));
            }
        }
        return resultValue;
    }
    
    
}
