/*
 * Decides the Mac OS name once per session for a Mac client and stores it through
 * MacClientDetector. For Netscape and Safari, the name follows the platform reported by the client
 * info. Other browsers take it from an "os.name" request parameter. When that parameter is absent,
 * a hidden detector applet is written instead, and it is given the current page URL as NEXT_URL
 * with target _self. Non-Mac clients, and sessions that already hold a name, produce no output and
 * no change.
 */
package com.seldevia.web.form.control.clientdetect;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Tag that detects the Mac OS version of the client and stores it in the session.
 */
public class MacClientDetectorTag extends ControlTag {
    protected Class getControlClass() {
        return MacClientDetector.class;
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException {
        HttpServletRequest request =
            (HttpServletRequest) pageContext.getRequest();
        ClientInfo client = ClientInfoService.getInfo();
        if( client.isPlatform(ClientInfo.MACOS) &&
            !MacClientDetector.isMacOsNameDetected() ) {

            // For Netscape and Safari the platform reported by the client info is used;
            // other browsers get the OS name from a detector applet.
            if( client.isBrowser( ClientInfo.NETSCAPE ) ||
                client.isBrowser( ClientInfo.SAFARI ) ) {
                if( client.isPlatform(ClientInfo.MACOS_X) ) {
                    MacClientDetector.setMacOsName(
                        MacClientDetector.MAC_OSX );
                } else {
                    MacClientDetector.setMacOsName(
                        MacClientDetector.MAC_OS9 );
                }
            } else {
                String macosStr = request.getParameter("os.name");
                // A missing parameter and the literal text "null" both count as empty, and in
                // either case the detector applet is rendered.
                boolean bIsEmpty = (macosStr != null && ! macosStr.equals("null")) ? false:true;
                if( bIsEmpty ) {
                    renderAppletTag( out );
                } else {
                    macosStr = macosStr.toLowerCase();
                    // The test is case-insensitive. "Mac OS X" lowercases to "mac os x", which
                    // contains both "mac" and "x", so it becomes MAC_OSX. "Mac OS" has no "x" and
                    // falls to MAC_OS9, as does any value without "mac".
                    if( ((macosStr.indexOf("mac") != -1) && (macosStr.indexOf("x") != -1)) ) {
                        MacClientDetector.setMacOsName(
                            MacClientDetector.MAC_OSX );
                    } else {
                        MacClientDetector.setMacOsName(
                            MacClientDetector.MAC_OS9 );
                    }
                }
            }
        }
    }

    private void renderAppletTag( JspWriter out )
        throws IOException {
        HttpServletRequest request =
            (HttpServletRequest) pageContext.getRequest();
        StringBuffer buf = new StringBuffer();
        buf.append( request.getContextPath() );
        buf.append( "/wdk/contentXfer/" );
        // The archive path is the context path plus "/wdk/contentXfer/detector.jar", for example
        // "/app/wdk/contentXfer/detector.jar". The codebase is written as ".".
        String appletArchive = buf.append( DETECTOR_APPLET_JAR ).toString();
        out.write( "<script language='javascript'>" );
        out.write( "document.write(\"<applet codebase='." );
        out.write( "' archive='" );
        out.write( appletArchive );
        out.write( "' code='com.seldevia.web.util.ClientDetector' " );
        out.write( "width='0' height='0' alt=''>\");" );
        // The browser HTML-escapes the page URL (ampersands, quotes and angle brackets) so it can
        // sit inside the single-quoted value attribute without breaking the markup.
        out.write( "document.write(\"<param name='NEXT_URL' value='\" + window.location.href" );
        out.write( ".replace(/&/g,'&amp;').replace(/'/g,'&#39;').replace(/\"/g,'&quot;')" );
        out.write( ".replace(/</g,'&lt;').replace(/>/g,'&gt;') + \"'>'\");" );
        out.write( "document.write(\"<param name='NEXT_URL_TARGET' value='_self'>\");" );
        out.write( "document.write(\"</applet>\");" );
        out.write( "</script>" );
    }
    private static final String DETECTOR_APPLET_JAR = "detector.jar";
}
