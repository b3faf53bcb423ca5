package com.seldevia.web.formext.drl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * The component that opens a docbase resource locator (DRL): a bookmarkable URL naming an object
 * (by object id, optionally a version label and a format). The DRL URL is mapped by DRLDispatcher
 * to this component, which runs on the object the first action configured for it (the
 * <code>action</code> elements of its <code>actions</code> configuration, looked up in the
 * context of the object's type) that can be executed.
 */
public class DRLComponent extends Component implements IActionCompleteListener
{
    public static final String ARG_OBJECT_ID = "objectId";
    public static final String ARG_VERSION_LABEL = "versionLabel";
    public static final String ARG_FORMAT = "format";

    /**
     * The path of the DRL dispatcher servlet.
     */
    private static final String DRL_PATH = "/drl";

    /**
     * Looked up with a context, so configuration for a particular object type can give its own
     * action list.
     */
    private static final String DRL_CONFIG = "component[id=drl].actions";
    private static final String ACTION_ELEMENT = "action";

    private static final String NLS_BUNDLE = "com.seldevia.web.formext.drl.DRLComponentNlsProp";

    public DRLComponent()
    {
    }

    /**
     * Returns the DRL URL of the object: the DRL dispatcher path with the object id, the version
     * label and the format (the last two when given).
     * @param objectId the object id
     * @param versionLabel a version label of the object, or null
     * @param format the format of the content, or null
     * @param component the component asking, for the request
     */
    public static String constructDRL(String objectId, String versionLabel, String format, Component component)
    {
        StringBuffer path = new StringBuffer(128);
        path.append(DRL_PATH);
        // Example: objectId "x1", versionLabel "1.0", format null gives
        // "/drl/objectId/x1/versionLabel/1.0" before makeUrl.
        path.append('/').append(ARG_OBJECT_ID).append('/').append(objectId);
        // A null or empty label or format leaves its segment out, not an empty one.
        if (versionLabel != null && versionLabel.length() > 0)
            path.append('/').append(ARG_VERSION_LABEL).append('/').append(encode(versionLabel));
        if (format != null && format.length() > 0)
            path.append('/').append(ARG_FORMAT).append('/').append(encode(format));
        return makeUrl(component.getPageContext().getRequest(), path.toString());
    }

    /**
     * Whether a DRL of the object would have actions to run: whether actions are configured for the
     * DRL component in the context of the component, for the given object type.
     */
    public static boolean hasDRLActions(String objectId, String objectType, Component component)
    {
        // True as soon as one action element is configured. Whether any of them can run is not
        // checked, so onInit may still end with MSG_NO_ACTION.
        IConfigElement actions = lookupActions(component.getContext(), objectType);
        return actions != null && actions.getChildElements(ACTION_ELEMENT).hasNext();
    }

    /**
     * Runs the first configured action that can be executed on the object of the DRL.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String objectId = args.get(ARG_OBJECT_ID);
        String objectType = null;
        try
        {
            // If the object cannot be read, the DfException ends the call with
            // MSG_OBJECT_NOT_FOUND and no action runs.
            IDfPersistentObject object = getDfSession().getObject(new DfId(objectId));
            objectType = object.getType().getName();
        }
        catch (DfException e)
        {
            ErrorMessageService.getService().setNonFatalError(new NlsResourceBundle(NLS_BUNDLE), "MSG_OBJECT_NOT_FOUND", this, new String[] {objectId}, e);
            return;
        }

        // The actions get the object's actual type as the "type" argument, whatever the URL gave.
        ArgumentList actionArgs = new ArgumentList(args);
        actionArgs.replace("type", objectType);

        IConfigElement actions = lookupActions(getContext(), objectType);
        if (actions != null)
        {
            // Actions are tried in configuration order. Entries without a value are skipped, and
            // only the first one queryExecute allows is run.
            for (Iterator it = actions.getChildElements(ACTION_ELEMENT); it.hasNext(); )
            {
                String actionId = ((IConfigElement)it.next()).getValue();
                if (actionId != null && ActionService.queryExecute(actionId, actionArgs, getContext(), this))
                {
                    ActionService.execute(actionId, actionArgs, getContext(), this, this);
                    // Returning here keeps MSG_NO_ACTION from being set after a started action.
                    return;
                }
            }
        }
        // Reached when nothing is configured for the type or no configured action can run.
        ErrorMessageService.getService().setNonFatalError(new NlsResourceBundle(NLS_BUNDLE), "MSG_NO_ACTION", this, new String[] {objectId}, null);
    }

    /**
     * The action of the DRL is done.
     */
    public void onComplete(String strAction, boolean bSuccess, Map completionArgs)
    {
        // Returns only when this form was nested by a caller. Otherwise the form stays where it
        // is.
        if (getTopForm().getCallerForm() != null)
            setComponentReturn();
    }

    private static IConfigElement lookupActions(Context context, String objectType)
    {
        // The "type" below is set on a new Context, not on the one passed in. A null context gives
        // a fresh one.
        Context lookupContext = context != null ? new Context(context) : new Context();
        // Without a type the lookup uses the context as it is.
        if (objectType != null && objectType.length() > 0)
            lookupContext.set("type", objectType);
        return ConfigService.getConfigLookup().lookupElement(DRL_CONFIG, lookupContext);
    }

    private static String encode(String value)
    {
        try
        {
            // Java platforms must support UTF-8, so the catch below is not expected to be reached.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }
}
