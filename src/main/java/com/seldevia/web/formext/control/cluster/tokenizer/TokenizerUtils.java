/*
 * Wraps a comparator so that it orders in the opposite direction; the percent, size and
 * quarter-date tokenizers use it for their cluster order.
 */
package com.seldevia.web.formext.control.cluster.tokenizer;

import java.util.Comparator;

final class TokenizerUtils
{

    static Comparator inverseComparator(Comparator comparator)
    {
        return new ComparatorInverser(comparator);
    }

    private static final class ComparatorInverser implements Comparator
    {

        public final int compare(Object o1, Object o2)
        {
            // Negating the wrapped result swaps the order, e.g. -3 becomes 3.
            return -m_regularComparator.compare(o1, o2);
        }

        private final Comparator m_regularComparator;

        private ComparatorInverser(Comparator regularComparator)
        {
            m_regularComparator = regularComparator;
        }
    }

}
