/*
 * Shows one alert in detail and acts as the view for AlertDetailsFragmentViewModel through its
 * TelCallerGranter and AlertDetailsViewInterface callbacks. onCreate sets the preferences manager
 * before setupViewModel, so onViewModelCreated can inject app services and the ids from the
 * arguments. showAlertDetails looks up the web view and wires the bottom sheet, so it must run
 * before the message methods. showHtmlMessage rewrites the HTML body, and response buttons send
 * the chosen option back to the view model. Tel links either dial at once or wait in pendingTelUrl
 * for the CALL_PHONE permission result, and a menu item toggles WebView force dark where
 * supported.
 */
package com.quabelor.xmobile.alerts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Function;
import com.quabelor.xmobile.Henson;
import com.quabelor.xmobile.R;
import com.quabelor.xmobile.XActivity;
import com.quabelor.xmobile.XFragment;
import com.quabelor.xmobile.QuabeLorApplication;
import com.quabelor.xmobile.XNavDrawerActivity;
import com.quabelor.xmobile.model.AlertStatus;
import com.quabelor.xmobile.model.gcm.GcmMessage;
import com.quabelor.xmobile.model.xm.XMEvent;
import com.quabelor.xmobile.model.xm.XMResponseInput;
import com.quabelor.xmobile.model.xm.XMResponseOption;
import com.quabelor.xmobile.progresscircle.ProgressCircleViewModel;
import com.quabelor.xmobile.sharedpreferences.XSharedPreferencesManager;
import com.quabelor.xmobile.ui.ResourcesExtensionsKt;
import com.quabelor.xmobile.widget.CustomWebView;
import com.quabelor.xmobile.widget.joinconference.JoinConferenceFragment;
import com.quabelor.xmobile.widget.respondcomment.RespondCommentFragment;
import com.quabelor.xmobile.widget.respondcomment.RespondCommentViewModel;

import cz.kinst.jakub.viewmodelbinding.ViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment that displays the details of an alerts selected from the alert feeds fragment
 */
public class AlertDetailsFragment extends XFragment implements AlertDetailsFragmentViewModel.TelCallerGranter, AlertDetailsFragmentViewModel.AlertDetailsViewInterface {
    private XSharedPreferencesManager preferences;

    /**
     * The last options dialog built by showOptionsDialog, kept so a second one is not opened over
     * a showing one and so onDestroy can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Found in showAlertDetails; the message, scroll and dark mode methods use it and so depend on
     * that method having run first.
     */
    private WebView webView;

    /**
     * Created only when WebView supports FORCE_DARK, so it can be null; it stays hidden except
     * while an HTML body is shown.
     */
    private MenuItem darkModeItem;

    /**
     * A tel: URL that AlertDetailsWebViewClient stored while the CALL_PHONE request is pending;
     * onRequestPermissionsResult dials it if the permission was not denied and then always clears
     * it.
     */
    String pendingTelUrl;
    /**
     * Set by showAlertDetails and by setResponsesEnabled, which may store null when the view is
     * missing; showMoreOptions does nothing while it is null.
     */
    private View bottomSheet;

    /**
     * Behavior and callback registered by the last showAlertDetails call, kept so the next call
     * can remove the old callback before adding a new one.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    private AlertDetailsBottomSheetCallback bottomSheetCallback;

    @Override
    public void setLoading(boolean loading) {
        ((XNavDrawerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(loading);
    }

    /**
     * Like the other setters here, this does nothing when the fragment has no activity.
     */
    @Override
    public void setDateLabel(String dateLabel) {
        Activity a = getActivity();
        if (a != null) {
            TextView timestamp = (TextView) a.findViewById(R.id.alertTimestamp);
            timestamp.setText(dateLabel);
        }
    }

    @Override
    public String getSourceName() {
        return preferences.getCurrentDeviceName();
    }

    /**
     * Wires services from QuabeLorApplication and per-alert values from the arguments into the new
     * view model; unlike onAttach, this assumes the arguments bundle exists.
     */
    @Override
    public void onViewModelCreated(ViewModel baseViewModel) {
        AlertDetailsFragmentViewModel viewModel = (AlertDetailsFragmentViewModel) baseViewModel;

        QuabeLorApplication app = (QuabeLorApplication) getActivity().getApplication();

        viewModel.setEventBus(app.getEventBus());
        viewModel.setPreferencesManager(preferences);
        viewModel.setFeatureToggleUtil(app.getFeatureToggleUtil());
        viewModel.setResponsesDataSource(app.getResponsesDataSource());
        // A missing key yields 0 from getLong, so an absent alert or event id reaches the view
        // model as 0.
        viewModel.setAlertId(this.getArguments().getLong("com.quabelor.xmobile.AlertDetailsFragment.AlertId"));
        viewModel.setEventId(this.getArguments().getLong("com.quabelor.xmobile.AlertDetailsFragment.EventId"));
        // Null when no response was preselected; it is passed on as the pending action as it is.
        String preSelected = this.getArguments().getString("com.quabelor.xmobile.AlertDetailsFragment.PreSelectedResponse");
        viewModel.setPendingAction(preSelected);
        viewModel.setProgressCircleViewModel(new ProgressCircleViewModel());
        viewModel.setNetworkErrorToaster(app.getNetworkErrorToaster());
        GcmMessage gcmMessage = this.getArguments().getParcelable("notification_msg");
        viewModel.setGcmMessage(gcmMessage);
    }

    /**
     * The drawer is enabled unless the arguments set the upgrade flag to false; with no arguments
     * or no key the default is true. onDetach turns it back on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        boolean shouldUpgrade = true;
        if (args != null) {
            shouldUpgrade = args.getBoolean("com.quabelor.xmobile.AlertDetailsFragment.AllowUpgradeFlow", true);
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AlertsActivityMvvm) {
            ((AlertsActivityMvvm) activity).setNavDrawerEnabled(shouldUpgrade);
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            TextView from = (TextView) activity.findViewById(R.id.alertSubject);
            from.setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // preferences is assigned before the view model is set up because onViewModelCreated passes it
        // on to the view model.
        preferences = getApplicationContext().getSharedPreferencesManager();

        setupViewModel(R.layout.alert_details, AlertDetailsFragmentViewModel.class);

        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or by earlier fragments, leaving only
        // the dark mode toggle.
        menu.clear();
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            darkModeItem = menu.add(R.string.toggle_content_dark_theme);
            // It stays hidden until showHtmlMessage has an HTML body to darken; its icon starts
            // from the system night mode.
            darkModeItem.setVisible(false);
            darkModeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            setDarkModeIcon(darkModeItem, isDarkMode());
            darkModeItem.setOnMenuItemClickListener(this::onDarkModeToggled);
        }
        XNavDrawerActivity activity = (XNavDrawerActivity) getActivity();
        activity.setDrawerIndicatorEnabled(false);
        // show home and title
        activity.getSupportActionBar().setDisplayOptions(10);
        ((XNavDrawerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.xm_alert_detail_title);
    }

    /**
     * Dismissing here keeps an open options dialog from outliving the fragment and leaking its
     * window.
     */
    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Undoes onAttach, so the drawer is enabled again whatever the upgrade flag was.
     */
    @Override
    public void onDetach() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AlertsActivityMvvm) {
            ((AlertsActivityMvvm) activity).setNavDrawerEnabled(true);
        }
        super.onDetach();
    }

    /**
     * Loading about:blank clears any earlier HTML body from under the placeholder text, and the
     * dark mode toggle is hidden because there is no HTML to darken.
     */
    @Override
    public void showEmptyMessage() {
        Activity activity = getActivity();
        if (activity != null) {
            TextView text = (TextView) activity.findViewById(R.id.alertMessageBodyText);
            text.setText(R.string.this_message_has_no_content);
            text.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            if(darkModeItem != null)
                darkModeItem.setVisible(false);
        }
    }

    /**
     * Same as showEmptyMessage, but with the given plain text.
     */
    @Override
    public void showTextMessage(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            TextView body = (TextView) activity.findViewById(R.id.alertMessageBodyText);
            body.setText(message);
            body.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            if(darkModeItem != null)
                darkModeItem.setVisible(false);
        }
    }

    /**
     * Prepares HTML for the web view in stages. Base64 image payloads are cut out, fixed table
     * widths are dropped and spaces in src and href are escaped. Phone numbers are then wrapped in
     * the number_highlight format, the view model's linkifyMessage is applied, and the payloads
     * are put back in their original order. Cutting the payloads out keeps the regex and Linkify
     * passes from scanning or altering them.
     */
    @Override
    public void showHtmlMessage(String message) {
        Activity activity = getActivity();
        if (activity != null) {
            String formattedMessage = message;
            TextView body = (TextView) activity.findViewById(R.id.alertMessageBodyText);

            //remove base64 image data from the HTML string before Linkify.
            //They will be added back at the end
            List<String> base64images = new ArrayList<>();
            String str = formattedMessage;
            // Group 1 is the payload; for example, data:image/png;base64,AAAA yields AAAA and
            // leaves data:image/png;base64, in the string.
            Pattern pattern = Pattern.compile("data:[-\\w.]+/[-\\w.+]+;base64,([A-Za-z0-9/+=]*)");
            Matcher matcher = pattern.matcher(formattedMessage);
            int previousMatchStart = 0;
            // find(int) resets the matcher and searches from the given index. A fresh matcher is
            // built after every edit because the old one still points at the previous string.
            while ( matcher.find( previousMatchStart) ) {
                MatchResult matchResult = matcher.toMatchResult();
                StringBuilder sb = new StringBuilder( str );
                base64images.add(matchResult.group(1));
                sb.replace( matchResult.start(1) , matchResult.end(1), "");
                str = sb.toString();
                matcher = pattern.matcher(str);
                // Searching from past the data: prefix just handled keeps it, now with an empty
                // payload, from matching again.
                previousMatchStart = matchResult.start(1) + 1;
            }
            base64images.add(0,str);
            str = base64images.remove(0);
            //drop fixed widths from table tags
            str = str.replaceAll("(?i)(<table.*?)width=\"\\d+\"(.*?>)", "$1$2");

            //escape spaces in src and href attributes
            String result = str;
            // Matches src= or href= followed by a double-quoted, single-quoted or bare value; for
            // example, href="a b.html" becomes href="a%20b.html".
            final String regex = "(src|href)=(\"([^\"]*\")|'[^']*'|([^'\">\\s]+))";
            final Pattern urlPattern = Pattern.compile(regex);
            final Matcher urlMatcher = urlPattern.matcher(str);
            while (urlMatcher.find()) {
                final String match = urlMatcher.group();
                final String replaced = match.replace(" ", "%20");
                // String.replace swaps every occurrence of the matched text in the whole result,
                // so repeats of the same attribute are all escaped together.
                result = result.replace(match, replaced);
            }
            str = result;

            // Three passes are made: withURL gets phone links and withAll gets web and email links
            // on the prepared HTML, while the alert's raw message gets phone links. A number is
            // highlighted only if Linkify also finds the same tel: URL in the raw message and the
            // number does not lie within a web or email link.
            SpannableString withURL = new SpannableString(str);
            SpannableString originalMessage = new SpannableString(((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getMessage());
            // withURL has no spans yet, so this copies only its text.
            SpannableString withAll = new SpannableString(withURL);
            Linkify.addLinks(withAll, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            Linkify.addLinks(withURL, Linkify.PHONE_NUMBERS);
            URLSpan[] allLinks = withAll.getSpans(0, withAll.length(), URLSpan.class);
            URLSpan[] webLinks = withURL.getSpans(0, withURL.length(), URLSpan.class);
            Linkify.addLinks(originalMessage, Linkify.PHONE_NUMBERS);
            URLSpan[] webLinksOriginal = originalMessage.getSpans(0, originalMessage.length(), URLSpan.class);
            // URLs of the phone links found in the raw message, used as the set of numbers that
            // may be highlighted.
            List<String> linksOriginal = new ArrayList<>();
            for (URLSpan link : webLinksOriginal) {
                String url = link.getURL();
                linksOriginal.add(url);
            }
            StringBuilder updatedFormattedMessage = new StringBuilder();
            int previous = 0;
            // Rebuilds the text span by span: the plain text before each phone span is copied,
            // then the span's text, either plain or highlighted.
            for (URLSpan link : webLinks) {
                int start = withURL.getSpanStart(link);
                int end = withURL.getSpanEnd(link);
                String text = withURL.subSequence(start, end).toString();
                // A span that starts before the end of the text already written, such as one
                // covered by an extended dial tail, is skipped.
                if (previous <= start) {
                    updatedFormattedMessage.append(withURL.subSequence(previous, start));
                    if (linksOriginal.contains(link.getURL())) {
                        boolean isTel = false;
                        for (URLSpan linkAll : allLinks) {
                            int allStart = withAll.getSpanStart(linkAll);
                            int allEnd = withAll.getSpanEnd(linkAll);
                            // isTel is set when the phone span lies wholly inside a web or email
                            // span, and such text is copied without a highlight.
                            if (start >= allStart && end <= allEnd) {
                                isTel = true;
                                break;
                            }
                        }
                        if (isTel) {
                            updatedFormattedMessage.append(text);
                        } else {
                            //extend the number with dial digits that follow a ',' or ';'
                            if (end < withURL.length() && (withURL.charAt(end) == ';' || withURL.charAt(end) == ',')) {
                                // Example: for a number followed by ',,22# ext', the text up to
                                // the next space is ',,22#'. parseNumberString returns all of it,
                                // so the highlight covers the number plus ',,22#' and end moves 5
                                // further. A tail like ';abc' has no digit and adds nothing.
                                int nextSpaceIdx = withURL.toString().indexOf(" ", end);
                                int indexUpTo = nextSpaceIdx == -1 ? withURL.length() : nextSpaceIdx;
                                String subtext = withURL.subSequence(end, indexUpTo).toString();
                                String parsedTail = parseNumberString(subtext);
                                text = text + parsedTail;
                                end += parsedTail.length();
                            }
                            updatedFormattedMessage.append(getString(R.string.number_highlight, text));
                        }
                    } else {
                        updatedFormattedMessage.append(text);
                    }
                    previous = end;
                }
            }
            // Copies what follows the last handled span; with no phone spans, previous is 0 and
            // the whole string is copied.
            String remainingString = withURL.toString().substring(previous);
            updatedFormattedMessage.append(remainingString);

            formattedMessage = updatedFormattedMessage.toString();

            // linkifyMessage runs on text whose base64 payloads are still empty. It must leave each
            // data URI prefix in place and in order, because the loop below refills them by
            // position.
            formattedMessage = ((AlertDetailsFragmentViewModel) getViewModel()).linkifyMessage(formattedMessage);

            //now put the images back in
            StringBuilder sb = new StringBuilder( formattedMessage );
            pattern = Pattern.compile("data:[-\\w.]+/[-\\w.+]+;base64,([A-Za-z0-9/+=]*)");
            matcher = pattern.matcher(sb.toString());
            int pos = 0;
            // Each data URI found takes the next stored payload in order. There must be no more
            // prefixes than stored payloads, since remove(0) throws IndexOutOfBoundsException once
            // the list is empty.
            while ( matcher.find( pos) ) {
                MatchResult matchResult = matcher.toMatchResult();
                String img = base64images.remove(0);
                sb.replace( matchResult.start(1) , matchResult.end(1), img);
                matcher = pattern.matcher( sb.toString() );
                // Searching from just past the refilled payload's start moves on to the next data
                // URI.
                pos = matchResult.start(1) + 1;
            }
            formattedMessage = sb.toString();

            // Unlike loadData, loadDataWithBaseURL needs no escaping of '#' or '%' in the HTML;
            // with a null base URL, relative links resolve against about:blank.
            webView.loadDataWithBaseURL(null, formattedMessage, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);

            // A new client is set on every call; it reports page start and finish to the view
            // model and takes over every link tap.
            WebViewClient mWebViewClient = new AlertDetailsWebViewClient(this);
            webView.setWebViewClient(mWebViewClient);

            // The text view is emptied because the body now shows in the web view.
            body.setText("");
            if(darkModeItem != null)
                darkModeItem.setVisible(true);
        }
    }

    // Collects the leading digits and ',' ';' '#' characters; empty if no digit was found
    private String parseNumberString(String url) {
        StringBuilder mDigitstr = new StringBuilder();
        boolean digitConsumed = false;
        for( int i = 0; i < url.length(); i ++) {
            char mChar = url.charAt(i);
            if(Character.isDigit(mChar)) {
                mDigitstr.append(mChar);
                digitConsumed = true;
                continue;
            }
            if ( mChar == ',' || mChar == ';' || mChar == '#'){
                mDigitstr.append(mChar);
                continue;
            }
            break;
        }
        // For ';#', characters are collected but no digit is, so the result is empty; ',12x' gives
        // ',12'.
        return digitConsumed? mDigitstr.toString(): "";
    }

    @Override
    public void scrollTo(int y) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Only one dialog shows at a time, and a call made while one is showing is dropped, not
     * queued. A tapped item passes its label, not its index, to onClickListener.
     */
    @Override
    public void showOptionsDialog(String title, final String[] optionsArray, final Function<String,Void> onClickListener) {
        if(dialog != null && dialog.isShowing()){
            //We already have a dialog showing, do not show anymore
            return;
        }

        dialog = new MaterialAlertDialogBuilder(getContext(), 0).
                setTitle(title).
                setItems(optionsArray, (dialogInterface, i) -> onClickListener.apply(optionsArray[i]))
                .show();
    }

    /**
     * setMargins takes pixels, so the 20 and 10 margins look smaller on denser screens.
     */
    private void addToButtonLayout(TextView button) {
        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.alert_buttons);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 10, 20, 10);
        layout.addView(button, params);
    }

    /**
     * Clears the button row and adds one button per option, labelled with the option's text and
     * sending that text when tapped; an empty list leaves the row empty.
     */
    @Override
    public void showResponseOptions(List<? extends XMResponseOption> actionOptions) {
        ((LinearLayout) getView().findViewById(R.id.alert_buttons)).removeAllViewsInLayout();

        for (XMResponseOption action : actionOptions) {
            addToButtonLayout(createResponseButton(action.getText(), true));
        }
    }

    /**
     * Shows a single button. With responseAllowed false, createResponseButton labels it with the
     * dismiss string, while a tap still sends the upper-cased response_xm_remove text as the
     * response.
     */
    @Override
    public void hideResponseOptions() {
        ((LinearLayout) getView().findViewById(R.id.alert_buttons)).removeAllViewsInLayout();
        addToButtonLayout(createResponseButton(getString(R.string.response_xm_remove).toUpperCase(), false));
    }

    /**
     * Replaces the main content frame with RespondCommentFragment, passing nextStep and the
     * response through Henson-built extras. Adding it to the back stack under the class name lets
     * Back return here.
     */
    @Override
    public void showRespondComment(RespondCommentViewModel.NextStep nextStep, XMResponseInput xmResponse) {
        Context context = getContext();

        Fragment f;

        f = new RespondCommentFragment();
        f.setArguments(Henson.with(context).gotoRespondCommentFragment().nextStep(nextStep).xmResponse(xmResponse).build().getExtras());


        String fragmentTag = RespondCommentFragment.class.getSimpleName();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content_frame, f, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commit();
    }

    @Override
    public void showProgress() {
        ((XActivity) getActivity()).enableRefresh();
    }

    /**
     * Create a clickable button with the label and send the response on click
     */
    private TextView createResponseButton(String buttonText, boolean responseAllowed) {
        AlertStatus alertStatus = ((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getStatus();
        boolean personDelinked = ((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getPersonDelinked();

        // Responding is possible only while the alert is not Complete and the person is not
        // delinked; otherwise the button is grey and any tap only shows a toast.
        boolean isResponseEnabled =  alertStatus != AlertStatus.Complete && !personDelinked;

        // Inflated with a null parent, so layout params from the XML root are dropped;
        // addToButtonLayout supplies its own.
        TextView btn = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.response_button, null);

        int buttonResource = isResponseEnabled ? R.drawable.icon_respond : R.drawable.icon_respond_grey;
        btn.setCompoundDrawablesWithIntrinsicBounds(buttonResource, 0, 0, 0);

        int textColor = isResponseEnabled ?
                ResourcesExtensionsKt.getColorFromAttr(getContext().getTheme(), R.attr.colorOnSurface) :
                ContextCompat.getColor(getActivity(), R.color.x4Grey);

        btn.setTextColor(textColor);

        if(isResponseEnabled) {
            ResponseButtonOnClickListener buttonResponseListener = new ResponseButtonOnClickListener(buttonText);
            btn.setOnClickListener(buttonResponseListener);
            btn.setOnLongClickListener(buttonResponseListener);
        } else {
            ResponseNotAllowedOnClickListener noResponseAllowedListener = new ResponseNotAllowedOnClickListener();
            btn.setOnClickListener(noResponseAllowedListener);
            btn.setOnLongClickListener(noResponseAllowedListener);
        }


        // With responseAllowed false, the label becomes the dismiss string, but the listener keeps
        // buttonText as the value to send. Only enabled option buttons get a context menu.
        if (responseAllowed) {
            btn.setText(buttonText);

            if (isResponseEnabled) {
                registerForContextMenu(btn);
            }
        } else
            btn.setText(R.string.dismiss);
        return btn;
    }

    @Override
    public void showLoadError() {
        // Pops the top back stack entry instead of showing an error in place.
        getFragmentManager().popBackStack();
    }

    /**
     * Shows or hides the bottom sheet and stores the view, even when null, in the field that
     * showMoreOptions checks; the local variable shadows that field.
     */
    @Override
    public void setResponsesEnabled(boolean responsesEnabled) {
        Activity activity = getActivity();
        View bottomSheet = activity.findViewById(R.id.bottom_sheet);
        if(bottomSheet != null) {
            if (responsesEnabled) {
                bottomSheet.setVisibility(View.VISIBLE);
            } else {
                bottomSheet.setVisibility(View.GONE);
            }
        }
        this.bottomSheet = bottomSheet;
    }

    /**
     * Uses the same back stack pattern as showRespondComment, with the conference fragment from
     * JoinConferenceFragment.newInstance.
     */
    @Override
    public void joinConference(XMResponseInput xmResponse) {
        JoinConferenceFragment f = JoinConferenceFragment.newInstance(getContext(),xmResponse);

        String fragmentTag = JoinConferenceFragment.class.getSimpleName();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content_frame, f, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commit();
    }

    @Override
    public void showAlertDetails(String subject, String createDateString, String from, long alertId, XMEvent xmEvent) {
        Activity activity = getActivity();
        if (activity != null) {
            // Views here are found through the activity, not through the fragment's own view.
            webView = (WebView)activity.findViewById(R.id.alertMessageBody);
            // Passing true also deletes disk cache files, and the WebView cache is shared by the
            // whole app.
            webView.clearCache(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            WebSettings webViewSettings = webView.getSettings();
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            webViewSettings.setSupportZoom(true);
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setDisplayZoomControls(false);

            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            Activity a = getActivity();

            // Find the bottom sheet so it can be configured.
            bottomSheet = a.findViewById(R.id.bottom_sheet);

            bottomSheet.setVisibility(View.VISIBLE);


            View dimmerView = a.findViewById(R.id.dimmer_view);

            View dismissButton = a.findViewById(R.id.dismiss_button);
            View bottomSheetIcon = a.findViewById(R.id.bottom_sheet_icn);
            View bottomSheetHeader = a.findViewById(R.id.bottom_sheet_header);

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ImageView imageView = (ImageView) bottomSheetIcon;
            // The header reads Responded when the alert is complete, the person is delinked or a
            // recipient response exists; otherwise it reads Respond.
            TextView textView = a.findViewById(R.id.bottom_sheet_header_text);

            // Determine if a user needs to respond to the alert.
           if (((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getStatus() == AlertStatus.Complete
                   || ((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getPersonDelinked()
           || ((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getLastRecipientResponse() != null) {
                imageView.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.icon_check_mark_white));
                textView.setText(R.string.responded);
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.icon_respond_no_outline));
                textView.setText(R.string.respond);
            }

            // Collapsing triggers AlertDetailsBottomSheetCallback, which hides this button and the
            // dimmer again.
            dismissButton.setOnClickListener(view -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

            // Expand the bottom sheet when its header is tapped.
            bottomSheetHeader.setOnClickListener(view -> showMoreOptions());


            // Removing the previous callback first keeps repeated calls from stacking callbacks
            // that would each toggle the same views.
            if (bottomSheetBehavior != null && bottomSheetCallback != null) {
                bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
            }
            // The dismiss button is passed as the callback's sheet view, so it is shown on expand
            // and hidden on collapse.
            bottomSheetCallback = new AlertDetailsBottomSheetCallback(this, dismissButton, dimmerView);
            bottomSheetBehavior = behavior;

            // Register the callback.
            behavior.addBottomSheetCallback(bottomSheetCallback);

            int displayDens = outMetrics.densityDpi;

            CustomWebView wv = (CustomWebView)this.webView;
            // The scale is a percentage chosen by density bucket. For example, densityDpi 480 is
            // above 320, giving scale 200 and a minimum height of 900 pixels, while 240 gives 100
            // and 400.
            wv.setInitialScale(displayDens <= 160 //mdpi and ldpi
                    ? 80
                    : displayDens <= 240
                    ? 100
                    : displayDens <= 320
                    ? 150
                    : 200);
            wv.setMinimumHeight(displayDens <= 160 //mdpi and ldpi
                    ? 100
                    : displayDens <= 240
                    ? 400
                    : displayDens <= 320
                    ? 650
                    : 900);

            ScrollView scrollView = (ScrollView)getActivity().findViewById(R.id.alert_details);
            // The listener decides on each touch whether the outer scroll view may take over the
            // gesture.
            wv.setTouchListener((v, event) -> handleWebViewTouch(wv, scrollView, v, event));

            TextView from1 = (TextView) a.findViewById(R.id.alertFrom);

            from1.setText(from);

            String priority = ((AlertDetailsFragmentViewModel) getViewModel()).getAlert().getPriority();

            ImageView priorityImage = (ImageView) getActivity().findViewById(R.id.alertPriority);

            // Only the exact strings HIGH and LOW show an icon; any other value, null included,
            // leaves the priority image as the layout set it.
            if (priority != null && priority.equals("HIGH")) {
                priorityImage.setImageResource(R.drawable.high_priority);
                priorityImage.setContentDescription(getActivity().getResources().getString(R.string.high_priority));
                priorityImage.setVisibility(View.VISIBLE);
            } else if (priority != null && priority.equals("LOW")) {
                priorityImage.setImageResource(R.drawable.low_priority);
                priorityImage.setContentDescription(getActivity().getResources().getString(R.string.low_priority));
                priorityImage.setVisibility(View.VISIBLE);
            }

            View firstDivider = a.findViewById(R.id.alert_first_divider);
            firstDivider.setVisibility(View.VISIBLE);
            View firstDividerLine = a.findViewById(R.id.alert_first_divider_line);
            firstDividerLine.setVisibility(View.VISIBLE);
            View firstDividerBottomLine = a.findViewById(R.id.alert_first_divider_bottom_line);
            firstDividerBottomLine.setVisibility(View.VISIBLE);

            // Force dark is applied only on API 29+ with the system in night mode and WebView
            // support; otherwise the web view's parent gets the xWhite background.
            if (Build.VERSION.SDK_INT >= 29 && isDarkMode()  && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            } else {
                ((RelativeLayout)webView.getParent()).setBackgroundColor(getResources().getColor(R.color.xWhite, getApplicationContext().getTheme()));
            }
        }
    }

    // The scroll view may intercept touches unless the web view can still scroll (not clamped at an edge) or more than one pointer is down
    static boolean handleWebViewTouch(WebView webView, ScrollView scrollView, View view, MotionEvent event) {
        if (!((CustomWebView) webView).scrollable && event.getPointerCount() < 2) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event to the web view's own touch handling.
        return false;
    }

    /**
     * Returns true when CALL_PHONE is granted. Otherwise it starts a permission request with code
     * 255 and returns false, and the caller must keep the URL in pendingTelUrl for
     * onRequestPermissionsResult.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean isTelCallAllowed() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissionTitles = {Manifest.permission.CALL_PHONE};

            requestPermissions(permissionTitles, 255);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since one permission is requested; a denial offers a
        // button that opens the app's system settings page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), 0);
            builder.setTitle(R.string.permission_denied_phone)
                    .setPositiveButton(R.string.settings,
                            (dialogInterface, i) -> {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                    )
                    .setNegativeButton(R.string.ok, null);
            builder.setMessage(R.string.permission_denied_message_call);

            builder.show();
        } else {
            if(!TextUtils.isEmpty(pendingTelUrl)) {
                ((AlertDetailsFragmentViewModel) getViewModel()).dialTelUrl(pendingTelUrl);
            }
        }
        // Cleared after every result, so a stale URL is never dialed by a later one.
        pendingTelUrl = null;
    }

    /**
     * Reads the current force dark mode from the framework WebSettings when supported, or through
     * the androidx webkit compat layer, and throws UnsupportedOperationException if neither
     * supports it. ON maps to true, OFF to false, and AUTO or any other value follows the system
     * night mode.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean isForceDarkEnabled() {


        WebSettings settings = webView.getSettings();
        int mode = 0;
        WebViewFeatureInternal feature = WebViewFeatureInternal.FORCE_DARK;
        if (feature.isSupportedByFramework()) {
            mode = settings.getForceDark();
        } else if (feature.isSupportedByWebView()) {
            mode = WebViewGlueCommunicator.getCompatConverter().convertSettings(settings).getForceDark();
        } else {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }
        switch (mode) {
            case WebSettingsCompat.FORCE_DARK_ON:
                return true;
            case WebSettingsCompat.FORCE_DARK_AUTO:
                return isDarkMode();
            case WebSettingsCompat.FORCE_DARK_OFF:
                return false;
        }
        return isDarkMode();
    }

    private boolean isDarkMode() {
        // An undefined night mode counts as not dark.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Both a tap and a long press only show the not-allowed toast; returning true from onLongClick
     * consumes the press.
     */
    private class ResponseNotAllowedOnClickListener implements View.OnClickListener, View.OnLongClickListener {
        private void showNotAllowedToast() {
            Context context = getApplicationContext();

            Toast.makeText(context, getActivity().getString(R.string.alert_message_response_not_allowed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onClick(View v) {
            showNotAllowedToast();
        }

        @Override
        public boolean onLongClick(View v) {
            showNotAllowedToast();
            return true;
        }
    }

    /**
     * A tap and a long press both send responseValue to the view model as the chosen option.
     */
    private class ResponseButtonOnClickListener implements View.OnClickListener, View.OnLongClickListener {
        private final String responseValue;

        ResponseButtonOnClickListener(String responseValue) {
            this.responseValue = responseValue;
        }

        @Override
        public void onClick(View view) {
            ((AlertDetailsFragmentViewModel) getViewModel()).respondWithOption(responseValue);

        }

        @Override
        public boolean onLongClick(View view) {
            ((AlertDetailsFragmentViewModel) getViewModel()).respondWithOption(responseValue);
            return true;
        }
    }

    /**
     * Expands the sheet, and the dismiss button is shown here directly as well as by the callback
     * on the expanded state. Does nothing until a bottom sheet view has been stored.
     */
    @Override
    public void showMoreOptions() {
        if (this.bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(this.bottomSheet);

            // Expand the sheet and show the dismiss button.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Activity a = getActivity();
            View dismissButton = a.findViewById(R.id.dismiss_button);
            dismissButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Flips force dark against its current state and picks a contrasting backdrop. With the system
     * light, turning force dark on calls applyDarkBackground(true), giving a black background with
     * force dark allowed. With the system dark, turning it off also passes true, giving a white
     * background with force dark disallowed. The two other cases give a transparent background.
     * Below API 29 nothing changes, but the click is still consumed.
     */
    public boolean onDarkModeToggled(MenuItem item) {
        if (Build.VERSION.SDK_INT >= 29) {
            int mode = isForceDarkEnabled() ? WebSettingsCompat.FORCE_DARK_OFF : WebSettingsCompat.FORCE_DARK_ON;
            WebSettingsCompat.setForceDark(webView.getSettings(), mode);
            if (mode == WebSettingsCompat.FORCE_DARK_ON)
                applyDarkBackground(!isDarkMode());
            else
                applyDarkBackground(isDarkMode());
            // The icon is set from the mode read back, not from the mode just requested.
            setDarkModeIcon(darkModeItem, isForceDarkEnabled());
        }
        return true;
    }

    private void setDarkModeIcon(MenuItem item, boolean isOn) {
        @DrawableRes int drawableId = isOn ? R.drawable.ic_dark_mode_dark : R.drawable.ic_dark_mode_light ;
        item.setIcon(drawableId);
    }

    /**
     * setForceDarkAllowed exists from API 29, which its only caller checks first.
     */
    private void applyDarkBackground(boolean enabled) {
        RelativeLayout parentView = (RelativeLayout) webView.getParent();
        if (enabled) {
            @ColorInt int backgroundColor;
            if(isDarkMode()) {
                parentView.setForceDarkAllowed(false);
                backgroundColor = getResources().getColor(R.color.xWhite, getApplicationContext().getTheme());

            } else
            {
                parentView.setForceDarkAllowed(true);
                backgroundColor = getResources().getColor(R.color.xBlack, getApplicationContext().getTheme());
            }
            parentView.setBackgroundColor(backgroundColor);
        } else
            parentView.setBackgroundColor(Color.TRANSPARENT);
    }
}
