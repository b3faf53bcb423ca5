/*
 * Picks a launch selection from config for LaunchComponent's dynamic filter. Option elements are
 * tried in order, and the selection child of the first option whose criteria all hold is returned,
 * or null if no option matches. A criterion that names an evaluator class is decided by a freshly
 * created evaluator, whose result is compared with the criterion's value attribute; any other
 * criterion is decided by match. A second overload does the same walk from a config element alone.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

public class LaunchComponentFilter implements ILaunchComponentFilter {

    public IConfigElement filter(String actionKey, IConfigElement argConfigElement, ArgumentList argArgumentList, Context argContext, Component argComponent) {
        IConfigElement result = null;
        Iterator optionList = argConfigElement.getChildElements("option");
        IConfigElement option = null;
        IConfigElement criteria = null;
        IConfigElement criterion = null;
        Iterator criteriaList;
        // The first matching option wins, and later options are not examined.
        for(; optionList != null && optionList.hasNext(); option = null)
        {
            option = (IConfigElement)optionList.next();
            criteria = option.getChildElement("criteria");
            boolean matched = true;
            // An option without a criteria element matches at once, which lets it serve as a final
            // default.
            if(criteria != null)
            {
                for(criteriaList = criteria.getChildElements("criterion"); criteriaList != null && criteriaList.hasNext();)
                {
                    criterion = null;
                    criterion = (IConfigElement)criteriaList.next();
                    String strName = criterion.getAttributeValue("name");
                    String strValue = criterion.getAttributeValue("value");
                    String strEvaluatorClass = criterion.getAttributeValue("evaluatorclass");
                    if(strEvaluatorClass != null && strEvaluatorClass.length() > 0)
                    {
                        // A new evaluator is created for each criterion checked, and a class that
                        // cannot be loaded or created throws WrapperRuntimeException out of
                        // filter. The evaluated value must equal the value attribute exactly, so a
                        // criterion with no value attribute never passes this way.
                        ILaunchComponentEvaluator evaluator = (ILaunchComponentEvaluator)newInstance(strEvaluatorClass);
                        String evaluatedValue = evaluator.evaluate(strName, actionKey, criterion, argArgumentList, argContext, argComponent);
                        if(!evaluatedValue.equals(strValue))
                        {
                            matched = false;
                            break;
                        }
                        continue;
                    }
                    // A criterion without an evaluator is decided by match, with the name
                    // attribute as the actual value and the value attribute as the expected one.
                    if(!match(strName, strValue))
                    {
                        matched = false;
                        break;
                    }
                }

            }
            if(matched)
            {
                // The selection element is returned as found, and LaunchComponent reads its
                // component, container and navigation children.
                result = option.getChildElement("selection");
                break;
            }
        }

        return result;
    }

    /**
     * Unlike the other overload, evaluator classes are not consulted.
     */
    public IConfigElement filter(IConfigElement argConfigElement)
    {
        IConfigElement result = null;
        Iterator optionList = argConfigElement.getChildElements("option");
        IConfigElement option = null;
        IConfigElement criteria = null;
        IConfigElement criterion = null;
        Iterator criteriaList;
        for(; optionList != null && optionList.hasNext(); option = null)
        {
            option = (IConfigElement)optionList.next();
            criteria = option.getChildElement("criteria");
            boolean matched = true;
            // A missing criteria element yields a null iterator, so the loop is skipped and the
            // option matches.
            for(criteriaList = criteria != null ? criteria.getChildElements("criterion") : null; criteriaList != null && criteriaList.hasNext();)
            {
                criterion = null;
                criterion = (IConfigElement)criteriaList.next();
                String strName = criterion.getAttributeValue("name");
                String strValue = criterion.getAttributeValue("value");
                if(!match(strName, strValue))
                {
                    matched = false;
                    break;
                }
            }

            if(matched)
            {
                result = option.getChildElement("selection");
                break;
            }
        }

        return result;
    }

    public boolean match(String strActual, String strExpected)
    {
        return false;
    }

    /**
     * Creates the evaluator reflectively, wrapping each failure in a WrapperRuntimeException that
     * names the class as a resolver.
     */
    private static Object newInstance(String className)
    {
        Object obj = null;
        try
        {
            Class componentClass = Class.forName(className);
            return componentClass.newInstance();
        }
        catch(ClassNotFoundException cnf)
        {
            throw new WrapperRuntimeException("LaunchComponentFilter - resolver class not found: " + className, cnf);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException("LaunchComponentFilter - unable to access resolver class: " + className, iae);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException("LaunchComponentFilter - unable to instantiate resolver class: " + className, ie);
        }
    }
}
