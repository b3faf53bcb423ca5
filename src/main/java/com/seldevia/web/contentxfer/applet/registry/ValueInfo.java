/*
 * Wraps a value holder of the same name from the other registry package. Each instance owns one
 * delegate, and every accessor and setter forwards to it. Calls that can fail catch the delegate's
 * RegKeyException and rethrow it wrapped in this package's RegKeyException, so callers here handle
 * only the local exception type. RegistryXMLFile.hashValues builds instances with the no-argument
 * constructor and set(REG_SZ, text).
 */
package com.seldevia.web.contentxfer.applet.registry;

public class ValueInfo
    extends com.seldevia.web.contentxfer.applet.registry.RegInfo
{

    /**
     * Package-private access to the wrapped object for classes in this package.
     */
    java.lang.Object getDelegate()
    {
        return m_delegate;
    }

    public int getType()
    {
        return m_delegate.getType();
    }

    public void setType(int type)
    {
        m_delegate.setType(type);
    }

    public int getDataSize()
    {
        return m_delegate.getDataSize();
    }

    public void setDataSize(int dataSize)
    {
        m_delegate.setDataSize(dataSize);
    }

    public int asInt()
        throws RegKeyException
    {
        // The delegate throws its own RegKeyException type rather than the local one, so it is
        // caught and wrapped; every throwing method below follows the same pattern.
        try
        {
            return m_delegate.asInt();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex)
        {
            throw new RegKeyException(ex);
        }
    }

    public java.lang.String asString()
        throws RegKeyException
    {
        try
        {
            return m_delegate.asString();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex)
        {
            throw new RegKeyException(ex);
        }
    }

    public java.lang.String asExpandedString()
        throws RegKeyException
    {
        try
        {
            return m_delegate.asExpandedString();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex)
        {
            throw new RegKeyException(ex);
        }
    }

    public static java.lang.String typeAsString(int type)
    {
        // Static, so it forwards to the delegate class's static method rather than to an instance.
        return com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo.typeAsString(type);
    }

    /**
     * Package-private: wraps an existing delegate instead of creating a new one, so wrappers given
     * the same delegate share one underlying value.
     */
    ValueInfo(com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo delegate)
    {
        m_delegate = null;
        m_delegate = delegate;
    }

    public ValueInfo(RegistryWin32Native regWin32)
    {
        // The native registry object is passed straight through to the new delegate.
        m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo(regWin32);
    }

    public ValueInfo()
    {
        m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo();
    }

    public void clear()
    {
        m_delegate.clear();
    }

    public void set(int type, int data)
        throws RegKeyException
    {
        try
        {
            m_delegate.set(type, data);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex)
        {
            throw new RegKeyException(ex);
        }
    }

    public void set(int type, java.lang.String strData)
        throws RegKeyException
    {
        try
        {
            m_delegate.set(type, strData);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex)
        {
            throw new RegKeyException(ex);
        }
    }

    public void set(byte data[])
    {
        m_delegate.set(data);
    }

    public byte[] asByteArray()
        throws RegKeyException
    {
        try
        {
            return m_delegate.asByteArray();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex)
        {
            throw new RegKeyException(ex);
        }
    }

    public boolean isByteArray()
    {
        return m_delegate.isByteArray();
    }

    public boolean isord()
    {
        return m_delegate.isord();
    }

    public boolean isString()
    {
        return m_delegate.isString();
    }

    /**
     * Type codes passed to set(int, ...). REG_ORD and REG_ORD_LITTLE_ENDIAN share the value 4, so
     * a type read back cannot tell them apart.
     */
    public static final int REG_NONE = 0;
    public static final int REG_SZ = 1;
    public static final int REG_EXPAND_SZ = 2;
    public static final int REG_BINARY = 3;
    public static final int REG_ORD = 4;
    public static final int REG_ORD_LITTLE_ENDIAN = 4;
    public static final int REG_ORD_BIG_ENDIAN = 5;
    public static final int REG_LINK = 6;
    public static final int REG_MULTI_SZ = 7;
    public static final int REG_RESOURCE_LIST = 8;
    public static final int REG_FULL_RESOURCE_DESCRIPTOR = 9;
    public static final int REG_RESOURCE_REQUIREMENTS_LIST = 10;
    /**
     * Assigned by every constructor, so it is non-null after construction unless the
     * package-private constructor receives null.
     */
    protected com.seldevia.web.contentxfer_5_2_5.applet.registry.ValueInfo m_delegate = null;
}
