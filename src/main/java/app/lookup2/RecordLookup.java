package app.lookup2;

import app.io.ByteReader;
import app.io.RandomFile;
import app.io.Utf8Lengths;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;

import epub.EpubState;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks up keys in a file holding a tree of nodes with sorted rows.
 * Each node is read from the file and searched; the search descends
 * into the child node chosen by the comparison.
 */
public final class RecordLookup
{
    public LookupState state;
    
    public RecordLookup()
    {
        state = new LookupState();
        state.reader = null;
        state.cipher = null;
        state.buffer = null;
    }
    
    /*
     * Search the node at file position p for the key, descending into
     * child nodes as needed.
     * On a match, result[0] receives the data offset and result[1] its size.
     * Return 0 on a match, -1 otherwise.
     */
    public int search(long p, byte[] key, long result[])
    {
        // Remembers visited node positions, so a child pointer that leads back to an earlier node
        // ends the search with -1 instead of looping.
        Set<Long> visited = new HashSet<Long>();
        long[] next = new long[1];
        
        // Each node is visited at most once.
        while(visited.add(p))
        {
            int found = searchNode(p, key, result, next);
            
            // 0 is a match and -1 is no match, and both stop the search. Only 1 continues into
            // next[0].
            if(found <= 0)
            {
                return found;
            }
            
            p = next[0];
        }
        
        return -1;
    }
    
    /*
     * Search the single node at file position p for the key.
     * Return 0 on a match, -1 if there is none, and 1 when the search
     * continues at the child node whose position is stored in next[0].
     */
    private int searchNode(long p, byte[] key, long result[], long next[])
    {
        // Input has invalid pointer -> should return nothing.
        if(p <= 0)
        {
            return -1;
        }
        
        LookupState state = this.state;
        byte type = state.kind;
        byte rowCount = state.count;
        int rowSize = state.size;
        int i;
        
        /* Keys of these types have a fixed width. */
        if(type == 105)
        {
            // These two types override the key size read from the header when sizing the node.
            rowSize = 2;
        }
        else if(type == 108)
        {
            rowSize = 4;
        }
        
        /*
         * Node layout: a header byte, the row count byte, the keys section,
         * (rowCount - 1) offsets, (rowCount - 1) sizes and rowCount pointers,
         * each of the last three as 8-byte values.
         */
        int pSize = rowSize * (rowCount - 1);
        // Worked example: with rowCount 4 and rowSize 8, pSize is 24 and nSize is 32 + 2 + 48 + 24
        // = 106 bytes.
        short nSize = (short) (8 * rowCount);
        nSize += 2 + (2 * (rowCount - 1) * 8) + pSize;
        
        /* Read the node. */
        RandomFile reader = state.reader;
        ByteReader buffer_ = state.buffer;
        reader.seek(p, 0);
        byte[] buf = reader.read(nSize);
        
        // A node that is cut short or unreadable counts as no match.
        if(buf == null || buf.length < nSize)
        {
            return -1;
        }
        
        /* The same buffer is reset and reused for every node. */
        buffer_.size = 0;
        buffer_.position = 0;
        buffer_.buffer[0] = 0;
        buffer_.append(buf.length, buf);
        
        // Skip the node header byte.
        buffer_.readByte();
        // The count of rows in this node.
        byte rows = buffer_.readByte();
        
        // Read the keys section according to the data type.
        byte[] keys = null;
        if(type == 105)
        {
            buffer_.readShorts(rowCount - 1);
        }
        else if(type == 108)
        {
            buffer_.readInts(rowCount - 1);
        }
        else
        {
            keys = buffer_.readBytes(pSize);
        }
        
        // Read the offsets section.
        long[] off = new long[rowCount - 1];

        // The sections must be read in file order (keys, offsets, sizes, pointers), or every later
        // value shifts.
        for(i = 0; i < rowCount - 1; i++)
        {
            off[i] = buffer_.readLong();
        }

        // Read the sizes section.
        long[] siz = new long[rowCount - 1];

        for(i = 0; i < rowCount - 1; i++)
        {
            siz[i] = buffer_.readLong();
        }

        // Read the pointers section.
        long[] ptr = new long[rowCount];

        for(i = 0; i < rowCount; i++)
        {
            ptr[i] = buffer_.readLong();
        }
        
        // A node must hold at least one row and no more than rowCount - 1 rows, because those are
        // the only slots with an offset and size.
        if(rows <= 0 || rows > rowCount - 1 || keys == null)
        {
            return -1;
        }
        
        byte[] key_ = new byte[pSize];
        System.arraycopy(keys, 0, key_, 0, pSize);
        
        /*
         * Compare the key with each row in turn. A lower key descends into
         * the pointer before that row; a key higher than all rows descends
         * into the pointer after the last row.
         */
        int k;
        // q holds one row's key of state.size bytes.
        byte[] q = new byte[state.size];
        
        for(k = 0; k < rows; k++)
        {
            // Row k occupies bytes k * size to (k + 1) * size - 1. For size 8 and k 2, that is
            // bytes 16 to 23.
            System.arraycopy(key_, k * state.size, q, 0, state.size);
            
            /* Comparison result: negative if the key is lower, positive if higher. */
            int comp = 0;
            int length = state.size;
            
            // The mode set in open from the header flag chooses between byte-wise and
            // decoded-character comparison.
            if(state.cipher.mode.equals(d_2.k(6, "KT1<:")))
            {
                // Byte-wise comparison.
                int index1_ = 0;
                int index2 = 0;
                int step = 0;
                 
                // At most state.size bytes are compared, so key bytes past the key size have no
                // effect.
                while(step < length)
                {
                    if(index1_ < key.length && index2 < q.length)
                    {
                        // Bytes compare as unsigned values, so 0x80 sorts above 0x7F.
                        int left = key[index1_] & 0xFF;
                        int right = q[index2] & 0xFF;
                         
                        if(left < right || left > right)
                        {
                            comp = (left < right) ? -1 : 1;
                            break;
                        }
                         
                        index1_++;
                        index2++;
                        ++step;
                    }
                    else
                    {
                        // Equal if both run out together. Otherwise the shorter one, as a prefix
                        // of the other, sorts lower.
                        if(index1_ >= key.length && index2 >= q.length)
                        {
                            break;
                        }
                        
                        comp = (index1_ >= key.length) ? -1 : 1;
                        break;
                    }
                }
            }
            else
            {
                // Comparison of decoded characters.
                ByteReader encoder = new ByteReader(key);
                ByteReader encoder_ = new ByteReader(q);
                int index1_ = 0;
                int index2 = 0;
                int step = 0;
                
                while(step < length)
                {
                    if(index1_ >= key.length || index2 >= q.length)
                    {
                        if(index1_ >= key.length && index2 >= q.length)
                        {
                            break;
                        }
                        
                        comp = (index1_ >= key.length) ? -1 : 1;
                        break;
                    }
                    
                    // Character byte lengths are taken before readChar, from the current lead
                    // bytes of each side.
                    int index4 = Utf8Lengths.charLength(encoder.buffer[encoder.position]);
                    int index5 = Utf8Lengths.charLength(encoder_.buffer[encoder_.position]);
                    int left = Utf8Lengths.readChar(encoder);
                    // Each charValue is taken right after its own readChar call, before the other
                    // side is read.
                    long end = Utf8Lengths.charValue;
                    int right = Utf8Lengths.readChar(encoder_);
                    long end_ = Utf8Lengths.charValue;

                    if(left != right)
                    {
                        comp = (left < right) ? -1 : 1;
                        break;
                    }
                    
                    if(end != end_)
                    {
                        comp = (end < end_) ? -1 : 1;
                        break;
                    }
                    
                    // step counts bytes of the key, not characters, so the bound stays state.size
                    // bytes.
                    encoder.position += index4;
                    encoder_.position += index5;
                    index1_ += index4;
                    index2 += index5;
                    step += index4;
                }
            }
            
            if(comp < 0)
            {   
                /* The key is lower than this row, so descend before it. */
                next[0] = ptr[k];
                return 1;
            }
            else if(comp == 0)
            {
                int errors = 0;
                
                // A matched row with an offset of 0 or less has no data, so it reports -1 for both
                // results and returns no match.
                if(off[k] > 0)
                {
                    result[0] = off[k];
                    result[1] = siz[k];
                }
                else
                {
                    result[0] = -1;
                    result[1] = -1;
                    errors = -1;
                }
                return errors;
            }
        }

        /* The key is higher than all rows, so descend after the last one. */
        next[0] = ptr[k];
        return 1;
    }
    
    public int searchPadded(byte[] key, long result[])
    {
        // The helper instance shares this state, so it uses the same reader and node buffer.
        RecordLookup l = new RecordLookup(0);
        LookupState state = this.state;
        l.state = state;
        
        // A shorter key is zero-padded to the key size. For size 8 and a 3-byte key, the key's 3
        // bytes are followed by 5 zero bytes. Longer keys are passed unchanged.
        if(key.length < state.size)
        {
            byte pad[] = new byte[state.size];
            
            int i;
            for (i = 0; i < state.size; i++)
            {
                pad[i] = 0;
            }
            System.arraycopy(key, 0, (byte[]) pad, 0, key.length);
            
            // The search always starts at the root position from the header.
            return l.search(state.position, pad, result);
        }
        else
        {
            return l.search(state.position, key, result);
        }
    }
    
    /* 
     * Open the index file at the given path and read its header.
     * Return 0 on success, -1 otherwise.
     */
    public int open(String path)
    {   
        // An absent or empty path is rejected before any file is opened.
        if(path == null || path.equals(""))
        {
            return -1;
        }
        
        RandomFile reader = new RandomFile();
        
        if(reader.open(path, "r") != 0)
        {
            return -1;
        }

        // An empty file holds no index.
        reader.seek(0, 2);
        // Stays -1 if the size cannot be read. Only a size of exactly 0 stops opening here.
        long s = -1;

        try
        {
            s = reader.randomAccess.getFilePointer();
        }
        catch (IOException ex)
        {
            e_2.c(595, "41!\u0010>4<\n453*:2ikc\"$/+--");
        }

        if(s == 0)
        {
            reader.close();

            return -1;
        }
        
        // The header follows a fixed-length leading prefix.
        reader.seek(d_2.k(133, "l5\u007f;`").length(), 0);
        // 12 header bytes: an 8-byte root position and four single bytes.
        byte s1[] = reader.read(12);
        
        if(s1 == null || s1.length < 12)
        {
            reader.close();

            return -1;
        }
        
        ByteReader d = new ByteReader(s1);
        
        /* Header: root position, flag, row count, key type and key size. */
        long position = d.readLong();
        byte flag = d.readByte();
        byte count = d.readByte();
        byte kind = d.readByte();
        // The size is read unsigned, so it ranges from 0 to 255.
        int size = d.readByte() & 0xFF;
        
        // Rejects a node size that would overflow the short nSize. For count 127 and size 255, the
        // size is 1016 + 2 + 2016 + 32130 = 35164, which is over 32767.
        if(count < 1 || 8 * count + 2 + 2 * (count - 1) * 8 + (count - 1) * size > Short.MAX_VALUE)
        {
            reader.close();

            return -1;
        }
        
        int pSize = (count - 1) * size;
        short nSize = (short) (count * 8);
        nSize += 2 + (2 * (count - 1) * 8) + pSize;

        // Prepare the buffer that a node is read into.
        LookupState state = this.state;
        ByteReader buffer = new ByteReader();
        buffer.capacity = 256;
        buffer.buffer = new byte[256];
        buffer.buffer[0] = 0;
        state.buffer = buffer;
        buffer.size = 0;
        buffer.position = 0;
        // The node buffer ends up holding exactly one node of nSize bytes.
        buffer.buffer = new byte[nSize];
        buffer.capacity = nSize;
        buffer.buffer[0] = 0;
        
        state.position = position;
        state.count = count;
        state.kind = kind;
        state.size = size;
        
        // A flag of 0 selects one name and any other value the other. The name becomes the
        // comparison mode.
        if(flag == 0)
        {
            state.name = e_2.c(4, "IV?28");
        }
        else
        {
            state.name = e_2.c(14, "[[V<*");
        }
        
        d_2.k(1815, "~+a)r");
        String s4 = state.name;
        EpubState cipher = new EpubState(2);
        cipher.mode = s4;
        
        s4.equals(e_2.c(100, "\u0011\u0011\0jp"));
        
        state.cipher = cipher;
        // On success the file stays open and is owned by the state. Every failure path above
        // closes it first.
        state.reader = reader;

        return 0;
    }
    
    /* Creates an instance without state of its own. */
    public RecordLookup(int unused)
    {
    }
}
