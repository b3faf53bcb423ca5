/*
 * Exercises how ActionScope parses space-separated key=value scope strings and ArgumentList pairs.
 * The application and version keys set the level, and every other key becomes a primary element.
 * Each test builds scopes, then checks the level, the primary names and values, the several string
 * renderings, and comparison, which looks only at primary elements.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.common.ArgumentList;

import java.util.Arrays;

import org.junit.Test;

/**
 * Scopes of configured actions and menus: "key=value key=value", application and version apart
 * from the primary elements that decide which definition applies.
 */
public class ActionScopeTest
{
    @Test
    public void scopeStringSplitsIntoLevelAndPrimaryElements()
    {
        // Values may be quoted: the quotes around main are stripped in the values map and in the
        // definition string, and getPrimaryScopesString puts quotes on every value.
        ActionScope scope = new ActionScope("application=taskspace version=6.0 type=dm_document docbase='main'");

        assertEquals(ActionScope.TASKSPACE_LEVEL, scope.getAppLevel());
        assertFalse(scope.isGeneric());
        assertEquals(Arrays.asList("type", "docbase"), scope.getPrimaryScopeNames());
        assertEquals("main", scope.getPrimaryScopeValues().get("docbase"));
        // The definition string keeps all keys, level and version included, joined by semicolons.
        // The display string holds only the primary elements, each followed by a space.
        assertEquals("application=taskspace;version=6.0;type=dm_document;docbase=main", scope.getScopeStringForDefinition());
        assertEquals("type='dm_document' docbase='main'", scope.getPrimaryScopesString());
        assertEquals("type=dm_document docbase=main ", scope.getScopesDisplayString());
    }

    @Test
    public void scopeWithoutPrimaryElementsIsGeneric()
    {
        ActionScope scope = new ActionScope("application=custom version=latest");
        assertTrue(scope.isGeneric());
        assertEquals(ActionScope.CUSTOM_LEVEL, scope.getAppLevel());
        assertEquals("generic", scope.getScopesDisplayString());
    }

    @Test
    public void scopesCompareOnPrimaryElementsOnly()
    {
        ActionScope scope = new ActionScope("application=wdk type=dm_folder role=clerk");

        // The application differs and the keys come in another order, yet the result is equal
        // because only type and role are compared.
        assertEquals(ActionScope.PRIMARY_SCOPE_ELEMENTS_EQUAL, scope.compareTo("application=taskspace role=clerk type=dm_folder"));
        assertEquals(ActionScope.PRIMARY_SCOPE_ELEMENTS_NOT_EQUAL, scope.compareTo("type=dm_folder role=manager"));
        // The other scope lacks role, so the primary elements differ.
        assertEquals(ActionScope.PRIMARY_SCOPE_ELEMENTS_NOT_EQUAL, scope.compareTo(new ActionScope("type=dm_folder")));
        assertTrue(scope.arePrimaryElementsEqual(new ActionScope("role=clerk type=dm_folder version=1")));
        assertFalse(scope.arePrimaryElementsEqual(new ActionScope("role=clerk type=dm_document")));
    }

    @Test
    public void nameValuePairsMakeTheScopeStringAndLevelUpdatesRenameTheApplication()
    {
        ArgumentList pairs = new ArgumentList();
        pairs.add("application", "taskspace");
        pairs.add("type", "dm_document");
        ActionScope scope = new ActionScope(pairs);
        assertEquals("application=taskspace type=dm_document ", scope.getFullScopeString());

        scope.updateAppLevel(ActionScope.WDK_LEVEL);
        assertEquals(ActionScope.WDK_LEVEL, scope.getAppLevel());
        assertEquals("application=wdk;type=dm_document", scope.getScopeStringForDefinition());
    }
}
