/*
 * Configures a content receiver from application settings when it is built: content directory,
 * debug mode, buffer size, and an inline compression mode chosen by the client's operating system.
 * depositContent copies the archive file a sender produces into wdkContent.zip under the content
 * directory, and each instance accepts this only once.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer_5_2.common.IContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferException;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiver;
import com.seldevia.web.form.control.clientdetect.MacClientDetector;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContentXferServerReceiver extends ContentXferReceiver {

  /** Constructor.
   *  @param strContentLocation the directory used by the server process
   */
  public ContentXferServerReceiver(String strContentLocation) {

    // The location is set first, because depositContent builds both its directory and its archive
    // path from it.
    setContentLocation(strContentLocation);

    IConfigLookup lookup = ConfigService.getConfigLookup();
    Context context = new Context();

    // The buffer size stays a string here; setBufferSize receives it unparsed, even when it is
    // null.
    String strBufferSize = lookup.lookupString("application.contentxfer.server.buffersize",context);

    // read the debug mode setting from the configuration
    String strDebugMode = lookup.lookupString("application.contentxfer.server.debug",context);

    // extract a boolean from the string to indicate the mode of trace
    boolean bDebugMode = false;
    // A missing or empty value leaves debug off; Boolean.valueOf is true only for "true" in any
    // case, so "yes" or "1" also mean false.
    if(strDebugMode != null && strDebugMode.length() > 0) {
       Boolean debug = Boolean.valueOf(strDebugMode);
       bDebugMode = debug.booleanValue();
    }

    setDebugMode(bDebugMode);
    setBufferSize(strBufferSize);

    // get the property from the configuration
      boolean bInlineCompressionMode = true;
    String strInlineCompressionModeLookup = null;
    // "MacOsTen" selects the macosx key, any other Mac name selects the macos9 key, and no Mac
    // name selects the windows key; an empty or missing value keeps compression on, and only a
    // value such as "false" turns it off.
    if(MacClientDetector.getMacOsName() != null) {
      if(MacClientDetector.getMacOsName().equals("MacOsTen"))
          strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionmacosx";
      else
          strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionmacos9";
    }
    else
      strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionwindows";

    String strInlineCompression = lookup.lookupString(strInlineCompressionModeLookup,context);
    if (strInlineCompression != null && strInlineCompression.length() > 0) {
       Boolean inlineCompression = Boolean.valueOf(strInlineCompression);
               bInlineCompressionMode = inlineCompression.booleanValue();
    }
    setInlineCompressionMode(bInlineCompressionMode);

  }

  public String getContentLocation() { 
      return super.getContentLocation();
  }

  /** Implementation of the required method from ContentXferReceiver.
   *  @param iSender an object that implements the IContentXferSender interface
   *  @exception IllegalStateException if content has already been received
   *  @exception ContentXferException if the sender is missing or the content cannot be stored
   */
  public void depositContent(IContentXferSender iSender) {

    // m_archiveFile is assigned before the copy, so after any call that gets this far, even one
    // whose copy fails, later calls throw here.
    if (m_archiveFile != null) {
      throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_CONTENT_ALREADY_RECEIVED",LocaleService.getLocale()));
    }
    if (iSender == null) {
      throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_SENDER_MANDATORY",LocaleService.getLocale()));
    }

    // Create the content location directory
    boolean bDirExists = createDirectory(getContentLocation());
    if(!bDirExists) {
      throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_CANT_CREATE_RECEIVE_DIRECTORY",LocaleService.getLocale()));
    }

    // The path is a plain concatenation, so the content location must end with a separator:
    // "/tmp/recv/" gives "/tmp/recv/wdkContent.zip".
    String strReceiveArchiveFilePath = getContentLocation() + "wdkContent.zip";
    m_archiveFile = new File(strReceiveArchiveFilePath);

    String strSenderArchiveFilePath = iSender.sendToFile();

    FileOutputStream fileOut = null;
    FileInputStream fileIn = null;
    try {
      fileOut = new FileOutputStream(m_archiveFile);
      fileIn = new FileInputStream(strSenderArchiveFilePath);
      // Both file streams are wrapped in transfer streams and copied, and any failure, including
      // in opening the files, comes out as a ContentXferException.
      copyStream(new ContentXferInputStream(fileIn),new ContentXferOutputStream(fileOut), null);
    }
    catch (java.lang.Exception e) {
      throw new ContentXferException(e);
    }
    finally {
      // Each stream is closed in its own try, so a failed close of the output still lets the input
      // close; close errors are ignored.
      if (fileOut != null)
      {
        try
        {
          fileOut.close();
        }
        catch (IOException intentionallyIgnored) {}
      }
      if (fileIn != null)
      {
        try
        {
          fileIn.close();
        }
        catch (IOException intentionallyIgnored) {}
      }
    }
  }

  //Resource strings
  private static NlsResourceBundle  s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");
}
