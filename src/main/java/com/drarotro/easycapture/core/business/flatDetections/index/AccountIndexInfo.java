/*
 * Index record that holds an accounting Account next to the shared identity fields it inherits
 * through IndexInfo. Jackson builds it through the annotated constructor, and its type is always
 * set to "AccountIndexInfo", so the pType argument has no effect on it.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
public class AccountIndexInfo
    extends IndexInfo {
  private Account account;

  @JsonCreator
  public AccountIndexInfo(
      @JsonProperty("id") String id,
      @JsonProperty("idUnit") int idUnit, @JsonProperty("name") String name,
      @JsonProperty("numPage") int numPage, @JsonProperty("docIndexType") DocIndexType docIndexType, @JsonProperty("pType") String pType,
      @JsonProperty("lockValue") boolean lockValue,
      @JsonProperty("account") Account account) {
    super(id, idUnit, name, numPage, docIndexType, lockValue, "AccountIndexInfo");
    this.account = account;
  }

  public Account getAccount() {
    return account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  /**
   * All three overrides are empty, so formatIndex, trimValue or fillTextPropositionByCapture, even
   * when forwarded by an ArticleLineInfo, leave this record unchanged.
   */
  @Override
  public void formatIndex() {

  }

  @Override
  public void trimValue() {

  }

  @Override
  public void fillTextPropositionByCapture() {

  }
}
