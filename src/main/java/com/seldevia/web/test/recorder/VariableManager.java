package com.seldevia.web.test.recorder;

import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.Trace;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class manages the variable names used in playback and record.
 *
 */
public final class VariableManager
{
    public VariableManager()
    {
        super();
    }

    public void saveVariableValue(String variableValue, String variableName)
    {
        // When config is not being recorded, the value is logged as an error and dropped.
        if (!TestStepRecorder.isRecordingConfig())
        {
            Trace.error(
                null,
                "Variable value not saved since test configuration recording is not taking place.",
                null);
            return;
        }
        TestConfigProducer testConfigProducer = new TestConfigProducer();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The variable is written to a buffer, and the buffer is pushed as config content.
        testConfigProducer.produceVariable(pw, variableValue, variableName);
        RecordingMedium.pushConfigContent(sw.getBuffer());
    }

    /**
     * Get a unique variable name derived from the given base name.
     *
     * @param variableName String the base name of the variable
     */
    public String getUniqueVariableName(String variableName)
    {
        // Each base name has its own counter. For example, two calls with "folder" return
        // "folder_" followed by two different numbers.
        return _getUniqueVariableName(variableName);
    }

    /**
     * Add a representation for a given value for a given variable name.
     *
     * @param variableName String used to represent the value
     * @param representation String representing the value
     * @param value String for which a representation will be added
     */
    public void addVariableNameRepresentation(
            String variableName, String representation, String value)
    {
        _addVariableNameRepresentation(
            variableName, representation, value);
    }

    /**
     * Returns the variable name that represents the given value.
     *
     * @param representation String representing the value
     * @param value String the value
     * @return String the variable name representing the value
     *   or null if none is found
     */
    public String getVariableNameFromRepresentation(
            String representation, String value)
    {
        return _getVariableNameFromRepresentation(
            representation, value);
    }

    /**
     * Returns true if the specified variable is an object id variable.
     *
     * @param variableName String the variable name
     */
    public static boolean isObjectIdVariable(String variableName)
    {
        // The set is loaded from config on first use.
        setupObjectIdVariableSet();
        return g_objectIdVariableSet.contains(variableName);
    }

    /**
     * Returns object id variable names.
     *
     * @return a set of object id variabel names. This returns a copy
     *  so is safe for modification.
     */
    public static Set getObjectIdVariableNames()
    {
        setupObjectIdVariableSet();
        // The caller gets a copy, so changing it does not alter the shared set.
        return new HashSet(g_objectIdVariableSet);
    }

    /***************************************
     *    private static methods           *
     ***************************************/

    private static void setupObjectIdVariableSet()
    {
        // The set is built once. If the config has no "objectidvariablenames" element, it stays
        // empty and is not read again.
        if (g_objectIdVariableSet  == null)
        {
            g_objectIdVariableSet = new HashSet();

            IConfigElement config = TestFrameworkBootstrapService.getService().
                    getConfigChildElement("objectidvariablenames");
            if (config != null)
            {
                for (Iterator i = config.getChildElements(
                        "name"); i.hasNext();)
                {
                    IConfigElement nameConfig = (IConfigElement)i.next();
                    String name = nameConfig.getValue();
                    // A missing or empty name aborts with an Error rather than being skipped.
                    if (name == null || name.length() == 0)
                    {
                        throw new Error("testframeworkconfig.objectvariablenames.name element can't be null or empty");
                    }
                    g_objectIdVariableSet.add(name);
                }
            }
        }
    }


    /**
     * synchronized
     *
     * @see getUniqueVariableName
     */
    private static synchronized String _getUniqueVariableName(String variableName)
    {
        // The counters are static and shared by all instances and sessions. They persist for the
        // life of the class, so names never repeat for a base name.
        SequentialNumberGenerator numberGenerator =
            (SequentialNumberGenerator)g_variableSequentialNumberGeneratorHash.get(variableName);
        if (numberGenerator == null)
        {
            numberGenerator = new SequentialNumberGenerator();
            g_variableSequentialNumberGeneratorHash.put(variableName, numberGenerator);
        }

        StringBuffer buffer = new StringBuffer(variableName);
        buffer.append("_");
        buffer.append(numberGenerator.generate());
        return buffer.toString();
    }

    /**
     * @see addVariableNameRepresentation
     */
    private static void _addVariableNameRepresentation(
            String variableName,
            String representation,
            String value)
    {
        // This is a two-level map: value, then representation, then variable name. One value can
        // map to different names under different representations. Re-adding the same value and
        // representation replaces the name. Hashtable rejects null keys and values.
        Map representationVariableName =
            (Map)g_valueVariableNameMap.get(value);
        if (representationVariableName == null)
        {
            representationVariableName = new Hashtable();
            g_valueVariableNameMap.put(value, representationVariableName);
        }
        representationVariableName.put(representation, variableName);
    }

    /**
     * @see getVariableNameFromRepresentation
     */
    private static String _getVariableNameFromRepresentation(
            String representation, String value)
    {
        // Returns null when the value is unknown or has no entry for this representation.
        String result = null;
        Map variableNameRepresentation =
            (Map)g_valueVariableNameMap.get(value);
        if (variableNameRepresentation != null)
        {
            result = (String)variableNameRepresentation.get(representation);
        }
        return result;
    }

    /***************************************
     *    private fields                   *
     ***************************************/

    // this static hash decides a variable value to variable name map
    // the first key is the variable value, the second key is the representation of the variable value
    // the resultant is the variable name that presents this value in the test code
    private static Hashtable g_valueVariableNameMap =
        new Hashtable();

    // the key is the variable name, the value is a sequential number generator
    private static Hashtable g_variableSequentialNumberGeneratorHash =
        new Hashtable();

    // set of names that are object ids
    private static Set g_objectIdVariableSet = null;
}
