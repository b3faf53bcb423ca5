/*
 * Holds test plans and test bags keyed by numeric ticket strings in one process-wide instance.
 * getTicket hands out the next ticket and registers an empty TestPlan and TestBag under it.
 * getTestPlan and getTestBag store a fresh empty entry for any unknown ticket before returning it.
 * removeTicket drops a plan together with every nested plan its ad hoc items point to, then drops
 * the bag. Every public instance method synchronizes on the service, so the ticket counter and
 * both maps change under one lock.
 */
package com.seldevia.web.test;

import com.seldevia.web.common.WrapperRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TestPlanStorageService implements Serializable
{
   /**
    * Per-ticket run settings plus one NodeBag per control ID. clone copies each field, and the
    * copy keeps the same node-bag map object as the source.
    */
   public static class TestBag implements Cloneable,Serializable
   {
       private String m_user ;

       private String m_password;
       
       private String m_docbase ;

       private String m_folderpath ;
            
       private String m_locale ;
       
       private String m_networkLocation;
       
       private String m_appOption;

       private boolean m_abortRunOnJavascriptError;
       
       private String m_clientDataFolderPath;
       
       private String m_serverDataFolderPath;

       private String m_resultpath;

       private String m_classcount;

       //Node variables
       private Map m_nodeBags = new Hashtable();       
       
       /**
        * Creates and stores an empty NodeBag the first time a control ID is asked for, so callers
        * can fill its maps straight away. A null control ID makes the Hashtable throw
        * NullPointerException.
        */
       public NodeBag getNodeBag(String controlID)
       {
           if(m_nodeBags.get(controlID) == null)
              m_nodeBags.put(controlID, new NodeBag());
           return (NodeBag)m_nodeBags.get(controlID);
       }
       
       /**
        * Does nothing when the control ID has no bag.
        */
       public void removeNodeBag(String controlID)
       {
           if(m_nodeBags.containsKey(controlID))
                m_nodeBags.remove(controlID);
       }
       
       public String getUser() 
       { 
          return m_user ; 
       }
       
       public void setUser(String user) 
       { 
          m_user = user ; 
       }

       public String getPassword() 
       { 
          return m_password ; 
       }
       
       public void setPassword(String password) 
       { 
          m_password = password ; 
       }
       

       public String getDocbase() 
       { 
          return m_docbase ; 
       }
       
       public void setDocbase(String docbase) 
       { 
          m_docbase = docbase ; 
       }
       
       public String getLocale() 
       { 
          return m_locale ; 
       }
       
       public void setLocale(String locale) 
       { 
          m_locale = locale ; 
       }

       public String getNetworkLocation() 
       { 
          return m_networkLocation; 
       }
       
       public void setNetworkLocation(String networkLocation) 
       { 
          m_networkLocation = networkLocation ; 
       }

       public String getAppOptionSelected() 
       { 
          return m_appOption; 
       }
       
       public void setAppOptionSelected(String appOption) 
       { 
          m_appOption = appOption ; 
       }

       public boolean abortRunOnJavascriptError() 
       { 
          return m_abortRunOnJavascriptError; 
       }
       
       public void setAbortRunOnJavascriptError(boolean abortRun) 
       { 
          m_abortRunOnJavascriptError = abortRun ; 
       }
       
       public String getFolderpath() 
       { 
          return m_folderpath ; 
       }
       
       public void setFolderpath(String folder) 
       { 
           m_folderpath = folder ; 
       }
       
       public String getClientDataFolderPath() { 
          return m_clientDataFolderPath; 
       }
       
       public void setClientDataFolderPath(String cdfp) { 
           m_clientDataFolderPath = cdfp; 
       }
	   
	   public String getServerDataFolderPath() { 
          return m_serverDataFolderPath; 
       }
       
       public void setServerDataFolderPath(String sdfp) { 
           m_serverDataFolderPath = sdfp; 
       }
      
       public String getResultpath() 
       { 
          return m_resultpath ; 
       }
       
       public void setResultpath(String path) 
       { 
           m_resultpath = path ; 
       }

       public String getClasscount() 
       { 
          return m_classcount ; 
       }
       
       public void setClasscount(String count) 
       { 
           m_classcount = count ; 
       }

      public Map getNodeBags() 
       { 
          return m_nodeBags; 
       }
       
       public void setNodeBags(Map nodeBags) 
       { 
           m_nodeBags = nodeBags; 
       }

       /**
        * Empties user, password, docbase, folder path, client data folder path, result path and
        * class count, and starts a new node-bag table. Locale, network location, app option,
        * server data folder path and the abort flag keep their values.
        */
       public void clear()
       {
          m_user = "";
          m_password = "";
          m_docbase = "";
          m_folderpath = "";
          m_clientDataFolderPath = "";
          m_resultpath = "";
          m_classcount = "";
          m_nodeBags = new Hashtable();
       }


       /**
        * super.clone succeeds because TestBag implements Cloneable. The node-bag map is passed by
        * reference, so after cloning both bags read and write the same NodeBag objects until clear
        * or setNodeBags gives one of them its own map.
        */
       public Object clone() throws CloneNotSupportedException
       {
          TestBag tb = (TestBag)super.clone();
          tb.setUser(getUser());
          tb.setPassword(getPassword());
          tb.setDocbase(getDocbase());
          tb.setFolderpath(getFolderpath());
          tb.setLocale(getLocale());
          tb.setNetworkLocation(getNetworkLocation());
          tb.setAbortRunOnJavascriptError(abortRunOnJavascriptError());
          tb.setClientDataFolderPath(getClientDataFolderPath());
          tb.setServerDataFolderPath(getServerDataFolderPath());
          tb.setResultpath(getResultpath());
          tb.setClasscount(getClasscount());
          tb.setNodeBags(getNodeBags());
          
          return tb;
       }
   }

   /**
    * Holds the variables, inputs and outputs maps for one control. Each map stays null until its
    * setter is called, so readers must check for null.
    */
   public static class NodeBag implements Serializable
   {
       private Map m_variables = null;
       private Map m_inputs = null;
       private Map m_outputs = null;

       public Map getVariables() 
       { 
          return m_variables; 
       }
       
       public void setVariables(Map map) 
       { 
           m_variables = map ; 
       }
       
       public Map getInputs() 
       { 
          return m_inputs; 
       }
       
       public void setInputs(Map map) 
       { 
           m_inputs = map ; 
       }
       
       public Map getOutputs() 
       { 
          return m_outputs; 
       }
       
       public void setOutputs(Map map) 
       { 
           m_outputs = map ; 
       }

       
   }

   /**
    * Ordered list of TestItem objects with a wait-for-pending flag that starts true.
    */
   public static class TestPlan implements Serializable
   {
      private boolean m_isWaitForPending=true;
      
      /**
       * Transient, so a deserialized plan has a null list. getTestPlan in the enclosing service
       * puts a new empty list back before handing the plan out.
       */
      private transient ArrayList m_testItems = new ArrayList();
      
      public TestPlan() { }

      /**
       * Takes a shallow copy of the other plan's item list through getAllTestItems. Adding or
       * clearing items later on either plan leaves the other list unchanged, while the TestItem
       * objects themselves are shared.
       */
      public TestPlan(TestPlan testPlan)
      {
         m_testItems = (ArrayList)testPlan.getAllTestItems();
         m_isWaitForPending = testPlan.isWaitForPending();
      }

      /**
       * Returns an ArrayList clone, so changes to the returned list do not reach the plan; use
       * addTestItem and clearAllTestItems to change it.
       */
      public List getAllTestItems() 
      { 
          return (List)m_testItems.clone(); 
      }
      
      public void addTestItem(TestItem testItem) 
      { 
          m_testItems.add(testItem); 
      }

      public void clearAllTestItems()
      {
          m_testItems.clear();
      }
      
      public boolean isWaitForPending() 
      { 
          return m_isWaitForPending; 
      }
      
      public void setWaitForPending(boolean isWaitForPending) 
      { 
          m_isWaitForPending = isWaitForPending; 
      }
   }

   /**
    * Next ticket number to hand out. It starts at 0 and grows by one per getTicket call.
    */
   private int m_ticket;
   private HashMap m_testPlans;
   private HashMap m_testBags;

   public TestPlanStorageService()
   {
      m_ticket = 0;

      m_testPlans = new HashMap();

      m_testBags = new HashMap();
   }

   /**
    * Creates the shared instance on first use. Locking on the class keeps two threads from
    * creating separate instances.
    */
   public synchronized static TestPlanStorageService getService()
   {
      if (s_testPlanStorageService == null) {
          s_testPlanStorageService = new TestPlanStorageService();
      }
      return s_testPlanStorageService;
   }

   /**
    * Replaces the instance that later getService calls return. Passing null makes the next
    * getService create a fresh one.
    */
   public synchronized static void setService(TestPlanStorageService tpss)
   {
      s_testPlanStorageService = tpss;
   }

   /**
    * Example: on a new service the first call returns "0" with an empty plan and bag stored under
    * it. The counter then moves to 1, so the next call returns "1".
    */
   public synchronized String getTicket()
   {
      String ticket = "" + m_ticket;
      m_testPlans.put(ticket, new TestPlan());
      m_testBags.put(ticket, new TestBag());


      m_ticket = m_ticket + 1;
      return ticket;
   }

   /**
    * Goes through removeTestPlan so plans nested under ad hoc items are removed too; only the bag
    * of this ticket is removed.
    */
   public synchronized void removeTicket(String ticket)
   {
      removeTestPlan(ticket);
      m_testBags.remove(ticket);
   }

   /**
    * An unknown ticket gets a new empty plan stored first. The null-list check restores the
    * transient item list after deserialization.
    */
   public synchronized TestPlan getTestPlan(String ticket)
   {
      if (m_testPlans.get(ticket) == null) {
         m_testPlans.put("" + ticket, new TestPlan());
      }
     if(((TestPlan)m_testPlans.get(ticket)).m_testItems == null)
     {
         ((TestPlan)m_testPlans.get(ticket)).m_testItems = new ArrayList();
     }
      return (TestPlan)m_testPlans.get(ticket);
   }

   /**
    * Walks a copy of the item list and recurses into each plan an ad hoc item refers to. An ad hoc
    * suite item's value is its ticket, and an ad hoc case item carries setup, class and teardown
    * tickets. The recursive calls reenter this synchronized method on the same lock, which Java
    * allows. Because getTestPlan creates missing plans, an unknown ticket is first created and
    * then removed, leaving no entry.
    */
   public synchronized void removeTestPlan(String ticket)
   {
      List<TestItem> testItems = getTestPlan(ticket).getAllTestItems( );
      Iterator iter = testItems.iterator();

      while(iter.hasNext()){
          TestItem token = (TestItem)iter.next();

          if(token.getType().equals(ADHOCTESTSUITE)){
              String token_ticket = token.getValue();

              removeTestPlan(token_ticket);
          }
          
          if(token.getType().equals(ADHOCTESTCASE)){
              AdHocTestCaseItem adhoc = (AdHocTestCaseItem)token;
              removeTestPlan(adhoc.getSetupTicket());
              removeTestPlan(adhoc.getClassTicket());
              removeTestPlan(adhoc.getTearDownTicket());
          }
      }

      m_testPlans.remove(ticket);
   }


   /**
    * Creates and stores an empty bag for an unknown ticket.
    */
   public synchronized TestBag getTestBag(String ticket)
   {

      if (m_testBags.get(ticket) == null) {
         m_testBags.put(ticket, new TestBag());
      }
      return (TestBag)m_testBags.get(ticket);
   }

   /**
    * Returns null and stores nothing when the old ticket has no bag. Otherwise the clone is stored
    * under the new ticket, replacing any bag already there, and shares its node-bag map with the
    * original.
    */
   public synchronized TestBag duplicateTestBag(String oldTicket, String newTicket)
   {


      if (m_testBags.containsKey(oldTicket)) 
      {
          TestBag testbagcopy;
      
          try
          {
              testbagcopy = (TestBag)((TestBag)m_testBags.get(oldTicket)).clone();
              
          }
          catch(CloneNotSupportedException e)
          {
              // Rethrown unchecked so callers need no throws clause.
              throw new WrapperRuntimeException(e);
          }
          
          m_testBags.put(newTicket, testbagcopy);
          return testbagcopy;
      }

      
      return null;
   }


   /**
    * Created lazily by getService.
    */
   private static TestPlanStorageService s_testPlanStorageService = null;
   /**
    * Item types compared against TestItem.getType in removeTestPlan to find items that reference
    * nested plans.
    */
   private final static String ADHOCTESTSUITE = "adhoctestsuite";
   private final static String ADHOCTESTCASE = "adhoctestcase";
}
