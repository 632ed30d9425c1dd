package app.action;

/**
 * class to represent an action item
 */
public class ActionItem {

    private int action;

    // action name to display
    private String actionName;

    // icon of the action in the list
    private String iconId;

    /**
     * Null until setPackageName is called; toString then prints "null".
     */
    private String packageName;

    // value of the action
    private int value = -1;

    /**
     * Constructor of this class
     * @param action
     * @param actionName name to display in list
     * @param iconId icon
     */
    public ActionItem(int action, String actionName, String iconId) {
        // value is left at its default of -1 by this constructor.
        this.action = action;
        this.actionName = actionName;
        this.iconId = iconId;
    }


    /**
     * Constructor of this class
     * @param action
     * @param actionName name to display in list
     * @param iconId icon
     * @param value value of the action
     */
    public ActionItem(int action, String actionName, String iconId, int value) {
        this.action = action;
        this.actionName = actionName;
        this.iconId = iconId;
        this.value = value;
    }


    /**
     *
     * @return name to be displayed in the action list
     */
    public String getActionName() {
        return actionName;
    }


    /**
     *
     * @return icon to be displayed in the action list
     */
    public String getIconId() {
        return iconId;
    }


    /**
     *
     * @return action value
     */
    public int getAction() {
        return action;
    }


    public int getValue() {
        return value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setValue(int value) {
        this.value = value;
    }


    /**
     * Equality uses only the action code, so items that differ in name, icon, value or package
     * compare equal and replace each other in sets and maps.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ActionItem)) return false;
        return this.action == ((ActionItem)other).getAction();
    }

    @Override
    public int hashCode() {
        // Matches equals, which also uses only action.
        return action;
    }

    @Override
    public String toString() {
        return "ActionItem{" +
                "action=" + action +
                ", actionName='" + actionName + '\'' +
                ", iconID='" + iconId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", value=" + value +
                '}';
    }
}
