/*
 * Builds a server-side sender whose transfer settings come from application configuration and
 * whose transfer and per-file properties come from a repository session and object. The
 * constructor reads the buffer size, the debug flag and an inline compression flag chosen by
 * client platform, then passes each to setters inherited from ContentXferSender. addDocbaseDetails
 * records repository, docbroker and user values once for the whole transfer. addObjectDetails
 * records object metadata keyed by the target path, so calling it once per target path describes
 * several files in one transfer.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferSender;
import com.seldevia.web.form.control.clientdetect.MacClientDetector;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

/**
 * This class is a server-side sender class that prepares the content transfer
 *  object for the main processing level (performing/ initiating the transfer).
 *
 */
public class ContentXferServerSender extends ContentXferSender {

	public ContentXferServerSender(String strContentLocation)
	{
		super();

	    	this.setContentLocation( strContentLocation );

		IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        // The buffer size goes to setBufferSize as the raw string, unparsed, and may be null when
        // the key is not configured.
        String strBufferSize = lookup.lookupString("application.contentxfer.server.buffersize", context);

        // this is switched to off by default
        String strDebugMode = lookup.lookupString("application.contentxfer.server.debug", context);
        boolean bDebugMode = false;
        if ( strDebugMode != null && strDebugMode.length() > 0 )
        {
        	// Boolean(String) gives true only for "true" in any case, so a value such as "yes" or
        	// "1" turns debug off.
        	Boolean debug = new Boolean (strDebugMode);
            bDebugMode = debug.booleanValue();
        }

		this.setDebugMode( bDebugMode );
        this.setBufferSize( strBufferSize );

        // now deal with the inline compression configuration for the client platform
        boolean bInlineCompressionMode = true;
        String strInlineCompressionModeLookup = null;

        // The flag's key depends on the detected client: "MacOsTen" reads the macosx key, any
        // other non-null Mac name reads the macos9 key, and a null name (no Mac detected) reads
        // the windows key.
        if ( MacClientDetector.getMacOsName() != null )
        {
          if ( MacClientDetector.getMacOsName().equals("MacOsTen") )
            strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionmacosx";
          else
            strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionmacos9";
        }
        else
          strInlineCompressionModeLookup = "application.contentxfer.common.inlinecompressionwindows";


        String strInlineCompression = lookup.lookupString( strInlineCompressionModeLookup, context);

        // A missing or empty value keeps the default of true, while any text other than "true"
        // (ignoring case) switches compression off.
        if ( strInlineCompression != null && strInlineCompression.length() > 0 )
        {
            Boolean inlineCompression = new Boolean (strInlineCompression);
        	bInlineCompressionMode = inlineCompression.booleanValue();
        }

		this.setInlineCompressionMode( bInlineCompressionMode );
	}

	public String getContentLocation()
	{
		return super.getContentLocation();
	}

	public void addDocbaseDetails(IDfSession dfSession, String strId)
		throws DfException
	{
		// The repository id is taken from the object id string itself rather than from the
		// session, so it reflects the repository that issued that object.
		DfId id = new DfId(strId);
		String strDocbaseId = id.getDocbaseId();

		// get the docbroker details:
		IDfTypedObject docbrokerMap = dfSession.getDocbrokerMap();
		String strDocbroker = docbrokerMap.getString("host_name");
		// The docbroker value is joined as host, two commas, then port; host "srv" with port
		// "1489" gives "srv,,1489".
		strDocbroker = strDocbroker + "," + ",";
		strDocbroker = strDocbroker + docbrokerMap.getString("port_number");

    	String strDomain = dfSession.getUser(null).getUserOSDomain();
    	String strUser = dfSession.getUser(null).getUserOSName();

    	// These go in as transfer-wide properties, unlike the per-file ones in addObjectDetails,
    	// which are keyed by target path.
    	this.addTransferProperty(DOCBASE_ID, strDocbaseId);
    	this.addTransferProperty(DOCBASE_NAME, dfSession.getDocbaseName());
    	this.addTransferProperty(DOCBROKER_NAME, strDocbroker);
    	this.addTransferProperty(DOMAIN_NAME, strDomain);
    	this.addTransferProperty(USER, strUser);
    	this.addTransferProperty(USER_NAME, dfSession.getLoginUserName() );
	}

	public void addObjectDetails(IDfSysObject iSysObject, String strTargetPath)
		throws DfException
	{
		IDfFormat iFormat = iSysObject.getFormat();
		int n;
		// format the string buffer to have a comma-separated list of version labels:
		StringBuffer strLabelsBuffer = new StringBuffer();

		// get the Version labels string
		for (n = 0; n < iSysObject.getVersionLabelCount(); n++)
		{
			// A separator goes only before the second and later labels, so labels "1.0" and
			// "CURRENT" give "1.0,CURRENT", and an object with no labels gives an empty string.
			if (n > 0)
				strLabelsBuffer.append(SEPARATOR);

			strLabelsBuffer.append(iSysObject.getVersionLabel(n));
		}

		//set the additional information keys
		this.addFileProperty(OBJECT_ID, strTargetPath, iSysObject.getObjectId().toString());
		// duplicate this entry as MasterObjectId
		this.addFileProperty(MASTER_OBJECT_ID, strTargetPath, iSysObject.getObjectId().toString());
		// Each property is stored under strTargetPath, so calling this twice with the same path
		// sets the same keys again for that file.
		this.addFileProperty(OBJECT_NAME, strTargetPath, iSysObject.getObjectName());
		this.addFileProperty(OBJECT_TITLE, strTargetPath, iSysObject.getTitle());
		this.addFileProperty(OBJECT_TYPE, strTargetPath, iSysObject.getTypeName());
		this.addFileProperty(FORMAT, strTargetPath, iFormat.getName());
		this.addFileProperty(FORMAT_DESC, strTargetPath, iFormat.getDescription());
		// The folder path is always sent as an empty string, whatever folder the object sits in.
		this.addFileProperty(FOLDER_PATH, strTargetPath, "");
		this.addFileProperty(VERSION, strTargetPath, strLabelsBuffer.toString());
    }

	//== INSTANCE DATA ============================================

	private static NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");

	//== CONSTANTS ================================================

	// document details
	private static final String DOCBASE_ID = "DocbaseID";
	private static final String DOCBASE_NAME = "DocbaseName";
	private static final String DOCBROKER_NAME = "DocbrokerName";
	private static final String DOMAIN_NAME = "DomainName";
	private static final String FOLDER_PATH = "FolderPath";
	private static final String FORMAT = "Format";
	private static final String FORMAT_DESC = "FormatDescription";
	private static final String OBJECT_ID = "ObjID";
	private static final String OBJECT_NAME = "ObjName";
	private static final String OBJECT_TITLE = "Title";
	private static final String OBJECT_TYPE = "Type";
	private static final String USER = "User";
	private static final String VERSION = "Version";
	private static final String USER_NAME = "UserName";
	private static final String MASTER_OBJECT_ID = "MasterObjectId";
	// other constants
	private static final String SEPARATOR = ",";
}
