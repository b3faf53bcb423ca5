/*
 * Holds the shared string constants for preference handling: suffixes, message keys, element and
 * attribute names of the preference configuration, value types, display hints, positions and
 * column list argument names. It also holds one resource bundle instance. Every field is
 * implicitly public, static and final, so any class that implements or refers to the interface
 * sees the same values and the same bundle object.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.nls.NlsResourceBundle;

/**
 * Constants shared by the preference controls and tags.
 */
public interface IPreferenceData
{
    /**
     * These six values each begin with an underscore and are mixed-case or lower-case, unlike the
     * upper-case message keys further down.
     */
    public static final String LBL_NAME                    = "_lblName";
    public static final String CTL_VALUE                   = "_ctlValue";
    public static final String LBL_DESCRIPTION             = "_lblDescription";
    public static final String LBL_INT_VALIDATOR           = "_intvalidator";
    public static final String LBL_LOWEREND_VALIDATOR      = "_lowerendvalidator";
    public static final String LBL_UPPEREND_VALIDATOR      = "_upperendvalidator";

    /**
     * The bundle is built once, when the interface is first initialized, and every implementer
     * shares that single object. Its base name is fully qualified and sits in this same package.
     */
    public static final NlsResourceBundle   m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.preference.PreferenceNlsProp");

    // Preference data structure warnings
    public static final String MSG_PREFID_ERROR                     = "MSG_PREFID_ERROR";
    /**
     * Each message key's string equals its constant's name, for example MSG_TYPE_ERROR holds
     * "MSG_TYPE_ERROR". Renaming the Java constant alone leaves the string unchanged, but editing
     * the string changes the key itself.
     */
    public static final String MSG_ELEMPREF_ERROR                   = "MSG_ELEMPREF_ERROR";
    public static final String MSG_LABELMISSING_ERROR               = "MSG_LABELMISSING_ERROR";
    public static final String MSG_TYPEMISSING_ERROR                = "MSG_TYPEMISSING_ERROR";
    public static final String MSG_TYPE_ERROR                       = "MSG_TYPE_ERROR";
    public static final String MSG_HINT_ERROR                       = "MSG_HINT_ERROR";
    public static final String MSG_LIMIT_ERROR                      = "MSG_LIMIT_ERROR";
    public static final String MSG_ELEMENTSMISSING_ERROR            = "MSG_ELEMENTSMISSING_ERROR";
    public static final String MSG_INTFORMAT_ERROR                  = "MSG_INTFORMAT_ERROR";
    public static final String MSG_BOOLEANFORMAT_ERROR              = "MSG_BOOLEANFORMAT_ERROR";
    public static final String MSG_LISTBOXSIZE_ERROR                = "MSG_LISTBOXSIZE_ERROR";
    public static final String MSG_PREFREAD_ERROR                   = "MSG_PREFREAD_ERROR";
    public static final String MSG_PREFWRITE_ERROR                  = "MSG_PREFWRITE_ERROR";

    // Other messages
    public static final String MSG_TRUE                             = "MSG_TRUE";
    public static final String MSG_EDIT                             = "MSG_EDIT";
    public static final String MSG_COLUMNS                          = "MSG_COLUMNS";
    public static final String MSG_INHERIT                          = "MSG_INHERIT";

    // Validator errors
    public static final String VALIDATOR_INTFORMAT_ERROR            = "VALIDATOR_INTFORMAT_ERROR";
    public static final String VALIDATOR_INTLOWEREND_ERROR          = "VALIDATOR_INTLOWEREND_ERROR";
    public static final String VALIDATOR_INTUPPEREND_ERROR          = "VALIDATOR_INTUPPEREND_ERROR";

    // Preference Config Tag or xml elements
    public static final String PREF_LABEL                  = "label";
    public static final String PREF_NLSID                  = "nlsid";
    public static final String PREF_DESCRIPTION            = "description";
    public static final String PREF_TYPE                   = "type";
    public static final String PREF_VALUE                  = "value";
    public static final String ATTR_ID                     = "id";
    public static final String ATTR_DISABLED               = "disabled";
    public static final String PREF_DISPLAYHINT            = "display_hint";
    public static final String PREF_VISIBLE                = "visible";
    public static final String PREF_LISTBOXSIZE            = "listbox_size";
    public static final String PREF_CONSTRAINTS            = "constraints";
    public static final String PREF_ELEMENT                = "element";
    public static final String ATTR_ELEMENT_VALUE          = "value";
    public static final String PREF_LOWEREND               = "lowerend";
    public static final String PREF_UPPEREND               = "upperend";
    public static final String PREF_POSITION               = "position";
    public static final String PREF_INHERITS               = "inherits";
    public static final String PREF_COLUMNLABEL            = "columnlabel";
    public static final String PREF_ENABLEORDERING         = "enableordering";

    // Types
    public static final String TYPE_BOOLEAN                = "boolean";
    public static final String TYPE_INT                    = "int";
    public static final String TYPE_STRING                 = "string";

    // Display hints
    public static final String HINT_DROPDOWNLIST              = "dropdownlist";
    public static final String HINT_LISTBOX                   = "listbox";
    public static final String HINT_MULTISELECTLISTBOX        = "multiselectlistbox";
    public static final String HINT_PASSWORD                  = "password";
    public static final String HINT_HIDDEN                    = "hidden";

    /**
     * TYPE_COLUMNLIST is a fourth type value declared outside the group of three above.
     */
    public static final String TYPE_COLUMNLIST             = "columnlist";  
    public static final String PREF_EDITCOMPONENT          = "editcomponent";
    public static final String PREF_EDITCONTAINER          = "editcontainer";
    public static final String PREF_DISPLAYDOCBASETYPES    = "display_docbase_types";
    public static final String PREF_DOCBASETYPE            = "docbase_type";
    public static final String PREF_DOCBASETYPEVALUE       = "value";
    public static final String PREF_DOCBASETYPELABEL       = "label";
    public static final String PREF_SHOWREPEATINGATTRS     = "show_repeating_attributes";
    
    
    
    // Position
    static public final String POSITION_LEFT               = "left";
    /**
     * The two positions are plain lower-case words.
     */
    static public final String POSITION_RIGHT              = "right";

    
    // Listbox values
    static final int           LISTBOX_DEFAULT_SIZE        = 5;
    
    /**
     * POSITION_DEFAULT is a compile-time constant equal to POSITION_RIGHT, that is "right". Java
     * inlines such strings into the classes that use them, so a changed value only reaches those
     * classes once they are recompiled.
     */
    public static final String POSITION_DEFAULT            = POSITION_RIGHT;

    // ColumnList args
    public static final String ARG_DISPLAYTITLE                    = "displaytitle";
    public static final String ARG_DOCBASETYPES                    = "docbaseTypes";
    public static final String ARG_SHOW_REPEATING_ATTRS            = "showRepeatingAttributes";
    public static final String ATTR_LABEL                          = "label";
    public static final String ARG_ENABLE_ORDERING                 = "enableOrdering";
    /**
     * INHERITS_REF differs from PREF_INHERITS only by its trailing colon, so "inherits" does not
     * equal "inherits:" and the two cannot be swapped.
     */
    public static final String INHERITS_REF                        = "inherits:";
}
