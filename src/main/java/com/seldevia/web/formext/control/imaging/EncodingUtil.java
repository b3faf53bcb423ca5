/*
 * Builds URL query strings from an ArgumentList and URL-encodes single strings, passing every
 * value through StringUtil.unicodeEscape before UTF-8 URL encoding; the String overload wraps the
 * StringBuffer overload.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

public class EncodingUtil
{
    /**
     * Appends a query string to sb. The first value written gets '?' and every later one gets '&',
     * so sb must not already hold a query string. For example, a name "a" with values v1 and v2
     * yields "?a=<v1>&a=<v2>".
     */
    public static void encodeUrlWithArguments(StringBuffer sb, ArgumentList args)
    {
        // A null or empty list leaves sb unchanged, so no '?' is written.
        if(args == null || args.isEmpty())
            return;
        boolean isFirst = true;
        for(Iterator i = args.nameIterator(); i.hasNext();)
        {
            String argname = (String)i.next();
            // Names that FormProcessor reports as system generated are left out of the URL.
            if(FormProcessor.isSystemGeneratedParam(argname))
                continue;
            String argvalues[] = args.getValues(argname);
            if(argvalues == null)
                continue;
            for(int j = 0; j < argvalues.length; j++)
            {
                String argvalue = argvalues[j];
                if(isFirst)
                {
                    sb.append('?');
                    isFirst = false;
                } else
                {
                    sb.append('&');
                }
                // Only the value is encoded. The name is appended as it stands.
                sb.append(argname).append('=');
                // A null or empty value still writes "name=" with nothing after the '='.
                if(argvalue != null && argvalue.length() > 0)
                    try
                    {
                        sb.append(URLEncoder.encode(StringUtil.unicodeEscape(argvalue), "UTF-8"));
                    }
                    catch(UnsupportedEncodingException e)
                    {
                        // Only the checked exception from URLEncoder is wrapped here, so callers
                        // see an unchecked exception.
                        throw new WrapperRuntimeException(e);
                    }

            }

        }

    }

    public static String encodeUrlWithArguments(String url, ArgumentList args)
    {
        // The buffer starts with url, so the query string follows it directly.
        StringBuffer buffer = new StringBuffer(256);
        buffer.append(url);
        encodeUrlWithArguments(buffer, args);
        return buffer.toString();
    }

    public static String encodeString(String str)
    {
        StringBuffer buffer = new StringBuffer(256);
        // A null or empty input returns an empty string rather than null.
        if(str != null && str.length() > 0)
            try
            {
                buffer.append(URLEncoder.encode(StringUtil.unicodeEscape(str), "UTF-8"));
            }
            catch(UnsupportedEncodingException e)
            {
                throw new WrapperRuntimeException(e);
            }
        return buffer.toString();
    }
}
