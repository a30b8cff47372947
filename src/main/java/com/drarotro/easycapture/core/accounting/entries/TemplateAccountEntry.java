/*
 * Models a named entry template made of TemplateAEPart entries. Account updates, removals,
 * index-binding clearing and account collection all fan out to each part. Account collection also
 * merges results by account number. Two templates count as the same by id when both have one, and
 * by name only when neither has an id. The short constructor leaves the id null until
 * createIdIfNecessary assigns one.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * Template-control
 *
 */
public class TemplateAccountEntry {

    public static final double VAT_RATE_DEFAULT_EMPTY_VALUE = -42.0d;
    private String name;
    private String id;
    private boolean defaultTemplate;
    private List<TemplateAEPart> templateAEParts;

    /**
     * The parts list is kept by reference, and the add, remove and removeIf operations below
     * change it in place, so a list passed here must be mutable.
     */
    @JsonCreator
    public TemplateAccountEntry(
            @JsonProperty("id") String id,
            @JsonProperty("name") String name,
            @JsonProperty("defaultTemplate") boolean defaultTemplate,
            @JsonProperty("templateAEParts") List<TemplateAEPart> pTemplateAEParts
    ) {
        super();
        this.id = id;
        this.name = name;
        this.templateAEParts = pTemplateAEParts;
        this.defaultTemplate = defaultTemplate;
    }

    /**
     * Leaves id null, so isSameTemplate falls back to name comparison until createIdIfNecessary
     * runs.
     */
    public TemplateAccountEntry(
            final String name,
            final boolean defaultTemplate,
            final List<TemplateAEPart> pTemplateAEParts
    ) {
        this(
                null,
                name,
                defaultTemplate,
                pTemplateAEParts
        );

    }

    @JsonIgnore
    public void createIdIfNecessary() {
        // An existing non-empty id is kept; null or empty ids are replaced with a new ObjectId
        // string.
        if (this.id == null || this.id.isEmpty()) {
            this.id = ObjectId.get().toString();
        }
    }

    public List<TemplateAEPart> getTemplateAEParts() {
        return templateAEParts;
    }

    public void setTemplateAEParts(List<TemplateAEPart> templateAEParts) {
        this.templateAEParts = templateAEParts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getDefaultTemplate() {
        return defaultTemplate;
    }

    public void setDefaultTemplate(boolean defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    /**
     * Example: ids "a" and "a" give true; ids null and null with names "X" and "X" give true; an
     * id on only one side, or a missing name when both ids are null, gives false.
     */
    public boolean isSameTemplate(final TemplateAccountEntry pTemplateAccountEntry) {

        if (pTemplateAccountEntry == null) {
            return false;
        }

        if (this.getId() != null && pTemplateAccountEntry.getId() != null) {
            return this.getId().equals(pTemplateAccountEntry.getId());
        } else if (this.getId() == null && pTemplateAccountEntry.getId() == null) {
            if (this.getName() != null && pTemplateAccountEntry.getName() != null) {
                return this.getName().equals(pTemplateAccountEntry.getName());
            }
        }
        return false;
    }

    public void updateAccountTemplate(final Account oldAccount, final Account newAccount) {
        if (templateAEParts == null) {
            return;
        }
        templateAEParts.forEach(tAE -> tAE.updateAccountTemplate(oldAccount, newAccount));
    }

    public boolean removeAccount(final String idAccount) {
        if (templateAEParts == null) {
            return false;
        }
        boolean removed = false;
        for (final TemplateAEPart tAE : templateAEParts) {
            // The call comes before the || so every part is processed; with removed first,
            // short-circuiting would skip parts once one removal succeeded.
            removed = tAE.removeAccount(idAccount) || removed;
        }
        return removed;
    }

    @JsonIgnore
    public boolean hasTemplateAccountEntry() {
        return this.templateAEParts != null && !this.templateAEParts.isEmpty();
    }

    @JsonIgnore
    public boolean templateIsRelevant() {
        return this.hasTemplateAccountEntry() && this.templateAEParts.stream().anyMatch(TemplateAEPart::templateIsRelevant);
    }

    /**
     * Requires one single part with two or more accounts; accounts spread across parts are not
     * added together.
     */
    @JsonIgnore
    public boolean containMinimalBinding() {
        return this.hasTemplateAccountEntry() && this.templateAEParts.stream().anyMatch(TemplateAEPart::containMinimalBinding);
    }

    /**
     * Returns the first part whose id equals the argument; a null argument never matches, so it
     * yields null.
     */
    public TemplateAEPart getTemplateAEPartsByID(final String templateAEPartID) {
        if (this.getTemplateAEParts() == null) {
            return null;
        }
        return ListOperationUtils.firstOrDefault(this.getTemplateAEParts(), t -> t.getId() != null && t.getId().equals(templateAEPartID));
    }

    /**
     * TemplateAEPart does not override equals, so only the very same instance is removed, and only
     * its first occurrence.
     */
    public void removeTemplateAEPart(final TemplateAEPart oldTemplatePart) {

        if (this.getTemplateAEParts() == null || this.getTemplateAEParts().isEmpty() || oldTemplatePart == null) {
            return;
        }
        this.getTemplateAEParts().remove(oldTemplatePart);
    }

    /**
     * Creates a mutable list on first use; a null part is ignored.
     */
    public void addTemplateAEPart(final TemplateAEPart templateAEPart) {
        if (templateAEPart == null) {
            return;
        }
        if (this.getTemplateAEParts() == null) {
            this.setTemplateAEParts(new ArrayList<>());
        }
        this.getTemplateAEParts().add(templateAEPart);
    }

    /**
     * Merges accounts across parts, keeping the first account seen for each account number; for
     * example, the same number in parts 1 and 2 yields only part 1's account.
     */
    public <T extends Account> List<T> getAccounts(final Class<T> pAccountType) {
        final List<T> accounts = new ArrayList<>();
        if (this.templateAEParts != null) {
            this.templateAEParts.forEach(part -> {
                final List<T> partAccounts = part.getAccounts(pAccountType);
                partAccounts.forEach(pa -> {
                    if (accounts.stream().noneMatch(a -> a.isSameAccountNumber(pa))) {
                        accounts.add(pa);
                    }
                });

            });
        }
        return accounts;
    }

    /**
     * Keeps only parts whose id is listed; parts with a null id are always dropped, an empty list
     * drops every part, and a null list changes nothing.
     */
    public void keepOnlyTemplateInParams(final List<String> ptemplateID) {
        if (ptemplateID == null || this.templateAEParts == null) {
            return;
        }
        this.templateAEParts.removeIf(t -> t.getId() == null || !ptemplateID.contains(t.getId()));
    }

    public void removeAllIndexBinding() {
        if (this.templateAEParts != null) {
            this.templateAEParts.forEach(TemplateAEPart::removeAllIndexBinding);
        }
    }
}
