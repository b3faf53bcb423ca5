package com.seldevia.webcomponent.library.imaging.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.imaging.ImageViewerControl;
import com.seldevia.web.formext.control.imaging.IvfConfigHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * Provide the UI for Imaging Viewers.  Uses a <em>ImageViewerControl</em> to
 * perform the viewer over the web functionality.
 */
public class ImageViewer extends Component
{
	/**
	 * The viewer control that initParams configures is looked up by the id "ImageViewer", not kept
	 * in this field.
	 */
	ImageViewerControl viewercontrol;

    public static final String CREATE_ANNO = "CreateAnno";
    public static final String CREATE_REDACT = "CreateRedact";

    /**
     * Initialise the component
     * Retrieve args - Send the content id to the populated Viewer bean.
     *
     * @param args - {key: objectId, value: ObjectId}
     */
    public void onInit(final ArgumentList args)
    {
        super.onInit(args);
        String strObjectId = null;
        String strFileName = null;
		String contentType = null;

        // check if args are passed on the URL
        String[] componentArgs = args.getValues("componentArgs");
        if (componentArgs != null)
        {
            // Only the first componentArgs value is decoded; any further values are ignored.
            String encodedArgs = componentArgs[0];
            strObjectId = ArgumentList.decode(encodedArgs).get("objectId");
			contentType = ArgumentList.decode(encodedArgs).get("contentType");
        }
        else
        {
            strObjectId = args.get("objectId");
        }

		IvfConfigHelper helper = IvfConfigHelper.getInstance();
		HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
		String m_contextPath = request.getContextPath();

        // initParams reads objectId straight from args, so the resolved object id is applied
        // to the control afterwards.
        initParams(args);
        if (strObjectId != null)
        {
            ((ImageViewerControl) getControl("ImageViewer", ImageViewerControl.class)).setObjectId(strObjectId);
        }
    }

    /**
     * Based on the 'objectid' initialize the imaging viewer control with the correct 'objectId'and 'filepath'
     * 
     * @param args - {key: objectId, value: ObjectId}
     */
    private void initParams(final ArgumentList args)
    {
        // Initialise the object id
        final ImageViewerControl control = (ImageViewerControl) getControl("ImageViewer", ImageViewerControl.class);
        String objectId = args.get("objectId");
        String filePath;

        // The object may be referenced by its docbase objectId, by a filePath, or both.
        if (objectId != null)
        {
            control.setObjectId(objectId);
        }

        filePath = args.get("filePath");
        if (filePath != null)
        {
            control.setParamValue("filePath", filePath);
        }

        // Both values must resolve to a Boolean, because toString() is called on them directly.
        Boolean annotionAllowed = lookupBoolean(CREATE_ANNO);
        Boolean redactAllowed = lookupBoolean(CREATE_REDACT);
        // The viewer receives these flags as the strings "true" or "false".
        control.setConfigParam("ImgEnableAnnotation", annotionAllowed.toString().toLowerCase());
        control.setConfigParam("ImgEnableRedaction", redactAllowed.toString().toLowerCase());
    }
}
