/*
 * Callbacks reporting text changes and the removal or addition of fields by layout id.
 */
package com.cydalia.datacenter;

public interface OnFieldChangeListener {
	public void TextChange(String text);

	public void removeField(int layoutId, String where);

	public void addEmptyField(int layoutId);
}
