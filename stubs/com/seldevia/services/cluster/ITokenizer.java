// Stand-in for the clustering (smart navigation) service library: cuts an attribute value into phrases (and words) to cluster on.
package com.seldevia.services.cluster;

import java.util.Comparator;

public interface ITokenizer
{
    void init(String value);

    void cleanUp();

    boolean hasMorePhrases();

    void nextPhrase();

    boolean hasMoreWords();

    IWordDescription nextWord();

    String getString();

    boolean needWordProcessing();

    boolean isWordTokenizer();

    boolean needStrictGrouping();

    boolean needAllClusters();

    Comparator getClusterComparator();
}
