// Stand-in for the host platform: the grid of an entry; it keeps the selected rows.
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }
}
