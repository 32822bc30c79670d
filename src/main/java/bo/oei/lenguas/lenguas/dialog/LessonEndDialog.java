/*
 * A full-window lesson-end screen shown through DialogFragment: onCreate picks the theme,
 * onCreateView inflates the layout, and onViewCreated wires the button.
 */
package bo.oei.lenguas.lenguas.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import bo.oei.lenguas.lenguas.R;

/**
 * Shows the lesson-end layout styled as a dialog. Its only action is the hint button, which calls
 * dismiss().
 */
public class LessonEndDialog extends DialogFragment {
    public LessonEndDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must be called in onCreate, before the dialog is created, for the theme to
        // apply. 0 is STYLE_NORMAL.
        setStyle(0, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.dialog_lesson_end, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button hintButton = (Button) view.findViewById(R.id.dialog_hint_button);
        hintButton.setOnClickListener(v -> onHintClick(v));
    }

    private void onHintClick(View v) {
        dismiss();
    }
}
