/*
 * Converts an Account to and from an Android Parcel, using Parceler's IdentityCollection so that
 * an instance met twice in one parcel is written once and read back as the same object.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the static write
 * and read, which other wrappers can call with a shared collection. write emits an identity int
 * and, only on first sight of the account, its field values. read must consume those values in
 * exactly the same order and encodings, so any field added to or moved in one method has to be
 * mirrored in the other.
 */
package com.quabelor.xmobile.sharedpreferences.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabelor.xmobile.authentication.OAuth2Token;
import com.quabelor.xmobile.model.AlertList;
import com.quabelor.xmobile.model.xm.XMForm;
import com.quabelor.xmobile.model.xm.XMOrganizationConfig;
import com.quabelor.xmobile.model.xm.XMScenarioReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Account$$Parcelable implements Parcelable, ParcelWrapper<Account>
{

    private Account account;

    /**
     * Android calls createFromParcel to rebuild the wrapper from the bytes produced by
     * writeToParcel, and newArray when a typed array of wrappers is needed.
     */
    public static final Creator<Account$$Parcelable> CREATOR = new Creator<Account$$Parcelable>()
    {

        @Override
        public Account$$Parcelable createFromParcel(Parcel parcel)
        {
            // A new IdentityCollection per top-level parcel keeps identity numbers local to that
            // parcel, matching the fresh one used by writeToParcel.
            return new Account$$Parcelable(Account$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Account$$Parcelable[] newArray(int size)
        {
            return new Account$$Parcelable[size];
        }

    };

    public Account$$Parcelable(Account account)
    {
        this.account = account;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(account, parcel, flags, new IdentityCollection());
    }

    public static void write(Account account, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 when this exact instance has not been written yet in this parcel.
        int identity = identityMap.getKey(account);
        if (identity != -1)
        {
            // An already-written account is stored as its identity alone, which read resolves back
            // to the instance it built earlier.
            parcel.writeInt(identity);
        }
        else
        {
            // The account is registered before its fields are written, so any nested reference
            // back to it writes only the identity.
            identity = identityMap.put(account);
            parcel.writeInt(identity);
            parcel.writeString(account.getLastName());
            parcel.writeSerializable(account.getOrganizationConfigExpiry());
            parcel.writeParcelable(account.getAllAlerts(), flags);
            parcel.writeInt(account.getMessageCount());
            parcel.writeSerializable(account.getFeatureTogglesExpiry());
            parcel.writeInt(account.getSaveVersion());
            // The boolean travels as 1 or 0, and read turns it back with == 1.
            parcel.writeInt(account.isSSOAccount() ? 1 : 0);
            Account.LoggedOutReason loggedOutReason = account.getLoggedOutReason();
            // The enum goes by constant name, with null kept as a null string; read calls valueOf,
            // so a renamed constant cannot be read from bytes written under the old name.
            parcel.writeString(loggedOutReason == null ? null : loggedOutReason.name());
            parcel.writeString(account.getFirstName());
            parcel.writeString(account.getDisplayCompanyName());
            parcel.writeParcelable(account.getOAuth2Token(), flags);
            // A count of -1 marks a null list, so null and empty stay distinct: an empty list
            // writes 0 and reads back as an empty ArrayList.
            if (account.getStarredScenarios() == null)
            {
                parcel.writeInt(-1);
            }
            else
            {
                parcel.writeInt(account.getStarredScenarios().size());
                for (XMScenarioReference xmScenarioReference : account.getStarredScenarios())
                {
                    parcel.writeParcelable(xmScenarioReference, flags);
                }
            }
            parcel.writeParcelable(account.getOrganizationConfig(), flags);
            parcel.writeSerializable(account.getStarredExpiry());
            parcel.writeString(account.getHost());
            if (account.getStarredForms() == null)
            {
                parcel.writeInt(-1);
            }
            else
            {
                parcel.writeInt(account.getStarredForms().size());
                for (XMForm xmForm : account.getStarredForms())
                {
                    parcel.writeParcelable(xmForm, flags);
                }
            }
            parcel.writeString(account.getId());
            parcel.writeString(account.getUserUUID());
            if (account.getFeatureToggles() == null)
            {
                parcel.writeInt(-1);
            }
            else
            {
                parcel.writeInt(account.getFeatureToggles().size());
                // Each entry is written as a key string followed by a value string, and read pairs
                // two consecutive strings back into one put.
                for (Map.Entry<String, String> entry : account.getFeatureToggles().entrySet())
                {
                    parcel.writeString(entry.getKey());
                    parcel.writeString(entry.getValue());
                }
            }
            parcel.writeParcelable(account.getActiveAlerts(), flags);
            parcel.writeString(account.getUsername());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Account getParcel()
    {
        return account;
    }

    public static Account read(Parcel parcel, IdentityCollection identityMap)
    {
        List<XMScenarioReference> xmScenarioReferences;
        List<XMForm> xmForms;
        Map<String, String> featureToggles;
        // The first int is always the identity, whether or not field data follows it.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            // A reserved identity belongs to an account whose reading has not finished, so meeting
            // it again means the object graph refers back into itself at a point that cannot be
            // resolved.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Account) identityMap.get(identity);
        }
        // The empty Account is stored under a reserved token before any field is read, so
        // references met while reading its fields resolve to this same instance.
        int mapToken = identityMap.reserve();
        Account account = new Account();
        identityMap.put(mapToken, account);
        account.setLastName(parcel.readString());
        account.setOrganizationConfigExpiry((Date) parcel.readSerializable());
        account.setAllAlerts((AlertList) parcel.readParcelable(Account$$Parcelable.class.getClassLoader()));
        account.setMessageCount(parcel.readInt());
        account.setFeatureTogglesExpiry((Date) parcel.readSerializable());
        account.setSaveVersion(parcel.readInt());
        account.setSSOAccount(parcel.readInt() == 1);
        String loggedOutReasonName = parcel.readString();
        account.setLoggedOutReason(loggedOutReasonName == null ? null : Account.LoggedOutReason.valueOf(loggedOutReasonName));
        account.setFirstName(parcel.readString());
        account.setDisplayCompanyName(parcel.readString());
        account.setOAuth2Token((OAuth2Token) parcel.readParcelable(Account$$Parcelable.class.getClassLoader()));
        // A negative count reads back as null, matching the -1 that write uses for a null list.
        int scenarioCount = parcel.readInt();
        if (scenarioCount < 0)
        {
            xmScenarioReferences = null;
        }
        else
        {
            xmScenarioReferences = new ArrayList<XMScenarioReference>(scenarioCount);
            for (int i = 0; i < scenarioCount; i++)
            {
                xmScenarioReferences.add((XMScenarioReference) parcel.readParcelable(Account$$Parcelable.class.getClassLoader()));
            }
        }
        account.setStarredScenarios(xmScenarioReferences);
        account.setOrganizationConfig((XMOrganizationConfig) parcel.readParcelable(Account$$Parcelable.class.getClassLoader()));
        account.setStarredExpiry((Date) parcel.readSerializable());
        account.setHost(parcel.readString());
        int formCount = parcel.readInt();
        if (formCount < 0)
        {
            xmForms = null;
        }
        else
        {
            xmForms = new ArrayList<XMForm>(formCount);
            for (int i = 0; i < formCount; i++)
            {
                xmForms.add((XMForm) parcel.readParcelable(Account$$Parcelable.class.getClassLoader()));
            }
        }
        account.setStarredForms(xmForms);
        account.setId(parcel.readString());
        account.setUserUUID(parcel.readString());
        int toggleCount = parcel.readInt();
        if (toggleCount < 0)
        {
            featureToggles = null;
        }
        else
        {
            if (toggleCount < 0)
            {
                throw new ParcelerRuntimeException("Expected size must be non-negative");
            }
            // The capacity keeps the map from resizing at HashMap's default 0.75 load factor: 2
            // entries give 3, 12 give 12 / 0.75 + 1 = 17, and counts of 2^30 or more fall back to
            // Integer.MAX_VALUE.
            featureToggles = new HashMap<String, String>(toggleCount < 3 ? toggleCount + 1 : toggleCount < 1073741824 ? (int) (toggleCount / 0.75F + 1.0F) : Integer.MAX_VALUE);
            for (int i = 0; i < toggleCount; i++)
            {
                featureToggles.put(parcel.readString(), parcel.readString());
            }
        }
        account.setFeatureToggles(featureToggles);
        account.setActiveAlerts((AlertList) parcel.readParcelable(Account$$Parcelable.class.getClassLoader()));
        account.setUsername(parcel.readString());
        // The finished account is also recorded under the identity read from the parcel, so later
        // occurrences of that identity return it.
        identityMap.put(identity, account);
        return account;
    }

}
