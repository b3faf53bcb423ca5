package com.seldevia.web.applet.fileselector.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorting of the file lists of the file selector.
 */
public class Sort
{
    /** Orders directories before plain files; keeps the order within each group. */
    public static final Comparator FILE_COMP_DIRS_FIRST = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            boolean bDir1 = ((File) o1).isDirectory();
            boolean bDir2 = ((File) o2).isDirectory();
            // Two files of the same kind compare equal, so the stable sort keeps their earlier
            // order. Each call asks the file system through isDirectory().
            return (bDir1 == bDir2) ? 0 : (bDir1 ? -1 : 1);
        }
    };

    /**
     * Orders files by name without regard to case; files without a name (file system roots) by
     * their path.
     */
    public static final Comparator FILE_COMP_CASE_INSENSITIVE = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            int nResult = getName((File) o1).compareToIgnoreCase(getName((File) o2));
            // Equal names in different folders, and roots, are ordered by full path, so 0 comes
            // only for paths equal ignoring case.
            if (nResult == 0)
                nResult = ((File) o1).getPath().compareToIgnoreCase(((File) o2).getPath());
            return nResult;
        }

        private String getName(File file)
        {
            String strName = file.getName();
            // A root such as "/" or "C:\" has an empty name, so its path takes its place.
            return strName.length() > 0 ? strName : file.getPath();
        }
    };

    private Sort()
    {
    }

    /**
     * Sorts the objects with the comparator (a stable sort).
     */
    public static void objects(Object[] objects, Comparator comparator)
    {
        Arrays.sort(objects, comparator);
    }

    /**
     * Sorts the objects from index <code>nFrom</code> (inclusive) to <code>nTo</code> (exclusive)
     * with the comparator (a stable sort).
     */
    public static void objects(Object[] objects, int nFrom, int nTo, Comparator comparator)
    {
        // nTo is exclusive; Arrays.sort throws if nFrom > nTo or either index is outside the
        // array.
        Arrays.sort(objects, nFrom, nTo, comparator);
    }

    /**
     * Sorts the numbers into ascending order.
     */
    public static void sort(int[] values)
    {
        Arrays.sort(values);
    }
}
