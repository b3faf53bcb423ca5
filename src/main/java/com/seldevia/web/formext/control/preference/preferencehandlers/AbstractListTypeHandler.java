/*
 * Base for list preference handlers that keeps the handler contract abstract and adds two helpers
 * for reading list choices from config. One collects a constraint's "element" children and the
 * other gives each element's stored value.
 */
package com.seldevia.web.formext.control.preference.preferencehandlers;

import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.IPreferenceData;
import com.seldevia.web.formext.control.preference.Preference;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractListTypeHandler
implements IPreferenceData, IPreferenceTypeHandler
{

    public AbstractListTypeHandler()
    {
    }

    public abstract void initialize(Preference preference, IConfigElement iconfigelement, EnvironmentConfigScope environmentconfigscope);

    public abstract void savePreference(Preference preference, EnvironmentConfigScope environmentconfigscope)
    throws EnvironmentPreferenceException;

    public abstract boolean isSelectionValid(Preference preference, IConfigElement iconfigelement);

    public abstract ControlTag instantiateTag();

    public abstract ArrayList getValidatorControls(Preference preference, IConfigElement iconfigelement);

    public abstract ControlTag instantiateValidatorTag(BaseValidator basevalidator);

    /**
     * The "value" attribute wins over the element text. An element with value="a" and text "Alpha"
     * gives "a", and without the attribute it gives "Alpha". The element must not be null.
     */
    protected String getElementTagValue(IConfigElement element)
    {
        String value = element.getAttributeValue("value");
        if(value == null)
            value = element.getValue();
        return value;
    }

    /**
     * A null constraint yields an empty list. Otherwise every "element" child is added in
     * iteration order, as returned by the config iterator, ready for getElementTagValue.
     */
    protected ArrayList retrieveElementsFromConstraint(IConfigElement constraint)
    {
        ArrayList list = new ArrayList();
        if(constraint != null)
        {
            for(Iterator iter = constraint.getChildElements("element"); iter.hasNext();)
            {
                Object element = iter.next();
                list.add(element);
            }

        }
        return list;
    }
}
