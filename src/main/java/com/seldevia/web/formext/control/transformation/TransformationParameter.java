/*
 * Form control for one transformation-profile parameter, picked out of a shared array of profile
 * parameters. setProfileParameters must run before populateControl, which selects the parameter by
 * index, counts how many earlier parameters share its type, and applies any dependency on another
 * parameter. A "hide" dependency sets this control's visibility from the related parameter's
 * control and value. A "maintain_proportion" dependency records a height/width ratio and the
 * related parameter's position among parameters of its type. The getters expose these derived
 * values, mostly as strings, for rendering.
 */
package com.seldevia.web.formext.control.transformation;

import com.seldevia.services.dam.df.transform.IParameterDependency;
import com.seldevia.services.dam.df.transform.IParameterListValue;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;

public class TransformationParameter extends Control
{
    public static final String PROFILE_DROPDOWN_CONTROL = "profileDropdown";

    public static final String PROFILE_LIST_BOX_CONTROL = "profileListbox";

    public static final String PROFILE_TEXTINPUT_CONTROL = "profileTextInput";
    
    public static final String PROFILE_RANGEINPUT_CONTROL = "profileRangeInput";
    public static final String PROFILE_TEXTBLOCKINPUT_CONTROL = "profileTextBlockInput";
    public static final String PROFILE_COLORINPUT_CONTROL = "profileColorInput";
    

    private int m_parameterIndex;

    private int m_parameterTypeIndex;

    /**
     * Stays empty unless a maintain_proportion dependency with two positive integer defaults is
     * found.
     */
    private String m_relatedParameterTypeIndex = "";

    private IProfileParameter[] m_profileParameters = null;

    private IProfileParameter m_profileParameter = null;

    private boolean m_validated = false;

    private boolean m_onChangeFireEvent = false;

    private boolean m_maintainProportion = false;

    /**
     * Holds "related default/own default", for example "600/800", once proportion can be kept.
     */
    private String m_proportionValue = "";

    private String m_textAreaNumCols = null;

    private String m_textAreaNumRows = null;

    private String m_thumbHeight = null;

    private String m_thumbWidth = null;

    private String m_colorPickerHeight = null;

    private String m_colorPickerWidth = null;

    private String m_listBoxSize = null;

    private String m_colorPickerNumRows = null;

    private static final String MAINTAIN_PROPORTION = "maintain_proportion";

    private static final String HIDE = "hide";

    public TransformationParameter()
    {
        super();
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }

    /**
     * Throws if setProfileParameters has not supplied an array that covers parameterIndex. The
     * type index counts earlier parameters of the same type: with types text, list, text, list and
     * index 3, the loop counts the list at 1, stops at 3, and gives 1.
     */
    public void populateControl(int parameterIndex)
    {
        this.m_parameterIndex = parameterIndex;
        this.m_profileParameter = m_profileParameters[parameterIndex];
        // Must come after the assignment above, since isRelatedControl and setRelatedControl read
        // m_profileParameter.
        if (isRelatedControl()) setRelatedControl();
        String paramType = m_profileParameter.getParameterType();
        int counter = 0;
        for (int i = 0; i < m_profileParameters.length; i++)
        {
            if (i == this.m_parameterIndex)
            {
                break;
            }
            if (m_profileParameters[i].getParameterType().equals(paramType)) ++counter;
        }
        this.m_parameterTypeIndex = counter;

    }

    public boolean isRelatedControl()
    {
        return this.m_profileParameter.getRelatedProfileParameter() != null;
    }

    /**
     * Expects a related parameter, as checked by isRelatedControl. Does nothing when there is no
     * dependency or when its action is neither "hide" nor "maintain_proportion".
     */
    public void setRelatedControl()
    {
        IParameterDependency parameterDependency = null;
        if (this.m_profileParameter.getParameterDependency() != null)
        {
            parameterDependency = this.m_profileParameter.getParameterDependency();
        }

        if (parameterDependency != null)
        {
            if (HIDE.equals(parameterDependency.getAction()))
            {
                // Stays 0 when no entry equals the related parameter, so the first parameter's
                // control is used then.
                int relatedParameterIndex = 0;

                IProfileParameter relatedProfileParameter = this.m_profileParameter.getRelatedProfileParameter();
                for (int i = 0; i < this.m_profileParameters.length; i++)
                {
                    if (relatedProfileParameter.equals(m_profileParameters[i]))
                    {
                        relatedParameterIndex = i;
                        break;
                    }
                }

                // The related control is looked up by the name "transformparam" plus its index,
                // and its on-change flag is set, which callers read through isOnChangeFireEvent.
                TransformationParameter relatedParameter= (TransformationParameter) this.getForm().getControl(
                        "transformparam" + relatedParameterIndex, TransformationParameter.class);
                relatedParameter.setOnChangeFireEvent(true);
                boolean visible = true;
                // A hidden related control hides this one too, whatever its value.
                if (!relatedParameter.isVisible())
                {
                    visible = false;
                }
                else
                {
                    // The related value falls back from the current value to the default value,
                    // and, for a "list" parameter with neither, to the first option's value. This
                    // control is hidden only when that value equals one of the dependency's
                    // values.
                    String[] relatedParameterValues = this.m_profileParameter.getParameterDependency().getValues();
                    String relatedParameterValue = relatedProfileParameter.getParameterValue();
                    if (relatedParameterValue == null)
                    {
                        relatedParameterValue = relatedProfileParameter.getParameterDefaultValue();
                    }
                    if ((relatedParameterValue == null) && "list".equals(relatedProfileParameter.getParameterType())
                            && (relatedProfileParameter.getList() != null))
                    {
                        IParameterListValue[] options = relatedProfileParameter.getList();
                        if (options.length > 0)
                        {
                            relatedParameterValue = options[0].getOptionValue();
                        }
                    }
                    // With no value found, or no dependency values, visible stays true.
                    if ((relatedParameterValue != null))
                    {
                        if (relatedParameterValues != null)
                        {
                            for (int i = 0; i < relatedParameterValues.length; i++)
                            {
                                if (relatedParameterValue.equals(relatedParameterValues[i]))
                                {
                                    visible = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                this.setVisible(visible);
            }
            else if (MAINTAIN_PROPORTION.equals(parameterDependency.getAction()))
            {
                int width = 0;
                int height = 0;

                // The code takes this parameter's default as width and the related default as
                // height. If either is not an integer it stays 0, and the positive-size check
                // below then skips proportion; for example, "800" and "abc" give height 0.
                try
                {
                    width = Integer.parseInt(this.m_profileParameter.getParameterDefaultValue());
                    height = Integer.parseInt(this.m_profileParameter.getRelatedProfileParameter()
                            .getParameterDefaultValue());
                }
                catch (NumberFormatException e)
                {

                }

                // determines whether physical size can be maintained or not
                if (width > 0 && height > 0)
                {
                    m_maintainProportion = true;
                    // For example, own default "800" and related default "600" give "600/800".
                    this.m_proportionValue = this.m_profileParameter.getRelatedProfileParameter()
                            .getParameterDefaultValue()
                            + "/" + this.m_profileParameter.getParameterDefaultValue();
                    String relatedParameterName = this.m_profileParameter.getRelatedProfileParameter()
                            .getParameterName();
                    String relatedParameterType = this.m_profileParameter.getRelatedProfileParameter()
                            .getParameterType();

                    // acquire the index of related parameter
                    int counter = 0;
                    // Counts parameters of the related type that come before the one with the
                    // related name. If no name matches, the count is the total number of
                    // parameters of that type.
                    for (int i = 0; i < this.m_profileParameters.length; i++)
                    {
                        if (m_profileParameters[i].getParameterName().equals(relatedParameterName))
                        {
                            break;
                        }
                        if (m_profileParameters[i].getParameterType().equals(relatedParameterType)) ++counter;
                    }
                    this.m_relatedParameterTypeIndex = new Integer(counter).toString();

                }
            }
        }
    }

    public IProfileParameter getProfileParameter()
    {
        return m_profileParameter;
    }

    public String getParameterIndex()
    {
        return String.valueOf(m_parameterIndex);
    }

    public String getRelatedParameterTypeIndex()
    {
        return m_relatedParameterTypeIndex;
    }

    public void setTextAreaNumCols(String num)
    {
        this.m_textAreaNumCols = num;
    }

    public String getTextAreaNumCols()
    {
        return this.m_textAreaNumCols;
    }

    public void setTextAreaNumRows(String num)
    {
        this.m_textAreaNumRows = num;
    }

    public String getTextAreaNumRows()
    {
        return this.m_textAreaNumRows;
    }

    public void setThumbHeight(String num)
    {
        this.m_thumbHeight = num;
    }

    public String getThumbHeight()
    {
        return this.m_thumbHeight;
    }

    public void setThumbWidth(String num)
    {
        this.m_thumbWidth = num;
    }
    public String getThumbWidth()
    {
        return this.m_thumbWidth;
    }
    
    
    public void setColorPickerHeight(String num)
    {
        this.m_colorPickerHeight = num;
    }

    public String getColorPickerHeight()
    {
        return this.m_colorPickerHeight;
    }

    public void setColorPickerWidth(String num)
    {
        this.m_colorPickerWidth = num;
    }
    public String getColorPickerWidth()
    {
        return this.m_colorPickerWidth;
    }
    
    
    public void setListBoxSize(String num)
    {
        this.m_listBoxSize = num;
    }
    public String getListBoxSize()
    {
        return this.m_listBoxSize;
    }
  
    public void setColorPickerNumRows(String num)
    {
        this.m_colorPickerNumRows = num;
    }

    public String getColorPickerNumRows()
    {
        return this.m_colorPickerNumRows;
    }

    /**
     * Copies the references into a new array, so later changes to the caller's array do not affect
     * this control. A null argument clears the stored array.
     */
    public void setProfileParameters(IProfileParameter[] param)
    {
        m_profileParameters = null;
        if (param != null)
        {
            m_profileParameters = new IProfileParameter[param.length];
            if (param.length > 0) System.arraycopy(param, 0, m_profileParameters, 0, param.length);
        }
    }

    public void setRequestProfileParameters(IProfileParameter[] param)
    {
        setProfileParameters(param);
    }

    public String getProportionValue()
    {
        return this.m_proportionValue;
    }

    /**
     * Position of this parameter among parameters of the same type, as counted by populateControl.
     */
    public String getParameterTypeIndex()
    {
        return Integer.toString(this.m_parameterTypeIndex);
    }

    public boolean getValidated()
    {
        return this.m_validated;
    }

    public void setValidated(boolean validated)
    {
        this.m_validated = validated;
    }

    public boolean isMaintainProportionControl()
    {
        return this.m_maintainProportion;
    }

    public boolean isOnChangeFireEvent()
    {
        return m_onChangeFireEvent;
    }

    public void setOnChangeFireEvent(boolean fireEvent)
    {
        this.m_onChangeFireEvent = fireEvent;
    }
}
