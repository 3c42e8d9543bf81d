/*
 * Stand-in for IBM SystemT (com.ibm.avatar), which no registry serves.
 * It holds only what Damia calls; see stubs/ in the README.
 */
package com.ibm.avatar.algebra.datamodel;

/** Names and types of the fields of a kind of tuple. */
public class TupleSchema {

	private final String typeName;
	private final String[] fieldNames;
	private final FieldType[] fieldTypes;

	public TupleSchema(String typeName, String[] fieldNames, FieldType[] fieldTypes) {
		this.typeName = typeName;
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes;
	}

	/** The schema of a document: one text field. */
	public static TupleSchema makeDocSchema(String typeName, String textFieldName) {
		return new TupleSchema(typeName, new String[] { textFieldName },
				new FieldType[] { FieldType.TEXT_TYPE });
	}

	public TextSetter textSetter(String fieldName) {
		return new TextSetter(getIx(fieldName));
	}

	public Tuple createTup() {
		return new Tuple(fieldNames.length);
	}

	public int size() {
		return fieldNames.length;
	}

	public Object getCol(Tuple t, int ix) {
		return t.values[ix];
	}

	public void setCol(Tuple t, int ix, Object value) {
		t.values[ix] = value;
	}

	public FieldType getFieldTypeByIx(int ix) {
		return fieldTypes[ix];
	}

	public String getFieldNameByIx(int ix) {
		return fieldNames[ix];
	}

	private int getIx(String fieldName) {
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(fieldName))
				return i;
		}
		throw new IllegalArgumentException("No field " + fieldName + " in " + typeName);
	}
}
