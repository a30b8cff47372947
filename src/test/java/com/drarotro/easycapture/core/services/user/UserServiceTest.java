/*
 * Tests UserService authentication for capture users and DMS users, and how group rights restrict
 * pages, buyers and actions. One DMS and one application are started for the whole class and
 * stopped after it. Before each test the application is connected to that DMS and every stored
 * DMSUser is removed, so each test begins with no imported DMS user. importDMSUser copies one user
 * from DMSService into the store. The tests then check that checkUserAuthentication verifies that
 * user against the DMS and stores its login and an encrypted password.
 */
package com.drarotro.easycapture.core.services.user;

import com.drarotro.common.SharedVariables;
import com.drarotro.easycapture.core.TestDMS;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAO;
import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.DMSUser;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.BuyerRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.services.dms.DMSService;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import play.Application;
import play.test.Helpers;
import standin.dms.DMSStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserServiceTest {

    private static DMSStandIn dms;
    private static Application app;
    private static UserService userService;
    private static UserDAO userDAO;

    @BeforeClass
    public static void startApp() throws Exception {
        dms = TestDMS.startStandIn();
        app = TestDMS.build();
        userService = app.injector().instanceOf(UserService.class);
        userDAO = app.injector().instanceOf(UserDAO.class);
    }

    @AfterClass
    public static void stopApp() {
        Helpers.stop(app);
        dms.stop();
    }

    /** The stand-in's users are known to no other test's DMS users. */
    @Before
    public void connect() {
        TestDMS.connect(app, dms);
        // Ids are gathered first and deleted after the walk, so no deletion happens inside the
        // forEach over getUsers.
        List<String> dmsUsers = new ArrayList<>();
        userDAO.getUsers().forEach(u -> {
            if (u instanceof DMSUser) {
                dmsUsers.add(u.getId());
            }
        });
        dmsUsers.forEach(userDAO::deleteUser);
    }

    /** The DMS user of that id as the import of the DMS users stores it: no login, no password yet. */
    private static void importDMSUser(String idDMSUser) {
        for (DMSUser user : app.injector().instanceOf(DMSService.class).getDMSUsers()) {
            // Only the user whose DMS id matches is saved; if none matches, nothing is stored.
            if (user.getIdDMSUser().equals(idDMSUser)) {
                userDAO.save(user);
            }
        }
    }

    @Test
    public void captureAndDMSUsersAuthenticateAndTheirGroupRightsApply() {
        // A fresh ObjectId keeps the login unique, since capture users are not removed between
        // tests.
        String login = "marie-" + new ObjectId();
        Group group = new Group("Saisie", false);
        group.add(new PageRight(PageRight.PAGE_RIGHT.MANAGE_DMS));
        group.add(new BuyerRight("buyer-1"));
        group.add(new ActionRight(ActionRight.ACTION_RIGHT.FORCE_UNLOCK));
        CaptureUser capture = new CaptureUser(login, "secret", false);
        capture.addGroup(group);
        userDAO.save(capture);

        OBUser user = userService.getUserFromLoginPassword(login, "secret");
        assertEquals(capture.getId(), user.getId());
        assertNull(userService.getUserFromLoginPassword(login, "wrong"));
        // A null password is refused like a wrong one.
        assertNull(userService.getUserFromLoginPassword(login, null));
        assertEquals(capture.getId(), userService.checkUserAuthentication(login, "secret").getId());
        // the rights of the group withhold what they name
        assertTrue(user.canAccessPage(PageRight.PAGE_RIGHT.VIDEOCODAGE));
        assertFalse(user.canAccessPage(PageRight.PAGE_RIGHT.MANAGE_DMS));
        // Anything no right of the group names stays allowed: buyer-2 passes while buyer-1 is
        // withheld.
        assertTrue(user.canAccessBuyer("buyer-2"));
        assertFalse(user.canAccessBuyer("buyer-1"));
        assertTrue(user.canMakeAction(ActionRight.ACTION_RIGHT.VALID_IN_ONE_CLICK));
        assertFalse(user.canMakeAction(ActionRight.ACTION_RIGHT.FORCE_UNLOCK));

        importDMSUser("2");
        // The first successful DMS check returns the stored DMSUser of DMS id "2". It also saves
        // its login and password, which is stored encrypted and is recovered with the shared data
        // crypto.
        DMSUser dmsUser = (DMSUser) userService.checkUserAuthentication("comptable", "comptable-secret");
        DMSUser stored = userDAO.getUsersFromIDDMS("2");
        assertEquals(dmsUser.getId(), stored.getId());
        assertEquals("comptable", stored.getLogin());
        assertNotEquals("comptable-secret", stored.getPassword());
        assertEquals("comptable-secret", stored.unCryptPassword(SharedVariables.getInstance().getDataCrypto()));
    }

    @Test
    public void aDMSUserIsRefusedWithAWrongPasswordUnknownToCaptureOrWithoutDMS() {
        importDMSUser("1");
        // A refused attempt leaves the imported user without a stored password.
        assertNull(userService.checkUserAuthentication("admin", "wrong"));
        assertNull(userDAO.getUsersFromIDDMS("1").getPassword());

        // Once the imported record is deleted, correct DMS credentials alone do not authenticate:
        // the user must be known to capture.
        userDAO.deleteUser(userDAO.getUsersFromIDDMS("1").getId());
        assertNull(userService.checkUserAuthentication("admin", "admin-secret"));

        importDMSUser("1");
        // With the DMS configuration cleared, even an imported user with the right password is
        // refused.
        app.injector().instanceOf(DMSConfigDAO.class).clean();
        assertNull(userService.checkUserAuthentication("admin", "admin-secret"));
    }

    @Test
    public void aUserOfSeveralGroupsHasWhatOneOfThemDoesNotWithhold() {
        Group withholding = new Group("Sans GED", false);
        withholding.add(new PageRight(PageRight.PAGE_RIGHT.MANAGE_DMS));
        withholding.add(new BuyerRight("buyer-1"));
        Group other = new Group("Comptables", false);
        other.add(new BuyerRight("buyer-1"));
        CaptureUser capture = new CaptureUser("paul-" + new ObjectId(), "secret", false);
        capture.addGroup(withholding);
        capture.addGroup(other);
        userDAO.save(capture);

        // Reloaded through UserDAO so the checks run on the groups as stored.
        OBUser user = userDAO.getUserByID(capture.getId());
        assertTrue(user.canAccessPage(PageRight.PAGE_RIGHT.MANAGE_DMS));
        assertFalse(user.canAccessBuyer("buyer-1"));
        // Two separately loaded instances of one user count as the same user.
        assertTrue("the same user loaded twice", user.isSameUser(userDAO.getUserByID(capture.getId())));
    }
}
