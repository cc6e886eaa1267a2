/*
 * Decodes the body of a PDF literal string into a caller-supplied StringBuilder, one character per
 * call. Callers feed characters to addChar and poll getIsDone; a negative input ends decoding with
 * getIsError set. An octal escape is built up in the buffer's last character across several calls,
 * so the escape state must persist between them.
 */
package com.ixleza.pdfdoc.midlevel;

class LiteralStringDecoder {
	private StringBuilder buffer;
	private int parenDepth;
	private int octalDigitCount = 0;
	private boolean escaped;
	private int ignoredEscapes = 0;
	private boolean isDone;
	private boolean isError;
	private String error;

	public LiteralStringDecoder(StringBuilder strBuilder) {
		buffer = strBuilder;
		// Depth starts at 1, so the string counts as open; the ')' that brings it to 0 is still
		// appended and marks decoding done.
		parenDepth = 1;
	}

	public final boolean getIsDone() {
		return isDone;
	}

	private final void setDone(boolean value) {
		isDone = value;
	}

	public final boolean getIsError() {
		return isError;
	}

	private final void setErrored(boolean value) {
		isError = value;
	}

	public final String getError() {
		return error;
	}

	public final void setError(String value) {
		error = value;
	}

	private static final String invalidCharError;

	public void addChar(int i) {
		// Negative input ends decoding at once and records invalidCharError as the error.
		if (i < 0) {
			setDone(true);
			setErrored(true);
			setError(invalidCharError);
			return;
		}

		char ch = (char) i;

		if (!escaped) {
			switch (ch) {
				case '(':
				case ')':
					appendParen(ch);
					break;
				case '\\':
					escaped = true;
					break;
				case '\n':
				case '\r':
					appendLineBreak(ch);
					break;
				default:
					buffer.append(ch);
					break;
			}
		}
		else {
			// If, after beginning an escape sequence, an already-complete octal sequence is
			// encountered, that indicates we're in a new character so terminate the escape.
			if (octalDigitCount == 3) {
				escaped = false;
				octalDigitCount = 0;
				addChar(ch);
				return;
			}
			if (ContentStreamSource.pdfIsOctalDigit(ch)) {
				appendOctalDigit(ch);
			}
			else {
				escaped = false;
				// A shorter octal run ended by a non-octal character keeps its value, and the
				// character is processed again as ordinary input, so \7a gives char 7 then 'a'.
				if (octalDigitCount > 0) {
					octalDigitCount = 0;
					addChar(ch);
					return;
				}
				switch (ch) {
					case '\n':
					case '\r':
						// A backslash before a line break continues the line, and neither
						// character is kept.
						return;
					case 't':
						ch = '\t';
						break;
					case 'n':
						ch = '\n';
						break;
					case 'r':
						ch = '\r';
						break;
					case 'b':
						ch = (char) 8;
						break;
					case 'f':
						ch = (char) 12;
						break;
					case '(':
					case ')':
					case '\\':
						break;
					default:
						// An unknown escape keeps the character and drops the backslash; the count
						// later changes how raw line breaks are handled.
						ignoredEscapes++;
						break;
				}
				buffer.append(ch);
			}
		}
	}

	private void appendOctalDigit(char c) {
		if (octalDigitCount == 0) {
			buffer.append('\0');
		}
		// Shifts the partial value one octal place, so for \101 the char goes 0, then 1, then 8,
		// then 65.
		int value = (buffer.charAt(buffer.length() - 1) << 3) + (c - '0');
		buffer.setCharAt(buffer.length() - 1, (char) value);
		octalDigitCount++;
	}

	private void appendParen(char c) {
		buffer.append(c);
		parenDepth += (c == ')') ? -1 : 1;
		if (parenDepth == 0) {
			setDone(true);
		}
	}

	private void appendLineBreak(char c) {
		// Once an unknown escape has been seen, a raw line break ends the string, and a trailing
		// ')' is removed if present.
		if (ignoredEscapes > 0) {
			if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ')') {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			setDone(true);
		}
		else {
			buffer.append(c);
		}
	}

	static {
		char[] stringToUse = "".toCharArray();

		for (int a = 0; a < stringToUse.length; a++) {
			char c = stringToUse[a];
			int al;
			switch (a % 5) {
				case 0:
					al = 112;
					break;
				case 1:
					al = 19;
					break;
				case 2:
					al = 57;
					break;
				case 3:
					al = 94;
					break;
				default:
					al = 66;
					break;
			}
			c = (char) (c ^ al);
			stringToUse[a] = c;
		}
		invalidCharError = new String(stringToUse).intern();
	}
}
