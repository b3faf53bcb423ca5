/*
 * Rewrites a DQL select statement so that data filters become part of the query, and includes a
 * command-line harness that tests the rewriting against a live repository. The caller sets a
 * query, optionally supplies repeating and non-repeating attribute names, then calls
 * setDataFilterSpec, which parses the query and adds each enabled filter to every select node, or
 * to none of them. The harness logs in and takes queries from an object's content, a DQL string or
 * every dm_query object. It builds begins-with and contains filters for the columns, runs the
 * rewritten query and prints the new text, unhandled filters, tokens and timings. Attribute sets
 * must be supplied after setQuery, because setting a different query clears them.
 */
package com.seldevia.web.form.control.databound.filter;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.util.DfcUtils;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * extension of the rewritable query
 * with support for filters
 */
public final class DqlDataFilterHandler extends DqlSelectStatementModifier
{
    /**
     * Attribute-name sets passed to every select node when a filter is added; setQuery clears them
     * whenever the query text changes.
     */
    private HashSet m_setRepeatingAttr, m_setNonRepeatingAttr;
    
    public DqlDataFilterHandler()
    {
        // Both sets start empty rather than null, so setDataFilterSpec can pass them on even if no
        // setter was called.
        m_setRepeatingAttr = new HashSet();
        m_setNonRepeatingAttr = new HashSet();
    }
    
    
    /**
     * main program to test the DqlDataFilterHandler
     * @param args commandline parameters
     * <pre>
     * -username -password -docbase [-objectid id | -dql query]
     * </pre>
     */
    public static void main(String[] args)
    {
        String usr = null, pwd = null, docbase = null, objStr = null, dqlStr = null;
        // Arguments are read as flag/value pairs with case-insensitive flags; unknown flags are
        // skipped, and a trailing flag without a value is ignored because of the i+1 bound.
        for(int i=0; i<args.length && i+1<args.length; i+=2)
        { 
            if (args[i].equalsIgnoreCase("-username"))
                usr = args[i+1];
            else if (args[i].equalsIgnoreCase("-password"))
                pwd = args[i+1];
            else if (args[i].equalsIgnoreCase("-docbase"))
                docbase = args[i+1];
            else if (args[i].equalsIgnoreCase("-objectid"))
                objStr = args[i+1];
            else if (args[i].equalsIgnoreCase("-dql"))
                dqlStr = args[i+1];
        }
        // User, password and docbase are all required and must be non-empty; -objectid and -dql
        // are optional.
        if (usr == null || usr.length()==0 || pwd == null || pwd.length() == 0 || docbase == null || docbase.length()==0)
        {
            System.out.println("not enough authentication info, quit");
            return;
        }
        
        IDfSession session = null;
        IDfSessionManager smgr = null;
        try
        {
            IDfClientX df = DfcUtils.getClientX();
            IDfClient client = df.getLocalClient();
            smgr = client.newSessionManager();
            IDfLoginInfo li = new DfLoginInfo();
            li.setUser(usr);
            li.setPassword(pwd);
            // The identity must be registered and authenticated before newSession can open a
            // session for that docbase.
            smgr.setIdentity(docbase, li);
            smgr.authenticate(docbase);
            session = smgr.newSession(docbase);
            
            // An object id takes precedence over a DQL string; with neither given, every dm_query
            // object in the docbase is tested.
            if (objStr != null)
                testFilterWithQueryObject(objStr, session, System.out);
            else if (dqlStr != null)
                testFilterWithQueryString(dqlStr, session, System.out);
            else
                testFilterWithAllQueryObjects(session);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
        finally
        {
            // The session is released only if it was actually obtained, so a login failure does
            // not trigger a second error here.
            if (session != null && smgr != null)
                smgr.release(session);
        }
    }

    /**
     * iteratively test all legacy queries. subtotal test results are written
     * into a text file kept under directory "/"
     * @param session   session
     * @throws Exception
     */    
    private static void testFilterWithAllQueryObjects(IDfSession session) throws Exception
    {
        // One report file per docbase, written in the filesystem root and named after the docbase.
        String ofile = "/dm_queryobjects_" + session.getDocbaseName() + ".txt";
        PrintStream ps = new PrintStream(ofile);
        final String DQL_ALL_QOBJECTS = "select r_modify_date, object_name, owner_name, r_object_id from dm_query(all) order by 1";
        IDfClientX df = DfcUtils.getClientX();
        IDfQuery query = df.getQuery();
        query.setDQL(DQL_ALL_QOBJECTS);
        IDfCollection itor = query.execute(session, DF_READ_QUERY);
        // seqid numbers the tested objects starting from 1; errnum counts both false results and
        // thrown exceptions as failures.
        int seqid = 1, errnum = 0;
        try {
            while (itor.next())
            {
                String objId = itor.getString("r_object_id");
                ps.println(); 
                ps.println(); 
                ps.println(); 
                ps.print(seqid); 
                ps.print("  ");
                ps.print(objId); 
                ps.print("  "); 
                ps.println(new Date().toString());
                boolean passed;
                // A failure on one object is logged and counted, and the loop moves on to the next
                // object.
                try {
                    passed = testFilterWithQueryObject(objId, session, ps);
                    if (!passed) errnum++;
                }
                catch(Exception e)
                {
                    passed = false;
                    errnum++;
                    ps.println("!!error:"); 
                    e.printStackTrace(ps); 
                    ps.println(); 
                    ps.flush();
                }
                ps.flush();
                seqid++;
            }
        } finally {
            // Runs even if iterating the collection throws, so the failure count is written and
            // both the file and the collection are closed.
            ps.println();  
            ps.print("done with failure count="); 
            ps.println(errnum);  
            ps.close();
            itor.close();
        }
    }
    /**
     * test query encapsulated in an object specified by objectId
     * @param objectId  the object id to be tested
     * @param session   session
     * @param writer    stream receiving the test output
     * @return true if test succeeded
     */
    private static boolean testFilterWithQueryObject(String objectId, IDfSession session, PrintStream writer)  throws Exception
    {
        String dql = null;
        boolean passed = true;
        
        try
        {
            IDfSysObject sobj = (IDfSysObject)session.getObject(new DfId(objectId));
            // The object's content is read into memory in full and treated as the query text.
            ByteArrayInputStream bais = sobj.getContent();
            if (bais != null)
            {
                // For a ByteArrayInputStream, available() is the number of remaining bytes, so one
                // read call takes the whole content.
                int amt = bais.available();
                if (amt > 0)
                {
                    byte[] bytes = new byte[amt];
                    bais.read(bytes, 0, amt);
                    dql = new String(bytes, "UTF-8");
                    // Content that does not start with "select" is not tested, and the object
                    // counts as passed.
                    if (!dql.trim().toLowerCase().startsWith("select"))
                        dql = null;           // not a valid query string
                }
            }
        }
        catch(DfException de){ passed = true;}     // ignore non queryObject errors
        
        if (passed==true && dql != null)
        {
            passed = testFilterWithQueryString(dql, session, writer);
        }
        return passed;
    }
    
    /**
     * Query type passed to every execute call in this class.
     */
    private final static int DF_READ_QUERY = 0;
    /**
     * test the query specified by dql
     * @param dql       string format of the legacy query
     * @param session   session
     * @param writer    stream receiving the test output
     * @return true if test succeeded
     * @throws Exception
     */
    private static boolean testFilterWithQueryString(String dql, IDfSession session, PrintStream writer)  throws Exception
    {
        boolean passed = true;
        
        writer.println(); 
        writer.println("original query: ");
        writer.println(dql); 
        writer.flush();

        IDfCollection itor = null;
        IDfClientX df = DfcUtils.getClientX();
        IDfQuery query = df.getQuery();
        
        // If the original query cannot run, this is only logged; itor stays null, which skips the
        // actual-column test and stops the parsed-column test from executing its rewritten query.
        try
        {
            query.setDQL(dql);
            itor = query.execute(session, DF_READ_QUERY);
        }
        catch(Exception e)
        {
            writer.println("original query failed to run: " + e.getMessage());
            itor = null;
        }
        
        List listColNames = new ArrayList();
        
        DqlDataFilterHandler filterHandlerForQueryCols = null;
        if (itor != null)
        {
            // Column names come from the result metadata; no rows are fetched before the
            // collection is closed.
            int icols = itor.getAttrCount();
            for(int i=0; i<icols; i++)
            {
                IDfAttr xattr = itor.getAttr(i);
                String name = xattr.getName();
                listColNames.add(name);
            }
            itor.close();
            
            writer.println(); 
            writer.print("testing with " + itor.getAttrCount() + " columns from actual query    ");
            writer.println(new Date().toString());
            
            filterHandlerForQueryCols = new DqlDataFilterHandler();
            // Performance figures are printed only for this run, not for the parsed-column run.
            passed = testFilterExecution(filterHandlerForQueryCols, dql, session, writer, listColNames, true, true);
        }
        
        listColNames.clear();
        // A second handler derives its columns from its own parse, with no need to run the query.
        DqlDataFilterHandler filterHandlerForParsedCols = new DqlDataFilterHandler();
        filterHandlerForParsedCols.setQuery(dql);
        boolean bParsed = filterHandlerForParsedCols.parse();
        if (bParsed && filterHandlerForParsedCols.getSelectNodes() != null)
        {
            // Only the first select node's column list is used.
            List cols = filterHandlerForParsedCols.getSelectNodes()[0].getSelectedColumns();
            
            // A "select *" query has no named columns to filter, so the parsed-column test is
            // skipped.
            if (((DqlSelectNode.DqlSelectAttribute)cols.get(0)).getAttribute().equals("*"))
            {
                //skip
            }
            else
            {
                for(int i=0; i<cols.size(); i++)
                {
                    DqlSelectNode.DqlSelectAttribute atr = (DqlSelectNode.DqlSelectAttribute)cols.get(i);
                    String name = null;
                    // A column that cannot be filtered still adds a null entry, so that entry i
                    // stays aligned with column i; testFilterExecution skips null names.
                    if (atr.canBeFiltered())
                    {
                        name = atr.getAsName();
                        if (name == null)
                            name = atr.getAttribute();
                    }
                    listColNames.add(name);
                }
                
                writer.println(); 
                writer.print("testing with " + cols.size() + " columns from parsing    ");
                writer.println(new Date().toString());
                
                passed = testFilterExecution(filterHandlerForParsedCols, dql, session, writer, listColNames, itor!=null, false);
                if (filterHandlerForQueryCols != null)
                {
                    String queryFromActualCols = filterHandlerForQueryCols.getQuery();
                    String queryFromParsedCols = filterHandlerForParsedCols.getQuery();
                    // Both handlers received filters built from the same seed, so identical column
                    // lists should produce identical rewritten queries.
                    if (!queryFromActualCols.equals(queryFromParsedCols))
                       writer.println("!!attention: queries from actual and parsed columns are not the same ");
                }
            }
        }

        writer.println(); 
        writer.println("tokens:");
        DqlLexer lexer = new DqlLexer();
        // The lexer's tokens are printed separated by '|', so tokenization can be checked by eye.
        List listTokens = lexer.getAllTokens(dql, 0);
        for(Iterator itTokens = listTokens.iterator(); itTokens.hasNext();)
        {
            DqlToken token = (DqlToken)itTokens.next();
            writer.print(token.getToken());
            writer.print('|');
        }
        writer.println();
            
        return passed;
    }

    private static boolean testFilterExecution(DqlDataFilterHandler filterHandler, String dql, IDfSession session, PrintStream writer, List listColNames, boolean bRunQuery, boolean bShowPerformance)  throws Exception
    {
        DataFilterSpec spec = new DataFilterSpec();
        int ncols = listColNames.size();
        // A fixed seed makes the filter values the same on every run, so reports from different
        // runs can be compared.
        Random rand = new Random(1000);
        // Delimiters include quotes, wildcards and a space; the double quote appears twice, making
        // it twice as likely to be drawn.
        final char[] chrelim = new char[]{'\'','\"','\"','%','_',' '};         
        for(int i=0; i<ncols; i++)
        {
            StringBuffer sb = new StringBuffer();
            // Each value is delimiter, column index, delimiter; for index 3 it could be %3'
            // depending on the draws.
            sb.append(chrelim[rand.nextInt(chrelim.length)]);
            sb.append(Integer.toString(i));
            sb.append(chrelim[rand.nextInt(chrelim.length)]);
            String colName = (String)listColNames.get(i);
            // Both random draws happen before the null check, so skipping a column does not change
            // the values generated for later columns.
            if (colName == null)
                continue;
            UnaryValueDataColumnFilter fi;
            // Even-indexed columns get begins-with filters and odd ones get contains filters; the
            // index string becomes the filter id, printed later as colidx.
            if ((i%2)==0)
                fi = DataFilterSpec.createBeginsWithFilter(colName, sb.toString(), Integer.toString(i));
            else
                fi = DataFilterSpec.createContainsFilter(colName, sb.toString(), Integer.toString(i));
            spec.addDataFilterItem(fi);
        }

        // The rewrite timing covers setQuery, setDataFilterSpec and getQuery together.
        long ts = System.currentTimeMillis(), queryMillis = -1;
        String filteredQuery;
        DataFilterSpec unhandledFilters = null;

        filterHandler.setQuery(dql);
        unhandledFilters = filterHandler.setDataFilterSpec(spec, session);
        boolean passed = true;
        filteredQuery = filterHandler.getQuery();
        long parseMillis = System.currentTimeMillis() - ts;
        // An unchanged query is reported and never executed, even when bRunQuery is true.
        if (filteredQuery.equalsIgnoreCase(dql))
        {
            writer.print("!!attention: query not modified");
            if (ncols==0)
                writer.print(" - empty results (no column returned)");
            writer.println(); 
            writer.println(); 
            writer.println("new query:"); 
            writer.println(filteredQuery);
        }
        else
        {
            writer.println(); 
            writer.println("new query:"); 
            writer.println(filteredQuery);
        
            // bRunQuery is false when the original query itself failed, so an error here can only
            // come from a rewrite of a query that runs.
            if (bRunQuery)
            {
                IDfClientX df = DfcUtils.getClientX();
                IDfCollection itor = null;
                try {
                    long tStart = System.currentTimeMillis(); 
                    IDfQuery query = df.getQuery();
                    query.setDQL(filteredQuery);
                    itor = query.execute(session, DF_READ_QUERY);
                    // Measures execute only; no rows are fetched before the collection is closed.
                    queryMillis = System.currentTimeMillis() - tStart;
                }
                catch(Exception e)
                {
                    writer.println("!!error: unexpected execution error after filters have been added to a correct DQL");
                    e.printStackTrace(writer); 
                    writer.println(); 
                    passed = false;
                }
                finally {
                    if (itor != null)
                        itor.close();
                }
            }
        }
        if (unhandledFilters != null && unhandledFilters.getDataFilterItemCount()>0)
        {
             writer.println();  
             writer.println("unhandled filter items:" + unhandledFilters.getDataFilterItemCount());
             for(int j=0; j<unhandledFilters.getDataFilterItemCount(); j++)
             {
                 DataColumnFilter uf = (DataColumnFilter)unhandledFilters.getDataFilterItem(j);
                 writer.print("  colidx= "); 
                 writer.print(uf.getId()); 
                 writer.print("  colname= ");
                 writer.print(uf.getColumnName());
                 // Unhandled filters on computed attributes are expected; any other column name is
                 // marked for attention.
                 if (!DqlLexer.SET_DQL_COMPUTED_ATTR.contains(uf.getColumnName().toLowerCase()))
                     writer.print("    <-- !!attention: unhandled column name");
                 writer.println();
             }
        }
        
         // queryMillis stays -1 when the query was not run, and this guard also avoids dividing by zero.
         // For example, 5 ms of rewriting against 100 ms of querying gives 5 percent.
         if (bShowPerformance && queryMillis > 0)
         {
             writer.println(); 
             long percent = parseMillis*100/queryMillis;
             writer.print("performace timing (msec), pasring: ");  
             writer.print(parseMillis); 
             writer.print(", querying: ");  
             writer.print(queryMillis); 
             writer.print(", percentage: ");  
             writer.print(percent); 
             // Warns only when rewriting takes over 2 ms and over 2 percent of query time; for
             // example, 3 ms against 100 ms gives 3 percent and warns.
             if(parseMillis>2 && percent>2)
                 writer.print("    <-- parsing time too long?");
            writer.println();
        }
        return passed;
    }
    
    public void setQuery(String q)
    {
        // The attribute sets are kept only when the same query text (case-sensitive) is set again;
        // the first query or any new text clears them.
        boolean breset = false;
        if (super.getOriginalQuery()==null)
            breset = true;
        else if (!this.getOriginalQuery().equals(q))
            breset = true;
        
        if (breset)
        {
            m_setRepeatingAttr.clear();
            m_setNonRepeatingAttr.clear();
        }
        super.setQuery(q);
    }
    
    /**
     * Replaces the current set with a copy of the given names, so later changes to the argument
     * are not seen here.
     */
    public void setRepeatingAttributes(HashSet<String> setRepeatingAttr)
    {
        m_setRepeatingAttr.clear();
        m_setRepeatingAttr.addAll(setRepeatingAttr);
    }
    
    public void setNonRepeatingAttributes(HashSet<String> setNonRepeatingAttr)
    {
        m_setNonRepeatingAttr.clear();
        m_setNonRepeatingAttr.addAll(setNonRepeatingAttr);
    }
    
    /**
     * Returns the whole spec unchanged if the query cannot be parsed; otherwise returns the
     * enabled items that could not be applied, or null if every enabled item was applied.
     */
    public DataFilterSpec setDataFilterSpec(DataFilterSpec spec, IDfSession session)
    {
        DataFilterSpec unhandledFilters = spec;
        if(this.parse()==false)
        {
        }
        else
        {
            for(int i=0; i<this.getSelectNodes().length; i++)
            {
                // Filters from an earlier call are cleared first, so repeated calls with new specs
                // do not accumulate.
                this.getSelectNodes()[i].clearFilters();
            }
            unhandledFilters = new DataFilterSpec();
            int ncount = this.getSelectNodes().length;
            // Holds the handle each select node returned for the current item, so the item can be
            // removed again from those nodes.
            Object[] locations = new Object[ncount];
            for(int i=0; i<spec.getDataFilterItemCount(); i++)
            {
                IDataFilterItem item = spec.getDataFilterItem(i);
                // Disabled items are skipped and are not reported as unhandled.
                if(item.isEnabled()==false)
                    continue;
                for(int idx=0; idx<ncount; idx++)
                {
                    locations[idx] = null;
                    Object loc = this.getSelectNodes()[idx].addDataFilterItem(item,m_setRepeatingAttr, m_setNonRepeatingAttr, session);
                    // One rejecting node makes the item unhandled for the whole query; for
                    // example, with three nodes where node 2 returns null, the item is removed
                    // from nodes 0 and 1.
                    if (loc == null)
                    {
                        unhandledFilters.addDataFilterItem(item);
                        for(int idx2=0; idx2<idx; idx2++)
                            this.getSelectNodes()[idx2].removeDataFilterItem(locations[idx2]);
                        break;           // this filter can not be added to some select node. jump out.
                    }
                    locations[idx] = loc;
                }
            }
            
            // Only enabled items are ever added here, so a zero enabled count means the list is
            // empty and null signals full success.
            if (unhandledFilters.getEnabledDataFilterItemCount() == 0)
                unhandledFilters = null;
        }
        return unhandledFilters;
    }
}
