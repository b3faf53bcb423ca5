package com.seldevia.web.env.standalone;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.env.ITag;
import com.seldevia.web.env.jsr168.Jsr168Environment;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.PreferenceService;

import java.util.ArrayList;

import javax.portlet.RenderResponse;

/**
 * Environment serving both portlet requests and plain servlet requests from one application.
 * Portlet requests go to the parent. Plain requests get no portlet decoration, no component name
 * mapping and no tag contract. Preferences go to the store from PreferenceService.
 */
public class StandaloneJsr168Environment extends Jsr168Environment implements IPreference, IStandaloneConstants {

    /**
    * Looks up an String preference object based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return An String preference value.
    * @throws EnvironmentPreferenceException If there is any environment
    * exceptions.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public String lookupString(String strKey, EnvironmentConfigScope eScope) throws EnvironmentPreferenceException {
       // The scope argument is ignored. Every scope reads and writes the same key in the store, so
       // a value written for one scope is seen from all.
       return PreferenceService.getPreferenceStore().readString(strKey);
    }

   /**
    * Looks up an Boolean preference object based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return An Boolean preference value.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public Boolean lookupBoolean(String strKey, EnvironmentConfigScope eScope) {
       return PreferenceService.getPreferenceStore().readBoolean(strKey);
    }

   /**
    * Looks up an Integer preference object based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return An Integer preference value.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public Integer lookupInteger(String strKey, EnvironmentConfigScope eScope) {
       return PreferenceService.getPreferenceStore().readInteger(strKey);
    }

    /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param strValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public boolean writeString(String strKey, String strValue, EnvironmentConfigScope eScope) {
       // Returns true whatever the store does, unless it throws.
       PreferenceService.getPreferenceStore().writeString(strKey, strValue);
       return true;
    }

   /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param bValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public boolean writeBoolean(String strKey, Boolean bValue, EnvironmentConfigScope eScope) {
       PreferenceService.getPreferenceStore().writeBoolean(strKey, bValue);
       return true;
    }

   /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param iValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public boolean writeInteger(String strKey, Integer iValue, EnvironmentConfigScope eScope) {
       PreferenceService.getPreferenceStore().writeInteger(strKey, iValue);
       return true;
    }

    /**
    * Returns a list of the preference scopes against which the
    * lookup operations are valid.
    * @return An ArrayList of preference scopes against which the lookup operations
    * are valid.
    */
    public ArrayList getPreferenceScopes() {
       ArrayList arrayList = new ArrayList();

       arrayList.add(EnvironmentConfigScope.PORTLET);
       arrayList.add(EnvironmentConfigScope.USER);
       return arrayList;
    }

    /**
    * Returns a list of the preference scopes against which the
    * write operations are valid. This call will return a list
    * of scopes that can be applied to write operations.
    * @return A list of preference scopes against which the write
    * operations are valid.
    */
    public ArrayList getWriteModePreferenceScopes() {
       return getPreferenceScopes();
    }

    /**
    * Converts an internally represented preference key to its
    * external representation.
    * @param strPreference The internal representation of the
    * preference object
    * @return Always null in this environment.
    */
    public String externalizePreference(String strPreference) {
       // Always null here, unlike StandaloneEnvironment, which returns the key unchanged.
       return null;
    }

    /**
    * Encodes the url for the interface IRender.
    * @param strFormName The name of the form for which the url is being encoded.
    * @param strAction The current action ordinal value, based on which the url is
    * being encoded.
    * @param strURL The original url passed to be encoded based on the current
    * render target.
    * @return The url that has been encoded based on the render target. Typically,
    * this value may not be modified in this call for most render targets.
    */
    public String encodeURL(String strFormName, String strAction, String strURL) {
        // Portlet requests are encoded by the parent. On a plain request in get mode, a non-empty
        // URL is marked as non-portlet, so "/app/search" becomes
        // "/app/search?__dmfnonportletrequest=true". A null or empty URL, or any other action, is
        // returned unchanged. strAction is tested last, so it may be null only when an earlier
        // test has already failed.
        RenderResponse response = (RenderResponse) getRequest().getAttribute(PORTLET_RESPONSE);

        if (response != null)
        {
            strURL = super.encodeURL(strFormName, strAction, strURL);
        }
        else if ((strURL != null) && (strURL.length() > 0) && !isPortletRequest(getRequest()) && strAction.equals(ACTION_GET))
        {
            if (strURL.indexOf('?') == -1) strURL = strURL + '?';
            strURL += "__dmfnonportletrequest=true";
        }
        return strURL;
    }


   /**
    * Returns the render decoration for the header portion of a Form.
    * The render decoration gets rendered by the Form before any of the
    * actual runtime HTML of the Form gets rendered. Any HTML codes
    * that are specific to this IRender must be written in this
    * method before the super.renderHeaderDecoration method is invoked.
    * @param objForm The Form object for which the render decoration
    * is to be generated.
    * @param bufferHTML The byte buffer to which the decoration HTML
    * must be written.
    * @see java.lang.StringBuffer
    */
    public void renderHeaderDecoration(Form objForm, StringBuffer bufferHTML) {
        // Portlet requests get only the parent's decoration. For plain requests the form is
        // wrapped in a div with id "portletheader_" plus the form's element name, and
        // renderFooterDecoration closes it. Both methods test the same form request, so the tags
        // pair up.
        if ( isPortletRequest( objForm.getPageContext( ).getRequest( )))  {
            super.renderHeaderDecoration(objForm,bufferHTML);
            return;
        }

        bufferHTML.append("<div id='portletheader_" + objForm.getElementName() + "'>");
    }

   /**
    * Returns the render decoration for the footer portion of a Form.
    * The render decoration gets rendered by the Form after all of the
    * actual runtime HTML of the Form is rendered. Any HTML codes
    * that are specific to this IRender must be written in this
    * method before the super.renderFooterDecoration method is invoked.
    * @param objForm The Form object for which the render decoration
    * is to be generated.
    * @param bufferHTML The byte buffer to which the decoration HTML
    * must be written.
    * @see java.lang.StringBuffer
    */
    public void renderFooterDecoration(Form objForm, StringBuffer bufferHTML) {
        // Plain requests get a hidden "__dmfnonportletrequest" field, so a form post carries the
        // same marker that encodeURL adds to get URLs, and the div from the header is then closed.
        // The parent's footer follows in both cases, after the div is closed.
        if ( !isPortletRequest( objForm.getPageContext().getRequest())) {

         bufferHTML.append("<input type='hidden' name='"
            + "__dmfnonportletrequest" + "' value='true'>");

            bufferHTML.append("</div>");
        }

        super.renderFooterDecoration(objForm,bufferHTML);
    }

   public String getComponentName(String strComponent, ArgumentList argList)
   {
        String strTransformedName = null;
        // Outside a portlet request no name is transformed and null is returned.
        if ( isPortletRequest( getRequest()))  {
            strTransformedName = super.getComponentName(strComponent,argList);
        }
        return strTransformedName;
   }

   public ITag getTagContract( ) {
        // Null outside a portlet request.
        if ( isPortletRequest( getRequest()))   {
          return super.getTagContract();
        }
        return null;
   }

   public boolean useComponentController( ) {
        // The component controller is used only for portlet requests.
        return isPortletRequest( getRequest());
   }
}
