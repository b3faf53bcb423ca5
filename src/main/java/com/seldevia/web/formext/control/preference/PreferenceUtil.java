/*
 * Static helpers for preference configuration. They find where a preference's value element lives,
 * build storage keys prefixed by a checksum of the component's primary element scope, and follow
 * inherits links between preference definitions. The key helpers normalize the scope string before
 * hashing, so the same set of attributes gives the same prefix whatever their order.
 */
package com.seldevia.web.formext.control.preference;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

public class PreferenceUtil implements IPreferenceData
{

    public PreferenceUtil()
    {
    }

    /**
     * For portlet scope, a value of the form ref:path points into the component config; e.g.
     * ref:a.b with component c1 looks up component[id=c1].a.b. In every other case, or when that
     * lookup finds nothing, the preference's own value child is returned.
     */
    public static IConfigElement getValueElement(String strValue, String strComponent, Context cxt, IConfigElement elemPreference, EnvironmentConfigScope scope)
    {
        IConfigElement elem = null;
        if(scope == EnvironmentConfigScope.PORTLET)
        {
            String strRef = strValue;
            if(strRef.startsWith("ref:"))
            {
                strRef = strRef.substring("ref:".length());
                elem = ConfigService.getConfigLookup().lookupElement("component[id=" + strComponent + "]." + strRef, cxt);
            }
        }
        if(elem == null)
            elem = elemPreference.getChildElement("value");
        return elem;
    }

    public static String getComponentConfigAsPreferenceKey(String strReference, String strComponent, String strPrimaryElementScope)
    {
        // Prefixes the reference with ref:, the same marker getValueElement recognizes, before
        // building the key.
        return getComponentPreferenceKey("ref:" + strReference, strComponent, strPrimaryElementScope);
    }

    public static String getComponentPreferenceKey(String strPreference, String strComponent, String strPrimaryElementScope)
    {
        String newPreference;
        String strCheckSum;
        // A null primary element scope gives a null checksum, so the key is the preference id
        // unchanged; otherwise it becomes checksum, underscore, id.
        strCheckSum = stringToCheckSum(processPrimaryElementScope(strPrimaryElementScope, strComponent));
        newPreference = strPreference;
        if(strCheckSum != null)
            newPreference = (new StringBuilder()).append(strCheckSum).append("_").append(strPreference).toString();
        return newPreference;
    }

    /**
     * Follows the inherits child to the preference with that id in the form's PreferenceScope
     * control, found through the preference's scope id. nLevel 1 stops after one hop and 2 follows
     * two. Zero or less follows the chain until a preference has no inherits or its target is not
     * found. The deepest element found is returned, or null when elemPref has no inherits or its
     * target is missing.
     */
    public static IConfigElement getInheritedPreferenceElement(Preference prf, int nLevel, IConfigElement elemPref)
    {
        IConfigElement prefElem = null;
        IConfigElement elemInherits = elemPref.getChildElement("inherits");
        if(elemInherits != null)
        {
            String strPrefId = elemInherits.getValue();
            PreferenceScope prfScope = null;
            prfScope = (PreferenceScope)(prf.getForm().getControl(prf.getScopeId(), com.seldevia.web.formext.control.preference.PreferenceScope.class));
            IConfigElement elemInheritedPref = prfScope.getPreference(strPrefId);
            if(elemInheritedPref != null)
                prefElem = elemInheritedPref;
            if((nLevel <= 0 || nLevel > 1) && elemInheritedPref != null)
            {
                IConfigElement elemPrefTemp = getInheritedPreferenceElement(prf, nLevel - 1, elemInheritedPref);
                if(elemPrefTemp != null)
                    prefElem = elemPrefTemp;
            }
        }
        return prefElem;
    }

    // Adds the component id token if missing and sorts the tokens into a canonical order.
    private static String processPrimaryElementScope(String strPrimaryElementScope, String strComponent)
    {
        String newScope = null;
        int index;
        if(strPrimaryElementScope != null)
        {
            // Splitting on spaces drops empty tokens, so repeated spaces do not change the result.
            StringTokenizer tokenizer = new StringTokenizer(strPrimaryElementScope, " ");
            ArrayList tokens = new ArrayList();
            boolean bFoundCompIdAttr = false;
            while(tokenizer.hasMoreTokens()) 
            {
                String strToken = tokenizer.nextToken();
                // Any token starting with componentid counts, so a scope that already names a
                // component keeps its own value.
                if(strToken.startsWith("componentid"))
                    bFoundCompIdAttr = true;
                tokens.add(strToken);
            }
            if(!bFoundCompIdAttr)
                tokens.add((new StringBuilder()).append("componentid='").append(strComponent).append("'").toString());
            Object strArray[] = tokens.toArray();
            // Sorting makes the result independent of token order; e.g. type='x' abc='y' with
            // component c1 becomes abc='y' componentid='c1' type='x'.
            Arrays.sort(strArray);
            StringBuffer buff = new StringBuffer();
            for(index = 0; index < strArray.length; index++)
            {
                if(index > 0)
                    buff.append(' ');
                buff.append(strArray[index].toString());
            }

            newScope = buff.toString();
        }
        return newScope;
    }

    /**
     * Returns the CRC32 of the UTF-8 bytes as lowercase hex without leading zeros, or null for
     * null input. UTF-8 support is required on every Java platform, so the catch only wraps the
     * checked exception.
     */
    private static String stringToCheckSum(String str)
    {
        String value;
        try
        {
            value = null;
            if(str != null)
            {
                CRC32 crc = new CRC32();
                crc.update(str.getBytes("UTF-8"));
                value = Long.toHexString(crc.getValue());
            }
        }
        catch(UnsupportedEncodingException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return value;
    }

    private static final String COMPONENT_ID = "componentid";

}
