/*
 * Turns stored test plans, looked up by ticket, into indented XML text, three spaces per nesting
 * level. generateListXML writes one <item> per plan item. For ad hoc suites and cases it writes
 * only a reference ("AdHocSuite-" or "AdHocCase-" plus the ticket) and records the ticket in lists
 * passed in by the caller. generateAdHocSuiteXML and generateAdHocCaseXML close their own element
 * first. They then expand each recorded ticket into a sibling element at the same level, whose id
 * matches the reference, recursing as deeply as the plans nest. An ad hoc case ticket is its
 * setup, class and teardown tickets joined with ":".
 */
package com.seldevia.webcomponent.testtool;

import com.seldevia.web.test.AdHocTestCaseItem;
import com.seldevia.web.test.Input;
import com.seldevia.web.test.Output;
import com.seldevia.web.test.ParameterizedTestItem;
import com.seldevia.web.test.TestItem;
import com.seldevia.web.test.TestPlanStorageService;
import com.seldevia.web.test.Variable;
import com.seldevia.web.util.SafeHTMLString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TestPlanXMLGeneratingUtils
{

    /**
     * The three spaces written per level; indent repeats the same literal.
     */
    private static final String INDENTATION = "   ";

    /**
     * Level 0 or below gives "", level 2 gives six spaces.
     */
    public static String indent(int level)
    {
        StringBuffer indentBuff = new StringBuffer();
        for (int i = 0; i < level; i++)
        {
            indentBuff.append("   ");
        }
        return indentBuff.toString();
    }

    /**
     * Writes <testsuite id="AdHocSuite-ticket"> around the plan's list, then appends the
     * definitions of any ad hoc suites and cases that list refers to.
     */
    public static StringBuffer generateAdHocSuiteXML(String ticket, int dtLevel)
    {
        ArrayList suiteTickets = new ArrayList();
        ArrayList caseTickets = new ArrayList();
        String ahName = "AdHocSuite-" + ticket;
        StringBuffer suiteXML = new StringBuffer();
        suiteXML.append(indent(dtLevel));
        suiteXML.append("<testsuite id=\"");
        suiteXML.append(ahName);
        suiteXML.append("\">\n");
        // Fills suiteTickets and caseTickets as a side effect, so they are complete only once this
        // returns.
        suiteXML.append(generateListXML(ticket, dtLevel + 1, suiteTickets, caseTickets));
        suiteXML.append(indent(dtLevel));
        suiteXML.append("</testsuite>\n");
        String ahSuiteTicket;
        // The body reads the next ticket and the update clause appends its expansion, so each
        // recorded ticket is expanded once, in the order recorded, at dtLevel. This makes it a
        // sibling after </testsuite>, not a child.
        for (Iterator it = suiteTickets.iterator(); it.hasNext(); suiteXML.append(generateAdHocSuiteXML(ahSuiteTicket, dtLevel)))
            ahSuiteTicket = (String)it.next();

        String ahCaseTicket;
        for (Iterator it1 = caseTickets.iterator(); it1.hasNext(); suiteXML.append(generateAdHocCaseXML(ahCaseTicket, dtLevel)))
            ahCaseTicket = (String)it1.next();

        return suiteXML;
    }

    /**
     * Writes <testcase id="AdHocCase-ticket"> holding an optional setup list, the class name with
     * its variables and an optional teardown list, then appends the definitions of any ad hoc
     * items those lists referred to.
     */
    public static StringBuffer generateAdHocCaseXML(String ticket, int dtLevel)
    {
        ArrayList suiteTickets = new ArrayList();
        ArrayList caseTickets = new ArrayList();
        // The ticket must be "setup:class:teardown" as joined in generateListXML. String.split
        // drops trailing empty parts, so an empty teardown part leaves no index 2.
        String ticketSetup = ticket.split(":")[0];
        String ticketClass = ticket.split(":")[1];
        String ticketTeardown = ticket.split(":")[2];
        TestPlanStorageService.TestPlan testplanSetup = TestPlanStorageService.getService().getTestPlan(ticketSetup);
        TestPlanStorageService.TestPlan testplanClass = TestPlanStorageService.getService().getTestPlan(ticketClass);
        TestPlanStorageService.TestPlan testplanTeardown = TestPlanStorageService.getService().getTestPlan(ticketTeardown);
        // The class plan's first item must exist and be a ParameterizedTestItem; it supplies both
        // the class name and the variables.
        ParameterizedTestItem param = (ParameterizedTestItem)testplanClass.getAllTestItems().get(0);
        String ahCaseName = "AdHocCase-" + ticket;
        StringBuffer caseXML = new StringBuffer();
        caseXML.append(indent(dtLevel));
        caseXML.append("<testcase id=\"");
        caseXML.append(ahCaseName);
        caseXML.append("\">\n");
        if (testplanSetup.getAllTestItems().size() > 0)
        {
            // The setup plan's waitForPending flag becomes the attribute value "true" or "false".
            if (testplanSetup.isWaitForPending())
            {
                caseXML.append(indent(dtLevel + 1));
                caseXML.append("<setup waitforpending=\"true\">\n");
            } else
            {
                caseXML.append(indent(dtLevel + 1));
                caseXML.append("<setup waitforpending=\"false\">\n");
            }
            caseXML.append(generateListXML(ticketSetup, dtLevel + 2, suiteTickets, caseTickets));
            caseXML.append(indent(dtLevel + 1));
            caseXML.append("</setup>\n");
        }
        caseXML.append(indent(dtLevel + 1));
        caseXML.append("<class>");
        caseXML.append(param.getValue());
        caseXML.append("</class>\n");
        // Variables are written after <class> at the same level; an empty map writes nothing.
        caseXML.append(generateVariables(param.getVariables(), dtLevel + 1));
        String ahSuiteTicket;
        // Teardown takes no waitforpending attribute. Setup and teardown both record into the same
        // ticket lists, so ad hoc items from either are expanded together below.
        if (testplanTeardown.getAllTestItems().size() > 0)
        {
            caseXML.append(indent(dtLevel + 1));
            caseXML.append("<teardown>\n");
            caseXML.append(generateListXML(ticketTeardown, dtLevel + 2, suiteTickets, caseTickets));
            caseXML.append(indent(dtLevel + 1));
            caseXML.append("</teardown>\n");
        }
        caseXML.append(indent(dtLevel));
        caseXML.append("</testcase>\n");
        // Ad hoc suites recorded from setup or teardown are expanded first, then ad hoc cases,
        // each after </testcase> at dtLevel.
        for (Iterator it = suiteTickets.iterator(); it.hasNext(); caseXML.append(generateAdHocSuiteXML(ahSuiteTicket, dtLevel)))
            ahSuiteTicket = (String)it.next();

        String ahCaseTicket;
        for (Iterator it1 = caseTickets.iterator(); it1.hasNext(); caseXML.append(generateAdHocCaseXML(ahCaseTicket, dtLevel)))
            ahCaseTicket = (String)it1.next();

        return caseXML;
    }

    /**
     * Fetches the plan for ticket and writes it as <list> with one <item> per plan item at
     * suiteLevel + 1. Ad hoc items are also recorded in the caller's lists for later expansion.
     */
    private static StringBuffer generateListXML(String ticket, int suiteLevel, List suiteTickets, List caseTickets)
    {
        TestPlanStorageService.TestPlan testPlan = TestPlanStorageService.getService().getTestPlan(ticket);
        StringBuffer listBuff = new StringBuffer();
        listBuff.append(indent(suiteLevel));
        listBuff.append("<list>\n");
        TestItem item;
        String nodeType;
        for (Iterator it = testPlan.getAllTestItems().iterator(); it.hasNext();)
        {
            item = (TestItem)it.next();
            nodeType = item.getType();
            // Each type check is independent; an item matching none of them writes nothing.
            // "testcaseclass" and "testcase" items must be ParameterizedTestItem, or the cast
            // throws.
            if (nodeType.equals("testcaseclass"))
            {
                ParameterizedTestItem param = (ParameterizedTestItem)item;
                listBuff.append(generateTestCaseClassItem(param.getValue(), param.getVariables(), suiteLevel + 1));
            }
            if (nodeType.equals("testsuite"))
                listBuff.append(generateTestSuiteItem(item.getValue(), suiteLevel + 1));
            if (nodeType.equals("testcase"))
            {
                ParameterizedTestItem param = (ParameterizedTestItem)item;
                listBuff.append(generateTestCaseItem(param.getValue(), param.getInputs(), param.getOutputs(), suiteLevel + 1));
            }
            if (nodeType.equals("adhoctestsuite"))
            {
                // The "AdHocSuite-" prefix reproduces the id generateAdHocSuiteXML later gives
                // this ticket's suite, so the reference resolves.
                listBuff.append(generateTestSuiteItem("AdHocSuite-" + item.getValue(), suiteLevel + 1));
                suiteTickets.add(item.getValue());
            }
            if (nodeType.equals("adhoctestcase") && (item instanceof AdHocTestCaseItem))
            {
                AdHocTestCaseItem caseItem = (AdHocTestCaseItem)item;
                listBuff.append(generateAdHocTestCaseItem(caseItem.getSetupTicket(), caseItem.getClassTicket(), caseItem.getTearDownTicket(), suiteLevel + 1));
                // Records the same joined ticket used in the reference value, which
                // generateAdHocCaseXML splits back into its three parts.
                caseTickets.add(caseItem.getSetupTicket() + ":" + caseItem.getClassTicket() + ":" + caseItem.getTearDownTicket());
            }
        }

        listBuff.append(indent(suiteLevel));
        listBuff.append("</list>\n");
        return listBuff;
    }

    /**
     * Item order is type, value, then variables from vars, which must not be null.
     */
    private static StringBuffer generateTestCaseClassItem(String value, Map vars, int itemLevel)
    {
        StringBuffer caseBuff = new StringBuffer();
        caseBuff.append(indent(itemLevel));
        caseBuff.append("<item>\n");
        caseBuff.append(indent(itemLevel + 1));
        caseBuff.append("<type>testcaseclass</type>\n");
        caseBuff.append(indent(itemLevel + 1));
        caseBuff.append("<value>");
        caseBuff.append(value);
        caseBuff.append("</value>\n");
        caseBuff.append(generateVariables(vars, itemLevel + 1));
        caseBuff.append(indent(itemLevel));
        caseBuff.append("</item>\n");
        return caseBuff;
    }

    /**
     * A suite item carries only its type and value, with no inputs, outputs or variables.
     */
    private static StringBuffer generateTestSuiteItem(String value, int itemLevel)
    {
        StringBuffer suiteBuff = new StringBuffer();
        suiteBuff.append(indent(itemLevel));
        suiteBuff.append("<item>\n");
        suiteBuff.append(indent(itemLevel + 1));
        suiteBuff.append("<type>testsuite</type>\n");
        suiteBuff.append(indent(itemLevel + 1));
        suiteBuff.append("<value>");
        suiteBuff.append(value);
        suiteBuff.append("</value>\n");
        suiteBuff.append(indent(itemLevel));
        suiteBuff.append("</item>\n");
        return suiteBuff;
    }

    /**
     * Inputs come before <type> and outputs after <value>; either is left out when null or empty.
     */
    private static StringBuffer generateTestCaseItem(String value, List inputs, List outputs, int itemLevel)
    {
        StringBuffer caseBuff = new StringBuffer();
        caseBuff.append(indent(itemLevel));
        caseBuff.append("<item>\n");
        caseBuff.append(generateInputs(inputs, itemLevel + 1));
        caseBuff.append(indent(itemLevel + 1));
        caseBuff.append("<type>testcase</type>\n");
        caseBuff.append(indent(itemLevel + 1));
        caseBuff.append("<value>");
        caseBuff.append(value);
        caseBuff.append("</value>\n");
        caseBuff.append(generateOutputs(outputs, itemLevel + 1));
        caseBuff.append(indent(itemLevel));
        caseBuff.append("</item>\n");
        return caseBuff;
    }

    /**
     * Refers to an ad hoc case as a plain testcase item valued "AdHocCase-setup:class:teardown".
     * The inputs and outputs are taken from the first item of the class plan, and the setup and
     * teardown tickets appear only in the name.
     */
    private static StringBuffer generateAdHocTestCaseItem(String ticketSetup, String ticketClass, String ticketTeardown, int itemLevel)
    {
        StringBuffer caseBuff = new StringBuffer();
        String ticket = ticketSetup + ":" + ticketClass + ":" + ticketTeardown;
        TestPlanStorageService.TestPlan testPlan = TestPlanStorageService.getService().getTestPlan(ticketClass);
        ParameterizedTestItem param = (ParameterizedTestItem)testPlan.getAllTestItems().get(0);
        caseBuff.append(indent(itemLevel));
        caseBuff.append("<item>\n");
        caseBuff.append(generateInputs(param.getInputs(), itemLevel + 1));
        caseBuff.append(indent(itemLevel + 1));
        caseBuff.append("<type>testcase</type>\n");
        caseBuff.append(indent(itemLevel + 1));
        caseBuff.append("<value>AdHocCase-");
        caseBuff.append(ticket);
        caseBuff.append("</value>\n");
        caseBuff.append(generateOutputs(param.getOutputs(), itemLevel + 1));
        caseBuff.append(indent(itemLevel));
        caseBuff.append("</item>\n");
        return caseBuff;
    }

    /**
     * Writes one <variable> per map entry in the map's key iteration order, taking the name from
     * the Variable rather than the key. vars must not be null, and an empty map yields an empty
     * buffer.
     */
    private static StringBuffer generateVariables(Map vars, int varsLevel)
    {
        StringBuffer varsBuff = new StringBuffer();
        if (vars.size() > 0)
        {
            varsBuff.append(indent(varsLevel));
            varsBuff.append("<variables>\n");
            for (Iterator it = vars.keySet().iterator(); it.hasNext();)
            {
                Object key = it.next();
                Variable var = (Variable)vars.get(key);
                varsBuff.append(indent(varsLevel + 1));
                varsBuff.append("<variable name=\"");
                varsBuff.append(var.getName());
                varsBuff.append("\" value=\"");
                // The value is escaped with SafeHTMLString.escapeAttribute because it goes inside
                // a double-quoted attribute.
                varsBuff.append(SafeHTMLString.escapeAttribute(var.getValue()));
                varsBuff.append("\"/>\n");
            }

            varsBuff.append(indent(varsLevel));
            varsBuff.append("</variables>\n");
        }
        return varsBuff;
    }

    /**
     * Null or empty inputs yield an empty buffer. An input with no variable is written with its
     * escaped literal value; one bound to a variable is written with a variable reference instead.
     */
    private static StringBuffer generateInputs(List inputs, int paramsLevel)
    {
        StringBuffer paramsBuff = new StringBuffer();
        if (inputs != null && inputs.size() > 0)
        {
            paramsBuff.append(indent(paramsLevel));
            paramsBuff.append("<inputs>\n");
            for (Iterator it = inputs.iterator(); it.hasNext();)
            {
                Input inParam = (Input)it.next();
                if (inParam.getVariable() == null)
                {
                    paramsBuff.append(indent(paramsLevel + 1));
                    paramsBuff.append("<input name=\"");
                    paramsBuff.append(inParam.getName());
                    paramsBuff.append("\" value=\"");
                    paramsBuff.append(SafeHTMLString.escapeAttribute(inParam.getValue()));
                    paramsBuff.append("\"/>\n");
                } else
                {
                    paramsBuff.append(indent(paramsLevel + 1));
                    paramsBuff.append("<input name=\"");
                    paramsBuff.append(inParam.getName());
                    paramsBuff.append("\" variable=\"");
                    paramsBuff.append(inParam.getVariable().getName());
                    paramsBuff.append("\"/>\n");
                }
            }

            paramsBuff.append(indent(paramsLevel));
            paramsBuff.append("</inputs>\n");
        }
        return paramsBuff;
    }

    /**
     * Every output is written as a variable reference, so each Output here needs a non-null
     * variable; null or empty lists yield an empty buffer.
     */
    private static StringBuffer generateOutputs(List outputs, int paramsLevel)
    {
        StringBuffer paramsBuff = new StringBuffer();
        if (outputs != null && outputs.size() > 0)
        {
            paramsBuff.append(indent(paramsLevel));
            paramsBuff.append("<outputs>\n");
            for (Iterator it = outputs.iterator(); it.hasNext();)
            {
                Output outParam = (Output)it.next();
                paramsBuff.append(indent(paramsLevel + 1));
                paramsBuff.append("<output name=\"");
                paramsBuff.append(outParam.getName());
                paramsBuff.append("\" variable=\"");
                paramsBuff.append(outParam.getVariable().getName());
                paramsBuff.append("\"/>\n");
            }

            paramsBuff.append(indent(paramsLevel));
            paramsBuff.append("</outputs>\n");
        }
        return paramsBuff;
    }
}
