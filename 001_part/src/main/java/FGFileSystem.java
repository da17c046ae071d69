import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 Embedded file system for resources. Use this to increase loading speed of those
 pesky resource files. The storage is called FGFS.
 
 The entire file system works on the assumption that the total size of the file
 table is small enough to fit inside of one record. If you need
 more files than that, you probably should simply use streams instead of caching
 the entire file.
 */
 
class FGFileSystem
{
	public static final boolean VERBOSE=false;
	
	/** The filename of the filesystem that this guy gets to play with. The
	 * default FS object will reference this one only. You may have other
	 * filesystems however, as there is no singleton enforcement.
	 */
	public static final String RMS_FILENAME = "fgfs";
	/**
	 * Record IDs in a new store begin at 1, and a fresh store always gets the FAT as its first
	 * record, so it lands on this ID.
	 */
	public static final int FAT_ID = 1;
	public static final boolean AUDIT_FILES = false;
	public static final int MAX_PAK_READERS = 5;
	
	/** The FAT record is always padded to at least this size, so that later
	 * writes of a slightly larger FAT can reuse the same record space.
	 */
	public static final int DEFAULT_MINIMUM_FAT_SIZE = 200;
	
	private FGFileData[] m_files;
	private FGResLoader m_audit;
	int[] m_pakReaderIDs = new int[MAX_PAK_READERS];
	FGPakReader[] m_pakReaders = new FGPakReader[MAX_PAK_READERS];
	int m_numPakReaders;
	int m_minimumFatSize;
	
	private boolean m_bOutputFAT = true;
	
	// Constructor inits into a non-formatted filesystem.
	public FGFileSystem()
	{
		m_minimumFatSize = DEFAULT_MINIMUM_FAT_SIZE;
	}
	
	public void setMinimumFatSize(int min)
	{
		m_minimumFatSize = min;
	}
	
	// Searches and loads the FS, if it exists. If it doesn't exist, make it.
	public void init()
	{
		// No PAKs.
		m_numPakReaders=0;
		
		// See if it exists.
		String[] recordStores = RecordStore.listRecordStores();
		// listRecordStores gives null when the MIDlet has no stores at all.
		boolean bExists = false;
		if(recordStores!=null)
		{
			for(int i=0; i<recordStores.length; i++)
			{
				if(recordStores[i].equals(RMS_FILENAME))
				{
					bExists = true;
				}
			}
		}
		
		if(!bExists)
		{
			// A missing store is created by writing an empty FAT, which becomes record 1.
			m_files = new FGFileData[0];
			writeFAT();
		}
		else
			readFAT();
	}
	
	/**
	 * While off, puts and deletes change only the in-memory table. enableFATOutput then writes it
	 * once.
	 */
	public void disableFATOutput()
	{
		m_bOutputFAT = false;
	}

	public void enableFATOutput()
	{
		m_bOutputFAT = true;

		writeFAT();
	}
	
	/** Adds a PAK to the working set.
	 */
	public void addPakReader(FGPakReader pak, int pakID)
	{
		// When the set is full, the reader is dropped without notice.
		if(m_numPakReaders >= MAX_PAK_READERS)
			return;
		m_pakReaderIDs[m_numPakReaders]=pakID;
		m_pakReaders[m_numPakReaders]=pak;
		m_numPakReaders++;
	}
	
	public void removePakReader(int pakID)
	{
		int pakIndex=-1;
		for(int i=0;i<m_numPakReaders;i++)
		{
			if(m_pakReaderIDs[i]==pakID)
			{
				pakIndex=i;
				break;
			}
		}
		if(pakIndex==-1)
			return;
		
		// Shifting keeps the remaining readers in order, which is also their lookup order.
		for(int i=pakIndex;i<m_numPakReaders-1;i++)
		{
			m_pakReaderIDs[i]=m_pakReaderIDs[i+1];
			m_pakReaders[i]=m_pakReaders[i+1];
		}
		
		m_numPakReaders--;
		m_pakReaders[m_numPakReaders]=null;
	}
	
	public void outputAuditData()
	{
	}
	
	/** Gets a file from the file system into a pre-allocated slot, so we can
	 * reduce memory fragmentation. Returns the slot, or null if the file is
	 * missing or doesn't fit.
	 */
	public FGData getFile(String fileName, FGData outputSpace)
	{
		// The slot must not be null. On success the bytes are copied out and the loaded file is
		// left for collection.
		FGData file = getFile(fileName);
		if(file==null)
			return null;
		if(file.m_dataLength > outputSpace.m_allocated)
			return null;	
		System.arraycopy(file.m_data,0, outputSpace.m_data,0, file.m_dataLength);
		outputSpace.m_dataLength = file.m_dataLength;
		return outputSpace;
	}
	public FGData getFile(String fileName)
	{
		byte[] fileData;
		
		// Try the PAKs first.
		for(int i=0;i<m_numPakReaders;i++)
		{
			// PAKs are searched in order, and the first hit wins over RMS and the JAR.
			FGPakReader pak=m_pakReaders[i];
			FGData data=pak.getFile(fileName);
			if(data!=null)
			{
					return data;
			}
		}
		
		try
		{
			int resID = getFileID(fileName);
			
			// The JAR is only tried for names absent from the FAT, so a stored file shadows a
			// resource of the same name.
			if(resID == -1)
			{
				// See if the file exists on the JAR.
				InputStream is = getClass().getResourceAsStream("/" + fileName);
				if(is == null)
				{
					return null;
				}
				DataInputStream dis=new DataInputStream(is);
				// Some streams report 0 available, so those are read byte by byte instead.
				int fileLen=dis.available();
				if(fileLen<=0)
				{
						// Streaming read for files that return 0 in avail.
						// Note: this will cause memory fragmentation.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int val=0;
						while((val=dis.read())!=-1)
							baos.write(val);
						fileData = baos.toByteArray();

						FGData testData=new FGData();
						testData.adopt(fileData,fileData.length);
						dis.close();
						return testData;
				}
				
				FGData data = new FGData();
				data.init(fileLen);
				dis.readFully(data.m_data,0,fileLen);
				data.m_dataLength=fileLen;
				dis.close();
				return data;
			}
			
			fileData = readFromRMS(resID);
			if (fileData==null) return null;
			FGData data=new FGData();
			data.adopt(fileData,fileData.length);
			return data;
		}
		catch (Exception e)
		{
		// Any I/O failure reads as a missing file.
		return null;
		}
		
	}
		
	/** Creates a new file in the filesystem, or replaces if already exists. */
	public boolean putFile(String fileName, FGData data)
	{
		return putFile(fileName, data, 0, data.m_dataLength);
	}
	public boolean putFile(String fileName, FGData data, int offset, int length)
	{
		// Get the index, if it exists, replace. Make a new entry otherwise.
		int i=getFileIndex(fileName);
		// A new file gets the record ID chosen by addRecord. If the write fails, false is returned
		// and the FAT is left as it was.
		if(i==-1)
		{
			// Don't exist? Let's make a new one.
			FGFileData fd=new FGFileData();
			fd.m_fileName=new FGString(fileName);
			fd.m_fileLength=length;
			fd.m_resID=writeToRMS(data.m_data,offset,length,-1);
			if (fd.m_resID == -1)
			{
				System.out.println("New file did not write");
				return false;
			}
			addToFiles(fd);
		}
		else
		{
			// Exist already? Replace.
			m_files[i].m_fileLength=length;
			if (writeToRMS(data.m_data,offset,length,m_files[i].m_resID) == -1)
			{
				System.out.println("Replace file did not write");
				return false;
			}
		}
		// The FAT is rewritten after every successful put; a FAT that did not write fails the put.
		return writeFAT();
	}
	
	/** Deletes all the files in RMS. Don't call unless you're in a "factory
	* reset" frame of mind.
	*/
	public void deleteAllFiles()
	{
		try
		{
			// The store and all its records go. writeFAT then makes a fresh store with the FAT
			// back on record 1.
			RecordStore.deleteRecordStore(RMS_FILENAME);
		}
		catch(RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreException e)
		{}
		m_files = new FGFileData[0];
		writeFAT();
	}
	
	/** Deletes a single file from the RMS. */
	public void deleteFile(String fileName)
	{
		// Only FAT-listed files can be deleted; PAK and JAR files are untouched.
		int resID = getFileID(fileName);
		if(resID == -1)
			return;
		
		RecordStore rs=null;
		try
		{
			rs = RecordStore.openRecordStore(RMS_FILENAME, false);
			rs.deleteRecord(resID);
		}
		catch (Exception e) {}
		finally
		{
			if(rs!=null)
				try { rs.closeRecordStore(); } catch (Exception e) {}
		}
		// The entry is dropped even if deleting the record failed.
		removeFromFiles(resID);
		writeFAT();
	}
	
	public int getFileLength(String fileName)
	{
		// Lengths are known only for FAT-listed files.
		int i=getFileIndex(fileName);
		if(i==-1)
			return -1;
		return m_files[i].m_fileLength;
	}
	
	public boolean fileExists(String fileName)
	{
		// The JAR is not checked here.
		if(getFileIndex(fileName)!=-1)
			return true;
		
		for(int i=0;i<m_numPakReaders;i++)
		{
			FGPakReader pak=m_pakReaders[i];
			if(pak.getFileLength(fileName)!=-1)
				return true;
		}
		return false;
	}

	public int getNumVolatileFiles()
	{
		return m_files.length;
	}
	public FGString getFilename(int index)
	{
		return m_files[index].m_fileName;
	}
	private int getFileID( String fileName)
	{
		int ID=-1;
		for(int i=0; i<m_files.length; i++)
		{
			if(m_files[i].m_fileName.equals(fileName))
			{
				ID=m_files[i].m_resID;
				break;
			}
		}
		return ID;
	}
	private int getFileIndex(String fileName)
	{
		for(int i=0; i<m_files.length; i++)
		{
			if(m_files[i].m_fileName.equals(fileName))
				return i;
		}
		return -1;
	}
	
	/** Returns false when the FAT could not be written. */
	public boolean writeFAT()
	{
		if(!m_bOutputFAT)
			return true;

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Layout is an int count, then a UTF name, record ID and length for each file. One
			// file named "a" takes 4+3+4+4 = 15 bytes, padded with zeros to 200.
			dos.writeInt(m_files.length);
			for(int i=0; i<m_files.length; i++)
			{
				m_files[i].writeToStream(dos);
			}
			byte[] array = baos.toByteArray();
			
			if (array.length < m_minimumFatSize)
			{
				byte[] buffer = new byte[m_minimumFatSize];
				System.arraycopy(array, 0, buffer, 0, array.length);

				return writeToRMS(buffer, 0, buffer.length, FAT_ID) != -1;
			}
			else
				return writeToRMS(array, 0, array.length, FAT_ID) != -1;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	public void readFAT()
	{
		try
		{
			byte[] array = readFromRMS(FAT_ID);
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			DataInputStream dis = new DataInputStream(bais);
			
			// Padding after the last entry is never read, since the count says where to stop.
			m_files = new FGFileData[dis.readInt()];
			for(int i=0; i<m_files.length; i++)
			{
				m_files[i] = new FGFileData();
				m_files[i].readFromStream(dis);
			}
		}
		catch (Exception e)
		{
			// On any failure the store is deleted and started again empty, with the FAT on record 1.
			m_files = new FGFileData[0];

			try { RecordStore.deleteRecordStore(RMS_FILENAME); } catch(Exception ex) {}
			writeFAT();
		}
	}
	public byte[] readFromRMS(int recordID)
	{
		RecordStore rs=null;
		byte[] array;
		try
		{
			rs = RecordStore.openRecordStore(RMS_FILENAME, false);
			// An empty store yields null.
			if(rs.getNumRecords() > 0)
			{
				array=rs.getRecord(recordID);
				return array;
			}
			else return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(rs!=null)
				try { rs.closeRecordStore(); } catch (Exception e) {}
		}
	}
	public int writeToRMS(byte[] data,int offset,int length,int recordID)
	{
		RecordStore rs=null;
		try
		{
			// Opening with create set makes the store if needed. A missing or negative ID adds a
			// new record and returns its ID, and -1 means the write failed.
			rs = RecordStore.openRecordStore(RMS_FILENAME, true);
			if(recordIDExists(rs, recordID))
			{
				rs.setRecord(recordID, data, offset, length);
			}
			else
			{
				recordID = rs.addRecord(data, offset, length);
			}
			return recordID;
		}
		catch (Exception e)
		{
			return -1;
		}
		finally
		{
			if(rs!=null)
				try { rs.closeRecordStore(); } catch (Exception e) {}
		}
	}
	public boolean recordIDExists(int recordID)
	{
		//-- make sure the ID is at least 1 (0 is for records
		//-- handled internally by the recordstore)
		if(recordID<1)
			return false;
		
		RecordStore rs=null;
		try
		{
			// Opens with create set, so even this check can create the store.
			rs = RecordStore.openRecordStore(RMS_FILENAME, true);
			if(recordIDExists(rs, recordID))
			{
				return true;
			}
			else
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if(rs!=null)
				try { rs.closeRecordStore(); } catch (Exception e) {}
		}
	}
	public boolean recordIDExists(RecordStore rs, int recordID)
	{
		try
		{
			// getRecordSize throws for IDs never used or already deleted.
			rs.getRecordSize(recordID);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	public void addToFiles(FGFileData fileData)
	{
		// The table grows by one full copy per added file.
		FGFileData[] files = new FGFileData[m_files.length + 1];
		
		for(int i=0; i<m_files.length; i++)
			files[i] = m_files[i];
		files[m_files.length] = fileData;
		
		m_files = files;
	}
	public void removeFromFiles(int resID)
	{
		// Expects resID to occur exactly once in the table.
		FGFileData[] files = new FGFileData[m_files.length-1];
		int k=0;
		for(int i=0; i<m_files.length; i++)
		{
			if(m_files[i].m_resID!=resID)
			{
				files[k]=m_files[i];
				k++;
			}
		}
		m_files = files;
	}
	
	
	/** File entry. Cache entry for the FAT format. We use this one thing to track files.
	 */
	class FGFileData
	{
		FGString m_fileName;
		int m_resID;
		int m_fileLength;
		
		void writeToStream(DataOutputStream dos)
		{
			try
			{
				dos.writeUTF(m_fileName.getNativeString());
				dos.writeInt(m_resID);
				dos.writeInt(m_fileLength);
			}
			catch (Exception e) { }
		}
		void readFromStream(DataInputStream dis)
		{
			try
			{
				// Fields must be read in the order writeToStream writes them.
				m_fileName=new FGString(dis.readUTF());
				m_resID=dis.readInt();
				m_fileLength=dis.readInt();
			}
			catch (Exception e) { }
		}
	}
}
