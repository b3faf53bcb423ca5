// Stand-in for the clustering (smart navigation) service library: holds documents and builds their clusters.
package com.seldevia.services.cluster.impl;

import com.seldevia.services.cluster.ICluster;
import com.seldevia.services.cluster.IClusterManipulator;
import com.seldevia.services.cluster.IClusterManipulatorConfig;
import com.seldevia.services.cluster.IDocument;
import com.seldevia.services.cluster.IPhrase;
import com.seldevia.services.cluster.ITokenizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each phrase the tokenizer of a relevant attribute finds in a document's value makes a cluster of the
 * documents having it. Clusters smaller than the range's minimum size (range 0: 3, 2000: 1, else 2 documents)
 * are dropped; the threshold caps the number of clusters (0: no cap), the biggest kept (or those first in the
 * tokenizer's order). Documents left out go to the "miscellaneous" cluster when it has a label. Each cluster is
 * split the same way by the sub relevant attributes.
 */
class Manipulator implements IClusterManipulator
{
    static class Config implements IClusterManipulatorConfig
    {
        int m_range = 1000;
        int m_threshold;
        int m_subThreshold;

        public void setClusterRange(int range)
        {
            m_range = range;
        }

        public void setClusterThreshold(int threshold)
        {
            m_threshold = threshold;
        }

        public void setSubClusterThreshold(int threshold)
        {
            m_subThreshold = threshold;
        }
    }

    private final List<IDocument> m_docs = new ArrayList<IDocument>();
    private Map m_tokenizers;
    private String m_relevant;
    private String m_subRelevant;
    private int m_range;
    private int m_threshold;
    private int m_subThreshold;
    private String m_misc;

    Manipulator(Config config)
    {
        m_range = config.m_range;
        m_threshold = config.m_threshold;
        m_subThreshold = config.m_subThreshold;
    }

    public void addDocs(Iterator documents)
    {
        while (documents.hasNext())
            m_docs.add((IDocument) documents.next());
    }

    public void clearDocs()
    {
        m_docs.clear();
    }

    public boolean areClustersAvailable()
    {
        return !m_docs.isEmpty();
    }

    public void setAttributeTokenizers(Map tokenizers)
    {
        m_tokenizers = tokenizers;
    }

    public void setRelevantAttributes(String attributes)
    {
        m_relevant = attributes;
    }

    public void setSubRelevantAttributes(String attributes)
    {
        m_subRelevant = attributes;
    }

    public void setClusterRange(int range)
    {
        m_range = range;
    }

    public void setClusterThreshold(int threshold)
    {
        m_threshold = threshold;
    }

    public void setSubClusterThreshold(int threshold)
    {
        m_subThreshold = threshold;
    }

    public void setMiscCluster(String label)
    {
        m_misc = label;
    }

    private int minSize()
    {
        return (m_range == 0) ? 3 : (m_range >= 2000) ? 1 : 2;
    }

    public Iterator refreshClusters()
    {
        for (IDocument d : m_docs)
            d.clearClusters();
        List<Cluster> clusters = build(m_docs, m_relevant, m_threshold, true);
        for (Cluster c : clusters)
        {
            if (m_subRelevant != null && m_subRelevant.trim().length() > 0)
                c.m_subClusters.addAll(build(c.m_docs, m_subRelevant, m_subThreshold, false));
        }
        return new ArrayList<ICluster>(clusters).iterator();
    }

    private ITokenizer tokenizer(String attr)
    {
        Object t = (m_tokenizers == null) ? null : m_tokenizers.get(attr);
        return (t instanceof ITokenizer) ? (ITokenizer) t : new Tokenizers().createTextTokenizer();
    }

    private List<Cluster> build(List<IDocument> docs, String attributes, int cap, boolean withMisc)
    {
        Map<String, Cluster> byPhrase = new LinkedHashMap<String, Cluster>();
        Comparator order = null;
        if (attributes != null)
        {
            for (String a : attributes.split(","))
            {
                String attr = a.trim();
                if (attr.length() == 0)
                    continue;
                ITokenizer t = tokenizer(attr);
                if (order == null)
                    order = t.getClusterComparator();
                for (IDocument d : docs)
                {
                    String v;
                    try
                    {
                        v = d.getAttribute(attr);
                    }
                    catch (IllegalArgumentException e)
                    {
                        v = null;
                    }
                    if (v == null || v.length() == 0)
                        continue;
                    t.init(v);
                    while (t.hasMorePhrases())
                    {
                        String p = t.getString();
                        if (p != null && p.length() > 0)
                        {
                            String key = attr + "\u0001" + p;
                            Cluster c = byPhrase.get(key);
                            if (c == null)
                            {
                                c = new Cluster(new Phrase(p));
                                byPhrase.put(key, c);
                            }
                            if (!c.m_docs.contains(d))
                                c.m_docs.add(d);
                        }
                        t.nextPhrase();
                    }
                    t.cleanUp();
                }
            }
        }
        List<Cluster> out = new ArrayList<Cluster>();
        for (Cluster c : byPhrase.values())
        {
            if (c.m_docs.size() >= minSize())
                out.add(c);
        }
        Collections.sort(out, new Comparator<Cluster>()
        {
            public int compare(Cluster x, Cluster y)
            {
                return y.m_docs.size() - x.m_docs.size();
            }
        });
        if (cap > 0 && out.size() > cap)
            out = new ArrayList<Cluster>(out.subList(0, cap));
        if (order != null)
        {
            final Comparator cmp = order;
            Collections.sort(out, new Comparator<Cluster>()
            {
                @SuppressWarnings("unchecked")
                public int compare(Cluster x, Cluster y)
                {
                    return cmp.compare(x.m_phrases.get(0).getString(), y.m_phrases.get(0).getString());
                }
            });
        }
        if (withMisc && m_misc != null && m_misc.length() > 0)
        {
            Cluster misc = new Cluster(new Phrase(m_misc));
            for (IDocument d : docs)
            {
                boolean placed = false;
                for (Cluster c : out)
                    placed |= c.m_docs.contains(d);
                if (!placed)
                    misc.m_docs.add(d);
            }
            if (!misc.m_docs.isEmpty())
                out.add(misc);
        }
        for (Cluster c : out)
        {
            for (IDocument d : c.m_docs)
                d.addCluster(c);
        }
        return out;
    }

    static class Phrase implements IPhrase
    {
        private final String m_text;

        Phrase(String text)
        {
            m_text = text;
        }

        public String getString()
        {
            return m_text;
        }
    }

    static class Cluster implements ICluster
    {
        final List<IPhrase> m_phrases = new ArrayList<IPhrase>();
        final List<IDocument> m_docs = new ArrayList<IDocument>();
        final List<ICluster> m_subClusters = new ArrayList<ICluster>();

        Cluster(IPhrase phrase)
        {
            m_phrases.add(phrase);
        }

        public Iterator getPhrases()
        {
            return m_phrases.iterator();
        }

        public Iterator getDocuments()
        {
            return m_docs.iterator();
        }

        public int size()
        {
            return m_docs.size();
        }

        public boolean hasSubClusters()
        {
            return !m_subClusters.isEmpty();
        }

        public Iterator getSubClusters()
        {
            return m_subClusters.iterator();
        }

        public ICluster getSubCluster(int index)
        {
            return m_subClusters.get(index);
        }
    }
}
