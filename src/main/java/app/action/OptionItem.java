package app.action;

/**
 * One row of a single-choice list: a value, its label and whether it is checked.
 */
public class OptionItem {

    private boolean checked;
    private int value;
    private String label;

    public OptionItem(boolean checked, int value, String label) {
        this.checked = checked;
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    // same field as getLabel
    public String getName() {
        return label;
    }
}
