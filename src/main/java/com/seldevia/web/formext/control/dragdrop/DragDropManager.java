package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Form;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.PageContext;

/**
 * <p>
 * Implements the interface that the Form class uses to notify the containing
 * web application of page life-cycle events.
 * </p>
 * 
 * @see com.seldevia.web.env.IFormRenderListener
 */
public class DragDropManager implements IFormRenderListener
{

  /**
   * This is the request-scope key shared with DragDropRegionTag, which adds one Object[] of
   * initDragDrop arguments per rendered region. The class-name prefix keeps it apart from other
   * request attributes.
   */
  final static String DRAG_DROP_DATA = DragDropManager.class.getName()+".DRAG_DROP_DATA";

  /**
   * <p>
   * Called by the Form base-class implementation when rendering starts.
   * </p>
   *
   * @param form	The Form which has started to render.
   */
  public void notifyFormRenderStart(Form form)
  {
  	// This runs before any region renders. Overlay arrays left on the client from an earlier
  	// render are emptied before this render's overlay images add themselves again.
  	clearOverlayItems(form);
  }

  /**
   * <p>
   * Called by the Form base-class implementation when rendering finishes.
   * </p>
   * 
   * @param form	The Form which has finished rendering.
   */
  public void notifyFormRenderFinish(Form form)
  {
  	// This runs after every region on the page has queued its data, so a single script block
  	// registers them all.
  	initDragDrop(form);
  }
  
  /*      
	method: clearOverlayItems
	Description:
		This method is called at the beginning of rendering a page.
		clearOverlayItems removes any overlay items left over from
		another window.
	Development Notes:
		// If we re-enter the page a second time with a push button
		// these items need to be void.
  */
  	
  public static void clearOverlayItems (Form form)
  {
    StringBuffer sbHTML = new StringBuffer();
  	
    sbHTML.append("\n<script type='text/javascript'>\n");
    // The typeof guard prevents a script error on pages where overlayItems was never defined.
    sbHTML.append("if (typeof overlayItems != \"undefined\")\n");
    sbHTML.append("{ overlayItems = new Array(); controlData = new Array(); }"); 
    sbHTML.append("\n</script>\n");
  	
    try 
    {
      form.getPageContext().getOut().println(sbHTML);
    }
    catch(IOException ioe)
    {
      throw new WrapperRuntimeException(ioe);
    }
  }

  /**
   * Generates code to register the controls collected by the DragDropRegionTags
   * of the page for drag and drop.
   */
  public static void initDragDrop(Form form)
  {
    PageContext pageContext = form.getPageContext();
    List dndInitInfoList = (List)pageContext.getAttribute(DRAG_DROP_DATA, PageContext.REQUEST_SCOPE);
    if (dndInitInfoList != null && !dndInitInfoList.isEmpty())
    {
      StringBuffer sbHTML = new StringBuffer("\n<script type='text/javascript'>\n");
      
      Object[] dndInitInfo = null;
      for (int i = 0; i < dndInitInfoList.size(); i++)
      {
        // Each element is written as is and joined with ", ". Strings arrive already quoted and
        // booleans do not, so {"'f'", true} becomes initDragDrop('f', true);
        dndInitInfo = (Object[])dndInitInfoList.get(i);
        sbHTML.append("  initDragDrop(");
        for (int j = 0; j < dndInitInfo.length; j++)
        {
          sbHTML.append(dndInitInfo[j]);
          if (j < (dndInitInfo.length - 1))
          {
            sbHTML.append(", ");
          }
        }
        sbHTML.append(");\n");
      }
      sbHTML.append("</script>\n");
      
      // The list is removed once written, so a second finish notice in the same request emits
      // nothing again.
      pageContext.removeAttribute(DRAG_DROP_DATA, PageContext.REQUEST_SCOPE);
      
      try 
      {
        form.getPageContext().getOut().println(sbHTML);
      }
      catch(IOException ioe)
      {
      	throw new WrapperRuntimeException(ioe);
      }
    }
  }
}
