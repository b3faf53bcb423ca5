/*
 * Writes the XML test configuration for a generated test case in three steps that must run in
 * order. produceHeader opens config, scope and testcase, writes the class element and opens
 * variables. produceVariable writes one variable element per call. produceFooter closes variables,
 * adds validation data for steps that have validators and closes the outer elements. Each method
 * wraps pw in a new IndentedPrintWriter and sets its own depth with incrementTab, so nesting is
 * fixed by these counts and not by shared state.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.test.validation.ITestStepActionValidationProducer;
import com.seldevia.web.test.validation.ui.ITestStepUIValidationProducer;
import com.seldevia.web.util.StringUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TestConfigProducer.java
 * 
 * Helper class to generate a Test Configuration file from the Test Steps Recorder
 * in the Test Plugin.
 * 
 */

class TestConfigProducer 
{

  /**
   * The class element holds the qualified name, e.g. package "a.b" and class "T" give "a.b.T";
   * testCaseId and className are written without XML encoding.
   */
  void produceHeader(PrintWriter pw, String packageName, String className,
                     String testCaseId)
  {
    IndentedPrintWriter writer = new IndentedPrintWriter(pw);
    writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
    writer.println("<config version='1.0'>");
    writer.incrementTab();
    writer.println("<scope>");
    writer.incrementTab();
    writer.print("<testcase id=\"");
    writer.print(testCaseId);
    writer.println("\">");
    writer.incrementTab();
    writer.print("<class>");
    
    if ((packageName != null) && (packageName.length() > 0))
    {
      writer.print(packageName);
      writer.print(".");
    }
    
    writer.print(className);
    writer.println("</class>");
    writer.println();
    writer.println("<!-- Variables to be substituted -->");
    writer.print("<variables>");
  }
  
  /**
   * Four levels put the element inside config, scope, testcase and variables. Only the value
   * passes through encodeForXML, not the alias.
   */
  void produceVariable(PrintWriter pw, String varAlias, String varValue)
  {
    IndentedPrintWriter writer = new IndentedPrintWriter(pw);
    writer.incrementTab();
    writer.incrementTab();
    writer.incrementTab();
    writer.incrementTab();
    writer.print("<variable name=\"");
    writer.print(varAlias);
    writer.print("\" ");
    writer.print("value=\"");
    writer.print(encodeForXML(varValue));
    writer.print("\" ");
    writer.print("/>");
  }
  
  /**
   * Both maps are keyed by test step name. Action values must be
   * ITestStepActionValidationProducer, and UI values lists of ITestStepUIValidationProducer. Steps
   * are written in testStepNames order, and map keys missing from that array are ignored.
   */
  void produceFooter(PrintWriter pw, String[] testStepNames, 
                     Map actionValidators, 
                     Map<String, List<ITestStepUIValidationProducer>> uiValidators)
  {
    IndentedPrintWriter writer = new IndentedPrintWriter(pw);
    // Three levels line the closing tag up with the opening variables tag written by
    // produceHeader.
    writer.incrementTab();
    writer.incrementTab();
    writer.incrementTab();
    writer.println("</variables>");
    
    if ((actionValidators.size() > 0) || (uiValidators.size() > 0))
    {
      boolean firstMatch = true;
      String testStepName;
      ITestStepUIValidationProducer uiValProducer;
      
      for (int i = 0; i < testStepNames.length; i++)
      {
        testStepName = testStepNames[i];
        
        if (!actionValidators.containsKey(testStepName) &&
            !uiValidators.containsKey(testStepName))
        {
          continue;
        }
        
        // validationdata is opened only when the first step with a validator is found, so no empty
        // element is written.
        if (firstMatch)
        {
          writer.println();
          writer.println("<validationdata>");
          writer.incrementTab();
          firstMatch = false;
        }
        
        produceTestStepElementStartBlock(writer, testStepName);
        writer.incrementTab();
        
        if (actionValidators.containsKey(testStepName))
        {
          ITestStepActionValidationProducer actionValProducer = 
                (ITestStepActionValidationProducer) actionValidators.get(testStepName);
          actionValProducer.produceValidationConfiguration(writer);
        }
        
        if (uiValidators.containsKey(testStepName))
        {
          List uiValidatorProducers = (List) uiValidators.get(testStepName);
          Iterator producerIter = uiValidatorProducers.iterator();
          
          // The controls element is written only for a non-empty producer list.
          if (producerIter.hasNext())
          {
            writer.println("<controls>");
            writer.incrementTab();
            
            while (producerIter.hasNext())
            {
              uiValProducer = (ITestStepUIValidationProducer) producerIter.next();
              uiValProducer.produceUIValidationConfiguration(writer);
            }
            
            writer.decrementTab();
            writer.println("</controls>");
          }
        }
        
        writer.decrementTab();
        produceTestStepElementEndBlock(writer);
      }
      
      // Closes validationdata only when it was opened above.
      if (firstMatch == false)
      {
        writer.decrementTab();
        writer.println("</validationdata>");
      }
    }
    
    writer.decrementTab();
    writer.println("</testcase>");
    writer.decrementTab();
    writer.println("</scope>");
    writer.decrementTab();
    writer.print("</config>");
  }

  private static void produceTestStepElementStartBlock(PrintWriter writer, 
                                                       String name)
  {
    writer.print("<teststep name=\"");
    writer.print(name);
    writer.println("\">");
  }
  
  private static void produceTestStepElementEndBlock(PrintWriter writer)
  {
    writer.println("</teststep>");
  }
  
  /**
   * "&" is replaced first; otherwise the "&" in the entities added later would be escaped again,
   * turning "&lt;" into "&amp;lt;".
   */
  private String encodeForXML(String s)
  {
    String res = StringUtil.replace(s, "&", "&amp;");
    res = StringUtil.replace(res, "'", "&apos;");
    res = StringUtil.replace(res, "\"", "&quot;");
    res = StringUtil.replace(res, "<", "&lt;");
    res = StringUtil.replace(res, ">", "&gt;");
    
    return res;
  }
}
