/*
 * Holds shared constants: three layout type codes and the literal CSS class names for labels,
 * groups, repeats, selection states, alerts and control wrappers. The class-name constants are
 * grouped by the headings WDK, group and repeat, followed by names shared across styles, and each
 * value is the exact class string a user of the constant gets.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

public interface IXFormsDefaultCssProperties {
    
    /**
     * The layout type codes are distinct ints, 0 for no layout, 1 for absolute and 2 for relative,
     * so they can be compared with ==.
     */
    public static final int LAYOUT_TYPE_NO_LAYOUT = 0;    
    public static final int LAYOUT_TYPE_ABSOLUTE = 1;    
    public static final int LAYOUT_TYPE_RELATIVE = 2;

    //WDK
    public static final String CSS_CLASS_WDK_FIELDLABEL               = "fieldlabel";
    /**
     * The WDK label, pager and required-asterisk classes keep their camel-case spelling, such as
     * "defaultlabelStyle", so the strings must match exactly.
     */
    public static final String CSS_CLASS_WDK_DEFAULTLABELSTYLE        = "defaultlabelStyle";
    public static final String CSS_CLASS_WDK_SHORTFIELDLABEL          = "shortfieldlabel";
    public static final String CSS_CLASS_WDK_LISTLABEL                = "listlabel";
    public static final String CSS_CLASS_WDK_PAGERBACKGROUND          = "pagerBackground";
    public static final String CSS_CLASS_WDK_REQUIREDFIELDASTERISK    = "requiredFieldAsterisk";

    //Xforms  GROUP
    public static final String CSS_CLASS_XFORMS_GROUP_LABEL   = "group-label";
    /**
     * Full, compact and minimal groups each have a container, label, control and
     * minimal-column-size class built as style prefix plus suffix, for example
     * "compact-group-ctrl".
     */
    public static final String CSS_CLASS_XFORMS_FULL_GROUP    = "full-group";
    public static final String CSS_CLASS_XFORMS_FULL_GROUP_LABEL    = "full-group-label";
    public static final String CSS_CLASS_XFORMS_FULL_GROUP_CTRL    = "full-group-ctrl";    
    public static final String CSS_CLASS_XFORMS_FULL_GROUP_MINIMAL_COLUMN_SIZE    = "full-group-minimal-column-size";

     public static final String CSS_CLASS_XFORMS_COMPACT_GROUP   = "compact-group";
    public static final String CSS_CLASS_XFORMS_COMPACT_GROUP_LABEL   = "compact-group-label";
    public static final String CSS_CLASS_XFORMS_COMPACT_GROUP_CTRL   = "compact-group-ctrl";     
    public static final String CSS_CLASS_XFORMS_COMPACT_GROUP_MINIMAL_COLUMN_SIZE    = "compact-group-minimal-column-size"; 
    
    public static final String CSS_CLASS_XFORMS_MINIMAL_GROUP   = "minimal-group";
    public static final String CSS_CLASS_XFORMS_MINIMAL_GROUP_LABEL   = "minimal-group-label"; 
    public static final String CSS_CLASS_XFORMS_MINIMAL_GROUP_CTRL   = "minimal-group-ctrl";
    /**
     * Only the minimal group has the extra "-single-right" label and control variants.
     */
    public static final String CSS_CLASS_XFORMS_MINIMAL_GROUP_LABEL_SINGLE_RIGHT   = "minimal-group-label-single-right";
    public static final String CSS_CLASS_XFORMS_MINIMAL_GROUP_CTRL_SINGLE_RIGHT   = "minimal-group-ctrl-single-right";    
    public static final String CSS_CLASS_XFORMS_MINIMAL_GROUP_MINIMAL_COLUMN_SIZE   = "minimal-group-minimal-column-size"; 

    
    //xforms REPEAT
    public static final String CSS_CLASS_XFORMS_MINIMAL_REPEAT   = "minimal-repeat";     
    /**
     * The minimal repeat has its own selector, selected and deselected classes, separate from the
     * unprefixed ones below.
     */
    public static final String CSS_CLASS_XFORMS_MINIMAL_REPEAT_LABEL   = "minimal-repeat-label"; 
    public static final String CSS_CLASS_XFORMS_MINIMAL_REPEAT_CTRL   = "minimal-repeat-ctrl";    
    public static final String CSS_CLASS_XFORMS_MINIMAL_REPEAT_SELECTOR   = "minimal-repeat-selector";
    public static final String CSS_CLASS_XFORMS_MINIMAL_REPEAT_SELECTED   = "minimal-repeat-selected"; 
    public static final String CSS_CLASS_XFORMS_MINIMAL_REPEAT_DESELECTED   = "minimal-repeat-deselected";     
   
    /**
     * The compact repeat has container, label and control classes, while the full repeat has only
     * container and label classes.
     */
    public static final String CSS_CLASS_XFORMS_COMPACT_REPEAT   = "compact-repeat";     
    public static final String CSS_CLASS_XFORMS_COMPACT_REPEAT_LABEL   = "compact-repeat-label"; 
    public static final String CSS_CLASS_XFORMS_COMPACT_REPEAT_CTRL   = "compact-repeat-ctrl";
    public static final String CSS_CLASS_XFORMS_FULL_REPEAT   = "full-repeat";     
    public static final String CSS_CLASS_XFORMS_FULL_REPEAT_LABEL   = "full-repeat-label";     



    /**
     * These selection, selector and cell classes carry no style prefix, unlike the minimal-repeat
     * ones above.
     */
    public static final String CSS_CLASS_XFORMS_REPEAT_SELECTED   = "repeat-selected"; 
    public static final String CSS_CLASS_XFORMS_REPEAT_DESELECTED   = "repeat-deselected"; 
    public static final String CSS_CLASS_XFORMS_REPEAT_SELECTOR   = "repeat-selector";
    public static final String CSS_CLASS_XFORMS_SELECTOR_CELL     = "selector-cell";
     /**
      * The alert, alert message and control wrapper classes are likewise unprefixed.
      */
     public static final String CSS_CLASS_XFORMS_ALERT      = "alert";
    public static final String CSS_CLASS_XFORMS_ALERT_MESSAGE      = "alert-message";
    public static final String CSS_CLASS_XFORMS_CONTROL_WRAPPER   = "ctrl-wrapper";   
}
