/*
 * Writes text to an ImageOutputStream and indents it by level. Each typed print overload formats
 * its value with a format string from the static strings table and writes the result through
 * print(String), which emits one byte per character. The println family writes a terminator and
 * then the current indent, so a line's indent is fixed when the previous line ends. indent and
 * exdent change the level used at the next line break, and atLineStart records whether the last
 * write ended a line.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;

import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
public class PdfIndentingWriter {
	private int indentLevel = 0;
	/**
	 * Spaces per level; at the default 3, level 2 gives 6 spaces.
	 */
	private int indentSize = 3;
	ImageOutputStream stream;
	/**
	 * Starts false, so printNewlineIfNotPrevious on a new writer emits a line break.
	 */
	private boolean atLineStart = false;

	/**
	 * ImageOutputStream.write(int) keeps only the low 8 bits, so characters above 255 lose their
	 * high bits.
	 */
	private void writeChars(ImageOutputStream imageOutputStream, String string, int start, int length) throws IOException {
		while (length-- > 0) {
			imageOutputStream.write(string.charAt(start++));
		}
	}

	public PdfIndentingWriter(ImageOutputStream imageOutputStream) {
		this.stream = imageOutputStream;
	}

	public PdfIndentingWriter(ImageOutputStream imageOutputStream, CharsetEncoder charsetEncoder) {
		this.stream = imageOutputStream;
	}

	private static final String[] strings;

	public void flush() throws IOException {
	}

	public void print(boolean b) throws IOException {
		print(String.format(strings[13], new Object[]{b ? strings[14] : strings[12]}));
		atLineStart = false;
	}

	public void print(char[] chars) throws IOException {
		print(new String(chars));
		atLineStart = false;
	}

	public void print(char ch) throws IOException {
		print(String.format(strings[17], new Object[]{Character.valueOf(ch)}));
		atLineStart = false;
	}

	public void print(double v) throws IOException {
		print(String.format(strings[16], new Object[]{Double.valueOf(v)}));
		atLineStart = false;
	}

	public void print(float v) throws IOException {
		// Widened to double, so a float prints with the same format as a double.
		print((double) v);
		atLineStart = false;
	}

	public void printf(String format, Object... args) throws IOException {
		print(String.format(format, args));
		atLineStart = false;
	}

	public void print(int v) throws IOException {
		print(String.format(strings[6], new Object[]{Integer.valueOf(v)}));
		atLineStart = false;
	}

	public void print(long v) throws IOException {
		print(String.format(strings[3], new Object[]{Long.valueOf(v)}));
		atLineStart = false;
	}

	public void print(Object o) throws IOException {
		// o must not be null, because toString is called before formatting.
		print(String.format(strings[5], new Object[]{o.toString()}));
		atLineStart = false;
	}

	public void printNewlineIfNotPrevious() throws IOException {
		// Lets callers end a line without adding an empty line when a line was just ended.
		if (!atLineStart) {
			println();
		}
	}

	public void println() throws IOException {
		// The indent follows the terminator right away, so the next text starts at the current
		// level.
		print(strings[0]);
		writeIndent();
		atLineStart = true;
	}

	public void println(boolean b) throws IOException {
		print(String.format(strings[10], new Object[]{b ? strings[9] : strings[8]}));
		atLineStart = true;
		writeIndent();
	}

	public void println(char[] chars) throws IOException {
		print(new String(chars));
		println();
		atLineStart = true;
	}

	public void println(char ch) throws IOException {
		print(String.format(strings[7], new Object[]{Character.valueOf(ch)}));
		atLineStart = true;
		writeIndent();
	}

	public void println(double v) throws IOException {
		print(String.format(strings[18], new Object[]{Double.valueOf(v)}));
		atLineStart = true;
		writeIndent();
	}

	public void println(float v) throws IOException {
		println((double) v);
		atLineStart = true;
	}

	public void println(int v) throws IOException {
		print(String.format(strings[15], new Object[]{Integer.valueOf(v)}));
		writeIndent();
		atLineStart = true;
	}

	public void println(long v) throws IOException {
		print(String.format(strings[1], new Object[]{Long.valueOf(v)}));
		writeIndent();
		atLineStart = true;
	}

	public void println(Object o) throws IOException {
		print(String.format(strings[11], new Object[]{o.toString()}));
		writeIndent();
		atLineStart = true;
	}

	public void println(String s) throws IOException {
		print(s);
		// Uses the terminator at strings[19], whereas println() uses strings[0].
		print(strings[19]);
		writeIndent();
		atLineStart = true;
	}

	public void printlnExdent() throws IOException {
		// Exdenting before the break means the line that follows already uses the lower level.
		exdent();
		println();
		atLineStart = true;
	}

	public void printlnExdent(boolean b) throws IOException {
		exdent();
		println(b);
		atLineStart = true;
	}

	public void printlnExdent(char[] chars) throws IOException {
		exdent();
		println(chars);
		atLineStart = true;
	}

	public void printlnExdent(char ch) throws IOException {
		exdent();
		println(ch);
		atLineStart = true;
	}

	public void printlnExdent(double v) throws IOException {
		exdent();
		println(v);
		atLineStart = true;
	}

	public void printlnExdent(float v) throws IOException {
		exdent();
		println(v);
		atLineStart = true;
	}

	public void printlnExdent(int v) throws IOException {
		exdent();
		println(v);
		atLineStart = true;
	}

	public void printlnExdent(long v) throws IOException {
		exdent();
		println(v);
		atLineStart = true;
	}

	public void printlnExdent(Object o) throws IOException {
		exdent();
		println(o);
		atLineStart = true;
	}

	public void printlnExdent(String str) throws IOException {
		exdent();
		println(str);
		atLineStart = true;
	}

	public void print(String str) throws IOException {
		writeChars(this.stream, str, 0, str.length());
	}

	private void writeIndent() throws IOException {
		// Builds indentSize * indentLevel spaces; if either is zero, nothing is written.
		StringBuilder builder = new StringBuilder(indentSize * indentLevel);
		for (int i = 0; i < indentSize * indentLevel; i++) {
			builder.append(' ');
		}

		try {
			String indentString = builder.toString();
			writeChars(this.stream, indentString, 0, indentString.length());
		}
		catch (CharacterCodingException e) {
			throw new PdfException(e.getMessage());
		}
	}

	public void indent() {
		// Takes effect at the next line break, because the indent is written then.
		indentLevel++;
	}

	public void exdent() {
		indentLevel--;
		// An unbalanced exdent throws PdfException once the level goes below zero.
		if (indentLevel < 0) {
			throw new PdfException(strings[2]);
		}
	}

	public final int getIndentSize() {
		return indentSize;
	}

	public final void setIndentSize(int value) {
		// Zero is accepted and turns indentation off; negative sizes throw.
		if (value < 0) {
			throw new IllegalArgumentException(strings[4]);
		}
		indentSize = value;
	}

	public ImageOutputStream getBaseStream() {
		return this.stream;
	}

	static {
		// Each entry is produced by XOR-ing its characters with a key that repeats every five
		// positions. Methods refer to entries by index, so the order must not change.
		String[] wrappedArray = new String[]{
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", ""
		};
		String[] decodedArray = new String[wrappedArray.length];

		for (int index = 0; index < wrappedArray.length; index++) {
			char[] charArray = wrappedArray[index].toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				int xorVal;

				switch (i % 5) {
					case 0:
						xorVal = 'w';
						break;
					case 1:
						xorVal = 15;
						break;
					case 2:
						xorVal = 24;
						break;
					case 3:
						xorVal = 'x';
						break;
					default:
						xorVal = 'c';
						break;
				}
				charArray[i] = (char) (charArray[i] ^ xorVal);
			}
			decodedArray[index] = new String(charArray).intern();
		}
		strings = decodedArray;
	}
}
