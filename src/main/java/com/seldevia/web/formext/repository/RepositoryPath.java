/*
 * Holds a repository and a folder path, and converts them to and from one string in which the two
 * parts are joined by a fixed separator. The repository is created on first use, so the name,
 * docbroker and port accessors never see a null repository. equals and hashCode compare both the
 * repository and the folder path.
 */
package com.seldevia.web.formext.repository;

import com.seldevia.web.util.StringUtil;

import java.io.Serializable;

public class RepositoryPath implements Serializable
{
     /*
     * Creates an empty instance
     */
    public RepositoryPath()
    {
    }

    /*
     * Creates a repository path from the given string.
     */
    public RepositoryPath( String path )
    {
        // The first part becomes the repository. The folder path is set only when the split gives
        // exactly two parts; otherwise it keeps its default empty string.
        String[] strRepositoryAndFolderpath = StringUtil.split( path, FOLDERPATH_SEPARATOR );
        m_repository = new Repository(strRepositoryAndFolderpath[0]);
        if( strRepositoryAndFolderpath.length == 2 )
        {
            m_strFolderPath = strRepositoryAndFolderpath[1];
        }
    }

    /*
     * Set the repository
     */
    public void setRepository(Repository repository)
    {
        // A null argument is ignored and the current values stay. Otherwise the three values are
        // copied into this path's own repository instead of keeping the argument object.
        if (repository != null)
        {
            this.setRepositoryName(repository.getRepositoryName());
            this.setDocbrokerName(repository.getDocbrokerName());
            this.setDocbrokerPort(repository.getDocbrokerPort());
        }
    }

    /*
     * Set the path
     */
    public void setPath(String strSearchFolderPath)
    {
        m_strFolderPath = strSearchFolderPath;
    }

    /**
     * Set the repository name
     */
    public void setRepositoryName(String repositoryName)
    {
        // Going through getRepository lets a path built with the no-argument constructor get a
        // repository on its first set call.
        this.getRepository().setRepositoryName(repositoryName);
    }

    /**
     * Set the docbroker name
     */
    public void setDocbrokerName(String docbrokerName)
    {
        this.getRepository().setDocbrokerName(docbrokerName);
    }

    /**
     * Set the docbroker port
     */
    public void setDocbrokerPort(String port)
    {
        this.getRepository().setDocbrokerPort(port);
    }

    /**
     * Get the repository name
     */
    public String getRepositoryName()
    {
        return this.getRepository().getRepositoryName();
    }

    /**
     * Get the docbroker name
     */
    public String getDocbrokerName()
    {
        return this.getRepository().getDocbrokerName();
    }

    /**
     * Get the docbroker port
     */
    public String getDocbrokerPort()
    {
        return this.getRepository().getDocbrokerPort();
    }

    /**
     * Get the Repository
     */
    private Repository getRepository()
    {
        // Created on demand, so every getter and setter can delegate without a null check.
        if (m_repository == null)
        {
            m_repository = new Repository();
        }

        return m_repository;
    }

    /*
     * Get the path
     */
    public String getPath()
    {
        return m_strFolderPath;
    }

    public boolean equals( Object obj )
    {
        if( obj instanceof RepositoryPath )
        {
            RepositoryPath otherSource = (RepositoryPath)obj;
            // A missing repository on either side is compared as a new default Repository. Folder
            // paths are compared null-tolerantly.
            return isEqual(otherSource.m_repository != null ? otherSource.m_repository : new Repository(),
                    m_repository != null ? m_repository : new Repository()) &&
                    isEqual(otherSource.getPath(), m_strFolderPath);
        }
        // For any other type this falls back to Object's identity comparison.
        return super.equals( obj );
    }

    public int hashCode()
    {
        int hashCode = 0;
        if( m_repository != null )
        {
            hashCode += m_repository.hashCode();
        }
        if( m_strFolderPath != null )
        {
            hashCode += m_strFolderPath.hashCode();
        }
        return hashCode;
    }

    public String asString()
    {
        StringBuffer bufResult = new StringBuffer(256);
        // Writes the same layout the string constructor splits: repository string, separator, then
        // folder path. A null folder path is appended as "null".
        bufResult.append( this.getRepository().asString() );
        bufResult.append( FOLDERPATH_SEPARATOR );
        bufResult.append( m_strFolderPath );
        return bufResult.toString();
    }

    private boolean isEqual( Object first, Object second )
    {
        if( first == null && second == null ) {
            return true;
        }

        // Calls equals on whichever argument is non-null.
        if( first != null ) {
            return first.equals( second );
        }
        else {
            return second.equals( first );
        }
    }

    private Repository  m_repository    = null;
    private String      m_strFolderPath = "";
    private final static String FOLDERPATH_SEPARATOR = "^&*";

}
