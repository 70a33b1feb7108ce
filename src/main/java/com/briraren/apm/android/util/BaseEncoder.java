/*
 * Provides a line-oriented byte-to-text encoder that subclasses complete by giving the atom size,
 * the line size and how one atom is written. encodeStream reads the input one line-sized block at
 * a time, writes each block as a run of atoms, and ends each full line through encodeLineSuffix.
 * encode runs it over an in-memory array and returns the output decoded as ISO-8859-1. encodeStart
 * must run before encodeLineSuffix because it creates the shared printStream.
 */
package com.briraren.apm.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class BaseEncoder {

    protected abstract int bytesPerAtom();

    protected abstract int bytesPerLine();

    protected abstract void encodeAtom(OutputStream outStream, byte[] data, int offset, int len) throws IOException;

    /**
     * Fills data one byte at a time and returns how many bytes it got, so a count below
     * data.length means the stream ended.
     */
    protected int readBlock(InputStream is, byte[] data) throws IOException {
        for (int i = 0 ; i < data.length ; i++) {
            int c = is.read();
            if (c == -1) return i;
            data[i] = (byte) c;
        }
        return data.length;
    }

    public String encode(byte[] srcBytes) {
        ByteArrayOutputStream dest = new ByteArrayOutputStream();
        ByteArrayInputStream src = new ByteArrayInputStream(srcBytes);
        try {
            encodeStream(src, dest);
            return dest.toString("8859_1");
        } catch (Exception e) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    public void encodeStream(InputStream inStream, OutputStream outStream) throws IOException {
        int j;
        int numBytes;
        byte tmpbuffer[] = new byte[bytesPerLine()];

        encodeStart(outStream);

        for (;;) {
            numBytes = readBlock(inStream, tmpbuffer);
            if (numBytes == 0) {
                break;
            }
            encodeLinePrefix(outStream, numBytes);
            // The last atom of a block gets only the leftover bytes; for example, 5 bytes with
            // 3-byte atoms give atoms of 3 and 2.
            for (j = 0; j < numBytes; j += bytesPerAtom()) {
                if ((j + bytesPerAtom()) <= numBytes) {
                    encodeAtom(outStream, tmpbuffer, j, bytesPerAtom());
                }
                else {
                    encodeAtom(outStream, tmpbuffer, j, (numBytes)-j);
                }
            }
            // A short block can only come from the end of input, so the loop stops without a line
            // suffix, while input that is an exact multiple of the line size ends on a zero-byte
            // read.
            if (numBytes < bytesPerLine()) {
                break;
            } else {
                encodeLineSuffix(outStream);
            }
        }
        encodeEnd(outStream);
    }

    protected void encodeStart(OutputStream outStream) {
        printStream = new PrintStream(outStream);
    }

    protected void encodeEnd(OutputStream outStream) {};

    protected void encodeLinePrefix(OutputStream outStream, int numBytes) {};

    protected void encodeLineSuffix(OutputStream outStream) {
        printStream.println();
    }

    protected PrintStream printStream;
}
