package com.seldevia.web.form.query;

import java.io.Serializable;

/**
* The Attribute class represents an object attribute
* used as part of an AttributeExpression.
* @see AttributeExpression
*/
public class Attribute implements Serializable
{
        /**
        * The attribute name
        */
        protected String m_strAttribute = null;

        //------------
        // Public
        //------------

        /**
        * Constructor
        *
        * @param   strAttribute A String containing an attribute name
        */
        public Attribute( String strAttribute )
        {
                // The name is stored as given, with no check; a null name makes isEqual throw when
                // this Attribute is the one compared.
                m_strAttribute = strAttribute;
        }

        /**
        * Method to return the assigned attribute name
        *
        * @return  A String containing the attribute name
        */
        public String getAttribute()
        {
                return m_strAttribute;
        }

        /**
        * Method to return whether an Attribute is equal to
        * the this Attribute
        * @param   ap Attribute object to compare with
        * @return  true if equal
        */
        public boolean isEqual( Attribute ap )
        {
                // Names compare case-sensitively. A null argument or a null name on this side
                // throws NullPointerException; a null name on the other side gives false.
                return getAttribute().equals( ap.getAttribute() );
        }

} //--- Attribute
