/*
 * Extends the Chiba-based processor to choose a WDK-specific UI generator and render the XForms
 * document through it. createUIGenerator picks the generator and fills in its parameters. render
 * writes through the inherited generator field, which it casts to IWDKUIGenerator, generating from
 * the document element of the processor's XML container.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.tools.util.DOMUtility;
import com.seldevia.xforms.engine.XFormsContext;
import com.seldevia.xforms.engine.XFormsProcessorException;
import com.seldevia.xforms.engine.chiba.AliasGenerator;
import com.seldevia.xforms.engine.chiba.ChibaProcessor;

import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.chiba.tools.xslt.UIGenerator;
import org.chiba.xml.xforms.exception.XFormsException;

public class WDKXFormsProcessor extends ChibaProcessor
{
    /**
     * Logger Object
     */
    private static final Logger LOGGER = Logger.getLogger(WDKXFormsProcessor.class);

    protected WDKXFormsProcessor(XFormsContext context,
                                 Map parameters,
                                 AliasGenerator aliasGenerator)
    throws XFormsProcessorException
    {
        super(context, parameters, aliasGenerator);
    }


    protected UIGenerator createUIGenerator(Map parameters, boolean activate) throws XFormsException
    {
        // check for a user supplied layout
        UIGenerator generator = null;
        // When a layout document is set, it takes precedence over generating from the XForms
        // container.
        if (m_layoutDocument != null)
        {
            generator = new XFormsLayoutWDKUIGenerator(m_layoutDocument);
        }
        else
        {
            // instantiate default UI generator
            generator = new XFormsWDKUIGenerator(this.chibaBean.getXMLContainer());
        }

        // prefix xforms internal select field names to avoid clash with parent HTML doc
        generator.setParameter("selector-prefix", "s_");

        // set the global read-only state
        generator.setParameter("global-read-only", String.valueOf(activate));

        // handle user supplied parameters
        Iterator it = parameters.keySet().iterator();
        // Caller parameters are applied after the two fixed ones, so a caller value for
        // selector-prefix or global-read-only is set last; null values are skipped.
        while (it.hasNext())
        {
            String name = (String) it.next();
            Object value = parameters.get(name);
            if (value != null)
            {
                generator.setParameter(name, value);
            }
        }

        return generator;
    }

    protected void render(Writer out) throws XFormsProcessorException
    {


        try
        {
            // The pretty-printed DOM is built only when debug logging is on, so the whole
            // container is not serialised otherwise.
            if (LOGGER.isDebugEnabled())
            {
                ByteArrayOutputStream xhtml = new ByteArrayOutputStream();

                DOMUtility.prettyPrintDOM(this.chibaBean.getXMLContainer(), xhtml);
                LOGGER.debug("chiba DOM " + xhtml);
            }

            // The output writer must be set before generate runs, and the generator must implement
            // IWDKUIGenerator for the following cast to succeed.
            this.generator.setOutput(out);
            ((IWDKUIGenerator)this.generator).generate(this.chibaBean.getXMLContainer().getDocumentElement());
        }
        catch (XFormsException ex)
        {
            // Chiba failures are wrapped so callers only handle XFormsProcessorException.
            throw new XFormsProcessorException(ex);
        }
    }
} //END WDKXFormsProcessor
