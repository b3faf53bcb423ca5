/*
 * Holds public static boolean switches, one per area of the form extension layer, that code checks
 * before writing diagnostic output through the inherited println. Each starts false as an
 * uninitialized static field, so tracing for an area stays off until something assigns true to its
 * switch.
 */
package com.seldevia.web.formext;

public class Trace extends com.seldevia.web.common.Trace
{
     public static boolean CACHE;

     public static boolean CONFIGSERVICE;

     public static boolean CONFIGTHEMERESOLVER;

    /**
     * The action dispatcher servlet checks this switch before logging request URLs and the start
     * and end of each request; runtime exceptions are logged even when it is false.
     */
    public static boolean ACTIONSERVICE;

    public static boolean PREFERENCES;

    public static boolean COMPONENT;

    public static boolean SESSION;

    public static boolean SESSIONHANDLE;

    public static boolean SESSIONREFCOUNT;

    public static boolean CLIPBOARD;

    public static boolean ROLESERVICE;

    public static boolean ROLEPRECONDITION;

    public static boolean FOLDERUTIL;

    public static boolean DOCBASEATTR;

    public static boolean DOCBASEATTRLIST;

    public static boolean DOCBASESCOPECONFIGSERVICE;
    
    public static boolean COMBOCONTAINER;
    
    public static boolean VDMTREEGRID;
    
    public static boolean SESSIONTIMEOUTCONTROL;
    
    public static boolean FRAGMENTBUNDLESERVICE;
    
    public static boolean CLIENTDOCBASE;
    
    public static boolean CLIENTSESSIONSTATE;

    public static boolean PERSISTENTOBJECTCACHE;

    public static boolean CLIENTENV;

    public static boolean CONFIGMODIFICATION;
    
    public static boolean PERMISSIONS;
    
    public static boolean IRMSERVICE;
}
