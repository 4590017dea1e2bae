/*
 * Abstract binding base for one entry row of the send list. It exposes the avatar and icon images
 * and the status, subtitle, time and title texts as public fields. It also holds the SendListEntry
 * that subclasses bind through setSendListEntry.
 */
package com.quabelor.xmobile.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quabelor.xmobile.feature.send.view.model.SendListEntry;

public abstract class SendListEntryBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  /**
   * Null until setSendListEntry runs.
   */
  protected SendListEntry mViewModel;

  /**
   * The type image and container arguments are accepted but not stored. The other six views go
   * into the public fields of the same names.
   */
  protected SendListEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, TextView subtitleText, ImageView typeImage, TextView timeText,
      LinearLayout container, TextView statusText, ImageView avatarImage, ImageView iconImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.iconImage = iconImage;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.titleText = titleText;
  }

  public abstract void setSendListEntry(@Nullable SendListEntry sendListEntry);
}
