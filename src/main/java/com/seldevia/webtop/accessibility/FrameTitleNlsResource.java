/*
 * Looks up localized frame title strings in one shared bundle, using LocaleService's current
 * locale.
 */
package com.seldevia.webtop.accessibility;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

public class FrameTitleNlsResource
{
    //---public methods--------------------------------------------------------
    public static String getString(String strNlsId)
    {
        return g_nlsbundle.getString(strNlsId,LocaleService.getLocale());
    }

    /**
     * Created once at class load and shared by all calls.
     */
    private static NlsResourceBundle g_nlsbundle = new NlsResourceBundle("com.seldevia.webtop.accessibility.FrameTitleNlsProp");
}
