/*
 * Builds login-flow MessageEvents whose name is a Type constant name and whose result code records
 * how the step ended. succeeded, failed and cancelled differ only in the code they pass: SUCCESS,
 * FAILED or CANCELLED. Each wraps the optional account and SSO in a Payload. For example,
 * failed(Type.NavigationBack, ...) yields the name "NavigationBack" with code FAILED.
 */
package com.quabelor.xmobile.event;

import com.google.common.base.Optional;
import com.quabelor.xmobile.model.sso.SSO;
import com.quabelor.xmobile.sharedpreferences.model.Account;

public class LoginEventResult extends MessageEvent<LoginEventResult.Payload>
{
  /**
   * Used only by succeeded; it passes SUCCESS explicitly through the three-argument MessageEvent
   * constructor.
   */
  private LoginEventResult(String eventName, Payload payload)
  {
    super(eventName, ResultCode.SUCCESS, payload);
  }

  private LoginEventResult(String eventName, ResultCode resultCode, Payload payload)
  {
    super(eventName, resultCode, payload);
  }

  public static LoginEventResult succeeded(Type type, Optional<Account> account, Optional<SSO> sso)
  {
    return new LoginEventResult(type.name(),
                                new Payload(account, sso));
  }

  public static LoginEventResult failed(Type type, Optional<Account> account, Optional<SSO> sso)
  {
    return new LoginEventResult(type.name(),
                                ResultCode.FAILED,
                                new Payload(account, sso));
  }

  public static LoginEventResult cancelled(Type type, Optional<Account> account, Optional<SSO> sso)
  {
    return new LoginEventResult(type.name(),
                                ResultCode.CANCELLED,
                                new Payload(account, sso));
  }

  public enum Type
  {
    ShowHostnameFragmentResultEvent,
    QRCodeLoginResultEvent,
    QuabeLorLoginFragmentResultEvent,
    ShowSamlAuthenticationResultEvent,
    LoginCompletionResultEvent,
    WillReturnFromPasscodeSetupOrVerification,
    NavigationBack,
    ScanQRCodeButtonClicked,
    DivertSamlLoginToNativeLogin,

    ShowForgotPasswordFragmentEvent,
    ReturnFromForgotPasswordEvent
  }

  public static class Payload
  {
    public final Optional<SSO> sso;
    public final Optional<Account> account;

    /**
     * Takes the account first even though sso is declared first, so callers must pass the two
     * Optionals in this order.
     */
    public Payload(Optional<Account> account, Optional<SSO> sso)
    {
      this.sso = sso;
      this.account = account;
    }
  }
}
