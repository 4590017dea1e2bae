/*
 * Runs a text-input dialog button press by its stored action code: 0 turns the fragment's
 * back-press callback off and then presses back, 1 turns it on again, and any other code throws.
 */
package com.quabelor.xmobile.textinput.view;

import android.content.DialogInterface;

public final class TextInputDialogClickListener implements DialogInterface.OnClickListener {

  public final int action;
  public final Object fragment;

  public TextInputDialogClickListener(int action, Object fragment) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override public final void onClick(DialogInterface dialogInterface, int id){
    int action = this.action;
    TextInputFragment fragment = (TextInputFragment) this.fragment;
    switch (action) {
      case 0:
        // Turned off before onBackPressed so this callback does not take the press that the next
        // line triggers.
        TextInputFragment.getOnBackPressedCallback(fragment).setEnabled(false);
        fragment.requireActivity().onBackPressed();
        break;
      case 1:
        TextInputFragment.getOnBackPressedCallback(fragment).setEnabled(true);
        break;
      default:
        // Unknown action
        throw null;
    }
  }
}
