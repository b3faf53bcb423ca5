package com.seldevia.webcomponent.library.multiargdialogcontainer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.DialogContainer;

/**
 * Presents a series of screens inside of a modal dialog or popup window.
 * <p/>
 * This implementation of <code>DialogContainer</code> accepts multiple
 * values for the <code>componentArgs</code> argument under the
 * <code>onInit</code> method. Each value is an encoded
 * <code>ArgumentList</code>; all of them are decoded and merged into the
 * arguments of the contained component.
 */
public class MultiArgDialogContainer extends DialogContainer
{
   /**
    * @param argumentList
    */
   public void onInit(ArgumentList argumentList)
   {
      super.onInit(argumentList);

      // An absent componentArgs argument yields a null array, which the loop below skips.
      String[] args = argumentList.getValues( "componentArgs" );

      ArgumentList containedArgs = new ArgumentList();
      for ( int i=0; args != null && i<args.length; i++ )
      {
         // Each value is decoded separately and added into one list, so arguments from every
         // componentArgs value reach the contained component.
         containedArgs.add( ArgumentList.decode( args[i] ) );
      }

      setContainedComponentArgs( containedArgs );
   }
}
