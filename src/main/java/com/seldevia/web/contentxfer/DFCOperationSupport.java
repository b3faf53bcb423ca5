package com.seldevia.web.contentxfer;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfOperation;

/**
 * This class is a facade for a DFC operation (<code>IDfOperation</code>).
 */
public class DFCOperationSupport
  extends ServiceOperationSupport
{

  /**
   * Create a new operation.
   * @pre <code>op != null</code>
   */
  public DFCOperationSupport(IDfOperation op)
  {
    super();
    // Null is rejected here, so later calls can use getDfOperation() without a null check.
    if (op == null) {
      throw new NullPointerException();
    }
    setDfOperation(op);
  }

  /**
   * Execute the operation.
   * @return true if the operations executed without errors
   * @see com.seldevia.web.contentxfer.IServiceOperation#execute()
   */
  public boolean execute()
    throws ContentTransferException
  {
    try {
      // Returns DFC's own result: false means the operation ended with errors, which the service
      // then reads from the operation.
      return getDfOperation().execute();
    } catch (DfException ex) {
      throw new ContentTransferException(ex);
    }
  }
}
