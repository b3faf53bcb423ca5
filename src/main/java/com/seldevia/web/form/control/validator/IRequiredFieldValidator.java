package com.seldevia.web.form.control.validator;

/**
 * A Required Field Validator control with settings for its required indicator.
 */
public interface IRequiredFieldValidator
{
    /**
     * Text or marker shown as the required indicator; style and CSS class control how it is
     * rendered.
     */
    public void setIndicator(String strIndicator);

    public java.lang.String getIndicator();
    
    public void setIndicatorStyle(String strIndicatorStyle);

    public java.lang.String getIndicatorStyle();
    
    public void setIndicatorCssClass(String strIndicatorCssClass);

    public java.lang.String getIndicatorCssClass();
}
