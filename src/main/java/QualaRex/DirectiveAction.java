package QualaRex;

/**
 * What a column directive does: add the column, remove it, or keep every column (*).
 */
public enum DirectiveAction {
	ADD, REMOVE, STAR;
}
