package com.seldevia.web.formext.control.preference;

import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.DropDownListIntHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.DropDownListStringHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.HiddenIntHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.HiddenStringHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.IPreferenceTypeHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.ListBoxIntHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.ListBoxStringHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.PasswordIntHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.PasswordStringHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.SimpleBooleanHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.SimpleIntHandler;
import com.seldevia.web.formext.control.preference.preferencehandlers.SimpleStringHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class abstracts the usage of the type handlers in respect to extensibility.
 * Built in type handlers are automatically registered here. Additional handlers can be registered
 * to be able to handle any number of types and display hints.
 */
public class PreferenceHandlerFactory implements IPreferenceData
{
   /**
    * Keys are the type alone or "type\nhint", so a hint-less registration never collides with one
    * that has a hint.
    */
   private static final HashMap m_hashHandlers = new HashMap();
   private static final ArrayList m_arrTypes = new ArrayList();
   private static final ArrayList m_arrHints = new ArrayList();

   /**
    * Registers the built-in type handlers.
    */
   static
   {
      // Built-ins are registered during class loading, so they are always present before any
      // lookup, and custom registrations made later can override them.
      PreferenceHandlerFactory.registerTypeHandler("int", null, new SimpleIntHandler());
      PreferenceHandlerFactory.registerTypeHandler("boolean", null, new SimpleBooleanHandler());
      PreferenceHandlerFactory.registerTypeHandler("string", null, new SimpleStringHandler());
      PreferenceHandlerFactory.registerTypeHandler("int", "password", new PasswordIntHandler());
      PreferenceHandlerFactory.registerTypeHandler("string", "password", new PasswordStringHandler());
      PreferenceHandlerFactory.registerTypeHandler("int", "dropdownlist", new DropDownListIntHandler());
      PreferenceHandlerFactory.registerTypeHandler("string", "dropdownlist", new DropDownListStringHandler());
      PreferenceHandlerFactory.registerTypeHandler("int", "listbox", new ListBoxIntHandler());
      PreferenceHandlerFactory.registerTypeHandler("string", "listbox", new ListBoxStringHandler());
      PreferenceHandlerFactory.registerTypeHandler("int", "hidden", new HiddenIntHandler());
      PreferenceHandlerFactory.registerTypeHandler("string", "hidden", new HiddenStringHandler());
      // "columnlist" is registered both with no hint and with "hidden", and both entries use
      // separate instances of the same handler class.
      PreferenceHandlerFactory.registerTypeHandler("columnlist", null, new ColumnListHandler());
      PreferenceHandlerFactory.registerTypeHandler("columnlist", "hidden", new ColumnListHandler());
   }

   /**
    * get back the handler which is capable of handling this specific combination of preference type
    * and display hint.
    * If the requested type/hint combination is not registered, this call will return <code>null</code>.
    * @param strType The preference type
    * @param strDisplayHint The preference display style
    * @return <code>null</code> if no handler exists, else the IPreferenceTypeHandler if found
    */
   public synchronized static IPreferenceTypeHandler getTypeHandler(String strType, String strDisplayHint)
   {
      IPreferenceTypeHandler preferenceTypeHandler = null;

      // A null hint looks up the type-only entry; there is no fallback from an unknown hint to the
      // type alone.
      if (strDisplayHint == null)
         preferenceTypeHandler = (IPreferenceTypeHandler) m_hashHandlers.get(strType);
      else
         preferenceTypeHandler = (IPreferenceTypeHandler) m_hashHandlers.get(strType + '\n' + strDisplayHint);

      return preferenceTypeHandler;
   }

   /**
    * register the specified handler implementation of IPreferenceTypeHandler for the specified combination of
    * type and display hint. If there is another module registered at this time, the new module will
    * overwrite that existing one without further notice.<br>
    * Types and hints will be added to the respective lists in the factory object if they weren't already there.
    *
    * @param strType The preference type
    * @param strDisplayHint the preference display style
    * @param typeHandler The typehandler to be registered for these specific parameters
    */
   public synchronized static void registerTypeHandler(String strType,
                                                       String strDisplayHint,
                                                       IPreferenceTypeHandler typeHandler)
   {
      // put this new type and hint in the handler map
      if (strDisplayHint == null)
         m_hashHandlers.put(strType, typeHandler);
      else
         m_hashHandlers.put(strType + '\n' + strDisplayHint, typeHandler);

      // add this type and hint to the tracking lists
      if (!m_arrTypes.contains(strType))
         m_arrTypes.add(strType);
      // The tracking lists only ever grow, so types and hints stay listed even if their handlers
      // are overwritten.
      if ((strDisplayHint != null) && (!m_arrHints.contains(strDisplayHint)))
         m_arrHints.add(strDisplayHint);
   }

   /**
    * Gets the list of all registered preference types.
    * @return a list of strings, each one a preference type
    */
   public static ArrayList getTypes()
   {
      // This returns the live list without synchronization, so callers that modify it change what
      // the factory reports as valid.
      return PreferenceHandlerFactory.m_arrTypes;
   }

   /**
    * Gets the list of all registered display hints.
    * @return a list of strings, each one a preference display_hint style
    */
   public static ArrayList getHints()
   {
      return PreferenceHandlerFactory.m_arrHints;
   }
}
