/*
 * Renders one form input per free constraint of a stored search template, inside a single HTML
 * table. renderEnd copies the settings of the SearchTemplateFreeList control back into this tag
 * and loads the template. It then visits each free constraint in order. The visitor picks a text
 * field, a drop-down or a date field from the constraint kind, its data type and the attribute
 * name. It renders that sub-tag at once on the same page and records its name. Values that the
 * control returns from getOldValues, keyed by constraint id, preset the fields. The list of
 * created names is handed back to the control after rendering.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.searchtemplates.ConstraintsVisitor;
import com.seldevia.services.searchtemplates.IAttributeConstraint;
import com.seldevia.services.searchtemplates.IConstraint;
import com.seldevia.services.searchtemplates.IFullTextConstraint;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.services.searchtemplates.IRelativeDateConstraint;
import com.seldevia.services.searchtemplates.ISearchTemplate;
import com.seldevia.services.searchtemplates.IValueListConstraint;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.util.SearchUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Tag attributes are held in fields, pushed onto the control in setControlProperties, and read
 * back from the control in renderEnd before any sub-control is built.
 */
public class SearchTemplateFreeListTag extends ControlTag{

    /**
     * Prefix of every sub-control name, followed by "_" and the constraint's position in the free
     * list, giving for example template_form_control_0 for the first one.
     */
    public static final String CONTROL_TEMPLATE_FORM = "template_form_control";
    private String m_strObjectId = null;
    private String m_cssclassLabel = DEFAULT_CSSCLASS_LABEL;
    private String m_cssclassInputText = DEFAULT_CSSCLASS_INPUT_TEXT;
    private String m_width = DEFAULT_WIDTH;

    /**
     * Names of the sub-controls written by the last initTemplate run, in constraint order; it
     * stays null when no object id was set.
     */
    private ArrayList<String> m_createdControlIds = null;

    /**
     * Built on first use by getNLSResourceBundle and dropped in release.
     */
    private NlsResourceBundle m_nlsResourceBundle = null;
    private static final String NLS_BUNDLE =
        "com.seldevia.web.formext.control.searchtemplate.SearchTemplateControlNlsProp";

    /**
     * Option value that goes with the EMPTY_VALUE_LABEL text in the drop-downs built below; it is
     * first in the boolean and permission lists and last in value-assistance lists.
     */
    private String EMPTY_VALUE = "";
    private String EMPTY_VALUE_LABEL = "MSG_ANY";
    /**
     * Opened and closed around the sub-controls by renderEnd, so an empty table is still written
     * when no template id is set.
     */
    private String START_TABLE =
        "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" >";
    private String END_TABLE = "</table>";

    public static final String DEFAULT_CSSCLASS_LABEL = "fieldlabel rightAlignment";
    public static final String DEFAULT_CSSCLASS_INPUT_TEXT = "defaultDocbaseAttributeStyle leftAlignment";
    public static final String DEFAULT_WIDTH = "250";


    /**
     * Sets object ID for persistent template
     * @param objectId id of persistent search template
     */
    public void setObjectId(String objectId) {
        m_strObjectId = objectId;
    }
    /**
     * Sets css class for label
     * @param cssclassLabel css class
     */
    public void setCssclasslabel(String cssclassLabel) {
        m_cssclassLabel = cssclassLabel;
    }
    /**
     * Sets css class for input text
     * @param cssclassInputText css class
     */
    public void setCssclassinputtext(String cssclassInputText) {
        m_cssclassInputText = cssclassInputText;
        // Also passed to the base tag's css class, so the base control gets the same class as the
        // inner input fields.
        super.setCssclass(cssclassInputText);
    }
    /**
     * Sets width for the input fields
     * @param width width of the input fields
     */
    public void setWidth(String width) {
        m_width = width;
    }

    public String getObjectId() {
        return m_strObjectId;
    }
    public String getCssclasslabel() {
        return m_cssclassLabel;
    }
    public String getCssclassinputtext() {
        return m_cssclassInputText;
    }
    public String getWidth() {
        return m_width;
    }

    /**
     * Resets the tag state when the tag is released
     */
    public void release() {
        // Resets every attribute to its default so that a reused tag handler does not carry values
        // from its previous use into the next page.
        super.release();
        m_strObjectId = null;
        m_createdControlIds = null;
        m_nlsResourceBundle = null;
        m_cssclassLabel = DEFAULT_CSSCLASS_LABEL;
        m_cssclassInputText = DEFAULT_CSSCLASS_INPUT_TEXT;
        m_width = DEFAULT_WIDTH;
    }

    protected Class getControlClass()
    {
        return SearchTemplateFreeList.class;
    }



    /**
     * Only non-null tag values are copied, so a setter called with null leaves the control's own
     * setting in place; the defaults themselves are never null.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        SearchTemplateFreeList template = (SearchTemplateFreeList)control;
        if(m_strObjectId!=null)
            template.setObjectId(m_strObjectId);
        if(m_width!=null)
            template.setWidth(m_width);
        if(m_cssclassLabel!=null)
            template.setCssclasslabel(m_cssclassLabel);
        if(m_cssclassInputText!=null)
            template.setCssclassinputtext(m_cssclassInputText);
    }

    /**
     * The control's values overwrite the tag fields because the visitor reads the width and css
     * classes through this tag's getters.
     */
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        out.println(START_TABLE);
        SearchTemplateFreeList searchTemplateControl=(SearchTemplateFreeList)getControl();
        m_strObjectId = searchTemplateControl.getObjectId();
        m_cssclassInputText = searchTemplateControl.getCssclassinputtext();
        m_cssclassLabel = searchTemplateControl.getCssclasslabel();
        m_width = searchTemplateControl.getWidth();

        // With a null or empty id only the empty table is written and setControlNames is not
        // called.
        if (m_strObjectId != null && m_strObjectId.length() > 0)
        {
            Map oldValues = null;
            // A missing map is replaced by an empty one so that the lookups in initTemplate yield
            // null instead of failing.
            if(searchTemplateControl.getOldValues()==null)
                oldValues = new HashMap(1);
            else
                oldValues = searchTemplateControl.getOldValues();
            initTemplate(oldValues);
            // If a DfException stopped initTemplate part way, the list holds only the controls
            // created before it.
            searchTemplateControl.setControlNames(m_createdControlIds);
        }
        out.println(END_TABLE);
    }

    /**
     * The loop index becomes the name suffix and decides focus. A DfException from any constraint
     * ends the loop and is traced, so the later free constraints get no control.
     */
    private void initTemplate(Map oldValues)
    {
        IPersistentSearchTemplate template = SearchUtil.getSearchTemplateObject(m_strObjectId);
        //create controls for the free constraints of the search template
        m_createdControlIds = new ArrayList<String>(5);
        try
        {
            List freeConstraintsNames = template.getFreeConstraintsIds();
            for(int i=0;i<freeConstraintsNames.size();i++)
            {
                IConstraint constraint = template.getConstraint((String)freeConstraintsNames.get(i));
                // A constraint id that is absent from the map gives null, and the field then
                // renders without a preset value.
                String oldValue = (String)oldValues.get(constraint.getId());
                // Each constraint gets a fresh visitor that carries its index and old value, and
                // the visit overloads below build the control.
                constraint.accept(new ConstraintsFormManager(template, this, m_createdControlIds, i, oldValue));
            }
        }
        catch (DfException ex)
        {
            Trace.error("Impossible to create sub-control for SearchTemplateFreeList. Caught: ", ex);
        }
    }

    /**
     * One bundle per tag instance, created on the first message lookup.
     */
    private NlsResourceBundle getNLSResourceBundle()
    {
        if (m_nlsResourceBundle == null)
            m_nlsResourceBundle = new NlsResourceBundle(NLS_BUNDLE);
        return m_nlsResourceBundle;
    }

    /**
     * Looks up a message id in the bundle for the locale that LocaleService currently reports.
     */
    private String getString(String strMsgId)
    {
        return getNLSResourceBundle().getString(strMsgId, LocaleService.getLocale());
    }

    /**
     * A per-constraint visitor. Each create method names its control CONTROL_TEMPLATE_FORM_index,
     * links it to the outer tag and its page context, renders it, and appends the name to the
     * shared list.
     */
    private class ConstraintsFormManager extends ConstraintsVisitor
    {
        private ISearchTemplate m_template = null;
        private SearchTemplateFreeListTag m_tag = null;
        private ArrayList<String> m_tagCreated = null;
        private int m_index = 0;
        private String m_strIsFocus = null;
        private String m_oldValue = null;

        public ConstraintsFormManager(ISearchTemplate template, SearchTemplateFreeListTag tag, ArrayList<String> tagCreated, int index, String oldValue)
        {
            m_template = template;
            m_tag = tag;
            m_index = index;
            m_tagCreated = tagCreated;
            // Only the control of the first free constraint, index 0, gets focus "true".
            m_strIsFocus = (index==0)?"true":"false";
            m_oldValue = oldValue;
        }

        /**
         * creates a simple text intput control
         * @param constraint
         */
        public void visit(IFullTextConstraint constraint)
        {
            // A full-text constraint always becomes a text field, labelled with the MSG_FULLTEXT
            // and MSG_CONTAINS messages and typed with the constraint's data type.
            int fieldType=constraint.getDataType();
            createInputFieldControl(constraint.getId(), getString("MSG_FULLTEXT"), getString("MSG_CONTAINS"), fieldType);
        }

        public void visit(IAttributeConstraint constraint) throws DfException
        {
            createControl(constraint,getSearchTypeAssistant());
        }

        public void visit(IValueListConstraint constraint) throws DfException
        {
            // Value-list constraints take the same path as attribute constraints; passing them to
            // createControl compiles only because IValueListConstraint is an IAttributeConstraint.
            createControl(constraint,getSearchTypeAssistant());
        }

        public void visit(IRelativeDateConstraint constraint) throws DfException
        {
            // A relative time of 0 yields no control and adds no name, so the names skip that
            // index; if constraint 1 is skipped, the names are _0 and _2.
            if(constraint.getRelativeTime()!=0)
            {
                IDfSearchTypeAssistant assistant = getSearchTypeAssistant();
                ArrayList<String> values = new ArrayList<String>(9);
                ArrayList<String> labels = new ArrayList<String>(9);
                // Only the past periods are offered, because includeFuture is false; the operator
                // label is null for this drop-down.
                fillRelativesDateValues(values, labels, false);
                createVAControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()), null, values, labels);
            }
        }

        public void visit(IConstraint constraint)
        {
            // Constraint kinds not matched above get no control and are only traced when search
            // tracing is on.
            if(Trace.SEARCH)
                Trace.println("Unknown contraint type, impossible to create a search template control for: "+constraint.toString());
        }

        private IDfSearchTypeAssistant getSearchTypeAssistant() throws DfException
        {
            // The template's original query definition must be an IDfQueryBuilder; its object type
            // selects the type assistant that supplies labels and value assistance.
            IDfQueryBuilder queryBuilder = (IDfQueryBuilder)m_template.getOriginalDefinition().getQueryDefinition();
            IDfSearchTypeAssistant assistant = queryBuilder.getMetadataMgr().getTypeAssistant(queryBuilder.getObjectType());
            return assistant;
        }

        /**
         * Utility method to create the appropriate controls for the unfixed search constraint
         * @param constraint search constraint
         * @param assistant type assistant to have assistance values
         * @throws DfException
         */
        private void createControl(IAttributeConstraint constraint, IDfSearchTypeAssistant assistant) throws DfException
        {
            int domain=constraint.getDataType();
            // The data type code chooses the control: 0 gives a three-entry boolean drop-down, 4
            // gives a date field, and any other code goes on to value assistance or a fixed list.
            switch (domain)
            {
                case 0 : //Boolean type
                    ArrayList<String> values = new ArrayList<String>(3);
                    ArrayList<String> labels = new ArrayList<String>(3);
                    fillBooleanValues(values, labels);
                    createVAControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()),
                                    assistant.getSearchOpLabel(constraint.getName(), String.valueOf(constraint.getSearchOperationCode())),
                                    values, labels);
                    break;
                case 4 : //Date type
                    createDateControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()),
                                      assistant.getSearchOpLabel(constraint.getName(), String.valueOf(constraint.getSearchOperationCode())));
                    break;
                default: //int, double, string
                    // Repository value assistance turns actual values into option values and
                    // display values into labels, pair by pair. The loop therefore needs at least
                    // as many display values as actual values.
                    if(assistant.hasValueAssistance(constraint.getName()))
                    {
                        IDfValueAssistance valueAssistance = assistant.getValueAssistance(constraint.getName());
                        IDfList actualValues = valueAssistance.getActualValues();
                        IDfList displayValues = valueAssistance.getDisplayValues();
                        ArrayList<String> vals = new ArrayList<String>(actualValues.getCount()+1);
                        ArrayList<String> labs = new ArrayList<String>(displayValues.getCount()+1);
                        for(int i=0; i<actualValues.getCount(); i++)
                        {
                            vals.add(actualValues.getString(i));
                            labs.add(displayValues.getString(i));
                        }
                        // The empty choice is appended after the assisted values, which is why
                        // both lists are sized one above the value count.
                        vals.add(EMPTY_VALUE);
                        labs.add(getString(EMPTY_VALUE_LABEL));
                        createVAControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()),
                                        assistant.getSearchOpLabel(constraint.getName(), String.valueOf(constraint.getSearchOperationCode())),
                                        vals, labs);
                    }
                    else
                    {
                        // Without value assistance the attribute name decides between a fixed
                        // drop-down and a plain text field.
                        createPseudoVAOrInputField(constraint, assistant, domain);
                    }
            }
        }

        /**
         * Sub-method of createControl
         * @param constraint search constraint
         * @param assistant type assistant to have assistance values
         * @param domain search constraint domain
         * @throws DfException
         */
        private void createPseudoVAOrInputField(IAttributeConstraint constraint, IDfSearchTypeAssistant assistant, int domain) throws DfException
        {
            // All three permit attributes share one eight-entry list: the empty choice plus the
            // codes 1 to 7.
            if(constraint.getName().equals("owner_permit") ||
               constraint.getName().equals("group_permit") ||
               constraint.getName().equals("world_permit"))
            {
                //create Permission Set control
                ArrayList<String> values = new ArrayList<String>(8);
                ArrayList<String> labels = new ArrayList<String>(8);
                fillPermissionValues(values, labels);
                createVAControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()),
                                assistant.getSearchOpLabel(constraint.getName(), String.valueOf(constraint.getSearchOperationCode())), values, labels);

            }
            else if(constraint.getName().equals("r_full_content_size"))
            {
                ArrayList<String> values = new ArrayList<String>(4);
                ArrayList<String> labels = new ArrayList<String>(4);
                // Operation codes 4 and 6 select the upper-bound list (at most 100KB, 1MB or
                // 10MB). Any other code selects the lower-bound list (at least 10MB or 100MB).
                boolean isUpperBound = constraint.getSearchOperationCode() == 4 ||
                                       constraint.getSearchOperationCode() == 6;
                fillSizeValues(values, labels, isUpperBound);
                createVAControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()),
                                assistant.getSearchOpLabel(constraint.getName(), String.valueOf(constraint.getSearchOperationCode())), values, labels);
            }
            else //create analyzed Text Tag
                createInputFieldControl(constraint.getId(), assistant.getAttributeLabel(constraint.getName()),
                                        assistant.getSearchOpLabel(constraint.getName(), String.valueOf(constraint.getSearchOperationCode())), domain);
        }

        /**
         * Creates SearchTemplateTextTag with attributes
         * and appends it to a list of existing controls
         * @param id constraing id
         * @param attribute attribute name
         * @param operator search operator to be applied
         */
        private void createInputFieldControl(String id, String attribute, String operator, int valueType)
        {
            // The sub-tag is run by hand. The page context and parent are set first, then
            // doStartTag and doEndTag render it at this point in the output.
            SearchTemplateTextTag tag = new SearchTemplateTextTag();
            tag.setPageContext(pageContext);
            tag.setParent(m_tag);
            tag.setFocus(m_strIsFocus);
            String controlName = CONTROL_TEMPLATE_FORM + "_" + m_index;
            tag.setName(controlName);
            tag.setAttribute(attribute);
            tag.setOperator(operator);
            tag.setId(id);
            tag.setCssclassLabel(m_tag.getCssclasslabel());
            tag.setCssclassInputText(m_tag.getCssclassinputtext());
            tag.setStyle("width:" + m_tag.getWidth());
            tag.setValueType(valueType);
            // The old value is applied as it is, without checking it against anything.
            if(m_oldValue!=null)
                tag.setValue(m_oldValue);
            try
            {
                tag.doStartTag();
                tag.doEndTag();
            }
            catch (JspTagException ex)
            {
                Trace.error("Error when creating SearchTemplateTextTag in SearchTemplateFreeList. Caught: ", ex);
            }
            // The name is added even when rendering threw JspTagException, so the list can name a
            // control whose output is incomplete.
            m_tagCreated.add(controlName);
        }

        /**
         * Creates SearchTemplateVATag with attributes
         * and appends it to a list of existing controls
         * @param id constraing id
         * @param attribute attribute name
         * @param operator search operator to be applied
         */
        private void createVAControl(String id, String attribute, String operator, List<String> values, List<String> labels)
        {
            SearchTemplateVATag tag = new SearchTemplateVATag();
            tag.setPageContext(pageContext);
            tag.setParent(m_tag);
            tag.setFocus(m_strIsFocus);
            String controlName = CONTROL_TEMPLATE_FORM + "_" + m_index;
            tag.setName(controlName);
            tag.setAttribute(attribute);
            tag.setOperator(operator);
            tag.setId(id);
            tag.setCssclassLabel(m_tag.getCssclasslabel());
            tag.setCssclassInputText(m_tag.getCssclassinputtext());
            tag.setWidth(m_tag.getWidth());
            // Options are built pairwise by index, so the labels list must be at least as long as
            // the values list.
            ArrayList<Option> options = new ArrayList<Option>(values.size());
            for(int i=0; i<values.size(); i++)
            {
                Option option = new Option();
                option.setValue(values.get(i));
                option.setLabel(labels.get(i));
                options.add(option);
            }
            tag.setOptions(options);
            // An old value is preset only when it equals one of the option values; for example an
            // old value of "3" on a boolean list is ignored.
            if(m_oldValue!=null && values.indexOf(m_oldValue)>-1)
                tag.setOldValue(m_oldValue);
            try
            {
                tag.doStartTag();
                tag.doEndTag();
            }
            catch (JspTagException ex)
            {
                Trace.error("Error when creating SearchTemplateVATag in SearchTemplateFreeList. Caught: ", ex);
            }
            m_tagCreated.add(controlName);
        }

        /**
         * Creates SearchTemplateDateTag with attributes
         * and appends it to a list of existing controls
         * @param id constraing id
         * @param attribute attribute name
         * @param internalOperator search operator to be applied
         */
        private void createDateControl(String id, String attribute, String internalOperator)
        {
            SearchTemplateDateTag tag = new SearchTemplateDateTag();
            tag.setPageContext(pageContext);
            tag.setParent(m_tag);
            tag.setFocus(m_strIsFocus);
            String controlName = CONTROL_TEMPLATE_FORM + "_" + m_index;
            tag.setName(controlName);
            tag.setAttribute(attribute);
            // The raw operator is kept as the internal operator. Only the displayed text is
            // localised: ">=" shows the MSG_FROM_DATE text, "<=" shows MSG_TO_DATE, and any other
            // operator is shown unchanged.
            tag.setInternalOperator(internalOperator);
            //set the appropriate operator
            if(">=".equals(internalOperator))
                internalOperator = getString("MSG_FROM_DATE");
            else if("<=".equals(internalOperator))
                internalOperator = getString("MSG_TO_DATE");

            tag.setOperator(internalOperator);
            tag.setId(id);
            tag.setWidth(m_tag.getWidth());
            tag.setCssclassLabel(m_tag.getCssclasslabel());
            tag.setCssclassInputText(m_tag.getCssclassinputtext());
            if(m_oldValue!=null)
                tag.setValue(m_oldValue);
            try
            {
                tag.doStartTag();
                tag.doEndTag();
            }
            catch (JspTagException ex)
            {
                Trace.error("Error when creating SearchTemplateDateTag in SearchTemplateFreeList. Caught: ", ex);
            }
            m_tagCreated.add(controlName);

        }

        /**
         * adds boolean values to parameters
         * @param values list for values
         * @param labels list for labels
         */
        private void fillBooleanValues(ArrayList<String> values, ArrayList<String> labels)
        {
            // The empty choice comes first, then "true" and "false", giving three entries to match
            // the caller's capacity.
            values.add(EMPTY_VALUE); labels.add(getString(EMPTY_VALUE_LABEL));
            values.add("true"); labels.add(getString("MSG_TRUE"));
            values.add("false"); labels.add(getString("MSG_FALSE"));
        }

        /**
         * adds relative date values to parameters
         * @param values list for values
         * @param labels list for labels
         * @param includeFuture indicates whether future dates to be included
         */
        private void fillRelativesDateValues(ArrayList<String> values, ArrayList<String> labels, boolean includeFuture)
        {
            // The codes pass through unchanged as option values. With includeFuture, four "+"
            // codes follow the four "-" codes, for nine entries in all, which matches the caller's
            // capacity of 9.
            values.add(EMPTY_VALUE); labels.add(getString("MSG_ANYTIME"));
            values.add("-5"); labels.add(getString("MSG_PREVIOUS_DAY"));
            values.add("-4"); labels.add(getString("MSG_PREVIOUS_WEEK"));
            values.add("-2"); labels.add(getString("MSG_PREVIOUS_MONTH"));
            values.add("-1"); labels.add(getString("MSG_PREVIOUS_YEAR"));
            if(includeFuture)
            {
                values.add("+5"); labels.add(getString("MSG_NEXT_DAY"));
                values.add("+4"); labels.add(getString("MSG_NEXT_WEEK"));
                values.add("+2"); labels.add(getString("MSG_NEXT_MONTH"));
                values.add("+1"); labels.add(getString("MSG_NEXT_YEAR"));
            }
        }
        /**
         * adds permission values to parameters
         * @param values list for values
         * @param labels list for labels
         */
        private void fillPermissionValues(List<String> values, List<String> labels)
        {
            // Eight entries in all, matching the capacity of 8 at the caller.
            values.add(EMPTY_VALUE); labels.add(getString(EMPTY_VALUE_LABEL));
            values.add("1"); labels.add(getString("MSG_PERMISSION_NONE"));
            values.add("2"); labels.add(getString("MSG_PERMISSION_BROWSE"));
            values.add("3"); labels.add(getString("MSG_PERMISSION_READ"));
            values.add("4"); labels.add(getString("MSG_PERMISSION_RELATE"));
            values.add("5"); labels.add(getString("MSG_PERMISSION_VERSION"));
            values.add("6"); labels.add(getString("MSG_PERMISSION_WRITE"));
            values.add("7"); labels.add(getString("MSG_PERMISSION_DELETE"));
        }

        /**
         * adds size to parameters
         * @param values list for values
         * @param labels list for labels
         * @param isUpperBound indicates upper bound
         */
        private void fillSizeValues(List<String> values, List<String> labels, boolean isUpperBound)
        {
            // Sizes are in bytes: 102400 is 100×1024 for 100KB and 1024000 is 1000×1024 for 1MB.
            // The upper-bound list has four entries and the lower-bound list three; the caller
            // allocates room for four.
            values.add(EMPTY_VALUE); labels.add(getString("MSG_ANYSIZE"));
            if(isUpperBound)
            {
                values.add("102400");
                labels.add(getString("MSG_LE_100KB"));
                values.add("1024000");
                labels.add(getString("MSG_LE_1MB"));
                values.add("10240000");
                labels.add(getString("MSG_LE_10MB"));
            }
            else
            {
                values.add("10240000");
                labels.add(getString("MSG_GE_10MB"));
                values.add("102400000");
                labels.add(getString("MSG_GE_100MB"));
            }
        }
  }
}
