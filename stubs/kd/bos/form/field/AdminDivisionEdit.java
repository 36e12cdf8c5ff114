// Stand-in for the host platform: the editor of an administrative-division field.
package kd.bos.form.field;

public class AdminDivisionEdit extends FieldEdit {
}
