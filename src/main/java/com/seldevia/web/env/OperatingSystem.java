/*
 * Classifies operating system names as Unix, Windows or Mac from the resource bundle
 * com.seldevia.web.env.OperatingSystem. The static initializer loads the bundle once, and
 * initialiseOperatingSystems sorts its numbered entries into three name arrays. type then matches
 * a name against those arrays and returns one of the OS_ codes.
 */
package com.seldevia.web.env;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class OperatingSystem 
{
    private        static final String    OS = "os";
    private        static final String    OS_TYPE = "type";
    private        static final String    SEPARATOR = ".";

    private static final String OS_TYPE_UNIX = "unix";
    private static final String OS_TYPE_WINDOWS = "windows";
    private static final String OS_TYPE_MAC = "mac";
    
    public static final int OS_UNIX = 1;
    public static final int OS_WINDOWS = 2;
    public static final int OS_MAC = 3;
    
    /**
     * Stays null when the bundle cannot be found; in that case the name arrays are never built.
     */
    private static ResourceBundle s_osprops = null;
    private static String[] s_unixos = null;
    private static String[] s_windowsos = null;
    private static String[] s_macos = null;

    static
    {
        if (s_osprops == null)
        {
            try
            {
                s_osprops = ResourceBundle.getBundle("com.seldevia.web.env.OperatingSystem");
                synchronized(s_osprops)
                {
                    initialiseOperatingSystems(s_osprops);
                }
            }
            catch (MissingResourceException e) { }
        }
    }
 
    /**
     * Prints the os.name system property, the platform name this JVM reports.
     */
    public static void main(String[] args)
    {
        System.out.println("Operating System: " + System.getProperty("os.name"));
    }
    
    /**
     * Compares case-insensitively against the Unix, Windows and Mac names, in that order, and
     * stops at the first match; returns 0 when nothing matches. For example, a name listed with
     * type unix returns OS_UNIX, which is 1.
     */
    public static int type(String os)
    {
        int onType = 0;

        for ( int i = 0; i < s_unixos.length && onType == 0; i++ )
        {
            if ( s_unixos[i].equalsIgnoreCase(os) )
                onType = OS_UNIX;
        }

        for ( int i = 0; i < s_windowsos.length && onType == 0; i++ )
        {
            if ( s_windowsos[i].equalsIgnoreCase(os) )
                onType = OS_WINDOWS;
        }

        for ( int i = 0; i < s_macos.length && onType == 0; i++ )
        {
            if ( s_macos[i].equalsIgnoreCase(os) )
                onType = OS_MAC;
        }
        
        return onType;
    }
   
    private static void initialiseOperatingSystems(ResourceBundle bundle)
    {
        List os_unixos = new ArrayList();
        List os_windowsos = new ArrayList();
        List os_macos = new ArrayList();
        
        int i = 1;
        String current = null;
        String osType = null;

        try
        {
            // reads os.1, os.2, ... until a key is missing
            while( (current = bundle.getString(OS + SEPARATOR + i)) != null )
            {
                // A missing type key for an index throws and ends the whole loop, as a missing
                // name key does.
                osType = bundle.getString(OS + SEPARATOR + i + SEPARATOR + OS_TYPE);

                // Entries with an empty name or type are logged and skipped; a type other than
                // unix, windows or mac is dropped without a log.
                if ( current.length() > 0 && osType != null && osType.length() > 0 )
                {
                    if ( osType.equalsIgnoreCase(OS_TYPE_UNIX) )
                    {
                        os_unixos.add(current);
                    }
                    else if ( osType.equalsIgnoreCase(OS_TYPE_WINDOWS) )
                    {
                        os_windowsos.add(current);
                    }
                    else if ( osType.equalsIgnoreCase(OS_TYPE_MAC) )
                    {
                        os_macos.add(current);
                    }
                }
                else
                {
                    Trace.println("Incomplete os definition found at index " + i + ".  Not added to OperatingSystem list");
                }
                
                i++;
            }
        }
        catch (MissingResourceException e)
        {
        }
       
        // The arrays are built even when the loop ends at the first index, in which case they are
        // empty.
        s_unixos = (String[]) os_unixos.toArray(new String[os_unixos.size()]);
        s_windowsos = (String[]) os_windowsos.toArray(new String[os_windowsos.size()]);
        s_macos = (String[]) os_macos.toArray(new String[os_macos.size()]);
    }
}
