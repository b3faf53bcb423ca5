/*
 * Rewrites rich-text HTML tags as they are written out for a web page, and records whether the
 * text carries any formatting. For each tag the filter framework passes to onTag, image sources
 * become full getcontent URLs for the image's stored page. Links carrying a DCTMAnchorId query
 * parameter are pointed at the anchor's object id. Building those URLs needs the current HTTP
 * request, which notifyRequestStart binds to a thread-local and notifyRequestFinish clears, so the
 * two calls must bracket any use on that thread. Each onTag call also feeds isFormattingTag, and a
 * true result sticks in a per-instance flag read through hasFormattingTag.
 */
package com.seldevia.web.util;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.RichTextFilter;
import com.seldevia.web.common.ThreadLocalVariable;
import com.seldevia.web.env.IRequestListener;
import com.seldevia.web.form.Form;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The formatting flag is per-instance state, so one instance serves one rich-text output pass; a
 * fresh instance starts with the flag false.
 */
public class RichTextOutputFilter extends RichTextFilter
        implements IRequestListener, IRichTextFormattingTagFinder {
    /**
     * onTag(IRichText iText, String sName, IDfProperties attrList)
     *
     * Rewrites the SRC attribute of <IMG> tags to point to the getcontent
     * component, and the HREF attribute of <A> tags carrying a DCTMAnchorId
     * query parameter to the anchor's object id.
     *
     * @param iText      the input RichText object
     * @param sName      the tag name
     * @param attrList   the attribute list
     * @return IDfProperties the current attr list mapped from the input
     */
    public IDfProperties onTag(IRichText iText, String sName, IDfProperties attrList) {
        String sAttr;

        try {
            // Once any tag has been found to be formatting, the check is skipped for the rest of
            // the pass, so the flag only ever moves from false to true.
            if (!m_bHasFormattingTag)
                m_bHasFormattingTag = isFormattingTag(sName, attrList);

            if (sName.compareTo("img") == 0) {
                sAttr = attrList.getString("src");

                // Sources beginning with "file" are returned untouched, though the formatting
                // check above has already run for this tag.
                if (sAttr.startsWith("file"))
                    return attrList;

                String strSrc;
                Integer iNewPage;

                // The rich text object maps the stored source to an image id, which is used as the
                // content page number: it is passed to getImageObjectId and written into
                // pageNumber.
                iNewPage = new Integer(iText.getImageId(sAttr));

                String sExt = iText.getImageFormat(sAttr);

                IDfId richTextId = iText.getImageObjectId(iNewPage);

                // For example, page 2 with format gif gives
                // /component/getcontent?objectId=<id>&format=richtext&pageNumber=2&ext=gif before
                // the request-based URL helpers run.
                strSrc = "/component/getcontent?objectId="+richTextId.getId()+"&format=richtext&pageNumber="+iNewPage.toString()+"&ext="+sExt;
                strSrc = Form.makeUrl(getRequest(), strSrc);

                strSrc = Form.makeFullUrl(getRequest(), strSrc);
                // Escaping comes after both URL helpers, so they work on the raw URL and only the
                // final value stored in src is attribute-escaped.
                strSrc = SafeHTMLString.escapeAttribute(strSrc);
                attrList.put("src", strSrc);
            }

            if (sName.compareTo("a") == 0) {
                String sURL = attrList.getString("href");
                String sAnchorId = null;

                // A relative or otherwise unparseable href makes the URL constructor throw
                // MalformedURLException, which is caught below, so the link keeps its original
                // href.
                URL url = new URL(sURL);
                String sQueryString = url.getQuery();

                if (sQueryString == null)
                    return attrList;

                // Parameters are split on '&' and then on '='. The key is compared ignoring case,
                // and the first DCTMAnchorId wins; for a token a=b=c the value read is b, since
                // only the second token is taken.
                StringTokenizer stParams = new StringTokenizer(sQueryString, "&");
                while (stParams.hasMoreTokens()) {
                    String sParamToken = stParams.nextToken();
                    StringTokenizer stKeyValue = new StringTokenizer(sParamToken, "=");
                    // A parameter without both a key and a value is skipped.
                    if (stKeyValue.countTokens() < 2)
                        continue;
                    String sKey = stKeyValue.nextToken();
                    String sValue = stKeyValue.nextToken();
                    if (sKey.compareToIgnoreCase("DCTMAnchorId") == 0) {
                        sAnchorId = sValue;
                        break;
                    }
                }

                if (sAnchorId != null) {
                    IDfId objId = iText.getAnchorId(sAnchorId);

                    int index = sURL.indexOf('?');
                    String sDrl = sURL.substring(0, index);
                    sDrl = sDrl + "/" + objId;

                    attrList.put("href", sDrl);
                }
            }
        } catch (DfException ex) {
            // Repository and URL errors are only traced, and the tag is written out with its
            // attributes as they stand.
            com.seldevia.web.formext.Trace.println(ex.getMessage());
        } catch (MalformedURLException ex) {
            com.seldevia.web.formext.Trace.println(ex.getMessage());
        }

        return attrList;
    }

    /**
     * Tag bodies pass through unchanged.
     */
    public String onBodyTag(IRichText iText, String sName, String sBody)
    {
        return sBody;
    }

    /**
     * Returns whatever request bindHttpRequest stored for the calling thread; the URL helpers in
     * onTag depend on it.
     */
    private HttpServletRequest getRequest() { return (HttpServletRequest) s_tlvRequest.getThreadValue(); }

    public static void bindHttpRequest(HttpServletRequest request) {
        s_tlvRequest.setThreadValue(request);
    }

    /**
     * Clears the calling thread's binding, whichever request is passed in.
     */
    public static void releaseHttpRequest(HttpServletRequest request) {
        s_tlvRequest.setThreadValue(null);
    }

    /**
     * Called at the start of each request, so image URLs built on this thread use that request.
     */
    public void notifyRequestStart(HttpServletRequest request, HttpServletResponse response) {
        bindHttpRequest(request);
    }

    public void notifyRequestFinish(HttpServletRequest request, HttpServletResponse response) {
        releaseHttpRequest(request);
    }

    // In order to support Mozilla, <strong> and <em> tags are replaced with <b> and <i>
    public static String convertToMozillaTags(String strValue)
    {
        String convertedValue = strValue;
        String regex = "";
        String replacement = "";

        // Column 1 of s_browserTags is the tag searched for and column 0 its replacement, so
        // <strong> becomes <b> and <em> becomes <i>. Case is ignored, so <STRONG> is converted,
        // but only bare tags match: <strong class="x"> is left alone.
        for (int i = 0; i < s_browserTags.length; i++) {
            // convert open tags
            String originalTag = s_browserTags[i][1];
            String convertToTag = s_browserTags[i][0];
            regex = "<" + originalTag + ">";
            replacement = "<" + convertToTag + ">";
            Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE + Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            Matcher match = pattern.matcher(convertedValue);
            if (match.find())
                convertedValue = match.replaceAll(replacement);

            // convert close tags
            regex = "</" + originalTag + ">";
            replacement = "</" + convertToTag + ">";
            pattern = Pattern.compile(regex, Pattern.MULTILINE + Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
            match = pattern.matcher(convertedValue);
            if (match.find())
                convertedValue = match.replaceAll(replacement);
        }

        return convertedValue;
    }

    public boolean hasFormattingTag() { return m_bHasFormattingTag; }

    /**
     * A font tag counts only if it sets a face other than Trebuchet MS, a size other than 3, or
     * any color. For example, face="Trebuchet MS" with size="3" gives false, while size="4" gives
     * true. Span and div tags are judged by their style, and any other tag only if it is listed in
     * s_formattingTags.
     */
    public static boolean isFormattingTag(String sName, IDfProperties attrList) {
        try {

            if (sName.compareTo("font") == 0) {
                if ((attrList.getString("face").length() != 0) &&
                    attrList.getString("face").compareTo("Trebuchet MS") != 0 ||
                    (attrList.getString("size").length() != 0) &&
                    attrList.getString("size").compareTo("3") != 0 ||
                    attrList.getString("color").length() != 0)
                    return true;
                else
                    return false;
            }

            if (sName.compareTo("span") == 0) {
                // Each row is a style key and its default value. An empty default means any value
                // of that key is formatting; otherwise only a value that differs from the default
                // counts.
                String[][] styleFormattingAttributes = {
                    {"font-size", ""},
                    {"color", ""},
                    {"font-weight", ""},
                    {"font-style", ""},
                    {"text-decoration", ""},
                    {"font-family", "Trebuchet MS"}
                };

                if (isFormattingStyle(styleFormattingAttributes, attrList))
                    return true;
                else
                    return false;
            }

            if (sName.compareTo("div") == 0) {
                // Any non-empty align attribute marks a div as formatting before its style is
                // checked.
                if (attrList.getString("align").length() != 0)
                    return true;

                String[][] styleFormattingAttributes = {
                    {"text-align", ""}
                };

                if (isFormattingStyle(styleFormattingAttributes, attrList))
                    return true;
                else
                    return false;
            }

            for (int i = 0; i < s_formattingTags.length; i++) {
                if (sName.compareTo(s_formattingTags[i]) == 0)
                    return true;
            }
        } catch (DfException ex) {
            // A repository error while reading attributes is traced, and the tag is treated as not
            // formatting.
            com.seldevia.web.formext.Trace.println(ex.getMessage());
        }

        return false;
    }

    public static boolean isFormattingStyle(String[][] formattingStyles, IDfProperties attrList) {
        try {
            String sAttr = attrList.getString("style");

            // The style is split on ';', then each entry on ':'. An entry without both a key and
            // a value is skipped. Keys are not trimmed, so " color" does
            // not match "color".
            StringTokenizer stStyles = new StringTokenizer(sAttr, ";");
            while (stStyles.hasMoreTokens()) {
                String sStyleToken = stStyles.nextToken();
                StringTokenizer stKeyValue = new StringTokenizer(sStyleToken, ":");
                if (stKeyValue.countTokens() < 2)
                    continue;
                String sKey = stKeyValue.nextToken();
                // Only the text between the first and second ':' is taken as the value, trimmed of
                // spaces.
                String sValue = stKeyValue.nextToken().trim();

                for (int i = 0; i < formattingStyles.length; i++) {
                    String sStyleKey =   formattingStyles[i][0];
                    String sStyleValue = formattingStyles[i][1];

                    // For example, "font-family: Arial" gives the key font-family and the value
                    // Arial, which differs from Trebuchet MS, so the result is true. "font-family:
                    // Trebuchet MS" equals the default and is passed over.
                    if (sKey.compareTo(sStyleKey) == 0 && (sStyleValue.length() == 0 || (sValue.compareTo(sStyleValue) != 0)))
                        return true;
                }
            }
        } catch (DfException ex) {
            com.seldevia.web.formext.Trace.println(ex.getMessage());
        }

        return false;
    }

    /**
     * Pairs of {replacement, original}: convertToMozillaTags reads index 1 as the tag to find and
     * index 0 as what to write.
     */
    private static final String[][] s_browserTags = {
         {"b", "strong"},
         {"i", "em"}
    };

    // A list of tags that will force the rich text object to set the
    // formatted flag
    private static final String[] s_formattingTags = {
        "strong","em","u", "ul", "ol", "img", "a"
    };

    /**
     * Shared by all instances; each thread sees only the request it bound itself.
     */
    private static ThreadLocalVariable s_tlvRequest =
        new ThreadLocalVariable("HttpRichTextOutputFilterRequest");

    private boolean m_bHasFormattingTag = false;
}
