/*
 * Queue management tree node that hides skill-related child components when the current repository
 * does not support work queue skill information. Every other component type is allowed.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.administration.UserManagementNavigationNode;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;

public class QueueManagementNavigationNode extends UserManagementNavigationNode
{

    public QueueManagementNavigationNode(Tree tree, String nodeId, String iconPath, String text, String docbaseName, TreeNode parent)
    {
        super(tree, nodeId, iconPath, text, docbaseName, parent);
    }

    protected boolean canAddComponent(String type)
    {
        boolean canAdd = true;
        // Only these three types query the repository; for them, isWQSkillInfoSupported on a
        // session for the current docbase decides.
        if("wqskillmanagement".equals(type) || "skillinfolist".equals(type) || "processorprofilelist".equals(type))
        {
			IDfSessionManager m_sessionMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession dfSession = null;
            try
            {
                dfSession = m_sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                canAdd = QueueManagementUtil.isWQSkillInfoSupported(dfSession);
            }
            catch(DfException ex)
            {
                // A repository error is rethrown unchecked rather than treated as not supported.
                throw new WrapperRuntimeException(ex);
            }
            finally
            {
               // Released in finally so the session is returned even when the check throws.
               if(dfSession != null)
                    m_sessionMgr.release(dfSession);
            }

        }
        return canAdd;
    }
}
