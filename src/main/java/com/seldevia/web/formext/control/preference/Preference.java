package com.seldevia.web.formext.control.preference;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.preferencehandlers.IPreferenceTypeHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This control represents a single preference in the unified configuration
 * system. A Preference is identified by its preference id, which is looked up
 * through the PreferenceScope control identified by the scopeid property.
 * That PreferenceScope control also determines the scope in which the
 * preference is saved.
 *
 * <br><br><br><b>Properties</b><br><br><table>
 * <tr><td>PROPERTY</td><td>PURPOSE</td><td>VALUE RANGE AND DEFAULTS</td></tr>
 * <tr><td>prf</td><td>prf: id of preference definition in config file</td><td>any valid preference id.
 *                 no default.</td></tr></table><br><br>
 * <b>Events</b><br><br><table>
 * <tr><td>EVENT</td><td>MODE</td><td>PURPOSE</td><td>HANDLERS</td></tr>
 * <tr><td>onClick</td><td>onClick</td><td>fired when something within the preference is clicked (e.g. button clicked)</td>
 * <td>onClick function of server-side preference control</td></tr></table><br><br>
 *
 */
public class Preference extends Control implements IPreferenceData
{
   private String m_strPreferenceId = null;
   private String m_strScopeId = null;
   private String m_strInherits = null;
   private String m_strType = null;
   private String m_strDisplayHint = null;
   private IConfigElement m_elemPreference = null;
   private ArrayList m_arrValidators = null;
   private String m_strPosition = "right";
   public static final String EVENT_ONCLICK = "onClick";
   public static final String PROPERTY_PREFERENCE = "prf";

   /**
    * gets an array of all events that can be handled in the server-side OnClick method for this control.
    * This really applies to the buttons which can appear within the preference depending on what type and
    * display hint is assigned.
    * @return an array containing all probable events that can be handled.
    */
   public String[] getEventNames()
   {
      return Util.concatarray(super.getEventNames(), new String[] {EVENT_ONCLICK});
   }

   /**
    * sets the internal preference id property from which all load and save operations
    * as well as label generations are done, and reads the preference definition.
    * @param strPreferenceId The Preference Id
    */
   public void setPreferenceId(String strPreferenceId)
   {
      m_strPreferenceId = strPreferenceId;
      // Setting the id immediately reads the definition, so the scope id must already be set and
      // the scope control must already be on the form; otherwise the lookup of the PreferenceScope
      // control fails before any label or handler is set up.
      readPreference();
   }

   /**
    * gets the internal preference id property from which all load and save operations
    * as well as label generations are done.
    * @return the preference id string
    * @see #setPreferenceId
    */
   public String getPreferenceId()
   {
      return m_strPreferenceId;
   }

   /**
    * sets the id of the PreferenceScope control which will be used to read and save this
    * preference.
    * @param strScopeId The Scope Id
    */
   public void setScopeId(String strScopeId)
   {
      m_strScopeId = strScopeId;
   }

   /**
    * gets the id of the PreferenceScope control which will be used to read and save this
    * preference.
    *
    * @return the scope id
    * @see #setScopeId
    */
   public String getScopeId()
   {
      return m_strScopeId;
   }

   /**
    * gets the component id of the currently selected component in the scope control
    * @return the component id as identified by the PreferenceScope control
    * @see com.seldevia.web.formext.control.preference.PreferenceScope
    */
   public String getComponentId()
   {
      // The scope control is looked up on every call instead of being cached, so the result always
      // reflects the component currently selected in that scope.
      return ((PreferenceScope) getForm().getControl(getScopeId(), PreferenceScope.class)).getComponentId();
   }

   /**
    * gets the context object of the currently selected component in the scope control
    * @return the context as identified by the PreferenceScope control
    * @see com.seldevia.web.formext.control.preference.PreferenceScope
    */
   public Context getComponentContext()
   {
      return ((PreferenceScope) getForm().getControl(getScopeId(), PreferenceScope.class)).getContext();
   }

   /**
    * gets the name label object for this preference
    * @return the label control in the GUI holding the preference name
    */
   public Label getNameLabel()
   {
      // The label name is derived from the preference id the same way the page names its controls,
      // so both must use getControlName for the lookup to find the same control.
      return (Label) getForm().getControl(getControlName(getPreferenceId(), "_lblName"), Label.class);
   }

   /**
    * gets the value control for this preference
    * @return the value control in the GUI holding the preference value
    */
   public Control getValueControl()
   {
      return getForm().getControl(getControlName(getPreferenceId(), "_ctlValue"));
   }

   /**
    * gets the description label object for this preference
    * @return the label control in the GUI holding the preference description
    */
   public Label getDescriptionLabel()
   {
      return (Label) getForm().getControl(getControlName(getPreferenceId(), "_lblDescription"), Label.class);
   }

   /**
    * converts the input strings to valid control names
    * @param strPreferenceId the preference id of the respective preference
    * @param strControl the control suffix. If it is null or empty, the converted
    * strPreferenceId alone will be the name.
    * @return the name that was created using the supplied values
    */
   public static String getControlName(String strPreferenceId, String strControl)
   {
      String strName = null;

      // Dots and colons become underscores, so "a.b:c" with suffix "_lblName" gives
      // "a_b_c_lblName". Ids that differ only in those characters map to the same control name. A
      // null preference id throws here.
      if (strControl != null && strControl.length() > 0)
         strName = strPreferenceId.replace('.', '_').replace(':', '_') + strControl;
      else
         strName = strPreferenceId.replace('.', '_').replace(':', '_');
      return strName;
   }

   /**
    * Tries to find the responsible type handler module and calls that module's
    * isSelectionValid method, returning false if either the type handler module
    * is not found or if it does not accept this preference's selection.
    * @return true if everything checks out, false if not.
    */
   public boolean isSelectionValid()
   {
      IPreferenceTypeHandler preferenceTypeHandler = null;
      boolean blnIsValid = false;

      // With no type read, there is no handler to consult, so the selection counts as invalid
      // rather than valid.
      if (m_strType != null)
      {
         preferenceTypeHandler = PreferenceHandlerFactory.getTypeHandler(m_strType, m_strDisplayHint);

         if (null != preferenceTypeHandler)
         {
            blnIsValid = preferenceTypeHandler.isSelectionValid(this, m_elemPreference);
         }
      }
      return blnIsValid;
   }

   /**
    * saves this single preference through its type handler, if the value control
    * has changed and the selection is valid.
    */
   public void savePreference()
   {
      // Unchanged values are skipped, so nothing is written to the scope unless the user edited
      // this preference.
      if (getValueControl().hasChanged())
      {
         if (isSelectionValid())
         {
            try
            {
               IPreferenceTypeHandler preferenceTypeHandler = null;
               // determine preference type handler
               preferenceTypeHandler = PreferenceHandlerFactory.getTypeHandler(m_strType, m_strDisplayHint);
               PreferenceScope prefScope = (PreferenceScope) getForm().getControl(getScopeId(), PreferenceScope.class);

               if (preferenceTypeHandler != null && prefScope != null)
                  preferenceTypeHandler.savePreference(this, prefScope.getScope());
            }
            catch (EnvironmentPreferenceException ex)
            {
               // Write failures are rethrown unchecked, and the message carries the preference id,
               // the component id and the cause.
               throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFWRITE_ERROR",
                  new String[] { getPreferenceId(), getComponentId(), ex.getMessage()}, LocaleService.getLocale()));
            }
         }
      }
   }

   /**
    * returns the key, which is almost the same as the preference id. If the defining scope is
    * EnvironmentConfigScope.PORTLET, then a key containing the component id is built.
    *
    * @return the preference key
    */
   public String getPreferenceKey()
   {
      return getPreferenceKey(getPreferenceId());
   }

   public String getPreferenceKey(String preferenceId)
   {
      String prefKey = preferenceId;
      PreferenceScope prefScope = (PreferenceScope) getForm().getControl(getScopeId(), PreferenceScope.class);

      // Only the portlet scope qualifies the key with the component and its primary element scope;
      // every other scope uses the bare preference id as the key.
      if (prefScope.getScope() == EnvironmentConfigScope.PORTLET)
         prefKey = PreferenceUtil.getComponentPreferenceKey(preferenceId,
                                                            prefScope.getComponentId(),
                                                            prefScope.getPrimaryElementScope());
      return prefKey;
   }

   /**
    * Returns the type of this preference as defined in the config file as it is used internally by the
    * type handler modules that are required to store the preference value.<br><br>
    * Note: custom type handlers can be registered with the PreferenceHandlerFactory.
    * @return the type
    * @see com.seldevia.web.formext.control.preference.preferencehandlers
    */
   String getType()
   {
      return m_strType;
   }

   /**
    * Returns the display hint of this preference as found in the current config file in memory.
    * @return the hint or null if no hint was found
    */
   String getDisplayHint()
   {
      return m_strDisplayHint;
   }

   /**
    * Returns the ArrayList containing all validators supplied by the type handler
    * for this preference.
    * @return the array of validators for this preference (if any)
    */
   ArrayList getValidators()
   {
      return m_arrValidators;
   }

   /**
    * Returns the alignment position of the name label, which can be either "left" or "right".
    * The default is "right".
    * @return one of the valid strings "left" or "right"
    */
   String getPosition()
   {
      return m_strPosition;
   }

   /**
    * Returns the value of the preference's inherits element, or null if there is none.
    */
   String getInherits()
   {
      return m_strInherits;
   }

   /**
    * read the preference definition through the PreferenceScope control, initialize the
    * name and description labels and let the type handler initialize the preference.
    */
   private void readPreference()
   {
      try
      {
         // each preference must have an id
         if (getPreferenceId() == null || getPreferenceId().length() < 1)
            throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_PREFID_ERROR", LocaleService.getLocale()));
         // look up the preference definition through the scope control
         PreferenceScope prefScope = (PreferenceScope) getForm().getControl(getScopeId(), PreferenceScope.class);
         // A null result here is reported below as a missing preference definition, not as a null
         // pointer.
         m_elemPreference = prefScope.getPreference(m_strPreferenceId);

         IPreferenceTypeHandler preferenceTypeHandler = null;
         IConfigElement elem = null;

         if (m_elemPreference != null)
         {
            // get the Preference's type
            elem = m_elemPreference.getChildElement("type");
            // A type is mandatory because the handler lookup is keyed on it; without one no
            // handler could ever be chosen.
            if (elem != null)
            {
               m_strType = elem.getValue();
            }
            else
               throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_TYPEMISSING_ERROR",
               new String[] { getPreferenceId(), getComponentId()}, LocaleService.getLocale()));
            // get the Preference's display hint
            elem = m_elemPreference.getChildElement("display_hint");
            // A missing display hint leaves the field null, which selects the handler registered
            // for the type alone.
            if (elem != null)
            {
               m_strDisplayHint = elem.getValue();
            }
            // find <label> and <description> child nodes
            initNameLabelAndDescription();
            // read the label position
            elem = m_elemPreference.getChildElement("position");
            if (elem != null)
            {
               String strPosition = elem.getValue();
               // Any value other than exactly "left" or "right" is ignored and the default of
               // "right" is kept. Matching is case-sensitive.
               if (strPosition.equals("left") || strPosition.equals("right"))
                  m_strPosition = strPosition;
            }

            elem = m_elemPreference.getChildElement("inherits");
            if (elem != null)
            {
               String strInherits = elem.getValue();
               m_strInherits = strInherits;
            }

            // determine preference type handler
            preferenceTypeHandler = PreferenceHandlerFactory.getTypeHandler(m_strType, m_strDisplayHint);
            if (preferenceTypeHandler != null)
            {
               // The handler gets the save scope so it can load the current value from the same
               // scope that savePreference later writes to.
               preferenceTypeHandler.initialize(this, m_elemPreference, prefScope.getScope());
               m_arrValidators = preferenceTypeHandler.getValidatorControls(this, m_elemPreference);
            }
            else
            {
               // No handler means the type/hint pair was not registered; this always throws, so
               // the read never completes with a null validator list from that path.
               handleInvalidTypeHintCombination();
            }
         }
         else
            throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_ELEMPREF_ERROR",
               new String[] { getPreferenceId(), getComponentId()}, LocaleService.getLocale()));
      }
      catch (NumberFormatException e)
      {
         throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_INTFORMAT_ERROR",
            new String[] { getPreferenceId(), getComponentId(), "int"}, LocaleService.getLocale()));
      }
   }

   private void initNameLabelAndDescription()
   {
      IConfigElement elemLabel = m_elemPreference.getChildElement("label");
      IConfigElement elemDescription = null;

      if (elemLabel != null)
      {
         // The description is only read when a label exists; it is optional, while the label is
         // required.
         elemDescription = m_elemPreference.getChildElement("description");
         getNameLabel().setLabel(elemLabel.getValue());
         getNameLabel().setToolTip(elemLabel.getValue());
         if (elemDescription != null)
         {
            getDescriptionLabel().setLabel(elemDescription.getValue());
            getDescriptionLabel().setToolTip(elemDescription.getValue());
         }
      }
      else
         throw new WrapperRuntimeException(m_resourceBundle.getString("MSG_LABELMISSING_ERROR",
            new String[] { getPreferenceId(), getComponentId()}, LocaleService.getLocale()));
   }

   private void handleInvalidTypeHintCombination()
   {
      String errMsg = null;

      // This tells an unknown type apart from a known type with an unregistered hint, so the
      // message lists whichever set of valid values applies.
      if (!PreferenceHandlerFactory.getTypes().contains(m_strType))
      {
         String validTypes = ArrayListToString(PreferenceHandlerFactory.getTypes());
         errMsg = m_resourceBundle.getString("MSG_TYPE_ERROR",
                                             new String[] { m_strType, getPreferenceId(), getComponentId(), validTypes},
                                             LocaleService.getLocale());
      }
      else
      {
         String validHints = ArrayListToString(PreferenceHandlerFactory.getHints());
         errMsg = m_resourceBundle.getString("MSG_HINT_ERROR",
                                             new String[] { m_strDisplayHint, getPreferenceId(), getComponentId(), validHints},
                                             LocaleService.getLocale());
      }
      throw new WrapperRuntimeException(errMsg);
   }

   /**
    * This joins the items with ", ", so ["int", "string"] gives "int, string". An empty list
    * returns null rather than "".
    */
   private String ArrayListToString(ArrayList list)
   {

      String outputString = null;
      if (list.size() > 0)
      {
         Iterator iter = list.iterator();

         StringBuffer strbuf = new StringBuffer(64);
         strbuf.append((String) iter.next());
         while (iter.hasNext())
         {
            strbuf.append(", ");
            strbuf.append((String) iter.next());
         }
         outputString = strbuf.toString();
      }

      return outputString;
   }
}
