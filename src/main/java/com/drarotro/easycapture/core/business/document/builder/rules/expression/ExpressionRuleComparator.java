/*
 * Compares a calculated value with an expected one under one of seven relations, for doubles,
 * strings and Joda dates. Doubles use a tolerance for Equal and NotEqual, strings compare lengths
 * for the ordering relations, and dates are reduced to a number so they reuse the double path.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.drarotro.common.utils.DataUtil;

import org.joda.time.DateTime;

public enum ExpressionRuleComparator {
    Equal,
    Lower,
    LowerOrEqual,
    Greater,
    GreaterOrEqual,
    NotEqual,
    Contain;

    /**
     * Passes a default tolerance of 1e-2 to the three-argument form.
     */
    public boolean isCorrect(double calculated,double expected) {
        return isCorrect(calculated,expected,1e-2);
    }

    public boolean isCorrect(double calculated,double expected,double gap) {
        // Ordering cases put expected on the left: Lower holds when expected is below calculated,
        // so calculated 5 with expected 3 gives true. Contain has no numeric meaning and falls to
        // default, returning false.
        switch(this)
        {
            case Equal:
                return DataUtil.almostEqual(calculated,expected,gap);
            case Lower:
                return expected < calculated;
            case LowerOrEqual:
                return expected <= calculated;
            case Greater:
                return expected > calculated;
            case GreaterOrEqual:
                return expected >= calculated;
            case NotEqual:
                return !DataUtil.almostEqual(calculated,expected,gap);
            default:
                return false;
        }
    }


    /**
     * Ordering relations compare string lengths, not content: Lower with calculated "abcd" and
     * expected "ab" is true since 2 < 4. Equal treats two nulls as equal.
     */
    public boolean isCorrect(String calculated,String expected) {
        switch(this)
        {
            case Equal:
                return (calculated==null && expected==null) || (calculated!=null && calculated.equals(expected));
            case Lower:
                return expected.length() < calculated.length();
            case LowerOrEqual:
                return expected.length() <= calculated.length();
            case Greater:
                return expected.length() > calculated.length();
            case GreaterOrEqual:
                return expected.length() >= calculated.length();
            case NotEqual:
                return (calculated==null && expected!=null) || (calculated!=null && expected==null) || (calculated!=null && !calculated.equals(expected));
            // Contain holds when the expected text includes the calculated text.
            case Contain:
                return expected!=null && expected.contains(calculated);
            default:
                return false;
        }
    }

    /**
     * Each date becomes year*10000 + day of year, so day 45 of year Y gives Y*10000 + 45. Day of
     * year stays below 10000, so this number orders by calendar day and ignores time of day, and
     * the default 0.01 tolerance makes Equal a same-day test.
     */
    public boolean isCorrect(DateTime calculated, DateTime expected) {
        return isCorrect((calculated.getYear()*10000.0+calculated.getDayOfYear()),(expected.getYear()*10000.0+expected.getDayOfYear()));
    }
}
