/*
 * Builds the controls listed in this component's configuration, sets their bean properties, and
 * creates a service processor from a class named in configuration. onInit runs the parent's
 * initialization and then initControlsFromConfig. That method walks each child of the
 * init-controls element: a child with a non-empty name and type gets a control from getControl,
 * and each of its own children that has a property-name and a property-value sets one property on
 * that control. createServiceProcessor gets its class through getProcessorClass and
 * getClassFromConfig, then creates an instance. Reflection failures are rethrown as
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Base class for content transfer components. Controls listed in the
 * <tt>init-controls</tt> configuration element are created and initialized
 * when the component is initialized.
 * @see IContentTransferComponent
 * @see com.seldevia.web.contentxfer.IServiceProcessor
 */
public abstract class ContentTransferComponent extends Component
    implements IContentTransferComponent
{

    /**
     * Parent initialization override.
     * @param arguments set of additional argument from browser.
     * @see Component#onInit(ArgumentList)
     */
    @Override
    public void onInit(ArgumentList arguments)
    {
        // The parent's initialization runs first, and the configured controls are created only
        // after it.
        super.onInit(arguments);
        initControlsFromConfig();
    }

    /**
     * Creates the controls named in the <tt>init-controls</tt> configuration element
     * and sets their configured bean properties.
     */
    protected void initControlsFromConfig()
    {
        try
        {
            IConfigElement controlsConfig = lookupElement("init-controls");
            if (controlsConfig != null)
            {
                Iterator iter = controlsConfig.getChildElements();
                while (iter.hasNext())
                {
                    IConfigElement elem = (IConfigElement)iter.next();
                    String name = elem.getAttributeValue("name");
                    String clazz = elem.getAttributeValue("type");
                    // Entries with a missing or empty name or type are skipped without any error.
                    if (name != null && name.length() > 0 && clazz != null && clazz.length() > 0)
                    {
                        // Unlike getClassFromConfig, an unknown type here throws
                        // ClassNotFoundException, which is rethrown wrapped and stops
                        // initialization.
                        Control control = getControl(name, Class.forName(clazz));
                        Iterator propIterator = elem.getChildElements();
                        while (propIterator.hasNext())
                        {
                            IConfigElement elem1 = (IConfigElement)propIterator.next();
                            String property = elem1.getChildValue("property-name");
                            IConfigElement valueElem = elem1.getChildElement("property-value");
                            // Property entries that lack a name or a property-value child are
                            // skipped.
                            if (property != null && property.length() > 0 && valueElem != null)
                            {
                                String value = valueElem.getValue();
                                // A one-entry map makes populate set exactly this property, with
                                // BeanUtils converting the string to the setter's type. For
                                // example, name "visible" with value "false" passes "false" to
                                // that property's setter.
                                HashMap beanMap = new HashMap(1);
                                beanMap.put(property, value);
                                BeanUtils.populate(control, beanMap);
                            }
                        }

                    }
                }
            }
        }
        catch (ClassNotFoundException ex)
        {
            // Checked reflection exceptions are wrapped in an unchecked exception, so onInit
            // declares none.
            throw new WrapperRuntimeException(ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        catch (InvocationTargetException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    protected IServiceProcessor createServiceProcessor()
    {
        Class clazz = getProcessorClass();
        // A null class covers a missing entry, an empty entry and an unknown class name alike.
        if (clazz == null)
            throw new WrapperRuntimeException("Could not create processor");
        try
        {
            // The cast is inside the try, so a class that does not implement IServiceProcessor is
            // also reported as "Could not instantiate processor".
            return (IServiceProcessor)clazz.newInstance();
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException("Could not instantiate processor", e);
        }
    }

    protected Class getProcessorClass()
    {
        // The class comes from the service.processor-class configuration entry.
        return getClassFromConfig("service.processor-class");
    }

    /**
     * Loads the class named by the given configuration entry; returns null when
     * the entry is missing, empty or names an unknown class.
     */
    private Class getClassFromConfig(String confAttr)
    {
        Class aClass;
        String str = lookupString(confAttr);
        if((str != null) && (str.length() > 0))
        {
            try
            {
                aClass = Class.forName(str);
            }
            catch(ClassNotFoundException e)
            {
                // An unknown class becomes null instead of an exception, so the caller decides how
                // to fail.
                aClass = null;
            }
        }
        else
        {
            aClass = null;
        }

        return aClass;
    }
    /**
     * Supplies the BOCS write mode.
     */
    public interface IBocsWriteModeConfigurator
    {
        public BocsWriteMode getMode();
        /**
         * Three modes are possible, and NOT_APPLICABLE is one of them.
         */
        public static enum BocsWriteMode {NOT_APPLICABLE, SYNC, ASYNC}
    }

}
