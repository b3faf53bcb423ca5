package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceUtil;

import java.util.ArrayList;

/** Default string handler
 The value stored in the <value> tag is used as the default value */
public class SimpleStringHandler implements IPreferenceTypeHandler, IPreferenceData
{
   /** Initialize the control bound to the value element */
   public void initialize(Preference preference, IConfigElement valueDeclaration, EnvironmentConfigScope scope)
   {
      // The config default is looked up before the stored value so it can serve as a fallback when
      // no preference has been saved.
      IConfigElement configValueElement = PreferenceUtil.getValueElement(preference.getPreferenceId(),
               preference.getComponentId(), preference.getComponentContext(), valueDeclaration, scope);
      
      boolean fDisabled = false;
      // A missing "disabled" attribute is treated the same as false.
      Boolean bvDisabled = valueDeclaration.getAttributeValueAsBoolean("disabled");
      if ( bvDisabled != null && bvDisabled.booleanValue() ) fDisabled = true;
         
      try
      {
         IPreference preferenceContract = EnvironmentService.getEnvironment().getPreferenceContract();

         Text preferenceValue = (Text)preference.getForm().getControl(
                  Preference.getControlName(preference.getPreferenceId(), "_ctlValue"),
                  Text.class);

         if ( fDisabled )
            preferenceValue.setEnabled(false);

         // Precedence is stored preference, then the config default, then an empty string, so the
         // control never keeps a stale value.
         String sValue = preferenceContract.lookupString(preference.getPreferenceKey(), scope);

         if ( sValue != null )
            preferenceValue.setValue(sValue);
         else if (configValueElement != null)
            preferenceValue.setValue(configValueElement.getValue());
         else
            preferenceValue.setValue("");
      }
      catch(EnvironmentPreferenceException preex)
      {
         // Read failures surface as an unchecked exception carrying the preference id, component
         // id and cause message.
         throw new WrapperRuntimeException(
                  m_resourceBundle.getString("MSG_PREFREAD_ERROR", 
                           new String[] {preference.getPreferenceId(), 
                                         preference.getComponentId(),
                                         preex.getMessage()}, 
                           LocaleService.getLocale()));
      }
   }
   
   /** Save out the state of the preference from the control */
   public void savePreference(Preference preference, EnvironmentConfigScope scope) throws EnvironmentPreferenceException
   {
      IPreference preferenceContract = EnvironmentService.getEnvironment().getPreferenceContract();
      // A null value from a missing control is passed straight to writeString; isSelectionValid
      // rejects that case first.
      preferenceContract.writeString(preference.getPreferenceKey(), getValueControlStringValue(preference), scope);
   }
   
   /**
    Check whether this preference is in a form suitable for storing
    */ 
   public boolean isSelectionValid(Preference preference, IConfigElement valueDeclaration)
   {
      boolean fValid = false;
      // Valid only when there is a preference id and a value control; an empty string still counts
      // as valid.
      if ( preference.getPreferenceId()!=null && getValueControlStringValue(preference)!=null )
         fValid = true;
      
      return fValid;
   }

   /**
    instantiate the tag for this type handler
    */
   public ControlTag instantiateTag()
   {
      return new TextTag();
   }
   
   /**
    * Return the array of validator controls for this preference
    */
   public ArrayList getValidatorControls(Preference preference, IConfigElement configElement)
   {
      // Plain strings get no validators, so an empty list is returned rather than null.
      return new ArrayList();
   }
   
   /**
    * instantiate the tag which will be used to render any validator
    * associated with this preference
    */
   public ControlTag instantiateValidatorTag(BaseValidator validator)
   {
      // No validator tag is needed because getValidatorControls never returns validators.
      return null;
   }
   
   /** Gets the value of the Value control from the Preference */
   private String getValueControlStringValue(Preference preference)
   {
      String sValue = null;
      
      Control cValue = preference.getValueControl();
      // Assumes the value control is a Text; any other control type fails the cast.
      if ( cValue!=null )
         sValue = ((Text)cValue).getValue();
      
      return sValue;
   }
}
