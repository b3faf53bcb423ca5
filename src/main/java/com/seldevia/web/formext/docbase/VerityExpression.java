package com.seldevia.web.formext.docbase;

import com.seldevia.web.form.query.Expression;

import java.util.Vector;

/**
* Creates a expression for Verity query by evaluating a Vector of Strings
* with associated flags.
*
* Supported logical operators : NOT, AND, OR and ACCRUE
* Supported flags : Wildcard Characters
*       CaseSentitivity
*       Soundex, Stem, Thesaurus
*/
public class VerityExpression extends Expression
{	
    /**
     * Builds a Verity query over a vector of string values, combining them with NOT, AND, ACCRUE
     * or OR and applying one modifier to each value.
     */
    private  VerityLogicalOperator m_operator     = null;
    private  boolean               m_fCaseSensitive   = false;
    private  boolean               m_fWildcards     = false;
    private  boolean               m_fSoundex         = false;
    private  boolean               m_fStem               = false;
    private  boolean               m_fThesaurus       = false;
    private boolean m_fPhrase      = false;
    private  boolean               m_fAccrue          = false;
    private  boolean               m_fAnd          = false;
    private  Vector                m_vectValues       = null;
    
    // Whether the whole expression is negated.
    private  boolean               m_bNegate          = false;


    /**
    * Creates a new VerityExpression over the given values.
    */
    public VerityExpression(Vector vectValues)
    {
        m_vectValues = vectValues;
    }


    /**
    * The boolean status of case sensitivity
    */
    public boolean getCaseSensitive()
    {
        return m_fCaseSensitive;
    }


    public void setCaseSensitive(boolean fCaseSensitive)
    {
        m_fCaseSensitive = fCaseSensitive;
    }


    /**
    * The boolean status of use wildcards.
    */
    public boolean getUseWildcards()
    {
        return m_fWildcards;
    }


    public void setUseWildcards(boolean fWildcards)
    {
        m_fWildcards = fWildcards;
    }


    public boolean isAccrue() {
        return m_fAccrue;
    }


    public void setAccrue(boolean fAccrue) {
        m_fAccrue = fAccrue;
    }


    public boolean isAnd() {
        return m_fAnd;
    }


    public void setAnd(boolean fAnd) {
        m_fAnd = fAnd;
    }


    /**
    * Marks this Expression as being negated.
    */
    public void setNegate(boolean bNegate)
    {
        m_bNegate = bNegate;
    }


    /**
    * Returns whether the epxression has been marked for negation.
    */
    public boolean isNegate()
    {
        return m_bNegate;
    }


    /**
    * The boolean status of use Soundex.
    */
    public boolean getSoundex()
    {
        return m_fSoundex;
    }


    public void setSoundex(boolean fSoundex)
    {
        m_fSoundex = fSoundex;
    }


    /**
    * The boolean status of use Stem.
    */
    public boolean getStem()
    {
        return m_fStem;
    }


    public void setStem(boolean fStem)
    {
        m_fStem = fStem;
    }


    /**
    * The boolean status of use Thesaurus.
    */
    public boolean getThesaurus()
    {
        return m_fThesaurus;
    }


    public void setThesaurus(boolean fThesaurus)
    {
        m_fThesaurus = fThesaurus;
    }


    public Vector getValues()
    {
        return m_vectValues;
    }


    /** 
    * Override the  getExpression of the base class
    */
    @Override
    public String getExpression()
    {
        StringBuffer buf  = new StringBuffer(256);
        Vector       vect = getValues();

        int size = vect.size();
        // An empty vector produces an empty string, not "()". A null vector throws
        // NullPointerException.
        if (size > 0)
        {
            if (isNegate())
                buf.append(" <NOT>");
            // An operator is written only when there are two or more values; AND wins over ACCRUE,
            // and OR is the fallback. A single value is just parenthesized.
            if (size > 1)
                if (isAnd())
                    buf.append(" <AND>");
                else if (isAccrue())
                        buf.append(" <ACCRUE>");
                    else
                        buf.append(" <OR>");

            buf.append("(");
            // Values are separated by commas; each is quoted and may have its own <CASE> marker.
            for (int i = 0; i < vect.size(); i++)
            {
                if (i > 0)
                    buf.append(',');
                if (getCaseSensitive())
                    buf.append("<CASE>");
                // Each element must be a String or the cast throws ClassCastException.
                String strValue = (String)vect.get(i);
                // Wildcards, soundex, stem and thesaurus exclude each other here, in that
                // priority; wildcards wrap the value in '*' instead of adding a tag. For "doc"
                // this gives "*doc*".
                if (getUseWildcards())
                    strValue = "*" + strValue + "*" ;
                else if (getSoundex())
                        buf.append("<SOUNDEX>");
                    else if (getStem())
                            buf.append("<STEM>");
                        else if (getThesaurus())
                                buf.append("<THESAURUS>");
                buf.append('"');
                buf.append(strValue);
                buf.append('"');
            }
            buf.append(")");
        }
        return buf.toString();
    }
}
