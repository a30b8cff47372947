package com.drarotro.easycapture.core.dao.accounting;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.dao.mongoDAO.IGenericMongoDAO;

/**
 * The getter returns a single breakdown per buyer, while the delete reports how many it removed as
 * a long.
 */
public interface AnalyticalBreakdownDAO extends IGenericMongoDAO<AAnalyticalBreakdown> {

  /**
   * Get analytical Breakdown for a buyerID
   *
   * @param pBuyerID buyerID
   * @return the analytical Breakdown
   */
  AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String pBuyerID);

  /**
   * Delete analytical breakdown for a buyer
   *
   * @param pBuyerID buyerID
   * @return the number of deleted analytical breakdowns
   */
  long deleteAnalyticalBreakDownForBuyer(String pBuyerID);
}
