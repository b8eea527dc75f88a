/*
 * Groups blocking file, URL and stream helpers behind one lazily created shared instance. Text is
 * read either whole, through readAll, or line by line, through readLines. The file, URL and string
 * variants only open a Reader and delegate, and both core methods close the reader they are given.
 * Existence checks, deletion and timestamps all go through findFile. readStreamBytes collects raw
 * bytes under an optional size cap and lets checked exceptions escape undeclared through
 * rethrowUnchecked.
 */
package midavia.server.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

public class FileUtils
{
	/**
	 * Created on the first getInstance call; that method is synchronized on the class, so
	 * concurrent first calls still produce a single instance.
	 */
	private static FileUtils instance;
	/**
	 * Depth handed to Util.describeException whenever a failure is printed to standard output
	 * before being rethrown.
	 */
	private final int stackTraceDepth= 10;
	/**
	 * Taken from ServerConstants (65536), it sizes the char buffer for text reads and the byte
	 * buffer for copies and byte reads.
	 */
	private final int bufferSize= ServerConstants.bufferSize;
	public static synchronized FileUtils getInstance()
	{
	    if (instance == null)
	         instance= new FileUtils();
	     
	     return instance;
	} // end of getInstance

	private FileUtils()
	{
	   }

	/**
	 * Reads rdr to its end in chunks of up to bufferSize chars and returns everything read; an
	 * empty source yields an empty buffer. Closing the BufferedReader also closes rdr, so the
	 * caller hands over ownership of the reader. Failures are printed with their trace and
	 * rethrown unchanged.
	 */
	public
	    StringBuffer
		readAll(Reader rdr) throws IOException 
		{
			BufferedReader br= null;
			StringBuffer result;
			try  {
			br= new BufferedReader(rdr);
			result= new StringBuffer();
			char[] cbuf= new char[bufferSize];
			int count= 0;
			while ((count= br.read(cbuf)) != -1)
				 result.append(cbuf, 0, count);
		
			 }
			catch(Exception exception)
			{
			System.out.println("getReaderData,"+ Util.describeException(exception, stackTraceDepth));
			 throw exception;
			}
			finally
			{
			
			 if(br != null)
				 br.close();
			}
		
		    return result;
		} // end of readAll
	
	public
	    StringBuffer
	readFile(final String fileName) throws IOException
	 {
	    StringBuffer result;
		FileReader fr= null;
		
		try
		 {
			  fr= new FileReader(fileName);
			  result= readAll(fr);
		 }
		finally
		 {
			  if(fr != null)
			 	   fr.close();
		 }
		
		 return result;
	 } // end of readFile

	public
	    StringBuffer
	readUrl(final String urlValue) throws IOException
	 {
	   
		URL
		url= null;	
		InputStreamReader
		sreader= null;
		StringBuffer result;
		try
		 {
		   url = new URL(urlValue);

		// Decodes the URL's stream with the charset name from Util.getEncoding; closing sreader
		// afterwards also closes the underlying network stream.
		sreader= new InputStreamReader(url.openStream(), Util.getEncoding());
		result= readAll(sreader);
		 }
		finally
		 {
		  if(sreader != null)
		    sreader.close();
		  }
		return result;
	} // end of readUrl
		
  /**
   * Collects each line without its terminator, so "a\nb\n" gives [a, b] and an empty source gives
   * an empty list. Like readAll, it closes rdr and prints, then rethrows, any failure.
   */
  public
		ArrayList
		readLines(Reader rdr) throws IOException
		{
			BufferedReader br= null;
			ArrayList result;
			try 
			 {
			br= new BufferedReader(rdr);
			result= new ArrayList();
			
			String line= null;
			while ((line= br.readLine()) != null)
			 result.add(line);
			 }
			catch(Exception e)
			{
			System.out.println("getReaderDataLineList,"+ Util.describeException(e, stackTraceDepth));
			 throw e;
			}
			finally
			 {
			
			 if(br != null)
				 br.close();
			 }
		
		    return result;
	} // end of readLines

  public
	    ArrayList
	readFileLines(String file) throws IOException
	
	{
		FileReader fr= null;
		ArrayList result;
		
		try
		 {
			  fr= new FileReader(file);
			  result= readLines(fr);
		 }
		finally
		 {
			  if(fr != null)
			 	   fr.close();
			  }
			
		 return result;
	 } // end of readFileLines
	
  public
	    ArrayList
	readStringLines(String data) throws IOException
	{
       StringReader reader= null;
       ArrayList result;
	   
       try
    	{
    	 // Lets a string in memory be split into lines by the same rules used for files and URLs.
    	 reader= new StringReader(data);
    	 result= readLines(reader); 
        }
       finally
        {
    	if(reader != null)
    	 reader.close();
        }
       return result;
	 } // end of readStringLines
	
 public
		ArrayList
	readUrlLines(String urlValue) throws IOException
	{
	URL url= null;
	
	InputStream
	sreader= null;
	String encoding= null;
	InputStreamReader
	ireader= null;
	ArrayList result;
	
	try
	 {
	   url = new URL(urlValue);
		
	sreader= url.openStream();
	
	encoding= Util.getEncoding();
	
	// With no configured encoding, the stream is decoded with the platform default charset instead
	// of failing.
	if (encoding == null)
	 ireader= new InputStreamReader(sreader);
	else
	 ireader= new InputStreamReader(sreader, encoding);
	    
	result= readLines(ireader);
	}
	finally
	{
	 if(ireader != null)
	  ireader.close();
	}
	
	return result;
	} // end of readUrlLines
	
 /**
  * Creates or truncates the file and writes the whole body with the platform default charset. When
  * the method returns, the result is true; any failure is printed and thrown instead.
  */
 public
		boolean
	writeFile(
	            String file,
	            String body) throws IOException
	{
	   FileWriter fw= null;
	
	   try
		 {
			  fw= new FileWriter(file);
			  fw.write(body);
	     }
	   catch(Exception exception)
	     {
	       System.out.println("writeFileData,"+ Util.describeException(exception, stackTraceDepth));
	       throw exception;
	    	 }
	   finally
	    {
		  if(fw != null)
		    fw.close();
	    }
	  return true;
	} // end of writeFile

 /**
  * Copies bytes in bufferSize chunks, creating or truncating outFile, so no character decoding
  * takes place; the method returns true or throws.
  */
 public
		     boolean
		 copyFile(
		            String  inFile,
		            String  outFile) throws IOException
		 {
		       FileInputStream sourceInputStream= null;
		       FileOutputStream destinationOutputStream= null;
		       int bytesRead= 0;
		       try
		  				
		         {
		 
		       sourceInputStream = new FileInputStream(inFile);
		       destinationOutputStream = new FileOutputStream(outFile);
		
		       byte[] buffer = new byte[bufferSize];
		       while ((bytesRead= sourceInputStream.read(buffer)) != -1)
		         destinationOutputStream.write(buffer, 0, bytesRead);
		  
		     }
		   catch (Exception exception)
		       {
		         System.out.println("copyFile,"+ Util.describeException(exception, stackTraceDepth));
		       	 throw exception; 	
		       }
		   finally
		     {
		          // The output is closed before the input. Each close has its own try, so a
		          // failing close is only printed and can neither skip the other close nor replace
		          // the exception already thrown.
		          if( destinationOutputStream != null)
		              try 
		        	   {
		 	             destinationOutputStream.close();
		               }
		 	          catch (IOException ex)
		                  {
		                   ex.printStackTrace();
		                  }
		          if( sourceInputStream != null)
		               try 
		        	   {
		            	sourceInputStream.close();
		                }
		               catch (IOException ex)
		                 {
		                   ex.printStackTrace();
		                 }
		      }
		   return true;
	} // end of copyFile

 /**
  * Downloads the resource at the URL given in inFile into the local file outFile, using the same
  * chunked byte loop as copyFile.
  */
 public
		     boolean
		 copyUrlFile(String  inFile, String  outFile) throws IOException
		   {
			  URL url= null;	
			  InputStream sourceInputStream= null;
			  DataInputStream fis = null;
			  DataOutputStream fos = null;
		    
			  try
				 {
			       url= new URL(inFile);
			       
				  sourceInputStream= url.openStream();
				 fis= new DataInputStream(sourceInputStream);
				 fos= new DataOutputStream(new FileOutputStream(outFile));
				
				 byte[] buf= new byte[bufferSize];
				 int i= 0;
				 while((i=fis.read(buf))!=-1)
				 {
				   fos.write(buf, 0, i);
				 }
	    }
	  catch (Exception exception)
	    {
	     System.out.println("copyUrlFile," + Util.describeException(exception, stackTraceDepth));
	     throw exception;
	    }
	  finally
	   {
	    // Closes the output, then the data wrapper, then the raw URL stream, each guarded so that
	    // one failing close does not stop the rest.
	    if( fos != null)
	     try
	      {
	       fos.close();
	      }
	     catch(IOException e)
	       {
	        e.printStackTrace();
	       }
	     if( fis != null)
	      try
	       {
	        fis.close();
	       }
	       catch(IOException e)
		    {
		     e.printStackTrace();
		    }
	     if( sourceInputStream != null)
		   try
		    {
		 	       sourceInputStream.close();
		 	   }
		 	catch (IOException e)
		 	 {
		 	  e.printStackTrace();
		 	 }
	   }

		   return true;
	} // end of copyUrlFile
	
	/**
	 * Returns a File only when something already exists at the name, whether file or directory,
	 * and null otherwise; fileExists, deleteFile and lastModified rely on that null.
	 */
	public
	  File
	findFile(
			  String name)
	{
	  File file= new File(name);
	  
	  if (file.exists())
	     return file;
	   
	  return null;  
	} // end of findFile
	/**
	   * Tests whether a file exists.
	   * @param name name of the file
	   */
	  public
	       boolean
	  fileExists(
	              String name)
	  {
	    return findFile(name) != null;
	  } // end of fileExists

	/**
	   * Generates missing directories of the file path.
	   * @return true if all directories exists or if missing directories were created
	   */
	  public
	       boolean
	  makeDirectories(
	                  String filePath)
	  {
	    File file= new File(filePath);
	    
	    // Any existing path counts as success, even a regular file; otherwise mkdirs also creates
	    // each missing parent and returns false if creation fails.
	    if ( file.exists())
	    	return true;
	    else
	    	return file.mkdirs();//eg., C:\wherever\directory
	  } // end of makeDirectories
	
	  public
	      boolean
	  deleteFile(
	               String name)
	  {
	     // The result is false both when nothing exists at the name and when File.delete refuses,
	     // for example on a non-empty directory.
	     File file= findFile(name);
	     
	     if (file == null)
	        return false;
	     else
	        return file.delete();
	  }

	  public
		      String
		 getCurrentDirectory() throws IOException
		  {
			
			// The canonical path of ".", which is the process's working directory with relative
			// parts resolved.
			return new java.io.File(".").getCanonicalPath();
		  }

	  /**
	   * Returns bare names, not paths, of the direct subdirectories of root, in the order
	   * listFiles supplies them. Null means root is empty according to Util.isEmpty or is not a
	   * directory; an empty list means a directory with no subdirectories.
	   */
	  public
	     ArrayList
	  listSubdirectories(final String root)
	  {
	    if (Util.isEmpty(root))
	         return null;
	    
	     File file= new File(root);
	     if (!file.isDirectory())
	         return null;
	     
	     ArrayList names= new ArrayList();
	     File[] files= file.listFiles();
	     // listFiles returns null on an I/O error, and that case is treated like an empty
	     // directory.
	     int length= files == null ? 0 : files.length;
	    
	     for (int i = 0; i < length; ++i)
	        if (files[i].isDirectory())
	        	 names.add(files[i].getName());
  
	     return names;
	  } // end of listSubdirectories

	  /**
	   * Follows the same null and empty-list conventions as listSubdirectories, but keeps only
	   * regular files whose names Util.endsWithExtension accepts.
	   */
	  public
	    ArrayList
	  listMatchingFiles(
		                 String directory,
		                 String extension)
	  {
	    if (Util.isEmpty(directory))
	        return null;
	    
	    File file= new File(directory);
	    if (!file.isDirectory())
	       return null;
	     
	     ArrayList names= new ArrayList();
	     File[] files= file.listFiles();
	     int length= files == null ? 0 : files.length;
	    
	     for (int i = 0; i < length; ++i)
	     {
	        file= files[i];
	        if (file.isFile())
	        {
	          String name= file.getName();
	          if (Util.endsWithExtension(name, extension))
	              names.add(name);
	     
	        }
	      }
	     return names;
	  } // end of listMatchingFiles

	  /**
	   * Returns the last modified time of the given file.
	   * @param name the name of the file
	   * @return the last modified time of the file, or -1 if the file does not exist
	   */
	  public
	      long
	  lastModified(String name)
	  {
	    File file= findFile(name);
	    if (file == null)
	      return -1L;
	    else
	       return file.lastModified();
	  } // end of lastModified

	  /**
	   * Drains inputStream into a byte array and closes the stream whether the read succeeds or
	   * fails; a null stream returns null. A cap above zero limits the size, while zero or below
	   * reads without a limit.
	   */
	  public
		  byte[]
	readStreamBytes(
			         InputStream inputStream,
			         Integer maxFileReadBytes
			        )
	{
	 // checked exceptions are rethrown without being declared
	 try
	 {
		if (inputStream == null)
		    return null;
		int maxReadBytes= Util.toIntFromObject(maxFileReadBytes);
		
		ByteArrayOutputStream baos= null;
		int retCount= 0;
		int len= 0;
		
		try
		{
		   baos= new ByteArrayOutputStream();
		   byte[] b= new byte[bufferSize];
		   while((len= inputStream.read(b)) != -1)
		   {
		     baos.write(b, 0, len);
		     retCount= baos.size();
		     // The size is checked after each chunk is buffered, so up to one buffer beyond the
		     // cap is held before the throw. With a cap of 100000 and full 65536-byte reads, the
		     // first chunk passes and the second brings the total to 131072, which fails.
		     if (maxReadBytes > 0 &&
		    	 retCount > maxReadBytes)
		    	 throw new IOException("InputStream is too big! Maximum size can be " + maxFileReadBytes + " bytes!");
		   }
		
		   return baos.toByteArray();
		}
		catch(OutOfMemoryError ome)
		{
		// retCount is the size reached before memory ran out. Dividing by 1048576 gives megabytes,
		// so 52428800 bytes reports about 50 MBytes. The Exception built here skips the sibling
		// catch and reaches the outer Throwable handler.
		String msg= Util.getResourceSafe("OutOfMemoryError") + "(ClientInputStreamAsBytes):" +
					Util.nullToEmpty(ome.getMessage());
	    msg+= ", MemoryCrashSize:" + Util.roundTwo((double)(retCount/1048576D)) + "MBytes"; 
		System.out.println(msg);
		throw new Exception(msg);
		}
		catch (Exception ex)
		{
		 System.out.println("readInputStreamAsBytes," + Util.describeException(ex, stackTraceDepth));
		 throw ex;
		}
		 finally
		 {
		 // Closing the input stream here means the caller's stream is closed on success and on
		 // failure alike; a close error is only printed.
		 if (baos != null)
		  baos.close();
	      if (inputStream != null)
	              try
	              {
	                 inputStream.close();
		     } catch (IOException ex)
		      {
		       ex.printStackTrace();
	        }
		 }
	 }
	 catch (Throwable throwable)
	 {
	  // Checked exceptions, including the IOException for an oversized stream, leave the method
	  // with their original type even though none is declared.
	  throw FileUtils.<RuntimeException>rethrowUnchecked(throwable);
	 }
	} // end of readStreamBytes

	public
				 byte[]
		readUrlBytes(
				     String urlValue,
		             Integer maxFileReadBytes) throws IOException
	{
	 // The opened stream is passed on and later closed by readStreamBytes; a malformed urlValue
	 // throws before anything is opened.
	 URL url= new URL(urlValue);
	
	 return readStreamBytes(url.openStream(),
							maxFileReadBytes);
	} // end of readUrlBytes

	/**
	 * T is inferred as RuntimeException at the call site, so the compiler accepts throwing any
	 * Throwable here; the cast is erased and the original object is thrown. The return type only
	 * lets callers write throw before the call, since the method never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
	{
	 throw (T) throwable;
	}
	
}  // end of class
