/*
 * Holds an accounting period as a start date, an end date and a default flag, built by Jackson
 * through the annotated constructor or copied from another period. Periods are compared by
 * calendar day through isEqualsValues, and isInPeriod tests whether a date falls within the period
 * with both ends included.
 */
package com.drarotro.easycapture.core.accounting.accountingEnvironment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FinancialPeriod {

    private Date startDate;
    private Date endDate;
    private boolean isDefault;

    @JsonCreator
    public FinancialPeriod(@JsonProperty("startDate") Date startDate, @JsonProperty("endDate") Date endDate, @JsonProperty("isDefault") boolean isDefault) {

	super();
	this.startDate = startDate;
	this.endDate = endDate;
	this.isDefault = isDefault;
    }

    /**
     * Wraps each date in a new Date so later changes to one period's dates do not reach the other,
     * and a null date stays null. A null financialPeriod throws.
     */
    public FinancialPeriod(FinancialPeriod financialPeriod) {

	this(financialPeriod.getStartDate() != null ? new Date(financialPeriod.getStartDate().getTime()) : null,
		financialPeriod.getEndDate() != null ? new Date(financialPeriod.getEndDate().getTime()) : null,
		financialPeriod.getIsDefault());
    }

    /**
     * Compares day, month and year of the two start dates and of the two end dates, so the time of
     * day and the default flag are ignored. For example, starts at 09:00 and 17:00 on the same day
     * still match. A null argument gives false, but a null date in either period throws when its
     * calendar is built.
     */
    public boolean isEqualsValues(FinancialPeriod obj) {
	if (obj != null) {
	    Calendar startCalendar = this.calendarStartDate();
	    Calendar endCalendar = this.calendarEndDate();
	    Calendar startObjCalendar = obj.calendarStartDate();
	    Calendar endObjCalendar = obj.calendarEndDate();
	    return startCalendar.get(Calendar.DATE) == startObjCalendar.get(Calendar.DATE) && startCalendar.get(Calendar.MONTH) == startObjCalendar.get(Calendar.MONTH)
		    && startCalendar.get(Calendar.YEAR) == startObjCalendar.get(Calendar.YEAR) && endCalendar.get(Calendar.DATE) == endObjCalendar.get(Calendar.DATE)
		    && endCalendar.get(Calendar.MONTH) == endObjCalendar.get(Calendar.MONTH) && endCalendar.get(Calendar.YEAR) == endObjCalendar.get(Calendar.YEAR);
	}
	return false;

    }

    /**
     * Builds a new GregorianCalendar in the default time zone on each call, so callers may change
     * it freely. Day fields read from it depend on that zone.
     */
    public Calendar calendarStartDate(){
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        return calendar;
    }

    public Calendar calendarEndDate(){
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(endDate);
        return calendar;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        this.isDefault = aDefault;
    }

    /**
     * A result below 1 means start is on or before date, and above -1 means end is on or after
     * date, so both bounds are inclusive. Time of day counts: an end date at midnight excludes
     * later times on that day. A null date or bound throws.
     */
    public boolean isInPeriod(Date date){
        return this.getStartDate().compareTo(date) < 1 && this.getEndDate().compareTo(date) > -1;
    }
}
