/*
 * Renders the client-side validators for a multi-object docbase attribute value control when the
 * validator tag ends. It skips hidden validators and read-only values, then loads localized
 * message patterns and picks validators by whether the attribute repeats. Repeating values get a
 * required check and a mask check applied to each comma-separated value. Single values get a
 * required check, a date check for time attributes without complete value assistance, and a mask
 * check. All output goes through DocbaseAttributeValidatorUtility, and its JspTagException is
 * rethrown unchecked.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.validator.BaseValidatorTag;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValue;

import java.text.MessageFormat;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * This class is for multi Objects Docbase Attribute-specific client-side input
 * validation. It should be embedded inside a MultiObjectsDocbaseAttributeValue
 * tag.
 */
public class MultiObjectsDocbaseAttributeValidatorTag extends BaseValidatorTag
{
    /**
     * Returns the implemented control class.
     * @return the implemented control class
     */
    protected Class getControlClass()
    {
        // renderEnd casts getControl() to this type, so the two must stay in step.
        return MultiObjectsDocbaseAttributeValidator.class;
    }

    /**
     * Render the appropriate validators.
     *
     * @param writer the write used in rendering
     */
    protected void renderEnd(JspWriter writer)
    {
        // if not visible don't render the validators.
        if (!((MultiObjectsDocbaseAttributeValidator) getControl()).isVisible())
        {
            return;
        }

        // Only a MultiObjectsDocbaseAttributeValue can be validated here; any other validated
        // control makes this cast throw ClassCastException.
        MultiObjectsDocbaseAttributeValue valueToValidate = (MultiObjectsDocbaseAttributeValue) ((MultiObjectsDocbaseAttributeValidator) getControl())
                .getControlToValidate();

        String label = valueToValidate.getAttributeLabel();

        // no need to do validation for read only control
        if (valueToValidate.getReadOnly())
        {
            return;
        }

        try
        {
            // The bundle is built on every render, and each message is looked up in the current
            // request locale.
            NlsResourceBundle bundle = new NlsResourceBundle(
                    "com.seldevia.web.formext.control.validator.MultiObjectsDocbaseAttributeValidatorNlsProp");
            String messageReq = bundle.getString("MSG_IS_REQUIRED", LocaleService.getLocale());
            String messageReqMask = bundle.getString("MSG_REQUIRED_MASK", LocaleService.getLocale());
            String messageDate = bundle.getString("MSG_INVALID_DATE", LocaleService.getLocale());

            boolean strRequired = valueToValidate.getRequired();

            if (valueToValidate.isRepeating())
            {
                if (strRequired)
                {
                    // required field validator
                    String strElementName = valueToValidate.getElementName("value");
                    String strScript = valueToValidate.getElementName("required_validator");
                    // MessageFormat puts the label into placeholder {0}; a pattern "{0} is
                    // required" with label "Title" would give "Title is required".
                    String msg = MessageFormat.format(messageReq, new String[] { label });

                    DocbaseAttributeValidatorUtility.renderRequiredFieldValidator(pageContext,
                            strElementName, strScript, msg);
                }

                // repeating values are checked against the mask one by one
                String strMask = valueToValidate.getFormatPattern();
                if (strMask != null && strMask.length() > 0)
                {

                    // Unlike the required check, the repeating mask check targets the control's
                    // own name rather than its "value" element.
                    String strElementName = valueToValidate.getName();
                    String strScript = valueToValidate.getElementName("input_mask_validator");
                    String msg = MessageFormat.format(messageReqMask, new String[] { label, strMask });

                    boolean bAllTextExpression = true;
                    // A comma is passed to the utility as the delimiter between repeated values.
                    String strAttribDelimiterExprn = ",";

                    DocbaseAttributeValidatorUtility.renderMultiValuesInputMaskValidator(
                                    pageContext,
                                    strElementName,
                                    strScript,
                                    strMask,
                                    bAllTextExpression,
                                    strAttribDelimiterExprn,
                                    msg);
                }
            } else
            {
                // The value-assistance case is tested first, so a required boolean attribute with
                // value assistance still gets a required validator. Without value assistance, a
                // boolean gets none.
                if (valueToValidate.hasValueAssistance() && strRequired)
                {
                    // required field validator
                    String strValueElementName = valueToValidate.getElementName("value");
                    // Both element names resolve to the same "value" element, so the
                    // value-assistance and input checks look at one field.
                    String strVAElementName = valueToValidate.getElementName("value");
                    String strScript = valueToValidate.getElementName("required_validator");
                    String msg = MessageFormat.format(messageReq, new String[] { label });

                    DocbaseAttributeValidatorUtility.renderVARequiredFieldValidator(pageContext,
                            strVAElementName, strValueElementName, strScript, msg);

                } else if (strRequired && valueToValidate.getDataType() != IDfAttr.DM_BOOLEAN)
                {
                    // required field validator
                    // don't render when the type is boolean.
                    String strValueElementName = valueToValidate.getElementName("value");
                    String strScript = valueToValidate.getElementName("required_validator");
                    String msg = MessageFormat.format(messageReq, new String[] { label });

                    DocbaseAttributeValidatorUtility.renderRequiredFieldValidator(pageContext,
                            strValueElementName, strScript, msg);
                }

                // This check is independent of the required branches, so a time attribute can get
                // both a required and a date validator. It is skipped once value assistance is
                // complete.
                if (valueToValidate.getDataType() == IDfAttr.DM_TIME
                        && !valueToValidate.isValueAssistanceComplete())
                {
                    // datetime field validator
                    String strElementName = valueToValidate.getElementName("value");
                    String strScript = valueToValidate.getElementName("date_validator");
                    DocbaseAttributeValidatorUtility.renderDateTimeValidator(pageContext,
                            strElementName, strScript, messageDate);
                }

                String strMask = valueToValidate.getFormatPattern();
                if (strMask != null && strMask.length() > 0)
                {
                    // The name is reassigned in both branches, so the empty initial value never
                    // reaches the utility. When value assistance is present but incomplete, the
                    // control name is checked; otherwise the "value" element is.
                    String strElementName = "";
                    if (valueToValidate.hasValueAssistance()
                            && !valueToValidate.isValueAssistanceComplete())
                    {
                        strElementName = valueToValidate.getName();
                    } else
                    {
                        strElementName = valueToValidate.getElementName("value");
                    }
                    String strScript = valueToValidate.getElementName("input_mask_validator");
                    // The label fills {0} and the mask fills {1}. A mask "###" with label "Code"
                    // would put both into the required-mask message.
                    String msg = MessageFormat.format(messageReqMask, new String[] { label, strMask });
                    boolean bAllTextExpression = true;

                    DocbaseAttributeValidatorUtility.renderInputMaskValidator(
                                    pageContext,
                                    strElementName,
                                    strScript,
                                    strMask,
                                    bAllTextExpression,
                                    msg);
                }
             }
        } catch (JspTagException e)
        {
            // The JspTagException is wrapped in an unchecked exception because renderEnd declares
            // no checked exceptions.
            throw new WrapperRuntimeException(e);
        }
    }

}
