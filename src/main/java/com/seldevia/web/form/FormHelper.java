package com.seldevia.web.form;

/**
 * Helper methods for dealing with Forms and forms.
 * 
 * Pick up any "common" methods that can be shared.
 */

public class FormHelper {
    
    /**
     * This method takes a URL and a request id and
     * 1. put the requestid into the passed page url
     * 2. set the page url as the page that will display next
     * Please Note: this will not work unless the URL points back to our server.
     * @param f - form to get request id from
     * @param strPageURL - the url to put the requestId on and redirect to.
     */
    public static void setTempFormPage(Form f, String strPageURL) {
        FormResponse formResponse = f.getFormResponse();
        FormRequest formRequest = f.getFormRequest();
        StringBuffer sb = new StringBuffer(256);
        
        sb.append(strPageURL)
          .append(strPageURL.indexOf('?')  == -1 ? '?' : '&') // append a ? or a &, depending on if we alread have params
          .append("__dmfRequestId")
          .append('=')
          .append(formRequest.getRequestId())
          .append('&')
          .append("__dmfJumpType")
          .append('=')
          .append("page");
          
        formResponse.setRedirectUrl(sb.toString());
    }

}
