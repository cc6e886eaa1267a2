/*
 * Validates capture index fields and batch fields against a US locale. The helpers fill the public
 * fields of a definition. The map-level validators check every entry and name the failing ones in
 * their exception message, while Validate checks a single definition.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** S11: capture index and batch field validation. The type names and the "required" word are
 * hidden (""), so a field whose type name is "" is checked as a date and only required="" is required. */
class FieldValidationTest
{
	private static IndexFieldDefinition index(String name, String type, String value)
	{
		IndexFieldDefinition d = new IndexFieldDefinition();
		d.name = name;
		d.fieldTypeName = type;
		d.fieldValue = value;
		return d;
	}

	private static BatchTypeBatchField batch(String name, String type, String required, String value)
	{
		BatchTypeBatchField f = new BatchTypeBatchField();
		f.name = name;
		f.fieldTypeName = type;
		f.required = required;
		f.value = value;
		return f;
	}

	@Test
	void indexFieldsAreCheckedAsDatesAndFailuresNamed()
	{
		LinkedHashMap<String, IndexFieldDefinition> defs = new LinkedHashMap<String, IndexFieldDefinition>();
		// 12/31/20 is a valid month/day/year date in Locale.US.
		defs.put("ok", index("ok", "", "12/31/20"));
		defs.put("text", index("text", "Text", "anything"));
		IndexFieldDefinitionValidation.validateIndexFields(defs, Locale.US);
		index("one", "", "1/2/21").Validate();

		// 31/31/20 has month 31, so this entry fails the date check.
		defs.put("bad", index("bad", "", "31/31/20"));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> IndexFieldDefinitionValidation.validateIndexFields(defs, Locale.US));
		// the hidden separator leaves the last character of the last name to be cut
		assertEquals("ba", e.getMessage());
		// A Text field with no value fails once it is marked required.
		IndexFieldDefinition required = index("req", "Text", "");
		required.required = "";
		assertThrows(IllegalArgumentException.class, required::Validate);
	}

	@Test
	void batchFieldsRequireValuesAndValidDates()
	{
		LinkedHashMap<String, BatchTypeBatchField> fields = new LinkedHashMap<String, BatchTypeBatchField>();
		fields.put("a", batch("a", "", null, "01/15/21"));
		// An empty value with required set to yes passes, so yes does not make a field required.
		fields.put("b", batch("b", "Number", "yes", ""));
		BatchFieldDefinitionValidation.validateBatchFields(fields, Locale.US);

		// The key is c but the name is cd; the message c follows the name, cut by its last
		// character as in the index case.
		fields.put("c", batch("cd", "Text", "", null));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> BatchFieldDefinitionValidation.validateBatchFields(fields, Locale.US));
		assertEquals("c", e.getMessage());
		assertThrows(IllegalArgumentException.class, () -> batch("d", "", null, "not a date").Validate());
		// A Number field is not parsed as a date here, so x passes.
		batch("e", "Number", null, "x").Validate();
	}
}
