package com.seldevia.web.env;

/**
 * Render contract of an environment: how the framework's HTML output is adapted. An
 * environment implementing it may also provide methods named rewrite&lt;Tag&gt;Tag(Tag), e.g.
 * rewriteATag, which the page processor calls for every tag of that name when post-processing.
 */
public interface IRender
{
    /**
     * @return true if the framework should pre-process the request
     */
    public boolean preProcess();

    /**
     * Encodes a URL for the environment.
     *
     * @param strTagName the tag holding the URL
     * @param strAttrName the attribute holding the URL
     * @param strURL the URL
     * @return the URL to write
     */
    public String encodeURL(String strTagName, String strAttrName, String strURL);

    /**
     * @return the name of an HTML element made unique within the page
     */
    public String namespaceHtmlElement(String strElement);

    /**
     * @return the name of a JavaScript function made unique within the page
     */
    public String namespaceJsMethodName(String strMethod);

    /**
     * @return true if the framework should post-process the rendered page
     */
    public boolean postProcess();
}
