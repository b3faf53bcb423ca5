/*
 * Keeps one shared client object and builds lists through it: dfList takes a new list from that
 * client, sets its element type, then appends each element of the collection in iteration order,
 * rethrowing any DfException as a RuntimeException.
 */
package com.seldevia.web.util;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

import java.util.Collection;
import java.util.Iterator;

public class DfcUtils
{   
   public static IDfClientX getClientX()
   {
      return s_clientX;
   }

   public static IDfList dfList(final Collection coll)
   {
      return dfList(coll, 1024);
   }

   public static IDfList dfList(final Collection coll, final int type)
   {
      try
      {
         final IDfList list = getClientX().getList();
   
         list.setElementType(type);
   
         final Iterator iter = coll.iterator();
   
         while(iter.hasNext())
            list.append(iter.next());
   
         return list;
      }
      catch(DfException e) {throw new RuntimeException(e);}
   }
   
   /**
    * Created once when the class loads; getClientX hands this same instance to every caller.
    */
   private static final IDfClientX s_clientX = new DfClientX();
}
