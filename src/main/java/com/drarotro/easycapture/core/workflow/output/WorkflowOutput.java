/*
 * Contract that turns a DocumentBean into a DocumentOutput on behalf of a user, either for one
 * document or for a batch.
 */
package com.drarotro.easycapture.core.workflow.output;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.Map;

public interface WorkflowOutput
{
    DocumentOutput apply(DocumentBean documentBean, OBUser pUser);

    /**
     * The batch form returns the outputs keyed by their input document beans.
     */
    Map<DocumentBean,DocumentOutput> apply(List<DocumentBean> listDocInput, OBUser pUser);
}
