/*
 * Supplies the rich-text filters and manager used by the web layer, from a lazily built singleton.
 * On the first getInstance call, the application configuration is read for richtext.inputfilter
 * and richtext.outputfilter. An absent element falls back to the built-in filter classes, while an
 * element with an empty or missing class value throws. The input filter is created once and
 * shared, whereas only the output class name is kept, so getOutputFilter creates a new instance on
 * each call. Rich text objects are loaded through a manager service tied to the HTTP-bound session
 * manager, and repository errors are rethrown as runtime exceptions.
 */
package com.seldevia.web.util;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;
import com.seldevia.services.richtext.IRichTextManager;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class RichTextService {
    private static final String kRichTextDefaultInputFilterClass =
        "com.seldevia.web.util.RichTextInputFilter";
    private static final String kRichTextDefaultOutputFilterClass =
        "com.seldevia.web.util.RichTextOutputFilter";

    private IRichTextFilter m_inputFilter = null;
    /**
     * Static, although it is set inside getInstance; every getOutputFilter call reads it, and it
     * holds the configured or default output filter class.
     */
    private static String m_outputClassName = null;
    private static RichTextService s_instance = null;

    private RichTextService() {
    }

    /**
     * Synchronized so that concurrent first calls build and configure only one instance.
     */
    public static synchronized RichTextService getInstance() {
        if (s_instance == null) {
            s_instance = new RichTextService();
            IConfigElement icfgInputElement = null;

            icfgInputElement = ConfigService.getConfigLookup().
                                lookupElement("richtext.inputfilter", Context.getApplicationContext());
            String inputClassName;
            if (icfgInputElement != null) {
                inputClassName = icfgInputElement.getChildValue("class");
                if (inputClassName == null || inputClassName.length() == 0)
                    throw new WrapperRuntimeException("richtext.inputfilter.class not specified in app.xml");
            }
            else {
				//use default RichText filter
        		inputClassName = kRichTextDefaultInputFilterClass;
            }
            // The input filter is instantiated once here, and every caller of getInputFilter gets
            // this same object.
            s_instance.m_inputFilter = getFilterFromClass(inputClassName);

            IConfigElement icfgOutputElement = null;
            icfgOutputElement = ConfigService.getConfigLookup().
                                lookupElement("richtext.outputfilter", Context.getApplicationContext());

            if (icfgOutputElement != null) {
                m_outputClassName = icfgOutputElement.getChildValue("class");
                if (m_outputClassName == null || m_outputClassName.length() == 0)
                    throw new WrapperRuntimeException("richtext.outputfilter.class not specified in app.xml");
            }
            else {
				//use default RichText filter
        		m_outputClassName = kRichTextDefaultOutputFilterClass;
            }
        }

        return s_instance;
    }

    public IRichTextFilter getOutputFilter() {
        // a new instance per call since the filter object is stateful
        IRichTextFilter outputFilter = getFilterFromClass(m_outputClassName);

        return outputFilter;
    }

    public IRichTextFilter getInputFilter() {
        return m_inputFilter;
    }

    /**
     * Throws ClassCastException if the configured input filter class does not implement
     * IRichTextFilterFormat.
     */
    public IRichTextFilterFormat getTextFilterFormat() {
        return (IRichTextFilterFormat) getInputFilter();
    }

    /**
     * The filter passed in must implement IRichTextFormattingTagFinder, as RichTextOutputFilter
     * does, or the cast throws.
     */
    public IRichTextFormattingTagFinder getFormattingTagFinder(IRichTextFilter outputFilter) {
        return (IRichTextFormattingTagFinder) outputFilter;
    }

    public IRichText getRichText(String sPropertyName, String sId) {
        DfId id = new DfId(sId);

        // An id string that parses to a null id yields null without asking the repository.
        if (id.isNull())
            return null;

        IRichText dfRichText = null;
        IRichTextManager richTextManager = getRichTextManager();

        try {
            dfRichText = richTextManager.getRichText(sPropertyName, id);
        } catch (DfException dfe) {
            throw new WrapperRuntimeException("Failed to load rich text", dfe);
        }

        return dfRichText;
    }

    /**
     * Creates a new service instance on every call, bound to the session manager of the current
     * HTTP binding; a DfException becomes a WrapperRuntimeException.
     */
    public IRichTextManager getRichTextManager() {
        IRichTextManager richTextManager = null;

        try {
            IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
            richTextManager =
                (IRichTextManager)
                DfClient.getLocalClient().newService(
                    IRichTextManager.class.getName(),
                    manager
                );
        } catch (DfException dfe) {
            throw new WrapperRuntimeException("Failed to get RichTextManager service", dfe);
        }

        return richTextManager;
    }

    /**
     * Loads the class by name and calls its no-argument constructor through reflection, so a
     * configured filter needs an accessible no-argument constructor. Lookup and construction
     * failures are wrapped in WrapperRuntimeException, and a class that is not an IRichTextFilter
     * throws ClassCastException at the cast.
     */
    private static IRichTextFilter getFilterFromClass(String sClass) {
        IRichTextFilter iFilter = null;

        try {
            Class objectClass = Class.forName(sClass);
            iFilter = (IRichTextFilter) objectClass.newInstance();
        } catch (ClassNotFoundException classNotFoundException) {
            throw new WrapperRuntimeException("Could not create object instance", classNotFoundException);
        } catch (InstantiationException instantiationException) {
            throw new WrapperRuntimeException("Could not create object instance", instantiationException);
        } catch (IllegalAccessException illegalAccessException) {
            throw new WrapperRuntimeException("Could not create object instance", illegalAccessException);
        }

        return iFilter;
    }

}
