package com.drarotro.easycapture.core.services.accounting.export;

import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;

/**
 * Holds an exported bundle together with the status of its exportation.
 */

public class ExportedBundle {

  private AccountEntryBundle    bundle ;
  /**
   * This is the value isExported reports. The accounting export service creates it false and sets
   * it true for client exports; file exports replace this object with a file result created as
   * true.
   */
  private boolean                result ;
 
  /**
   * class constructor with associated bundle that have been exported and if
   * the exportation have worked fine
   * 
   * @param bundle the bundle that have been exported
   * @param result true if the exportation have worked fine. 
   *               false if not
   */
  public ExportedBundle(AccountEntryBundle  bundle,
                        boolean             result){

    // The bundle may be null when the service found no template for it.
    this.bundle  = bundle ;    
    this.result  = result ;
    
  }
  
  /**
   * this is responsible to provide the correspnding 
   * bundle that have been exported.
   * 
   * @return the AccountEntryBundle that have been exported
   */
  public AccountEntryBundle getBundle() {
    return bundle;
  }

  /**
   * this is responsible to defined the currently exported  
   * bundle that have been exported.
   * 
   * @param  bundle  the AccountEntryBundle that have been exported
   */
  public void setBundle(AccountEntryBundle bundle) {
    this.bundle = bundle;
  }
  
  /**
   * this issued the current status of exportation process
   * 
   * @return true if the exportatio have worked false 
   * if not
   */
  public boolean isExported() {
    return result;
  }

  /**
   * this is responsible to define the status of exportation
   * process. 
   * 
   * @param  result  set to true if the exportatio have worked false otherwise
   */
  public void setResult(boolean result) {
    this.result = result;
  }
  
}
