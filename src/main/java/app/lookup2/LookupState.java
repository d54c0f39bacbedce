package app.lookup2;

import app.io.ByteReader;
import app.io.RandomFile;

import epub.EpubState;

/*
 * The shared state of an opened index file.
 */
public final class LookupState 
{   
    /* The file reader. */
    public RandomFile reader;
    
    /* The buffer a node is read into. */
    public ByteReader buffer;
    
    // File position of the root node.
    public long position;
    
    // The count of rows of a full node.
    public byte count;
    // The key type.
    public byte kind;
    // The size of a key in bytes.
    public int size;
    // The name chosen from the header flag.
    public String name;
    
    // Selects how keys are compared.
    public EpubState cipher;
}
