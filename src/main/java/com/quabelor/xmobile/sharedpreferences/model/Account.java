/*
 * Holds one user account's data: identity, server host, OAuth2 token, feature toggles,
 * organization config, starred forms and scenarios, and alerts, as a Jackson-mapped bean that
 * skips unknown JSON properties and whose accessors Lombok generates. Equality and hash code use
 * only id, so two Accounts with the same id compare equal whatever their other fields hold.
 * Permission checks read through to the token and answer false when there is none. clone makes a
 * partial copy with its own toggle map and starred lists.
 */
package com.quabelor.xmobile.sharedpreferences.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Strings;
import com.quabelor.xmobile.authentication.OAuth2Token;
import com.quabelor.xmobile.model.AlertList;
import com.quabelor.xmobile.model.sso.SSO;
import com.quabelor.xmobile.model.xm.XMForm;
import com.quabelor.xmobile.model.xm.XMOrganizationConfig;
import com.quabelor.xmobile.model.xm.XMScenarioReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(of = "id")
@Getter
@Setter
public class Account
{
    private String id;

    private String username;

    private String host;

    private String displayCompanyName;

    private String firstName;

    private String lastName;

    private String userUUID;

    private int messageCount;

    private boolean isSSOAccount;

    private OAuth2Token oAuth2Token;

    /**
     * Starts as an empty map, but the setter can replace it with null, as a parcel with a -1
     * toggle count does; getFeatureToggleValue tolerates both cases.
     */
    private Map<String, String> featureToggles = new HashMap<>();
    private Date featureTogglesExpiry;

    private XMOrganizationConfig organizationConfig;
    private Date organizationConfigExpiry;

    private transient AlertList allAlerts;

    private transient AlertList activeAlerts;

    private LoggedOutReason loggedOutReason;

    /**
     * The parcel wrapper writes and restores this counter.
     */
    private int saveVersion = 0;

    /**
     * Lombok's getter is switched off here because an explicit getStarredForms is written below;
     * Lombok still generates the setter.
     */
    @Getter(AccessLevel.NONE)
    private List<XMForm> starredForms = new ArrayList<>();

    @Getter(AccessLevel.NONE)
    private List<XMScenarioReference> starredScenarios = new ArrayList<>();

    private Date starredExpiry;

    public enum LoggedOutReason
    {
        SessionExpired,
        PeerUnverified

    }

    /**
     * Both username and host must be non-null and non-empty; a username "u" with host "" returns
     * false.
     */
    public boolean isComplete()
    {
        if (Strings.isNullOrEmpty(getUsername()) || (Strings.isNullOrEmpty(getHost())))
        {
            return false;
        }

        return true;
    }

    /**
     * SSO counts only when both SAML flags are on; a config with SAML enabled but Android SAML off
     * clears the flag. ssoConfig must not be null.
     */
    public void setSSOAccountFlags(SSO ssoConfig)
    {
        this.setSSOAccount(ssoConfig.isAndroidSamlEnabled() && ssoConfig.isSamlEnabled());
    }

    /**
     * Returns null when the map is null or empty, or when the key is absent.
     */
    public String getFeatureToggleValue(String key)
    {
        String result = null;

        if (featureToggles != null && !featureToggles.isEmpty())
        {
            result = featureToggles.get(key);
        }

        return result;
    }

    public String generateAMDisplayName()
    {
        // String concatenation turns nulls into text: username "u" and a null host give "u@null".
        return username + "@" + host;
    }

    @JsonIgnore
    public String getOrganizationId()
    {
        // @JsonIgnore keeps this derived value out of the JSON, and it is null whenever there is
        // no token.
        return (this.oAuth2Token != null) ? this.oAuth2Token.getOrgId() : null;
    }

    @JsonIgnore
    public boolean isViewScreenAddDeviceGranted()
    {
        // With no token every permission check here answers false, so absent credentials never
        // count as granted.
        return (this.oAuth2Token != null) ? this.oAuth2Token.isViewScreenAddDeviceGranted() : false;
    }

    @JsonIgnore
    public boolean isAbilityOverrideExternalDataLock()
    {
        return (this.oAuth2Token != null) ? this.oAuth2Token.isAbilityOverrideExternalDataLock() : false;
    }

    @JsonIgnore
    public boolean isViewMenuGroupsGranted()
    {
        return (this.oAuth2Token != null) ? this.oAuth2Token.isViewMenuGroupsGranted() : false;
    }

    @JsonIgnore
    public boolean isViewMenuUsersGranted()
    {
        return (this.oAuth2Token != null) ? this.oAuth2Token.isViewMenuUsersGranted() : false;
    }

    @JsonIgnore
    public boolean isViewMenuMessagingGranted()
    {
        return (this.oAuth2Token != null) ? this.oAuth2Token.isViewMenuMessagingGranted() : false;
    }

    public List<XMForm> getStarredForms()
    {
        return this.starredForms;
    }

    public List<XMScenarioReference> getStarredScenarios()
    {
        return this.starredScenarios;
    }

    @Override
    public String toString()
    {
        // The token, logged-out reason, starred lists and their expiry are not included in this
        // text.
        return "Account(id=" + getId() + ", username=" + getUsername() + ", host=" + getHost() +
                ", displayCompanyName=" + getDisplayCompanyName() + ", firstName=" + getFirstName() +
                ", lastName=" + getLastName() + ", userUUID=" + getUserUUID() + ", messageCount=" +
                getMessageCount() + ", isSSOAccount=" + isSSOAccount() + ", featureToggles=" + getFeatureToggles() +
                ", featureTogglesExpiry=" + getFeatureTogglesExpiry() +
                ", organizationConfig=" + getOrganizationConfig() +
                ", organizationConfigExpiry=" + getOrganizationConfigExpiry() +
                ", saveVersion=" + getSaveVersion() +
                ", allAlerts=" + getAllAlerts() + ", activeAlerts=" + getActiveAlerts() + ")";
    }


    /**
     * Returns a light-weight copy of the current object.
     */
    @Override
    public Account clone()
    {
        Account account;

        // The new Account already has its own empty toggle map and starred lists from the field
        // initializers.
        account = new Account();

        account.id = this.id;
        account.username = this.username;
        account.host = this.host;
        account.displayCompanyName = this.displayCompanyName;
        account.firstName = this.firstName;
        account.lastName = this.lastName;
        account.userUUID = this.userUUID;
        account.messageCount = this.messageCount;
        account.isSSOAccount = this.isSSOAccount;

        // Token, organization config and expiry dates are shared by reference, so a change made
        // through either account's token object is seen by both.
        account.oAuth2Token = this.oAuth2Token;

        // A separate map means toggles put into the clone do not reach this account, although the
        // strings themselves are shared.
        account.featureToggles = new HashMap<>();
        account.featureToggles.putAll(this.featureToggles);
        account.featureTogglesExpiry = this.featureTogglesExpiry;

        account.organizationConfig = this.organizationConfig;
        account.organizationConfigExpiry = this.organizationConfigExpiry;

        // addAll fills the clone's own lists with the same elements, so adding or removing stars
        // on the clone leaves this account's lists unchanged.
        account.starredForms.addAll(this.starredForms);
        account.starredScenarios.addAll(this.starredScenarios);
        account.starredExpiry = this.starredExpiry;

        return account;
    }
}
