/*
 * Runs a list of contained components as one wizard. Each component comes from one encoded
 * ArgumentList, and the user moves between them with next and previous. onInit decodes the
 * argument lists, either from the request or from a session array written by storeComponentArgs,
 * and then shows the first component. After each request, changed controls of the current
 * component are recorded in m_propagationControls, and onControlInitialized copies their values
 * into matching controls on later pages. Committing with pages still ahead switches to the
 * "autocommit" page. On that page, onRender and onRenderEnd send the client the next event that
 * getAutoCommitEvent picks, until the pages run out or auto-commit stops.
 */
package com.seldevia.web.formext.component;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.ProgressBar;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.docbase.DocbaseAttribute;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.ucf.LaunchRuntimeApplet;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class ComboContainer extends WizardContainer implements IControlListener, IReturnListener
{
	/**
	 * One decoded argument list per contained component, in page order. It stays null until onInit
	 * fills it, which is why updateControls and getString check for null.
	 */
	private ArgumentList[] m_containedComponentArgs;
	/**
	 * Counter shared by every instance, changed only inside the synchronized
	 * getUniqueSessionComponentArgKey, so each key built by storeComponentArgs gets a new suffix.
	 */
	private static long s_componentArgsKey = 0;
	/**
	 * Prefix that marks a componentArgs value as a session key rather than encoded arguments;
	 * onInit tests for it with startsWith.
	 */
	public static final String COMPONENT_ARGS_KEY = "___dmfStoredArgsKey";
	/**
	 * Zero-based index into m_containedComponentArgs. With 3 entries it runs 0 to 2, and
	 * hasNextPage is true only at 0 and 1.
	 */
	private int m_iCurrentContainedComponent       = 0;
	/**
	 * Changed controls gathered from every request, keyed by name, index and class. Entries build
	 * up across pages and are replaced only by a later control with the same key.
	 */
	private ControlMap m_propagationControls       = new ControlMap();
	private boolean m_bPropagatePreviousPageValues = false;
    /**
     * The pause flag makes getAutoCommitEvent return null. The stopping flag keeps inAutoCommit
     * true after the page has been switched back.
     */
    private boolean m_bPauseAutoCommit             = false;
    private boolean m_bStoppingAutoCommit          = false;
    private String m_strDefaultPage                = null;

	/**
	 * The contained component id is appended to this prefix, so the prompt is inhibited per
	 * component type.
	 */
	private static final String INHIBIT_CONFIRM_PROMPT           = "component[id=combocontainer].inhibitprompt_";
	/**
	 * A null event makes onRenderEnd write the script literal null, so the client gets no event to
	 * post.
	 */
	private static final String AUTO_COMMIT_EVENT_PAUSE          = null;
	private static final String AUTO_COMMIT_EVENT_STOP           = "onStopAutoCommit";
	private static final String AUTO_COMMIT_EVENT_OK             = "onOk";
	private static final String AUTO_COMMIT_EVENT_NEXT           = "onNext";
	
	/**
	 * See if page values should be carried over to the next page.
	 */
	private static final String PROPAGATE_PREVIOUS_PAGE_VALUES  		   = "propagatepreviouspagevalues";

	/**
	 * Initializes the container from its arguments.
	 * @param args the component arguments; "componentArgs" holds the
	 *     encoded arguments of each contained component or a session key
	 */
	public void onInit(ArgumentList args)
	{
		String[] rArgs = null;

		super.onInit(args);

		//handle arguments that come encoded in a session attribute
		String strArgs = args.get("componentArgs");
		// A value with the key prefix was stored by storeComponentArgs. retrieveComponentArgs also
		// removes it from the session, so such a key can be read only once.
		if (strArgs.startsWith(COMPONENT_ARGS_KEY))
		{
			rArgs = retrieveComponentArgs(args.get("componentArgs"));
		}
		else
		{
			// Otherwise each value of the multi-valued argument is one encoded ArgumentList.
			rArgs = args.getValues("componentArgs");
		}

		m_containedComponentArgs = new ArgumentList[rArgs.length];
		for (int i = 0; i < rArgs.length; i++)
		{
			String strArg = rArgs[i];
			m_containedComponentArgs[i] = ArgumentList.decode(strArg);
		}

		// The configured propagation setting is read before the first page is set up.
		initPropagatePreviousPageValues();

		// Needs at least one argument list; with none, indexing element 0 throws.
		setCurrentComponent(0);

		// Registers this container so onControlInitialized is called as each control of its forms
		// is initialized.
		addControlListener(this);
	}

	public boolean canCommitChanges()
	{
		return true;
	}

	//onCommitChanges
	//When there is a next page, the current contained component is validated and auto-commit
	//is started (after an optional confirmation prompt). Otherwise the call is propagated to
	//all initialized contained components.
	public boolean onCommitChanges()
	{
		Component contained;
		boolean bOK = true;
		// When pages remain and this container has no enclosing form, nothing is committed here. A
		// valid current component leads to either the confirmation prompt or auto-commit, and the
		// method returns false in every case. The actual commit happens later, once auto-commit
		// reaches the last page.
		if (hasNextPage() && getForm() == null)
		{
			contained = getContainedComponent();
			contained.validate();
			if (contained.getIsValid())
			{
				if (showConfirmPrompt())
				{
					ArgumentList args = new ArgumentList();
					args.add("title", getString("MSG_CONFIRM_COMMIT_TITLE"));
					args.add("message", getString("MSG_CONFIRM_COMMIT_MESSAGE"));
					args.add("icon", "warning");
					args.add("button", new String[] {"continue", "cancel"});
					args.add("dontshowagain", "true");
					// Passing this as the return listener routes the prompt's buttons to onReturn.
					setComponentNested("prompt", args, getContext(), this);
				}
				else
					startAutoCommit();
			}
			return false;
		}
		else if (inAutoCommit())
		{
			// Reaching this point during auto-commit means the last page is done, so the normal
			// page is restored before the commit runs.
			stopAutoCommit();
		}
		if (getForm() == null)
		{
			contained = getContainedComponent();
			contained.validate();
			if (!contained.getIsValid())
				return false;
		}
	
		// Commits each initialized contained component in numeric name order. Because &&
		// short-circuits, once one returns false the later ones are skipped; if x_0 fails, x_1 is
		// never committed.
		ArrayList containedComponents = getContainedComponents();
		for (int i = 0; i < containedComponents.size(); i++)
		{
			contained = (Component)containedComponents.get(i);
			bOK = bOK && contained.onCommitChanges();
		}
		return bOK;
	}

	public boolean hasNextPage()
	{
		// With 3 argument lists and current index 1, 1 < 2 gives true; at index 2 it depends only
		// on the superclass.
		return super.hasNextPage() || m_iCurrentContainedComponent < m_containedComponentArgs.length - 1;
	}

	public boolean hasPrevPage()
	{
		return super.hasPrevPage() || m_iCurrentContainedComponent > 0;
	}

	//onNextPage -
	//Moves to the next contained component when the superclass did not handle the page change
	//and the current contained component is valid. Otherwise, during auto-commit, auto-commit is
	//marked as stopping.
	public boolean onNextPage()
	{
		Component contained = getContainedComponent();
		// A page change the superclass handled, or an invalid component, blocks the move. During
		// auto-commit this sets the stopping flag, so the next event becomes onStopAutoCommit.
		if (super.onNextPage() || !contained.getIsValid())
		{
			if (inAutoCommit())
				stoppingAutoCommit(true);
			return false;
		}
		// On the last component the index stays put, yet true is still returned.
		// getAutoCommitEvent reads that true as "finish with onOk".
		if (m_iCurrentContainedComponent < m_containedComponentArgs.length - 1)
			setCurrentComponent(m_iCurrentContainedComponent + 1);
		return true;
	}

	//onPrevPage
	//Moves to the previous contained component when the superclass did not handle the page change
	//and the current contained component is valid.
	public boolean onPrevPage()
	{
		Component contained = getContainedComponent();
		// Steps back one component only when the superclass did not handle the change and the
		// current component is valid.
		if (!super.onPrevPage() && contained.getIsValid())
		{
			setCurrentComponent(m_iCurrentContainedComponent - 1);
			return true;
		}
		return false;
	}

	//Handles the return from the commit confirmation prompt
	public void onReturn(Form form, Map returnParams)
	{
		String strButton = (String)returnParams.get("button");
		String strDontShow = (String)returnParams.get("dontshowagain");
		// Only "continue" starts auto-commit. With dontshowagain also true, a preference is
		// stored, so showConfirmPrompt returns false next time for this component id.
		if (strButton != null && strButton.equals("continue"))
		{
			startAutoCommit();
			if (strDontShow != null && Boolean.valueOf(strDontShow).booleanValue())
				inhibitConfirmPrompt();
		}
	}

	//onRenderEnd - during auto-commit, writes the next auto-commit event for the client script
	public void onRenderEnd()
	{
		super.onRenderEnd();
		// When UCF is required, no script is written; onControlInitialized instead passes the
		// event to the LaunchRuntimeApplet's onConnect.
		if (inAutoCommit() && !isUcfRequired())
		{
			StringBuffer sb = new StringBuffer(256);
			sb.append("<script>g_strAutoCommitEvent = ");
			// When no page remains, getAutoCommitEvent calls onNextPage. That call can set the
			// stopping flag and turn the event into onStopAutoCommit.
			String strEvent = getAutoCommitEvent();
			if (strEvent == null)
				sb.append("null");
			else
				sb.append('\'').append(strEvent).append('\'');
			sb.append(";</script>");
			try
			{
				getPageContext().getOut().write(sb.toString());
			}
			catch (IOException e)
			{
			}
		}
	}

	protected void startAutoCommit()
	{
		// Propagation is forced on, whatever the configuration says. The current page is
		// remembered for stopAutoCommit to restore, and switching to the autocommit page is what
		// makes inAutoCommit true.
		setPropagatePreviousPageValues(true);
		m_strDefaultPage = getComponentPage();
		setComponentPage(getAutocommitPageName());
	}

	/**
	 * Each page drawn during auto-commit sends the client event onPostAutoCommitEvent, whose handler
	 * posts the event onRenderEnd writes for that page.
	 */
	public void onRender()
	{
		super.onRender();
		if (inAutoCommit() && !isUcfRequired())
		{
			ArgumentList args = new ArgumentList();
			setClientEvent("onPostAutoCommitEvent", args);
		}
	}

	protected String getAutocommitPageName()
	{
		return "autocommit";
	}

	protected void stopAutoCommit()
	{
		// Propagation is reset from configuration, but a missing or blank setting leaves it true
		// as startAutoCommit set it.
		initPropagatePreviousPageValues();
		setComponentPage(m_strDefaultPage);
	}

	/**
	 * Pauses auto-commit; while paused no auto-commit event is sent
	 * to the client until resumeAutoCommit() is called.
	 */
	public void pauseAutoCommit()
	{
        m_bPauseAutoCommit = true;
	}

	/**
	 * Used to mark the start and end of stop AutoCommit state.
	 */
	void stoppingAutoCommit(boolean bArg)
	{
		m_bStoppingAutoCommit = bArg;
	}

	/**
	 * Resumes a paused auto-commit.
	 */
	public void resumeAutoCommit()
	{
	    m_bPauseAutoCommit = false;
	}

	/**
	 * To denote autocommit state.
	 */
	public boolean inAutoCommit()
	{
		// Also true while the stopping flag is set, even after stopAutoCommit has switched the
		// page back.
		return getComponentPage().equals(getAutocommitPageName()) || m_bStoppingAutoCommit;
	}

	public void onStopAutoCommit(Control c, ArgumentList args)
	{
		// Handles the client's onStopAutoCommit event. The page is restored first, and then the
		// stopping flag is cleared so inAutoCommit turns false.
		stopAutoCommit();
		stoppingAutoCommit(false);
	}

	/**
	 * Returns true unless the user chose not to see the commit
	 * confirmation prompt again for the contained component.
	 */
	protected boolean showConfirmPrompt()
	{
		// readBoolean gives null when nothing was ever stored. Any stored value, even false,
		// suppresses the prompt.
		return PreferenceService.getPreferenceStore().readBoolean(INHIBIT_CONFIRM_PROMPT +
			getContainedComponentId()) == null;
	}

	protected void inhibitConfirmPrompt()
	{
		PreferenceService.getPreferenceStore().writeBoolean(INHIBIT_CONFIRM_PROMPT +
			getContainedComponentId(), Boolean.TRUE);
	}

	/**
	 * No control gets the focus during auto-commit.
	 */
	protected Control getFocus()
	{
		if (inAutoCommit())
			return null;
		return super.getFocus();
	}

	/**
	 * Controls are only updated once the contained component
	 * arguments are initialized.
	 */
	public void updateControls()
	{
		if (m_containedComponentArgs != null)
			super.updateControls();
	}

	/**
	 * Overwritten for handling contained component's label
	 */
	public String getString(String strKey)
	{
		String strLabel = null;
		if (strKey.equals("MSG_OBJECT"))
		{
			if (m_containedComponentArgs != null)
			{
				ArgumentList args = m_containedComponentArgs[m_iCurrentContainedComponent];
				String strObjectName = args.get("objectName");
				String strObjectId = args.get("objectId");
				// A non-empty objectId wins: the name is read from the repository object. If that
				// object is not a sysobject or the read fails, the label stays null, objectName is
				// ignored, and the lookup falls back to the plain key.
				if (strObjectId != null && strObjectId.length() > 0)
				{
					try
					{
						IDfPersistentObject pers = getDfSession().getObject(new DfId(strObjectId));
						if (pers instanceof IDfSysObject)
						{
							strLabel = ((IDfSysObject)pers).getObjectName();
						}
					}
					catch (DfException e)
					{
						//can't add error to the form, since we are rendering
					}
				}
				else if (strObjectName != null && strObjectName.length() > 0)
					strLabel = strObjectName;
				// The progress suffix is added only when there are several components. For the
				// second of 5, MSG_PROGRESS is formatted with 2 and 5 and appended after a space.
				if (strLabel != null && m_containedComponentArgs.length > 1)
				{
					String strProgress = super.getString("MSG_PROGRESS",
						new Integer[] {
						new Integer(m_iCurrentContainedComponent + 1),
						new Integer(m_containedComponentArgs.length)
					});
					if (strProgress != null && strProgress.length() > 0)
					{
						StringBuffer sb = new StringBuffer(128);
						sb.append(strLabel);
						sb.append(' ');
						sb.append(strProgress);
						strLabel = sb.toString();
					}
				}
			}
		}
		else if (strKey.equals("MSG_AUTOCOMMITTING"))
		{
			// Asking for this label also updates the progress bar, with maximum set to the
			// component count and value set to the zero-based index. For the second of 4
			// components that is value 1 of 4.
			ProgressBar pb = (ProgressBar)getControl("progressbar", ProgressBar.class);
			pb.setMaximum(getComponentCount());
			pb.setValue(getCurrentComponent());
			strLabel = super.getString(strKey);
		}
		else if (strKey.equals("MSG_OK") && m_containedComponentArgs != null &&
			getComponentCount() > 1)
		{
			strLabel = super.getString("MSG_FINISH");
		}
		// Any key, or any empty result above, falls back to the superclass string.
		if (strLabel == null || strLabel.length() == 0)
			strLabel = super.getString(strKey);
		return strLabel;
	}

	protected int getComponentCount()
	{
		return m_containedComponentArgs.length;
	}

	protected int getCurrentComponent()
	{
		return m_iCurrentContainedComponent;
	}

	protected void setCurrentComponent(int iComponent)
	{
		// No range check is made here; callers keep the index inside the array.
		m_iCurrentContainedComponent = iComponent;

		ArgumentList args = m_containedComponentArgs[m_iCurrentContainedComponent];

		setContainedComponentId(args.get("component"));
		setContainedComponentPage(args.get("page"));
		setContainedComponentArgs(args);

		// The name is the component id plus "_" plus the index, for example "x_2".
		// getContainedComponents parses this suffix to sort.
		setContainedComponentName(args.get("component") + "_" + m_iCurrentContainedComponent);
	}

	protected ArrayList getContainedComponents()
	{
		ArrayList rComponents = new ArrayList();
		Iterator itr = getContainedControls();
		while (itr.hasNext())
		{
			Control c = (Control)itr.next();
			if (c instanceof Component)
			{
				Component cmpCand = (Component)c;
				if (cmpCand.isInitialized())
					rComponents.add(cmpCand);
			}
		}
		// Sorts by the numeric suffix after componentId + "_", so "x_10" follows "x_2", unlike
		// string order. Names without that prefix or with a non-numeric suffix compare equal.
		// Collections.sort is stable, so they keep iteration order.
		Collections.sort(rComponents, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				int iCompare = 0;
				Component cmp1 = (Component)o1;
				Component cmp2 = (Component)o2;
				String strName1 = cmp1.getName();
				String strName2 = cmp2.getName();
				String strPrefix1 = cmp1.getComponentId() + "_";
				String strPrefix2 = cmp2.getComponentId() + "_";
				if (strName1 == null || !strName1.startsWith(strPrefix1) || strName2 == null || !strName2.startsWith(strPrefix2))
				{
					return iCompare;
				}
				strName1 = strName1.substring(strPrefix1.length());
				strName2 = strName2.substring(strPrefix2.length());
				try
				{
					int nCompNum1 = Integer.parseInt(strName1);
					int nCompNum2 = Integer.parseInt(strName2);
					if (nCompNum1 < nCompNum2)
						iCompare = -1;
					else if (nCompNum1 == nCompNum2)
						iCompare = 0;
					else
						iCompare = 1;
				}
				catch (NumberFormatException error)
				{
					// just return 0 if a name suffix is not a number
				}
				return iCompare;
			}
		}
		);
		return rComponents;
	}

	public void updateStateFromRequest()
	{
		super.updateStateFromRequest();

		// Changed controls are collected only once this container is initialized and its contained
		// component exists.
		if (isInitialized())
			updatePropagationControls();
	}

	private void updatePropagationControls()
	{
		//collects the changed controls of the contained component for propagation
		class VisitControls
		implements IVisitor
		{
			private ControlMap m_controlMap;
			public VisitControls(ControlMap controlMap)
			{
				m_controlMap = controlMap;
				return;
			}
			/**
			 * Records every changed control at any depth, and returns true so the traversal goes
			 * on.
			 */
			public boolean visit(Control c)
			{
				if (c.hasChanged())
                {
					m_controlMap.put(c);
                    if( Trace.COMBOCONTAINER )
					    Trace.println("control added as primer control: " + c.toString());
                }
				return true;
			}
		}

		Component cTop = getContainedComponent();
		cTop.visitDepthFirst(new VisitControls
			(m_propagationControls));
	}

	public void onControlInitialized(Form form, Control c)
	{
		String strName = c.getName();
		// During auto-commit, the UCF applet is given the event to fire on connect.
		if (inAutoCommit() && c instanceof LaunchRuntimeApplet)
            ((LaunchRuntimeApplet)c).setOnConnect(getAutoCommitEvent());
		// Nested forms get this listener too, so their controls also reach this method.
		if( c instanceof Form )
			((Form)c).addControlListener( this );
		else if( strName != null && isPropagatePreviousPageValues() )
		{
			// Because the key includes the class name, the primer has exactly the class of c, so
			// methods looked up on c's class can be invoked on the primer.
			Control controlPrimer = m_propagationControls.get(c);
			if( controlPrimer != null )
			{
                boolean bValuePropagated = false;
				try
				{
					// A date is copied only when the earlier control holds a valid date.
					if( c instanceof DateTime && controlPrimer instanceof DateTime )
					{
						DateTime dt = (DateTime)controlPrimer;
						// only propagate date values where date is valid
						if (dt.isValidDate())
						{
							DateTime dtNew = (DateTime)c;
							dtNew.setValue(dt.toDate());
							propagateAdditionalProperties(c, controlPrimer);
							bValuePropagated = true;
						}
					}
					else
					{
						// Copies the value generically: getValue from c's class, and setValue
						// taking the getter's return type. If either is missing, nothing is
						// copied.
						Class controlClass = c.getClass();
						//get getValue() of controlPrimer, setValue(controlPrimer.getValue()) of newControl
						Method getter = null;
						try
						{
							getter = controlClass.getMethod("getValue", null);
						}
						catch (NoSuchMethodException error)
						{
                            if( Trace.COMBOCONTAINER )
							    Trace.println("Propagating value - getValue() not found on control: " + controlPrimer.toString());
						}
						Method setter = null;
						if (getter != null)
						{
							try {
								setter = controlClass.getMethod("setValue", new Class[]{getter.getReturnType()});
							}
							catch (NoSuchMethodException error)
							{
                                if( Trace.COMBOCONTAINER )
								    Trace.println("Propagating value - setValue(...) not found on control: " + c.toString());
							}
							if (setter != null)
							{
								setter.invoke(c, new Object[]{getter.invoke(controlPrimer, null)});
								propagateAdditionalProperties(c, controlPrimer);
                                bValuePropagated = true;
							}
						}
					}
                    if( bValuePropagated )
                    {
                        if( Trace.COMBOCONTAINER )
						    Trace.println("Value propagated, control: " + c.toString());
                    }
				}
				catch (NoSuchMethodException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("InvocationTargetException: " + error.toString() + " - " +
                                            "Value could not be propagated, control: " + c.toString());
				}
				catch (InvocationTargetException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("InvocationTargetException: " + error.toString() + " - " +
                                            "Value could not be propagated, control: " + c.toString());
				}
				catch (IllegalAccessException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("IllegalAccessException: " + error.toString() + " - " +
                                            "Value could not be propagated, control: " + c.toString());
				}
				catch (IllegalArgumentException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("IllegalArgumentException: " + error.toString() + " - " +
                                            "Value could not be propagated, control: " + c.toString());
				}
				// Runs whenever a primer exists, even if the single value above was not copied.
				initDocbaseAttributeControls(c);
			}
		}
	}

	public static String storeComponentArgs(String[] rArgs)
	{
		// The key is the prefix, then the session id, then the counter. A counter of 7 ends the
		// key with "7", so two stores in one session do not collide.
		String strKey = COMPONENT_ARGS_KEY + SessionState.getSessionId() + getUniqueSessionComponentArgKey();
		SessionState.setAttribute(strKey, rArgs);
		return strKey;
	}

	protected void setContainedComponentsArgs(ArgumentList[] rArgList)
	{
		m_containedComponentArgs = rArgList;
	}

	protected ArgumentList[] getContainedComponentsArgs()
	{
		return m_containedComponentArgs;
	}

	protected void setPropagatePreviousPageValues(boolean b)
	{
		m_bPropagatePreviousPageValues = b;
		return;
	}

	protected void propagateAdditionalProperties(Control dest, Control source) throws
		IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		Form form = dest.getForm();
		if (form instanceof Component)
		{
			Component component = (Component)form;
			// Reads the contained component's control-propagation config. Each property child
			// names a bean property copied from source to dest with BeanUtils, one at a time.
			// Exceptions reach the catches in onControlInitialized.
			IConfigElement control_propagation = component.lookupElement("control-propagation");
			if (control_propagation != null)
			{
				for (Iterator i = control_propagation.getChildElements("property"); i.hasNext(); )
				{
					IConfigElement property = (IConfigElement)i.next();
					String strPropertyName = property.getAttributeValue("name");
					HashMap beanMap = new HashMap(1);
					beanMap.put(strPropertyName, BeanUtils.getProperty(source, strPropertyName));
					BeanUtils.populate(dest, beanMap);
				}
			}
		}
	}

	protected boolean isPropagatePreviousPageValues()
	{
		return m_bPropagatePreviousPageValues;
	}

	private void initDocbaseAttributeControls(Control c)
	{
		if( c instanceof DocbaseAttribute ||
			c instanceof DocbaseAttributeValue )
		{
			// Multi-valued attribute controls are copied through getValues and setValues. The
			// method returns early if either is missing.
			Control controlPrimer = m_propagationControls.get(c);
			if( controlPrimer != null )
			{
				Class controlClass = c.getClass();
				Method getter = null;
				Method setter = null;
				//get getValues() of controlPrimer, setValues(controlPrimer.getValues()) of newControl
				try
				{
					getter = controlClass.getMethod("getValues", null);
				}
				catch (NoSuchMethodException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("Propagating value - getValues() not found on control: " + controlPrimer.toString());
					return;
				}
				try
				{
					setter = controlClass.getMethod("setValues", new Class[]{getter.getReturnType()});
				}
				catch (NoSuchMethodException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("Propagating value - setValues(...) not found on control: " + c.toString());
					return;
				}
                boolean bValuePropagated = false;
				try
				{
					setter.invoke(c, new Object[]{getter.invoke(controlPrimer, null)});
                    bValuePropagated = true;
				}
				catch (InvocationTargetException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("InvocationTargetException: " + error.toString() + " - " +
                                            "Values could not be propagated, control: " + c.toString());
				}
				catch (IllegalAccessException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("IllegalAccessException: " + error.toString() + " - " +
                                            "Values could not be propagated, control: " + c.toString());
				}
				catch (IllegalArgumentException error)
				{
                    if( Trace.COMBOCONTAINER )
					    Trace.println("IllegalArgumentException: " + error.toString() + " - " +
                                            "Values could not be propagated, control: " + c.toString());
				}
                if( bValuePropagated )
                    if( Trace.COMBOCONTAINER )
					    Trace.println("Values propagated, control: " + c.toString());
			}
		}
	}

	public static String[] retrieveComponentArgs(String strKey)
	{
		String[] rArgs = (String[])SessionState.getAttribute(strKey);
		// Removing the attribute makes the stored array readable only once. A key with nothing
		// stored gives null.
		SessionState.removeAttribute(strKey);
		return rArgs;
	}

	public static boolean appendComponentArgs(String strKey, String[] rArgs)
	{
		if (rArgs == null)
			return false;
		// The key must already hold an array, because this call reads it and removes it. For
		// example, 2 old entries plus 3 new ones give 5, old first, stored again under the same
		// key.
		String[] rOldArgs = retrieveComponentArgs(strKey);
		String[] rNewArgs = new String[rOldArgs.length + rArgs.length];
		System.arraycopy(rOldArgs, 0, rNewArgs, 0, rOldArgs.length);
		System.arraycopy(rArgs,0,rNewArgs,rOldArgs.length,rArgs.length);
		SessionState.setAttribute(strKey, rNewArgs);
		return true;
	}

	private static synchronized long getUniqueSessionComponentArgKey()
	{
		// Returned values count up from 1. At Long.MAX_VALUE the counter resets and 0 is returned.
		s_componentArgsKey++;
		if( s_componentArgsKey >= Long.MAX_VALUE )
			s_componentArgsKey = 0;
		return s_componentArgsKey;
	}

	public boolean isValueSetByPropagation(Control c)
	{
		boolean bValueSet = false;
		// Outside auto-commit this is always false. Inside it, a recorded primer for the control's
		// key is enough, whether or not a value was actually copied.
		if( inAutoCommit() )
		{
			if( c.getName() != null )
			{
				if( m_propagationControls.get(c) != null )
				{
					bValueSet = true;
				}
			}
		}
		return bValueSet;
	}

	private String getAutoCommitEvent()
	{
		// Checks in priority order: paused gives null, stopping gives onStopAutoCommit, and a next
		// page gives onNext. On the last page onNextPage decides: true keeps onOk; false, meaning
		// the superclass moved or the component is invalid, gives onStopAutoCommit.
		String strEvent = AUTO_COMMIT_EVENT_OK;
		if( m_bPauseAutoCommit )
			strEvent = AUTO_COMMIT_EVENT_PAUSE;
		else if( m_bStoppingAutoCommit )
			strEvent = AUTO_COMMIT_EVENT_STOP;
		else if( hasNextPage() )
			strEvent = AUTO_COMMIT_EVENT_NEXT;
		else if( !onNextPage() )
			strEvent = AUTO_COMMIT_EVENT_STOP;
		return strEvent;
	}

	private boolean isUcfRequired()
	{
		return UcfTransportManager.getManager().isUcfRequired(this);
	}

	private void initPropagatePreviousPageValues()
	{
		String strPropagatePreviousPageValues = lookupString(PROPAGATE_PREVIOUS_PAGE_VALUES);
        // Missing or blank leaves the flag as it was. Otherwise only "true", in any case, gives
        // true.
        if ( strPropagatePreviousPageValues != null && strPropagatePreviousPageValues.trim().length() != 0 ) {
		setPropagatePreviousPageValues(Boolean.valueOf(strPropagatePreviousPageValues).booleanValue());
        }
	}

	private class ControlMap
	implements Serializable
	{
		private HashMap m_controls = new HashMap(101);

		public Control get(Control c)
		{
			String strKey = constructKey(c);
			return (Control)m_controls.get(strKey);
		}

		public void put(Control c)
		{
			String strKey = constructKey(c);
			m_controls.put(strKey, c);
		}

		private String constructKey(Control c)
		{
			StringBuffer sb = new StringBuffer(128);
			// Key example: a control named "title" with index 0 gives "title0:" followed by its
			// class name. A null name gives the text "null".
			sb.append(c.getName()).append(c.getIndex()).append(':');
			sb.append(c.getClass().getName());
			return sb.toString();
		}
	}
}
