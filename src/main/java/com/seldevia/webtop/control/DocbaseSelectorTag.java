/*
 * Makes the formext docbase selector tag available in this package without adding any behavior.
 */
package com.seldevia.webtop.control;

public class DocbaseSelectorTag extends com.seldevia.web.formext.control.docbase.DocbaseSelectorTag
{
}
