/*
 * Hands each source value to a null tokenizer obtained from the cluster manager service, after
 * replacing the value with what SearchUtil.getDisplayExternalSource returns for it. The
 * constructor resolves the service through the HTTP-bound session manager. init does the
 * conversion, and all other methods forward to the wrapped tokenizer unchanged.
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
import com.seldevia.web.util.SearchUtil;

import java.util.Comparator;

public class SourceTokenizer implements ITokenizer
{
    /**
     * Created once in the constructor and reused for every value passed to init.
     */
    private ITokenizer m_tokenizer;

    public SourceTokenizer()
    {
        try
        {
            IDfClient client = ((IDfClientX) (new DfClientX())).getLocalClient();
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            // Any DfException from the lookup, including DfServiceException, is rethrown as
            // WrapperRuntimeException, so a failed lookup stops construction.
            m_tokenizer = ((IClusterManager)client.newService(com.seldevia.services.cluster.IClusterManager.class.getName(), sessionManager)).getTokenizerFactory().createNullTokenizer(false);
        }
        catch(DfServiceException dse)
        {
            throw new WrapperRuntimeException(dse);
        }
        catch(DfException dse)
        {
            throw new WrapperRuntimeException(dse);
        }
    }

    public void cleanUp()
    {
        m_tokenizer.cleanUp();
    }

    public Comparator getClusterComparator()
    {
        // Unlike the percent, size and quarter-date tokenizers in this package, this one passes
        // the comparator through without reversing it.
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

    public void init(String source)
    {
        m_tokenizer.init(SearchUtil.getDisplayExternalSource(source));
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
}
