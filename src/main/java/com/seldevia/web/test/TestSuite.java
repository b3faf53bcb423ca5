/*
 * Represents a node in a tree of test suites, each built from a config element. Folder id, folder
 * path and the client and server data folder paths are resolved by walking parent links up to the
 * root suite. The root must have had its retriever or paths set by the package-private setters;
 * otherwise a TestCaseError is thrown.
 */
package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.util.ClassInstantiator;

/**
 * Defines test suite which contains one or more test cases. Test suites
 * are defined in config xml files, mapped to this class and its subclasses.
 */
public class TestSuite
{
    private String m_name = null;
    private TestSuite m_parent = null;
    private IConfigElement m_configElement = null;
    private TestSuiteMediator.TestFolderRetriever m_testFolderRetriever = null;
    private String m_testClientDataFolderPath = null;
    private String m_testServerDataFolderPath = null;

    /**
     * Subclass can fill this method to set up any resources shared by
     * more than one test case.
     */
    public void setUp(IDfSession session)
    {
    }

    /**
     * Likewise, subclass can fill this method to destruct resources
     * constructed in setUp method.
     */
    public void tearDown(IDfSession session)
    {
    }

    public String getFolderId()
    {
        return getFolderInfo(true);
    }

    public String getFolderPath()
    {
        return getFolderInfo(false);
    }

     public String getClientDataFolderPath() 
     { 
        // Any suite with a parent defers to it, so only the root's stored path counts.
        if(getParent() != null)
        {
            return getParent().getClientDataFolderPath();
        }
        else
        {
            if(m_testClientDataFolderPath != null)
                return m_testClientDataFolderPath;
            else
                throw new TestCaseError("Failed to configure clientDataFolderPath properly");
        }
    }

    public String getServerDataFolderPath() 
     { 
        // Resolves the same way as the client path, through the root suite.
        if(getParent() != null)
        {
            return getParent().getServerDataFolderPath();
        }
        else
        {
            if(m_testServerDataFolderPath != null)
                return m_testServerDataFolderPath;
            else
                throw new TestCaseError("Failed to configure serverDataFolderPath properly");
        }
    }


    public final TestSuite getParent()
    {
        return m_parent;
    }

    public String getName()
    {
        return m_name;
    }

    public IConfigElement getConfigElement()
    {
        return m_configElement;
    }

    void setParent(TestSuite parent)
    {
        m_parent = parent;
    }

    void setName(String name)
    {
        m_name = name;
    }

    void setConfigElement(IConfigElement cfge)
    {
        m_configElement = cfge;
    }

    void setTestFolderRetriever(TestSuiteMediator.TestFolderRetriever rtv)
    {
        m_testFolderRetriever = rtv;
    }

    void setTestClientDataFolderPath(String path)
    {
        m_testClientDataFolderPath = path;
    }

    void setTestServerDataFolderPath(String path)
    {
        m_testServerDataFolderPath = path;
    }

    /**
     * needId picks the retriever's id over its path. Example: for child, parent and root,
     * child.getFolderPath calls parent.getFolderPath, which calls root's retriever.getPath. A
     * retriever set on a suite that has a parent is never read.
     */
    private String getFolderInfo(boolean needId)
    {
        String folder = null;

        if(getParent() != null)
            folder = needId ? getParent().getFolderId() : getParent().getFolderPath();
        else
        {
            if(m_testFolderRetriever != null)
                folder = needId ? m_testFolderRetriever.getId() : m_testFolderRetriever.getPath();
            else
                throw new TestCaseError("Failed to configure test folder retriever properly.");
        }

        return folder;
    }

    /**
     * Passes TestSuite.class along with the name and casts the instantiated object to TestSuite.
     */
    static TestSuite newInstance(String className)
    {
        ClassInstantiator cr = new ClassInstantiator(
            className, TestSuite.class);
        return (TestSuite)cr.instantiate();
    }
}
