/*
 * Builds the children of an administration tree node from configuration. getData reads the nodes
 * element configured for this node's id and creates one child tree node per entry, but only while
 * the current docbase defines the type bam_gen_config. That test lives in
 * isBamAdministrationSupported, which canAddComponent calls for each entry with a non-empty
 * componentid, fetching and releasing a docbase session every time. Child nodes are built by
 * reflection, by default as further instances of this class.
 */
package com.seldevia.webcomponent.library.imaging.bam;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.control.NavigationTreeNode;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class BamAdministrationNavigationNode extends NavigationTreeNode
{
	public static final String BAM_GEN_CONFIG_TYPE = "bam_gen_config";
	
	public BamAdministrationNavigationNode(Tree tree, String sIndex, String sIcon, String sLabel,
			String sDocbaseName, TreeNode parent)
	{
		super(tree, sIndex, sIcon, sLabel, sDocbaseName, parent);
	}
	
	/** Overriding */
	public void getData()
	{
		String sPath, sIcon, sComponentHandler, sLabel;
		IConfigElement configNode;
	
		// The lookup path is keyed by this node's own id, e.g. id x gives component[id=x].nodes,
		// resolved in the context m_oContext.
		sPath = "component[id=" + getId() + "].nodes";
		IConfigElement configNodes = ConfigService.getConfigLookup().lookupElement(sPath, m_oContext);
		Iterator iNodes = configNodes.getChildElements();
		while(iNodes.hasNext())
		{
			configNode = (IConfigElement)iNodes.next();
			String sId = configNode.getAttributeValue("componentid");
			sLabel = configNode.getChildValue("label");
			sIcon = getIconFolder() + configNode.getChildValue("icon");
			sComponentHandler = configNode.getChildValue("handlerclass");
			boolean sCanAdd = false;
	        // An entry without a componentid is never shown; with three entries carrying ids, a
	        // docbase session is fetched and released three times.
	        if(sId != null && sId.length() > 0)
	            sCanAdd = canAddComponent(sId);  // only visible if BAM component is visible
	        boolean sComponentVisible = sCanAdd;
			
			if(sComponentVisible)
			{
				if(sComponentHandler == null)
				{
					// With no handlerclass configured, the child is another instance of this
					// class, so its own getData does the same configuration lookup under its new
					// id.
					sComponentHandler = getClass().getName();
				}
				try
				{
					Class handler = Class.forName(sComponentHandler);
					// getConstructor finds only a public constructor with exactly these six
					// parameter types, matching this class's own; a handler without one ends in a
					// wrapped NoSuchMethodException.
					Constructor constructor = handler.getConstructor(new Class[] {
							Tree.class, String.class, String.class, String.class, String.class, TreeNode.class
					});
					Object treeNode = constructor.newInstance(new Object[] { m_tree, createNodeId(sId, null), sIcon, sLabel, getDocbaseName(), this });
					// The new node receives this node as its parent argument; a handler that is
					// not a NavigationTreeNode raises IllegalArgumentException, which none of the
					// catches below handle.
					if(!(treeNode instanceof NavigationTreeNode))
						throw new IllegalArgumentException("Custom tree node handler class not of correct type");
				}
				catch(InstantiationException ie)
				{
					throw new WrapperRuntimeException("Unable to create custom browser node handler class, InstantiationException: " + ie.toString(), ie);
				}
				catch(IllegalAccessException iae)
				{
					throw new WrapperRuntimeException("Unable to create custom browser node handler class: " + iae.toString(), iae);
				}
				catch(InvocationTargetException ite)
				{
					throw new WrapperRuntimeException("Unable to create custom browser node handler class, IllegalAccessException: " + ite.toString(), ite);
				}
				catch(NoSuchMethodException nsme)
				{
					throw new WrapperRuntimeException("Unable to create custom browser node handler class, NoSuchMethodException: " + nsme.toString(), nsme);
				}
				catch(ClassNotFoundException cnfe)
				{
					throw new WrapperRuntimeException("Unable to create custom browser node handler class, ClassNotFoundException: " + cnfe.toString(), cnfe);
				}
			}
		}
	}
	
	/** Overriding */
	protected boolean canAddComponent(String componentId) {
		// The component id is ignored: every entry with an id is visible exactly when the docbase
		// type exists.
		return isBamAdministrationSupported();
	}
	
	/** Checks whether the BAM configuration type exists in the current docbase */
	private boolean isBamAdministrationSupported() {
		IDfSession session = null;
		boolean bIsBamInstalled = false;
		
		try {
			session = SessionManagerHttpBinding.getSessionManager().getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfType type = session.getType(BAM_GEN_CONFIG_TYPE);
			if ( type != null ) 
			{
				bIsBamInstalled = true;
			}
		}
		catch(DfException dfe)
		{
			return bIsBamInstalled;
		}
		finally
		{
			if ( session != null)
			{
				SessionManagerHttpBinding.getSessionManager().release(session);
			}
		}
		return bIsBamInstalled;
	}
	
	/** Overriding */
	public boolean mayHaveChildren()
	{
		// Returns true unconditionally, without consulting configuration or the docbase.
		return true;
	}  
}
