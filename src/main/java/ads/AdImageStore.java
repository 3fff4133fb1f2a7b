/*
 * Downloads ad images, caches up to ten of them in device record stores, and decodes the binary ad
 * server response. Four stores hold parallel rows keyed by the same 1-based slot: "adsurl" the
 * image URL, "adsdate" a timestamp, "imgcounts" the number of 1K chunks, and "adsimage" five chunk
 * records per slot. loadImage looks the URL up in the cache first and downloads only on a miss.
 * Once ten slots exist, findOldestRecord picks the slot with the smallest timestamp, and the
 * shared recordIndex carries that choice into each later store update.
 */
package ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class AdImageStore
{
    /**
     * Time captured when the class is initialized; every saved timestamp comes from this one
     * value.
     */
    private static Date lastUpdate;
    /**
     * Only its length is used, to skip the response header: parsing starts at offset length + 2.
     */
    private static byte[] headerMarker;
    /**
     * 1-based slot last chosen for overwriting; set by findOldestRecord and read by the later
     * adsdate, imgcounts and adsimage updates, so those must run after the adsurl update in the
     * same call.
     */
    private static int recordIndex;
    /**
     * Message printed after a save, telling whether a new slot was added or an old one replaced.
     */
    private static String status;
    
    static {
        lastUpdate = new Date();
        headerMarker = (new byte[] {20, 10, 1, 20});
        recordIndex = 1;
        status = "ads image is saved";
    }
    
    /**
     * Returns the cached image for the URL when one exists; otherwise downloads it byte by byte
     * and decodes it, and when it is at most 5120 bytes stores it in all four stores. Returns null
     * on an I/O failure; larger images are returned but not cached.
     */
    protected static Image loadImage(String imgUrl)
    {
    	HttpConnection hc = null;
        InputStream is = null;
        Image img = null;
        byte[] data = null;
        Image newImg = null;
        
        img = loadCachedImage(imgUrl);
        
    	if (img != null) {
    		System.out.println("ads image is exist!");
    		return img;
    	} 

    	
        ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
        RecordStore rs = null;
        RecordStore rs_dates = null;

    	try {
    		hc = (HttpConnection)Connector.open(imgUrl);
            is = hc.openInputStream();
            int ch = 0;
            //Store image to temporary data
            while ((ch = is.read()) != -1) {
            	imgStream.write(ch);
            }
            data = imgStream.toByteArray();
            //Create image from data
            newImg = Image.createImage(new ByteArrayInputStream(data));
            // only images that fit into the 5 cached records of 1K are stored
            if (data.length <= 5 * 1024)
            {
            	//update data in adsurl
	            try{
	            	rs = RecordStore.openRecordStore("adsurl", true);
	            	byte[] bytes = imgUrl.getBytes();
	        		// Slots are appended until ten exist; after that the oldest slot is reused,
	        		// and its index is left in recordIndex for the following updates.
	        		if (rs.getNumRecords() < 10) {
	        			rs.addRecord(bytes, 0, bytes.length);
	        	    	status = "ads image is saved";
	        		} else {
	        			recordIndex = AdImageStore.findOldestRecord();
	        			rs.setRecord(recordIndex, bytes, 0 , bytes.length);	
	        	    	status = "ads image is update";
	        		}
	            }
	            catch (Exception e){e.printStackTrace();}
	
	            finally {
	                try
	                {
	                    rs.closeRecordStore();
	                }
	                catch (Exception e) {}
	            }
	            
	            //add data to adsdate
	            try{
	            	rs_dates = RecordStore.openRecordStore("adsdate", true);
	            	byte[] dateTime = String.valueOf(lastUpdate.getTime()).getBytes();
	            	// Uses the same ten-record rule as adsurl, so with equal record counts the
	            	// timestamp lands in the same slot as the URL.
	            	if(rs_dates.getNumRecords() < 10)	{
	            		rs_dates.addRecord(dateTime, 0, dateTime.length);
	            	}
	            	else {
	            		rs_dates.setRecord(recordIndex, dateTime, 0 , dateTime.length);	
	            	}
	                rs_dates.closeRecordStore();
	            }
	            catch (Exception e){e.printStackTrace();}
	
	            finally {                
	                try
	                {
	                    rs_dates.closeRecordStore();
	                }
	                catch (Exception e) {}
	            }
	            
	            //add data to adsimage
	            saveImage(data);
	            System.out.println(status);
            }
        } catch (IOException ioe) {
        	return null;
        } finally {
        	try {
        		// Close streams and connection.
        		imgStream.close();
        		if (is != null) {
        			is.close();
        		}
        		if (hc != null) {
        			hc.close();
        		}
          	} catch (IOException ioe) {
        	}
        }
        return newImg;
    }
    
    /**
     * A seven-byte response is a status reply: its last byte selects a message and null is
     * returned. Longer responses are read as tagged entries and returned as four strings: title,
     * image URL, text, and the type byte in decimal.
     */
    public static String[] parseResponse(byte data[])
    {
        if(data.length == 7)
        {
            if(data[6] == -32)
            {
                System.out.println("ExampleAds_PID does not exist");
                return null;
            }
            if(data[6] == -31)
            {
                System.out.println("ExampleAds Server busy");
                return null;
            }
            if(data[6] == -30)
            {
                System.out.println("ExampleAds_PID does not activated");
                return null;
            }
            if(data[6] == -29)
            {
                System.out.println("ExampleAds Server couldnot find the most suitable ad currently");
                return null;
            }
            if(data[6] == -28)
            {
                System.out.println("Other unknown error");
                return null;
            }
            return null;
        } else
        {
            String title = null;
            String imageUrl = null;
            byte type = 0;
            String text = null;
            // Skips the header: 4 marker-length bytes plus 2, so the first tag is read at index 6.
            int i = headerMarker.length + 2;
            // each entry: one tag byte, a two-byte length, then UTF-8 text
            while(i < data.length)
            {
                byte tag = data[i];
                i++;
                // Both length bytes must be present; a truncated entry ends parsing with whatever
                // fields were already found.
                if(i + 1 >= data.length)
                    break;
                // Big-endian length; e.g. bytes 0x01, 0x2C give 256 + 44 = 300. Values of 32768 or
                // more turn negative as a short and stop parsing at the next check, as does a
                // length running past the data.
                short strLen = (short)(((data[i] & 255) << 8) + (data[i + 1] & 255));
                i += 2;
                if(strLen < 0 || strLen > data.length - i)
                    break;
                try
                {
                    String value = new String(data, i, strLen, "UTF-8");
                    // Tags -6 and -5 carry the title and image URL; -4 is an image URL with its
                    // first character dropped; any other tag is taken as the ad type with its
                    // value as the text, so the last such entry wins.
                    if(tag == -6)
                        title = value;
                    else if(tag == -5)
                        imageUrl = value;
                    else if(tag == -4)
                        imageUrl = value.substring(1);
                    else
                    {
                        type = tag;
                        text = value;
                    }
                    i += strLen;
                }
                catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
            // The type becomes its decimal string, e.g. tag 3 gives "3"; with no such entry it
            // stays "0".
            return new String[] {
				title, imageUrl, text, (new StringBuffer()).append(type).append("").toString()
            };
        }
	}
	
	/**
	 * Scans every adsdate record, parsing each as a decimal millisecond count, and returns the
	 * 1-based index of the smallest, also storing it in recordIndex. Any failure, such as an empty
	 * store or an unparsable record, yields slot 1.
	 */
	private static int findOldestRecord()
	{
		RecordStore rs_dates = null;
		try{
			rs_dates = RecordStore.openRecordStore("adsdate", true);
			byte[] dateTime = String.valueOf(lastUpdate.getTime()).getBytes();
			long oldestTime = 0x00L;
			recordIndex = 1;
			oldestTime = Long.parseLong(new String(rs_dates.getRecord(1)));
			for ( int i = 2; i <= rs_dates.getNumRecords(); i++ )
			{
				// Strict less-than keeps the earliest index among equal timestamps.
				if (Long.parseLong(new String(rs_dates.getRecord(i))) < oldestTime)
				{
					oldestTime = Long.parseLong(new String(rs_dates.getRecord(i)));
					recordIndex = i;
				}
			}	
			return recordIndex;
		}
        catch (Exception e){
        	e.printStackTrace();
        	return 1;
        }
        finally {
            try
            {
                rs_dates.closeRecordStore();
            }
            catch (Exception e) {}
        }
	}
	
	/*
	 * store the image to record store "adsimage".
	 * each image takes 5 records of up to 1K each;
	 * unused records hold a single zero byte.
	 */
	private static void saveImage(byte[] data)
	{
		RecordStore rs_img = null;	
        try{
        	rs_img = RecordStore.openRecordStore("adsimage", true);
        	int imgLength = 0;
        	
        	//compute how many records will be needed to store current image 
        	if ((data.length % 1024) == 0) {
        		imgLength = data.length/1024;
        	} else {
        		imgLength = data.length/1024 + 1;
        	}

    		//record the imgLength to imgCounts for each ad
    		RecordStore rs_imgCounts = null;
    		try {
				rs_imgCounts = RecordStore.openRecordStore("imgcounts", true);
	        	byte[] imgLengthByte = new byte[1];
	        	imgLengthByte[0] = (byte)imgLength;
        		// imgcounts follows the same append-or-overwrite rule as adsurl, with the
        		// overwrite going to recordIndex.
        		if (rs_imgCounts.getNumRecords() < 10) {
	        		rs_imgCounts.addRecord(imgLengthByte, 0, imgLengthByte.length);
	        	} else {
	        		rs_imgCounts.setRecord(recordIndex, imgLengthByte, 0 , imgLengthByte.length);	
	        	}
			} catch (Exception e){
				e.printStackTrace();
	        }
	
			finally {
		        try {
		        	rs_imgCounts.closeRecordStore();
		        } catch (Exception e) {}
			}          	
    		
        	//add the data to adsimage recordstore
    		if (rs_img.getNumRecords() < 10) {
            	//add data to adsimage
            	for (int i = 0; i < 5; i++) {
            		// Chunk i starts at offset i * 1024 and the last used chunk takes the
            		// remainder, e.g. 2500 bytes give 1024, 1024 and 452. Five records are written
            		// per image, with a one-byte placeholder in each unused one.
            		if (i < imgLength) {
            			rs_img.addRecord(data, i << 10, i == imgLength - 1? data.length - (i<<10): 1024);
            		} else {
            			rs_img.addRecord(new byte[1], 0, 0x01);
            		}
            	}
        	} else {
        		for (int i = 0; i < 5; i++) {
            		if (i < imgLength) {
            			// Overwriting puts chunk i of slot recordIndex at record (recordIndex - 1)
            			// * 5 + i + 1; for slot 3 that is records 11 to 15.
            			rs_img.setRecord((recordIndex - 1) * 5 + i + 1, data, i << 10, i == imgLength - 1? data.length - (i<<10): 1024);
            		} else {
            			rs_img.setRecord((recordIndex - 1) * 5 + i + 1, new byte[1], 0, 0x01);
            		}
        		}      		
            }
        	rs_img.closeRecordStore();
        	System.out.println("size=" + data.length);
            }
            catch (Exception e){e.printStackTrace();}
        finally {
            try {
            	rs_img.closeRecordStore();
            } catch (Exception e) {}
        }	
	}

	/*
	 * load the cached image for the given url from record store "adsimage" 
	 */
	private static Image loadCachedImage(String imgUrl)
	{
		Image newImg = null;
		int index = 0;
		byte[][] datas = null;
		RecordStore rs_imgCounts = null;
		RecordStore rs_img = null;	
        try{
        	RecordStore rs_url = RecordStore.openRecordStore("adsurl", true); 
        	byte[] bytes = null;
    		// Linear search of adsurl by exact string match; the first matching record number
    		// becomes the slot, and 0 means a miss, giving null.
    		if (rs_url.getNumRecords() > 0) {
    			for ( int i = 1; i <= rs_url.getNumRecords(); i++ ) {
    				bytes = rs_url.getRecord(i); 
            		if (imgUrl.equals(new String(bytes))) {
            			index = i;
            			break;
            		}
    			}
    		}         		
            rs_url.closeRecordStore();
    		if (index > 0) {   	
    			rs_img = RecordStore.openRecordStore("adsimage", true); 
    			rs_imgCounts = RecordStore.openRecordStore("imgcounts", true);
    			// The count byte tells how many of the slot's five records hold data; those chunks
    			// are concatenated in order to rebuild the original bytes.
    			bytes = rs_imgCounts.getRecord(index);
    			rs_imgCounts.closeRecordStore();
    			datas = new byte[5][];
    			int k = 0;
    			
    			// For slot 2 with a count of 3, records 6, 7 and 8 are read.
    			for (int im = (index - 1) * 5 + 1; im <= (index - 1) * 5 + bytes[0]; im++ ) {
    				rs_img.getRecord(im);
    				datas[k] = rs_img.getRecord(im);
    				k++;
    			}
	        	ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
	        	//combine the datas
	        	for (int i = 0; i < bytes[0]; i++) {
	        		for (int j = 0; j < datas[i].length; j++) {
	        			imgStream.write(datas[i][j]);
	        		} 
	        	}
	        	byte[] newData = imgStream.toByteArray(); 
	        	System.out.println("newsize=" + newData.length);
	        	newImg = Image.createImage(newData, 0, newData.length);
    		}           
        }
        catch (Exception e){
        	// Any store or decoding failure is treated as a miss, which makes loadImage download
        	// the image again.
        	e.printStackTrace();
        	return null;
        }
        finally {
            try {
                rs_img.closeRecordStore();
            } catch (Exception e) {}
        }
		return newImg;
	}
}
