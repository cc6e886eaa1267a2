package com.fenrevia.image.png;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;

/**
 * A compressor utility which losslessly reduces the file size of (but does not alter the contents of) PNG images
 *
 * <p><b>Command line interface:</b>
 * <p>Each command line argument names a file to be compressed. Options are read from system properties:
 * one selects whether compressed images overwrite the input files, another turns on extra output
 * printed to the terminal.
 */
public class PngCompressor {
    private static final String[] messages;
    private static final String label;
    private static boolean verbose;

    static {
        // Strings are stored XOR-obfuscated with a repeating five-value key;
        // the first entry is the label, the remaining ones fill messages in order
        final int[] key = {0x1E, 0x68, 0x0F, 0x2D, 0x57};
        final String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int f = 0; f < encoded.length; f++) {
            final char[] buffer = encoded[f].toCharArray();
            for (int pos = 0; pos < buffer.length; pos++) {
                buffer[pos] ^= key[pos % key.length];
            }
            decoded[f] = new String(buffer).intern();
        }
        label = decoded[0];
        final String[] m = new String[31];
        System.arraycopy(decoded, 1, m, 0, m.length);
        messages = m;
    }

    private static void copyFile(final File inputFile, final File outputFile) throws IOException {
        if (!outputFile.exists()) {
            outputFile.createNewFile();

        }

        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputChannel = new FileInputStream(inputFile).getChannel();
            outputChannel = new FileOutputStream(outputFile).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }

            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }

    private static byte[] toPngBytes(final BufferedImage inImg, final int initialBufferSize) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(initialBufferSize / 2);
        final PngEncoder encoder = new PngEncoder();
        encoder.setCompressed(true);
        encoder.write(inImg, bos);

        // Ensure stream is flushed and closed
        bos.flush();
        bos.close();

        return bos.toByteArray();
    }

    private static void printSizeReport(final int netSizeIn, final int netSizeOut) {
        final String comparison;
        if (netSizeIn == netSizeOut) {
            comparison = messages[22];
        } else {
            final float ratio = 1f - netSizeOut / (float) netSizeIn;
            final float percentage = 100f * ratio;

            if (netSizeIn > netSizeOut) {
                comparison = messages[17] + String.format(messages[19], percentage) + messages[14];
            } else {
                comparison = messages[18] + String.format(messages[21], -percentage) + messages[20];
            }
        }

        System.out.println(messages[15] + netSizeIn);
        System.out.println(messages[16] + netSizeOut + comparison);
    }

    /**
     * Compresses (losslessly) the input file specified, and writes the result to the output file.
     *
     * @param infile  the source PNG image file
     * @param outfile the resulting, compressed PNG image file
     */
    public static void compress(final File infile, final File outfile) throws IOException {
        final BufferedImage inImg;
        try {
            inImg = ImageIO.read(infile);
        } catch (final IOException e) {
            System.out.println(messages[27] + infile.getAbsolutePath());
            throw new IOException(e);
        }

        if (inImg == null) {
            throw new IOException(messages[29] + infile.getAbsolutePath());
        }

        final int netSizeIn = (int) infile.length();
        final byte[] bytes = toPngBytes(inImg, netSizeIn);


        // When running in verbose mode, print file details
        if (verbose) {
            System.out.println(messages[25] + infile.getAbsolutePath());
            System.out.println(messages[28] + outfile.getAbsolutePath());
            printSizeReport(netSizeIn, bytes.length);
        }



        if (bytes.length < netSizeIn) {     // Then save the new file
            if (verbose) {
                System.out.println(messages[23]);
            }

            final BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outfile));
            fos.write(bytes);
            fos.flush();
            fos.close();
        } else {                            // Else we need to copy the image to outfile, unless infile==outfile, in which case do nothing
            if (!infile.equals(outfile)) {
                if (verbose) {
                    System.out.println(messages[26]);
                }

                copyFile(infile, outfile);
            } else {
                if (verbose) {
                    System.out.println(messages[24]);
                }
            }
        }

        if (verbose) {
            System.out.println();
        }
    }

    /**
     * Compresses (losslessly) the input stream and writes the result to the output stream.
     *
     * @param in  the source PNG image (input stream)
     * @param out the resulting, compressed PNG image (output stream)
     */
    public static void compress(final InputStream in, final OutputStream out) throws IOException {
        final byte[] fileIn = readAllBytes(in);
        final ByteArrayInputStream bais = new ByteArrayInputStream(fileIn);

        final BufferedImage inImg;
        try {
            inImg = ImageIO.read(bais);
        } catch (final IOException e) {
            System.out.println(messages[10]);
            throw new IOException(e);
        }

        if (inImg == null) {
            throw new IOException(messages[11]);
        }

        final byte[] bytes = toPngBytes(inImg, fileIn.length);


        // When running in verbose mode, print file details
        if (verbose) {
            printSizeReport(fileIn.length, bytes.length);
        }

        if (bytes.length < fileIn.length) {     // Then save the new file
            if (verbose) {
                System.out.println(messages[12]);
            }
            out.write(bytes);
        } else {                            // Else write the original bytes unchanged
            if (verbose) {
                System.out.println(messages[13]);
            }
            out.write(fileIn);
        }


        if (verbose) {
            System.out.println();
        }
    }

    private static byte[] readAllBytes(final InputStream in) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buf = new byte[16384];

        for (int len; (len = in.read(buf, 0, buf.length)) != -1; ) {
            baos.write(buf, 0, len);
        }

        baos.flush();
        baos.close();

        return baos.toByteArray();
    }

    /**
     * Compresses an image file
     *
     * @param infile         the image file to compress
     * @param overwrite      if true, compression will overwrite the original file otherwise
     *                       the compressed image will be saved under a derived name
     *                       and the original file will be left unaltered
     * @return true if the compression algorithm ran successfully
     */
    private static boolean compressFile(final File infile, final boolean overwrite) {
        final String filePath = infile.getAbsolutePath();

        // Check the file exists
        if (!infile.exists()) {
            System.out.println(messages[5] + filePath + messages[4]);
            return false;
        }

        // Check the file has the expected suffix
        if (!filePath.toLowerCase().endsWith(messages[7])) {
            System.out.println(messages[9] + filePath + messages[8]);
            return false;
        }

        // Compress the file
        try {
            File outFile;
            if (overwrite) {
                outFile = infile;
            } else {
                final int dotIndex = filePath.length() - 4; // start of the four-character suffix
                outFile = new File(filePath.substring(0, dotIndex) + messages[6] + filePath.substring(dotIndex));
            }

            // Do compression
            compress(infile, outFile);
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        }

        // Return true for successful compression
        return true;
    }

    /**
     * @param args command line arguments
     */
    public static void main(final String[] args) {
        // Ensure arguments were given on the command line
        if (args.length == 0) {
            printUsage();
            return;
        }
        boolean hadError = false;

        // Verbose option
        verbose = messages[3].equalsIgnoreCase(System.getProperty(messages[0]));

        // Overwrite option
        final boolean overwrite = messages[1].equalsIgnoreCase(System.getProperty(messages[2]));

        // Parse image filenames
        for (final String arg : args) {
            final File imgFile = new File(arg);

            if (!compressFile(imgFile, overwrite)) {
                hadError = true;
            }
        }

        if (hadError) {
            System.exit(1);
        }
    }

    /**
     * Prints command line usage information to the command line
     */
    private static void printUsage() {
        System.out.println(messages[30]);
    }
}
