/*
 * Shows the open-source licence text and opens tapped links through a custom movement method. The
 * licence layout replaces the dummy binding layout, and Back makes the scroll view visible again.
 */
package com.quabelor.xmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quabelor.xmobile.databinding.DummyBinding;
import com.quabelor.xmobile.mvvm.DummyViewModel;

public class OpenSourceLicencesActivity extends XActivity<DummyBinding, DummyViewModel> {

    /**
     * On each finger-up event, maps the touch to a character offset and opens the first URLSpan
     * there with ACTION_VIEW; it consumes every up event even when no link is hit. Declared
     * abstract with no abstract methods, so it is used through an empty anonymous subclass.
     */
    public abstract static class TextViewLinkHandler extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removes padding and adds scroll offsets to turn view coordinates into layout
            // coordinates before the line and offset lookup.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String linkUrl = link[0].getURL();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                widget.getContext().startActivity(intent);
            }
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dummy layout and view model are registered before super.onCreate; the licence layout
        // is then set as the content view.
        super.setupViewModel(R.layout.dummy, DummyViewModel.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_source_licences_info);
        setTitle(R.string.xm_about_open_source_licences);
        setupToolbar();

        TextView myTextView = findViewById(R.id.open_source_info_text);
        myTextView.setMovementMethod(new TextViewLinkHandler() {
        });
    }
}
