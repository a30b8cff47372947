/*
 * Builds a fixed starting set of two groups and two users when constructed. The admin group holds
 * only action rights, and the anonymous group holds a broad set of page rights plus several action
 * rights; each group has one system capture user as its member. The application branding value in
 * the configuration decides whether the rights to add accounts, ledgers and financial periods go
 * to the admin group, and whether the right to add accounts goes to the anonymous group. The
 * getters return the live lists, and the setters replace them whole.
 */
package com.drarotro.easycapture.core.model.users;

import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight.ACTION_RIGHT;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight.PAGE_RIGHT;

import java.util.ArrayList;
import java.util.List;

public class DefaultUserModel {
    private List<Group> groups;
    private List<OBUser> users;


    public DefaultUserModel() {
        groups = new ArrayList<>();
        users = new ArrayList<>();

        // brand is true only when the configured branding string equals the fixed value compared
        // here. Under that branding the admin group does not get add-account, add-ledger or
        // add-financial-period, and the anonymous group does not get add-account.
        boolean brand = (ConfigurationFactory.getInstance().getConfiguration().getString("app.application.branding").equals("Sage"));

        // Each right object is created once, and some are shared by both groups, such as
        // add-ledger, add-financial-period and validate-in-one-click.
        PageRight pageRightVideoCoding = new PageRight(PAGE_RIGHT.VIDEOCODAGE);

        final PageRight pageRightConnectionServer = new PageRight(PAGE_RIGHT.SERVEUR_CONNECTION);
        final PageRight pageRightManageBuyer = new PageRight(PAGE_RIGHT.MANAGE_BUYER);
        final PageRight pageRightManageThirdPart = new PageRight(PAGE_RIGHT.MANAGE_THIRDPART);
        final PageRight pageRightDisplay = new PageRight(PAGE_RIGHT.MANAGE_INDEX);
        final PageRight pageManageGeneral = new PageRight(PAGE_RIGHT.MANAGE_GENERAL);
        final PageRight pageRightInfos = new PageRight(PAGE_RIGHT.INFORMATION);
        final PageRight pageRightLicenceActivation = new PageRight(PAGE_RIGHT.LICENCE_ACTIVATION);
        final PageRight pageRightDisplayPage = new PageRight(PAGE_RIGHT.DISPLAY_PAGE);
        final PageRight pageRightManageDMS = new PageRight(PAGE_RIGHT.MANAGE_DMS);
        final PageRight pageRightAdmin = new PageRight(PAGE_RIGHT.MANAGE_USER);
        final PageRight pageRightManageGroup = new PageRight(PAGE_RIGHT.MANAGE_GROUP);
        final PageRight pageRightUserAccount = new PageRight(PAGE_RIGHT.USER_ACCOUNT);

        final PageRight pageAccountsEntry = new PageRight(PAGE_RIGHT.ACCOUNTS_ENTRY);
        final PageRight pageAnalyticalBreakdown = new PageRight(PAGE_RIGHT.ANALYTICALBREACKDOWN);
        final PageRight pageAccountsBundles = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_BUNDLES);
        final PageRight pageAccountsConfiguration = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_CONFIGURATION);
        final PageRight pageTabAccountsConfig = new PageRight(PAGE_RIGHT.TAB_MANAGE_ACCOUNT);
        final PageRight pageAccountsDisplay= new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_DISPLAY);
        final PageRight pageAccountsImport = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_IMPORT);
        final PageRight pageAccountsOutput = new PageRight(PAGE_RIGHT.MANAGE_ACCOUNTS_OUTPUT);
        final PageRight pageEditAccount = new PageRight(PAGE_RIGHT.PAGE_RIGHT_EDIT_ACCOUNT);
        final PageRight pageViewLogs = new PageRight(PAGE_RIGHT.PAGE_RIGHT_VIEW_LOGS);
        final PageRight pageManageSessions = new PageRight(PAGE_RIGHT.MANAGE_SESSION);
        final PageRight pageManageArchivage = new PageRight(PAGE_RIGHT.ARCHIVE_BDD);
        final PageRight pageTemplateManagement = new PageRight(PAGE_RIGHT.MANAGE_TEMPLATE);
        final PageRight pageThirdPartTemplateManagement = new PageRight(PAGE_RIGHT.MANAGE_THIRDPART_INDEX);
        final PageRight pageManageTypes = new PageRight(PAGE_RIGHT.MANAGE_TYPES);
        final PageRight pageErrorDOc = new PageRight(PAGE_RIGHT.MANAGE_ERROR_DOCS);



        final PageRight pageMaintenance = new PageRight(PAGE_RIGHT.MAINTENANCE);

        final ActionRight actionRightForceUnlockDocument = new ActionRight(ACTION_RIGHT.FORCE_UNLOCK);

        final ActionRight actionAddAccount = new ActionRight(ACTION_RIGHT.ADD_ACCOUNT);
        final ActionRight actionAddLedger = new ActionRight(ACTION_RIGHT.ADD_LEDGER);
        final ActionRight actionAddFinancialPeriod = new ActionRight(ACTION_RIGHT.ADD_FINANCIAL_PERIOD);
        final ActionRight actionValidInOneClick = new ActionRight(ACTION_RIGHT.VALID_IN_ONE_CLICK);
        final ActionRight actionUpdateIndexCacade = new ActionRight(ACTION_RIGHT.UPDATE_INDEX_CASCADE);




        // The admin group gets no page rights here, only action rights.
        final Group groupAdmin = new Group("Admin",true);

        if (!brand) {
            groupAdmin.add(actionAddAccount);
            groupAdmin.add(actionAddLedger);
            groupAdmin.add(actionAddFinancialPeriod);
        }

        // Validate-in-one-click goes to admin under every branding.
        groupAdmin.add(actionValidInOneClick);

        // The anonymous group gets the page rights added below, plus the force-unlock and cascade
        // index update actions.
        final Group groupAnonymous = new Group("Anonymous", true);
        groupAnonymous.add(pageRightDisplayPage);
        groupAnonymous.add(pageRightManageDMS);
        groupAnonymous.add(pageRightAdmin);
        groupAnonymous.add(pageRightManageGroup);
        groupAnonymous.add(pageRightUserAccount);
        groupAnonymous.add(pageRightLicenceActivation);
        groupAnonymous.add(pageManageGeneral);
        groupAnonymous.add(pageRightDisplay);


        groupAnonymous.add(pageAccountsEntry);
        groupAnonymous.add(pageAnalyticalBreakdown);
        groupAnonymous.add(pageAccountsBundles);
        groupAnonymous.add(pageAccountsConfiguration);
        groupAnonymous.add(pageTabAccountsConfig);
        groupAnonymous.add(pageAccountsDisplay);
        groupAnonymous.add(pageAccountsImport);
        groupAnonymous.add(pageAccountsOutput);
        groupAnonymous.add(pageEditAccount);
        groupAnonymous.add(pageViewLogs);
        groupAnonymous.add(pageManageSessions);
        groupAnonymous.add(pageManageArchivage);
        groupAnonymous.add(pageTemplateManagement);
        groupAnonymous.add(pageThirdPartTemplateManagement);
        groupAnonymous.add(pageManageTypes);
        groupAnonymous.add(pageMaintenance);
        groupAnonymous.add(pageErrorDOc);

        groupAnonymous.add(actionRightForceUnlockDocument);
        // Anonymous gets add-ledger and add-financial-period under every branding, while admin
        // does not get them under the branding checked above.
        groupAnonymous.add(actionAddLedger);
        groupAnonymous.add(actionAddFinancialPeriod);
        groupAnonymous.add(actionUpdateIndexCacade);
        groupAnonymous.add(actionValidInOneClick);

        if (!brand) {
            groupAnonymous.add(actionAddAccount);
        }


        // Groups are listed admin first, then anonymous, and users follow the same order.
        groups.add(groupAdmin);
        groups.add(groupAnonymous);

        // Both default users use the three-argument CaptureUser constructor, so they are flagged
        // as system users and their passwords also go through changePassword.
        OBUser admin = new CaptureUser("admin", "admin",true);
        admin.addGroup(groupAdmin);

        OBUser anonymous = new CaptureUser("anonymous","anonymous",true);
        anonymous.addGroup(groupAnonymous);

        users.add(admin);
        users.add(anonymous);
    }

    /**
     * Returns the internal list itself, so changes made by callers show up in this model.
     */
    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public List<OBUser> getUsers() {
        return users;
    }

    public void setUsers(List<OBUser> users) {
        this.users = users;
    }
}
