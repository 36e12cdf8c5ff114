// Stand-in for the host platform: a toolbar; its items' clicks reach its item click listeners.
package kd.bos.form.control;

public class Toolbar extends Control {
}
