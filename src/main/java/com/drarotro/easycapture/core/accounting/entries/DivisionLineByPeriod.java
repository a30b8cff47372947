/*
 * Splits one accounting entry line into several lines that spread its amount over monthly or
 * yearly periods between two dates read from document indexes. The public divideLine resolves the
 * dates, and the private divideLine tags the source line as a period division and clones it once
 * for each amount produced by divideAmountMonthly or divideAmountYearly. The monthly path counts
 * periods with calculNbPeriod against dayLimit. The yearly path cuts periods at
 * dateDayLimit/dateMonthLimit and weighs each by its month count from calculNbPeriodForYearly.
 * divideMonthly is tested first, so it wins when both flags are set; the yearly path runs whenever
 * it is false, even if divideYearly is false.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class DivisionLineByPeriod {

    /**
     * Index IDs looked up in FlatDocumentIndexes to get the start and end dates of the span to
     * divide.
     */
    private String  startIndexID;
    private String  endIndexID;
    /**
     * Day of month used by calculNbPeriod: a start day at or below it counts the start month, and
     * an end day above it counts the end month.
     */
    private int     dayLimit;
    /**
     * Day and one-based month of the yearly cut-off date; getNextEndDateFromDivisionYearly
     * subtracts one from the month because Calendar months are zero-based.
     */
    private int     dateDayLimit;
    private int     dateMonthLimit;
    private boolean divideMonthly;
    private boolean divideYearly;

    @JsonCreator
    public DivisionLineByPeriod(@JsonProperty("startIndexID") String pStartIndexID, 
                                @JsonProperty("endIndexID") String pEndIndexID,
                                @JsonProperty("dayLimit") int pDayLimit, 
                                @JsonProperty("dateDayLimit") int pDateDayLimit, 
                                @JsonProperty("dateMonthLimit") int pDateMonthLimit, 
                                @JsonProperty("divideMonthly") boolean pDivideMonthly,
                                @JsonProperty("divideYearly") boolean pDivideYearly) {

        this.startIndexID = pStartIndexID;
        this.endIndexID = pEndIndexID;
        this.dayLimit = pDayLimit;
        this.dateDayLimit = pDateDayLimit;
        this.dateMonthLimit = pDateMonthLimit;
        this.divideMonthly = pDivideMonthly;
        this.divideYearly = pDivideYearly;
    }

    public DivisionLineByPeriod(DivisionLineByPeriod pDivisionLineByPeriod) {
        this(pDivisionLineByPeriod.getStartIndexID(),
                pDivisionLineByPeriod.getEndIndexID(),
                pDivisionLineByPeriod.getDayLimit(),
                pDivisionLineByPeriod.getDateDayLimit(),
                pDivisionLineByPeriod.getDateMonthLimit(),
                pDivisionLineByPeriod.getDivideMonthly(),
                pDivisionLineByPeriod.getDivideYearly());
    }

    public String getEndIndexID() {
        return endIndexID;
    }

    public void setEndIndexID(String endIndexID) {
        this.endIndexID = endIndexID;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getStartIndexID() {
        return startIndexID;
    }

    public void setStartIndexID(String startIndexID) {
        this.startIndexID = startIndexID;
    }

    public int getDateDayLimit() {
        return dateDayLimit;
    }

    public void setDateDayLimit(int dateDayLimit) {
        this.dateDayLimit = dateDayLimit;
    }

    public int getDateMonthLimit() {
        return dateMonthLimit;
    }

    public void setDateMonthLimit(int dateMonthLimit) {
        this.dateMonthLimit = dateMonthLimit;
    }

    public boolean getDivideMonthly() {
        return divideMonthly;
    }

    public void setDivideMonthly(boolean divideMonthly) {
        this.divideMonthly = divideMonthly;
    }

    public boolean getDivideYearly() {
        return divideYearly;
    }

    public void setDivideYearly(boolean divideYearly) {
        this.divideYearly = divideYearly;
    }

    public List<AccountEntryLine> divideLine(AccountEntryLine pLine, FlatDocumentIndexes pFlatDocumentIndexes) {

        // A null line yields no lines; a line with no amount, or with no indexes, comes back
        // undivided as a single-element list.
        if (pLine == null) {
            return Collections.emptyList();
        }
        if (pLine.getAmount() == null || pFlatDocumentIndexes == null) {
            return Collections.singletonList(pLine);
        }
        Date startDate = pFlatDocumentIndexes.getDateFromIndexID(startIndexID);
        Date endDate = pFlatDocumentIndexes.getDateFromIndexID(endIndexID);
        return divideLine(pLine, startDate, endDate);
    }

    private List<AccountEntryLine> divideLine(AccountEntryLine pAccountEntryLine, Date pStartDate, Date pEndDate) {

        List<AccountEntryLine> result = new ArrayList<AccountEntryLine>();
        // Missing dates leave the line undivided and unmodified.
        if (pStartDate == null || pEndDate == null) {
            return Collections.singletonList(pAccountEntryLine);
        }

        // Mise à jour dans la ligne de provenance les infos associés au résultats des équivalents calculés
        pAccountEntryLine.setStartDateUsedForPeriod(pStartDate);
        pAccountEntryLine.setEndDateUsedForPeriod(pEndDate);

        // Construction des dates de début et de fin en calendrier
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(pStartDate);

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTime(pEndDate);

        double totalAmount = pAccountEntryLine.getAmount();

        // Spécification que l'index provient d'un division par période
        pAccountEntryLine.setGenerationType(GenerationType.PERIOD_DIVISION);
        pAccountEntryLine.setGeneratedFromIndexID(UUID.randomUUID().toString());
        pAccountEntryLine.setAutoDivision(this);

        List<Double> amounts = divideMonthly ? divideAmountMonthly(totalAmount, startDateCalendar, endDateCalendar) : divideAmountYearly(totalAmount, startDateCalendar, endDateCalendar);

        for (int i = 0; i < amounts.size(); i++) {
            // Each clone gets its share and a one-based position through setIdGenerationForPeriod.
            AccountEntryLine cloneEntry = new AccountEntryLine(pAccountEntryLine);
            cloneEntry.setAmount(amounts.get(i));
            cloneEntry.setIdGenerationForPeriod(i + 1);
            result.add(cloneEntry);
        }

        return result;
    }

    private List<Double> divideAmountMonthly(double pTotalAmount, Calendar pStartDate, Calendar pEndDate) {

        List<Double> amounts = new ArrayList<>();

        // A count of zero is raised to one, so there is no division by zero and the full amount
        // still lands in one line.
        int nbPeriod = calculNbPeriod(pStartDate, pEndDate);
        if (nbPeriod == 0) {
            nbPeriod = 1;
        }
        double totalAmount = pTotalAmount;
        double amountPart = DataUtil.amountRounded(totalAmount / nbPeriod);
        // Every period but the last takes the rounded share, and the last takes what remains, so
        // rounding drift ends up there and the parts add back to the total.
        for (int i = 0; i < nbPeriod; i++) {
            if (i == nbPeriod - 1) {
                amounts.add(DataUtil.amountRounded(totalAmount));
            } else {
                amounts.add(amountPart);
            }
            totalAmount -= amountPart;
        }

        return amounts;
    }

    private List<Double> divideAmountYearly(double pTotalAmount, Calendar pStartDate, Calendar pEndDate) {

        List<Double> amounts = new ArrayList<>();

        int nbTotalMonths = calculNbPeriodForYearly(pStartDate, pEndDate);
        if (nbTotalMonths == 0) {
            nbTotalMonths = 1;
        }
        double totalAmount = pTotalAmount;
        // The per-month share stays unrounded; rounding happens once per period, after multiplying
        // by that period's month count.
        double amountPart = (totalAmount / nbTotalMonths);
        double subAmount;
        // Nouvelle date de début calculé en fonction du cycle...
        Calendar startDate = (Calendar) pStartDate.clone();
        // Loops until the remainder is near zero, and the final period takes the whole remainder.
        // Example: 2400 from 1 Mar 2021 to 28 Feb 2023 with cut-off 31 Dec counts 24 months, so
        // the share is 100. That gives 10 months to 31 Dec 2021 (1000), 12 months in 2022 (1200),
        // and 2023 takes the rest (200).
        while (!DataUtil.almostZero(totalAmount)) {
            // Calcul de la nouvelle date de fin de période en fonction de la date de début de période.
            Calendar newStartCalculDate = getNextEndDateFromDivisionYearly(startDate);
            if (newStartCalculDate.compareTo(pEndDate) >= 0) {
                subAmount = DataUtil.amountRounded(totalAmount);
            } else {
                subAmount = DataUtil.amountRounded(amountPart * calculNbPeriodForYearly(startDate, newStartCalculDate));
            }
            // The next period starts on the day after the cut-off.
            newStartCalculDate.add(Calendar.DATE, 1);
            startDate = newStartCalculDate;
            amounts.add(subAmount);
            totalAmount -= subAmount;
        }
        return amounts;
    }

    private Calendar getNextEndDateFromDivisionYearly(Calendar pStartDate) {
        // A cut-off on or before the start moves to the following year, so each period ends
        // strictly after it starts.
        Calendar nextEndDate = new GregorianCalendar(pStartDate.get(Calendar.YEAR), this.dateMonthLimit - 1, this.dateDayLimit);
        if (nextEndDate.compareTo(pStartDate) <= 0) {
            nextEndDate.add(Calendar.YEAR, 1);
        }
        return nextEndDate;
    }

    private int calculNbPeriodForYearly(Calendar pStartDate, Calendar pEndDate) {
        int nbPeriod = 0;
        Calendar startDate = (Calendar) pStartDate.clone();
        // Steps the start forward one month at a time until it reaches the end's month and year,
        // then adds one more if the end's day is past the stepped day. Example: 15 Jan to 20 Apr
        // gives 3 plus 1, so 4; 15 Jan to 10 Apr gives 3.
        while (startDate.get(Calendar.MONTH) < pEndDate.get(Calendar.MONTH) || startDate.get(Calendar.YEAR) < pEndDate.get(Calendar.YEAR)) {
            nbPeriod++;
            startDate.add(Calendar.MONTH, 1);
        }
        if (pEndDate.get(Calendar.DAY_OF_MONTH) > startDate.get(Calendar.DAY_OF_MONTH)) {
            nbPeriod++;
        }
        return nbPeriod;
    }

    private int calculNbPeriod(Calendar pStartDate, Calendar pEndDate) {
        int nbPeriod = 0;
        Calendar startDate = (Calendar) pStartDate.clone();
        // Example with dayLimit 15: 10 Jan to 20 Mar counts January, February and March (3), while
        // 20 Jan to 10 Mar counts only February (1).
        if (startDate.get(Calendar.DAY_OF_MONTH) <= dayLimit) {
            nbPeriod++;
        }
        startDate.add(Calendar.MONTH, 1);
        while (startDate.get(Calendar.MONTH) < pEndDate.get(Calendar.MONTH) || startDate.get(Calendar.YEAR) < pEndDate.get(Calendar.YEAR)) {
            nbPeriod++;
            startDate.add(Calendar.MONTH, 1);
        }
        if (pEndDate.get(Calendar.DAY_OF_MONTH) > dayLimit) {
            nbPeriod++;
        }
        return nbPeriod;
    }

}
