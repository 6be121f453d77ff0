package com.valdezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts (for example rows of
 * LinearLayouts). Checking any button in the tree unchecks the others and reports the checked id
 * to the OnCheckedChangeListener; check(int), clearCheck() and getCheckedRadioButtonId() work on
 * the whole tree. Buttons must be in the tree when they are added to the group (as with XML).
 */
public class MyRadioGroup extends RadioGroup {

    private final List<RadioButton> buttons = new ArrayList<>();
    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (protectFromCheckedChange) {
                        return;
                    }
                    int id = button.getId();
                    if (isChecked) {
                        if (id == checkedId) {
                            return;
                        }
                        uncheckAllBut(button);
                        checkedId = id;
                        if (button.getParent() != MyRadioGroup.this) {
                            resetDirectChildState();
                        }
                        dispatchCheckedChanged();
                    } else if (id == checkedId) {
                        checkedId = View.NO_ID;
                        dispatchCheckedChanged();
                    }
                }
            };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tracks every RadioButton in the added child's subtree. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        trackTree(child);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /** Checks the button with this id anywhere in the tree; -1 clears the selection. */
    @Override
    public void check(int id) {
        if (id == View.NO_ID) {
            clearCheck();
            return;
        }
        if (id == checkedId) {
            return;
        }
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            if (!buttons.contains(view)) {
                track((RadioButton) view);
            }
            ((RadioButton) view).setChecked(true);
        }
    }

    @Override
    public void clearCheck() {
        uncheckAllBut(null);
        resetDirectChildState();
        if (checkedId != View.NO_ID) {
            checkedId = View.NO_ID;
            dispatchCheckedChanged();
        }
    }

    private void trackTree(View view) {
        if (view instanceof RadioButton) {
            track((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackTree(group.getChildAt(i));
            }
        }
    }

    /** Listens to the button; a button that arrives checked keeps the check only if none has it. */
    private void track(RadioButton button) {
        if (buttons.contains(button)) {
            return;
        }
        if (button.getId() == View.NO_ID) {
            button.setId(View.generateViewId());
        }
        buttons.add(button);
        button.setOnCheckedChangeListener(childListener);
        if (button.isChecked()) {
            if (checkedId == View.NO_ID) {
                checkedId = button.getId();
            } else if (checkedId != button.getId()) {
                protectFromCheckedChange = true;
                button.setChecked(false);
                protectFromCheckedChange = false;
            }
            View checked = findViewById(checkedId);
            if (checked == null || checked.getParent() != this) {
                resetDirectChildState();
            }
        }
    }

    private void uncheckAllBut(CompoundButton keep) {
        protectFromCheckedChange = true;
        for (RadioButton button : buttons) {
            if (button != keep && button.isChecked()) {
                button.setChecked(false);
            }
        }
        protectFromCheckedChange = false;
    }

    /**
     * RadioGroup itself still tracks its direct RadioButton children. When the checked button is
     * not one of them, its record is cleared so that it never unchecks a button on its own later.
     */
    private void resetDirectChildState() {
        if (super.getCheckedRadioButtonId() != View.NO_ID) {
            super.check(View.NO_ID);
        }
    }

    private void dispatchCheckedChanged() {
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }
}
