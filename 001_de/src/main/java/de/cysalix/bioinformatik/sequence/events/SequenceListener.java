package de.cysalix.bioinformatik.sequence.events;

import java.util.EventListener;

/**
 * The observable object calls this when the sequence changes.
 */
public interface SequenceListener extends EventListener {

  /**
   * The observable object calls this when the sequence changes.
   * @param event A SequenceChangedEvent instance describing the event.
   */
  public void sequenceChanged(SequenceChangedEvent event);

}
