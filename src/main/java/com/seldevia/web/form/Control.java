package com.seldevia.web.form;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.AutoCompleteService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.control.IAutoCompleteEnabledControl;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.io.Serializable;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * The base abstract base class for all controls. Provides the skeleton that all
 * controls are built on.
 */
public abstract class Control implements IParams, Serializable
{
	public static final String EVENT_ONCHANGE = "onchange";
	private static final String[] s_strEventNames = new String[]{EVENT_ONCHANGE};

	/** The containing form. */
	private Form m_form = null;

	/** The containing control. */
	private Control m_container = null;

	/** The control's name. */
	private String m_strName = null;

	/** The control's ID. */
	private String m_strId = null;

	/**
	 * The index used to create the name. If the name was generated using the
	 * type then this is the index for that type within the form.
	 */
	private int m_nIndex = 0;

	/** The cached next index value. */
	private int m_nNextIndex = -1;

	/** The css class to apply. */
	private String m_strCssClass = null;

	/** The css style to apply. */
	private String m_strCssStyle = null;

	/** A flag indicating if the control is visible or not. */
	private boolean m_bVisible = true;

	/** A flag indicating if the control is enabled or not. */
	private boolean m_bEnabled = true;

	/**
	 * A flag indicating if the control is run at client.
	 * If it is true, event handler can be only at parent form or parent factory
	 * and all events are fired first to the client, and not submitted back.
	 */
	private boolean m_bRunAtClient = false;

	/** A flag indicating if the control is removable or not. */
	private boolean m_bRemovable = true;

	/** A flag indicating if the control is initialized. */
	private volatile boolean m_bIsInitialized = false;

	/** The tooltip text string. */
	private String m_toolTip = null;

	/** The HotKey string. */
	private String m_hotKey = null;

	/** The HotKeyLabel string. */
	private String m_hotKeyLabel = null;

	/** Datafield attribute for NestedControl used for TableView. */
	private String m_datafield = null;

	/** A flag indicating if the control is accessible or not. */
	private boolean m_bAccessible = false;
	private int m_nFunctionId = -1;
	private static int s_nId = 0; // for all controls

	/** The collection of contained controls. */
	private List m_colContainedControls;

	/** The map of the event handlers by event. */
	private Map m_idxEventHandlersByEvent;

	/** The internal NLS value; null unless explicitly set. */
	private String m_internalNlsValue = null;

	/** The map of saved event args by id. */
	private Map m_idxEventArgsById = null;

	/**
	 * Unique test Id of this control. -1 mean uninitialized
	 */
	private long m_testId = -1;

	private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();

	private Integer m_MaxAutoCompleteSuggestionSize = null;

	private Boolean m_bAutocompleteEnabled = null;

	private boolean m_keepContainerReference = false;

	private boolean m_enclosedByFormTag = false;

	private String m_strAutoCompleteId = null;
	private String m_strAutoCompleteTarget = null;

	private String m_strElementName = null;

	private static final String DEFAULT_WDK_FORM_NAME = "wdkForm";

	/**
	 * Override this method to return the control parameters supported by
	 * setParam().
	 * 
	 * @see IParams#setParam(String,String)
	 */
	public String[] getParameterNames()
	{
		return null;
	}

	/**
	 * Override this method to return the list of custom events supported by the
	 * control.
	 */
	public String[] getEventNames()
	{
		return (String[]) s_strEventNames.clone();
	}

	/**
	 * Sets the handler for an event.
	 * 
	 * @param eventName
	 *            a <code>String</code> containing the event name in lower
	 *            case (not case-sensitive)
	 * @param methodName
	 *            a <code>String</code> containing the method name (use null
	 *            to remove the event handler) (case-sensitive Java naming is
	 *            used)
	 * @param control
	 *            a <code>Control</code> where the event handler is defined (if
	 *            null, the current form is used).
	 */
	public void setEventHandler(String eventName, String methodName, Control control)
	{
		// Perform validation on the event name.
		String[] strEvents = getEventNames();

		boolean bValidEvent = false;
		// The match is exact and case-sensitive against getEventNames(), so a subclass that
		// overrides it must list every event it accepts, including "onchange".
		for (int i = 0; i < strEvents.length && !bValidEvent; i++)
			bValidEvent |= strEvents[i].equals(eventName);

		if (!bValidEvent)
			throw new IllegalArgumentException("Invalid event: " + eventName + " for control class: "
				+ getClass().getName());

		// The map is replaced per event, so a second call for the same event overwrites the
		// earlier handler. The stored pair is {method name, handler control}; the getters read
		// slot 0 as the method and slot 1 as the control.
		getEventHandlersByEvent().put(eventName, new Object[] {
			methodName, control
		});
	}

	/**
	 * Removes the handler for an event.
	 * 
	 * @param eventName
	 *            a <code>String</code> containing the event name in lower
	 *            case
	 */
	public void removeEventHandler(String eventName)
	{
		getEventHandlersByEvent().remove(eventName);
	}

	/**
	 * Retrieve the handler for the specified event.
	 * 
	 * @param eventName
	 *            a <code>String</code> containing the event name in lower
	 *            case (not case-sensitive)
	 * @return a <code>Control</code> where the event handler is defined.
	 */
	public Control getEventHandler(String eventName)
	{
		Control control = null;

		if (m_idxEventHandlersByEvent != null)
		{
			// We have qualifying event handlers
			Object[] eventEntry = (Object[]) m_idxEventHandlersByEvent.get(eventName);
			if (eventEntry != null)
				control = (Control) eventEntry[1];
		}

		// If the event handler is not specified, then use the current process
		// form.
		if (control == null)
			control = getForm();

		return control;
	}

	/**
	 * Retrieve the method for the specified event.
	 * 
	 * @param eventName
	 *            a <code>String</code> containing the event name in lower
	 *            case (not case-sensitive)
	 * @return a <code>String</code> containing the method for the specified
	 *         event.
	 */
	public String getEventHandlerMethod(String eventName)
	{
		String method = null;

		if (m_idxEventHandlersByEvent != null)
		{
			// We have qualifying event handlers
			Object[] eventEntry = (Object[]) m_idxEventHandlersByEvent.get(eventName);
			if (eventEntry != null)
				method = (String) eventEntry[0];
		}

		return method;
	}

	/**
	 * Fires the specified event.
	 * 
	 * @param eventName
	 *            a <code>String</code> containing the event name in lower
	 *            case (not case-sensitive)
	 */
	public final void fireEvent(String eventName)
	{
		this.fireEvent(eventName, new ArgumentList());
	}

	/**
	 * Fires the specified event with the associated event argument list.
	 * 
	 * @param eventName
	 *            a <code>String</code> containing the event name in lower
	 *            case (not case-sensitive)
	 * @param eventArgs
	 *            a <code>ArgumentList</code> containing the list
	 *            <name,value> of event parameters.
	 */
	public final void fireEvent(String eventName, ArgumentList eventArgs)
	{
		// Get the method and handler for the event.
		String method = getEventHandlerMethod(eventName);
		Control handler = getEventHandler(eventName);
		// No method means no handler was registered. The event is then silently ignored, even
		// though getEventHandler falls back to the form.
		if (method != null)
		{
			// The handler method is looked up with the concrete class of this control plus
			// ArgumentList as parameter types. A handler declared with a Control parameter may
			// therefore not be found for a subclass.
			FormProcessor.invokeMethod(handler, method, new Class[] {
				getClass(), ArgumentList.class
			}, new Object[] {
				this, eventArgs
			});
		}
	}

	/**
	 * Sets the name of the control derived from the specified base name.
	 * 
	 * @param strBaseName
	 *            a <code>String</code> containing the base name.
	 */
	public void setName(String strBaseName)
	{
		if (getForm() != null)
		{
			// The form hands out the next index for this base name. Two controls with the same
			// base name get different element names, for example "text_0" and "text_1".
			setName(strBaseName, getForm().getNextIndex(strBaseName));
		}
	}

	/**
	 * Sets the name of the control derived from the specified base name with a
	 * given index.
	 * 
	 * @param strBaseName
	 *            a <code>String</code> containing the base name.
	 * @param index
	 *            the index used to create the name.
	 */
	public void setName(String strBaseName, int index)
	{
		// A name can be set only once. Forms index controls by name, so renaming would leave a
		// stale index entry.
		if (m_strName != null)
			throw new IllegalStateException("Cannot change control name from: " + m_strName + " to: " + strBaseName);

		if (strBaseName != null)
		{
			// Ensure that the name has only alphanumeric and underscoer
			// characters.
			CharacterIterator iterator = new StringCharacterIterator(strBaseName);
			char c = iterator.first();
			// Only '_' and Unicode letters or digits are accepted. A null name skips the check,
			// and an empty name passes it.
			while (c != CharacterIterator.DONE)
			{
				// Note that isLetter() includes support for foreign characters
				// and
				// such, unlike the standard library functions defined in
				// <ctype.h>.
				if (!(c == '_' || Character.isLetterOrDigit(c)))
				{
					throw new IllegalArgumentException("Control name " + strBaseName
						+ " contains an illegal character: " + c);
				}

				c = iterator.next();
			}
		}

		m_strName = strBaseName;
		m_nIndex = index;

		// Without a form the control is not indexed here; setForm indexes it later if the name is
		// already set.
		if (getForm() != null)
			getForm().addToNameIndex(this);
	}

	/**
	 * Returns the name of the control.
	 * 
	 * @return a <code>String</code> containing the control's name.
	 */
	public String getName()
	{
		return m_strName;
	}

	public String getElementName()
	{
		return getElementName(null);
	}

	/**
	 * Returns the name to use as the HTML name attribute for the control ready
	 * to render. This method can be modified to include any additional
	 * information that overrides ids like page spaces or multi-instance
	 * strategy.
	 * 
	 * <p>
	 * In some cases, the control may use multiple elements (each with a
	 * different name) to render itself. In such cases, a sub name can be passed
	 * which is appended to the base name.
	 * 
	 * @param strSubName
	 *            a <code>String</code> containing the sub name.
	 * @return a <code>String</code> containing the full element name.
	 */
	public String getElementName(String strSubName)
	{
		String strElementName = null;
		strElementName = formatElementName(strSubName);
		strElementName = encodeElementName(strElementName);

		// The last generated name is remembered for getCurrentElementName, so the result depends
		// on which sub name was asked for most recently.
		m_strElementName = strElementName;
		return strElementName;
	}

	public String getCurrentElementName()
	{
		// Before any getElementName call, this falls back to the bare control name, which may be
		// null.
		return m_strElementName == null ? getName() : m_strElementName;
	}

	/**
	 * Returns the name to use as the HTML name attribute for the control ready
	 * to render. This method should be used when elements are to be accessed by
	 * client Java Script that require the element name not be encoded in any
	 * way.
	 * 
	 * @return a <code>String</code> containing the full element name.
	 */
	public String getNonRenderElementName()
	{
		return formatElementName(null);
	}

	/**
	 * Returns the name to use as the HTML name attribute for the control ready
	 * to render. This method should be used when elements are to be accessed by
	 * client Java Script that require the element name not be encoded in any
	 * way with a sub name.
	 * 
	 * @return a <code>String</code> containing the full element name.
	 */
	public String getNonRenderElementName(String strSubName)
	{
		return formatElementName(strSubName);
	}

	/**
	 * Allows specific control types to encode the HTML element name.
	 * 
	 * @param strName
	 *            a <code>String</code> containing the base name.
	 * @return a <code>String</code> containing the encoded name.
	 */
	public String encodeElementName(String strName)
	{
		AbstractEnvironment environment = EnvironmentService.getEnvironment();
		if (environment != null && environment instanceof IRender)
		{
			IRender render = ((IRender) environment);
			// Namespacing applies only when the environment renders and reports preProcess;
			// otherwise the name is returned unchanged.
			if (render.preProcess())
			{
				strName = ((IRender) environment).namespaceHtmlElement(strName);
			}
		}
		return strName;
	}

	/**
	 * Helper method used to constuct element name.
	 */
	protected String formatElementName(String strSubName)
	{
		// Get the form's name, or a default value if null.
		Form form = getForm();
		String strFormName = null;
		if (form != null)
		{
			// In a portal, the form's own element name, which may be namespaced, is used as the
			// prefix instead of its plain name.
			if (EnvironmentService.getEnvironment().isPortalEnvironment())
			{
				strFormName = form.getElementName();
			}
			else
			{
				strFormName = form.getName();
			}

			if (strFormName == null)
				strFormName = form.getTypeName();
		}

		// Get the name, or the type name and index if null.
		String strName = getName();
		String strIndex = null;
		if (strName == null)
		{
			strName = getTypeName();
			if (form != null)
				strIndex = Integer.toString(getNextIndex(form, strName));
		}

		if (strIndex == null)
			strIndex = Integer.toString(getIndex());

		// This is the exact capacity of the result. For form "f", name "t", no sub name and index
		// "3", it is 2 + 1 + 0 + 2 = 5, giving "f_t_3".
		int nLength = (strFormName != null ? strFormName.length() + 1 : 0)
			+ (strName != null ? strName.length() : 0) + (strSubName != null ? strSubName.length() + 1 : 0)
			+ (strIndex.length() + 1);
		StringBuffer bufElementName = new StringBuffer(nLength);
		if (strFormName != null)
			bufElementName.append(strFormName).append('_');

		if (strName != null)
			bufElementName.append(strName);

		if (strSubName != null)
			bufElementName.append('_').append(strSubName);

		bufElementName.append('_').append(strIndex);

		return bufElementName.toString();
	}

	/**
	 * Sets the HTML id attribute.
	 * 
	 * @param strId
	 *            a <code>String</code> containing the id.
	 */
	public void setId(String strId)
	{
		// Sets Id
		m_strId = strId;
	}

	/**
	 * Returns the HTML id attribute.
	 * 
	 * @return a <code>String</code> containing the id.
	 */
	public String getId()
	{
		return m_strId;
	}

	/**
	 * Gets the ID to apply to focus for web browsers
	 * 
	 * @return a <code>String</code> containing the focus id.
	 */
	public String getFocusId()
	{
		return getId();
	}

	/**
	 * Returns the HTML id attribute for the requested sub id.
	 * 
	 * @param strSubId
	 *            a <code>String</code> containing the sub id.
	 * @return a <code>String</code> containing the id.
	 */
	public String getId(String strSubId)
	{
		String strNewId = null;

		// Without a base id, null is returned even when a sub id is given.
		if (m_strId != null && m_strId.length() > 0)
		{
			StringBuffer bufId = new StringBuffer(64);
			bufId.append(m_strId);

			// Append sub Id if needed.
			if (strSubId != null)
				bufId.append('_').append(strSubId);

			strNewId = bufId.toString();
		}

		return strNewId;
	}

	/**
	 * Returns the name of the Java script function by the control
	 * 
	 * @return a <code>String</code> containing the function name.
	 */
	public String getFunctionName()
	{
		return this.getFunctionName(null);
	}

	/*
	 * Returns the Java script function name of the control, with the given
	 * suffix appended if not null.
	 */
	public String getFunctionName(String strName)
	{
		StringBuffer bufFunction = new StringBuffer(16);
		if (m_nFunctionId == -1)
		{
			// Function ids are drawn from a shared class-wide counter under the class lock, so no
			// two controls get the same id. -1 is skipped because it marks "not yet assigned".
			synchronized (Control.class)
			{
				m_nFunctionId = s_nId++;
				if (s_nId == -1)
				{
					s_nId++;
				}
			}
		}

		bufFunction.append("__x");
		// A hex id keeps the name short; id 26 becomes "__x1a".
		bufFunction.append(Integer.toHexString(m_nFunctionId));
		if (strName != null)
			bufFunction.append(strName);

		return bufFunction.toString();
	}

	/**
	 * Returns the index used to create the name. If the name was generated
	 * using the type then this is the index for that type within the form.
	 * 
	 * @return an <code>int</code> containing the index.
	 */
	public int getIndex()
	{
		return m_nIndex;
	}

	/**
	 * Returns the short name of the type. Simply strips off the package name.
	 * 
	 * @return a <code>String</code> containing the name of the type.
	 */
	public String getTypeName()
	{
		String strFullTypeName = getClass().getName();
		return strFullTypeName.substring(strFullTypeName.lastIndexOf('.') + 1);
	}

	/**
	 * Returns a flag indicating if the control is accessible or not
	 * 
	 * @return a <code>boolean</code> value containing true if the control is
	 *         accessible; false otherwise.
	 */
	public boolean isAccessible()
	{
		return m_bAccessible;
	}

	/**
	 * Sets a flag indicating if the control is accessible or not.
	 * 
	 * @param bAccessible
	 *            a <code>boolean</code> value containing true if the control
	 *            is accessible; false otherwise.
	 */
	public void setAccessible(boolean bAccessible)
	{
		m_bAccessible = bAccessible;
	}

	/**
	 * Sets the CSS class.
	 * 
	 * @param strCssClass
	 *            a <code>String</code> containing the CSS class.
	 */
	public void setCssClass(String strCssClass)
	{
		m_strCssClass = strCssClass;
	}

	/**
	 * Returns the css class.
	 * 
	 * @return a <code>String</code> containing the CSS class.
	 */
	public String getCssClass()
	{
		// The stored class is always passed through the theme contract. Without a contract this
		// returns null even if a class was set.
		ITheme themeContract = EnvironmentService.getEnvironment().getThemeContract();
		String strClass = null;

		if (themeContract != null)
			strClass = themeContract.mapCssClass(m_strCssClass);

		return strClass;

	}

	/**
	 * Sets the CSS style.
	 * 
	 * @param strCssStyle
	 *            a <code>String</code> containing the CSS style.
	 */
	public void setCssStyle(String strCssStyle)
	{
		m_strCssStyle = strCssStyle;

	}

	/**
	 * Returns the CSSS style.
	 * 
	 * @return a <code>String</code> containing the CSS style.
	 */
	public String getCssStyle()
	{
		return m_strCssStyle;
	}

	/**
	 * Sets a flag indicating if the control is visible or not. Controls are
	 * visible by default.
	 * 
	 * @param bVisible
	 *            a <code>boolean</code> value containing true if the control
	 *            is visible; false otherwise.
	 */
	public void setVisible(boolean bVisible)
	{
		m_bVisible = bVisible;
	}

	/**
	 * Returns a flag indicating if the control is visible or not.
	 * 
	 * @return a <code>boolean</code> value containing true if the control is
	 *         visible; false otherwise.
	 */
	public boolean isVisible()
	{
		return m_bVisible;
	}

	/**
	 * Sets a flag indicating if the control is enabled or not. Controls are
	 * enabled by default.
	 * 
	 * @param bEnabled
	 *            a <code>boolean</code> value containing true if the control
	 *            is enabled; false otherwise.
	 */
	public void setEnabled(boolean bEnabled)
	{
		m_bEnabled = bEnabled;
	}

	/**
	 * Returns a flag indicating if the control is enabled or not.
	 * 
	 * @return a <code>boolean</code> value containing true if the control is
	 *         enabled; false otherwise.
	 */
	public boolean isEnabled()
	{
		return m_bEnabled;
	}

	/**
	 * Sets a flag indicating if the control is running at client or not. If it
	 * is true, event handler can be only at parent form or parent factory and
	 * all events are fired first to the client, and not submitted back.
	 */
	public void setRunAtClient(boolean bRunAtClient)
	{
		m_bRunAtClient = bRunAtClient;
	}

	/**
	 * Returns a flag indicating if the control is running at client or not.
	 * 
	 * @return a <code>boolean</code> value containing true if the control is
	 *         run at client; false otherwise.
	 */
	public boolean isRunAtClient()
	{
		return m_bRunAtClient;
	}

	/**
	 * Sets the control's tooltip text.
	 * 
	 * @param toolTip
	 *            a <code>String</code> containing the tooltip text.
	 */
	public void setToolTip(String toolTip)
	{
		m_toolTip = toolTip;
	}

	/**
	 * Retrieves the control's tooltip text.
	 * 
	 * @return a <code>String</code> containing the tooltip text.
	 */
	public String getToolTip()
	{
		return m_toolTip;
	}

	/**
	 * Sets the HotKey that will be associated with this control
	 * 
	 * @param hotKey
	 *            a <code>String</code> containing the HotKey.
	 */
	public void setHotKey(String hotKey)
	{
		m_hotKey = hotKey;
	}

	/**
	 * Sets the HotKey Label that will be associated with this control
	 * 
	 * @param hotKeyLabel
	 *            a <code>String</code> containing the HotKey label.
	 */
	public void setHotKeyLabel(String hotKeyLabel)
	{
		m_hotKeyLabel = hotKeyLabel;
	}

	/**
	 * Retrieves the control's HotKey
	 * 
	 * @return a <code>String</code> containing the HotKey text.
	 */
	public String getHotKey()
	{
		return m_hotKey;
	}

	/**
	 * Retrieves the control's HotKey Label
	 * 
	 * @return a <code>String</code> containing the HotKeyLabel text.
	 */
	public String getHotKeyLabel()
	{
		return m_hotKeyLabel;
	}

	/**
	 * Checks whether the control can accept focus or not. Override this method
	 * in subclasses as necessary.
	 * 
	 * @return a <code>boolean</code> value indicating whether the control can
	 *         accept focus or not.
	 */
	public boolean canAcceptFocus()
	{
		return false;
	}

	/**
	 * Sets the focus for the control. The control determines which sub-element
	 * to set the focus.
	 */
	public void setFocus()
	{
		getForm().setFocus(this);
	}

	/**
	 * Set the maximum number of values that an auto-complete control can return
	 * 
	 * @param maxSize
	 *            the maximum number of suggestions.
	 */
	public void setMaxAutoCompleteSuggestionSize(int maxSize)
	{
		m_MaxAutoCompleteSuggestionSize = Integer.valueOf(maxSize);
	}

	/**
	 * Returns the maximum number of values that an auto-complete control can
	 * return
	 * 
	 * @return auto complete max size
	 */
	public int getMaxAutoCompleteSuggestionSize()
	{
		if (m_MaxAutoCompleteSuggestionSize != null)
		{
			// An explicit value overrides the service-wide maximum.
			return m_MaxAutoCompleteSuggestionSize;
		}
		return AutoCompleteService.getInstance().getAutoCompleteMaxSuggestionSize();
	}

	/**
	 * Set whether the control has auto-complete
	 * 
	 * @param enable
	 *            true if the auto-complete feature is enabled.
	 */
	public void setAutoCompleteEnabled(boolean enable)
	{
		m_bAutocompleteEnabled = enable;
	}

	/**
	 * Returns a flag indicating if the auto-complete feature is enabled. This
	 * only applies to controls implementing {@link IAutoCompleteEnabledControl}
	 * when the auto-complete service is enabled; for other controls the method
	 * returns always {@code false}.
	 * 
	 * @return a <code>boolean</code> value containing true if auto-complete is
	 *         enabled; false otherwise.
	 */
	public boolean isAutoCompleteEnabled()
	{
		boolean enabled = false;
		if (this instanceof IAutoCompleteEnabledControl)
		{
			// The service option must be ENABLED before the per-control setting counts; the
			// setting can only turn auto-complete off, never on against the service.
			enabled = AutoCompleteService.getInstance().getAutoCompleteOption() == AutoCompleteService.Option.ENABLED;
			if (enabled)
			{
				if (m_bAutocompleteEnabled != null)
				{
					enabled = m_bAutocompleteEnabled;
				}
			}
		}

		return enabled;
	}

	/**
	 * Set the auto-complete ID specified by the user
	 * 
	 * @param strAutoCompleteId
	 *            the database ID of the auto-complete table
	 */
	public void setAutoCompleteId(String strAutoCompleteId)
	{
		m_strAutoCompleteId = strAutoCompleteId;
	}

	/**
	 * Get the auto-complete ID. If it's not set, we'll try to build one: form
	 * id or name (first go with id, then name), followed by _ then by the
	 * control's name
	 * 
	 * @return auto-complete id (database id or a generated id)
	 */
	public String getAutoCompleteId()
	{
		// The generated id is cached after the first call. If the form or name changes later, the
		// id does not change with it.
		if (this.m_strAutoCompleteId == null)
		{
			String formId = DEFAULT_WDK_FORM_NAME;
			Form form = this.getForm();
			if (form != null)
			{
				String id = form.getId();
				if (id != null && id.length() > 0)
				{
					formId = id;
				}
				else
				{
					String name = form.getName();
					if (name != null && name.length() > 0)
					{
						formId = name;
					}
				}

			}
			// With no name set, this gives "..._null".
			m_strAutoCompleteId = formId + "_" + this.getName();
		}
		return this.m_strAutoCompleteId;
	}

	/**
	 * Set the object to expose the entire population of values at the server
	 * side
	 * 
	 * @param qualifiedName
	 *            full qualified name of the server-side object
	 */
	public void setAutoCompleteTarget(String qualifiedName)
	{
		m_strAutoCompleteTarget = qualifiedName;
	}

	/**
	 * Get the object to expose the entire population of values at the server
	 * side
	 * 
	 * @return server-side object's qualified name (with package name prefix)
	 */
	public String getAutoCompleteTarget()
	{
		return this.m_strAutoCompleteTarget;
	}

	/**
	 * Sets the datafield attribute for NestedControls used in TableView.
	 */
	void setDatafield(String datafield)
	{
		m_datafield = datafield;
	}

	/**
	 * Returns the datafield attribute for NestedControls used in TableView.
	 */
	public final String getDatafield()
	{
		return m_datafield;
	}

	// Control state overrides.

	/**
	 * Override this method to update the control state. Typically this means
	 * updating the state of contained controls from request data. This method
	 * should be called after the controls' events are fired and before the
	 * containing form updates its state.
	 * 
	 * <p>
	 * When this method is called the control can assume that any contained
	 * controls have already been created and registered, and had their onInit()
	 * method called.
	 */
	protected void updateStateFromRequest()
	{
		// nothing by default
	}

	protected int getNextIndex(Form form, String formatName)
	{
		// The index is fetched once and reused. A null form leaves it at -1.
		if (m_nNextIndex == -1 && form != null)
			m_nNextIndex = form.getNextIndex(formatName);

		return m_nNextIndex;
	}

	/**
	 * Returns the value of the given control's parameter in the request.
	 * 
	 * @param requestParameterName
	 *            the name of the parameter in the request
	 * @return the value of the parameter in the request
	 */
	protected String getRequestParameter(String requestParameterName)
	{
		return Util.getRequestParameter(getPageContext().getRequest(), requestParameterName);
	}

	// Hierarchy overrides.

	/**
	 * Sets the containing form. Must only be set once.
	 * 
	 * @param form
	 *            a <code>Form</code> containing the form that should contain
	 *            this control.
	 */
	public void setForm(Form form)
	{
		// Validate that we have not already set the form.
		if (m_form != null)
		{
			// The form can be set only once. A second non-null form throws here;
			// form.getElementName() would throw instead if the new form were null.
			throw new IllegalStateException("Cannot change form from: " + m_form.getElementName() + " to: "
				+ form.getElementName());
		}

		m_form = form;

		// Register ourselves as a named control if we have a name.
		if (getName() != null && m_form != null)
			m_form.addToNameIndex(this);
	}

	/**
	 * Returns the page context for the control.
	 * 
	 * @return a <code>PageContext</code> containing the page context.
	 */
	public PageContext getPageContext()
	{
		return getForm().getPageContext();
	}

	/**
	 * Returns the containing form.
	 * 
	 * @return a <code>Form</code> containing the form.
	 */
	public Form getForm()
	{
		return m_form;
	}

	public void visitContainer(IVisitor visitor)
	{
		if (visitor.visit(this))
		{
			Control container = getContainer();
			if (container != null)
			{
				container.visitContainer(visitor);
			}
		}
	}

	public void visitDepthFirst(IVisitor visitor)
	{
		if (visitor.visit(this))
		{
			Iterator iter = getContainedControls();
			while (iter.hasNext())
			{
				Control control = (Control) iter.next();
				control.visitDepthFirst(visitor);
			}
		}
	}

	/**
	 * Sets the containing control. Note that any parent control can only be set
	 * once.
	 * 
	 * @param container
	 *            a <code>Control</code> object containing the parent control
	 *            for this control.
	 */
	protected void setContainer(Control container)
	{
		// Clearing the container with null is always allowed; only changing it from one container
		// to another throws. Note that clearing does not remove this control from the old
		// container's list.
		if (m_container != null && container != null)
		{
			throw new IllegalStateException("Cannot change control container from: " + m_container + " to: "
				+ container);
		}

		m_container = container;
		if (container != null)
			container.addControl(this);
	}

	/**
	 * Returns the parent container control.
	 * 
	 * @return a <code>Control</code> object containing the parent container.
	 */
	public Control getContainer()
	{
		return m_container;
	}

	/**
	 * Adds a contained control to the child control list for this control.
	 * 
	 * @param control
	 *            the <code>Control</code> control to add.
	 */
	private void addControl(Control control)
	{
		getContainedControlsList().add(control);
	}

	/**
	 * Returns an iterator for the collection of child controls.
	 * 
	 * @return an <code>Iterator</code> to the collection of child controls.
	 */
	public Iterator getContainedControls()
	{
		List colControls = null;

		if (m_colContainedControls != null)
			colControls = m_colContainedControls;
		else
			colControls = Collections.EMPTY_LIST;

		return colControls.iterator();
	}

	/**
	 * Removes all contained controls from this control.
	 */
	public void removeContainedControls()
	{
		if (m_colContainedControls != null)
		{
			// A copied array is iterated because internalUnlink and remove change the live list.
			Control[] arrControls = (Control[]) m_colContainedControls.toArray(new Control[m_colContainedControls
			      .size()]);
			for (int i = 0; i < arrControls.length; i++)
			{
				Control control = arrControls[i];
				if (control.m_bRemovable)
				{
					// The exit event is fired before unlinking, so the handler still sees its
					// container and form. Controls that are not removable stay in the list.
					FormProcessor.fireOnExitEvent(control);
					// Need all contained unlinked to be linked to the form
					if (getForm() != null)
						control.internalUnlink(getForm(), m_colContainedControls);

					m_colContainedControls.remove(control);
				}
			}
		}
	}

	/**
	 * Removes a contained control of this control.
	 * 
	 * @param control
	 *            a <code>Control</code> containing the control to remove.
	 */
	public void remove(Control control)
	{
		// Remove our reference.
		if (control.m_bRemovable && m_colContainedControls != null && m_colContainedControls.contains(control))
		{
			if (control.isInitialized())
				FormProcessor.fireOnExitEvent(control);

			// Remove from our own list (and unlik children).
			Form form = null;
			// A Form is its own name index, so it unlinks against itself rather than its (null)
			// form.
			if (this instanceof Form)
				form = (Form) this;
			else
				form = getForm();

			control.internalUnlink(form, m_colContainedControls);
		}
		else if (control.m_bRemovable && control.getForm() == this)
		{
			// Remove from form
			((Form) this).removeFromNameIndex(control);
		}
	}

	/**
	 * Unlinks this contained control.
	 */
	private void internalUnlink(Form form, List colControls)
	{
		// Unlink children.
		if (m_colContainedControls != null)
		{
			// This is a copy so we don't need to worry about
			// concurrent modification.
			Control[] arrControls = (Control[]) m_colContainedControls.toArray(new Control[m_colContainedControls
			      .size()]);
			for (int i = 0; i < arrControls.length; i++)
			{
				// Children are unlinked first so that their names leave the form index before the
				// parent goes. Each child is removed from this control's own list.
				arrControls[i].internalUnlink(form, m_colContainedControls);
			}
		}

		form.removeFromNameIndex(this);
		colControls.remove(this);
	}

	/**
	 * Sets the removable property of the control. If a control is removable
	 * then removeContainedControls() can remove it.
	 * 
	 * @param bRemovable
	 *            a <code>boolean</code> value indicating if the control is
	 *            removable.
	 */
	public void setIsRemovable(boolean bRemovable)
	{
		m_bRemovable = bRemovable;
	}

	/**
	 * Indicates whether the control is initialized.
	 * 
	 * @return <code>true</code> if the control is initialized,
	 *         <code>false</code> otherwise.
	 */
	public boolean isInitialized()
	{
		return m_bIsInitialized;
	}

	/**
	 * set the IsInititialized flag to true
	 */
	void setIsInitialized()
	{
		// The check guards against a repeat call, so the form's onControlInitialized is notified
		// at most once per control.
		if (!m_bIsInitialized)
		{
			m_bIsInitialized = true;

			// Tell the form we are initialized (only called once).
			if (getForm() != null)
				getForm().onControlInitialized(this);
		}
	}

	/**
	 * Indicates whether the control value changed since last recover. Default
	 * always returns <code>false</code>.
	 * 
	 * @return <code>true</code> if the control was recovered and the value
	 *         different compared to the value at recover time, or if the
	 *         control was not recovered, <code>false</code> otherwise.
	 */
	public boolean hasChanged()
	{
		return false;
	}

	/**
	 * Called after this control has been initialized.
	 * 
	 * @param eventArgs
	 *            the parameters attached to each event
	 */
	public void onInit(ArgumentList eventArgs)
	{
		// nothing by default
	}

	/**
	 * Called after this control has been recovered.
	 */
	public void onRecover()
	{
		// nothing by default
	}

	/**
	 * Called before this control is destroyed.
	 */
	public void onExit()
	{
		// nothing by default
	}

	// Object overrides.

	@Override
	public String toString()
	{
		StringBuffer bufToString = new StringBuffer(256);

		if (getName() != null)
		{
			bufToString.append("name: ");
			bufToString.append(getName());
			bufToString.append(", ");
		}

		bufToString.append("type: ");
		bufToString.append(getClass().getName());
		bufToString.append(", ");

		bufToString.append("element-name: ");
		bufToString.append(getElementName());
		bufToString.append("  ");

		Form form = getForm();
		if (form != null)
		{
			if (form.getName() != null)
			{
				bufToString.append("form-name: ");
				bufToString.append(form.getName());
				bufToString.append(", ");
			}

			bufToString.append("form-type: ");
			bufToString.append(form.getClass().getName());
		}
		return bufToString.toString();
	}

	public IInlineRequestPreferences getInlineRequestPrefs()
	{
		return null;
	}

	/**
	 * Recursive verification for auxiliary (disposable) children controls
	 * container.
	 */
	void releaseDisposableControls()
	{
		// Avoid affecting disposable controls movement during the test recording
		if (TestStepRecorder.isRecording())
			return;

		for (Iterator iterContainer = getContainedControls(); iterContainer.hasNext();)
		{
			Control child = (Control) iterContainer.next();

			// The recursion is depth-first, so a parent whose children were all released becomes
			// empty and can itself be released in the same pass.
			child.releaseDisposableControls();
			// The iterator removes the child from this list. internalRelease only clears the
			// child's back-reference.
			if (child.internalRelease())
				iterContainer.remove();
		}
	}

	/**
	 * Releases disposable control.
	 * 
	 * @return true, if contol was released.
	 */
	private boolean internalRelease()
	{
		boolean bReleased = false;

		// Only leaf controls with no name that are not event handlers are released.
		if (isDisposable() && (m_colContainedControls == null || m_colContainedControls.isEmpty()))
		{
			// Remove link to container
			if (!m_keepContainerReference)
			{
				setContainer(null);
			}
			bReleased = true;
		}

		return bReleased;
	}

	/**
	 * Get all controls registered as children of this control.
	 * 
	 * @return all contained controls
	 */
	protected final List getContainedControlsList()
	{
		if (m_colContainedControls == null)
			m_colContainedControls = new LinkedList();
		return m_colContainedControls;
	}

	/**
	 * Get all event handlers by event.
	 * 
	 * @return the event handlers by event map
	 */
	protected final Map getEventHandlersByEvent()
	{
		if (m_idxEventHandlersByEvent == null)
			m_idxEventHandlersByEvent = new HashMap(1, 1);

		return m_idxEventHandlersByEvent;
	}

	/**
	 * A control is disposable if it has no name and is not an event handler.
	 * 
	 * @return true, if disposable.
	 */
	boolean isDisposable()
	{
		return getName() == null && !isEventHandler();
	}

	/**
	 * Determines if this control is an event handler for any event.
	 * 
	 * @return a value indicating if this control is an event handler.
	 */
	private boolean isEventHandler()
	{
		boolean bExistsInEventHandlers = false;

		if (m_idxEventHandlersByEvent != null && !m_idxEventHandlersByEvent.isEmpty())
		{
			// A control that runs at the client counts as an event handler whenever it has any
			// registered handler. Otherwise it counts only if it is itself the target control.
			if (!m_bRunAtClient)
			{
				Iterator values = m_idxEventHandlersByEvent.values().iterator();
				while (values.hasNext())
				{
					Object[] arrValue = (Object[]) values.next();
					if (this == arrValue[1])
					{
						bExistsInEventHandlers = true;
						break;
					}
				}
			}
			else
			{
				bExistsInEventHandlers = true;
			}
		}

		return bExistsInEventHandlers;
	}

	/**
	 * Sets the internal NLS value.
	 * 
	 * @param nlsValue
	 *            the internal NLS value
	 */
	final void setInternalNlsValue(String nlsValue)
	{
		m_internalNlsValue = nlsValue;
	}

	/**
	 * Returns the internal NLS value.
	 * 
	 * @return The NLS value
	 */
	public final String getInternalNlsValue()
	{
		return m_internalNlsValue;
	}

	/*
	 * Save event args for later use, return string to refer to eventArgs
	 */
	final String saveEventArgs(ArgumentList eventArgs)
	{
		if (eventArgs == null)
			throw new IllegalArgumentException("eventArgs argument is null");

		if (m_idxEventArgsById == null)
			m_idxEventArgsById = new HashMap();

		// Ids are the map size at save time ("0", "1", ...), so they stay sequential only because
		// entries are never removed.
		String strId = Integer.toString(m_idxEventArgsById.size());
		// Make a copy so changes to event args values do not get saved.
		m_idxEventArgsById.put(strId, new ArgumentList(eventArgs));

		return strId;
	}

	/**
	 * Return saved event args.
	 * 
	 * @param strId
	 *            A string used to reference saved eventArgs 
	 * @return Event args 
	 */
	final ArgumentList getSavedEventArgs(String strId)
	{
		if (strId == null)
			throw new IllegalArgumentException("strId argument is null");

		ArgumentList eventArgs = null;
		if (m_idxEventArgsById != null)
		{
			eventArgs = (ArgumentList) m_idxEventArgsById.get(strId);
		}

		if (eventArgs == null)
			throw new WrapperRuntimeException("Event arguments do not exist for id: " + strId);

		return eventArgs;
	}

	/*
	 * Return the last event args saved.
	 * 
	 * @param friend only allow designated ControlHelper friend to access
	 * this
	 * 
	 * @return Event args of the last event called, if none, return null.
	 */
	public final ArgumentList getLastSavedEventArgs(ControlHelper.Friend friend)
	{
		if (friend == null)
			throw new IllegalArgumentException("Allow access only by a designated friend");

		if (m_idxEventArgsById != null && m_idxEventArgsById.size() > 0)
		{
			// The last saved entry is the one at id size-1, which follows from the sequential
			// numbering in saveEventArgs.
			return getSavedEventArgs(m_idxEventArgsById.size() - 1 + "");
		}
		return null;
	}

	/*
	 * Initialize id for all controls
	 */
	protected final void initializeId()
	{
		// Ids are generated only for test runs or full accessibility, and only when none is set.
		// For example, name "btn" might become "btn_17"; an unnamed control gets the "_controlId"
		// prefix.
		if ((TestCaseProcessor.inService() || AccessibilityService.isAllAccessibilitiesEnabled())
			&& (m_strId == null || m_strId.length() == 0))
		{
			// Iniialize id if it's not specified.
			String strIdPrefix = getName();
			if (strIdPrefix == null || strIdPrefix.length() == 0)
				strIdPrefix = "_controlId";
			m_strId = strIdPrefix + '_' + g_numberGenerator.generate();
		}
	}

	/*
	 * Get test auto generated id
	 */
	public final long getTestId()
	{
		if (m_testId == -1)
		{
			// This draws from the same generator as initializeId, so test ids and generated HTML
			// ids never repeat among themselves.
			m_testId = g_numberGenerator.generate();
		}

		return m_testId;
	}

	/**
	 * Check if test Id of a control is equal to a given id
	 */
	public final boolean isEqualTestId(long testId)
	{
		// This compares without generating, so a control whose test id was never requested matches
		// only -1.
		return m_testId == testId;
	}

	/**
	 * configure the container so that it does not get released.
	 */
	public final void keepContainerReference(TestCaseDriver.Friend friend)
	{
		if (friend == null)
			throw new IllegalArgumentException("Allow access only by a designated friend");

		m_keepContainerReference = true;
	}

	/*
	 * Marks this control as enclosed by a form tag.
	 */
	final void enclosedByFormTag()
	{
		m_enclosedByFormTag = true;
	}

	/*
	 * Answer whether it already enclosed by form tag.
	 */
	public final boolean isEnclosedByFormTag()
	{
		return m_enclosedByFormTag;
	}

}
