/*
 * Base type for the events in this package: a final name, result code and typed payload. Both
 * constructors throw NullPointerException on any null argument, so consumers can read all three
 * values without null checks.
 */
package com.quabelor.xmobile.event;

public class MessageEvent<T>
{
  public final String eventName;
  public final ResultCode resultCode;
  private final T payload;

  /**
   * Defaults the result code to SUCCESS; subclasses that need FAILED or CANCELLED use the
   * three-argument form.
   */
  public MessageEvent(String eventName, T payload)
  {
    if (eventName == null) {
      throw new NullPointerException();
    }

    if (payload == null) {
      throw new NullPointerException();
    }

    this.eventName = eventName;
    this.resultCode = ResultCode.SUCCESS;
    this.payload = payload;
  }

  public T getPayload()
  {
    return payload;
  }

  public MessageEvent(String eventName, ResultCode resultCode, T payload)
  {
    if (eventName == null) {
      throw new NullPointerException();
    }

    if (resultCode == null) {
      throw new NullPointerException();
    }


    if (payload == null) {
      throw new NullPointerException();
    }

    this.eventName = eventName;
    this.resultCode = resultCode;
    this.payload = payload;
  }

  public enum ResultCode
  {
    SUCCESS,
    FAILED,
    CANCELLED
  }
}
