// Stand-in for the clustering (smart navigation) service library: makes the tokenizers of the usual kinds of values.
package com.seldevia.services.cluster;

public interface ITokenizerFactory
{
    ITokenizer createTextTokenizer();

    ITokenizer createAuthorTokenizer();

    ITokenizer createNumberTokenizer();

    ITokenizer createNullTokenizer(boolean wholeValue);
}
