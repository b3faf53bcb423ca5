package com.seldevia.web.test.util;

import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Instantiates a class by name, checking that it is of the expected type.
 */
public class ClassInstantiator<T>
{
	/**
	 * The name is resolved again on every instantiate call, so a bad name fails at use, not at
	 * construction.
	 */
	private String m_classPath = null;
	private Class m_assignableFromClass = null;

	/**
	 * @param classPath specified path to the class to instantiate
	 * @param assignableFromClass type the instantiated class must be assignable to
	 */
	public ClassInstantiator(String classPath, Class assignableFromClass)
	{
		m_classPath = classPath;
		m_assignableFromClass = assignableFromClass;
	}

	/**
	 * @throws IllegalStateException if class can not be instantiated or is not of the expected type
	 */
	public T instantiate()
	{
		T object;
		
		try
		{
			// Class.forName resolves the name with the class loader that loaded ClassInstantiator.
			Class clazz = Class.forName(m_classPath);
			
			// The type is checked before construction, so no object of the wrong type is ever
			// created.
			if (m_assignableFromClass.isAssignableFrom(clazz))
	        {
				// The class needs an accessible no-argument constructor.
				object = (T) clazz.newInstance();
			}
			else 
			{
			    throw new IllegalStateException("The class path " + m_classPath + " is not an implementation of " + m_assignableFromClass.getName());
			}
		}
		catch (ClassNotFoundException ex1)
		{
			// All three reflective failures become IllegalStateException carrying only the message
			// text; the original exception is not kept as the cause.
			throw new IllegalStateException(ex1.toString());
		}
		catch (IllegalAccessException ex2)
		{
			throw new IllegalStateException(ex2.toString());
		}
		catch (InstantiationException ex3)
		{
			throw new IllegalStateException(ex3.toString());
		}
		return object;
	}

    /**
     * This method instantiates a class for every entry specified in the user
     * configurable locations.
     * <p>
     * The following is the typical configuration file setup for how to find the user
     * configurable data.
     * <pre>
     * &lt;xxxx&gt;
     *     &lt;class&gt;com.seldevia.xxxx.mytests.MyXXXXX&lt;/class&gt;
     * &lt;/xxxx&gt;
     * </pre>
     * Example usage:
     * <pre>
     * List tests = ClassInstantiator.instantiateConfigurableClasses(ITest.class, "tests");
     * </pre>
     *
     * @param baseClass base interface to check for
     * @param configElementName name of the configuration element which will contained configurable data
     * @return instances of all classes found in configuration file
     */
    public static List instantiateConfigurableClasses(Class baseClass, String configElementName)
    {
        // Instances are added in configuration order. The list is empty when the section is
        // absent.
        List arrayList = new Vector();

        IConfigElement configElement = TestFrameworkBootstrapService.getService().getConfigChildElement(configElementName);
        if (configElement != null)
        {
            // Search each node for configurable data
            for (Iterator i = configElement.getChildElements("class"); i.hasNext();)
            {
                IConfigElement classElement = (IConfigElement) i.next();
                String className = classElement.getValue();
                // An empty class element is an Error, not a skipped entry.
                if ((className == null) || (className.length() == 0))
                {
                    throw new Error("ClassInstantiator: testframeworkconfig." + configElementName + ".class element can't be null or empty.");
                }

                try
                {
                    arrayList.add(new ClassInstantiator(className, baseClass).instantiate());
                }
                catch (Exception e)
                {
                    // Any failure stops the whole load, so a partial list is never returned.
                    throw new Error("ClassInstantiator: bad class name = " + className + " for " + baseClass.getName(), e);
                }
            }
        }

        return arrayList;
    }
}
