package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.control.Radio;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;

import java.io.PrintWriter;

/**
 * Consumes the current control event during recording when it belongs to a
 * radio that is not selected, so no script is produced for it.
 */
public class UnselectedRadioEvent implements IControlEventProducer
{
  /**
   * Always returns null; its only effect is consuming the current event.
   */
  public String[] produce(String topFrameScope, PrintWriter out,
                          IEventStore eventStore, String dispatchInfo)
  {
    IEventStore.ControlEvent event = eventStore.getCurrentControlEvent(this);
    if (event != null && event.getControl() instanceof Radio)
    {
      Radio radio = (Radio)event.getControl();
      // getValue false means the radio is unselected, so its event is dropped and only the
      // selected radio produces script.
      if (!radio.getValue())
        eventStore.handleCurrentEvent();
    }
    return null;
  }
}
