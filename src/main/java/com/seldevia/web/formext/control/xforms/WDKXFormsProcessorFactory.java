/*
 * Creates the processors for this web layer: each newInstance call builds a WDKXFormsProcessor
 * from the given context, the base factory's attributes and one alias generator shared by every
 * processor this factory makes, which is a RandomAliasGenerator unless replaced beforehand.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.xforms.engine.AbstractXFormsProcessorFactory;
import com.seldevia.xforms.engine.XFormsContext;
import com.seldevia.xforms.engine.XFormsProcessor;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.chiba.AliasGenerator;
import com.seldevia.xforms.engine.chiba.RandomAliasGenerator;

public class WDKXFormsProcessorFactory extends AbstractXFormsProcessorFactory
{
    private AliasGenerator aliasGenerator;

    public WDKXFormsProcessorFactory()
    {
        aliasGenerator = new RandomAliasGenerator();
    }
    
    /**
     * Rejects null up front so newInstance never passes a null generator to a processor; only
     * processors created after the call get the new generator.
     */
    void setAliasGenerator(AliasGenerator aliasGenerator)
    {
        if(aliasGenerator == null) {
            throw new NullPointerException("aliasGenerator");
        } else {
            this.aliasGenerator = aliasGenerator;
            return;
        }
    }
    
    public XFormsProcessor newInstance(XFormsContext xfc)
        throws XFormsProcessorException
    {
        return new WDKXFormsProcessor(xfc, getAttributes(), aliasGenerator);
    }
}
