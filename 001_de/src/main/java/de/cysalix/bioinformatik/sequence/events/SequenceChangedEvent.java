package de.cysalix.bioinformatik.sequence.events;

import de.cysalix.bioinformatik.alignment.events.MAEvent;
import de.cysalix.bioinformatik.alignment.events.MARangeEvent;
import de.cysalix.bioinformatik.sequence.Sequence;

/**
 * An event that indicates a change in the sequence.
 */
public class SequenceChangedEvent extends MARangeEvent {

  /**
   * Fixed serial version, so serialized events stay readable while the class's fields are
   * unchanged.
   */
  private static final long serialVersionUID = 3257565092433508662L;

  /**
   * The sequence that has been changed.
   */
  protected Sequence sequence;

  /**
   * Constructor for an event indicating a change in the sequence.
   * 
   * @param source
   *          The object that originated the event.
   * @param sequence
   *          The sequence that has been changed.
   * @param firstPos
   *          The index of the first position in the sequence that changed.
   * @param lastPos
   *          The index of the last position in the sequence that changed.
   * @param eventType
   *          The type of event.
   */
  public SequenceChangedEvent(Object source, Sequence sequence, int firstPos, int lastPos,
      MAEvent.MAEventType eventType) {
    // The range firstPos to lastPos and the event type are held by MARangeEvent. Only the sequence
    // is stored here.
    super(source, firstPos, lastPos, eventType);
    this.sequence = sequence;
  }

  /**
   * @return The sequence that has been changed.
   */
  public Sequence getSequence() {
    return this.sequence;
  }

}
