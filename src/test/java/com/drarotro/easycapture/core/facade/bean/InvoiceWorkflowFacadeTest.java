/*
 * Tests the document locking rules of InvoiceWorkflowFacade, with a fresh application for each
 * test. Each test saves a document in the WORKFLOW_DONE state and builds users whose single group
 * lists the actions it may not perform. The first test traces a lock by one user on one console
 * and its refusal to another user. It then checks how isLocked looks from each user and console,
 * an unlock by the owner, and forced unlocks with and without the right. The second test covers
 * taking over a lock held by the capture server, and an id that is not stored.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.easycapture.core.TestApplication;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.users.CaptureUser;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;

import java.util.ArrayList;
import java.util.Collections;

import org.bson.types.ObjectId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import play.Application;
import play.test.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class InvoiceWorkflowFacadeTest {

    private Application app;
    private InvoiceWorkflowFacade facade;
    private DocumentBeanDao documents;

    @Before
    public void startApp() {
        app = TestApplication.build();
        facade = app.injector().instanceOf(InvoiceWorkflowFacade.class);
        documents = app.injector().instanceOf(DocumentBeanDao.class);
    }

    @After
    public void stopApp() {
        Helpers.stop(app);
    }

    /** A user of one group; its rights list what the group may not do. */
    private static OBUser user(String login, ActionRight.ACTION_RIGHT... forbidden) {
        Group group = new Group("group of " + login, false);
        for (ActionRight.ACTION_RIGHT right : forbidden) {
            group.add(new ActionRight(right));
        }
        return new CaptureUser(new ObjectId().toString(), login, "secret", false, new ArrayList<>(Collections.singletonList(group)), null);
    }

    private String newDocument() {
        DocumentBean bean = new DocumentBean("locked.pdf", null, DocumentState.WORKFLOW_DONE);
        documents.save(bean);
        return bean.getId();
    }

    @Test
    public void aDocumentLockedByAUserIsRefusedToAnotherAndUnlockedByItsOwnerOrByForceWithTheRight() {
        OBUser alice = user("alice");
        // Bob's group forbids FORCE_UNLOCK, while alice's and carol's groups forbid nothing.
        OBUser bob = user("bob", ActionRight.ACTION_RIGHT.FORCE_UNLOCK);
        OBUser carol = user("carol");
        String id = newDocument();

        assertTrue(facade.lockForUser(id, alice, "console-a", false).isLocked());
        try {
            // The refusal must throw FacadeRuntimeException; the fail call catches a lock that
            // wrongly succeeds.
            facade.lockForUser(id, bob, "console-b", false);
            fail("a document locked by alice was locked by bob");
        } catch (FacadeRuntimeException expected) {
            // refused
        }
        // isLocked answers for a given user and console: the document counts as locked unless both
        // the user and the console are the ones that hold the lock, as the alice checks on the
        // next two lines show.
        assertTrue(facade.isLocked(id, "console-b", bob, false));
        assertTrue("alice on another console", facade.isLocked(id, "console-c", alice, false));
        assertFalse(facade.isLocked(id, "console-a", alice, false));
        assertEquals("alice", documents.getByIdWithoutRPages(id).getUserEditingName());

        // unlockForUser returns the document. Bob asks to force but lacks the right, and carol has
        // the right but does not ask to force, so the lock stays in both cases.
        assertTrue("bob may not force", facade.unlockForUser(id, "console-b", true, bob).isLocked());
        assertTrue("carol does not force", facade.unlockForUser(id, "console-c", false, carol).isLocked());
        assertFalse(facade.unlockForUser(id, "console-a", false, alice).isLocked());
        assertFalse(documents.getByIdWithoutRPages(id).isLocked());

        // The document is locked again so that the forced unlock is tested on its own.
        facade.lockForUser(id, alice, "console-a", false);
        assertFalse("carol forces", facade.unlockForUser(id, "console-c", true, carol).isLocked());
        assertFalse(facade.isLocked(id, "console-b", bob, false));
    }

    @Test
    public void reinterpretationTakesOverOnlyTheCaptureServersLockAndAnUnknownDocumentCountsAsLocked() {
        OBUser alice = user("alice");
        String id = newDocument();
        DocumentBean bean = documents.getByIdWithoutRPages(id);
        bean.setLocked(true);
        // Stands for a lock held by the capture server, with the system id as the editing id and
        // an empty editing user id.
        bean.setUserEditingID("SYSTEM_CAPTURE_SERVER");
        bean.setUserEditingIDUser("");
        documents.save(bean);

        assertTrue(facade.isLocked(id, "console-a", alice, false));
        // With the last argument true, the capture server's lock no longer counts as locked for
        // alice.
        assertFalse(facade.isLocked(id, "console-a", alice, true));
        facade.lockForUser(id, alice, "console-a", true);
        // After the take-over, the lock belongs to alice on console-a, so alice on another console
        // still sees it as locked.
        assertTrue("locked by alice now", facade.isLocked(id, "console-b", alice, true));

        // A fresh id that was never stored counts as locked.
        assertTrue(facade.isLocked(new ObjectId().toString(), "console-a", alice, false));
    }
}
