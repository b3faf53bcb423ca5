/*
 * Makes the formext docbase selector available in this package without adding any behavior.
 */
package com.seldevia.webtop.control;

public class DocbaseSelector extends com.seldevia.web.formext.control.docbase.DocbaseSelector
{
}
