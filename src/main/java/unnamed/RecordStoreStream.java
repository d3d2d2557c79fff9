/*
 * Offers DataInputStream-style typed reads and writes over an in-memory copy of record 1 of an RMS
 * record store. open first closes any earlier store, appends the static nameSuffix to the name and
 * loads record 1 into buffer. Reads and writes then share one position cursor; writes grow buffer
 * and extend recordLength. flush or close writes the first recordLength bytes back to record 1.
 * Each read needs the read bit of openMode and each write the write bit, or an IOException is
 * thrown; values are big-endian and strings use a two-byte length plus modified UTF-8.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Buffered read/write access to the first record of a record store.
public class RecordStoreStream
{
    protected String recordName;
    protected RecordStore recordStore;
    // mode bits: 1 read, 2 write, 4 create if missing
    protected int openMode;
    /**
     * Working copy of record 1; its length can exceed recordLength, which marks how many bytes are
     * valid and get stored.
     */
    protected byte buffer[];
    /**
     * Next byte to read or write; it never passes recordLength, since reads stop there and writes
     * move recordLength along with it.
     */
    protected int position;
    protected int recordLength;
    /**
     * Appended to each store name by open and delete, so both address the same store; name save
     * with suffix 2 opens save2.
     */
    protected static int nameSuffix;

    public RecordStoreStream()
    {
    }

    /**
     * Returns false if a RecordStoreException occurs; the cursor starts at 0 because close resets
     * it. Without mode bit 4, the store and record 1 must already exist.
     */
    public boolean open(String name, int mode)
    {
        close();
        try
        {
            name = (new StringBuffer()).append(name).append(nameSuffix).toString();
            recordName = name;
            openMode = mode;
            if ((mode & 4) != 0)
            {
                recordStore = RecordStore.openRecordStore(name, true);
                if (recordStore.getNumRecords() > 0)
                {
                    buffer = recordStore.getRecord(1);
                    recordLength = buffer.length;
                } else
                {
                    // An empty store gets a 1024-byte buffer and a record holding a single zero
                    // byte, while recordLength stays 0 from close, so nothing reads back until
                    // something is written.
                    buffer = new byte[1024];
                    recordStore.addRecord(buffer, 0, 1);
                }
            } else
            {
                recordStore = RecordStore.openRecordStore(name, false);
                buffer = recordStore.getRecord(1);
                recordLength = buffer.length;
            }
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the buffered writes could not be stored.
     */
    public boolean close()
    {
        // Flushes before closing so pending writes reach record 1. With no open store, the fields
        // are still reset and true is returned, so a second call changes nothing.
        boolean flushed = true;
        if (recordStore != null)
        {
            flushed = flush();
            try
            {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
        }
        recordName = null;
        openMode = 0;
        buffer = null;
        position = 0;
        recordLength = 0;
        return flushed;
    }

    /**
     * Replaces record 1 with the first recordLength bytes of buffer. close calls it in every mode,
     * so a read-only stream also rewrites record 1 with its current bytes. With no open store it
     * returns true.
     */
    public boolean flush()
    {
        if (recordStore != null)
        {
            try
            {
                recordStore.setRecord(1, buffer, 0, recordLength);
            }
            catch (InvalidRecordIDException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (RecordStoreNotOpenException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same suffixed name as open; returns false if the store does not exist or is still
     * open.
     */
    public static boolean delete(String name)
    {
        try
        {
            name = (new StringBuffer()).append(name).append(nameSuffix).toString();
            RecordStore.deleteRecordStore(name);
        }
        catch (RecordStoreException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 at the end of valid data instead of throwing; the typed readers below turn that
     * into EOFException.
     */
    public int readUnsignedByte()
        throws IOException
    {
        if (recordStore == null || (openMode & 1) == 0)
            throw new IOException();
        if (position >= recordLength)
            return -1;
        else
            return buffer[position++] & 0xff;
    }

    public void readFully(byte buf[], int off, int len)
        throws IOException
    {
        if (recordStore == null || (openMode & 1) == 0)
            throw new IOException();
        if (buf == null)
            throw new NullPointerException();
        // off + len < 0 catches int overflow when both values are large.
        if (off < 0 || off > buf.length || len < 0 || off + len > buf.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return;
        // Reads all the bytes or none. position is left unchanged when there are too few.
        if (recordLength - position < len)
            throw new EOFException();
        System.arraycopy(buffer, position, buf, off, len);
        position += len;
    }

    public boolean readBoolean()
        throws IOException
    {
        int b = readUnsignedByte();
        if (b < 0)
            throw new EOFException();
        else
            return b != 0;
    }

    public byte readByte()
        throws IOException
    {
        int b = readUnsignedByte();
        if (b < 0)
            throw new EOFException();
        else
            return (byte)b;
    }

    public short readShort()
        throws IOException
    {
        return (short)readUnsignedShort();
    }

    public int readUnsignedShort()
        throws IOException
    {
        // Bytes are big-endian, so 0x12 then 0x34 give 0x1234. The OR is negative only if a read
        // returned -1; position stays past any byte already read.
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        if ((b0 | b1) < 0)
            throw new EOFException();
        else
            return (b0 << 8) + (b1 << 0);
    }

    public int readInt()
        throws IOException
    {
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        if ((b0 | b1 | b2 | b3) < 0)
            throw new EOFException();
        else
            return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
    }

    public long readLong()
        throws IOException
    {
        // The left readInt runs first, so the high word comes first. Masking the low word stops
        // its sign bit from subtracting: a low word of -1 adds 0xffffffff.
        return ((long)readInt() << 32) + (readInt() & 0xffffffffL);
    }

    public String readUTF()
        throws IOException
    {
        // The prefix counts bytes, not chars. A char array of that size is enough, since each char
        // takes at least one byte.
        int utflen = readUnsignedShort();
        char str[] = new char[utflen];
        byte bytearr[] = new byte[utflen];
        int index = 0;
        int chararr_count = 0;
        readFully(bytearr, 0, utflen);
        while (index < utflen)
        {
            int char1 = bytearr[index] & 0xff;
            int char2;
            int char3;
            // The top nibble gives the form: 0 to 7 is one byte, 12 and 13 start two bytes, and 14
            // starts three; 8 to 11, continuation bytes in lead position, and 15 are rejected.
            switch (char1 >> 4)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                index++;
                str[chararr_count++] = (char)char1;
                break;

            case 12:
            case 13:
                index += 2;
                if (index > utflen)
                    throw new UTFDataFormatException();
                char2 = bytearr[index - 1];
                if ((char2 & 0xc0) != 128)
                    throw new UTFDataFormatException();
                // 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                str[chararr_count++] = (char)((char1 & 0x1f) << 6 | char2 & 0x3f);
                break;

            case 14:
                index += 3;
                if (index > utflen)
                    throw new UTFDataFormatException();
                char2 = bytearr[index - 2];
                char3 = bytearr[index - 1];
                if ((char2 & 0xc0) != 128 || (char3 & 0xc0) != 128)
                {
                    throw new UTFDataFormatException();
                } else
                {
                    str[chararr_count++] = (char)((char1 & 0xf) << 12 | (char2 & 0x3f) << 6 | (char3 & 0x3f) << 0);
                    break;
                }

            default:
                throw new UTFDataFormatException();
            }
        }
        // chararr_count is smaller than utflen when multi-byte forms occur, so only the decoded
        // chars are used.
        return new String(str, 0, chararr_count);
    }

    /**
     * Writes at the shared position, so reads and writes move the same cursor and can
     * overwrite existing data.
     */
    public void write(int val)
        throws IOException
    {
        if (recordStore == null || (openMode & 2) == 0)
            throw new IOException();
        // Reached only when position equals buffer.length; the new buffer gets 1024 spare bytes,
        // and copying recordLength bytes keeps all valid data.
        if (position >= buffer.length)
        {
            byte tmp[] = new byte[position + 1024];
            System.arraycopy(buffer, 0, tmp, 0, recordLength);
            buffer = tmp;
        }
        buffer[position++] = (byte)val;
        if (position > recordLength)
            recordLength = position;
    }

    public void writeByte(int v)
        throws IOException
    {
        write(v);
    }

    public void writeBytes(byte b[])
        throws IOException
    {
        writeBytesRange(b, 0, b.length);
    }

    public void writeBytesRange(byte bytes[], int off, int length)
        throws IOException
    {
        if (recordStore == null || (openMode & 2) == 0)
            throw new IOException();
        if (bytes == null)
            throw new NullPointerException();
        if (off < 0 || off > bytes.length || length < 0 || off + length > bytes.length || off + length < 0)
            throw new IndexOutOfBoundsException();
        if (length == 0)
            return;
        // >= grows the buffer even when the data would exactly fill it.
        if (position + length >= buffer.length)
        {
            // Grows by at least 1024 bytes, or by the write length if that is larger. Example:
            // position 1000 and length 2000 give 3000 bytes.
            byte tmp[] = new byte[position + (1024 <= length ? length : 1024)];
            System.arraycopy(buffer, 0, tmp, 0, recordLength);
            buffer = tmp;
        }
        System.arraycopy(bytes, off, buffer, position, length);
        position += length;
        if (position > recordLength)
            recordLength = position;
    }

    public void writeBoolean(boolean v)
        throws IOException
    {
        write(v ? 1 : 0);
    }

    public void writeShort(int v)
        throws IOException
    {
        // Only the low 16 bits are written, high byte first; 0x12345 writes 0x23 then 0x45.
        write(v >>> 8 & 0xff);
        write(v >>> 0 & 0xff);
    }

    public void writeInt(int v)
        throws IOException
    {
        // Big-endian: 0x01020304 writes 01, 02, 03, 04.
        write(v >>> 24 & 0xff);
        write(v >>> 16 & 0xff);
        write(v >>> 8 & 0xff);
        write(v >>> 0 & 0xff);
    }

    public void writeLong(long v)
        throws IOException
    {
        write((int)(v >>> 56) & 0xff);
        write((int)(v >>> 48) & 0xff);
        write((int)(v >>> 40) & 0xff);
        write((int)(v >>> 32) & 0xff);
        write((int)(v >>> 24) & 0xff);
        write((int)(v >>> 16) & 0xff);
        write((int)(v >>> 8) & 0xff);
        write((int)(v >>> 0) & 0xff);
    }

    /**
     * The encoded length is counted first so the two-byte prefix is known before any byte is
     * written; a string needing more than 65535 bytes throws before anything is written.
     */
    public void writeUTF(String str)
        throws IOException
    {
        int strlen = str.length();
        int utflen = 0;
        int i = 0;
        char str_c[] = new char[strlen];
        str.getChars(0, strlen, str_c, 0);
        for (i = 0; i < strlen; i++)
        {
            int c = str_c[i];
            // Char 0 falls outside 1 to 127 and takes two bytes, 0xC0 0x80, so the encoded data
            // holds no zero byte.
            if (c >= 1 && c <= 127)
                utflen++;
            else
            if (c > 2047)
                utflen += 3;
            else
                utflen += 2;
        }

        if (utflen > 65535)
            throw new UTFDataFormatException();
        byte bytearr[] = new byte[utflen + 2];
        int count = 0;
        bytearr[count++] = (byte)(utflen >>> 8 & 0xff);
        bytearr[count++] = (byte)(utflen >>> 0 & 0xff);
        i = 0;
        do
        {
            if (i >= strlen)
                break;
            char c = str_c[i];
            if (c >= '\001' && c <= '\177')
                bytearr[count++] = (byte)c;
            else
            if (c > '\u07FF')
            {
                // U+20AC becomes 0xE2 0x82 0xAC.
                bytearr[count++] = (byte)(224 | c >> 12 & 0xf);
                bytearr[count++] = (byte)(128 | c >> 6 & 0x3f);
                bytearr[count++] = (byte)(128 | c >> 0 & 0x3f);
            } else
            {
                bytearr[count++] = (byte)(192 | c >> 6 & 0x1f);
                bytearr[count++] = (byte)(128 | c >> 0 & 0x3f);
            }
            i++;
        } while (true);
        // The whole encoded string, prefix included, goes through one writeBytes call, so the
        // buffer grows at most once.
        writeBytes(bytearr);
    }

}
