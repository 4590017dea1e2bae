/*
 * Builds navigation MessageEvents named after a Type constant, such as "SWITCH_ACCOUNTS". fromType
 * always attaches a Payload whose account is absent, so the payload itself is never null and
 * passes MessageEvent's null check.
 */
package com.quabelor.xmobile.event;

import com.google.common.base.Optional;
import com.quabelor.xmobile.sharedpreferences.model.Account;

public class GlobalNavigationEvent extends MessageEvent<GlobalNavigationEvent.Payload>
{
  private GlobalNavigationEvent(String eventName, Payload payload)
  {
    super(eventName, payload);
  }

  public static class Payload
  {
    public final Optional<Account> account;

    public Payload(Optional<Account> account)
    {
      this.account = account;
    }
  }

  public static GlobalNavigationEvent fromType(Type type)
  {
    return new GlobalNavigationEvent(type.name(), new Payload(Optional.<Account>absent()));
  }

  public enum Type
  {
    RESET_PASSCODE,
    LOGIN_COMPLETED,
    LOGIN_COMPLETED_DEVICE_PICKER_REQUIRED,
    SWITCH_ACCOUNTS
  }
}
