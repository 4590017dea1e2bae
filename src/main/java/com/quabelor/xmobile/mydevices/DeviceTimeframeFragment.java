/*
 * Builds the timeframe editor in code, with no layout file. The times are held only as
 * startMinutes and durationMinutes, which are seeded in onCreate from the frame and kept across
 * recreation through the saved state. The pickers change those two fields, and showTimes redraws
 * every time label from them; the end is never stored, only derived as start plus duration wrapped
 * at a day. save reads the name and the checkboxes afresh from the views and builds a new
 * TimeFrame. The frame from the arguments stays untouched, so the listener can tell which frame is
 * replaced.
 */
package com.quabelor.xmobile.mydevices;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quabelor.xmobile.R;
import com.quabelor.xmobile.model.devices.xmdevices.TimeFrame;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Edits one timeframe of a device: its name, days, start time and end time. The arguments hold the
 * frame (KEY_TIMEFRAME_EXTRA, a new one when adding) and the device's other frames
 * (KEY_TIMEFRAME_OTHERS), which the edited frame must not repeat. Save hands the new frame and the
 * original one to the listener and goes back.
 */
public class DeviceTimeframeFragment extends Fragment {

    /**
     * Both values are read with Parcels.unwrap, so callers pass them wrapped by Parceler; a
     * missing frame means a new, empty one.
     */
    static final String KEY_TIMEFRAME_EXTRA = "com.quabelor.xmobile.widget.EditTimeframeFragment.KEY_TIMEFRAME_EXTRA";
    static final String KEY_TIMEFRAME_OTHERS = "com.quabelor.xmobile.widget.EditTimeframeFragment.KEY_TIMEFRAME_OTHERS";

    /**
     * Minutes in a day; every time on this screen wraps at this value.
     */
    private static final int MINUTES_PER_DAY = 1440;

    /**
     * These keep picked times across recreation, while the frame in the arguments still holds the
     * old times.
     */
    private static final String STATE_START_MINUTES = "startMinutes";
    private static final String STATE_DURATION_MINUTES = "durationMinutes";

    /**
     * Kept in the same order as Days.values(), Monday first, so a checkbox's index, its label and
     * its day code line up.
     */
    private static final int[] DAY_LABELS = {
            R.string.schedule_day_abbrev_mo, R.string.schedule_day_abbrev_tu, R.string.schedule_day_abbrev_we,
            R.string.schedule_day_abbrev_th, R.string.schedule_day_abbrev_fr, R.string.schedule_day_abbrev_sa,
            R.string.schedule_day_abbrev_su};

    /**
     * Receives the edited frame and the frame it replaces (the one given in the arguments).
     */
    public interface OnTimeframeSavedListener {
        void onTimeframeSaved(TimeFrame newTimeframe, TimeFrame oldTimeframe);
    }

    private OnTimeframeSavedListener onTimeframeSavedListener;
    private TimeFrame timeFrame;
    /**
     * Stays empty when no others are passed, so the clash check in save then has nothing to
     * compare against.
     */
    private List<TimeFrame> otherFrames = new ArrayList<>();

    private EditText nameEdit;
    private final CheckBox[] dayBoxes = new CheckBox[Days.values().length];
    private TextView rangeText;
    private Button startButton;
    private Button endButton;

    /**
     * Minutes after midnight.
     */
    private int startMinutes;
    /**
     * Length of the frame in minutes; after toDuration it lies between 1 and 1440.
     */
    private int durationMinutes;

    public void setOnTimeframeSavedListener(OnTimeframeSavedListener listener) {
        this.onTimeframeSavedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws when no bundle was set, so a caller adding a new frame must
        // still pass arguments.
        Bundle args = requireArguments();
        timeFrame = Parcels.unwrap(args.getParcelable(KEY_TIMEFRAME_EXTRA));
        if (timeFrame == null) {
            timeFrame = new TimeFrame();
        }
        List<TimeFrame> others = Parcels.unwrap(args.getParcelable(KEY_TIMEFRAME_OTHERS));
        if (others != null) {
            otherFrames = others;
        }

        startMinutes = parseMinutes(timeFrame.getStartTime());
        // A frame with no positive duration, such as a new one holding 0, starts as a whole day,
        // so start and end show the same time.
        durationMinutes = timeFrame.getDurationInMinutes() > 0 ? timeFrame.getDurationInMinutes() : MINUTES_PER_DAY;
        // Saved values win over the frame's values, so a picked time is not lost on rotation; a
        // missing key keeps the value taken from the frame.
        if (savedInstanceState != null) {
            startMinutes = savedInstanceState.getInt(STATE_START_MINUTES, startMinutes);
            durationMinutes = savedInstanceState.getInt(STATE_DURATION_MINUTES, durationMinutes);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_START_MINUTES, startMinutes);
        outState.putInt(STATE_DURATION_MINUTES, durationMinutes);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Converts 16dp to pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        nameEdit = new EditText(inflater.getContext());
        nameEdit.setSingleLine(true);
        nameEdit.setText(timeFrame.getName());
        content.addView(nameEdit);

        LinearLayout daysRow = new LinearLayout(inflater.getContext());
        daysRow.setOrientation(LinearLayout.HORIZONTAL);
        // A null days array leaves every box unchecked.
        List<String> days = timeFrame.getDays() != null ? Arrays.asList(timeFrame.getDays()) : new ArrayList<>();
        for (int i = 0; i < dayBoxes.length; i++) {
            CheckBox box = new CheckBox(inflater.getContext());
            box.setText(DAY_LABELS[i]);
            // Box i is checked when the frame lists the code of Days.values()[i], for example "WE"
            // for index 2.
            box.setChecked(days.contains(Days.values()[i].getValue()));
            dayBoxes[i] = box;
            daysRow.addView(box);
        }
        content.addView(daysRow);

        rangeText = new TextView(inflater.getContext());
        content.addView(rangeText);

        LinearLayout timesRow = new LinearLayout(inflater.getContext());
        timesRow.setOrientation(LinearLayout.HORIZONTAL);
        startButton = new Button(inflater.getContext());
        startButton.setOnClickListener(v -> new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            // Moving the start keeps the end where it was.
            int end = startMinutes + durationMinutes;
            startMinutes = hour * 60 + minute;
            // With a start of 22:00 (1320) and 480 minutes, the end is 1800; moving the start to
            // 23:00 (1380) gives 420 minutes, so the end stays at 06:00.
            durationMinutes = toDuration(end - startMinutes);
            showTimes();
        }, startMinutes / 60, startMinutes % 60, true).show());
        timesRow.addView(startButton);
        endButton = new Button(inflater.getContext());
        endButton.setOnClickListener(v -> {
            // The picker opens at the wrapped end: a start of 1320 plus 480 is 1800, which opens
            // it at 360, that is 06:00.
            int end = (startMinutes + durationMinutes) % MINUTES_PER_DAY;
            new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
                // Picking 06:00 with a start of 22:00 gives 360 - 1320 = -960, which toDuration
                // turns into 480.
                durationMinutes = toDuration(hour * 60 + minute - startMinutes);
                showTimes();
            }, end / 60, end % 60, true).show();
        });
        timesRow.addView(endButton);
        content.addView(timesRow);

        LinearLayout buttonsRow = new LinearLayout(inflater.getContext());
        buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(inflater.getContext());
        cancelButton.setId(R.id.button_cancel);
        cancelButton.setText(R.string.cancel);
        // Cancel closes the screen without calling the listener, so the edit is dropped.
        cancelButton.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        buttonsRow.addView(cancelButton);
        Button saveButton = new Button(inflater.getContext());
        saveButton.setId(R.id.button_save);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(v -> save());
        buttonsRow.addView(saveButton);
        content.addView(buttonsRow);

        // The time buttons and the range label have no text until this first call.
        showTimes();

        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(content);
        return scrollView;
    }

    private void showTimes() {
        String start = formatMinutes(startMinutes);
        // The end wraps at midnight, so a start of 22:00 with 480 minutes shows 06:00.
        String end = formatMinutes((startMinutes + durationMinutes) % MINUTES_PER_DAY);
        startButton.setText(start);
        endButton.setText(end);
        rangeText.setText(getString(R.string.timeframe_range, start, end));
    }

    /**
     * Checks the entry, then hands the new frame to the listener and goes back. The name must be
     * filled and unique among the other frames, at least one day must be chosen, and the frame must
     * not repeat another one's days and times.
     */
    private void save() {
        // Trimming makes a name of spaces count as empty, and the trimmed name is what gets
        // stored.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameEdit.setError(getString(R.string.required));
            return;
        }

        // Days are collected in Monday-to-Sunday order, whatever order the original frame listed
        // them in.
        List<String> days = new ArrayList<>();
        for (int i = 0; i < dayBoxes.length; i++) {
            if (dayBoxes[i].isChecked()) {
                days.add(Days.values()[i].getValue());
            }
        }
        if (days.isEmpty()) {
            // A missing day is reported by a toast because no single field can show the error.
            Toast.makeText(requireContext(), R.string.validation_error, Toast.LENGTH_LONG).show();
            return;
        }

        TimeFrame newFrame = new TimeFrame();
        newFrame.setName(name);
        newFrame.setStartTime(formatMinutes(startMinutes));
        // Timezone and holiday exclusion are copied from the original frame, since this screen
        // does not edit them.
        newFrame.setTimezone(timeFrame.getTimezone());
        newFrame.setDurationInMinutes(durationMinutes);
        newFrame.setExcludeHolidays(timeFrame.isExcludeHolidays());
        newFrame.setDays(days.toArray(new String[0]));

        // This check runs only after the frame is built, because isSameTimeFrame compares against
        // the new frame; a clash is reported on the name field in either case.
        for (TimeFrame other : otherFrames) {
            // The name comparison is case-sensitive, so another frame named "Night" blocks "Night"
            // but not "night".
            if (TextUtils.equals(name, other.getName()) || newFrame.isSameTimeFrame(other)) {
                nameEdit.setError(getString(R.string.validation_error));
                return;
            }
        }

        // Without a listener the edit is lost, but the screen still closes.
        if (onTimeframeSavedListener != null) {
            onTimeframeSavedListener.onTimeframeSaved(newFrame, timeFrame);
        }
        getParentFragmentManager().popBackStack();
    }

    /**
     * A span of zero or less wraps to the next day, so 22:00 to 06:00 lasts 480 minutes and an end
     * equal to the start lasts a whole day.
     */
    private static int toDuration(int minutes) {
        // Java's % keeps the sign: -960 % 1440 is -960 and becomes 480, 0 becomes 1440, and 1500
        // becomes 60.
        int duration = minutes % MINUTES_PER_DAY;
        return duration <= 0 ? duration + MINUTES_PER_DAY : duration;
    }

    /**
     * Reads "HH:mm"; anything else counts as midnight.
     */
    private static int parseMinutes(String time) {
        if (time == null) {
            return 0;
        }
        // For example "9:05" gives 545 and "9" gives 540, while a part that is not a number, such
        // as in "abc", falls back to 0.
        String[] parts = time.split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String formatMinutes(int minutes) {
        // For example 545 gives "09:05"; Locale.US keeps the digits ASCII whatever the device's
        // locale.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
