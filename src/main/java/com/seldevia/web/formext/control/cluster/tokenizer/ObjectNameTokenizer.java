/*
 * Feeds object names into a text tokenizer obtained from the cluster manager service, after
 * normalizing each name so that file extensions and underscores do not become words of their own.
 * The constructor looks up the service through the HTTP-bound session manager and keeps the text
 * tokenizer it creates. Every other method forwards to that tokenizer unchanged. Only init
 * differs: it passes the name through clean, which drops a short alphabetic extension and turns
 * underscores into spaces.
 */
package com.seldevia.web.formext.control.cluster.tokenizer;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.cluster.IClusterManager;
import com.seldevia.services.cluster.ITokenizer;
import com.seldevia.services.cluster.IWordDescription;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Comparator;

public class ObjectNameTokenizer implements ITokenizer
{
    private ITokenizer m_tokenizer;

    public ObjectNameTokenizer()
    {
        try
        {
            // Both checked exceptions from the lookup are rethrown wrapped in
            // WrapperRuntimeException, so construction fails instead of leaving m_tokenizer unset.
            IDfClient client = ((IDfClientX) (new DfClientX())).getLocalClient();
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            m_tokenizer = ((IClusterManager)client.newService(com.seldevia.services.cluster.IClusterManager.class.getName(), sessionManager)).getTokenizerFactory().createTextTokenizer();
        }
        catch(DfServiceException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public void cleanUp()
    {
        m_tokenizer.cleanUp();
    }

    public Comparator getClusterComparator()
    {
        return m_tokenizer.getClusterComparator();
    }

    public String getString()
    {
        return m_tokenizer.getString();
    }

    public boolean hasMorePhrases()
    {
        return m_tokenizer.hasMorePhrases();
    }

    public boolean hasMoreWords()
    {
        return m_tokenizer.hasMoreWords();
    }

    public void init(String objectName)
    {
        // objectName must not be null, because clean() calls methods on it.
        m_tokenizer.init(clean(objectName));
    }

    public boolean isWordTokenizer()
    {
        return m_tokenizer.isWordTokenizer();
    }

    public boolean needAllClusters()
    {
        return m_tokenizer.needAllClusters();
    }

    public boolean needStrictGrouping()
    {
        return m_tokenizer.needStrictGrouping();
    }

    public boolean needWordProcessing()
    {
        return m_tokenizer.needWordProcessing();
    }

    public void nextPhrase()
    {
        m_tokenizer.nextPhrase();
    }

    public IWordDescription nextWord()
    {
        return m_tokenizer.nextWord();
    }

    private String clean(String objectName)
    {
        // Only the last dot counts, so "a.b.txt" checks ".txt". dotIndex must be above 0, so a
        // name whose only dot is its first character, such as ".profile", keeps it.
        int dotIndex = objectName.lastIndexOf('.');
        if(dotIndex > 0)
        {
            if(isExtension(objectName.substring(dotIndex)))
                objectName = objectName.substring(0, dotIndex);
        }
        // replaceAll takes a regular expression, but "_" has no special meaning there, so each
        // underscore becomes one space; e.g. "my_report.docx" becomes "my_report" after the
        // extension step and then "my report".
        return objectName.replaceAll("_", " ");
    }

    /**
     * extension includes the dot, so a length of 3 to 5 allows 2 to 4 letters after it. The loop starts at
     * 1 to skip the dot, and "a.b" or "v.12" is not an extension.
     */
    private boolean isExtension(String extension)
    {
        int min_l = 3;
        int max_l = 5;
        boolean matching = false;
        if(extension.length() >= min_l && extension.length() <= max_l)
        {
            matching = true;
            for(int i = 1;matching && i < extension.length();i++)
            {
                char c = extension.charAt(i);
                // Only ASCII letters qualify, so a digit or accented letter keeps the suffix in
                // the name; the loop condition stops at the first character that fails.
                matching = c>='a'&&c<='z' || c>='A'&&c<='Z';
            }

        }
        return matching;
    }
}
