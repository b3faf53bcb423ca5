/*
 * Generates the Java source of a test case class in two pieces written to the same PrintWriter.
 * produceHeader writes the class doc comment, an optional package line, the imports, the class
 * opening and the setUp, tearDown and getTestURL methods, and leaves the class body open.
 * produceFooter then writes addTestSteps and addCollectableComponents and closes the class, so the
 * caller must call the header before the footer. When the recorder is recording config, the test
 * URL's query arguments become variables in the recorder's VariableManager, and the generated
 * getTestURL reads them back with getVariable.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.test.IdIdentifierFunction;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

/**
 * TestCaseClassProducer.java
 * 
 * Helper class to generate a Test Case class from the Test Steps Recorder
 * in the Test Plugin.
 * 
 */

class TestCaseClassProducer 
{
  /**
   * Separators for splitting the test URL: "?" divides path from query string, "&" divides
   * arguments, and "=" divides an argument's name from its value.
   */
  private static final String QUERY_STRING_SEPARATOR      = "?";
  private static final String ARGUMENTS_SEPARATOR         = "&";
  private static final String NAME_VALUE_SEPARATOR        = "=";
  /**
   * Stored as the value of an argument whose alias already exists in the recorder, in place of the
   * recorded value.
   */
  private static final String EMPTY_VARIABLE_VALUE        = "";

  /**
   * Leaves the class brace open, so the output is not compilable until produceFooter has been
   * written after it.
   */
  void produceHeader(PrintWriter pw, String packageName, String className,
                     String testURL)
  {
    IndentedPrintWriter writer = new IndentedPrintWriter(pw);
    
    writer.println("/**");
    writer.println(" * SharableStepComponentTestCase: " + className);
    writer.println(" *");
    writer.println(" */");
    
    // A null or empty package name skips the package line, which puts the generated class in the
    // default package.
    if ((packageName != null) && (packageName.length() > 0))
    {
      writer.print("package ");
      writer.print(packageName);
      writer.println(';');
    }
    
    produceImportStatements(writer);
    writer.println();
    writer.print("public class ");
    writer.print(className);
    writer.println(" extends SharableStepComponentTestCase");
    writer.println("{");
    writer.incrementTab();
    
    // setup
    writer.println("/**");
    writer.println(" * setUp");
    writer.println(" */");
    writer.println("public void setUp(IDfSession session)");
    writer.println("{");
    writer.incrementTab();
    writer.println("// < if applicable, set up test data here>");
    writer.println();
    // The generated setUp registers the listener before adding components and steps, and calls the
    // two private methods that produceFooter writes.
    writer.println("setClientEventGetListener(getComponentCollector());");
    writer.println("addCollectableComponents();");
    writer.println("addTestSteps();");
    writer.decrementTab();
    writer.println("}");
    writer.println();
    
    // tearDown
    writer.println("/**");
    writer.println(" * tearDown");
    writer.println(" */");
    writer.println("public void tearDown(IDfSession session)");
    writer.println("{");
    writer.incrementTab();
    writer.println("// < if applicable, tear down test data here>");
    writer.decrementTab();
    writer.println("}");
    writer.println();
    
    writer.println("/**");
    writer.println(" * getTestURL");
    writer.println(" */");
    writer.println("public String getTestURL(ServletRequest request)");
    writer.println("{");
    writer.incrementTab();
    
    // A null or empty URL yields a getTestURL that returns null plus a reminder comment.
    if ((testURL != null) && (testURL.length() > 0))
    {
      produceGetTestUrlReturnStatement(writer, testURL);
    }
    else
    {
      writer.println("// todo:  change this to return your test URL");
      writer.println("return null;");
    }
    
    writer.decrementTab();
    writer.println("}");
  }
  
  /**
   * Both arrays must be non-null; an empty array yields an empty method body. Test step names are
   * emitted as class names built with no-argument constructors, and component names are placed
   * verbatim between quotes.
   */
  void produceFooter(PrintWriter pw, 
                     String[] testStepNames, 
                     String[] collectableComponentNames)
  {
    IndentedPrintWriter writer = new IndentedPrintWriter(pw);
    // This writer is new, so it starts one level in by hand to match the class body opened by
    // produceHeader.
    writer.incrementTab();
    writer.println();
    
    writer.println("/**");
    writer.println(" * addTestSteps");
    writer.println(" */");
    writer.println("private void addTestSteps()");
    writer.println("{");
    writer.incrementTab();
    
    for (int i = 0; i < testStepNames.length; i++)
    {
      writer.print("addComponentTestStep(new ");
      writer.print(testStepNames[i]);
      writer.println("());");
    }
    writer.decrementTab();
    writer.println("}");
    writer.println();
    
    writer.println("/**");
    writer.println(" * addCollectableComponents");
    writer.println(" */");
    writer.println("private void addCollectableComponents()");
    writer.println("{");
    writer.incrementTab();
    
    for (int i = 0; i < collectableComponentNames.length; i++)
    {
      writer.print("getComponentCollector().addCollectableComponentName(\"");
      writer.print(collectableComponentNames[i]);
      writer.println("\");");
    }
    writer.decrementTab();
    writer.println("}");
    // Returns to the outer level so the class's closing brace is not indented.
    writer.decrementTab();
    writer.println("}");
  }

  void produceImportStatements(IndentedPrintWriter writer)
  {
    writer.println();
    writer.println("import com.seldevia.web.test.clientevent.*;");
    writer.println("import com.seldevia.web.test.controlevent.dmf.*;");
    writer.println("import com.seldevia.web.test.controlevent.dmfx.*;");
    writer.println("import com.seldevia.web.test.controlevent.dmf.databound.*;");
    writer.println("import com.seldevia.web.test.controlevent.dmfx.xforms.*;");
    writer.println("import com.seldevia.web.test.controlevent.*;");
    writer.println("import com.seldevia.web.test.util.*;");
    writer.println("import com.seldevia.web.test.*;");
    writer.println("import com.seldevia.web.test.validation.ITestStepActionValidator;");
    writer.println();
    writer.println("import com.seldevia.web.form.Form;");
    writer.println("import com.seldevia.web.formext.component.Component;");
    writer.println("import com.seldevia.web.formext.config.Context;");
    writer.println("import com.seldevia.web.formext.action.IActionCompleteListener;");
    writer.println("import com.seldevia.web.formext.action.IActionListener;");
    writer.println("import com.seldevia.job.Job;");
    writer.println("import com.seldevia.job.async.IAsyncEventHandler;");
    writer.println("import com.seldevia.web.form.Control;");
    writer.println("import com.seldevia.web.common.ArgumentList;");
    writer.println();
    writer.println("import com.seldevia.fc.client.IDfSession;");
    writer.println("import com.seldevia.fc.client.IDfSessionManager;");
    writer.println();
    writer.println("import java.util.Map;");
    writer.println("import javax.servlet.ServletRequest;");
    writer.println();
    
    // Adds one import line for each class name the recorder reports, after the fixed imports.
    for (String className : TestStepRecorder.getImportClasses())
    {
      writer.println("import " + className + ";");
    }
  }

  /**
   * Emits one return statement. Recording config with "/app/x?a=1&b" gives: return "/app/x?" +
   * "a=" + getVariable(<quoted alias of a>) + "&" + "b"; where the alias's value is 1.
   */
  private void produceGetTestUrlReturnStatement(IndentedPrintWriter writer,
                                                String testURL)
  {
    // When config is not being recorded, the whole URL is returned as a single literal.
    if (TestStepRecorder.isRecordingConfig())
    {
      StringBuffer buf = new StringBuffer("return ");
      int index = testURL.indexOf(QUERY_STRING_SEPARATOR);
  
      // A URL with no "?" or one that begins with "?" takes the else branch and is returned as a
      // literal.
      if (index > 0)
      {
        String url = testURL.substring(0, index);
        buf.append("\"");
        buf.append(url);
        buf.append(TestCaseClassProducer.QUERY_STRING_SEPARATOR);
        buf.append("\"");
        
        String queryString = testURL.substring(index + 1, testURL.length());
        
        boolean suppressSeparator = true;
        String nameValuePair;
        String varName;
        String varValue;
        // index always holds the position of the next "&" in the remaining query string and is
        // recomputed after each split.
        index = queryString.indexOf(ARGUMENTS_SEPARATOR);
        TestStepRecorder recorder = TestStepRecorder.getInstance();
        VariableManager variableManager = recorder.getVariableManager();
        
        // Each pass takes one argument off the front; the last argument sets queryString to null,
        // which ends the loop.
        while ((queryString != null) && (queryString.length() > 0))
        {
          // The "&" literal goes before every argument except the first.
          if (suppressSeparator)
          {
            suppressSeparator = false;
          }
          else
          {
            buf.append(" + \"");
            buf.append(ARGUMENTS_SEPARATOR);
            buf.append("\"");
          }
          
          // An "&" at position 0, as in "a=1&&b=2", is not split on: the rest "&b=2" becomes one
          // final argument named "&b".
          if (index > 0)
          {
            nameValuePair = queryString.substring(0, index);
            queryString = queryString.substring(index + 1, queryString.length());
            index = queryString.indexOf(ARGUMENTS_SEPARATOR);
          }
          else
          {
            nameValuePair = queryString;
            queryString = null;
          }
          
          // An argument without "=" is written as a literal and gets no variable.
          int nameValueIndex = nameValuePair.indexOf(NAME_VALUE_SEPARATOR);
          if (nameValueIndex < 0)
          {
            buf.append(" + \"").append(nameValuePair).append("\"");
            // The separator has already been appended for this argument, so skipping the rest
            // leaves the output consistent.
            continue;
          }
          varName = nameValuePair.substring(0, nameValueIndex);
          varValue = nameValuePair.substring(nameValueIndex + 1, nameValuePair.length());
          
          // A name without an alias gets a new unique variable name; an object-id argument stores
          // a function declaration built from its value instead of the raw value.
          String varAlias = recorder.getTestUrlVariableAlias(varName);
          
          if (varAlias == null)
          {
            varAlias = variableManager.getUniqueVariableName(varName);
            
            if (VariableManager.isObjectIdVariable(varName))
            {
              variableManager.saveVariableValue(varAlias, IdIdentifierFunction.getFunctionDeclaration(varValue));
            }
            else
            {
              variableManager.saveVariableValue(varAlias, varValue);
            }
          }
          else
          {
            variableManager.saveVariableValue(varAlias, TestCaseClassProducer.EMPTY_VARIABLE_VALUE);
          }
          
          // The name-and-value representation is recorded for every aliased argument, new or
          // existing.
          variableManager.addVariableNameRepresentation(varAlias, varName, varValue);
          
          String quotedVarName = EventProducerHelper.quote(varAlias);
          
          // The name stays literal in the generated code, and the value is looked up at run time
          // by alias.
          buf.append(" + \"");
          buf.append(varName);
          buf.append(NAME_VALUE_SEPARATOR);
          buf.append("\" + ");
          buf.append("getVariable(").append(quotedVarName).append(")");
        }
        
        buf.append(";");
      }
      else
      {
        buf.append("\"");
        buf.append(testURL);
        buf.append("\";");
      }
      
      writer.println(buf.toString());
    }
    else
    {
      writer.println("return \"" + testURL + "\";");
    }
  }
}

/*
 * End of TestCaseClassProducer.java
 */
