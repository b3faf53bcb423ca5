package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.seldevia.web.contentxfer.applet.registry.RegistryWin32Native;

/**
 * This is a registry value together with its name, as used when enumerating the values under a
 * key.
 */
public class EnumValue extends ValueInfo
{

    /**
    * Returns the value name.
    * @return  value name.
    */
    public
    String  getValueName()
    {
        return m_strValueName;
    }

    //
    //  The ValueInfo base class takes care of the rest of the functionality
    //

    /**
    * Default constructor.
    */
    public
    EnumValue()
    {   
        ;
    }

    /**
    * Constructor.
    * @param win32reg windows native registry.
    */
    public
    EnumValue(RegistryWin32Native win32reg)
    {   
        super(win32reg);
    }

    /**
    * Clears the contents of this value; valueName & name & type, etc...<BR>
    */
    public
    void        clear()
    {
        // This resets only after the value has been set, so clearing twice, or clearing a fresh
        // instance, does nothing.
        if (m_bSet)
        {
            super.clear();

            m_strValueName=null;
            // m_bSet is not set again by setValueName in this class.
            m_bSet = false;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //
    //   Set methods
    //
    ///////////////////////////////////////////////////////////////////////

    /**
    * Sets the value name.
    * @param   strValueName value name.
    */
    public
    void  setValueName(String strValueName)
    {
        m_strValueName = strValueName;
    }


    //     ///////////////////////////////////////////////////////
    //
    //      Members
    //
    //     ////////////////////////////////////////////////////////

    String      m_strValueName = null;

}
