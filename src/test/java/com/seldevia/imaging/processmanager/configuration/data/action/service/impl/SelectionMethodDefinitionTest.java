/*
 * Builds selection methods from XML definitions through the factory and checks what each kind
 * gives back: names, labels, list values and their XML form, free-form types, refusal of bad
 * types, DQL lists run on the repository, and search lookups of object ids. The helpers element
 * and method turn a definition string into a config element and then into a method. The repository
 * tests log in first and expect the cabinets tuser1, tuser2 and tuser3 to exist. The After method
 * logs out after every test, so no session carries over to the next.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueFreeFormSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionParamLookup;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParameterValueFreeFormType;
import com.seldevia.webcomponent.ScreenTestSupport;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Test;

/**
 * Selection methods of configured action parameters as the factory reads them from their
 * definition elements, and the values they give: plain lists, DQL lists run on the repository
 * (also as dependants of another parameter) and search lookups of objects and folders.
 */
public class SelectionMethodDefinitionTest
{
    /**
     * Runs after each test, also after the ones that never logged in.
     */
    @After
    public void logout()
    {
        ImagingTestSupport.logout();
    }

    /**
     * Parses the XML string into a config element through ScreenTestSupport.
     */
    static IConfigElement element(String xml) throws Exception
    {
        return ScreenTestSupport.config(xml);
    }

    static ITaskSpaceSelectionMethodDefinition method(String xml) throws Exception
    {
        // The factory's other two arguments are null in every test here.
        return TaskSpaceSelectionMethodDefinitionFactory.getSelectionMethodDefinition(element(xml), null, null);
    }

    /**
     * Collects the value of each ListValue in the order getListValues returns them, so the asserts
     * below also check the order.
     */
    private static List<String> values(IParameterValueListSelectionMethod method)
    {
        List<String> values = new ArrayList<String>();
        for (ListValue value : method.getListValues())
            values.add(value.getValue());
        return values;
    }

    @Test
    public void plainListKeepsItsItemsLabelsAndCommonProperties() throws Exception
    {
        // A LIST type with PLAIN data yields a list method; on any other kind the cast would throw
        // ClassCastException.
        IParameterValueListSelectionMethod list = (IParameterValueListSelectionMethod)method(
            "<selection-method id='status'><type>LIST</type><componentId>picker</componentId>"
            + "<label><nlsid>MSG_STATUS</nlsid></label><tooltip>Pick one</tooltip>"
            + "<data><type>PLAIN</type><list>"
            + "<item><value>open</value><desc>Open</desc><label>MSG_OPEN</label></item>"
            + "<item><value>closed</value><desc>Closed</desc></item>"
            + "</list></data></selection-method>");

        // The id attribute becomes the name, and the label is the nlsid text as written, not a
        // resolved message.
        assertEquals("status", list.getName());
        assertEquals("MSG_STATUS", list.getLabel());
        assertEquals("Pick one", list.getTooltip());
        assertEquals("picker", list.getAssociatedComponentId());
        assertEquals(Arrays.asList("open", "closed"), values(list));
        // Only the first item declares a label, so hasLabel tells the two items apart.
        assertTrue(list.getListValues().get(0).hasLabel());
        assertFalse(list.getListValues().get(1).hasLabel());
        assertEquals("MSG_OPEN", list.getLabelFromValue("open"));
        // A value that is not in the list gives null rather than an exception.
        assertNull(list.getLabelFromValue("unknown"));
        assertTrue(list.doesValueExistInList("closed"));
        // Matching is on the value and is case-sensitive: Closed is the description of the second
        // item, not its value.
        assertFalse(list.doesValueExistInList("Closed"));
        // The XML form holds only the data element: items are written as list-value with desc
        // before value, and the item label and the method's id, label, tooltip and componentId are
        // left out.
        assertEquals("<data><type>PLAIN</type><list><list-value><desc>Open</desc><value>open</value></list-value>"
            + "<list-value><desc>Closed</desc><value>closed</value></list-value></list></data>", list.toXml());
    }

    @Test
    public void freeFormMethodKeepsTheTypeOfItsData() throws Exception
    {
        IParameterValueFreeFormSelectionMethod alias = (IParameterValueFreeFormSelectionMethod)method(
            "<selection-method id='alias'><type>FREEFORM</type><label>x</label><tooltip>y</tooltip>"
            + "<data><type>ALIAS</type></data></selection-method>");
        // The data type ALIAS is kept as the enum constant.
        assertEquals(ParameterValueFreeFormType.ALIAS, alias.getFreeFormType());
        assertEquals("<data><type>ALIAS</type></data>", alias.toXml());
        // A lookup made for a %user value on this alias method reports that a lookup is required.
        assertTrue(TaskSpaceParamLookupFactory.createParamLookup("%user", alias).isLookupRequired());
    }

    @Test
    public void definitionsWithoutOrWithUnknownTypesAreRefused() throws Exception
    {
        // Three ways to be refused: no type at all, the unknown method type TREE, and the known
        // type LIST with the unknown data type XML.
        String[] bad = {
            "<selection-method id='a'><label>x</label><tooltip>y</tooltip></selection-method>",
            "<selection-method id='b'><type>TREE</type><label>x</label><tooltip>y</tooltip></selection-method>",
            "<selection-method id='c'><type>LIST</type><label>x</label><tooltip>y</tooltip><data><type>XML</type></data></selection-method>",
        };
        for (String xml : bad)
        {
            try
            {
                // fail sits inside the try but throws AssertionError, which the catch does not
                // take, so an accepted definition still fails the test.
                method(xml);
                fail("accepted " + xml);
            }
            catch (TaskSpaceActionException expected)
            {
            }
        }
    }

    @Test
    public void dqlListRunsItsQueryAndFollowsTheParameterItDependsOn() throws Exception
    {
        // A DQL list runs its query on the repository, so a session is needed first.
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        ParameterValueDqlListSelectionMethod cabinets = (ParameterValueDqlListSelectionMethod)method(
            "<selection-method id='cabinets'><type>LIST</type><label>x</label><tooltip>y</tooltip>"
            + "<data><type>DQL</type><dql>select object_name from dm_cabinet where object_name like 'tuser%' order by 1</dql>"
            + "<select>object_name</select><desc>Cabinet</desc></data></selection-method>");
        // The order by 1 sorts on object_name, which fixes the expected order tuser1, tuser2,
        // tuser3.
        assertEquals(Arrays.asList("tuser1", "tuser2", "tuser3"), values(cabinets));
        // The desc of the data element is given to every value, checked here on the third.
        assertEquals("Cabinet", cabinets.getListValues().get(2).getDesc());

        ParameterValueDqlListSelectionMethod owned = (ParameterValueDqlListSelectionMethod)method(
            "<selection-method id='owned'><type>LIST</type><label>x</label><tooltip>y</tooltip>"
            + "<data><type>DQL</type><dql>select object_name from dm_cabinet where owner_name = '$owner$' and object_name like '$LANG$%'</dql>"
            + "<select>object_name</select></data></selection-method>");
        // getDql returns the query with $LANG$ filled in, here with en, while $owner$ stays as
        // written until a value for it arrives.
        assertEquals("select object_name from dm_cabinet where owner_name = '$owner$' and object_name like 'en%'", owned.getDql());
        // (the users' own cabinets only: other tests of the run make cabinets too)
        owned.setDql("select object_name from dm_cabinet where owner_name = '$owner$' and object_name like 'tuser%'");
        // Marks the list as a dependant and ties it to a ParameterDependant, which the map then
        // holds under the key owner.
        owned.setIsDependant(true);
        ParameterDependant dependant = new ParameterDependant("$owner$", "cabinet", "owned");
        dependant.setDepenadant(owned);
        ActionDependancyMap map = new ActionDependancyMap();
        // notifyDependants with the key owner reaches every dependant registered here.
        map.addDependancy("owner", Arrays.asList(dependant));

        // Notifying owner with tuser2 puts tuser2 in place of $owner$ and runs the query again;
        // the assert expects only the cabinet tuser2 to match.
        map.notifyDependants("owner", "tuser2");
        assertEquals(Arrays.asList("tuser2"), values(owned));
        // a later value replaces the earlier one in the query
        map.notifyDependants("owner", "tuser3");
        assertEquals(Arrays.asList("tuser3"), values(owned));
        // a quote in the value stays inside the DQL literal
        map.notifyDependants("owner", "o'neil");
        // No cabinet matches that owner, so the list comes back empty rather than the query
        // failing.
        assertEquals(new ArrayList<String>(), values(owned));
    }

    @Test
    public void searchLookupResolvesFolderPathsAndNamesOfTheMappedType() throws Exception
    {
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        // A SEARCH method whose type mapping sets r_object_type to dm_cabinet, so lookups resolve
        // to cabinets.
        ITaskSpaceSelectionMethodDefinition search = method(
            "<selection-method id='cabinet'><type>SEARCH</type><label>x</label><tooltip>y</tooltip>"
            + "<data><type-mappings><type-mapping><map-name>r_object_type</map-name><map-value>dm_cabinet</map-value>"
            + "</type-mapping></type-mappings></data></selection-method>");
        // The expected ids come from a separate session, which the finally releases even when a
        // path lookup throws.
        IDfSession session = ImagingTestSupport.session();
        String tuser1;
        String tuser2;
        try
        {
            tuser1 = session.getFolderByPath("/tuser1").getObjectId().getId();
            tuser2 = session.getFolderByPath("/tuser2").getObjectId().getId();
        }
        finally
        {
            ImagingTestSupport.release(session);
        }

        // A value that starts with $path$ is resolved as a folder path, here /tuser1.
        ITaskSpaceActionParamLookup byPath = TaskSpaceParamLookupFactory.createParamLookup("$path$/tuser1", search);
        assertTrue(byPath.isLookupRequired());
        // The lookup returns the object id of that folder, the same id read from the session
        // above.
        assertEquals(tuser1, byPath.lookupActionParamterValue());
        assertTrue(byPath.hasValue());
        // A value without the prefix is taken as an object name within the mapped type, here the
        // cabinet tuser2.
        assertEquals(tuser2, TaskSpaceParamLookupFactory.createParamLookup("tuser2", search).lookupActionParamterValue());

        // A FREEFORM method with no data element at all is accepted.
        ITaskSpaceActionParamLookup plain = TaskSpaceParamLookupFactory.createParamLookup("as is", method(
            "<selection-method id='free'><type>FREEFORM</type><label>x</label><tooltip>y</tooltip></selection-method>"));
        // With no lookup needed, the value comes back unchanged.
        assertFalse(plain.isLookupRequired());
        assertEquals("as is", plain.lookupActionParamterValue());
        try
        {
            // An empty value on a search method is refused with TaskSpaceActionException rather
            // than resolving to nothing.
            TaskSpaceParamLookupFactory.createParamLookup("", search).lookupActionParamterValue();
            fail("empty lookup value accepted");
        }
        catch (TaskSpaceActionException expected)
        {
        }
    }
}
