// Stand-in for the host platform: a multi-select dropdown.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
