package com.seldevia.web.form.control.databound.filter;

import com.seldevia.web.form.control.format.IValueFormatter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A single condition over row values. DataFilterSpec merges the items from several controls by
 * getId(), so two items with the same id stand for the same filter.
 */
interface IDataFilterItem extends Serializable, Cloneable{

      /**
       *
       * returns unique string id for this filter item which is used by DataFilterSpec
       * when merging filter items from various controls
       *
       */
      public String getId();

      /**
       *
       * is enable flag, disabled items should be igrnored when comparing
       * two DataFilterSpecs
       *
       */
      public void setEnabled(boolean fEnabled);

      public boolean isEnabled();
      
      /** 
       * sets a value formatter that should be used as helper for setting the filter value
       */
      public void setValueFormatter( IValueFormatter valueFormatter );
      
      /** 
       * gets the value formatter that is used as helper for setting the value
       */
      public IValueFormatter getValueFormatter( );

      /**
       * Redeclared as public so callers can clone through this interface. Object.clone is
       * protected and could not be called this way.
       */
      public Object clone();

      /** 
       * Filters row content which is passed as HashMap; that HashMap might have more
       * values than just the ones checked by the existing filters,
       * hence filters might ignore some of these columns as long as their conditions are met
       *  
       */
      public boolean matches( HashMap<String, String> mapRowValues );

      /**
       * Provides a hint on what columns that a filter requires. More columns can be returned
       * than columns in the rows of the datastore.
       *
       * @return a list of String's with column names
       */
      public List<String> getReqiredColumnNames();
}
