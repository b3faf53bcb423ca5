/*
 * An applet that reports whether content transfer components can be loaded, both as booleans and
 * as "true"/"false" strings. The install checks run only on the Microsoft VM; on any other VM both
 * report installed. A full install means the link detector class loads. A light install means
 * ShowVersionApplet can be created through reflection and returns a non-null version.
 */
package com.seldevia.web.applet.clientdetect;

import java.applet.Applet;
import java.lang.reflect.Method;

public class CheckContentXferInstall extends Applet{
    public boolean isFullInstalled(){
        // Defaults to true so non-Microsoft VMs always report installed.
        boolean installed = true;
        boolean isMsVm = com.seldevia.web.applet.clientdetect.CheckVM.isMicrosoftVm();
        if ( isMsVm ) {
            try {
                Class clazz = Class.forName( "com.seldevia.web.contentxfer_5_2_5.applet.linkdetector.LinkDetectorApplet" );
                installed = ( clazz != null );
            }catch(Throwable e){
                //any exception is to be interpreted as 'is not installed'
                installed = false;
            }
        }
        return installed;
    }

    public String getIsFullInstalled(){
        return String.valueOf( isFullInstalled() );
    }

    public boolean isLightInstalled(){
        boolean installed = true;
        boolean isMsVm = com.seldevia.web.applet.clientdetect.CheckVM.isMicrosoftVm();
        if ( isMsVm ) {
            installed = ( readContentXferVersionInIE() != null );
        }
        return installed;
    }

    public String getIsLightInstalled(){
        return String.valueOf( isLightInstalled() );
    }

    /**
     * Unlike the install checks, this runs on every VM and returns "" when no version can be read.
     */
    public String getVersion(){
        String version = readContentXferVersionInIE();
        if ( version == null ) {
            return "";
        }
        return ( version );
    }

    private String readContentXferVersionInIE(){
        String version = null;

        // Any failure yields null: class not found, no public no-arg getVersion, a non-String
        // result, or any other Throwable.
        try {
             Class clazz = Class.forName( "com.seldevia.web.contentxfer_5_2_5.applet.ShowVersionApplet" );
             if ( clazz != null ) {
                 Object showVersionApplet = clazz.newInstance();
                 Method getVersion = clazz.getMethod( "getVersion", null );
                 getVersion.invoke( showVersionApplet, null );
                 version = (String)getVersion.invoke( showVersionApplet, null );
             }
        }catch(Throwable e){
            //any exception is to be interpreted as 'is not installed'
        }

        return version;
    }
}
