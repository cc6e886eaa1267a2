/*
 * Holds a form field's full name and its required and read-only flags as hashtable entries. The
 * constructor reads them from a FormElement, and ImportInto writes them back onto one. ImportInto
 * also recurses into child fields, pairing each child element with the stored child entry at the
 * same position, so both lists must keep the same order.
 */
package com.ixleza.imaging.webcontrols.formfields;

import com.ixleza.pdfdoc.generating.forms.FormElement;
import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BaseFormFieldHashtable extends BasePdfHashtable {

	private static final long serialVersionUID = 1L;
	// properties for class FormElement
	public static String TypeField = "";
	public static String FieldFullNameField = "";
	public static String RequiredField = "";
	public static String ReadonlyField = "";
	public static String ChildrenField = "";
	public static String ChildIndexField = "";
	public static String GroupField = "";

	protected BaseFormFieldHashtable(PdfForm form, GlobalResources resources, FormElement fe) {
		super();
		// A field without a name gets a stored full name made of the parent's full name plus a
		// name generated from its position among the parent's children; without a parent that
		// position stays 0.
		if (fe.getFieldName() == null) {
			// a field without a name gets a generated one, built from its
			// index into the parent FormElement
			int index = 0;
			FormElement parent = fe.getParentField();
			if (parent != null) {
				index = parent.getChildFields().indexOf(fe);
			}
			String name = (parent != null ? parent.getFieldFullName() + "" : "") + PdfNameGenerator.GenerateName(fe.getFieldName(), index);
			put(FieldFullNameField, name);
		} else {
			put(FieldFullNameField, fe.getFieldFullName());
		}
		put(RequiredField, fe.getIsFieldRequired());
		put(ReadonlyField, fe.getIsFieldReadOnly());
	}

	@SuppressWarnings({ "unchecked", "unused" })
	protected BaseFormFieldHashtable(HashMap hashMap) {
		super();
	}

	@SuppressWarnings("unchecked")
	public void ImportInto(PdfForm form, FormElement fe, GlobalResources resources) throws IOException {
		if (fe != null) {
			AtomicInteger guid = new AtomicInteger();
			// The field's own name is recovered from the stored full name; the counter passed
			// along is not read afterwards here.
			fe.setFieldName(PdfNameGenerator.StripGeneratedName(getString(FieldFullNameField), guid));
			String parent = "";
			// the fully qualified name includes the parent's name before the child's
			if (fe.getParentField() != null) {
				parent += (fe.getParentField().getFieldFullName()) + "";
			}
			if (parent.equals(fe.getFieldFullName())) {
				// the full name is only the parent's, so the field has no name of its own
				fe.setFieldName(null);
			}
			fe.setIsFieldRequired(getBoolean(RequiredField));
			fe.setIsFieldReadOnly(getBoolean(ReadonlyField));
			if (get(ChildrenField) != null) {
				ArrayList arr = (ArrayList) get(ChildrenField);
				int childIndex = 0;
				// The n-th child element receives the n-th stored entry, and an entry for which
				// the cast gives null is skipped.
				for (FormElement child : fe.getChildFields()) {
					BaseFormFieldHashtable dict = (BaseFormFieldHashtable) com.ixleza.internals.reflection.TypeCast
							.as(arr.get(childIndex++), BaseFormFieldHashtable.class);
					if (dict != null) {
						dict.ImportInto(form, child, resources);
					}
				}
			}
		}
	}
}
