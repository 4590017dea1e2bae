package com.quabelor.xmobile.model.xm;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One response option of an event: the text the user picks, whether picking it joins the event's
 * conference bridge, and an optional page to open afterwards. The text is replaced by the alert's
 * own response texts when the two are synchronised.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class XMResponseOption implements XMPagedItem {

    @JsonProperty("text")
    private String text;

    @JsonProperty("joinConference")
    private boolean joinConference;

    @JsonProperty("redirectUrl")
    private String redirectUrl;

    public XMResponseOption() {
    }

    public XMResponseOption(String text, boolean joinConference, String redirectUrl) {
        this.text = text;
        this.joinConference = joinConference;
        this.redirectUrl = redirectUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getJoinConference() {
        return joinConference;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof XMResponseOption)) return false;
        XMResponseOption that = (XMResponseOption) other;
        return joinConference == that.joinConference
                && Objects.equals(text, that.text)
                && Objects.equals(redirectUrl, that.redirectUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, joinConference, redirectUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match CREATOR: text, joinConference as 1/0, redirectUrl.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeInt(joinConference ? 1 : 0);
        parcel.writeString(redirectUrl);
    }

    public static final Parcelable.Creator<XMResponseOption> CREATOR = new Parcelable.Creator<XMResponseOption>() {
        @Override
        public XMResponseOption createFromParcel(Parcel parcel) {
            return new XMResponseOption(parcel.readString(), parcel.readInt() != 0, parcel.readString());
        }

        @Override
        public XMResponseOption[] newArray(int size) {
            return new XMResponseOption[size];
        }
    };
}
