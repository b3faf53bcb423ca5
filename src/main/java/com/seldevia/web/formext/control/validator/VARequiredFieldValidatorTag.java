package com.seldevia.web.formext.control.validator;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.form.control.validator.IValidator;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag for VARequiredFieldValidator. The indicator is a String which is
 * rendered next to the associated controls in order to indicate that the
 * control is a required one (e.g. a marker). By default, this indicator is
 * represented by an asterisk (*).
 */
public class VARequiredFieldValidatorTag extends ValueAssistanceBaseValidatorTag
{
        private String m_strIndicator       = null;      
	private String m_strIndicatorNlsid  = null;
        private String m_strIndicatorStyle    = null;
        private String m_strIndicatorCssClass = null;

        /**
         * The bundle is held per instance, not statically.
         */
        private NlsResourceBundle s_bundle = new NlsResourceBundle("com.seldevia.web.form.control.validator.RequiredFieldValidatorNlsProp");



       /**
         * Resets tag to default values
         */
        public void release()
        {
            super.release();
            // Tags may be pooled and reused, so every attribute field is reset here.
            m_strIndicator = null;
            m_strIndicatorNlsid = null;
            m_strIndicatorStyle = null;
            m_strIndicatorCssClass = null;	
        }

        /**
         * Returns the implemented control class.
         * @return the implemented control class
         */
        protected Class getControlClass()
        {
            return VARequiredFieldValidator.class;
        }

        /**
         * Sets the marker (indicator) of the required Validator.
         *
         * @param indicator the marker string
         */
        public void setIndicator(String indicator)
        {
	    m_strIndicator = indicator;
        }


        /**
         * Sets the indicator's CSS style String for the required Validator's indicator.
         *
         * @param indicatorStyle the CSS style
         */
        public void setIndicatorstyle(String indicatorStyle)
        {
	    m_strIndicatorStyle = indicatorStyle;
        }


        /**
         * Sets the indicator's CSS class to be used by the required Validator's indicator.
         * This will only be applied to the visual representation of the indicator.
         *
         * @param indicatorCssClass the CSS class
         */
        public void setIndicatorcssclass(String indicatorCssClass)
        {
	    m_strIndicatorCssClass = indicatorCssClass;
        }

        /**
	 * Sets the reference (or nlsid) of the textual marker (indicator) of the required
	 * Validator's indicator.
         *
         * @param indicatorNlsid the indicator's nlsid
         */
         public void setIndicatornlsid(String indicatorNlsid)
        {
	    m_strIndicatorNlsid = indicatorNlsid;
        }


        /*************************************************
         * 				protected methods				 * 
         *************************************************/
        /**
         * Returns the indicator's nlsid of this tag instance.
         *
         * @return the indicator's nlsid
         */

        protected String getIndicatorNlsid()
        {
	    return m_strIndicatorNlsid;
        }

        protected boolean isIndicatorNlsidHandlerClass(Class cls)
        {
            // Subclasses return false here, so they skip the nlsid branch unless they override
            // this.
            return cls.equals(VARequiredFieldValidatorTag.class);
        }

        /**
         * Sets the Required Validator's properties.
         *
         * @param control the VARequiredFieldValidator instance
         */
        protected void setControlProperties(Control control)
        {
                super.setControlProperties(control);

                VARequiredFieldValidator va = (VARequiredFieldValidator)control;

                if (m_strIndicatorStyle != null)
                {
                    va.setIndicatorStyle(m_strIndicatorStyle);
                }

                if (m_strIndicatorCssClass != null)
                {
                    va.setIndicatorCssClass(m_strIndicatorCssClass);
                }

                // an nlsid takes precedence over the literal indicator
                if(getIndicatorNlsid() != null && isIndicatorNlsidHandlerClass(VARequiredFieldValidatorTag.class))
               {
                    // An nlsid is resolved through the form's bundle and overrides a literal
                    // indicator.
                    va.setIndicator(getForm().getString(getIndicatorNlsid()));
                }
                else if(AccessibilityService.isAllAccessibilitiesEnabled())
                {
                        Control controlToValidate = va.getControlToValidate();
                        String tooltipText = controlToValidate != null ? controlToValidate.getToolTip() : "" ;
                        // A control without a tooltip still yields a message, with an empty
                        // argument.
                        tooltipText = tooltipText == null ? "" : tooltipText;
                        // In accessibility mode the indicator becomes the spoken "required" text;
                        // any literal indicator attribute is then ignored.
                        va.setIndicator(s_bundle.getString("MSG_IS_REQUIRED", new Object[] {tooltipText}, LocaleService.getLocale()));
                }
                else
                {
                    if (m_strIndicator != null)
                    {
                        va.setIndicator(m_strIndicator);
                    }
                }
      }

      protected void renderEnd(JspWriter out) throws java.io.IOException
      {
        BaseValidator validator = (BaseValidator)getControl();
        if (!validator.isVisible())
        {
            return;
        }

        boolean valid = true;
        IValidator v = (IValidator)validator;
        Form form = getForm();

        // Before the form is initialized nothing has been validated, so the indicator is shown.
        if (form != null && form.isInitialized())
            valid = v.getIsValid();

        // A valid state shows the indicator; an invalid one falls to the base error rendering.
        if (valid)
        {
           // render the indicator; with accessibility enabled it becomes a label for the validated control
           if (AccessibilityService.isAllAccessibilitiesEnabled())
           {
                VARequiredFieldValidator requiredFieldValidator = (VARequiredFieldValidator) validator;


                //Getting required attributes
                String cssClass     = requiredFieldValidator.getCssClass();
                String cssStyle     = requiredFieldValidator.getCssStyle();

                Control controlToValidate = validator.getControlToValidate();
                String forId        = controlToValidate != null ? controlToValidate.getId() : null;
              

                StringBuffer labelTag = new StringBuffer(50);
                labelTag.append("<label ");

                // do asssociation between label and control
                if (forId != null)
                {
                    labelTag.append(" for='");
                    labelTag.append(forId);
                    labelTag.append("' ");
                }

                if (cssClass != null)
                {
                    labelTag.append(" class=").append(cssClass);
                }

                if (cssStyle != null)
                {
                    labelTag.append(" style='").append(cssStyle).append('\'');
                }

                labelTag.append(" >");

                // The indicator text is escaped because it may come from a bundle or tooltip.
                labelTag.append(SafeHTMLString.escapeText(requiredFieldValidator.getIndicator()));

                labelTag.append("</label>");

                out.print(labelTag);

            }
            else
            {
                VARequiredFieldValidator requiredFieldValidator = (VARequiredFieldValidator)getControl();
                String cssClass = requiredFieldValidator.getIndicatorCssClass();
                String cssStyle = requiredFieldValidator.getIndicatorStyle();

                StringBuffer buffer = new StringBuffer(64);
                buffer.append("<span ");
                if (cssClass != null)
                {
                    buffer.append(" class=").append(cssClass);
                }

                if (cssStyle != null)
                {
                    buffer.append(" style='").append(cssStyle).append('\'');
                }

                buffer.append('>');

                buffer.append(SafeHTMLString.escapeText(requiredFieldValidator.getIndicator()));

                buffer.append("</span>");
                out.print(buffer.toString());
            }
      }
        else
            super.renderEnd(out);
   }
}
