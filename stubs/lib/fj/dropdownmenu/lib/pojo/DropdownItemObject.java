package fj.dropdownmenu.lib.pojo;

/**
 * Stand-in for fj dropdownmenu (not served): one row of a dropdown column; text is shown in the
 * column, value on the button once chosen.
 */
public class DropdownItemObject {
    public int id;
    public String text;
    public String value;

    public DropdownItemObject(int id, String text, String value) {
        this.id = id;
        this.text = text;
        this.value = value;
    }
}
