package com.drarotro.easycapture.core.services.accounting.analyze;

import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Will analyze AccountEntry for one ThirdpartAccount
 */
public class FECThirdPartEntriesAnalyzer {

    private PersonalAccount thirdpartAccount;
    /**
     * Maps each kept entry to how many added entries it stands for, including the entries it
     * replaced or absorbed.
     */
    private Map<AccountEntry,Integer> accountEntries;

    public FECThirdPartEntriesAnalyzer(PersonalAccount pPersonalAccount){
        this.thirdpartAccount = pPersonalAccount;
        this.accountEntries = new HashMap<>();
    }

    public PersonalAccount getThirdpartAccount() {
        return thirdpartAccount;
    }

    public void setThirdpartAccount(PersonalAccount thirdpartAccount) {
        this.thirdpartAccount = thirdpartAccount;
    }

    public Map<AccountEntry, Integer> getAccountEntries() {
        return accountEntries;
    }

    public void setAccountEntries(Map<AccountEntry, Integer> accountEntries) {
        this.accountEntries = accountEntries;
    }

    /**
     * Compare the new entry with the other stored
     * <p>
     * See {@link AccountEntry#isSimilar(AccountEntry)}
     * @param pAccountEntry the entry to add, ignored when null
     */
    public void addAccounEntry(AccountEntry pAccountEntry){
        if(pAccountEntry == null)
            return;
        boolean similarAEFound = false;
        // Analyze accounts entries
        // - check whether a similar or including entry is already stored in the map.
        // - choose the most relevant : see isMoreRelevantThan
        List<AccountEntry> aeToRemove = new ArrayList<>();
        // Counts change through put on existing keys, which is not a structural change, so
        // iterating keySet stays valid. Removals wait until after the loop.
        for(AccountEntry k : this.accountEntries.keySet()){
            if(k.isSimilar(pAccountEntry)){
                if(k.isMoreRelevantThan(pAccountEntry)){
                    // keep incumbent
                    this.accountEntries.put(k,this.accountEntries.get(k) + 1);
                    similarAEFound = true;
                }else{
                    // keep challenger
                    aeToRemove.add(k);
                }
            }else if(pAccountEntry.isIncludedIn(k)){
                this.accountEntries.put(k,this.accountEntries.get(k) + 1);
                similarAEFound = true;
            }else if(!similarAEFound){
                if(k.isIncludedIn(pAccountEntry)){
                    aeToRemove.add(k);
                }

            }
        }
        // If an incumbent absorbed the entry, the marked keys stay. Otherwise the new entry takes
        // over their counts: replacing A (2) and B (3) stores it with 1 + 2 + 3 = 6.
        if(!similarAEFound){
            int counter = 1;
            for(AccountEntry r: aeToRemove){
                counter += this.accountEntries.get(r);
                this.accountEntries.remove(r);
            }
            this.accountEntries.put(pAccountEntry,counter);
        }

    }

}
